// Stand-in for the host's array sorter: returns a sorted copy.
package atg.core.util;

import java.util.Arrays;

public class ArraySorter {
  public static Object[] sort(Object[] pArray, SortOrder pOrder) {
    Object[] out = pArray.clone();
    Arrays.sort(out, pOrder::order);
    return out;
  }
}
