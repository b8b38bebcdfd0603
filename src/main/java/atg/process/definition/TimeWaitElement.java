package atg.process.definition;

import atg.service.scheduler.Schedule;

//
// TimeWaitElement
// An element used to represent a <time-wait> tag
//
//------------------------------------------------------------------------------

public class TimeWaitElement extends WaitElement
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/TimeWaitElement.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /** Resource bundle **/
  private static java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                       atg.service.dynamo.LangLicense.
                                       getLicensedDefault());

  //-------------------------------------
  // If this is true, we consider an occurrence time that is already past to
  // have happened.  If this is false, we don't do anything for occurrence
  // times that occur before the process's creation time.
  boolean mFireIfPast = false;
  
  // This is an ATG scheduler Schedule
  Schedule mSchedule;
  
  //-------------------------------------
  // Constructor
  //
  // @param pRecurring says whether or not this is a recurring wait
  // @param pFireIfPast is a boolean for whether or not to fire if the
  //        times are prior to creation
  // @param pSchedule is the Schedule of when to wait.
  //-------------------------------------
  public TimeWaitElement(boolean pRecurring, boolean pFireIfPast,
                         Schedule pSchedule) {
    // The recurring flag is kept by WaitElement, and the schedule and fire-if-past flag are kept
    // here.
    super(pRecurring);
    setFireIfPast(pFireIfPast);
    setSchedule(pSchedule);
  }

  //-------------------------------------
  // Constructor
  // @param pPDLId is the PDL ID
  // @param pRecurring says whether or not this is a recurring wait
  // @param pFireIfPast is a boolean for whether or not to fire if the
  //        times are prior to creation
  // @param pSchedule is the Schedule of when to wait.
  //-------------------------------------
  public TimeWaitElement(String pPDLId, boolean pRecurring,
                         boolean pFireIfPast, Schedule pSchedule) {
    // Same as the other constructor, but also passes the PDL id up to Element.
    super(pPDLId, pRecurring);
    setFireIfPast(pFireIfPast);
    setSchedule(pSchedule);
  }

  //---------------------------------------- 
  // Property: Fire If Past
  //---------------------------------------- 
  public boolean getFireIfPast() {
    return mFireIfPast;
  }
  public void setFireIfPast(boolean pFireIfPast) {
    mFireIfPast = pFireIfPast;
  }

  //---------------------------------------- 
  // Property: Schedule
  //---------------------------------------- 
  public Schedule getSchedule() {
    return mSchedule;
  }
  public void setSchedule(Schedule pSchedule) {
    mSchedule = pSchedule;
  }

  //-------------------------------------
  // Return a copy of this time wait element.
  //-------------------------------------
  public Element copy() {
    // The copy shares the same Schedule object rather than a copy of it. Other Element state comes
    // from initFrom.
    Element copy = new TimeWaitElement(isRecurring(), getFireIfPast(), getSchedule());
    copy.initFrom(this);
    return copy;
  }

  //-------------------------------------
  // Get the pdl string
  // @param pIndent is a string of spaces for indenting the pdl
  //-------------------------------------
  String toString(String pIndent) {
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append(getDisplayName());
    buf.append(": time-wait ");
    // Flags appear in a fixed order, recurring before fireIfPast, each followed by a space.
    if (isRecurring())
      buf.append("recurring ");
    if (getFireIfPast())
      buf.append("fireIfPast ");
    // Requires a schedule to be set, since its toString() is called without a null check.
    buf.append(getSchedule().toString());
    return buf.toString();
  }
  
}
