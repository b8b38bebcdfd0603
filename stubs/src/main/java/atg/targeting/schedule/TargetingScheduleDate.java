// Stand-in for the host's schedule date (day of month, zero-based month, year).
package atg.targeting.schedule;

public class TargetingScheduleDate implements java.io.Serializable {
  int mDate, mMonth, mYear;
  public TargetingScheduleDate(int pDate, int pMonth, int pYear) { mDate = pDate; mMonth = pMonth; mYear = pYear; }
  public TargetingScheduleDate(java.util.Date pDate) {
    java.util.Calendar c = TargetingSchedule.calendar(pDate);
    mDate = c.get(java.util.Calendar.DAY_OF_MONTH); mMonth = c.get(java.util.Calendar.MONTH); mYear = c.get(java.util.Calendar.YEAR);
  }
  /** The start of the day, or the given time of day on it. */
  public java.util.Date getTime() { return getTime(null); }
  public java.util.Date getTime(TargetingScheduleTime pTime) {
    java.util.Calendar c = new java.util.GregorianCalendar(mYear, mMonth, mDate);
    if (pTime != null) { c.set(java.util.Calendar.HOUR_OF_DAY, pTime.getHour()); c.set(java.util.Calendar.MINUTE, pTime.getMinute()); }
    return c.getTime();
  }
  public int getDate() { return mDate; }
  public int getMonth() { return mMonth; }
  public int getYear() { return mYear; }
}
