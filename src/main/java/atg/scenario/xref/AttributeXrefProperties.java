package atg.scenario.xref;

import java.io.Serializable;

/**
 * This class is to maintains cross reference data for a particular attribute name
 * of a scenario's filters and conditions.  This class expects the type
 * of reference to be "profileAttribute" [e.g. "profileAttribute::profile.lastName"],
 * or "profileAttribute::propertyElement".
 * This is used in conjunction with the ScenarioXrefInfo class for maintaining
 * references throughout the application.
 */

public class AttributeXrefProperties
  implements Serializable
{
  //-------------------------------------
  //  Constants
  //-------------------------------------

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/AttributeXrefProperties.java#2 $$Change: 651448 $";


  //-------------------------------------
  //  Member variables
  //-------------------------------------

  // The type of reference (e.g. 'profileAttribute::profile.lastName')
  String mType;

  // The name of the attribute this xref applies to
  String mAttributeName;

  // The tag of this value in the filter/condition
  // NOTE:  The attribute name tag name about may be null if there is no
  // attribute name, and just a string. (e.g.  <attributeType>=<String>)
  String mElementTagName;

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Constructor with all parameters for assignment
   * @param pType The type of reference (e.g. 'profileAttribute::profile.lastName')
   * This type should be stored to avoid mistaken comparisons
   * with reference attributes of the same name.
   *@param pAttributeName the attribute name this Xref applies to
   *@param pElementTagName the tag within the parameter value
   */
  public AttributeXrefProperties(String pType,
                              String pAttributeName,
                              String pElementTagName) {

    // Values are stored as given without checks. The type is kept beside the attribute name so
    // that references with the same attribute name but a different type do not match. The element
    // tag name may be null when the filter or condition carries a plain string.
    mType = pType;
    mAttributeName = pAttributeName;
    mElementTagName = pElementTagName;
  }


  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Sets the value for the type associated with this reference
   * @param pType The type of reference (e.g. 'profileAttribute::profile.lastName').
   */
  public void setType(String pType) { mType = pType; }

  /**
   * Gets the value for the type associated with this reference
   * @return String The type of reference (e.g. 'profileAttribute::profile.lastName').
   */
  public String getType() { return mType; }

  /**
   * Sets the attribute name this Xref applies to
   * @param pAttributeName The attribute name.
   */
  public void setAttributeName(String pAttributeName) { mAttributeName = pAttributeName; }

  /**
   * Gets the value for the attribute name associated to this Xref
   * @return String The attribute name
   */
  public String getAttributeName() { return mAttributeName; }

  /**
   * Sets the element tag name containing the xref string
   * @param pElementTagName The tag within the filter or condition
   */
  public void setElementTagName(String pElementTagName) {
    // Null is accepted, for the case where there is no tagged attribute name and just a string.
    mElementTagName = pElementTagName;
  }

  /**
   * Gets the element tag name containing the xref string
   * @return String
   */
  public String getElementTagName() { return mElementTagName; }

  /**
   * Returns the object as a string.
   * @return String
   */
  public String toString() {
    // The print order differs from the constructor order: type, then element tag name, then
    // attribute name. A null field prints as "null".
    StringBuffer buf = new StringBuffer();

    buf.append("AttributeXrefProperties[");
    buf.append("type=");
    buf.append(getType());
    buf.append(", elementTagName=");
    buf.append(getElementTagName());
    buf.append(", attributeName=");
    buf.append(getAttributeName());
    buf.append("]");

    return buf.toString();
  }

} // end of class
