/*
 * Holds the Expression that defines a variable, set by the constructor through a package-private
 * setter so only this package can replace it afterwards.
 */
package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;
import atg.md.VariableDefinition;

import java.io.Serializable;

/**
 * <p>A <code>VariableDefinition</code> that holds
 * the <code>Expression</code> defining the variable.
 */
public class VariableDefinitionImpl implements VariableDefinition, Serializable {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/VariableDefinitionImpl.java#2 $$Change: 651448 $";
  /**
   * For Serializable.
   */
  static final long serialVersionUID = -1138042025925614662L;

  /**
   * Java serialization of this object also writes this field, so it succeeds only when the held
   * expression's runtime class is itself serializable.
   */
  Expression mVariableDefinitionExpression;
  void setVariableDefinitionExpression(Expression pVariableDefinitionExpression) {
    mVariableDefinitionExpression=pVariableDefinitionExpression;
  }
  public Expression getVariableDefinitionExpression() { return mVariableDefinitionExpression; }

  public VariableDefinitionImpl(Expression pExpression)
    throws MDException
  {
    setVariableDefinitionExpression(pExpression);
  }
}
