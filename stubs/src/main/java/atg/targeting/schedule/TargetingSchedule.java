// Stand-in for the host's targeting schedule: a test whether a date falls inside the schedule.
package atg.targeting.schedule;

import java.util.Calendar;
import java.util.Date;

public abstract class TargetingSchedule implements java.io.Serializable {
  public abstract boolean isInSchedule(Date pDate);

  static Calendar calendar(Date pDate) {
    Calendar c = Calendar.getInstance();
    c.setTime(pDate);
    return c;
  }
}
