package atg.scenario.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

/**
 * An adapter class that is used to wrap Process {@link atg.process.expression.Expression}
 * objects and implement the Scenario {@link Expression} interface. It also
 * provides a method to retrieve the wrapped Process
 * {@link atg.process.expression.Expression} object.
 * @see ProcessWrapperExpression
 */
public class ScenarioWrapperExpression implements Expression
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/ScenarioWrapperExpression.java#2 $$Change: 651448 $";

  atg.process.expression.Expression mProcessExpression;
  
  public ScenarioWrapperExpression
    ( atg.process.expression.Expression pProcessExpression )
  {
    // The constructor does not check for null. The factory never passes null, but a direct caller
    // could, and then every method fails with NullPointerException.
    mProcessExpression = pProcessExpression;
  }

  /**
   * Returns the wrapped Process {@link atg.process.expression.Expression} object.
   *
   * @return the wrapped Process {@link atg.process.expression.Expression} object.
   */
  public atg.process.expression.Expression getProcessExpression ()
  {
    return mProcessExpression;
  }

  /**
   * Returns true if the expression can return a value under the specified context.
   *
   * @param pContext the expression execution context.
   */
  public boolean canGetValue(ScenarioExecutionContext pContext)
  {
    // A new process context is derived from the scenario context on each call. Nothing is cached
    // between calls.
    ProcessExecutionContext processContext =
      ExecutionContextWrapperFactory.createProcessExecutionContext(pContext);
    
    // canGetValue declares no checked exception, so there is no try block here. Runtime exceptions
    // from the conversion or the wrapped expression reach the caller directly.
    return getProcessExpression().canGetValue(processContext);
  }

  /**
   * If the expression can be evaluated this returns the value, otherwise it throws
   * an exception.
   *
   * @param pContext the expression execution context.
   * @return an <code>Object</code> which is the expression value.
   */
  public Object getValue(ScenarioExecutionContext pContext)
    throws ScenarioException
  {
    try
    {
      ProcessExecutionContext processContext =
        ExecutionContextWrapperFactory.createProcessExecutionContext(pContext);

      return getProcessExpression().getValue(processContext);
    }
    catch (ProcessException e)
    {
      // The cause is kept, so the original process failure stays visible behind the scenario
      // exception. Only ProcessException is translated.
      throw new ScenarioException( e.toString(), e );
    }
  }
}
