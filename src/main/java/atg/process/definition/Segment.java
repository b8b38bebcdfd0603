package atg.process.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//
// Segment
// Object representation of a process segment, as stored in PDL.  This includes the
// information specified in <segment>..</segment> tags.
//
//------------------------------------------------------------------------------

public class Segment
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/Segment.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /** Resource bundle **/
  private static java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                       atg.service.dynamo.LangLicense.
                                       getLicensedDefault());

  //-------------------------------------
  // The segment's name
  String mName;

  // All elements of the segment are in this particular branch
  Branch mBranch;

  // The segment's priority
  int mPriority;

  // If this is true, we should not stop this segment if all subjects leave.
  boolean mRetainAfterStop = false;

  // If this is false, we should not migrate any subjects from the
  // segments we are migrating from.
  boolean mMigrateSubjects = true;

  // List of all segments to migrate Subjects from
  // A List of Strings
  List mMigrateFrom = new ArrayList();

  // The following are maps which maps PDL Ids to each element and to its
  // branch
  Map mElementMap = new HashMap();
  /**
   * Both maps are keyed by element id and updated together in addElement, so an id present in one
   * is present in the other.
   */
  Map mElementBranchMap = new HashMap();

  //-------------------------------------
  // Constructor
  //
  // @param pName is the segment name
  // @param pPriority is the segment's priority
  // @param pRetainAfterStop is a boolean saying whether or not we should retain
  //        the segment even after stopping
  // @param pMigrateSubjects is a boolean saying whether or not we should
  //        migrate subjects from other segments (the ones in mMigrateFrom)
  // @param pMigrateFrom is a List of Strings representing segments
  //        to migrate Subjects from.
  //---------------------------------------- 
  public Segment(String pName, int pPriority, boolean pRetainAfterStop,
                 boolean pMigrateSubjects, List pMigrateFrom)
  {
    // setMigrateFrom replaces the default empty list with the argument, even when the argument is
    // null.
    super();
    setName(pName);
    setPriority(pPriority);
    setRetainAfterStop(pRetainAfterStop);
    setMigrateSubjects(pMigrateSubjects);
    setMigrateFrom(pMigrateFrom);
  }

  //-------------------------------------
  // PROPERTY METHODS
  //-------------------------------------

  //---------------------------------------- 
  // Property: Name
  //---------------------------------------- 
  public String getName() {
    return mName;
  }
  public void setName(String pName) {
    mName = pName;
  }

  //---------------------------------------- 
  // Property: branch
  //---------------------------------------- 
  public Branch getBranch() {
    return mBranch;
  }
  public void setBranch(Branch pBranch) {
    mBranch = pBranch;
  }

  //---------------------------------------- 
  // Property: Priority
  //---------------------------------------- 
  public int getPriority() {
    return mPriority;
  }
  public void setPriority(int pPriority) {
    mPriority = pPriority;
  }

  //---------------------------------------- 
  // Property: Retain After Stop
  //---------------------------------------- 
  public boolean getRetainAfterStop() {
    return mRetainAfterStop;
  }
  public void setRetainAfterStop(boolean pRetainAfterStop) {
    mRetainAfterStop = pRetainAfterStop;
  }

  //---------------------------------------- 
  // Property: Migrate Subjects
  //---------------------------------------- 
  public void setMigrateSubjects(boolean pMigrateSubjects) {
    mMigrateSubjects = pMigrateSubjects;
  }
  public boolean getMigrateSubjects() {
    return mMigrateSubjects;
  }

  //---------------------------------------- 
  // Property: Migrate From
  //---------------------------------------- 
  public void setMigrateFrom(List pMigrateFrom) {
    // The list is stored by reference, so later changes to the caller's list are visible here.
    mMigrateFrom = pMigrateFrom;
  }
  public List getMigrateFrom() {
    return mMigrateFrom;
  }

  //-------------------------------------
  // METHODS TO ADD/RETRIEVE THINGS
  //-------------------------------------

  //---------------------------------------- 
  // Keep track of all elements in this segment
  //---------------------------------------- 
  public void addElement(Element pElement, Branch pBranch) {
    // Adding another element with an id already present replaces both the element and its branch
    // for that id.
    String elementId = pElement.getId();
    mElementMap.put(elementId, pElement);
    mElementBranchMap.put(elementId, pBranch);
  }

  //---------------------------------------- 
  // Get an element, given its id
  //---------------------------------------- 
  public Element getElement(String pElementId) {
    // Returns null for an id never added.
    return (Element)mElementMap.get(pElementId);
  }

  //---------------------------------------- 
  // Get an element's branch, given its id
  //---------------------------------------- 
  public Branch getElementBranch(String pElementId) {
    return (Branch)mElementBranchMap.get(pElementId);
  }

  //-------------------------------------
  // FOR DEBUGGING
  //-------------------------------------

  //---------------------------------------- 
  // toString
  //---------------------------------------- 
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("Segment ");
    buf.append(getName());
    buf.append(" (priority=");
    buf.append(getPriority());
    // The retain flag is appended only when true, giving for example "Segment s1 (priority=2,
    // retain-after-stop):".
    if (getRetainAfterStop())
      buf.append(", retain-after-stop");
    buf.append("):\n");
    // Requires the branch to be set first. Elements are indented by two spaces under the segment
    // header.
    buf.append(getBranch().toString("  "));
    return buf.toString();
  }
}
