// Stand-in for the host's schedule time of day (24-hour hour, minute).
package atg.targeting.schedule;

public class TargetingScheduleTime implements java.io.Serializable {
  int mHour, mMinute;
  public TargetingScheduleTime(int pHour, int pMinute) { mHour = pHour; mMinute = pMinute; }
  public TargetingScheduleTime(java.util.Date pDate) {
    java.util.Calendar c = TargetingSchedule.calendar(pDate);
    mHour = c.get(java.util.Calendar.HOUR_OF_DAY); mMinute = c.get(java.util.Calendar.MINUTE);
  }
  public int getHour() { return mHour; }
  public int getMinute() { return mMinute; }
  int minutes() { return mHour * 60 + mMinute; }
}
