/*
 * Holds a start day, start time, end day and end time, checking their order as values are set. The
 * constructor checks day order with TimeUtils.isValidDateOrder and, only when both days are the
 * same, time order with TimeUtils.isValidTimeOrder, before it stores any field. Each setter
 * repeats the matching check against whichever other fields are held at the time of the call.
 * equals, hashCode and toString all read the same four fields and treat unset (null) fields as
 * values of their own.
 */
package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;
import atg.process.api.TimeClause;

/**
 * This class is concrete implementation of TimeClause
 * that identifies a range of time given start and end date
 * and time properties. It uses DayOfYear and TimeOfDay
 * to express it's parameters.
 **/

public class DateTimeRange
    implements TimeClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DateTimeRange.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  private static final String SET_START_DATE = "dateTimeRangeSetStartDate";
  /**
   * Resource keys passed to APIUtils.getResource to build exception messages; the constructor
   * reuses the end-date and end-time keys for its own failures.
   */
  private static final String SET_END_DATE   = "dateTimeRangeSetEndDate";
  private static final String SET_START_TIME = "dateTimeRangeSetStartTime";
  private static final String SET_END_TIME   = "dateTimeRangeSetEndTime";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------

  DayOfYear mStartDate;

  public DayOfYear getStartDate() { return mStartDate; }

  /**
   * The check runs before assignment, so a rejected start date leaves the stored one unchanged;
   * stored times are not rechecked against the new date.
   */
  public void setStartDate(DayOfYear pStartDate)
    throws ProcessAPIException
  {
    if (!TimeUtils.isValidDateOrder(pStartDate, mEndDate))
      throw new ProcessAPIException(APIUtils.getResource(SET_START_DATE,
                                                         pStartDate.toString(), mEndDate.toString()));

    mStartDate = pStartDate;
  }
  
  //---------

  DayOfYear mEndDate;

  public DayOfYear getEndDate() { return mEndDate; }

  public void setEndDate(DayOfYear pEndDate)
    throws ProcessAPIException
  {
    // Mirrors setStartDate, pairing the new end date with the stored start date.
    if (!TimeUtils.isValidDateOrder(mStartDate, pEndDate))
      throw new ProcessAPIException(APIUtils.getResource(SET_END_DATE,
                                                         pEndDate.toString(), mStartDate.toString()));

    mEndDate = pEndDate;
  }

  //---------

  TimeOfDay mStartTime;

  public TimeOfDay getStartTime() { return mStartTime; }

  public void setStartTime(TimeOfDay pStartTime)
    throws ProcessAPIException
  {
    // Time order only matters when the range starts and ends on the same day: DayOfYear.compareTo
    // compares year, then month, then day, so it returns 0 only when all three match. If either
    // date is unset or the dates differ, any start time is accepted.
    if ((mStartDate != null) && (mEndDate != null) && (mStartDate.compareTo(mEndDate) == 0))
      if (!TimeUtils.isValidTimeOrder(pStartTime, mEndTime))
        throw new ProcessAPIException(APIUtils.getResource(SET_START_TIME,
                                                           pStartTime.toString(), mEndTime.toString()));

    mStartTime = pStartTime;
  }
  
  //---------

  TimeOfDay mEndTime;

  public TimeOfDay getEndTime() { return mEndTime; }

  public void setEndTime(TimeOfDay pEndTime)
    throws ProcessAPIException
  {
    // Same test as in setStartTime, pairing the stored start time with the new end time.
    if ((mStartDate != null) && (mEndDate != null) && (mStartDate.compareTo(mEndDate) == 0))
      if (!TimeUtils.isValidTimeOrder(mStartTime, pEndTime))
        throw new ProcessAPIException(APIUtils.getResource(SET_END_TIME,
                                                           pEndTime.toString(), mStartTime.toString()));

    mEndTime = pEndTime;
  }

  //
  //  constructors
  //

  //-------------------------------------

  public DateTimeRange(DayOfYear pStartDate, 
                       TimeOfDay pStartTime, 
                       DayOfYear pEndDate, 
                       TimeOfDay pEndTime)
    throws ProcessAPIException
  {
    // Both checks run before any field is assigned, so a thrown exception never leaves a partly
    // filled range.
    if (!TimeUtils.isValidDateOrder(pStartDate, pEndDate))
      throw new ProcessAPIException(APIUtils.getResource(SET_END_DATE,
                                                         pEndDate.toString(), pStartDate.toString()));
    // For two days with equal year, month and day, compareTo gives 0 and the times must pass
    // isValidTimeOrder; for different days the times are never compared.
    if (pStartDate.compareTo(pEndDate) == 0)
      if (!TimeUtils.isValidTimeOrder(pStartTime, pEndTime))
        throw new ProcessAPIException(APIUtils.getResource(SET_END_TIME,
                                                           pEndTime.toString(), pStartTime.toString()));

    mStartDate = pStartDate;
    mStartTime = pStartTime;
    mEndDate   = pEndDate;
    mEndTime   = pEndTime;
  }
  
  //
  //  methods
  //

  //-------------------------------------
  /**
   * Returns true if pOther == this or it is an instance of DateTimeRange and has
   * consistent start and end dates and times.
   **/

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof DateTimeRange)) return false;

    DateTimeRange other = (DateTimeRange) pOther;

    DayOfYear otherStartDate = other.mStartDate;
    TimeOfDay otherStartTime = other.mStartTime;
    DayOfYear otherEndDate   = other.mEndDate;
    TimeOfDay otherEndTime   = other.mEndTime;

    // Each field pair matches when both are null or when the other's value equals this one's, so
    // two ranges with the same unset fields count as equal.
    return
      ((otherStartDate == null) ? (mStartDate == null) : otherStartDate.equals(mStartDate)) &&
      ((otherStartTime == null) ? (mStartTime == null) : otherStartTime.equals(mStartTime)) &&
      ((otherEndDate == null)   ? (mEndDate == null)   : otherEndDate.equals(mEndDate)) &&
      ((otherEndTime == null)   ? (mEndTime == null)   : otherEndTime.equals(mEndTime)); 
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is computed of start and end dates and times.
   **/

  @Override
  public int hashCode()
  {
    int hash = 131;

    // Null fields are skipped instead of multiplied in. Because multiplication ignores order,
    // swapping the start and end values gives the same hash, and products that overflow wrap
    // around as int arithmetic does.
    if (mStartDate != null) { hash *= mStartDate.hashCode(); }
    if (mStartTime != null) { hash *= mStartTime.hashCode(); }
    if (mEndDate != null)   { hash *= mEndDate.hashCode(); }
    if (mEndTime != null)   { hash *= mEndTime.hashCode(); }

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DateTimeRange [");
    // Unset fields print as the word null rather than causing a call on a null reference.
    sb.append("startDate=" + ((mStartDate == null) ? "null" : mStartDate.toString()));
    sb.append(", startTime=" + ((mStartTime == null) ? "null" : mStartTime.toString()));
    sb.append(", endDate=" + ((mEndDate == null) ? "null" : mEndDate.toString()));
    sb.append(", endTime=" + ((mEndTime == null) ? "null" : mEndTime.toString()));
    sb.append("]");
    return sb.toString();
  }
}
