// Stand-in for the host's atg.service.scheduler.AbsoluteSchedule: runs a job once, at a given time.
package atg.service.scheduler;

import java.io.Serializable;
import java.util.Date;

public class AbsoluteSchedule implements Schedule, Serializable {
  final long mTime;

  public AbsoluteSchedule(long pTime) { mTime = pTime; }

  public long getTime() { return mTime; }

  public long getNextJobTime(long pLastOccurrenceTime) { return pLastOccurrenceTime < mTime ? mTime : -1; }

  public boolean mustKnowFirstTime() { return false; }

  public String scheduleString() { return "at " + new Date(mTime); }

  public String toString() { return scheduleString(); }
}
