// Stand-in for the host's dynamic bean access: reads and writes properties of repository items, maps, beans
// with a registered DynamicPropertyMapper, and plain JavaBeans (introspection); dotted paths walk sub-properties.
package atg.beans;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicBeans {
  static final Map<Class, DynamicPropertyMapper> sMappers = new ConcurrentHashMap<>();

  public static void registerPropertyMapper(Class pClass, DynamicPropertyMapper pMapper) { sMappers.put(pClass, pMapper); }

  static DynamicPropertyMapper findMapper(Class pClass) {
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      DynamicPropertyMapper m = sMappers.get(c);
      if (m != null) return m;
      for (Class i : c.getInterfaces()) if ((m = findMapper(i)) != null) return m;
    }
    return null;
  }

  //-------- values --------
  public static Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {
    if (pBean == null) throw new PropertyNotFoundException("null bean has no property " + pName);
    DynamicPropertyMapper mapper = findMapper(pBean.getClass());
    if (mapper != null) return mapper.getPropertyValue(pBean, pName);
    if (pBean instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem) pBean;
      if (!hasItemProperty(item, pName)) {
        if ("repositoryId".equals(pName) || "id".equals(pName)) return item.getRepositoryId();
        throw new PropertyNotFoundException("No property " + pName + " in " + item);
      }
      return item.getPropertyValue(pName);
    }
    if (pBean instanceof Map) return ((Map) pBean).get(pName);
    PropertyDescriptor pd = javaProperty(pBean.getClass(), pName);
    if (pd == null || pd.getReadMethod() == null)
      throw new PropertyNotFoundException("No readable property " + pName + " in " + pBean.getClass().getName());
    try { return pd.getReadMethod().invoke(pBean); }
    catch (Exception e) { throw propertyError(pName, e); }
  }

  public static void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException {
    if (pBean == null) throw new PropertyNotFoundException("null bean has no property " + pName);
    DynamicPropertyMapper mapper = findMapper(pBean.getClass());
    if (mapper != null) { mapper.setPropertyValue(pBean, pName, pValue); return; }
    if (pBean instanceof MutableRepositoryItem) {
      if (!hasItemProperty((RepositoryItem) pBean, pName)) throw new PropertyNotFoundException("No property " + pName + " in " + pBean);
      ((MutableRepositoryItem) pBean).setPropertyValue(pName, pValue);
      return;
    }
    if (pBean instanceof Map) { ((Map) pBean).put(pName, pValue); return; }
    PropertyDescriptor pd = javaProperty(pBean.getClass(), pName);
    if (pd == null || pd.getWriteMethod() == null)
      throw new PropertyNotFoundException("No writable property " + pName + " in " + pBean.getClass().getName());
    try { pd.getWriteMethod().invoke(pBean, DynamicPropertyConverterImpl.CONVERTER.convertValue(pd.getPropertyType(), pValue)); }
    catch (Exception e) { throw propertyError(pName, e); }
  }

  public static void setPropertyValueFromString(Object pBean, String pName, String pValue) throws PropertyNotFoundException {
    DynamicPropertyDescriptor pd;
    try { pd = getPropertyDescriptor(pBean, pName); }
    catch (IntrospectionException e) { throw propertyError(pName, e); }
    Object value = pValue;
    if (pd != null && pd.getPropertyType() != null) value = DynamicPropertyConverterImpl.CONVERTER.convertValue(pd, pValue);
    setPropertyValue(pBean, pName, value);
  }

  /** Walks a dotted path; a null value part way along gives null. */
  public static Object getSubPropertyValue(Object pBean, String pPath) throws PropertyNotFoundException {
    Object bean = pBean;
    for (String part : pPath.split("\\.")) {
      if (bean == null) return null;
      bean = getPropertyValue(bean, part);
    }
    return bean;
  }

  public static void setSubPropertyValue(Object pBean, String pPath, Object pValue) throws PropertyNotFoundException {
    int dot = pPath.lastIndexOf('.');
    Object bean = dot < 0 ? pBean : getSubPropertyValue(pBean, pPath.substring(0, dot));
    if (bean == null) throw new PropertyNotFoundException("null value on the path " + pPath);
    setPropertyValue(bean, pPath.substring(dot + 1), pValue);
  }

  static boolean hasItemProperty(RepositoryItem pItem, String pName) {
    Object desc;
    try { desc = pItem.getItemDescriptor(); }
    catch (Exception e) { return true; }
    return !(desc instanceof DynamicBeanInfo) || ((DynamicBeanInfo) desc).hasProperty(pName);
  }

  static PropertyNotFoundException propertyError(String pName, Exception pCause) {
    PropertyNotFoundException e = new PropertyNotFoundException("Error on property " + pName + ": " + pCause);
    e.initCause(pCause);
    return e;
  }

  static PropertyDescriptor javaProperty(Class pClass, String pName) {
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(pClass).getPropertyDescriptors())
        if (pd.getName().equals(pName)) return pd;
    }
    catch (IntrospectionException e) { }
    return null;
  }

  //-------- bean infos --------
  public static DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    if (pBean == null) return null;
    DynamicPropertyMapper mapper = findMapper(pBean.getClass());
    if (mapper != null) return mapper.getBeanInfo(pBean);
    if (pBean instanceof RepositoryItem) {
      Object desc;
      try { desc = ((RepositoryItem) pBean).getItemDescriptor(); }
      catch (Exception e) { throw new IntrospectionException(e.toString()); }
      if (desc instanceof DynamicBeanInfo) return (DynamicBeanInfo) desc;
    }
    if (pBean instanceof Map) {
      List<DynamicPropertyDescriptor> props = new ArrayList<>();
      for (Object k : ((Map) pBean).keySet()) {
        Object v = ((Map) pBean).get(k);
        props.add(new DynamicPropertyDescriptor(String.valueOf(k), v == null ? Object.class : v.getClass()));
      }
      return new Info(pBean.getClass(), props);
    }
    return getBeanInfoFromType(pBean.getClass());
  }

  /** The bean info of a type: a Class (JavaBean introspection) or a DynamicBeanInfo itself. */
  public static DynamicBeanInfo getBeanInfoFromType(Object pType) throws IntrospectionException {
    if (pType instanceof DynamicBeanInfo) return (DynamicBeanInfo) pType;
    if (!(pType instanceof Class)) throw new IntrospectionException("Unknown bean type " + pType);
    Class c = (Class) pType;
    List<DynamicPropertyDescriptor> props = new ArrayList<>();
    for (PropertyDescriptor pd : Introspector.getBeanInfo(c).getPropertyDescriptors()) {
      DynamicPropertyDescriptor d = new DynamicPropertyDescriptor(pd.getName(), pd.getPropertyType());
      d.setReadable(pd.getReadMethod() != null);
      d.setWritable(pd.getWriteMethod() != null);
      d.setDisplayName(pd.getDisplayName());
      d.setShortDescription(pd.getShortDescription());
      props.add(d);
    }
    return new Info(c, props);
  }

  public static DynamicPropertyDescriptor getPropertyDescriptor(Object pBean, String pName) throws IntrospectionException {
    DynamicBeanInfo info = getBeanInfo(pBean);
    return info == null ? null : info.getPropertyDescriptor(pName);
  }

  /** Properties whose read method carries the annotation. */
  public static Set<String> getPropertiesWithAnnotation(Object pBean, Class pAnnotation) throws IntrospectionException {
    Set<String> names = new LinkedHashSet<>();
    if (pBean == null) return names;
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
      Method m = pd.getReadMethod();
      if (m != null && m.getAnnotation((Class<? extends Annotation>) pAnnotation) != null) names.add(pd.getName());
    }
    return names;
  }

  /** One bean info holding the properties of all the given ones (first one wins on a name). */
  public static DynamicBeanInfo mergeBeanInfo(DynamicBeanInfo[] pInfos) throws IntrospectionException {
    Map<String, DynamicPropertyDescriptor> props = new LinkedHashMap<>();
    for (DynamicBeanInfo i : pInfos)
      if (i != null) for (DynamicPropertyDescriptor d : i.getPropertyDescriptors()) props.putIfAbsent(d.getName(), d);
    return new Info(Object.class, new ArrayList<>(props.values()));
  }

  /** A bean info over a fixed list of property descriptors. */
  static class Info implements DynamicBeanInfo, java.io.Serializable {
    final Class mClass;
    final Map<String, DynamicPropertyDescriptor> mProps = new LinkedHashMap<>();
    Info(Class pClass, List<DynamicPropertyDescriptor> pProps) {
      mClass = pClass;
      for (DynamicPropertyDescriptor d : pProps) mProps.put(d.getName(), d);
    }
    public BeanDescriptor getBeanDescriptor() { return new BeanDescriptor(mClass); }
    public DynamicPropertyDescriptor getPropertyDescriptor(String pName) { return mProps.get(pName); }
    public DynamicPropertyDescriptor[] getPropertyDescriptors() { return mProps.values().toArray(new DynamicPropertyDescriptor[0]); }
    public boolean hasProperty(String pName) { return mProps.containsKey(pName); }
    public boolean isInstance(Object pBean) { return mClass.isInstance(pBean); }
    public boolean areInstances(DynamicBeanInfo pInfo) { return pInfo instanceof Info && mClass.isAssignableFrom(((Info) pInfo).mClass); }
  }
}
