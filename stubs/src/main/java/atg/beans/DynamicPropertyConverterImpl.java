// Stand-in for the host's default value converter: strings through property editors (primitives, wrappers,
// String, dates as ms or yyyy-MM-dd[ HH:mm[:ss]]), arrays and comma-separated strings to arrays of the component type.
package atg.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DynamicPropertyConverterImpl implements DynamicPropertyConverter {
  public static final DynamicPropertyConverter CONVERTER = new DynamicPropertyConverterImpl();

  public Object convertValue(DynamicPropertyDescriptor pProperty, Object pValue) {
    Class type = pProperty.getPropertyType();
    Class comp = pProperty.getComponentPropertyType();
    if (comp != null && pValue != null && type != null && Collection.class.isAssignableFrom(type)) {
      Object[] arr = (Object[]) convertValue(Array.newInstance(comp, 0).getClass(), pValue);
      List l = new ArrayList();
      for (Object o : arr) l.add(o);
      return l;
    }
    if (comp != null && type == null) type = Array.newInstance(comp, 0).getClass();
    return convertValue(type, pValue);
  }

  public Object convertValue(Class pType, Object pValue) {
    if (pValue == null || pType == null) return pValue;
    Class type = pType.isPrimitive() ? Array.get(Array.newInstance(pType, 1), 0).getClass() : pType;
    if (type.isInstance(pValue)) return pValue;
    if (type.isArray()) {
      Object[] src;
      if (pValue.getClass().isArray()) {
        src = new Object[Array.getLength(pValue)];
        for (int i = 0; i < src.length; i++) src[i] = Array.get(pValue, i);
      }
      else if (pValue instanceof Collection) src = ((Collection) pValue).toArray();
      else src = pValue.toString().split(",");
      Object out = Array.newInstance(type.getComponentType(), src.length);
      for (int i = 0; i < src.length; i++)
        Array.set(out, i, convertValue(type.getComponentType(), src[i] instanceof String ? ((String) src[i]).trim() : src[i]));
      return out;
    }
    if (pValue instanceof Number && Number.class.isAssignableFrom(type)) pValue = pValue.toString();
    if (type == Date.class) {
      if (pValue instanceof Number) return new Date(((Number) pValue).longValue());
      return parseDate(pValue.toString().trim());
    }
    if (type == String.class) return pValue.toString();
    if (!(pValue instanceof String)) throw new IllegalArgumentException("Cannot convert " + pValue + " to " + type.getName());
    String text = ((String) pValue).trim();
    if (type == Character.class && text.length() == 1) return text.charAt(0);
    PropertyEditor editor = PropertyEditorManager.findEditor(pType);
    if (editor == null) editor = PropertyEditorManager.findEditor(type);
    if (editor != null) {
      try { editor.setAsText(text); return editor.getValue(); }
      catch (RuntimeException e) { throw new IllegalArgumentException("Cannot convert \"" + text + "\" to " + type.getName(), e); }
    }
    try { return type.getConstructor(String.class).newInstance(text); }
    catch (Exception e) { throw new IllegalArgumentException("Cannot convert \"" + text + "\" to " + type.getName(), e); }
  }

  static Date parseDate(String pText) {
    if (pText.matches("-?\\d+")) return new Date(Long.parseLong(pText));
    for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy HH:mm", "MM/dd/yyyy" }) {
      try {
        SimpleDateFormat df = new SimpleDateFormat(f);
        df.setLenient(false);
        return df.parse(pText);
      }
      catch (java.text.ParseException e) { }
    }
    throw new IllegalArgumentException("Cannot convert \"" + pText + "\" to a date");
  }
}
