/*
 * Holds a clock time on a 12-hour dial: hours 1 to 12, minutes 0 to 59 and an AM or PM flag. The
 * constructor validates all three through the TimeUtils range checks and isValidMeridian, and the
 * class exposes only getters. A failed check throws ProcessAPIException with a message from
 * APIUtils.getResource. Equality compares all three fields. compareTo orders by meridian, then by
 * hour with 12 counted as the earliest, then by minute, and TimeUtils.isValidTimeOrder relies on
 * that ordering.
 */
package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;

/**
 * TimeOfDay contains the hours, minutes and meridian.
 * 
 * Is is used as a parameter in other TimeClauses.
 * 
 * Hours and minutes must be valid, or a ProcessAPIException will be
 * thrown.
 */
public class TimeOfDay implements TimePatternClause, Comparable {
  //-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimeOfDay.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Error Messages
  //-------------------------------------

  private static final String INVALID_HOUR     = "timeOfDayInvalidHour";
  /**
   * Resource keys for APIUtils.getResource; the hour and minute messages receive the rejected
   * value as an argument, the meridian message none.
   */
  private static final String INVALID_MINUTE   = "timeOfDayInvalidMinute";
  private static final String INVALID_MERIDIAN = "timeOfDayInvalidMeridian";


  //-------------------------------------
  // Meridian
  //-------------------------------------

  public static final int AM = 0;
  /**
   * AM is 0 and PM is 1, so subtracting meridians in compareTo puts every AM time before every PM
   * time.
   */
  public static final int PM = 1;

  //-------------------------------------
  // Properties
  //-------------------------------------

  int mHours;
  public int getHours() {
    return mHours;
  }

  int mMinutes;
  public int getMinutes() {
    return mMinutes;
  }

  /**
   * Defaults to AM, but the constructor overwrites it with the validated argument.
   */
  int mMeridian = AM;
  public int getMeridian() {
    return mMeridian;
  }


  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  public TimeOfDay(int pHours, int pMinutes, int pMeridian)
    throws ProcessAPIException
  {
    // The valid hours are 1 through 12, so 0 and 13 are both rejected; a 24-hour value such as 13
    // has to be passed as 1 with PM.
    if (!TimeUtils.isValidHourOfDay(pHours))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_HOUR,
                                                         new Integer(pHours)));
    if (!TimeUtils.isValidMinuteOfHour(pMinutes))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_MINUTE,
                                                         new Integer(pMinutes)));
    if (!isValidMeridian(pMeridian))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_MERIDIAN)); 

    // Fields are assigned only after all three checks pass, so a rejected argument never leaves a
    // partly set object behind.
    mHours    = pHours;
    mMinutes  = pMinutes;
    mMeridian = pMeridian;
  }


  //-------------------------------------------------------------------------
  // Object implementation
  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    
    if (!(pOther instanceof TimeOfDay))
      return false;
    
    TimeOfDay other = (TimeOfDay)pOther;

    int otherHours    = other.mHours;
    int otherMinutes  = other.mMinutes;
    int otherMeridian = other.mMeridian;
    
    return (otherHours    == mHours &&
            otherMinutes  == mMinutes &&
            otherMeridian == mMeridian);
  }

  @Override
  public int hashCode() {
    // Product of 19, minutes, hours and meridian + 1; for example 10:30 PM gives 19 * 30 * 10 * 2
    // = 11400, and equal times always get equal hashes.
    int hash = 19;
    hash *= mMinutes;
    hash *= mHours;
    hash *= mMeridian + 1;
    return hash;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("TimeOfDay [");
    // Minutes are not zero-padded, so 9:05 AM prints as "TimeOfDay [9:5 AM]".
    sb.append(mHours + ":" + mMinutes + " " + (mMeridian == AM ? "AM" : "PM"));
    sb.append("]");
    return sb.toString();
  }


  //-------------------------------------------------------------------------
  // Comparable implementation
  //-------------------------------------------------------------------------

  public int compareTo(Object pOther) {
    // A non-TimeOfDay argument throws ClassCastException here, and null throws
    // NullPointerException on the field access below.
    TimeOfDay other = (TimeOfDay)pOther;
    // For 11:00 AM against 12:00 PM this returns 0 - 1 = -1. For 12:15 PM against 1:00 PM the
    // meridians match, so the hour branch gives 12 % 12 - 1 % 12 = -1 and 12:15 PM sorts first.
    if (mMeridian != other.mMeridian)
      return mMeridian - other.mMeridian;
    // hour 12 is the first hour of its meridian
    if (mHours != other.mHours)
      return (mHours % 12) - (other.mHours % 12);
    // Reached only when both meridian and hour are equal, so the minute difference decides.
    return mMinutes - other.mMinutes;
  }


  //-------------------------------------------------------------------------
  // Static methods
  //-------------------------------------------------------------------------

  /**
   * Returns true if the specified integer is a valid meridian value.
   *
   * @param pMeridian value to test.
   * @return true if pMeridian is valid.
   */
  static boolean isValidMeridian(int pMeridian) {
    // Only the two constants 0 and 1 pass.
    return pMeridian == AM || pMeridian == PM;
  }

}
