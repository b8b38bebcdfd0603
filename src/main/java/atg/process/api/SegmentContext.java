package atg.process.api;

import atg.process.api.expression.Variable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** 
 * This class contains contextual knowledge about a specific segment or
 * branch construct: the upstream event, the available variables and the
 * subject type.
 */
public class SegmentContext
  
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/SegmentContext.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: UpstreamEvent
  //---------------------------------------------------------------------------

  private Event mUpstreamEvent;

  /**
   * @return the upstream Event, or <i>null</i> if it has not been set.
   */
  public Event getUpstreamEvent () 
  { return mUpstreamEvent; }

  /**
   * Set the upstream event.
   */
  void setUpstreamEvent (Event pUpstreamEvent) 
  { mUpstreamEvent = pUpstreamEvent; }

  //---------------------------------------------------------------------------
  // property: AvailableVariables
  //---------------------------------------------------------------------------

  private Set mAvailableVariables;

  /**
   * Get a copy of the set of variables that are available to BranchElements
   * that can legally use them.
   */
  public Set getAvailableVariables ()
  { return mAvailableVariables == null ? null : 
    (Set) ((HashSet) mAvailableVariables).clone (); }

  /**
   * @param pAvailableVariables - a new set of available variables
   */
  void setAvailableVariables (Set pAvailableVariables)
  { mAvailableVariables = pAvailableVariables; }

  //---------------------------------------------------------------------------
  // property: SubjectType
  //---------------------------------------------------------------------------

  private String mSubjectType;

  /**
   * @return the subject's type.
   */
  public String getSubjectType ()
  { return mSubjectType; }

  /**
   * set the subject's type.
   */
  void setSubjectType (String pSubjectType)
  { mSubjectType = pSubjectType; }

  //---------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------------

  /**
   * Constructor
   */
  public SegmentContext ()
  { super (); }

// -- begin chainable methods

  /**
   * Set the upstream event.
   */
  public SegmentContext withEvent (Event pEvent)
  { mUpstreamEvent = pEvent;
    // The with methods change this object and then return a copy, so both the receiver and the
    // returned context carry the new value. Afterwards their variable sets are separate.
    return copy (); }

  /**
   * Add a variable to the list of available variables.
   */
  public SegmentContext withVariable (Variable pVariable)
  { if (mAvailableVariables == null) { mAvailableVariables = new HashSet(1); }
    // The set is created on the first variable, and adding a variable already present leaves it
    // unchanged.
    mAvailableVariables.add (pVariable);
    return copy (); }

  /**
   * Set the subject type.
   */
  public SegmentContext withType (String pItemType)
  {
    mSubjectType = pItemType;
    return copy (); 
  }

// -- end chainable methods

  /**
   * @return a copy of this object.  Used by the chainable methods.
   */
  public SegmentContext copy ()
  {
    SegmentContext copy = new SegmentContext ();
    copy.mSubjectType = mSubjectType;
    copy.mUpstreamEvent = mUpstreamEvent;
    // Event and subject type are shared, but the variable set is cloned through
    // getAvailableVariables, so copies never share one set. That getter casts to HashSet, so any
    // set given to setAvailableVariables must be a HashSet.
    copy.mAvailableVariables = getAvailableVariables ();
    return copy;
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
    sb.append ("SegmentContext: ");
    sb.append ("subjectType=" + mSubjectType);
    sb.append (", upstreamEvent=" + (mUpstreamEvent == null ? "null" :
      "(eventType=" + mUpstreamEvent.getEventType () + ")"));
    sb.append (", availableVariables=");
    if (mAvailableVariables == null) {
      sb.append ("null");
    } else {
      // Variables print in the set's iteration order, which is not fixed.
      for (Iterator iter = mAvailableVariables.iterator (); iter.hasNext (); ) {
        sb.append ((iter.next ()).toString ());
        if (iter.hasNext ()) { sb.append (", "); }
      }
    }
    return sb.toString ();
  }
  
}   // end of class
