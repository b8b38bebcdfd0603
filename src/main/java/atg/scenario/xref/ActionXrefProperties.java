package atg.scenario.xref;

import java.io.Serializable;

/**
 * This class is to maintains cross reference data for a particular action keyword
 * of a scenario's filters and conditions.  This class expects the type
 * of reference to be "action::" [e.g. "action::logNextAction"].
 * This is used in conjunction with the ScenarioXrefInfo class for maintaining
 * references throughout the application.
 */

public class ActionXrefProperties
  implements Serializable
{
  //-------------------------------------
  //  Constants
  //-------------------------------------

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/ActionXrefProperties.java#2 $$Change: 651448 $";


  //-------------------------------------
  //  Member variables
  //-------------------------------------

  // The type of reference (e.g. 'logNextAction')
  String mType;

  // The name of the action this xref applies to
  String mActionName;

  // The parameter name within the action
  String mActionParameterName;

  // The tag within the parameter value to match when updating
  // NOTE:  The expression tag name about may be null if there is no
  // expression, and just a string. (e.g.  <actionParam>=<String>)
  String mExpressionTagName;

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Constructor with all parameters for assignment
   * @param pType The type of reference (e.g. 'logNextAction').
   * This type should be stored to avoid mistaken comparisons
   * with reference actions of the same name.
   *@param pActionName the action name this Xref applies to
   *@param pActionParameterName the parameter within the action
   *@param pExpressionTagName the tag within the parameter value
   */
  public ActionXrefProperties(String pType,
                              String pActionName,
                              String pActionParameterName,
                              String pExpressionTagName) {

    // All four values are stored as given and none is checked. The type is kept so that references
    // sharing an action name but differing in type are not mistaken for each other. The expression
    // tag name may be null when the parameter holds a plain string rather than an expression.
    mType = pType;
    mActionName = pActionName;
    mActionParameterName = pActionParameterName;
    mExpressionTagName = pExpressionTagName;
  }


  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Sets the value for the type associated with this reference
   * @param pType The type of reference (e.g. 'logNextAction').
   */
  public void setType(String pType) { mType = pType; }

  /**
   * Gets the value for the type associated with this reference
   * @return String The type of reference (e.g. 'logNextAction').
   */
  public String getType() { return mType; }

  /**
   * Sets the action name this Xref applies to
   * @param pActionName The Action name.
   */
  public void setActionName(String pActionName) { mActionName = pActionName; }

  /**
   * Gets the value for the action name associated to this Xref
   * @return String The action name
   */
  public String getActionName() { return mActionName; }

  /**
   * Sets the parameter name within the action
   * @param pActionParameterName the action parameter containing the xref
   */
  public void setActionParameterName(String pActionParameterName) {
    // The setters let a field change after construction. Anyone holding a reference to this object
    // sees the new value.
    mActionParameterName = pActionParameterName;
  }

  /**
   * Gets the parameter name within the action
   * @return String
   */
  public String getActionParameterName() { return mActionParameterName; }

  /**
   * Sets the expression tag name containing the xref string
   * @param pExpressionTagName The tag within the action parameter value
   */
  public void setExpressionTagName(String pExpressionTagName) {
    // Null is accepted here, for the case where the parameter value is a plain string with no
    // tagged expression.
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
    // Fields print in the same order as the constructor parameters. A null field prints as "null",
    // because StringBuffer.append writes that for a null String.
    StringBuffer buf = new StringBuffer();

    buf.append("ActionXrefProperties[");
    buf.append("type=");
    buf.append(getType());
    buf.append(", actionName=");
    buf.append(getActionName());
    buf.append(", actionParamterName=");
    buf.append(getActionParameterName());
    buf.append(", expressionTagName=");
    buf.append(getExpressionTagName());
    buf.append("]");

    return buf.toString();
  }

} // end of class
