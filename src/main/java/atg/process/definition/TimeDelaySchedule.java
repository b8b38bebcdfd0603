package atg.process.definition;

import atg.service.scheduler.Schedule;

import java.util.Locale;
import java.util.ResourceBundle;

//
// TimeDelaySchedule
// An scheduler schedule used for occurrences that happen a certain amout of time
// afterwards.
//
//------------------------------------------------------------------------------

public class TimeDelaySchedule
  implements Schedule, java.io.Serializable
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/TimeDelaySchedule.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  //-------------------------------------
  // The time delay in milliseconds
  long mTimeDelay;

  // The schedule's hash code
  int mHashCode = -1;

  //-------------------------------------
  // This constructor is used to create a schedule that specifies one
  // occurrence of the job will occur mTimeDelay milliseconds after
  // the current time or the last occurrence time.
  //
  // @param pTimeDelay is the time delay to use
  //-------------------------------------
  public TimeDelaySchedule(long pTimeDelay) {
    // The delay is in milliseconds and is not checked here.
    super();
    mTimeDelay = pTimeDelay;
  }

  //-------------------------------------
  // Get resources for this class.
  // @param pLocale is the locale to use to retrieve the resources.
  //-------------------------------------
  public static ResourceBundle getResources(Locale pLocale) {
    return ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
  }
  
  //-------------------------------------
  // Get the next time that this job should occur.
  // @see Schedule#getNextJobTime(long)
  //-------------------------------------
  public long getNextJobTime(long pLastOccurrenceTime) {
    // If we need to start running now, we need to get the current time
    if (pLastOccurrenceTime == -1)
      pLastOccurrenceTime = System.currentTimeMillis();
    // Example: a last occurrence at 1,000,000 with a delay of 60,000 gives 1,060,000. A first call
    // (-1) counts the delay from the current time.
    return (pLastOccurrenceTime + mTimeDelay);
  }

  //-------------------------------------
  // @see Schedule#mustKnowFirstTime()
  //-------------------------------------
  public boolean mustKnowFirstTime() {
    // Always true, so the scheduler supplies a start time, which is used as the base for the
    // delay.
    return true;
  }

  //-------------------------------------
  // Return whether the job with this schedule is a repeating job.
  //
  // @see atg.service.scheduler.Schedule#isRepeating()
  //-------------------------------------
  public boolean isRepeating() {
    return true;
  }

  //-------------------------------------
  // @see Schedule#scheduleString()
  //-------------------------------------
  public String scheduleString() {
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
    if (!(pObject instanceof TimeDelaySchedule))
      return false;
    // Compare attributes
    return mTimeDelay == ((TimeDelaySchedule)pObject).mTimeDelay;
  }

  //-------------------------------------
  // Return this schedule's hashcode.  This is just the hashcode of the
  // toString().
  //-------------------------------------
  public int hashCode() {
    // The hash is cached on first use, with -1 as the unset marker. Equal delays give equal US
    // strings, so the hash agrees with equals.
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
    StringBuffer buf = new StringBuffer();
    buf.append(getResources(pLocale).getString("timeDelayScheduleIn"));

    // Weeks
    long timeDelay = mTimeDelay;
    // Each unit is taken out largest first and the remainder passed down. Example: 90,061,001 ms
    // gives 1 day, 1 hour, 1 minute, 1 second and 1 millisecond, with no weeks shown.
    long numWeeks = timeDelay / (7*24*60*60*1000L);
    timeDelay = timeDelay % (7*24*60*60*1000L);
    // Units with a count of zero are left out. A zero or negative delay therefore yields only the
    // leading label.
    if (numWeeks > 0)
      buf.append(" " + numWeeks + " " + getResources(pLocale).getString("timeDelayScheduleWeeks"));

    // Days
    long numDays = timeDelay / (24*60*60*1000L);
    timeDelay = timeDelay % (24*60*60*1000L);
    if (numDays > 0)
      buf.append(" " + numDays + " " + getResources(pLocale).getString("timeDelayScheduleDays"));

    // Hours
    long numHours = timeDelay / (60*60*1000L);
    timeDelay = timeDelay % (60*60*1000L);
    if (numHours > 0)
      buf.append(" " + numHours + " " + getResources(pLocale).getString("timeDelayScheduleHours"));

    // Minutes
    long numMinutes = timeDelay / (60*1000L);
    timeDelay = timeDelay % (60*1000L);
    if (numMinutes > 0)
      buf.append(" " + numMinutes + " " + getResources(pLocale).getString("timeDelayScheduleMinutes"));

    // Seconds
    long numSeconds = timeDelay / 1000L;
    timeDelay = timeDelay % 1000L;
    if (numSeconds > 0)
      buf.append(" " + numSeconds + " " + getResources(pLocale).getString("timeDelayScheduleSeconds"));

    // Milliseconds
    if (timeDelay > 0)
      buf.append(" " + timeDelay + " " + getResources(pLocale).getString("timeDelayScheduleMilliseconds"));
    
    return buf.toString();
  }

}
