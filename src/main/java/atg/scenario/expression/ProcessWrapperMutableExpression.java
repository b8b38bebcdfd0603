package atg.scenario.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

/**
 * An adapter class that is used to wrap Scenario {@link MutableExpression} objects
 * and implement the Process {@link atg.process.expression.MutableExpression}
 * interface. It also provides a method to retrieve the wrapped Scenario
 *  {@link MutableExpression} object.
 * @see ScenarioWrapperMutableExpression
 */
public class ProcessWrapperMutableExpression 
  extends ProcessWrapperExpression
  implements atg.process.expression.MutableExpression
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/ProcessWrapperMutableExpression.java#2 $$Change: 651448 $";

  MutableExpression mScenarioMutableExpression;

  public ProcessWrapperMutableExpression
    ( MutableExpression pScenarioMutableExpression )
  {
    // The same object is kept twice. The superclass holds it as an Expression for canGetValue and
    // getValue, and this field holds it as a MutableExpression for modifyValue. Both must refer to
    // the same object.
    super ( pScenarioMutableExpression );

    mScenarioMutableExpression = pScenarioMutableExpression;
  }

  /**
   * Returns the wrapped Scenario {@link MutableExpression} object.
   *
   * @return the wrapped Scenario {@link MutableExpression} object.
   */
  public MutableExpression getScenarioMutableExpression ()
  {
    return mScenarioMutableExpression;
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
   * @exception ProcessException if a process exception occurs.
   */
  public void modifyValue(ProcessExecutionContext pContext,
                          int pOperator, Object pModifierValue)
    throws ProcessException
  {
    try
    {
      ScenarioExecutionContext scenarioContext =
        ExecutionContextWrapperFactory.createScenarioExecutionContext(pContext);
  
      // The process operator is translated before delegating, for example 5 becomes OPERATOR_ADD.
      // Unknown values become OPERATOR_ASSIGN.
      int scenarioOperator =
        ExpressionWrapperFactory.
          getScenarioMutableExpressionOperator(pOperator);

      // The modifier value is passed through unchanged. Only the context and the operator are
      // converted.
      getScenarioMutableExpression().modifyValue
        (scenarioContext, scenarioOperator, pModifierValue);
    }
    catch (ScenarioException e)
    {
      // The cause is kept so the scenario failure remains visible. Runtime exceptions are not
      // caught and pass through unwrapped.
      throw new ProcessException( e.toString(), e );
    }
  }
}
