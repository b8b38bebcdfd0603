package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.MutableExpression;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * <p>This class can be used to modify string, numerical or array attributes.
 * The attributes may be modified with the value of another expression.</p>
 */

public class ModifyExpression
        extends ActionImpl
{

    /** Class version string       **/
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/ModifyExpression.java#2 $$Change: 651448 $";

    //----------------------------------
    // Resource bundle
    //----------------------------------
    /** The Resource Bundle name  **/

    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
    /** The Resource Bundle  **/

    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //----------------------------------
    // Initialization Parameter Names
    //----------------------------------

    /** Operator parameter. This is a required initialization parameter,
     *  which can have one of the following values:
     *  assign, append, appendOnce, appendAll, add, subtract.
     **/
    public static final String PARAM_OPERATOR = "operator";
    /** The modified attribute that will change value.
     **/
    public static final String PARAM_MODIFIED = "modified";
    /** A modifier expression. This is what is used to modify the value
     *  of the modified expression.
     **/
    public static final String PARAM_MODIFIER = "modifier";

    //========================================
    // Operator values

    public static final String OPERATOR_VALUE_ASSIGN = "assign";
    public static final String OPERATOR_VALUE_APPEND = "append";
    public static final String OPERATOR_VALUE_APPEND_ONCE = "appendOnce";
    public static final String OPERATOR_VALUE_APPEND_ALL = "appendAll";
    public static final String OPERATOR_VALUE_ADD = "add";
    public static final String OPERATOR_VALUE_SUBTRACT = "subtract";


    /**
     * Returns the operator's code, as passed to MutableExpression.modifyValue,
     * from the operator parameter value.
     */
    int getOperator(ProcessExecutionContext pContext)
            throws ProcessException {

        // Resolved on every execution, so a bad operator value fails only when the action runs,
        // not at initialization.
        String value = (String) getParameterValue(PARAM_OPERATOR, pContext);
        value = StringUtils.toLowerCase(value);

        // Matching ignores case, so "APPENDONCE" is accepted. The codes 1 to 6 follow the order
        // assign, append, appendOnce, appendAll, add, subtract. MutableExpression.modifyValue
        // receives them directly, so that numbering must stay fixed.
        if (value.equalsIgnoreCase(OPERATOR_VALUE_ASSIGN))
            return 1;
        else if (value.equalsIgnoreCase(OPERATOR_VALUE_APPEND))
            return 2;
        else if (value.equalsIgnoreCase(OPERATOR_VALUE_APPEND_ONCE))
            return 3;
        else if (value.equalsIgnoreCase(OPERATOR_VALUE_APPEND_ALL))
            return 4;
        else if (value.equalsIgnoreCase(OPERATOR_VALUE_ADD))
            return 5;
        else if (value.equalsIgnoreCase(OPERATOR_VALUE_SUBTRACT))
            return 6;
        // Unknown operator value
        Object args[] = {value, OPERATOR_VALUE_ASSIGN, OPERATOR_VALUE_APPEND, OPERATOR_VALUE_APPEND_ONCE,
                                OPERATOR_VALUE_APPEND_ALL, OPERATOR_VALUE_ADD, OPERATOR_VALUE_SUBTRACT};

        // The rejected value comes first in the message arguments, followed by every accepted
        // operator.
        throw new ProcessException
                (ResourceUtils.getMsgResource("modifyExpressionInvalidOperatorValue", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    //==========================================
    // Initialization methods
    //==========================================

  /*************************************************************************
   * Initializes the action instance.
   * @param pParameters Action's parameters: operator, modified and modifier, all required
   **/
  public void initialize(Map pParameters)
    throws ProcessException
  {
    // All three parameters are required. The operator must be a String, the modified parameter
    // must be a mutable expression, and the modifier may be any type.
    storeRequiredParameter(pParameters, PARAM_OPERATOR, String.class);
    storeRequiredMutableParameter(pParameters, PARAM_MODIFIED);
    storeRequiredParameter(pParameters, PARAM_MODIFIER, Object.class);
  }

    //============================================
    // Action methods
    //============================================

  /*************************************************************************
   * This method does the actual job this Action is supposed to do.
   * It checks and modifies the corresponding expression.
   * @param pContext A Job execution context object to process.
   */
  protected void executeAction(ProcessExecutionContext pContext)
    throws ProcessException {
      int operatorValue = getOperator(pContext);
      Object modifierValue = getParameterValue(PARAM_MODIFIER, pContext);

      // The cast relies on initialize having stored this parameter as a mutable expression.
      MutableExpression modifiedExpression = (MutableExpression)getParameterExpression(PARAM_MODIFIED);
      // The modifier value is passed as resolved; checking its type against the operator is left
      // to the expression.
      modifiedExpression.modifyValue(pContext, operatorValue, modifierValue);
  } //end of executeAction(pContext) method


  /**
   * The name under which this action is identified.
   */
  public String getActionName() {
      return "modify";
  }

}   // end of class
