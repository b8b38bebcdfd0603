package atg.scenario.xref;

import atg.scenario.ScenarioConstants;

import java.io.Serializable;

/**
 * This class is to maintain a particular cross reference item, usually
 * containing the type of reference and the object name that is referenced.
 */

public class XrefItem
  implements ScenarioConstants, Serializable
{
  //-------------------------------------
  //  Constants
  //-------------------------------------

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/XrefItem.java#2 $$Change: 651448 $";

  static final String SCENARIO_EXTENSION = ".sdl";

  //-------------------------------------
  //  Member variables
  //-------------------------------------

  // The name of the scenario whose filter or condition is referencing
  // a given database object name
  String mScenarioName;

  // The type of reference (e.g. event, action, time, etc.)
  String mReferenceType;

  // The referenced scenario item
  Object mReferenceTarget;

  // The name of the database target to search during the update process
  String mDatabaseTarget;

  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Sets the name of the scenario whose filter(s) or condition(s) reference
   * a database object name
   * @param pScenarioName The name of the scenario
   */
  public void setScenarioName(String pScenarioName) {
    mScenarioName = pScenarioName;
  }

  /**
   * Gets the name of the scenario whose filter or condition references
   * a database object name
   * @return String The Scenario name
   */
  public String getScenarioName() { return mScenarioName; }

  /**
   * Sets the type of reference
   * @param pReferenceType The type of reference
   */
  public void setReferenceType(String pReferenceType) {
    mReferenceType = pReferenceType;
  }

  /**
   * Gets the type of reference
   * @return String The reference type
   */
  public String getReferenceType() { return mReferenceType; }

  /**
   * Sets the object being referenced by the cross reference
   * @param pReferenceTarget may be an Object
   */
  public void setReferenceTarget(Object pReferenceTarget) {
    // Any object is accepted. To be sorted with ReferenceTargetComparator, the target must be
    // non-null and Comparable.
    mReferenceTarget = pReferenceTarget;
  }

  /**
   * Gets the object being referenced by the cross reference
   * @return Object the referenced target
   */
  public Object getReferenceTarget() { return mReferenceTarget; }

  /**
   * Sets the name of the database search target (a repository item name)
   * @param pDatabaseTarget the name of the repository item's name to search
   */
  public void setDatabaseTarget(String pDatabaseTarget) {
    mDatabaseTarget = pDatabaseTarget;
  }

  /**
   * Gets the name of the database search target (a repository item name)
   * @return String item name to search
   */
  public String getDatabaseTarget() { return mDatabaseTarget; }

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Default constructor
   */
  public XrefItem() {
  }

  /**
   * Constructor with all parameters for assignment
   * @param pScenarioName The name of the scenario
   * @param pReferenceType Possible values are method keywords
   * @param pReferenceTarget The repository item name that is referenced
   * @param pDatabaseTarget The name of repository item to search
   */
  public XrefItem(String pScenarioName,
                  String pReferenceType,
                  Object pReferenceTarget,
                  String pDatabaseTarget)
  {
    // Values are stored unchecked. equals later calls methods on the scenario name and reference
    // type of the compared item, and on the database target when its reference target is null, so
    // those must be non-null.
    mScenarioName = pScenarioName;
    mReferenceType = pReferenceType;
    mReferenceTarget = pReferenceTarget;
    mDatabaseTarget = pDatabaseTarget;
  }

  //-------------------------------------
  //  General Methods
  //-------------------------------------

  /**
   * A basic equality method.
   *
   * @param pItem a Java XrefItem object with which this *should* be compared
   * @return a boolean indicating whether the supplied Object is the same as this one
   **/
  public boolean equals(Object pItem)
  {	
    if (pItem == this)
      return true;

    // instanceof is false for null, so a null argument returns false here.
    if (!(pItem instanceof XrefItem))
      return false;

    XrefItem item = (XrefItem)pItem;

    // The argument's target decides the third field compared. With a null target the database
    // target names are compared; otherwise the reference targets are.
    if (item.getReferenceTarget() == null) {
      return (item.getScenarioName().equals(getScenarioName()) &&
              item.getReferenceType().equals(getReferenceType()) &&
              item.getDatabaseTarget().equals(getDatabaseTarget()));
    }
    else {
      // The argument's target equals method decides the match, so a target such as an
      // XrefDateRange follows that class's own equality rules.
      return (item.getScenarioName().equals(getScenarioName()) &&
              item.getReferenceType().equals(getReferenceType()) &&
              item.getReferenceTarget().equals(getReferenceTarget()));
    }

  } // end of equals()

  /**
   * Returns the XrefItem as a string.
   * @return String
   */
  public String toString() {
    // A null field prints as "null", and the reference target is printed through its own toString.
    StringBuffer buf = new StringBuffer();

    buf.append("XrefItem[");
    buf.append("scenarioName=");
    buf.append(getScenarioName());
    buf.append(", referenceType=");
    buf.append(getReferenceType());
    buf.append(", referenceTarget=");
    buf.append(getReferenceTarget());
    buf.append(", databaseTarget=");
    buf.append(getDatabaseTarget());
    buf.append("]");

    return buf.toString();
  }

} // end of class
