// Stand-in for the host's comparison callback used by ArraySorter.
package atg.core.util;

public interface SortOrder {
  int order(Object pA, Object pB);
}
