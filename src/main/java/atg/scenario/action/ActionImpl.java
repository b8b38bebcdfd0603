package atg.scenario.action;

import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.scenario.expression.Expression;
import atg.scenario.expression.MutableExpression;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The basic implementation of an action.  A subclass of ActionImpl stores
 * its configuration and implements the executeAction method to carry out the
 * configured action.
 */
public abstract class ActionImpl implements Action {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ActionImpl.java#2 $$Change: 651448 $";

  /**
   * Resource bundle
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once when the class loads, in the licensed default locale. All messages from this class
   * use that locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Map for storing parameter expressions.
   */
  Map mParameterExpressions = null;

  /**
   * Map for storing parameter values when these are constants.
   */
  Map mParameterValues = null;

  /**
   * Map for storing parameter value types when these have been specified.
   */
  Map mParameterValueTypes = null;

  /**
   * Allows the subclass to store a named parameter.
   * <p>
   * Both the parameter expression and the parameter value type must be
   * provided.
   * <p>
   * If the expression is a constant then the expression will be evaluated
   * now and the parameter will be stored as a constant for future reference.
   * During evaluation, the type of the evaluated value will be ensured to be
   * an instance of parameter value type.
   *
   * @param pParameters  The parameters map given to the action in its
   *                     initialize(..) method.
   * @param pParameterName  The name of the parameter to be stored.
   * @param pParameterValueType  The Class that the expression's value must
   *                             be an instance of.
   *
   * @exception atg.scenario.ScenarioException - This will be thrown if the
   *            expression does not exist or is not an instance of Expression.
   *            It will also be thrown if the expression's value is a constant
   *            that is not an instance of pParameterValueType.
   */
  protected void storeRequiredParameter(Map pParameters,
                                        String pParameterName,
                                        Class pParameterValueType)
  throws ScenarioException {
    Object param = pParameters.get(pParameterName);
    // A value of the wrong type is rejected the same way as a missing one.
    if ((param == null) ||
        !(param instanceof Expression)) {
      // The first message argument is the offending value, shown as "null" when the parameter is
      // absent. The second is the parameter name.
      Object[] args = new Object[] { 
        (param == null) ? "null" : param.toString(), 
        pParameterName 
      };
      throw new ScenarioException(ResourceUtils.getMsgResource("actionImplInvalidParameterExpression", 
                                                               MY_RESOURCE_NAME, 
                                                               sResourceBundle, 
                                                               args));
    }
    // The cast cannot fail, because the check above has already passed.
    storeParameter(pParameterName, (Expression)param, pParameterValueType);
  }

  /**
   * Allows the subclass to store a named parameter, if it is present.
   * <p>
   * If the parameter is present, it must be an instance of Expression.
   * <p>
   * If the expression is a constant then the expression will be evaluated
   * now and the parameter will be stored as a constant for future reference.
   * During evaluation, the type of the evaluated value will be ensured to be
   * an instance of parameter value type (if the parameter value type is non-
   * null).
   *
   * @param pParameters  The parameters map given to the action in its
   *                     initialize(..) method.
   * @param pParameterName  The name of the parameter to be stored.
   * @param pParameterValueType  The Class that the expression's value must
   *                             be an instance of.
   *
   * @exception atg.scenario.ScenarioException - This will be thrown if the
   *            parameter is present but is not an instance of Expression.
   *            It will also be thrown if the expression's value is a constant
   *            that is not an instance of pParameterValueType.
   */
  protected void storeOptionalParameter(Map pParameters,
                                        String pParameterName,
                                        Class pParameterValueType)
  throws ScenarioException {
    Object param = pParameters.get(pParameterName);
    // An absent optional parameter is not an error. Nothing is stored, so getParameterExpression
    // and getParameterValue later return null for it.
    if (param == null) {
      return;
    }
    // Present but not an Expression is an error, even though absence is not.
    if (!(param instanceof Expression)) {
      Object[] args = new Object[] { 
        param.toString(), 
        pParameterName 
      };
      throw new ScenarioException(ResourceUtils.getMsgResource("actionImplInvalidParameterExpression", 
                                                               MY_RESOURCE_NAME, 
                                                               sResourceBundle, 
                                                               args));
    }
    storeParameter(pParameterName, (Expression)param, pParameterValueType);
  }

