package atg.process.api;

/** 
 * This class encapsulates the structure of a Time element.
 */

public class Time
  extends BranchElement implements ConstructContainer
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Time.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: Construct
  //---------------------------------------------------------------------------
  
  private String mConstruct;

  /**
   * Set the name of the construct.
   */
  public void setConstruct (String pConstruct) 
  { mConstruct = pConstruct; }

  /**
   * @return the name of the construct.
   */
  public String getConstruct ()
  { return mConstruct; }

  //---------------------------------------------------------------------------
  // property:  Recurring
  //---------------------------------------------------------------------------
  
  private boolean mRecurring;

  /**
   * The recurring flag takes part in equals and hashCode, while the construct name does not.
   */
  public void setRecurring (boolean pRecurring) 
  { mRecurring = pRecurring; }

  public boolean isRecurring ()
  { return mRecurring; }

  //---------------------------------------------------------------------------
  // property: TimeClause
  //---------------------------------------------------------------------------
  
  private TimeClause mTimeClause;

  /**
   * Set the time clause.
   */
  public void setTimeClause (TimeClause pTimeClause) 
  { mTimeClause = pTimeClause; }

  /**
   * @return the time clause.
   */
  public TimeClause getTimeClause ()
  { return mTimeClause; }

  /**
   * Constructor for Time.
   */
  public Time ()
  { super (); }

  /**
   * Constructor for Time that takes the time clause.
   */
  public Time (TimeClause pTimeClause)
  { super ();
    mTimeClause = pTimeClause; }

  //-----------------------------------------------------------------------------
  // equals()
  //-----------------------------------------------------------------------------

  /**
   * @return true iff the properties of the target Object matches the 
   * properties of this object.
   */
  public boolean equals (Object pOther)
  {
    if (pOther == this) { return true; }
    if (!(pOther instanceof Time)) { return false; }
    Time other = (Time) pOther;

    boolean otherRecurring = other.mRecurring;
    TimeClause otherClause = other.mTimeClause;

    // Both the recurring flag and the time clause must match, and the construct name is ignored.
    return 
      otherRecurring == mRecurring &&
      (otherClause == null ? mTimeClause == null : otherClause.equals (mTimeClause));
  }

  //-----------------------------------------------------------------------------
  // hashCode()
  //-----------------------------------------------------------------------------

  /**
   * @return a hash code for this object.
   */
  public int hashCode ()
  {
    // Starts at 113, and a recurring Time flips bit 1 to give 115 before the clause's hash is
    // added.
    int hash = 113;
    if (mRecurring) { hash ^= 2; }
    if (mTimeClause != null) { hash += mTimeClause.hashCode (); }
    return hash;
  }

  //-----------------------------------------------------------------------------
  // toString()
  //-----------------------------------------------------------------------------

  /**
   * @return a string representation of this object.
   */
  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();
    sb.append ("Time [");
    sb.append ("recurring= " + mRecurring);
    sb.append (", timeClause=" + (mTimeClause == null ? "null" : 
      mTimeClause.toString ()));
    sb.append (", construct=" + mConstruct);
    // The superclass's string comes last, after the construct name.
    sb.append (", " + super.toString());
    return sb.toString ();
  }

  //-----------------------------------------------------------------------------
  // printTree()
  //-----------------------------------------------------------------------------

  public String printTree (String pIndent) 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Time ->");
    if( mTimeClause != null ) {
      // The clause prints on its own line one space deeper than the Time label, using its toString
      // rather than a tree.
      sb.append("\n"+pIndent+" ");
      sb.append(mTimeClause.toString());
    }
    return sb.toString();
  }

  
}   // end of class
