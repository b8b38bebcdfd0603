// Stand-in for the host's schedule date with an optional time of day.
package atg.targeting.schedule;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TargetingScheduleDateAndTime implements java.io.Serializable {
  TargetingScheduleDate mDate;
  TargetingScheduleTime mTime;
  public TargetingScheduleDateAndTime(TargetingScheduleDate pDate, TargetingScheduleTime pTime) { mDate = pDate; mTime = pTime; }
  public TargetingScheduleDate getDate() { return mDate; }
  public TargetingScheduleTime getTime() { return mTime; }
  public void setTime(TargetingScheduleTime pTime) { mTime = pTime; }

  /** The moment in ms; without a time, the start (or end) of the day. */
  long millis(boolean pStart) {
    Calendar c = new GregorianCalendar(mDate.getYear(), mDate.getMonth(), mDate.getDate());
    if (mTime != null) { c.set(Calendar.HOUR_OF_DAY, mTime.getHour()); c.set(Calendar.MINUTE, mTime.getMinute()); }
    else if (!pStart) { c.add(Calendar.DATE, 1); c.add(Calendar.MILLISECOND, -1); }
    if (mTime != null && !pStart) c.add(Calendar.MILLISECOND, 59999);
    return c.getTimeInMillis();
  }
}
