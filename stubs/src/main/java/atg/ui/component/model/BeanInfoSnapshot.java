// Stand-in for the host's copy of a server bean info sent to the admin client: the properties (name, type,
// display name, readable/writable) of a component or repository item type.
package atg.ui.component.model;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import java.beans.BeanDescriptor;

public class BeanInfoSnapshot implements DynamicBeanInfo, java.io.Serializable {
  private final String mName;
  private final DynamicPropertyDescriptor[] mProperties;

  public BeanInfoSnapshot(String pName, DynamicBeanInfo pInfo) {
    mName = pName;
    DynamicPropertyDescriptor[] all = pInfo.getPropertyDescriptors();
    mProperties = new DynamicPropertyDescriptor[all == null ? 0 : all.length];
    for (int i = 0; i < mProperties.length; i++) {
      DynamicPropertyDescriptor d = new DynamicPropertyDescriptor(all[i].getName(), all[i].getPropertyType());
      d.setComponentPropertyType(all[i].getComponentPropertyType());
      d.setDisplayName(all[i].getDisplayName());
      d.setReadable(all[i].isReadable());
      d.setWritable(all[i].isWritable());
      mProperties[i] = d;
    }
  }
  public BeanDescriptor getBeanDescriptor() { BeanDescriptor b = new BeanDescriptor(Object.class); b.setName(mName); return b; }
  public DynamicPropertyDescriptor getPropertyDescriptor(String pName) {
    for (int i = 0; i < mProperties.length; i++) if (mProperties[i].getName().equals(pName)) return mProperties[i];
    return null;
  }
  public DynamicPropertyDescriptor[] getPropertyDescriptors() { return mProperties.clone(); }
  public boolean hasProperty(String pName) { return getPropertyDescriptor(pName) != null; }
  /** A copy says nothing about live objects on the client. */
  public boolean isInstance(Object pBean) { return false; }
  public boolean areInstances(DynamicBeanInfo pInfo) { return pInfo instanceof BeanInfoSnapshot && ((BeanInfoSnapshot) pInfo).mName.equals(mName); }
}
