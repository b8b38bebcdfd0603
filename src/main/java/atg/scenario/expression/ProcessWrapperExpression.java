package atg.scenario.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

/**
 * An adapter class that is used to wrap Scenario {@link Expression} objects and
 * implement the Process {@link atg.process.expression.Expression} interface. It
 * also provides a method to retrieve the wrapped Scenario {@link Expression} object.
 * @see ScenarioWrapperExpression
 */
public class ProcessWrapperExpression 
  implements atg.process.expression.Expression
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/ProcessWrapperExpression.java#2 $$Change: 651448 $";

  /**
   * The constructor does not check for null. The factory never passes null, but a direct caller
   * could, and then every method fails with NullPointerException.
   */
  Expression mScenarioExpression;

  public ProcessWrapperExpression ( Expression pScenarioExpression )
  {
    mScenarioExpression = pScenarioExpression;
  }

  /**
   * Returns the wrapped Scenario {@link Expression} object.
   *
   * @return the wrapped Scenario {@link Expression} object.
   */
  public Expression getScenarioExpression ()
  {
    return mScenarioExpression;
  }

  /**
   * Returns true if the expression can return a value under the specified context.
   *
   * @param pContext the expression execution context.
   */
  public boolean canGetValue(ProcessExecutionContext pContext)
  {
    // A new scenario context is derived from the process context on each call. Nothing is cached
    // between calls.
    ScenarioExecutionContext scenarioContext =
      ExecutionContextWrapperFactory.createScenarioExecutionContext(pContext);

    return getScenarioExpression().canGetValue(scenarioContext);
  }

  /**
   * If the expression can be evaluated this returns the value, otherwise it throws
   * an exception.
   *
   * @param pContext the expression execution context.
   * @return an <code>Object</code> which is the expression value.
   * @exception ProcessException if a process exception occurs.
   */
  public Object getValue(ProcessExecutionContext pContext)
    throws ProcessException
  {
    try
    {
      // The context conversion is inside the try, but only ScenarioException is translated.
      // Runtime exceptions from either step pass through as they are.
      ScenarioExecutionContext scenarioContext =
        ExecutionContextWrapperFactory.createScenarioExecutionContext(pContext);

      return getScenarioExpression().getValue(scenarioContext);
    }
    catch (ScenarioException e)
    {
      // The cause is kept, so the original scenario failure stays visible in the stack trace
      // behind the process exception.
      throw new ProcessException( e.toString(), e );
    }
  }
}
