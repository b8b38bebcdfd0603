package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;

/**
 * Weekday is a DatePatternClause that represents a single day of the week.
 * 
 * The weekday parameter must be within valid values, or a 
 * ProcessAPIException will be thrown.
 */
public class Weekday implements DatePatternClause {
//-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/Weekday.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // Error Messages
  //-------------------------------------

  private static final String INVALID_WEEKDAY = "weekdayInvalidWeekday";


  //-------------------------------------
  // Weekday
  //-------------------------------------

  public static final int SUNDAY    = 0;
  /**
   * Codes run contiguously from Sunday. isValidWeekday checks the range SUNDAY to SATURDAY, and
   * TimeUtils.getWeekdayString maps each code, so renumbering or adding a day needs both updated.
   */
  public static final int MONDAY    = 1;
  public static final int TUESDAY   = 2;
  public static final int WEDNESDAY = 3;
  public static final int THURSDAY  = 4;
  public static final int FRIDAY    = 5;
  public static final int SATURDAY  = 6;


  //-------------------------------------
  // Properties
  //-------------------------------------

  int mWeekday = SUNDAY;
  public int getWeekday() {
    return mWeekday;
  }

  
  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------

  public Weekday(int pWeekday)
    throws ProcessAPIException
  {
    // Values outside 0 to 6 throw before assignment, so a constructed Weekday never keeps the
    // SUNDAY default unless SUNDAY was passed.
    if (!isValidWeekday(pWeekday)) {
      throw new ProcessAPIException(APIUtils.getResource(INVALID_WEEKDAY, new Integer(pWeekday)));
    }
    mWeekday = pWeekday;
  }


  //-------------------------------------------------------------------------
  // Object implementation
  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    
    if (!(pOther instanceof Weekday))
      return false;
    
    Weekday other = (Weekday)pOther;
    
    return other.mWeekday == mWeekday;
  }

  @Override
  public int hashCode() {
    // Adding 1 keeps Sunday (0) from zeroing the hash. Sunday gives 53 and Saturday 53*7 = 371, so
    // each weekday hashes differently.
    int hash = 53;
    hash *= mWeekday + 1;
    return hash;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Weekday [");
    // The label is a resource string from TimeUtils.getWeekdayString, not the numeric code.
    sb.append("weekday=" + TimeUtils.getWeekdayString(mWeekday));
    sb.append("]");
    return sb.toString();
  }


  //-------------------------------------------------------------------------
  // Static Convenience Methods
  //-------------------------------------------------------------------------

  /**
   * Returns true if the specified weekday is valid.
   *
   * @param pWeekday day of the week to test.
   * @return true if pWeekday is valid.
   */
  static boolean isValidWeekday(int pWeekday) {
    // This relies on SUNDAY and SATURDAY being the lowest and highest codes.
    return TimeUtils.isValidRange(pWeekday, SUNDAY, SATURDAY);
  }
  
  
}
