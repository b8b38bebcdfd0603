/*
 * Pairs an optional start and end TimeOfDay so that one object can serve as a schedule TimeClause
 * and as a TimePatternClause. Neither the constructor nor the setters check the pair. Their order
 * can be tested with TimeUtils.isValidTimeOrder, which accepts any pair with a null end. Equality,
 * hashing and printing each handle a null end on either side independently.
 */
package atg.process.api.time;

import atg.process.api.TimeClause;

/**
 * TimeRange represents a schedule TimeClause that is also a
 * TimePatternClause.
 * 
 * It takes two TimeOfDay values as parameters.  Either value may be null.
 * 
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimeRange.java#2 $
 */
public class TimeRange implements TimeClause, TimePatternClause {
//-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimeRange.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Properties
  //-------------------------------------

  TimeOfDay mStartTime;
  public TimeOfDay getStartTime() {
    return mStartTime;
  }
  public void setStartTime(TimeOfDay pStartTime) {
    mStartTime = pStartTime;
  }

  TimeOfDay mEndTime;
  public TimeOfDay getEndTime() {
    return mEndTime;
  }
  public void setEndTime(TimeOfDay pEndTime) {
    mEndTime = pEndTime;
  }


  //-------------------------------------
  // Constructors
  //-------------------------------------

  public TimeRange(TimeOfDay pStartTime, TimeOfDay pEndTime) {
    // Stored as given, so a start after the end, such as 5:00 PM to 9:00 AM, is accepted here.
    mStartTime = pStartTime;
    mEndTime   = pEndTime;
  }

  /**
   * Both ends stay null until the setters are called.
   */
  public TimeRange() { }


  //-------------------------------------------------------------------------
  // Object implementation
  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    
    if (!(pOther instanceof TimeRange))
      return false;
    
    TimeRange other = (TimeRange)pOther;

    TimeOfDay otherStart = other.mStartTime;
    TimeOfDay otherEnd   = other.mEndTime;

    // Each end is matched with the same null rule: both null match, otherwise TimeOfDay.equals
    // decides. A range is equal only when both ends match.
    return ((otherStart == null) ? (mStartTime == null) : otherStart.equals(mStartTime)) &&
           ((otherEnd == null)   ? (mEndTime   == null) : otherEnd.equals(mEndTime)); 
  }

  @Override
  public int hashCode() {
    // A null end skips its factor, so a range with both ends null hashes to 89. Because
    // multiplication commutes, swapping start and end yields the same hash.
    int hash = 89;
    if (mStartTime != null)
      hash *= mStartTime.hashCode();
    if (mEndTime != null)
      hash *= mEndTime.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("TimeRange [");
    sb.append("startTime=" + ((mStartTime == null) ? "null" : mStartTime.toString()));
    sb.append(", endTime=" + ((mEndTime == null)   ? "null" : mEndTime.toString()));
    sb.append("]");
    return sb.toString();
  }

}
