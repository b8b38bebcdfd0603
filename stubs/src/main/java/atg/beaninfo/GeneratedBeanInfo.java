// Stand-in for the host's base of generated BeanInfo classes: settable descriptor arrays, method lookup by
// name and parameter type names, and merging of the superclass's descriptors (by name, or signature for methods).
package atg.beaninfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Map;

public class GeneratedBeanInfo extends SimpleBeanInfo {
  BeanDescriptor mBeanDescriptor;
  EventSetDescriptor[] mEventSetDescriptors;
  MethodDescriptor[] mMethodDescriptors;
  PropertyDescriptor[] mPropertyDescriptors;

  public BeanDescriptor getBeanDescriptor() { return mBeanDescriptor; }
  public void setBeanDescriptor(BeanDescriptor p) { mBeanDescriptor = p; }
  public EventSetDescriptor[] getEventSetDescriptors() { return mEventSetDescriptors; }
  public void setEventSetDescriptors(EventSetDescriptor[] p) { mEventSetDescriptors = p; }
  public MethodDescriptor[] getMethodDescriptors() { return mMethodDescriptors; }
  public void setMethodDescriptors(MethodDescriptor[] p) { mMethodDescriptors = p; }
  public PropertyDescriptor[] getPropertyDescriptors() { return mPropertyDescriptors; }
  public void setPropertyDescriptors(PropertyDescriptor[] p) { mPropertyDescriptors = p; }

  /** The public method of the class with that name and parameter type names (null: none). */
  public static Method methodReferenceFor(Class pClass, String pName, String[] pParamTypes, String pReturnType)
    throws NoSuchMethodException
  {
    int n = pParamTypes == null ? 0 : pParamTypes.length;
    for (Method m : pClass.getMethods()) {
      if (!m.getName().equals(pName) || m.getParameterCount() != n) continue;
      Class[] types = m.getParameterTypes();
      boolean same = true;
      for (int i = 0; i < n && same; i++) same = types[i].getTypeName().equals(pParamTypes[i]);
      if (same) return m;
    }
    throw new NoSuchMethodException(pClass.getName() + "." + pName);
  }

  public static String methodSignature(Method pMethod) {
    StringBuilder sb = new StringBuilder(pMethod.getName()).append('(');
    for (Class c : pMethod.getParameterTypes()) sb.append(c.getTypeName()).append(',');
    return sb.append(')').toString();
  }

  static BeanInfo superInfo(Class pClass) {
    try { return pClass.getSuperclass() == null ? null : Introspector.getBeanInfo(pClass.getSuperclass()); }
    catch (IntrospectionException e) { return null; }
  }

  public static void mergeSuperclassAttributeBeanInfos(Class pClass, BeanInfo pInfo) {}

  public static EventSetDescriptor[] mergeSuperclassEventSetBeanInfos(Class pClass, BeanInfo pInfo, Map pMap) {
    BeanInfo s = superInfo(pClass);
    if (s != null && s.getEventSetDescriptors() != null)
      for (EventSetDescriptor d : s.getEventSetDescriptors()) pMap.putIfAbsent(d.getName(), d);
    return (EventSetDescriptor[]) pMap.values().toArray(new EventSetDescriptor[0]);
  }

  public static MethodDescriptor[] mergeSuperclassMethodBeanInfos(Class pClass, BeanInfo pInfo, Map pMap) {
    BeanInfo s = superInfo(pClass);
    if (s != null && s.getMethodDescriptors() != null)
      for (MethodDescriptor d : s.getMethodDescriptors()) pMap.putIfAbsent(methodSignature(d.getMethod()), d);
    return (MethodDescriptor[]) pMap.values().toArray(new MethodDescriptor[0]);
  }

  public static PropertyDescriptor[] mergeSuperclassPropertyBeanInfos(Class pClass, BeanInfo pInfo, Map pMap) {
    BeanInfo s = superInfo(pClass);
    if (s != null && s.getPropertyDescriptors() != null)
      for (PropertyDescriptor d : s.getPropertyDescriptors()) pMap.putIfAbsent(d.getName(), d);
    return (PropertyDescriptor[]) pMap.values().toArray(new PropertyDescriptor[0]);
  }
}
