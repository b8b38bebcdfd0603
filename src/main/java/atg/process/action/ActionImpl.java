package atg.process.action;

import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.expression.MutableExpression;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Adds some useful functions to the basic {@link Action}
 */
public abstract class ActionImpl implements Action {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/ActionImpl.java#2 $" +
    "$Change: 651448 $";
  
  /**
   * The bundle is loaded once, when the class initializes, in the licensed default locale. If it
   * can't be found, getBundle throws MissingResourceException and the class fails to initialize.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());
 
  /**
   * The initialized map of parameter expressions to store during initializtion.
   */
  Map mParameterExpressions = null;
  /**
   * The initialized map of parameter values to retrieve during execution
   */
  Map mParameterValues = null;
  /**
   * The initialized map of parameter class types to use to check parameter values
   * during execution
   */
  Map mParameterValueTypes = null;

  /**
   * Stores and validates the parameter (which must be given in the given
   * pParameters Map) for later use during execution. The value of the
   * expression must be an instance of the class indicated by the given
   * pParameterValueType.
   * 
   * @param pParameters
   *          a map of Expression objects, indexed by name
   * @param pParameterName
   *          the name of the parameter
   * @param pParameterValueType
   *          the class type of the value this parameter should generate
   * @exception ProcessException
   *              if the given parameter does not exist or is not an
   *              Expression
   */
  protected void storeRequiredParameter(Map pParameters,String pParameterName,
      Class pParameterValueType) throws ProcessException {
    // A missing key and a key mapped to null are treated alike. The message arguments are the
    // offending value's text, or "null", then the parameter name.
    Object param = pParameters.get(pParameterName);
    if ((param == null) || (!(param instanceof Expression))) {
      Object[] args = new Object[] {(param == null ? "null"
          : param.toString()), pParameterName};
      throw new ProcessException(ResourceUtils.getMsgResource(
          "actionImplInvalidParameterExpression", MY_RESOURCE_NAME,
          sResourceBundle, args));
    }
    // The cast holds because the check above let only Expression values through.
    storeParameter(pParameterName, (Expression) param, pParameterValueType);
  }

  /**
   * Stores and validates the optional parameter (or does nothing if the
   * parameter isn't present in the given pParameters Map). If a parameter is
   * present in pParameters with the given name, its value must be an instance
   * of the class indicated by the given pParameterValueType.
   * 
   * @param pParameters
   *          a map of Expression objects, indexed by name
   * @param pParameterName
   *          the name of the parameter
   * @param pParameterValueType
   *          the class type of the value this parameter should generate
   * @exception ProcessException
   *              if the given parameter is not either missing or an expression
   */
  protected void storeOptionalParameter(Map pParameters, String pParameterName,
      Class pParameterValueType) throws ProcessException {
    Object param = pParameters.get(pParameterName);
    // Absent or null means nothing is stored, so getParameterValue later returns null for this
    // name.
    if (param == null) {
      return;
    }
    // A value that is present but isn't an Expression is still an error, as for required
    // parameters.
    if (!(param instanceof Expression)) {
      Object[] args = new Object[] {param.toString(), pParameterName};
      throw new ProcessException(ResourceUtils.getMsgResource(
          "actionImplInvalidParameterExpression", MY_RESOURCE_NAME,
          sResourceBundle,args));
    }
    storeParameter(pParameterName, (Expression) param, pParameterValueType);
  }

  /**
   * Stores and validates the parameter (which must be given in the given
   * pParameters Map) for later use during execution. The parameter must be a
   * MutableExpression.
   * 
   * @param pParameters
   *          a map of Expression objects, indexed by name
   * @param pParameterName
   *          the name of the parameter
   * @exception ProcessException
   *              if the given parameter does not exist or is not a
   *              MutableExpression
   */
  protected void storeRequiredMutableParameter(Map pParameters,
      String pParameterName) throws ProcessException {
    Object param = pParameters.get(pParameterName);
    // A plain Expression is rejected here, even though storeRequiredParameter would accept it.
    if ((param == null) || (!(param instanceof MutableExpression))) {
      Object[] args = new Object[] {(param == null ? "null" : param.toString()), pParameterName};
      throw new ProcessException(ResourceUtils.getMsgResource(
          "actionImplInvalidMutableParameterExpression", MY_RESOURCE_NAME,
          sResourceBundle,args));
    }
    // A null type skips both the constant evaluation and the type record, so this value is never
    // cached or type-checked; only the expression is stored.
    storeParameter(pParameterName, (Expression) param, null);
  }
  
