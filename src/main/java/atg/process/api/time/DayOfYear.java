package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;

/**
 * This class is used to represent a single day in the calendar
 * either as a base date or a date part of a DateTimePattern.
 **/

public class DayOfYear
    implements DatePatternClause, Comparable
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DayOfYear.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  private static final String INVALID_DAY   = "dayOfYearInvalidDay";
  private static final String INVALID_MONTH = "dayOfYearInvalidMonth";
  private static final String INVALID_YEAR  = "dayOfYearInvalidYear";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------
  int mMonth;

  public int getMonth() { return mMonth; }

  //---------
  int mDay;

  public int getDay() { return mDay; }

  //---------
  int mYear;

  public int getYear() { return mYear; }

  //
  //  Constructors
  //

  //-------------------------------------
  /**
   * Constructor
   *
   * @exception ProcessAPIException thrown if values are out of range for the properties.
   **/

  public DayOfYear(int pMonth, int pDay, int pYear)
    throws ProcessAPIException
  {
    // Month, day and year are checked in that order, and the first failing one sets the message.
    // The day is checked without the month or year.
    if (!TimeUtils.isValidMonthOfYear(pMonth))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_MONTH, new Integer(pMonth)));

    if (!TimeUtils.isValidDayOfMonth(pDay))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_DAY, new Integer(pDay)));

    if (!TimeUtils.isFourDigitYear(pYear))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_YEAR, new Integer(pYear)));

    mMonth = pMonth;
    mDay = pDay;
    mYear = pYear;
  }

  //
  //  methods
  //

  //-------------------------------------
  /**
   * Returns true if pOther == this or it is an instance of DayOfYear and has
   * consistent month, day and year.
   **/

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof DayOfYear)) return false;

    DayOfYear other = (DayOfYear) pOther;

    int otherMonth  = other.mMonth;
    int otherDay    = other.mDay;
    int otherYear   = other.mYear; 

    // All three fields must match exactly.
    return
      (otherMonth == mMonth) &&
      (otherDay == mDay) &&
      (otherYear == mYear);
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is computed of month, day, year.
   **/

  @Override
  public int hashCode()
  {
    int hash = 17;

    // The three fields are multiplied, so 2/3/2000 gives 17*2*3*2000 = 204000. Swapping month and
    // day gives the same hash, but equals still tells them apart.
    hash *= mMonth;
    hash *= mDay;
    hash *= mYear;

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DayOfYear [");
    sb.append("month=" + mMonth);
    sb.append("day=" + mDay);
    sb.append("year=" + mYear);
    sb.append("]");
    return sb.toString();
  }

  /**
   * The order is year first, then month, then day. The sign of the difference gives the order, for
   * example day 10 against day 4 of the same month and year gives 6. An argument that is not a
   * DayOfYear throws ClassCastException.
   */
  public int compareTo(Object pOther) {
    DayOfYear other = (DayOfYear) pOther;

    if (mYear == other.mYear) {
      if (mMonth == other.mMonth) {
        return mDay - other.mDay;
      }
      else {
        return mMonth - other.mMonth;
      }
    }
    return mYear - other.mYear;      
  }
}
