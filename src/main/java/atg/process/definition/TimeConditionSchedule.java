package atg.process.definition;

import atg.service.scheduler.Schedule;
import atg.targeting.schedule.TargetingSchedule;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

//
// TimeConditionSchedule
// A scheduler schedule that combines an underlying schedule with a
// time condition.  If the condition currently holds, the job fires
// right away; otherwise the underlying schedule decides the next time.
//
//------------------------------------------------------------------------------

public class TimeConditionSchedule
  implements Schedule, java.io.Serializable
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/TimeConditionSchedule.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  //-------------------------------------
  // The user-level schedule, such as "run every minute".  This schedule
  // controls the basic frequency of occurrence.
  Schedule mSchedule;

  // The time condition checked when the first occurrence is calculated.
  // If the current time is "inside" the condition, the job fires now.
  TargetingSchedule mTimeCondition;

  // The schedule's hash code
  int mHashCode = -1;

  //-------------------------------------
  // Constructor
  //
  // @param pSchedule is the schedule
  // @param pTimeCondition is the condition
  //-------------------------------------
  public TimeConditionSchedule(Schedule pSchedule,
                               TargetingSchedule pTimeCondition) {
    // Both parts are required by getNextJobTime, equals and toString, which use them without null
    // checks.
    super();
    mSchedule = pSchedule;
    mTimeCondition = pTimeCondition;
  }

  //-------------------------------------
  // Get resources for this class.
  // @param pLocale is the locale to use to retrieve the resources.
  //-------------------------------------
  public static ResourceBundle getResources(Locale pLocale) {
    // The bundle is looked up on each call, using the locale given rather than the licensed
    // default used elsewhere.
    return ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
  }
  
  //-------------------------------------
  // Get the next time that this job should occur.
  // @see Schedule#getNextJobTime(long)
  //-------------------------------------
  public long getNextJobTime(long pLastOccurrenceTime) {
    // -1 means no previous occurrence, so this is the first time calculation. If the condition
    // already holds, the job fires at the current time.
    if (pLastOccurrenceTime == -1) {
      long now = System.currentTimeMillis();
      if (mTimeCondition.isInSchedule(new Date(now)))
        return now;
      // If our current time doesn't fit the condition and the underlying
      // schedule can use its lastTime, then we aren't going to execute
      // this job now.  We just set lastOccurrenceTime=now so that the
      // next occurrence is calculated from the current time rather
      // than from -1.
      if (!mSchedule.mustKnowFirstTime())
        pLastOccurrenceTime = now;
    }
      
    // Get the next time of occurrence from our schedule.
    return mSchedule.getNextJobTime(pLastOccurrenceTime);
  }

  //-------------------------------------
  // @see Schedule#mustKnowFirstTime()
  //-------------------------------------
  public boolean mustKnowFirstTime() {
    // We always want to know the first occurrence time because that
    // needs to be allowed by the time condition.  This means that
    // we may need to calculate the first time based on either
    // System.currentTimeMillis() or the value passed in as
    // pLastOccurrenceTime.
    return true;
  }

  //-------------------------------------
  // Return whether the job with this schedule is a repeating job.
  //
  // @see atg.service.scheduler.Schedule#isRepeating()
  //-------------------------------------
  public boolean isRepeating() {
    // Always repeating, regardless of whether the underlying schedule repeats.
    return true;
  }

  //-------------------------------------
  // @see Schedule#scheduleString()
  //-------------------------------------
  public String scheduleString() {
    // Without a locale the description is always in Locale.US.
    return toString(Locale.US);
  }

  //-------------------------------------
  // @see Schedule#scheduleString(Locale)
  //-------------------------------------
  public String scheduleString(Locale pLocale) {
    return toString(pLocale);
  }
  
  //-------------------------------------
  // Determine if two schedules are equal.
  //-------------------------------------
  public boolean equals(Object pObject) {
    // Check for direct reference compare
    if (pObject == this)
      return true;
    // Check for invalid type
    if (!(pObject instanceof TimeConditionSchedule))
      return false;
    // Two instances are equal only when both the underlying schedule and the time condition are
    // equal.
    TimeConditionSchedule other = (TimeConditionSchedule)pObject;
    // Compare attributes
    return (mSchedule.equals(other.mSchedule) &&
            mTimeCondition.equals(other.mTimeCondition));
  }

  //-------------------------------------
  // Return this schedule's hashcode.  This is just the hashcode of the
  // toString().
  //-------------------------------------
  public int hashCode() {
    // The hash is cached on first use, with -1 meaning not yet computed. A string whose hash is -1
    // is simply recomputed on each call. It is based on the US string, which combines both parts'
    // toString().
    if (mHashCode == -1)
      mHashCode = toString().hashCode();
    return mHashCode;
  }
  
  //-------------------------------------
  // Return a string representation of the schedule, for human
  // consumption.  This uses Locale.US.
  //-------------------------------------
  public String toString() {
    return toString(Locale.US);
  }

  //-------------------------------------
  // Return a localized string representation of the schedule, for human
  // consumption.
  // @param pLocale is the locale
  //-------------------------------------
  public String toString(Locale pLocale) {
    // Layout is "<schedule label>: <schedule> <condition label>: <condition>". Only the labels are
    // localized; the two parts use their own toString().
    StringBuffer buf = new StringBuffer();
    buf.append(getResources(pLocale).getString("timeConditionScheduleSchedule"));
    buf.append(": ");
    buf.append(mSchedule.toString());
    buf.append(" ");
    buf.append(getResources(pLocale).getString("timeConditionScheduleTimeCondition"));
    buf.append(": ");
    buf.append(mTimeCondition.toString());
    return buf.toString();
  }

}
