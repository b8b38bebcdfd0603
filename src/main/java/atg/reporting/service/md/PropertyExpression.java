package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

import java.io.Serializable;

/**
 * This class represents a property <code>Expression</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/PropertyExpression.java#2 $$Change: 651448 $
 */
public class PropertyExpression
  implements Expression, Serializable
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/PropertyExpression.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Serial version
  //---------------------------------------------------------------------
  static final long serialVersionUID = 4246833321114872711L;
  //---------------------------------------------------------------------
  // property: Value
  Object mValue;
  /**
   * Holds the property name as Object. toString calls its toString, so the name must be non-null
   * for toString to work.
   */
  protected void setValue(Object pValue) { mValue = pValue; }
  /**
   * Returns the name of the property to expand for this expression.
   *
   * @return The name of the property to expand for this expression.
   **/
  public Object getValue() { return mValue; }

  //---------------------------------------------------------------------
  // property: Type
  Class mType;
  /**
   * The type is whatever the caller passes. It is not checked against the named property.
   */
  void setType(Class pType) { mType = pType; }
  /**
   * Returns the data type of the bound property.
   *
   * @return The data type of the bound property.
   **/
  public java.lang.Class getType() { return mType; }

  /**
   * Returns the number of terms in this expression.  <code>PropertyExpression</code>
   * have no terms.
   *
   * @return 0 -- there are no terms in a <code>PropertyExpression</code>.
   */
  public int getNumTerms() { return 0; }

  //---------------------------------------------------------------------
  // constructors
  /**
   * Creates a <code>PropertyExpression</code> bound to the specified property
   * name and data type.
   *
   * @param pPropertyName - name of the property value that will be bound to an
   * actual value.
   * @param pType - data type of the bound value.
   */
  public PropertyExpression(String pPropertyName, java.lang.Class pType) {
    // Neither argument is checked. A null property name is stored and makes toString throw
    // NullPointerException.
    setValue(pPropertyName);
    setType(pType);
  }

  /**
   * Returns <code>null</code> -- <code>PropertyExpression</code>s have no terms.
   *
   * @return <code>null</code>.
   */
  public Expression getTerm(int pTermIndx) throws MDException {
    // A property expression is a leaf, so every index returns null, consistent with getNumTerms
    // returning 0.
    return null;
  }

  /**
   * Returns a string representation of this <code>PropertyExpression</code>.
   *
   * @return A string representing this expression.
   **/
  public String toString() {
    // Prints the bare property name without parentheses, so a property named price prints as
    // price. LogicalExpression adds the surrounding brackets.
    return getValue().toString();
  }

}   // end of class
