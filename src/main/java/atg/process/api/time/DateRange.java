package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;
import atg.process.api.TimeClause;

/**
 * This class is concrete implementation of TimeClause
 * that identifies a range of time given start and end date
 * properties. Like DateTimeRange, it uses DayOfYear to
 * express it's parameters. Unlike DateTimeRange, DateRange
 * represents a simple sequential range of dates with
 * no time of day.
 **/

public class DateRange
    implements TimeClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DateRange.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  private static final String SET_START_DATE = "dateRangeSetStartDate";
  private static final String SET_END_DATE   = "dateRangeSetEndDate";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------

  DayOfYear mStartDate;

  public DayOfYear getStartDate() { return mStartDate; }

  public void setStartDate(DayOfYear pStartDate)
    throws ProcessAPIException
  {
    // The new start is checked against the current end so the range stays in order. On failure the
    // exception is thrown before assignment, and the old start is kept.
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
    // The new end is checked against the current start. A rejected end leaves the stored end
    // unchanged.
    if (!TimeUtils.isValidDateOrder(mStartDate, pEndDate))
      throw new ProcessAPIException(APIUtils.getResource(SET_END_DATE,
                                                         pEndDate.toString(), mStartDate.toString()));

    mEndDate = pEndDate;
  }

  //
  //  constructors
  //

  //-------------------------------------

  public DateRange(DayOfYear pStartDate, 
                   DayOfYear pEndDate)
    throws ProcessAPIException
  {
    // Both dates are checked before either is stored, so a constructed range is always in order.
    // The message uses the end-date key, with the end date first.
    if (!TimeUtils.isValidDateOrder(pStartDate, pEndDate))
      throw new ProcessAPIException(APIUtils.getResource(SET_END_DATE,
                                                         pEndDate.toString(), pStartDate.toString()));

    mStartDate = pStartDate;
    mEndDate = pEndDate;
  }
  
  //
  //  methods
  //

  //-------------------------------------
  /**
   * Returns true if pOther == this or it is an instance of DateRange and has
   * consistent start and end dates.
   **/

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof DateRange)) return false;

    DateRange other = (DateRange) pOther;

    DayOfYear otherStart = other.mStartDate;
    DayOfYear otherEnd   = other.mEndDate;

    // Each date matches only an equal date, or null only when the other is null.
    return
      ((otherStart == null) ? (mStartDate == null) : otherStart.equals(mStartDate)) &&
      ((otherEnd == null)   ? (mEndDate == null)   : otherEnd.equals(mEndDate)); 
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is computed of start and end dates.
   **/

  @Override
  public int hashCode()
  {
    // The date hashes are multiplied and a null date is skipped. With both null the result is 3.
    // Swapping start and end gives the same hash, but equals still tells them apart.
    int hash = 3;

    if (mStartDate != null) { hash *= mStartDate.hashCode(); }
    if (mEndDate != null)   { hash *= mEndDate.hashCode(); }

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DateRange [");
    sb.append("startDate=" + ((mStartDate == null) ? "null" : mStartDate.toString()));
    sb.append(", endDate=" + ((mEndDate == null) ? "null" : mEndDate.toString()));
    sb.append("]");
    return sb.toString();
  }
}
