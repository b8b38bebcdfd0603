package atg.process.api.time;

import atg.process.api.APIUtils;

/**
 * TimeUtils provides utility methods for values used in calculating times
 * and dates.
 */
public class TimeUtils {
  //-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimeUtils.java#2 $$Change: 651448 $";


  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------

  // Maximum and minimum values for different time and date values
  static final int DAY_OF_MONTH_MIN         = 1;
  /**
   * The limit is 31 for every month. Whether that day exists in a given month is not checked here.
   */
  static final int DAY_OF_MONTH_MAX         = 31;

  /**
   * This is a 12-hour clock: 0 and 13 fail, and midnight is 12 AM.
   */
  static final int HOURS_MIN                = 1;
  static final int HOURS_MAX                = 12;
  static final int MINUTES_MIN              = 0;
  static final int MINUTES_MAX              = 59;

  static final int OCCURRENCE_IN_MONTH_MIN  = 1;
  /**
   * At most 4, so a fifth occurrence of a weekday in a month cannot be expressed.
   */
  static final int OCCURRENCE_IN_MONTH_MAX  = 4;

  static final int MONTH_MIN                = 1;
  static final int MONTH_MAX                = 12;


  //-------------------------------------------------------------------------
  // Static Convenience Methods
  //-------------------------------------------------------------------------

  /**
   * Returns true if the specified day of month is valid.
   *
   * @param pDayOfMonth day of the month to test.
   * @return true if pDayOfMonth is valid.
   */
  static boolean isValidDayOfMonth(int pDayOfMonth) {
    return isValidRange(pDayOfMonth, DAY_OF_MONTH_MIN, DAY_OF_MONTH_MAX);
  }

  /**
   * Returns true if the specified month of year is valid.
   *
   * @param pMonthOfYear month of the year to test.
   * @return true if pMonthOfYear is valid.
   */
  static boolean isValidMonthOfYear(int pMonthOfYear) {
    return isValidRange(pMonthOfYear, MONTH_MIN, MONTH_MAX);
  }

  /**
   * Returns true if the year is four digits. The range is currently 1000 to 9999.
   *
   * @param pYear year to test.
   * @return true if pYear is valid.
   */
  static boolean isFourDigitYear(int pYear) {
    // Both bounds are inclusive, so 999 and 10000 fail.
    return isValidRange(pYear,1000,9999);
  }

  /**
   * Returns true if the specified hour is valid.
   *
   * @param pHour hour to test.
   * @return true if pHour is valid.
   */
  static boolean isValidHourOfDay(int pHour) {
    return isValidRange(pHour, HOURS_MIN, HOURS_MAX);
  }

  /**
   * Returns true if the specified minute is valid.
   *
   * @param pMinute minute to test.
   * @return true if pMinute is valid.
   */
  static boolean isValidMinuteOfHour(int pMinute) {
    return isValidRange(pMinute, MINUTES_MIN, MINUTES_MAX);
  }

  /**
   * Returns true if the specified occurrence is valid.
   *
   * @param pOccurrenceInMonth month-occurrence to test.
   * @return true if pOccurrenceInMonth is valid.
   */
  static boolean isValidOccurrenceInMonth(int pOccurrenceInMonth) {
    return isValidRange(pOccurrenceInMonth, OCCURRENCE_IN_MONTH_MIN, OCCURRENCE_IN_MONTH_MAX);
  }

  /**
   * Returns true if the specified integer is within the valid range.
   *
   * @param pValue integer to test.
   * @param pMin minimum value.
   * @param pMax maximum value.
   * @return true if pValue >= pMin && pValue <= pMax.
   */
  static boolean isValidRange(int pValue, int pMin, int pMax) {
    // Both bounds are inclusive. If pMin is above pMax, no value passes.
    return pValue >= pMin && pValue <= pMax;
  }

  /**
   * Returns the day of week as a resource string, given the integer.
   * E.g., getWeekdayString(Weekday.SUNDAY) returns the "weekdaySunday" resource.
   *
   * @param pWeekday day of week.
   * @return weekday as a string, or null if pWeekday is not a weekday.
   */
  static String getWeekdayString(int pWeekday) {
    // Cases follow Weekday's codes 0 to 6. Any other value returns null, which string
    // concatenation prints as "null".
    switch(pWeekday) {
      case Weekday.SUNDAY:
        return APIUtils.getResource("weekdaySunday");
      case Weekday.MONDAY:
        return APIUtils.getResource("weekdayMonday");
      case Weekday.TUESDAY:
        return APIUtils.getResource("weekdayTuesday");
      case Weekday.WEDNESDAY:
        return APIUtils.getResource("weekdayWednesday");
      case Weekday.THURSDAY:
        return APIUtils.getResource("weekdayThursday");
      case Weekday.FRIDAY:
        return APIUtils.getResource("weekdayFriday");
      case Weekday.SATURDAY:
        return APIUtils.getResource("weekdaySaturday");
    }
    return null;
  }

  /**
   * Returns true if the specified start date/end date are in a valid order.
   * For example, isValidDateOrder(1999 April 6, 1999 April 7) returns true.
   *
   * @param pStartDate the supposed start date.
   * @param pEndDate the supposed end date.
   * @return true if pStartDate <= pEndDate, or if either is null.
   */
  static boolean isValidDateOrder(DayOfYear pStartDate, DayOfYear pEndDate) {
    // A missing bound counts as open, so any null pair passes.
    if (pStartDate == null || pEndDate == null)
      return true;
    // Equal dates pass.
    return pStartDate.compareTo(pEndDate) <= 0;
  }

  /**
   * Returns true if the specified start time/end time are in a valid order.
   * For example, isValidTimeOrder(10:30 AM, 1:50 PM) returns true.
   *
   * @param pStartTime the supposed start time.
   * @param pEndTime the supposed end time.
   * @return true if pStartTime <= pEndTime, or if either is null.
   */
  static boolean isValidTimeOrder(TimeOfDay pStartTime, TimeOfDay pEndTime) {
    if (pStartTime == null || pEndTime == null)
      return true;
    // Equal times pass. A range crossing midnight, such as 11:00 PM to 1:00 AM, fails because PM
    // sorts after AM.
    return pStartTime.compareTo(pEndTime) <= 0;
  }

}
