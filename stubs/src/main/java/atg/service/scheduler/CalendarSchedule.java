// Stand-in for the host's atg.service.scheduler.CalendarSchedule: runs a job at calendar times given as
// "months dates weekdays occurrences hours minutes". Each field is "*" (every), "." (none) or a comma list of
// numbers or ranges a-b: months 0-11, dates 1-31, weekdays 1-7 (Sunday 1), occurrences of that weekday in the
// month 1-5, hours 0-23, minutes 0-59. A day matches by its date, or by its weekday and occurrence.
package atg.service.scheduler;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Calendar;

public class CalendarSchedule implements Schedule, Serializable {
  final String mText;
  final BitSet[] mFields = new BitSet[6];
  static final int[][] RANGES = { {0, 11}, {1, 31}, {1, 7}, {1, 5}, {0, 23}, {0, 59} };

  public CalendarSchedule(String pText) {
    mText = pText.trim();
    String[] f = mText.split("\\s+");
    if (f.length != 6) throw new IllegalArgumentException("calendar schedule needs 6 fields: " + pText);
    for (int i = 0; i < 6; i++) {
      BitSet b = new BitSet();
      if (f[i].equals("*")) b.set(RANGES[i][0], RANGES[i][1] + 1);
      else if (!f[i].equals("."))
        for (String part : f[i].split(",")) {
          String[] ab = part.split("-");
          int a = Integer.parseInt(ab[0]), z = ab.length > 1 ? Integer.parseInt(ab[1]) : a;
          if (a < RANGES[i][0] || z > RANGES[i][1] || a > z) throw new IllegalArgumentException("bad calendar field " + part);
          b.set(a, z + 1);
        }
      mFields[i] = b;
    }
  }

  public long getNextJobTime(long pLastOccurrenceTime) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(pLastOccurrenceTime < 0 ? System.currentTimeMillis() : pLastOccurrenceTime);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    c.add(Calendar.MINUTE, 1);
    for (int days = 0; days < 366 * 8; days++) {
      if (dayMatches(c)) {
        for (int h = c.get(Calendar.HOUR_OF_DAY); h < 24; h++) {
          if (!mFields[4].get(h)) continue;
          int m0 = h == c.get(Calendar.HOUR_OF_DAY) ? c.get(Calendar.MINUTE) : 0;
          int m = mFields[5].nextSetBit(m0);
          if (m >= 0) {
            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, m);
            return c.getTimeInMillis();
          }
        }
      }
      c.add(Calendar.DAY_OF_MONTH, 1);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
    }
    return -1;
  }

  boolean dayMatches(Calendar c) {
    if (!mFields[0].get(c.get(Calendar.MONTH))) return false;
    if (mFields[1].get(c.get(Calendar.DAY_OF_MONTH))) return true;
    return mFields[2].get(c.get(Calendar.DAY_OF_WEEK)) && mFields[3].get((c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
  }

  public boolean mustKnowFirstTime() { return false; }

  public String scheduleString() { return "calendar " + mText; }

  public String toString() { return scheduleString(); }
}
