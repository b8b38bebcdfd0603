package atg.process.api.time;

import atg.process.api.TimeClause;

/**
 * This class is concrete implementation of TimeClause
 * used to represent the earliest time that an event
 * can occur.
 **/

public class DateTimeMin
    implements TimeClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DateTimeMin.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------

  DayOfYear mDate;

  public DayOfYear getDate() { return mDate; }

  /**
   * No check is made here, so any date, including null, is accepted.
   */
  public void setDate(DayOfYear pDate)
  {
    mDate = pDate;
  }
  
  //---------

  TimeOfDay mTime;

  public TimeOfDay getTime() { return mTime; }

  public void setTime(TimeOfDay pTime)
  {
    // Any time, including null, is accepted without a check against the date.
    mTime = pTime;
  }

  //
  //  constructors
  //

  //-------------------------------------

  public DateTimeMin(DayOfYear pDate,
                     TimeOfDay pTime)
  {
    mDate = pDate;
    mTime = pTime;
  }
  
  //
  //  methods
  //

  //-------------------------------------
  /**
   * Returns true if pOther == this or it is an instance of DateTimeMin and has
   * consistent date and time.
   **/

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof DateTimeMin)) return false;

    DateTimeMin other = (DateTimeMin) pOther;

    DayOfYear otherDate = other.mDate;
    TimeOfDay otherTime = other.mTime;

    // Date and time must both match. A null field matches only null.
    return
      ((otherDate == null) ? (mDate == null) : otherDate.equals(mDate)) &&
      ((otherTime == null) ? (mTime == null) : otherTime.equals(mTime)); 
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is computed of date and time
   **/

  @Override
  public int hashCode()
  {
    // The two hashes are multiplied. With both fields null the result is 131.
    int hash = 131;

    if (mDate != null) { hash *= mDate.hashCode(); }
    if (mTime != null) { hash *= mTime.hashCode(); }

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DateTimeMin [");
    sb.append("date=" + ((mDate == null) ? "null" : mDate.toString()));
    sb.append(", time=" + ((mTime == null) ? "null" : mTime.toString()));
    sb.append("]");
    return sb.toString();
  }
}
