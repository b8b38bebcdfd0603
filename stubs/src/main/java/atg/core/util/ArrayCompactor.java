// Stand-in for the host's array helper: concatenates arrays into one of the same component type.
package atg.core.util;

import java.lang.reflect.Array;

public class ArrayCompactor {
  public static Object[] merge(Object[][] pArrays) {
    int n = 0;
    for (Object[] a : pArrays) if (a != null) n += a.length;
    Object[] out = (Object[]) Array.newInstance(pArrays.getClass().getComponentType().getComponentType(), n);
    int i = 0;
    for (Object[] a : pArrays) if (a != null) { System.arraycopy(a, 0, out, i, a.length); i += a.length; }
    return out;
  }
}
