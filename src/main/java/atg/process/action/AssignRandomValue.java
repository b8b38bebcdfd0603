package atg.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.MutableExpression;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Provides a simple action that assigns a random value between 0 and
 * 1 (using Math.random) to the property indicated by the "modified" parameter.
 */
public class AssignRandomValue extends ActionImpl {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/AssignRandomValue.java#2 $" +
    "$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());
  
  /**
   * String constant used to refer to the "modified" parameter, which
   * is configured when this action is initialized and used during execution
   * to determine which property on which to set a random value.
   */
  public static final String PARAM_MODIFIED = "modified";
   
  /**
   * Configures the action with the given parameter expressions.
   *
   * @param pParameters a Map of property expressions
   * @exception ProcessException if the given parameters cannot be interpreted
   * according to the rules of the Action type.
   */
  public void initialize (Map pParameters) throws ProcessException {
    // Store the expression pointing to the "modified" property.
    storeRequiredMutableParameter(pParameters,PARAM_MODIFIED);  
  }

  /**
   * Sets the "modified" property to a random value.
   */
  protected void executeAction (ProcessExecutionContext pContext) throws ProcessException {
  	// Assign a new random value to the property
    Double randomValue = new Double(Math.random());
    // The cast holds because initialize stores this parameter only through
    // storeRequiredMutableParameter. initialize must run first; otherwise this is null.
    MutableExpression modifiedExpression = 
      (MutableExpression)getParameterExpression(PARAM_MODIFIED);
    // Math.random yields a value from 0.0 inclusive up to 1.0 exclusive.
    modifiedExpression.modifyValue(pContext,1,randomValue);
  }
  
  /**
   * @return the name associated with this action: setRandom
   */
  public String getActionName () {
    // This name appears in toString output and in the configure error message.
    return "setRandom";
  }  
}