  /**
   * Allows the subclass to store a named parameter of type MutableExpression.
   *
   * @param pParameters  The parameters map given to the action in its
   *                     initialize(..) method.
   * @param pParameterName  The name of the parameter to be stored.
   *
   * @exception atg.scenario.ScenarioException - This will be thrown if the
   *            mutable expression does not exist or is not an instance of
   *            MutableExpression.
   */
  protected void storeRequiredMutableParameter(Map pParameters,
                                               String pParameterName)
  throws ScenarioException {
    Object param = pParameters.get(pParameterName);
    // Only a MutableExpression passes. A plain Expression under this name is rejected.
    if ((param == null) ||
        !(param instanceof MutableExpression)) {
      Object[] args = new Object[] { 
        (param == null) ? "null" : param.toString(), 
        pParameterName 
      };
      throw new ScenarioException(ResourceUtils.getMsgResource("actionImplInvalidMutableParameterExpression", 
                                                               MY_RESOURCE_NAME, 
                                                               sResourceBundle, 
                                                               args));
    }
    // With a null value type, storeParameter neither evaluates nor caches. A mutable parameter is
    // therefore evaluated on every getParameterValue call, and its type is never checked.
    storeParameter(pParameterName, (Expression)param, null);
  }

  /**
   * Allows the subclass to store a named parameter.
   * <p>
   * If the parameter value type is non-null and the expression is a constant
   * then the expression will be evaluated now and the parameter will be
   * stored as a constant for future reference.  During evaluation, the type
   * of the evaluated value will be ensured to be an instance of parameter
   * value type.
   * <p>
   * If pParameterValueType is null the expression is stored without
   * evaluation or type checking.
   *
   * @param pParameterName  The name of the parameter to be stored.
   * @param pParameterExpression  The parameter expression.
   * @param pParameterValueType  The Class that the expression's value must
   *                             be an instance of.
   *
   * @exception atg.scenario.ScenarioException - This will be thrown if the
   *            expression's value is a constant that is not an instance of
   *            pParameterValueType.
   */
  void storeParameter(String pParameterName,
                      Expression pParameterExpression,
                      Class pParameterValueType)
  throws ScenarioException {
    // store the parameter value type if specified
    if (pParameterValueType != null) {
      // if constant, evaluate it while checking the value type
      if (pParameterExpression.canGetValue(null)) {
        // An expression that can be evaluated without a context is treated as a constant. It is
        // evaluated once here at initialization, not on each execution.
        Object value = pParameterExpression.getValue(null);
        // A constant of the wrong type fails at initialization rather than at the first execution.
        if (value != null && !pParameterValueType.isInstance(value)) {
          Object[] args = new Object[] { 
            value.toString(), 
            ClassAlias.encodeClassName(pParameterValueType) 
          };
          throw new ScenarioException(ResourceUtils.getMsgResource("actionImplInvalidParameterValueType", 
                                                                   MY_RESOURCE_NAME, 
                                                                   sResourceBundle, 
                                                                   args));
        }
        if (mParameterValues == null) {
          mParameterValues = new HashMap();
        }
        // Cached so that getParameterValue returns this value without evaluating the expression
        // again.
        mParameterValues.put(pParameterName, value);
      }
      // store the value type
      if (mParameterValueTypes == null) {
        mParameterValueTypes = new HashMap();
      }
      // The type is kept even for constants, so a non-constant expression under the same name is
      // checked on each evaluation.
      mParameterValueTypes.put(pParameterName, pParameterValueType);
    }
    // store the expression
    if (mParameterExpressions == null) {
      mParameterExpressions = new HashMap();
    }
    // The expression is stored in every case, including constants. That lets
    // getParameterExpression report a parameter as present and lets toString list it.
    mParameterExpressions.put(pParameterName, pParameterExpression);
  }

  /**
   * Gets a configuration property previously stored by a call to the
   * method storeParameter.
   *
   * @param pParameterName  The name of the property to return.
   *
   * @return  The property previously stored by a call to the method
   *          storeParameter having the name pParameterName.  If no such
   *          property has been stored, return null.
   */
  protected Expression getParameterExpression(String pParameterName) {
    // Null both when nothing was ever stored and when this name was never stored.
    Expression expression = null;
    if (mParameterExpressions != null) {
      expression = (Expression)mParameterExpressions.get(pParameterName);
    }
    return expression;
  }

