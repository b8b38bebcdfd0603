package atg.scenario.expression;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This factory class allows wrapping scenario and process expression classes within
 * the wrapper classes ({@link ScenarioWrapperExpression},
 * {@link ScenarioWrapperMutableExpression}, {@link ProcessWrapperExpression} and
 * {@link ProcessWrapperMutableExpression}). It also allows unwrapping
 * into the original classes.
 */

public class ExpressionWrapperFactory
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/ExpressionWrapperFactory.java#2 $$Change: 651448 $";

  /**
   * Constructs or just returns a {@link atg.process.expression.Expression} given a
   * {@link Expression}.
   * @param pScenarioExpression the original {@link Expression}.
   * @return a {@link atg.process.expression.Expression}, either newly created or
   * extracted from {@link ScenarioWrapperExpression}.
   */
  public static atg.process.expression.Expression createProcessExpression ( Expression pScenarioExpression )
  {
    atg.process.expression.Expression processExpression = null;
    // A null expression maps to null, never to a wrapper.
    if ( pScenarioExpression != null )
    {
      // This test also matches ScenarioWrapperMutableExpression, a subclass, whose process
      // expression is the same mutable object. Unwrapping instead of rewrapping means a round trip
      // through the factory returns the original object.
      if ( pScenarioExpression instanceof ScenarioWrapperExpression )
      {
        ScenarioWrapperExpression wrapper = 
          (ScenarioWrapperExpression) pScenarioExpression;

        processExpression = wrapper.getProcessExpression();
      }
      else
      {
        // The mutable case gets a mutable wrapper, so modifyValue stays reachable through the
        // process interface. It is checked only after the unwrap test, so existing wrappers are
        // never wrapped again.
        if ( pScenarioExpression instanceof MutableExpression )
          
          processExpression =
            createProcessMutableExpression
              ( (MutableExpression) pScenarioExpression );
        else
          processExpression = new ProcessWrapperExpression
            ( pScenarioExpression );
      }
    }
    return processExpression;
  }

  /**
   * Constructs or just returns a {@link atg.process.expression.MutableExpression}
   * given a {@link MutableExpression}.
   * @param pScenarioMutableExpression the original {@link MutableExpression}.
   * @return a {@link atg.process.expression.MutableExpression}, either newly created or
   * extracted from {@link ScenarioWrapperMutableExpression}.
   */
  public static atg.process.expression.MutableExpression createProcessMutableExpression
    ( MutableExpression pScenarioMutableExpression )
  {
    atg.process.expression.MutableExpression processMutableExpression = null;
    if ( pScenarioMutableExpression != null )
    {
      // Returns the wrapped process object itself rather than adding a second layer of wrapping.
      if ( pScenarioMutableExpression instanceof ScenarioWrapperMutableExpression )
      {
        ScenarioWrapperMutableExpression wrapper = 
          (ScenarioWrapperMutableExpression) pScenarioMutableExpression;

        processMutableExpression = wrapper.getProcessMutableExpression();
      }
      else
      {
        processMutableExpression =
          new ProcessWrapperMutableExpression ( pScenarioMutableExpression );
      }
    }
    return processMutableExpression;
  }
  
  /**
   * Constructs or just returns a {@link atg.process.expression.Expression} array given a
   * {@link Expression} array.
   * @param pScenarioExpressions the original {@link Expression} array.
   * @return a {@link atg.process.expression.Expression} array, either newly created or
   * extracted from {@link ScenarioWrapperExpression}s.
   */
  public static atg.process.expression.Expression[] createProcessExpressions
  ( Expression[] pScenarioExpressions )
  {
    atg.process.expression.Expression[] processExpressions = null;
    if ( pScenarioExpressions != null )
    {
      // The result has the same length and order as the input. A null element yields a null
      // element, and a null array yields null rather than an empty array.
      processExpressions = new atg.process.expression.Expression[pScenarioExpressions.length];
      for ( int i = 0; i < pScenarioExpressions.length; i++ )
      {
        processExpressions[i] = createProcessExpression ( pScenarioExpressions[i] );
      }
    }
    return processExpressions;
  }
  
  /**
   * Constructs or just returns a {@link Expression} given a
   * {@link atg.process.expression.Expression}.
   * @param pProcessExpression the original {@link atg.process.expression.Expression}.
   * @return a {@link Expression}, either newly created or
   * extracted from {@link ProcessWrapperExpression}.
   */
  public static Expression createScenarioExpression ( atg.process.expression.Expression pProcessExpression )
  {
    Expression scenarioExpression = null;
    if ( pProcessExpression != null )
    {
      // This test also matches ProcessWrapperMutableExpression, which extends
      // ProcessWrapperExpression, so its original scenario expression is returned unchanged.
      if ( pProcessExpression instanceof ProcessWrapperExpression )
      {
        ProcessWrapperExpression wrapper = (ProcessWrapperExpression) pProcessExpression;

        scenarioExpression = wrapper.getScenarioExpression();
      }
      else
      {
        // Checked only after the unwrap test. Mutable process expressions get the mutable scenario
        // wrapper, so modifyValue remains available.
        if ( pProcessExpression instanceof atg.process.expression.MutableExpression )
          
          scenarioExpression =
            createScenarioMutableExpression
              ( (atg.process.expression.MutableExpression) pProcessExpression );
        else
          scenarioExpression = new ScenarioWrapperExpression
            ( pProcessExpression );
      }
    }
    return scenarioExpression;
  }

  /**
   * Constructs or just returns a {@link MutableExpression}
   * given a {@link atg.process.expression.MutableExpression}.
   * @param pProcessMutableExpression the original {@link atg.process.expression.MutableExpression}.
   * @return a {@link MutableExpression}, either newly created or
   * extracted from some {@link ProcessWrapperMutableExpression}.
   */
  public static MutableExpression createScenarioMutableExpression
    (atg.process.expression.MutableExpression pProcessMutableExpression )
  {
    MutableExpression scenarioMutableExpression = null;
    if ( pProcessMutableExpression != null )
    {
      // Returns the original scenario object instead of wrapping the wrapper.
      if ( pProcessMutableExpression instanceof ProcessWrapperMutableExpression )
      {
        ProcessWrapperMutableExpression wrapper =
           (ProcessWrapperMutableExpression) pProcessMutableExpression;

        scenarioMutableExpression = wrapper.getScenarioMutableExpression();
      }
      else
      {
        scenarioMutableExpression = new ScenarioWrapperMutableExpression
          ( pProcessMutableExpression );
      }
    }
    return scenarioMutableExpression;
  }
  
  /**
   * Constructs or just returns a {@link Expression} array given a
   * {@link atg.process.expression.Expression} array.
   * @param pProcessExpressions the original {@link atg.process.expression.Expression} array.
   * @return a {@link Expression} array, either newly created or
   * extracted from {@link ProcessWrapperExpression}s.
   */
  public static Expression[] createScenarioExpressions ( atg.process.expression.Expression[] pProcessExpressions )
  {
    Expression[] scenarioExpressions = null;
    if ( pProcessExpressions != null )
    {
      // Same length and order as the input. Null elements stay null, and a null array gives null.
      scenarioExpressions = new Expression[pProcessExpressions.length];
      for ( int i = 0; i < pProcessExpressions.length; i++ )
      {
        scenarioExpressions[i] = createScenarioExpression ( pProcessExpressions[i] );
      }
    }
    return scenarioExpressions;
  }

  /**
   * Constructs or just returns a {@link Expression} <code>Map</code>
   * given a {@link atg.process.expression.Expression} <code>Map</code>.
   * @param pProcessExpressions the original {@link atg.process.expression.Expression} <code>Map</code>.
   * @return a {@link Expression} <code>Map</code>, either newly created or
   * extracted from {@link ProcessWrapperExpression}s.
   */
  public static Map createScenarioExpressions ( Map pProcessExpressions )
  {
    Map scenarioExpressions = null;
    if ( pProcessExpressions != null )
    {
      // A new HashMap is built and the input map is left unchanged. Keys are copied as they are.
      // Values are converted, and null values stay null. Iteration order may differ from the
      // input's.
      scenarioExpressions = new HashMap();

      Set processExpressions = pProcessExpressions.entrySet();
      Iterator iter = processExpressions.iterator();
      while ( iter.hasNext() )
      {
        Map.Entry processExpressionEntry = (Map.Entry) iter.next();
        // Every value must be a process Expression or null. Any other type throws
        // ClassCastException, and no partial map is returned.
        atg.process.expression.Expression processExpression =
          (atg.process.expression.Expression) processExpressionEntry.getValue();

        Expression scenarioExpression = createScenarioExpression ( processExpression );

        scenarioExpressions.put
          ( processExpressionEntry.getKey(), scenarioExpression );
      }
    }
    return scenarioExpressions;
  }

  /**
   * Maps a scenario-specific operator value to a process operator value. 
   * @param pScenarioOperator the scenario-specific operator value.
   * @return the equivalent process operator value.
   *
   * @see #getScenarioMutableExpressionOperator
   * @see ProcessWrapperMutableExpression#modifyValue
   */
  public static int getProcessMutableExpressionOperator(int pScenarioOperator)
  {
    // Case labels need constants. The MutableExpression fields qualify because interface fields
    // are implicitly final. Process values are the same numbers as the scenario constants, for
    // example OPERATOR_ADD (5) gives 5. Any unknown value, such as 42, becomes 1, an assignment.
    switch (pScenarioOperator)
    {
    case MutableExpression.OPERATOR_APPEND:
      return atg.process.expression.MutableExpression.OPERATOR_APPEND;
    case MutableExpression.OPERATOR_APPEND_ONCE:
      return atg.process.expression.MutableExpression.OPERATOR_APPEND_ONCE;
    case MutableExpression.OPERATOR_APPEND_ALL:
      return atg.process.expression.MutableExpression.OPERATOR_APPEND_ALL;
    case MutableExpression.OPERATOR_ADD:
      return atg.process.expression.MutableExpression.OPERATOR_ADD;
    case MutableExpression.OPERATOR_SUBTRACT:
      return atg.process.expression.MutableExpression.OPERATOR_SUBTRACT;
    case MutableExpression.OPERATOR_ASSIGN:
    default:
      return atg.process.expression.MutableExpression.OPERATOR_ASSIGN;
    }
  }

  /**
   * Maps a process operator value to a scenario-specific operator value. 
   * @param pProcessOperator the process operator value.
   * @return the equivalent scenario-specific operator value.
   *
   * @see #getProcessMutableExpressionOperator
   * @see ScenarioWrapperMutableExpression#modifyValue
   */
  public static int getScenarioMutableExpressionOperator(int pProcessOperator)
  {
    // This is the inverse of getProcessMutableExpressionOperator, and both switches must change
    // together. Unknown values, for example 0 or 7, become OPERATOR_ASSIGN, so an unrecognized
    // operator turns into an assignment instead of an error.
    switch (pProcessOperator)
    {
    case atg.process.expression.MutableExpression.OPERATOR_APPEND:
      return MutableExpression.OPERATOR_APPEND;
    case atg.process.expression.MutableExpression.OPERATOR_APPEND_ONCE:
      return MutableExpression.OPERATOR_APPEND_ONCE;
    case atg.process.expression.MutableExpression.OPERATOR_APPEND_ALL:
      return MutableExpression.OPERATOR_APPEND_ALL;
    case atg.process.expression.MutableExpression.OPERATOR_ADD:
      return MutableExpression.OPERATOR_ADD;
    case atg.process.expression.MutableExpression.OPERATOR_SUBTRACT:
      return MutableExpression.OPERATOR_SUBTRACT;
    case atg.process.expression.MutableExpression.OPERATOR_ASSIGN:
    default:
      return MutableExpression.OPERATOR_ASSIGN;
    }
  }
}
