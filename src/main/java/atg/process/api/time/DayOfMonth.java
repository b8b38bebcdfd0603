package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;

/**
 * this class is a DatePatternClause used to
 * specify a day of the month for a DatePattern.
 **/

public class DayOfMonth
    implements DatePatternClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DayOfMonth.java#2 $$Change: 651448 $";

  //--------------------------
  // constants (resource keys)
  //--------------------------
  private static final String INVALID_DAY = "dayOfMonthInvalidDay";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------
  int mDayOfMonth = -1;

  public int getDayOfMonth() { return mDayOfMonth; }
  
  //
  //  Constructors
  //

  //-------------------------------------
  /**
   * Constructor
   **/

  public DayOfMonth(int pDayOfMonth) throws ProcessAPIException
  {
    // The day is checked before it is stored, so the -1 initial value is never seen through a
    // built instance.
    if (!TimeUtils.isValidDayOfMonth(pDayOfMonth))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_DAY, new Integer(pDayOfMonth)));

    mDayOfMonth = pDayOfMonth;
  }
  
  //
  //  methods
  //

  
  //-------------------------------------
  /**
   * Returns true if pOther == this or it is an instance of DayOfMonth and has
   * consistent property values. 
   **/

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof DayOfMonth)) return false;

    DayOfMonth other = (DayOfMonth) pOther;

    // Only the day number is compared.
    return other.mDayOfMonth == mDayOfMonth;
  }

  //-------------------------------------
  /**
   * Returns a hashcode based on day.
   **/

  @Override
  public int hashCode()
  {
    int hash = 17;

    // The hash is 17 times the day, for example day 5 gives 85.
    hash *= mDayOfMonth;

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DayOfMonth [");
    sb.append("day=" + mDayOfMonth);
    sb.append("]");
    return sb.toString();
  }
}
