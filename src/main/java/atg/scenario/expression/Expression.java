package atg.scenario.expression;

import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

/**
 * The <code>Expression<code> interface is used by the scenario framework
 * to represent an object with a value that doesn't change within a scenario execution.
 */

public interface Expression 
{  
  /**
   * Interface fields are implicitly public, static and final, so this is a constant. Implementing
   * classes see it unqualified unless they declare their own.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/Expression.java#2 $$Change: 651448 $";

  /**
   * Returns true if the expression can return a value under the specified context.
   * @param pContext the expression execution context.
   */
  public boolean canGetValue ( ScenarioExecutionContext pContext );
  
  /**
   * If the expression can be evaluated this returns the value, otherwise it throws
   * an exception.
   * @param pContext the expression execution context.
   * @return an <code>Object</code> which is the expression value.
   */
  public Object getValue ( ScenarioExecutionContext pContext ) throws ScenarioException;
}
