/*
 * Stores a delay amount and a unit code for the time required between two activities. Only the
 * four unit codes listed in DELAY_UNITS are accepted: the constructor runs isValidDelayUnit before
 * storing the unit. The amount itself is stored unchecked, so any int, including zero or a
 * negative value, is kept. getDelayUnitString turns the code into a word that toString uses.
 */
package atg.process.api.time;

import atg.process.api.APIUtils;
import atg.process.api.ProcessAPIException;
import atg.process.api.TimeClause;

/**
 * This class is an invariant concrete implementation
 * of TimeClause that defines a required time delay
 * between two activities.
 **/

public class TimeDelay
    implements TimeClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimeDelay.java#2 $$Change: 651448 $";

  //--------------------------
  // constants (resource keys)
  //--------------------------
  private static final String INVALID_UNIT = "timeDelayInvalidUnit";

  //-------------------------------------

  public static final int DELAY_UNIT_MINUTES =  0;
  public static final int DELAY_UNIT_HOURS =    1;
  public static final int DELAY_UNIT_DAYS =     2;
  public static final int DELAY_UNIT_WEEKS =    3;

  /**
   * The list that isValidDelayUnit scans; its order only changes how soon a match is found.
   */
  static final int[] DELAY_UNITS =
  {
    DELAY_UNIT_WEEKS,
    DELAY_UNIT_DAYS,
    DELAY_UNIT_HOURS,
    DELAY_UNIT_MINUTES
  };

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------
  int mDelay;

  public int getDelay() { return mDelay; }

  //---------
  int mDelayUnit = DELAY_UNIT_DAYS;

  public int getDelayUnit() { return mDelayUnit; }


  public String getDelayUnitString()
  {
    // Returns null for any code outside the four constants.
    switch (mDelayUnit) {
    case DELAY_UNIT_MINUTES:    return "minutes";
    case DELAY_UNIT_HOURS:      return "hours";
    case DELAY_UNIT_DAYS:       return "days";
    case DELAY_UNIT_WEEKS:      return "weeks";
    default:                    return null; 
    }
  }
  
  //
  //  constructors
  //

  //-------------------------------------
  /**
   * Constructor
   *
   * @exception ProcessAPIException thrown when DelayUnit is not one
   *            of the defined constant values for DELAY_UNITS.
   **/

  public TimeDelay(int pDelay, int pDelayUnit)
    throws ProcessAPIException
  {
    mDelay = pDelay;

    if (!isValidDelayUnit(pDelayUnit))
      throw new ProcessAPIException(APIUtils.getResource(INVALID_UNIT));
    // Replaces the field's DELAY_UNIT_DAYS default; when validation fails the exception means the
    // object is never handed back.
    mDelayUnit = pDelayUnit;
  }

  
  //
  //  methods
  //

  //-------------------------------------

  @Override
  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof TimeDelay)) return false;

    TimeDelay other = (TimeDelay) pOther;

    int otherDelay      = other.mDelay;
    int otherDelayUnit  = other.mDelayUnit; 

    return
      (otherDelay == mDelay) &&
      (otherDelayUnit == mDelayUnit);
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is based on Delay and DelayUnit
   **/

  @Override
  public int hashCode()
  {
    int hash = 199;

    // For a delay of 2 hours the hash is 199 * 2 * (1 + 1) = 796, and a delay of 0 gives 0 for
    // every unit.
    hash *= mDelay;
    hash *= (mDelayUnit + 1); // incase units is zero.

    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("TimeDelay [");
    sb.append("delay=" + mDelay);
    sb.append(", delayUnits=" + getDelayUnitString());
    sb.append("]");
    return sb.toString();
  }

  
  //-------------------------------------
  /**
   * Validator for delay unit constants.
   **/

  public static final boolean isValidDelayUnit(int pDelayUnit)
  {
    // A linear scan that returns true on the first match, so 0 through 3 are valid and any other
    // value, such as 4 or -1, is not.
    for (int i = 0; i < DELAY_UNITS.length; i++)
    {
      if (pDelayUnit == DELAY_UNITS[i])
        return true;
    }

    return false;
  }
}
