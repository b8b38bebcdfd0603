package atg.scenario.xref;

import java.io.Serializable;

/**
 * This class is to maintains cross reference data for a particular condition construct
 * of a scenario's filters.  This class expects the type
 * of reference to be "condition::" [e.g. "condition::andChain"].
 * This is used in conjunction with the ScenarioXrefInfo class for maintaining
 * references throughout the application.
 */

public class ConditionXrefProperties
  implements Serializable
{
  //-------------------------------------
  //  Constants
  //-------------------------------------

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/ConditionXrefProperties.java#2 $$Change: 651448 $";


  //-------------------------------------
  //  Member variables
  //-------------------------------------

  // The type of reference (e.g. 'andChain')
  String mType;

  // The construct of the condition (e.g. 'condition::andChain')
  String mConditionConstruct;

  // The construct of the filter (e.g. 'filter::all')
  String mFilterConstruct;

  // The tag within the condition or filter value to match when updating
  // NOTE:  The expression tag name about may be null if there is no
  // expression, and just a string. (e.g.  <conditionConstruct>=<String>)
  String mExpressionTagName;

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Constructor with all parameters for assignment
   * @param pType The type of reference (e.g. 'andChain').
   * This type should be stored to avoid mistaken comparisons
   * with reference actions of the same name.
   *@param pConditionConstruct the condition
   *@param pFilterConstruct the filter
   *@param pExpressionTagName the tag within the parameter value
   */
  public ConditionXrefProperties(String pType,
                              String pConditionConstruct,
                              String pFilterConstruct,
                              String pExpressionTagName) {

    // Values are stored as given and none is checked. The type is kept in addition to the two
    // construct names so that references sharing a name but differing in type do not compare as
    // matches. The expression tag name may be null when the value is a plain string.
    mType = pType;
    mConditionConstruct = pConditionConstruct;
    mFilterConstruct = pFilterConstruct;
    mExpressionTagName = pExpressionTagName;
  }


  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Sets the value for the type associated with this reference
   * @param pType The type of reference (e.g. 'andChain').
   */
  public void setType(String pType) { mType = pType; }

  /**
   * Gets the value for the type associated with this reference
   * @return String The type of reference (e.g. 'andChain')
   */
  public String getType() { return mType; }

  /**
   * Sets the condition construct this Xref applies to
   * @param pConditionConstruct The condition (e.g. 'all')
   */
  public void setConditionConstruct(String pConditionConstruct) {
    // Only the condition construct changes. Type, filter construct and tag name keep their values,
    // so a caller changing one construct must keep the others consistent.
    mConditionConstruct = pConditionConstruct;
   }

  /**
   * Gets the value for the condition construct associated to this Xref
   * @return String The condition construct
   */
  public String getConditionConstruct() { return mConditionConstruct; }

  /**
   * Sets the filter construct this Xref applies to
   * @param pFilterConstruct The filter (e.g. 'all')
   */
  public void setFilterConstruct(String pFilterConstruct) {
    // Only the filter construct changes; the other fields are left as they were.
    mFilterConstruct = pFilterConstruct;
  }

  /**
   * Gets the value for the filter construct associated to this Xref
   * @return String The filter construct
   */
  public String getFilterConstruct() { return mFilterConstruct; }

  /**
   * Sets the expression tag name containing the xref string
   * @param pExpressionTagName The tag within the action parameter value
   */
  public void setExpressionTagName(String pExpressionTagName) {
    // Null is accepted, for a condition or filter value that is a plain string with no expression
    // tag.
    mExpressionTagName = pExpressionTagName;
  }

  /**
   * Gets the expression tag name containing the xref string
   * @return String
   */
  public String getExpressionTagName() { return mExpressionTagName; }

  /**
   * Returns the object as a string.
   * @return String
   */
  public String toString() {
    // Output order matches the constructor's parameter order. A null field prints as "null".
    StringBuffer buf = new StringBuffer();

    buf.append("ConditionXrefProperties[");
    buf.append("type=");
    buf.append(getType());
    buf.append(", conditionConstruct=");
    buf.append(getConditionConstruct());
    buf.append(", filterConstruct=");
    buf.append(getFilterConstruct());
    buf.append(", expressionTagName=");
    buf.append(getExpressionTagName());
    buf.append("]");

    return buf.toString();
  }

} // end of class
