// Stand-in for the host's schedule between two times of day (inclusive, by minute).
package atg.targeting.schedule;

import java.util.Calendar;
import java.util.Date;

public class BetweenTimesTargetingSchedule extends TargetingSchedule {
  TargetingScheduleTime mStart, mEnd;
  public BetweenTimesTargetingSchedule(TargetingScheduleTime pStart, TargetingScheduleTime pEnd) { mStart = pStart; mEnd = pEnd; }
  public TargetingScheduleTime getStartTime() { return mStart; }
  public TargetingScheduleTime getEndTime() { return mEnd; }
  public boolean isInSchedule(Date pDate) {
    Calendar c = calendar(pDate);
    int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    return m >= mStart.minutes() && m <= mEnd.minutes();
  }
}
