// Stand-in for the host's array sorting bean: sorts the input beans by the given properties ("+" ascending, "-" descending).
package atg.service.util;

import atg.beans.DynamicBeans;
import java.util.Arrays;

public class SortArray {
  Object[] mInput;
  String[] mProperties = new String[0];
  String mDirections = "";
  public void setInputArray(Object[] pInput) { mInput = pInput; }
  public void setSortProperties(String[] pProperties) { mProperties = pProperties; }
  public void setSortDirections(String pDirections) { mDirections = pDirections; }
  public Object[] getOutputArray() {
    Object[] out = mInput == null ? new Object[0] : mInput.clone();
    Arrays.sort(out, (a, b) -> {
      for (int i = 0; i < mProperties.length; i++) {
        int c = compare(value(a, mProperties[i]), value(b, mProperties[i]));
        if (c != 0) return i < mDirections.length() && mDirections.charAt(i) == '-' ? -c : c;
      }
      return 0;
    });
    return out;
  }
  static Object value(Object pBean, String pProperty) {
    try { return DynamicBeans.getSubPropertyValue(pBean, pProperty); }
    catch (Exception e) { return null; }
  }
  static int compare(Object pA, Object pB) {
    if (pA == null || pB == null) return pA == null ? (pB == null ? 0 : -1) : 1;
    return ((Comparable) pA).compareTo(pB);
  }
}
