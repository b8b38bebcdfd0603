package atg.scenario.expression;

import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

/**
 * The <code>MutableExpression<code> interface is used by the scenario framework
 * to represent an object with a value which can also be changed within the scope of
 * the scenario execution.
 */
public interface MutableExpression extends Expression
{
  /**
   * Interface fields are implicitly public static final, so the operator values below are
   * compile-time constants. ExpressionWrapperFactory uses them as case labels and maps them to
   * process operator values with the same numbers, 1 to 6. Changing any value here means changing
   * both switches there, or operators will translate to the wrong action.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/MutableExpression.java#2 $$Change: 651448 $";

  /**
   * Specifies an operator that assigns the modifier value to the current value.
   */
  public static int OPERATOR_ASSIGN = 1;
  
  /**
   * Specifies an operator that appends the modifier value to the current value
   * (registered as a list). If the modifier value is a Collection, then all of
   * its items are added.
   * @see #OPERATOR_APPEND_ONCE
   * @see #OPERATOR_APPEND_ALL
   */
  public static int OPERATOR_APPEND = 2;

  /**
   * Specifies an operator that appends the modifier value to the current value
   * (registered as a list), if the modifier value does not already exist in the
   * current value. If the modifier value is a Collection, then any of its items
   * that do not exist are added.
   * @see #OPERATOR_APPEND
   * @see #OPERATOR_APPEND_ALL
   */
  public static int OPERATOR_APPEND_ONCE = 3;

  /**
   * Specifies an operator that appends all the items of the modifier value to
   * the current value (registered as a list). The modifier value is assumed to
   * be a Collection.
   * @see #OPERATOR_APPEND_ONCE
   * @see #OPERATOR_APPEND
   */
  public static int OPERATOR_APPEND_ALL = 4;

  /**
   * Specifies an operator that adds the modifier value to the current value.
   */
  public static int OPERATOR_ADD = 5;

  /**
   * Specifies an operator that subtracts the modifier value from the current
   * value.
   */
  public static int OPERATOR_SUBTRACT = 6;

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
  public void modifyValue ( ScenarioExecutionContext pContext,
                            int pOperator,
                            Object pModifierValue)
    throws ScenarioException;
}