  /**
   * Performs validation and storing of the parameter expressions and values, so that
   * they can be retrieved during execution.
   * 
   * @param pParameterExpression
   *          the expression value of the parameter
   * @param pParameterValueType
   *          the type of which the evaluation of the expression must be an
   *          instance in order for the action to successfully use the
   *          value.
   * @exception ProcessException
   *              if the expression can be evaluated without a context and its
   *              value is not of the given type
   */
  void storeParameter(String pParameterName, Expression pParameterExpression,
      Class pParameterValueType)
      throws ProcessException {
    // If we've got a value type, then evaluate the constant expression value.
    if (pParameterValueType != null) {
      // An expression that can be evaluated without a context is evaluated once here, so a
      // constant of the wrong type fails during initialize rather than on each execution.
      if (pParameterExpression.canGetValue(null)) {
        Object value = pParameterExpression.getValue(null);
        if (value != null && !pParameterValueType.isInstance(value)) {
          Object[] args = new Object[] {value.toString(),
              ClassAlias.encodeClassName(pParameterValueType)};
          throw new ProcessException(ResourceUtils.getMsgResource(
              "actionImplInvalidParameterValueType", MY_RESOURCE_NAME,
              sResourceBundle,args));
        }
        // The maps start as null and are created on first use; every reader checks for null.
        if (mParameterValues == null) {
          mParameterValues = new HashMap();
        }
        // getParameterValue returns this cached value first, without evaluating the expression
        // again.
        mParameterValues.put(pParameterName, value);
      }

      // And store the value type in case the parameter expression
      // does generate a value.
      if (mParameterValueTypes == null) {
        mParameterValueTypes = new HashMap();
      }
      // The type is recorded for constant and context-dependent expressions alike;
      // getParameterValue uses it to check values evaluated at execution time.
      mParameterValueTypes.put(pParameterName, pParameterValueType);
    }
    if (mParameterExpressions == null) {
      mParameterExpressions = new HashMap();
    }
    // Storing the same name again replaces the earlier expression.
    mParameterExpressions.put(pParameterName, pParameterExpression);
  }

  /**
   * Retrieves the given expression from this class's instance storage. This
   * method is only useful for a few types of Actions that need access to their
   * parameters' expressions.
   * 
   * @param pParameterName
   *          the name of the parameter expression
   * @return the stored expression, or null if no such expression was previously
   *         stored
   */
  protected Expression getParameterExpression (String pParameterName) {
    Expression expression = null;
    if (mParameterExpressions != null) {
      expression = (Expression)mParameterExpressions.get(pParameterName);
    }
    return expression;
  }

  /**
   * Retrieves the value of the given parameter, evaluated during execution in
   * the given execution context. The value is checked against the parameter value
   * type as indicated by the mParameterValueTypes map.
   * 
   * @param pParameterName
   *          the name of the requested parameter
   * @param pContext
   *          the process execution context in which the parameter expression is
   *          evaluated
   * @return the value of the parameter, evaluated in the given context
   * @exception ProcessException
   *              if the evaluation results in an unexpected error
   */
  protected Object getParameterValue (String pParameterName, 
                                      ProcessExecutionContext pContext) 
                                                throws ProcessException {
    Object value = null;
    if (mParameterValues != null) {
      value = mParameterValues.get(pParameterName);
    }
    // Only a non-null cached constant short-circuits; anything else is evaluated in the given
    // context.
    if (value != null) {
      return value;
    }
    
    Expression expression = getParameterExpression(pParameterName);
    if (expression == null) {
      return null;
    }
    // Context-dependent values are evaluated on every call and never cached.
    value = expression.getValue(pContext);
    // A null result skips the type check, so null is accepted for any parameter type.
    if (value == null) {
      return null;
    }
    // No recorded type, as for mutable parameters, means no check. For example, if Integer is
    // recorded and the expression yields the String "5", the exception's arguments are "5" and the
    // encoded name of Integer.
    Class valueType = (mParameterValueTypes == null) ? null
        : (Class)mParameterValueTypes.get(pParameterName);
    if (valueType != null && !valueType.isInstance(value)) {
      Object[] args = new Object[] {value.toString(), ClassAlias.encodeClassName(valueType)};
      throw new ProcessException(ResourceUtils.getMsgResource(
          "actionImplInvalidParameterValueType", MY_RESOURCE_NAME,
          sResourceBundle,args));
    }
    return value;
  }

  /**
   * The abstract action-specific implementation. This method must be
   * implemented by subclasses in order to get the job done.
   * 
   * @param pContext
   *          the execution context of the process to which this action should
   *          be applied
   * @exception ProcessException
   *              if something goes wrong
   */
  protected abstract void executeAction(ProcessExecutionContext pContext)
                                   throws ProcessException;

