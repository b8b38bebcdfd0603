// Stand-in for the host's class names: Java names, plus primitive names and "type[]" for arrays.
package atg.core.util;

import atg.nucleus.Nucleus;
import java.lang.reflect.Array;

public class ClassAlias {
  static final Class[] PRIMITIVES = { int.class, long.class, short.class, byte.class, char.class, boolean.class,
                                      float.class, double.class, void.class };

  public static String encodeClassName(Class pClass) {
    if (pClass == null) return null;
    return pClass.isArray() ? encodeClassName(pClass.getComponentType()) + "[]" : pClass.getName();
  }

  public static Class decodeClassName(String pName) throws ClassNotFoundException {
    String n = pName.trim();
    if (n.endsWith("[]")) return Array.newInstance(decodeClassName(n.substring(0, n.length() - 2)), 0).getClass();
    for (Class c : PRIMITIVES) if (c.getName().equals(n)) return c;
    return Nucleus.loadClass(n);
  }
}
