// Stand-in for the host's string helpers.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
  public static boolean isEmpty(String pStr) { return pStr == null || pStr.length() == 0; }
  public static boolean isBlank(String pStr) { return pStr == null || pStr.trim().length() == 0; }
  public static String toLowerCase(String pStr) { return pStr == null ? null : pStr.toLowerCase(); }
  public static String replace(String pStr, String pOld, String pNew) { return pStr == null ? null : pStr.replace(pOld, pNew); }
  public static int numOccurrences(String pStr, char pChar) {
    int n = 0;
    for (int i = 0; pStr != null && i < pStr.length(); i++) if (pStr.charAt(i) == pChar) n++;
    return n;
  }
  /** Splits at every occurrence of the character; null for a null string. */
  public static String[] splitStringAtCharacter(String pStr, char pChar) {
    if (pStr == null) return null;
    List<String> parts = new ArrayList<>();
    int start = 0, i;
    while ((i = pStr.indexOf(pChar, start)) >= 0) { parts.add(pStr.substring(start, i)); start = i + 1; }
    parts.add(pStr.substring(start));
    return parts.toArray(new String[parts.size()]);
  }
}
