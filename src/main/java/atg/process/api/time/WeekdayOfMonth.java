/*
 * Names the n-th occurrence of a weekday in a month, such as the third Monday, as a
 * DatePatternClause with only getters. The constructor checks the occurrence against the TimeUtils
 * range of 1 to 4 and the weekday with Weekday.isValidWeekday, which allows 0 for Sunday through 6
 * for Saturday. A failed check throws ProcessAPIException with a message from
 * APIUtils.getResource. Equality and hashing use both values, and toString renders the weekday
 * through TimeUtils.getWeekdayString.
 */
package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;

/**
 * WeekdayOfMonth is a DatePatternClause that represents the n-th occurance
 * of a day in a month.
 * 
 * E.g., you can create a WeekdayOfMonth with occurenceInMonth == 3 and 
 * weekday == Weekday.MONDAY, which represents the third Monday in the month.
 * 
 * The occurenceInMonth must be within valid values, as well as the weekday.
 *
 */
public class WeekdayOfMonth implements DatePatternClause {
//-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/WeekdayOfMonth.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // Error Messages
  //-------------------------------------

  private static final String INVALID_OCCURRENCE = "weekdayOfMonthInvalidOccurrence";
  /**
   * Both messages receive the rejected value as their argument.
   */
  private static final String INVALID_WEEKDAY    = "weekdayOfMonthInvalidWeekday";
  
  
  //-------------------------------------
  // Properties
  //-------------------------------------

  int mWeekday;
  public int getWeekday() {
    return mWeekday;
  }
  
  /**
   * Holds 1 to 4 when set through the constructor.
   */
  int mOccurrenceInMonth;
  public int getOccurrenceInMonth() {
    return mOccurrenceInMonth;
  }


  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------

  public WeekdayOfMonth(int pOccurrenceInMonth, int pWeekday)
    throws ProcessAPIException
  {
    // The occurrence is checked first, so for arguments (5, 7) the occurrence message is the one
    // reported.
    if (!TimeUtils.isValidOccurrenceInMonth(pOccurrenceInMonth)) {
      throw new ProcessAPIException(APIUtils.getResource(INVALID_OCCURRENCE, new Integer(pOccurrenceInMonth)));
    }
    // Reuses the Weekday check, so both classes accept the same 0 to 6 codes.
    if (!Weekday.isValidWeekday(pWeekday)) {
      throw new ProcessAPIException(APIUtils.getResource(INVALID_WEEKDAY, new Integer(pWeekday)));    
    }
    // Assigned only after both checks pass.
    mOccurrenceInMonth = pOccurrenceInMonth;
    mWeekday           = pWeekday;
  }


  //-------------------------------------------------------------------------
  // Object implementation
  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    
    if (!(pOther instanceof WeekdayOfMonth))
      return false;
    
    WeekdayOfMonth other = (WeekdayOfMonth)pOther;
    
    // Both fields must match: (3, MONDAY) and (1, MONDAY) are different patterns.
    return other.mOccurrenceInMonth == mOccurrenceInMonth &&
           other.mWeekday           == mWeekday; 
  }

  @Override
  public int hashCode() {
    // Computes 57 * occurrence * (weekday + 1). The + 1 keeps Sunday (0) from zeroing the product,
    // and a validated occurrence is at least 1. For example, the third Monday gives 57 * 3 * 2 =
    // 342.
    int hash = 57;
    hash *= mOccurrenceInMonth;
    hash *= mWeekday + 1;
    return hash;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("WeekdayOfMonth [");
    sb.append("occurrenceInMonth=" + mOccurrenceInMonth);
    // The weekday name is a resource lookup; for example, 1 resolves the "weekdayMonday" key.
    sb.append(", weekday=" + TimeUtils.getWeekdayString(mWeekday));
    sb.append("]");
    return sb.toString();
  }

}
