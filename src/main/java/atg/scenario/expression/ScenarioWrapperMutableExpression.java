package atg.scenario.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

/**
 * An adapter class that is used to wrap Process
 * {@link atg.process.expression.MutableExpression} objects
 * and implement the Scenario {@link MutableExpression} interface. It also
 * provides a method to retrieve the wrapped Process
 * {@link atg.process.expression.MutableExpression} object.
 * @see ProcessWrapperMutableExpression
 */
public class ScenarioWrapperMutableExpression
  extends ScenarioWrapperExpression
  implements MutableExpression
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/ScenarioWrapperMutableExpression.java#2 $$Change: 651448 $";

  atg.process.expression.MutableExpression mProcessMutableExpression;
  
  public ScenarioWrapperMutableExpression
    ( atg.process.expression.MutableExpression pProcessMutableExpression )
  {
    // The same object is kept twice. The superclass holds it as a plain process Expression for
    // canGetValue and getValue, and this field holds it as a MutableExpression for modifyValue.
    // Both must refer to the same object.
    super ( pProcessMutableExpression );

    mProcessMutableExpression = pProcessMutableExpression;
  }

  /**
   * Returns the wrapped Process {@link atg.process.expression.MutableExpression}
   * object.
   *
   * @return the wrapped Process {@link atg.process.expression.MutableExpression}
   * object.
   */
  public atg.process.expression.MutableExpression getProcessMutableExpression ()
  {
    return mProcessMutableExpression;
  }

  /**
   * Modifies the underlying object value using the specified operator.
   *
   * @param pContext the expression execution context.
   * @param pOperator an <code>int</code> which is an operator constant used
   *   to determine how the old value should be modified to get the new value,
   *   such as {@link #OPERATOR_ASSIGN} or {@link #OPERATOR_APPEND}.
   * @param pModifierValue an <code>Object</code> which is the new value or
   *   value modifier, depending on the <code>pOperator</code> value.
   * @exception ScenarioException the scenario exception
   */
  public void modifyValue(ScenarioExecutionContext pContext,
                          int pOperator, Object pModifierValue)
    throws ScenarioException
  {
    try
    {
      ProcessExecutionContext processContext =
        ExecutionContextWrapperFactory.createProcessExecutionContext(pContext);
  
      // The scenario constant is translated to the process value before delegating, for example
      // OPERATOR_APPEND_ONCE (3) becomes 3. Unknown values become 1, an assignment.
      int processOperator =
        ExpressionWrapperFactory.
          getProcessMutableExpressionOperator(pOperator);

      // The modifier value is passed through unchanged. Only the context and the operator are
      // converted.
      getProcessMutableExpression().modifyValue
        (processContext, processOperator, pModifierValue);
    }
    catch (ProcessException e)
    {
      // The cause is kept so the process failure remains visible. Runtime exceptions are not
      // caught and pass through unwrapped.
      throw new ScenarioException( e.toString(), e );
    }
  }
}
