// Stand-in for the host's schedule between two dates (each with an optional time of day).
package atg.targeting.schedule;

import java.util.Date;

public class BetweenDatesTargetingSchedule extends DateTargetingSchedule {
  TargetingScheduleDateAndTime mStart, mEnd;
  public BetweenDatesTargetingSchedule(TargetingScheduleDateAndTime pStart, TargetingScheduleDateAndTime pEnd) { mStart = pStart; mEnd = pEnd; }
  public TargetingScheduleDateAndTime getStartTime() { return mStart; }
  public TargetingScheduleDateAndTime getEndTime() { return mEnd; }
  public boolean isInSchedule(Date pDate) {
    long t = pDate.getTime();
    return t >= mStart.millis(true) && t <= mEnd.millis(false);
  }
}
