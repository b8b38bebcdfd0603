// Stand-in for the host's days-of-week schedule. Days are indexed by Calendar.DAY_OF_WEEK (1 = Sunday);
// occurrence 2..5 limits it to the first..fourth such weekday of the month, any other value means every week.
package atg.targeting.schedule;

import java.util.Calendar;
import java.util.Date;

public class DaysOfWeekTargetingSchedule extends DateTargetingSchedule {
  boolean[] mDaysOfWeek;
  int mOccurrence;
  public DaysOfWeekTargetingSchedule(boolean[] pDaysOfWeek) { this(pDaysOfWeek, 1); }
  public DaysOfWeekTargetingSchedule(boolean[] pDaysOfWeek, int pOccurrence) { mDaysOfWeek = pDaysOfWeek; mOccurrence = pOccurrence; }
  public boolean[] getDaysOfWeek() { return mDaysOfWeek; }
  public int getOccurrence() { return mOccurrence; }
  public boolean isInSchedule(Date pDate) {
    Calendar c = calendar(pDate);
    if (!mDaysOfWeek[c.get(Calendar.DAY_OF_WEEK)]) return false;
    return mOccurrence < 2 || mOccurrence > 5 || (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 == mOccurrence - 2;
  }
}
