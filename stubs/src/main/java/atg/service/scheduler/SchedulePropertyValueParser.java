// Stand-in for the host's atg.service.scheduler.SchedulePropertyValueParser: turns schedule text into a
// Schedule. Forms: "every N unit" (first run N units after the start), "in N unit" (once),
// "calendar <6 fields>" (see CalendarSchedule); units: msec, second(s), minute(s), hour(s), day(s), week(s).
package atg.service.scheduler;

import atg.nucleus.PropertyValueParseException;

import java.io.Serializable;
import java.util.Locale;

public class SchedulePropertyValueParser {
  public SchedulePropertyValueParser() {}

  public Object parsePropertyValue(String pValue, Class pType, Locale pLocale) throws PropertyValueParseException {
    try {
      return parse(pValue);
    }
    catch (IllegalArgumentException e) {
      throw new PropertyValueParseException(e.getMessage(), e);
    }
  }

  /** The Schedule the text gives; IllegalArgumentException on bad syntax. */
  public static Schedule parse(String pText) {
    String t = pText == null ? "" : pText.trim();
    if (t.startsWith("calendar ")) return new CalendarSchedule(t.substring(9));
    String[] w = t.split("\\s+");
    if (w.length == 3 && (w[0].equals("every") || w[0].equals("in"))) {
      long n;
      try { n = Long.parseLong(w[1]); } catch (NumberFormatException e) { throw new IllegalArgumentException("bad schedule: " + t); }
      long period = n * unit(w[2]);
      if (period <= 0) throw new IllegalArgumentException("bad schedule period: " + t);
      return new Relative(t, period, w[0].equals("every"));
    }
    throw new IllegalArgumentException("bad schedule: " + t);
  }

  static long unit(String u) {
    switch (u.endsWith("s") && !u.equals("ms") ? u.substring(0, u.length() - 1) : u) {
      case "ms": case "msec": case "millisecond": return 1;
      case "sec": case "second": return 1000;
      case "min": case "minute": return 60000;
      case "hour": return 3600000;
      case "day": return 86400000;
      case "week": return 7 * 86400000L;
      default: throw new IllegalArgumentException("bad schedule unit: " + u);
    }
  }

  /** "every N unit" (repeating) and "in N unit" (once) schedules. */
  static class Relative implements Schedule, Serializable {
    final String mText;
    final long mPeriod;
    final boolean mRepeating;

    Relative(String pText, long pPeriod, boolean pRepeating) { mText = pText; mPeriod = pPeriod; mRepeating = pRepeating; }

    public long getNextJobTime(long pLast) {
      if (pLast >= 0 && !mRepeating) return -1;
      return (pLast < 0 ? System.currentTimeMillis() : pLast) + mPeriod;
    }

    public boolean mustKnowFirstTime() { return false; }

    public String scheduleString() { return mText; }

    public String toString() { return mText; }
  }
}