  /**
   * This method configures any shared state that the action needs access to in
   * order to execute. As an example, the DeleteSubject action needs to have a
   * configuration object to define what repository and item descriptor to use
   * in order to remove subjects from the system. Some actions have no need for
   * configuration, in which case the default (UnsupportedOperationException)
   * is thrown.
   * 
   * @param pConfiguration
   *          an object required by the specific implementation of
   *          configurable actions
   * @exception ProcessException
   *              thrown if an error occurs while configuring the action
   * @exception UnsupportedOperationException
   *              thrown by the default implementation of this action, which is
   *              intended to be overriden by implementers (see the
   *              DeleteSubject action for an example)
   */
  public void configure(Object pConfiguration) throws ProcessException, 
                                                      UnsupportedOperationException {
    // getActionName makes the message name the concrete action. Actions that need shared state
    // override this method.
    Object[] args = new Object[] {getActionName()};
    throw new UnsupportedOperationException(ResourceUtils.getMsgResource(
        "actionImplNonConfigurableAction", MY_RESOURCE_NAME,
        sResourceBundle,args));
  }

  /**
   * This default implementation does nothing.
   * @param pParameters a Map of property expressions
   * @exception ProcessException if the given parameters cannot be interpreted
   * according to the rules of the Action type.
   */
  public void initialize(Map pParameters) throws ProcessException {
  }
  
  /**
   * Executes the action on the indicated context. This default implementation
   * catches the ProcessException generated by the class-specific
   * implementation and builds an ActionException from it.
   * 
   * @param pContext
   *          the execution context of the process to which this action should
   *          be applied
   * @exception ActionException
   *              if something goes wrong
   */
  public void execute(ProcessExecutionContext pContext) throws ActionException {
    // Only ProcessException is converted, and the new ActionException keeps
    // ERROR_RESPONSE_DEFAULT. Unchecked exceptions from executeAction pass through unchanged.
    try {
      executeAction(pContext);
    }
    catch (ProcessException e) {
      throw new ActionException(new FailedActionInfo(pContext, e));
    }
  }

  /**
   * Executes the action on each of the given contexts.  For each
   * process instance for which the action fails (that is, executeAction
   * throws an exception), a failed action info is generated.  If any of
   * the process executions fail, an ActionException is thrown.
   * 
   * @param pContexts
   *          an array of process execution contexts in which the action is to
   *          be executed
   * @exception ActionException
   *              if something goes wrong
   */
  public void execute(ProcessExecutionContext[] pContexts)
      throws ActionException {
    // The list is created on the first failure only, so a run with no failures allocates nothing
    // and throws nothing.
    List failedActionInfoList = null;
    // A failure doesn't stop the loop, so every context is tried. An empty array does nothing.
    for (int i = 0; i < pContexts.length; i++) {
      try {
        executeAction(pContexts[i]);
      } catch (ProcessException e) {
        if (failedActionInfoList == null) {
          failedActionInfoList = new ArrayList();
        }
        failedActionInfoList.add(new FailedActionInfo(pContexts[i], e));
      }
    }
    // Only failed contexts are reported, in array order. For example, five contexts with the
    // second and fourth failing give an exception holding two infos.
    if (failedActionInfoList != null) {
      FailedActionInfo[] failedActionInfos =
          (FailedActionInfo[]) failedActionInfoList.toArray(new FailedActionInfo[0]);
      throw new ActionException(failedActionInfos);
    }
  }

  /**
   * Returns a string describing the action, including the name of the action
   * (as returned by getActionName()) and the parameters used.
   * 
   * @return a state-dependent String description
   */
  public String toString () {
    return toString(getActionName());
  }
  
  /**
   * Returns a string describing the action with the specified action name
   * and the parameters used.
   * @param pActionName
   * @return a state-dependent String description
   */
  public String toString (String pActionName) {
    StringBuffer buf = new StringBuffer();
    buf.append(pActionName);
    buf.append("[");
    // Entries appear in HashMap iteration order, not storage order. One stored parameter gives
    // "setRandom[modified=x]", where x is the expression's text; with nothing stored the result is
    // "setRandom[]".
    if (mParameterExpressions != null) {
      Set expressionEntries = mParameterExpressions.entrySet();
      Iterator iter = expressionEntries.iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        buf.append(entry.getKey());
        buf.append("=");
        buf.append(entry.getValue());
        if (iter.hasNext()) {
          buf.append(",");
        }
      }
    }
    buf.append("]");
    return buf.toString();
  }
  
  /**
   * Returns the name of this action.  This default implementation returns
   * the fully qualified classname of the Action implementation.
   * 
   * @return the name of this action class
   */
  public String getActionName () {
    // Subclasses here override this with short names, and those names appear in toString and error
    // messages.
    return getClass().getName();
  }
}
