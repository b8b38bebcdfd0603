// Stand-in for the host's schedule combining a date schedule and a time-of-day range.
package atg.targeting.schedule;

import java.util.Date;

public class DateAndTimeTargetingSchedule extends TargetingSchedule {
  DateTargetingSchedule mDate;
  BetweenTimesTargetingSchedule mTime;
  public DateAndTimeTargetingSchedule(DateTargetingSchedule pDate, BetweenTimesTargetingSchedule pTime) { mDate = pDate; mTime = pTime; }
  public DateTargetingSchedule getDateSchedule() { return mDate; }
  public BetweenTimesTargetingSchedule getTimeSchedule() { return mTime; }
  public boolean isInSchedule(Date pDate) { return mDate.isInSchedule(pDate) && mTime.isInSchedule(pDate); }
}
