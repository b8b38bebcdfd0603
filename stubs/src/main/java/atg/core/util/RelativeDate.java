// Stand-in for the host's date relative to now, written as a signed amount and unit, e.g. "-2d", "+3h", "30m", "10s", "1w".
package atg.core.util;

import java.util.Date;

public class RelativeDate implements java.io.Serializable {
  private final String mText;
  private final long mOffset;

  public RelativeDate(String pText) {
    String t = pText.trim();
    char unit = t.charAt(t.length() - 1);
    long mult;
    switch (unit) {
      case 's': mult = 1000L; break;
      case 'm': mult = 60000L; break;
      case 'h': mult = 3600000L; break;
      case 'd': mult = 86400000L; break;
      case 'w': mult = 7 * 86400000L; break;
      default: throw new IllegalArgumentException(pText);
    }
    String num = t.substring(0, t.length() - 1).trim();
    if (num.startsWith("+")) num = num.substring(1);
    mOffset = Long.parseLong(num) * mult;
    mText = t;
  }
  public Date getRelativeDate() { return new Date(System.currentTimeMillis() + mOffset); }
  public boolean equals(Object pOther) { return pOther instanceof RelativeDate && ((RelativeDate) pOther).mOffset == mOffset; }
  public int hashCode() { return Long.hashCode(mOffset); }
  public String toString() { return mText; }
}
