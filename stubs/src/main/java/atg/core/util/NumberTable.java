// Stand-in for the host's cache of boxed integers.
package atg.core.util;

public class NumberTable {
  public static Integer getInteger(int pValue) { return Integer.valueOf(pValue); }
}
