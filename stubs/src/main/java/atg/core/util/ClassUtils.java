// Stand-in for the host's class helpers: array classes and primitive wrapper types.
package atg.core.util;

import java.lang.reflect.Array;

public class ClassUtils {
  public static Class getArrayClassForClass(Class pComponentType) {
    return Array.newInstance(pComponentType, 0).getClass();
  }
  /** The boxed class of a primitive type, or null for a non-primitive type. */
  public static Class getWrapperType(Class pType) {
    if (pType == null || !pType.isPrimitive()) return null;
    return Array.get(Array.newInstance(pType, 1), 0).getClass();
  }
  /** The array-of-wrapper class of a primitive component type, or null. */
  public static Class getArrayWrapperType(Class pComponentType) {
    Class w = getWrapperType(pComponentType);
    return w == null ? null : getArrayClassForClass(w);
  }
}
