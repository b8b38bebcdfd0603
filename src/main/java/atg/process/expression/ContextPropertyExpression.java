package atg.process.expression;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * An expression that returns a value based upon a sub-element of the
 * repository item being processed for segments. This should be used
 * *only* for SCOPE_INDIVIDUAL processes, as you can't make a general
 * assumption as to the repository item's type for SCOPE_GLOBAL purposes. 
 */
public class ContextPropertyExpression 
           extends PropertyExpression 
           implements MutableExpression, QueryableExpression {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/ContextPropertyExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /**
   * The bundle is loaded once for the class, using the licensed default locale. It supplies the
   * text of the ProcessExceptions thrown below.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, 
                             LangLicense.getLicensedDefault());

  //-------------------------------------
  /** String used as a prefix for toString() function.
  **/
  static final String TO_STRING_PREFIX = "context:";

  //-------------------------------------
  /** Constructor for ContextPropertyExpression.
   * @param pPropertyNames the names of the properties making up the
   *   property path
   **/
  public ContextPropertyExpression(String[] pPropertyNames) {
    // The property path used by every method here is built by PropertyExpression from these names.
    super(pPropertyNames);
  }

  //-------------------------------------
  // @see Expression interface
  //-------------------------------------
  /** Returns true if this has a viable context against which
   * its value can be computed, e.g., a process definition
   * object for a SelectionExpression.
   * @param pContext a process execution context
   **/
  public boolean canGetValue(ProcessExecutionContext pContext) {
    // All three conditions must hold. A global context always fails, because it has no single
    // process instance to read from.
    return pContext != null &&
           pContext.isIndividual() &&
           pContext.getProcessInstance() != null;
  }

  //-------------------------------------
  /** Returns value determined from this object's property.
   * value for this expression in the given context; should only be used for
   * SCOPE_INDIVIDUAL contexts
   * @param pContext a process execution context
   * @exception ProcessException to indicate that the value could not
   *  be returned in the given context
   **/
  public Object getValue(ProcessExecutionContext pContext) 
  throws ProcessException {
    // Checking first turns a null or global context into a ProcessException with a resource
    // message, instead of a failure further in.
    if(!canGetValue(pContext)) {
      Object[] args = {this, pContext};
      // The message arguments are this expression and the offending context.
      throw new ProcessException(ResourceUtils.getMsgResource("expressionCantGetValue", 
                                                              MY_RESOURCE_NAME, 
                                                              sResourceBundle, 
                                                              args));
    }
    try {
      // The path is resolved against the process instance item held by the context, not against
      // any other subject.
      RepositoryItem processInstance = pContext.getProcessInstance();
      return DynamicBeans.getSubPropertyValue(processInstance, 
                                              getPropertyPath());
    } catch (PropertyNotFoundException e) {
      // PropertyNotFoundException is wrapped, so callers only need to handle ProcessException.
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /** Modifies the value of this expression; one can type this as a
   * MutableExpression for DynamicBeans/DynamicPropertyDescriptor purposes.
   * @param pContext a process execution context
   * @param pOperator one of the static operator variables in this class;
   *   if an invalid operator is given, then an ProcessException will be 
   *   thrown.
   * @param pModifierValue the value of the modifier in the operation; if for
   *   example the above operator is ADD, then pValue should be 
   *   a Number.
   **/
  public void modifyValue(ProcessExecutionContext pContext, 
                          int pOperator, 
                          Object pModifierValue) throws ProcessException {
    // This is the same precondition as getValue, reported with the modify-value message instead.
    if(!canGetValue(pContext)) {
      Object[] args = {this, pContext};
      throw new ProcessException(ResourceUtils.getMsgResource("expressionCantModifyValue", 
                                                              MY_RESOURCE_NAME, 
                                                              sResourceBundle, 
                                                              args));
    }
    RepositoryItem instance = pContext.getProcessInstance();
    // Passes the process instance to the item-based overload, which applies the operator and
    // modifier to the property path.
    modifyValue(instance, pOperator, pModifierValue);
  }

  //-------------------------------------
  /** A context property cannot be expressed against the subject being
   * queried, so this always throws a ProcessException.
   * @param pSubjectQueryBuilder query builder for subject being queried
   * @exception ProcessException always
   **/
  public QueryExpression createSubjectQueryExpression(QueryBuilder 
                                                      pSubjectQueryBuilder)
  throws RepositoryException, ProcessException {
    // Always throws, whatever the builder. The property lives on the process instance, so it has
    // no form in a subject query.
    Object[] args = {this};
    throw new ProcessException(ResourceUtils.getMsgResource("contextPropertyExpressionCantCreateSubjectQueryExpression", 
                                                            MY_RESOURCE_NAME, 
                                                            sResourceBundle, 
                                                            args));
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
    // Only the process-instance builder is used, because the path names a property of the process
    // instance.
    return pProcessInstanceQueryBuilder
      .createPropertyQueryExpression(getPropertyPath());
  }

  //-------------------------------------
  /** Returns a string representation of this object. Matches any
   * pattern that can be used with DynamicBeans.
   **/
  public String toString() {
  	// The "context:" prefix marks the path as one read from the process instance.
  	return TO_STRING_PREFIX + getPropertyPath();
  }

}
