// Stand-in for the host's handler turning an element into a bean: each mapped child element's value (from its own
// handler) is set on the bean property; for array or collection properties the values of all such children are
// collected.
package atg.xml.beans;

import atg.beans.DynamicPropertyConverterImpl;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElemToBean extends ElemHandler {
  final Class mBeanClass;
  final Map<String, PropertyDescriptor> mProperties = new HashMap<>();

  public ElemToBean(String pTagName, Class pBeanClass, ElemToProperty[] pProperties) throws IntrospectionException {
    super(pTagName);
    mBeanClass = pBeanClass;
    Map<String, PropertyDescriptor> all = new HashMap<>();
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pBeanClass).getPropertyDescriptors()) all.put(pd.getName(), pd);
    for (ElemToProperty p : pProperties) {
      PropertyDescriptor pd = all.get(p.getPropertyName());
      if (pd == null) pd = all.get(Introspector.decapitalize(p.getPropertyName()));
      if (pd == null || pd.getWriteMethod() == null)
        throw new IntrospectionException("No writable property " + p.getPropertyName() + " in " + pBeanClass.getName());
      mProperties.put(p.getTagName(), pd);
    }
  }

  public Object getValue(Element pElement, Map<String, ElemHandler> pHandlers) throws Exception {
    Object bean = mBeanClass.getDeclaredConstructor().newInstance();
    Map<PropertyDescriptor, List<Object>> values = new LinkedHashMap<>();
    for (Node c = pElement.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (!(c instanceof Element)) continue;
      Element e = (Element) c;
      PropertyDescriptor pd = mProperties.get(e.getTagName());
      ElemHandler h = pHandlers.get(e.getTagName());
      if (pd == null || h == null) throw new IllegalArgumentException("<" + mTagName + ">: unexpected element <" + e.getTagName() + ">");
      values.computeIfAbsent(pd, k -> new ArrayList<>()).add(h.getValue(e, pHandlers));
    }
    for (Map.Entry<PropertyDescriptor, List<Object>> v : values.entrySet()) {
      Class type = v.getKey().getPropertyType();
      Object value;
      if (type.isArray()) {
        value = Array.newInstance(type.getComponentType(), v.getValue().size());
        for (int i = 0; i < v.getValue().size(); i++)
          Array.set(value, i, DynamicPropertyConverterImpl.CONVERTER.convertValue(type.getComponentType(), v.getValue().get(i)));
      }
      else if (Collection.class.isAssignableFrom(type)) value = new ArrayList<>(v.getValue());
      else value = DynamicPropertyConverterImpl.CONVERTER.convertValue(type, v.getValue().get(v.getValue().size() - 1));
      v.getKey().getWriteMethod().invoke(bean, value);
    }
    return bean;
  }
}
