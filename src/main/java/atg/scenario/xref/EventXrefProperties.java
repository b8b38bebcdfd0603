package atg.scenario.xref;

import java.io.Serializable;

/**
 * This class is to maintain cross reference data for a particular event construct
 * of a scenario's filter.  This class expects the type
 * of reference to be "event::" [e.g. "event::atg.Transaction,transactionType"].
 * This is used in conjunction with the ScenarioXrefInfo class for maintaining
 * references throughout the application.
 */

public class EventXrefProperties
  implements Serializable
{
  //-------------------------------------
  //  Constants
  //-------------------------------------

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/EventXrefProperties.java#2 $$Change: 651448 $";


  //-------------------------------------
  //  Member variables
  //-------------------------------------

  // The type of reference (e.g. 'atg.Transaction,transactionType')
  String mType;

  // The type of atg event
  String mEventType;

  // The event property name (the last member of the reference)
  String mEventPropertyName;

  // The filter construct whose tags may need to change
  String mFilterConstruct;

  // The condition expression tag name
  String mExpressionTagName;

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Constructor with all parameters for assignment
   * @param pType The type of reference (e.g. 'atg.Transaction,handler').
   * @param pEventType the type of atg event (e.g. 'atg.Transaction')
   * @param pEventPropertyName the event property name (e.g. 'handler')
   * @param pExpressionTagName the tag within the condition value
   * @param pFilterConstruct the filter type
   */
  public EventXrefProperties(String pType,
                             String pEventType,
                             String pEventPropertyName,
                             String pExpressionTagName,
                             String pFilterConstruct) {

    // The constructor takes the expression tag name fourth and the filter construct fifth. Both
    // are Strings, so swapping the two arguments still compiles and silently stores each value in
    // the other field. No value is checked.
    mType = pType;
    mEventType = pEventType;
    mEventPropertyName = pEventPropertyName;
    mFilterConstruct = pFilterConstruct;
    mExpressionTagName = pExpressionTagName;
  }


  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Sets the value for the type associated with this reference
   * @param pType The type of reference (e.g. 'atg.Transaction,transactionType').
   */
  public void setType(String pType) { mType = pType; }

  /**
   * Gets the value for the type associated with this reference
   * @return String The type of reference (e.g. 'atg.Transaction,transactionType')
   */
  public String getType() { return mType; }

  /**
   * Sets the event type this Xref applies to
   * @param pEventType The type of atg event
   */
  public void setEventType(String pEventType) { mEventType = pEventType; }

  /**
   * Gets the event type associated to this Xref
   * @return String The atg event type
   */
  public String getEventType() { return mEventType; }

  /**
   * Sets the last event property of the reference
   * @param pEventPropertyName the event property
   */
  public void setEventPropertyName(String pEventPropertyName) {
    // In the documented form the type joins event type and property name with a comma:
    // 'atg.Transaction,handler' has event type 'atg.Transaction' and property 'handler'. Setting
    // this field does not update the type string, so the two can drift apart.
    mEventPropertyName = pEventPropertyName;
  }

  /**
   * Gets the last event property of the reference
   * @return String
   */
  public String getEventPropertyName() { return mEventPropertyName; }

  /**
   * Sets the expression tag name containing the xref string
   * @param pExpressionTagName The tag within the action parameter value
   */
  public void setExpressionTagName(String pExpressionTagName) {
    // Null is accepted; no check is made that the tag exists in the condition.
    mExpressionTagName = pExpressionTagName;
  }

  /**
   * Gets the expression tag name containing the xref string
   * @return String
   */
  public String getExpressionTagName() { return mExpressionTagName; }

  /**
   * Sets the filter construct
   * @param pFilterConstruct The filter type
   */
  public void setFilterConstruct(String pFilterConstruct) {
    mFilterConstruct = pFilterConstruct;
  }

  /**
   * Gets the filter construct
   * @return String
   */
  public String getFilterConstruct() { return mFilterConstruct; }

  /**
   * Returns the object as a string.
   * @return String
   */
  public String toString() {
    // The filter construct prints before the expression tag name, the reverse of the constructor
    // order. A null field prints as "null".
    StringBuffer buf = new StringBuffer();

    buf.append("EventXrefProperties[");
    buf.append("type=");
    buf.append(getType());
    buf.append(", eventType=");
    buf.append(getEventType());
    buf.append(", eventPropertyName=");
    buf.append(getEventPropertyName());
    buf.append(", filterConstruct=");
    buf.append(getFilterConstruct());
    buf.append(", expressionTagName=");
    buf.append(getExpressionTagName());
    buf.append("]");

    return buf.toString();
  }

} // end of class
