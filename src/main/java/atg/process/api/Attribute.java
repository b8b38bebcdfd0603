package atg.process.api;

import atg.process.api.expression.Array;
import atg.process.api.expression.Constant;

/**
 * A named attribute of a definition object. Its value is a Constant or an Array.
 */
public class Attribute implements ConstructContainer {

  private String mName;
  private Expression mValue;
  private String mConstruct;

  public Attribute(String pName)
  { mName = pName; }

  public String getName()
  { return mName; }

  public void setConstruct(String pConstruct)
  { mConstruct = pConstruct; }

  public String getConstruct()
  { return mConstruct; }

  public void setValue(Constant pValue)
  { mValue = pValue; }

  public void setValue(Array pValue)
  { mValue = pValue; }

  /**
   * Returns the value as an expression (a Constant or an Array).
   */
  public Expression getValueAsExpression()
  { return mValue; }

  /**
   * Returns the plain value: the Constant's value, or the Array's values.
   */
  public Object getValue()
  {
    if (mValue instanceof Constant)
      return ((Constant)mValue).getValue();
    if (mValue instanceof Array)
      return ((Array)mValue).getArrayValue();
    return null;
  }

  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof Attribute)) return false;
    Attribute other = (Attribute)pOther;
    return mName.equals(other.mName) &&
      ((mValue == null) ? other.mValue == null : mValue.equals(other.mValue));
  }

  public int hashCode()
  { return mName.hashCode(); }

  public String toString()
  { return mName + "=" + mValue; }
}
