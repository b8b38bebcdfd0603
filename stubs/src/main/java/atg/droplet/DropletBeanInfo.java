// Stand-in for the host's atg.droplet.DropletBeanInfo: bean info of a droplet, listing its parameters.
package atg.droplet;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class DropletBeanInfo extends SimpleBeanInfo {
  /** A bean descriptor of pClass carrying the description and the parameter descriptors ("paramDescriptors"). */
  public static BeanDescriptor createBeanDescriptor(Class pClass, Class pCustomizer, String pDescription,
                                                    ParamDescriptor[] pParams) {
    BeanDescriptor bd = new BeanDescriptor(pClass, pCustomizer);
    bd.setShortDescription(pDescription);
    bd.setValue("paramDescriptors", pParams);
    return bd;
  }
}
