// Stand-in for the host's bean annotation helpers: annotations on a property's read method.
package atg.core.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

public class BeanUtils {
  public static Annotation getAnnotation(Class pClass, String pPropertyName, Class pAnnotationClass)
    throws IntrospectionException
  {
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pClass).getPropertyDescriptors())
      if (pd.getName().equals(pPropertyName) && pd.getReadMethod() != null)
        return pd.getReadMethod().getAnnotation(pAnnotationClass);
    return null;
  }
  public static Set<String> getPropertiesWithAnnotation(Class pClass, Class pAnnotationClass)
    throws IntrospectionException
  {
    Set<String> names = new LinkedHashSet<>();
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pClass).getPropertyDescriptors())
      if (pd.getReadMethod() != null && pd.getReadMethod().getAnnotation(pAnnotationClass) != null)
        names.add(pd.getName());
    return names;
  }
}
