// Stand-in for the host's BeanInfo of dynamic beans (JavaBeans, maps, repository items, message beans).
package atg.beans;

import java.beans.BeanDescriptor;

public interface DynamicBeanInfo {
  BeanDescriptor getBeanDescriptor();
  DynamicPropertyDescriptor getPropertyDescriptor(String pName);
  DynamicPropertyDescriptor[] getPropertyDescriptors();
  boolean hasProperty(String pName);
  boolean isInstance(Object pBean);
  boolean areInstances(DynamicBeanInfo pInfo);
}
