/*
 * Wraps a single TimeOfDay as a schedule TimeClause. The time may be null and is stored unchecked,
 * whether it comes from the constructor or the setter. equals, hashCode and toString all treat a
 * null time as a distinct value.
 */
package atg.process.api.time;

import atg.process.api.TimeClause;

/**
 * TimePattern represents a schedule TimeClause.
 * 
 * It takes a TimeOfDay value as a parameter.
 * 
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimePattern.java#2 $
 */
public class TimePattern implements TimeClause {
//-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimePattern.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Properties
  //-------------------------------------

  TimeOfDay mTimeOfDay;
  public TimeOfDay getTimeOfDay() {
    return mTimeOfDay;
  }
  /**
   * equals and hashCode read this field, so changing it while the pattern sits in a hash-based
   * collection leaves the entry filed under the old hash.
   */
  public void setTimeOfDay(TimeOfDay pTimeOfDay) {
    mTimeOfDay = pTimeOfDay;
  }


  //-------------------------------------
  // Constructors
  //-------------------------------------

  public TimePattern(TimeOfDay pTimeOfDay) {
    mTimeOfDay = pTimeOfDay;
  }

  public TimePattern() { }


  //-------------------------------------------------------------------------
  // Object implementation
  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    
    if (!(pOther instanceof TimePattern))
      return false;
    
    TimePattern other = (TimePattern)pOther;

    TimeOfDay otherTime = other.mTimeOfDay;

    // Two patterns with null times are equal; otherwise the comparison goes to TimeOfDay.equals,
    // which matches hours, minutes and meridian.
    return (otherTime == null) ?
      (mTimeOfDay == null) :
      otherTime.equals(mTimeOfDay);
  }

  @Override
  public int hashCode() {
    // With a null time the hash stays 311; otherwise it is 311 times the time's hash, for example
    // 311 * 11400 for 10:30 PM.
    int hash = 311;
    if (mTimeOfDay != null)
      hash *= mTimeOfDay.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("TimePattern [");
    sb.append("timeOfDay=" + ((mTimeOfDay == null) ? "null" : mTimeOfDay.toString()));
    sb.append("]");
    return sb.toString();
  }

}
