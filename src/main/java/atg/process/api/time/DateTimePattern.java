package atg.process.api.time;

import atg.process.api.TimeClause;

/**
 * This class is concrete implementation of TimeClause interface
 * that encapsulates the parameters needed to support the
 * definition of a time during which an event can occur.
 * An event can happen according to the specified date pattern
 * between the hours of the time part of the clause.
 **/

public class DateTimePattern
    implements TimeClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DateTimePattern.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------

  DatePatternClause mDatePatternClause;

  public DatePatternClause getDatePatternClause() { return mDatePatternClause; }

  /**
   * This replaces the date clause. A null clause means any date, as in the no-argument
   * constructor.
   */
  public void getDatePatternClause(DatePatternClause pDatePatternClause)
  {
    mDatePatternClause = pDatePatternClause;
  }
  
  //---------

  TimePatternClause mTimePatternClause;

  public TimePatternClause getTimePatternClause() { return mTimePatternClause; }

  public void getTimePatternClause(TimePatternClause pTimePatternClause)
  {
    // This replaces the time clause. A null clause means any time of day.
    mTimePatternClause = pTimePatternClause;
  }

  //
  //  constructors
  //

  //-------------------------------------

  public DateTimePattern(DatePatternClause pDatePatternClause, 
                         TimePatternClause pTimePatternClause)
  {
    mDatePatternClause = pDatePatternClause;
    mTimePatternClause = pTimePatternClause;
  }

  //-------------------------------------

  public DateTimePattern(DatePatternClause pDatePatternClause)
  {
    // in this interpretation, time can be any time of day.
    mDatePatternClause = pDatePatternClause;
  }

  //-------------------------------------

  public DateTimePattern()
  {
    // in this interpretation, date can be any date and time can be any time of day.
  }
  
  //
  //  methods
  //

  //-------------------------------------
  /**
   * Returns true if pOther == this or it is an instance of DateTimePattern and has
   * consistent date and time pattern clauses.
   **/

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof DateTimePattern)) return false;

    DateTimePattern other = (DateTimePattern) pOther;

    DatePatternClause otherDate = other.mDatePatternClause;
    TimePatternClause otherTime = other.mTimePatternClause;

    // Comparison is left to each clause's own equals. DayOfMonth and DayOfYear each match only
    // their own class, so clauses of different kinds never match.
    return
      ((otherDate == null) ? (mDatePatternClause == null) : otherDate.equals(mDatePatternClause)) &&
      ((otherTime == null) ? (mTimePatternClause == null) : otherTime.equals(mTimePatternClause)); 
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is based on fields normally returned by the bean's
   * property accessor methods
   **/

  @Override
  public int hashCode()
  {
    int hash = 73;

    // The clause hashes are added to 73. With no clauses at all the result is 73.
    if (mDatePatternClause != null) { hash += mDatePatternClause.hashCode(); }
    if (mTimePatternClause != null) { hash += mTimePatternClause.hashCode(); }

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DateTimePattern [");
    sb.append("datePatternClause=" + ((mDatePatternClause == null) ? "null" : mDatePatternClause.toString()));
    // A missing time clause is printed as all day, matching how the constructors treat it.
    sb.append(", timePatternClause=" + ((mTimePatternClause == null) ? "null (all day)" : mTimePatternClause.toString()));
    sb.append("]");
    return sb.toString();
  }
}
