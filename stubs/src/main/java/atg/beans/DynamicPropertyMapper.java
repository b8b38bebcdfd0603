// Stand-in for the host's property accessor registered for a class of dynamic beans.
package atg.beans;

public interface DynamicPropertyMapper {
  Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException;
  void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException;
  DynamicBeanInfo getBeanInfo(Object pBean) throws java.beans.IntrospectionException;
}
