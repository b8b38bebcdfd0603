/*
 * Converts between the scenario and process execution context interfaces in both directions. Each
 * single-context method returns null for null input. If the argument is already a wrapper of the
 * opposite kind, it returns the context stored inside instead of wrapping again. Wrapping scenario
 * context S and converting the result back therefore yields S itself, and repeated conversions
 * never stack wrappers.
 */
package atg.scenario;

import atg.process.ProcessExecutionContext;

/**
 * A class with static methods to wrap a ProcessExecutionContext as a
 * ScenarioExecutionContext and vice versa
 **/

public class ExecutionContextWrapperFactory
{
  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ExecutionContextWrapperFactory.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  // -------------------------------------
  // Methods
  // -------------------------------------
  public static ProcessExecutionContext createProcessExecutionContext
    (ScenarioExecutionContext pScenarioExecutionContext)
  {
    if (pScenarioExecutionContext == null) 
      return null;
    // Unwrapping here lets a context that was converted one way and then back come out as the same
    // object.
    if (pScenarioExecutionContext instanceof ScenarioWrapperExecutionContext)
      return ((ScenarioWrapperExecutionContext)pScenarioExecutionContext).
        getProcessExecutionContext();
    return new ProcessWrapperExecutionContext(pScenarioExecutionContext);
  }
  

  public static ScenarioExecutionContext createScenarioExecutionContext
    (ProcessExecutionContext pProcessExecutionContext)
  {
    if (pProcessExecutionContext == null) 
      return null;
    if (pProcessExecutionContext instanceof ProcessWrapperExecutionContext)
      return ((ProcessWrapperExecutionContext)pProcessExecutionContext).
        getScenarioExecutionContext();
    return new ScenarioWrapperExecutionContext(pProcessExecutionContext);
  }

  public static ScenarioExecutionContext[]
    createScenarioExecutionContexts(ProcessExecutionContext[] pProcessExecutionContexts)
  {
      if (pProcessExecutionContexts == null)
          return null;
      // The result has the same length and order as the input, and an empty input gives an empty
      // array. A null element becomes null through the single-context conversion.
      ScenarioExecutionContext[] scenarioExecutionContexts =
          new ScenarioExecutionContext[pProcessExecutionContexts.length];
      for (int i = 0; i < pProcessExecutionContexts.length; i++) {
          scenarioExecutionContexts[i] = createScenarioExecutionContext(pProcessExecutionContexts[i]);
      }
      return scenarioExecutionContexts;
  }

}
