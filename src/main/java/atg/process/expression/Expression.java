package atg.process.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * A programmatic specification of an expression that can be evaluated to
 * produce a value, e.g., in a SQL query.
 */
public interface Expression {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/Expression.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Returns true if this has a viable context against which
   * its value can be computed, e.g., a process definition
   * object for a SelectionExpression. 
   * @param pContext a process execution context
   **/
  public boolean canGetValue(ProcessExecutionContext pContext);

  //-------------------------------------
  /** Computes the (typically non-null) value of this expression in the given 
   * processing context; should only be used for SCOPE_INDIVIDUAL
   * processes except in the case of a ConstantExpression, in which
   * this may be used in a global context. It's also worth noting that
   * since this also applies to process templates in the case where
   * the process is SCOPE_INDIVIDUAL, this can be used in SCOPE_GLOBAL
   * context so long as the target of this evaluation is a test for
   * a static, i.e., fixated, template property, e.g., the name of a 
   * process.
   * @param pContext a process execution context
   * @return typically a class defined in ATG Repository, e.g.,
   * a MutablePropertyPath.
   * @exception ProcessException to indicate that there was an error
   *   computing the value of this expression, e.g., because this expression
   *   was used improperly, in which case the discrete class of this
   *   exception wraps the root exception responsible for the error.
   **/
  public Object getValue(ProcessExecutionContext pContext) 
  throws ProcessException;
}