  /**
   * Gets the value of a configuration property previously stored by a call to
   * the method storeParameter.  If the expression evaluates to null then this
   * method will return null.
   *
   * @param pParameterName  The name of the property whose value to return.
   * @param pContext  The context in which the action is being executed.
   *
   * @return  The value of the parameter previously stored by a call to the
   *          method storeParameter having the name pParameterName.  If no
   *          such property has been stored, or if the expression for this
   *          parameter evaluates to null, return null.
   *
   * @exception atg.scenario.ScenarioException - This will be thrown if the
   *            expression's value is not an instance of the parameter value
   *            type which was specified when storeParameter was called.
   */
  protected Object getParameterValue(String pParameterName,
                                     ScenarioExecutionContext pContext)
  throws ScenarioException {
    Object value = null;
    if (mParameterValues != null) {
      value = mParameterValues.get(pParameterName);
    }
    // A cached constant is returned first, without evaluation or a second type check.
    if (value != null) {
      return value;
    }
    Expression expression = getParameterExpression(pParameterName);
    if (expression == null) {
      return null;
    }
    // A non-constant expression is evaluated against this context on every call.
    value = expression.getValue(pContext);
    // A null result is returned before the type check, so null never causes a type error.
    if (value == null) {
      return null;
    }
    // Parameters stored with no value type, such as mutable ones, have no entry here and skip the
    // check.
    Class valueType = (mParameterValueTypes == null) ? null : (Class)mParameterValueTypes.get(pParameterName);
    if ((valueType != null) &&
        !valueType.isInstance(value)) {
      Object[] args = new Object[] { 
        value.toString(), 
        ClassAlias.encodeClassName(valueType) 
      };
      throw new ScenarioException(ResourceUtils.getMsgResource("actionImplInvalidParameterValueType", 
                                                               MY_RESOURCE_NAME, 
                                                               sResourceBundle, 
                                                               args));
    }
    return value;
  }

  /**
   * Execute the action given the context of the process being executed.
   * Must be implemented by subclasses.
   *
   * @param pContext  The context of the process being executed.
   *
   * @exception atg.scenario.ScenarioException
   */
  protected abstract void executeAction(ScenarioExecutionContext pContext)
  throws ScenarioException ;

  /**
   * Initialize the action.  Subclasses of ActionImpl shall override this method
   * to initialize themselves.
   *
   * @param pParameters  A map of name/values pairs specified for this action.
   *
   * @exception atg.scenario.ScenarioException
   */

  public void initialize(Map pParameters)
  throws ScenarioException {
    // do nothing
  }

  /**
   * Execute the action given the context of the process being executed.
   *
   * @param pContext  The context of the process being executed.
   *
   * @exception atg.scenario.action.ActionException
   */
  public void execute(ScenarioExecutionContext pContext)
  throws ActionException {
    try {
      // Only ScenarioException is converted to an ActionException. Runtime exceptions pass through
      // unwrapped.
      executeAction(pContext);
    }
    catch (ScenarioException e) {
      throw new ActionException(new FailedActionInfo(pContext, e));
    }
  }

  /**
   * Execute the action given the contexts of the processes being executed
   * collectively.  Implemented by iterating over the array of contexts and
   * calling executeAction once per context.  If any of the executions throws
   * an exception then a corresponding ActionException is constructed and
   * thrown.
   *
   * @param pContexts  The contexts of the processes being executed collectively.
   *
   * @exception atg.scenario.action.ActionException
   */
  public void execute(ScenarioExecutionContext[] pContexts)
  throws ActionException {
    // Created only on the first failure. If every context succeeds it stays null and nothing is
    // thrown.
    List failedActionInfoList = null;
    // A failure does not stop the loop; every context is executed. With an empty array nothing
    // runs and nothing is thrown.
    for (int i = 0; i < pContexts.length; i++) {
      try {
        executeAction(pContexts[i]);
      }
      catch (ScenarioException e) {
        if (failedActionInfoList == null) {
          failedActionInfoList = new ArrayList();
        }
        failedActionInfoList.add(new FailedActionInfo(pContexts[i], e));
      }
    }
    if (failedActionInfoList != null) {
      // Failures keep the order of their contexts. For example, with three contexts where only the
      // second fails, the array holds one entry, for pContexts[1].
      FailedActionInfo[] failedActionInfos = 
        (FailedActionInfo[])failedActionInfoList.toArray(new FailedActionInfo[0]);
      throw new ActionException(failedActionInfos);
    }
  }

  /**
   * Gets a human-readable representation of this object.
   *
   * @return a string describing this object.
   */
  @Override
  public String toString() {
    // This produces the action name followed by its parameters in brackets, for example
    // "fillSlot[priority=...]". Entry order follows the HashMap, so it is not fixed.
    StringBuffer buf = new StringBuffer();
    buf.append(getActionName());
    buf.append("[");
    if (mParameterExpressions != null) {
      Set expressionEntries = mParameterExpressions.entrySet();
      Iterator iter = expressionEntries.iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        buf.append(entry.getKey());
        buf.append("=");
        buf.append(entry.getValue());
        // The comma goes only between entries, never after the last one.
        if (iter.hasNext()) {
          buf.append(",");
        }
      }
    }
    buf.append("]");
    return buf.toString();
  }

  /**
   * Gets the name of this action.
   *
   * @return  The name of this action.
   */
  public String getActionName() {
    // The default is the fully qualified class name. EmptySlot and FillSlot override it with short
    // names.
    return getClass().getName();
  }
}
