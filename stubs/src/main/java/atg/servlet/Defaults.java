// Part of the page request/response stand-ins: the empty answer (null, 0, false) of a servlet API method that
// the stand-ins do not otherwise serve.
package atg.servlet;

class Defaults {
  static Object of(Class pType) {
    if (!pType.isPrimitive() || pType == void.class) return null;
    if (pType == boolean.class) return false;
    if (pType == char.class) return (char) 0;
    if (pType == long.class) return 0L;
    if (pType == float.class) return 0f;
    if (pType == double.class) return 0d;
    if (pType == byte.class) return (byte) 0;
    if (pType == short.class) return (short) 0;
    return 0;
  }
}
