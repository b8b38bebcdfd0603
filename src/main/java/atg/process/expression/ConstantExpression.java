package atg.process.expression;

import atg.core.util.Equality;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessUtils;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A trivial, single-valued expression and this is it.
 */
public class ConstantExpression implements Expression, QueryableExpression {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/ConstantExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /**
   * The bundle is loaded once for the class, using the licensed default locale rather than a
   * per-request one.
   */
  private static ResourceBundle sResourceBundle =
   ResourceBundle.getBundle(MY_RESOURCE_NAME, 
                            LangLicense.getLicensedDefault());

  //-------------------------------------
  Object mValue;

  //-------------------------------------
  /** Constructor for object (typically String).
  * @param pValue the internally-represented value of this expression
  **/
  public ConstantExpression(Object pValue) {
    // The value is kept as given, not copied. It must be serializable for the expression to be
    // serialized.
    mValue = pValue;
  }

  //-------------------------------------
  /** The internally-represented value of this expression; the object 
  * must be serializable.
  **/
  public Object getValue() { return mValue; }

  //-------------------------------------
  // @see Expression interface
  //-------------------------------------
  /** Returns true if this has a viable context against which
   * its value can be computed, e.g., a process definition
   * object for a SelectionExpression. 
   **/
  public boolean canGetValue(ProcessExecutionContext pContext) {
    // Always true, because a constant needs no process instance or scope. It can therefore be
    // evaluated in SCOPE_GLOBAL contexts as well.
    return true;
  }

  //-------------------------------------
  /** Computes the value of this expression in the given context; 
   * should only be used in SCOPE_INDIVIDUAL applications. For 
   * SCOPE_GLOBAL applications, use value-expressions for
   * selection-expression tests during event-processing; otherwise,
   * use alternative techniques for query subject/process execution.
   * @param pContext a process execution context
   * @return the constant value of this expression, regardless of
   * the context.
   **/
  public Object getValue(ProcessExecutionContext pContext) {
    // The context is ignored entirely, so the result is the same for any context, including null.
    return getValue();
  }

  //-------------------------------------
  /** Returns a query expression that may be attached to a query
   * builder for reference only, i.e., this is used composed with
   * some other expression in a query for performance gains without
   * any effect on the actual behavior of the query. In cases where
   * this expression is used in the query to transact upon the same
   * expression as a select property, the effect is that of a no-op.
   * Returns null to indicate that no expression may be created
   * for this.
   * @param pSubjectQueryBuilder query builder for subject being queried
   * @exception RepositoryException if the query expression cannot be
   *   constructed for the given query builder and context
   **/
  public QueryExpression createSubjectQueryExpression(QueryBuilder 
                                                      pSubjectQueryBuilder)
  throws RepositoryException {
    // The value is handed to the subject query builder unchanged, whatever the subject is.
    return pSubjectQueryBuilder.createConstantQueryExpression(getValue());
  }

  //-------------------------------------
  /** Returns a query expression that may be attached to a query
   * builder for reference only, i.e., this is used composed with
   * some other expression in a query for performance gains without
   * any effect on the actual behavior of the query. In cases where
   * this expression is used in the query to transact upon the same
   * expression as a select property, the effect is that of a no-op.
   * Returns null to indicate that no expression may be created
   * for this.
   * @param pSubjectQueryBuilder query builder for subject being queried
   * @param pProcessInstanceQueryBuilder query builder for ProcessInstance being
   *   referenced
   * @exception RepositoryException if the query expression cannot be
   *   constructed for the given query builder and context
   **/
  public QueryExpression createProcessInstanceQueryExpression(QueryBuilder 
                                                              pSubjectQueryBuilder, 
                                                              QueryBuilder 
                                                              pProcessInstanceQueryBuilder)
  throws RepositoryException {
    // Only the process-instance builder is used. The subject builder is ignored.
    return pProcessInstanceQueryBuilder
      .createConstantQueryExpression(getValue());
  }

  //-------------------------------------
  /** equals(Object) for a ConstantExpression; only true if the given
   * object's value equals this value.
   **/
  public boolean equals(Object pObject) {
    // An identity check comes first as a shortcut, before the values are compared.
    if(pObject == this)
      return true;
    // instanceof rejects null and accepts subclasses of ConstantExpression.
    if(!(pObject instanceof ConstantExpression))
      return false;
    ConstantExpression other = (ConstantExpression)pObject;
    // Equality depends only on the wrapped value, which matches hashCode, also built only from the
    // value.
    return Equality.isEqual(getValue(), other.getValue());
  }

  //-------------------------------------
  /** Serves as a hashCode function for this objects; just based upon
   * getValue().hashCode();
   **/
  public int hashCode() {
    // Derived from the value alone, so it stays consistent with equals.
    return (getValue() == null) ? 0 : getValue().hashCode();
  }

  //-------------------------------------
  /** toString implementation for this object.
   **/
  public String toString() {
    Object value = getValue();
    // Object arrays go through ProcessUtils.toString, so their elements are listed instead of the
    // default array identity string.
    if(value instanceof Object[])
      return ProcessUtils.toString((Object [])value);
    else
      return value.toString();
  }

}
