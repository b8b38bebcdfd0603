package atg.process.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 *  This interface is implemented by expressions that are mutable
 *
 */

public interface MutableExpression
	extends Expression
{
  //-------------------------------------
  /** Class version string */

	public static String CLASS_VERSION =
	   "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/MutableExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Operator identifiers
  //-------------------------------------
  /** Assign passed in value to expression, effectively removing previous value for property */
  public static final int OPERATOR_ASSIGN = 1;
  /**
   *  Append to the collection the expression equals.  If the collection is a Vector bean then it
   *  is appended untill a circular list is detected.  If one is detected, then OPERATOR_APPEND_ALL
   *  is used to append.
   */
  public static final int OPERATOR_APPEND = 2;
  /**
   *  Append to the collection the expression equals.  If the collection is a Vector bean then it
   *  is appended untill a circular list is detected.  If one is detected, then OPERATOR_APPEND_ALL
   *  is used to append.  If it is a Set bean then it is added using add and elements are not repeated.
   */
  public static final int OPERATOR_APPEND_ONCE = 3;
  /**
   *  Append to the collection the expression equals.  If the collection is a Collection bean then the
   *  passed in parameter collection is appended using addAll().  If it is a Map then the parameter
   *  collection should be a Collection of Map entries and it is added one by one (put()) thus possibly
   *  replacing entries in the map.  If it is a Set bean then it is added using add().
   */
  public static final int OPERATOR_APPEND_ALL = 4;
  /**
   *  Add the passed in object to the value in pointed to by this expression.  This can only be done
   *  if pOperator and pPassedModifiedValue are of the same class such that pModifierValue and the
   *  expressions getValue().getClass() represent one of the following:
   *  <ul>
   *    <li> java.lang.Double
   *    <li> java.lang.Float
   *    <li> java.lang.Short
   *    <li> java.lang.Integer
   *    <li> java.lang.Long
   *  </ul>
   *
   */
  public static final int OPERATOR_ADD = 5;

  /**
   *  Subtract the passed in object from the value in pointed to by this expression.  This can only be done
   *  if pOperator and pPassedModifiedValue are of the same class such that pModifierValue and the
   *  expressions getValue().getClass() represent one of the following:
   *  <ul>
   *    <li> java.lang.Double
   *    <li> java.lang.Float
   *    <li> java.lang.Short
   *    <li> java.lang.Integer
   *    <li> java.lang.Long
   *  </ul>
   */
  public static final int OPERATOR_SUBTRACT = 6;
  
  //-------------------------------------
  /** Modify the value of a "property" bit of information */
  public void modifyValue (ProcessExecutionContext pContext, int pOperator, Object pModifierValue)
      throws ProcessException;
}
