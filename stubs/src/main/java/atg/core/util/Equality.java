// Stand-in for the host's null-safe equality helper.
package atg.core.util;

public class Equality {
  public static boolean isEqual(Object pA, Object pB) { return pA == null ? pB == null : pA.equals(pB); }
}
