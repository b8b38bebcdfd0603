/*
 * Pairs a parameter name with an Expression value for an Action, plus an optional construct
 * string. equals compares name and value, treating two null values as equal, and hashCode uses
 * only the name; toString gives name=value, the form Action.printTree prints.
 */
package atg.process.api;

/**
 * A named parameter of an Action, whose value is an expression.
 */
public class ActionParameter implements ConstructContainer {

  private String mParameterName;
  private Expression mParameterValue;
  private String mConstruct;

  public ActionParameter(String pParameterName, Expression pParameterValue)
  {
    mParameterName = pParameterName;
    mParameterValue = pParameterValue;
  }

  public String getParameterName()
  { return mParameterName; }

  public Expression getParameterValue()
  { return mParameterValue; }

  public void setConstruct(String pConstruct)
  { mConstruct = pConstruct; }

  public String getConstruct()
  { return mConstruct; }

  public boolean equals(Object pOther)
  {
    if (pOther == this) return true;
    if (!(pOther instanceof ActionParameter)) return false;
    ActionParameter other = (ActionParameter)pOther;
    // The name must not be null; the construct string plays no part in equality.
    return mParameterName.equals(other.mParameterName) &&
      ((mParameterValue == null) ? other.mParameterValue == null : mParameterValue.equals(other.mParameterValue));
  }

  public int hashCode()
  { return mParameterName.hashCode(); }

  public String toString()
  { return mParameterName + "=" + mParameterValue; }
}
