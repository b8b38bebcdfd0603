// Stand-in for the host's days-of-month schedule (indexed by day of month, 1..31).
package atg.targeting.schedule;

import java.util.Calendar;
import java.util.Date;

public class DaysOfMonthTargetingSchedule extends DateTargetingSchedule {
  boolean[] mDaysOfMonth;
  public DaysOfMonthTargetingSchedule(boolean[] pDaysOfMonth) { mDaysOfMonth = pDaysOfMonth; }
  public boolean[] getDaysOfMonth() { return mDaysOfMonth; }
  public boolean isInSchedule(Date pDate) { return mDaysOfMonth[calendar(pDate).get(Calendar.DAY_OF_MONTH)]; }
}
