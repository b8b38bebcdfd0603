/*
 * Abstract scenario filter that reads a business process name from its first expression operand
 * and a stage from its second, for subclasses to pass to the business process manager. The
 * configuration setter narrows the shared mMarkerConfiguration field to the business process
 * configuration type. The getters later use that field for debug logging, so the configuration
 * must be set before either getter runs. Each getter returns null when its operand is absent or
 * cannot be evaluated in the given context.
 */
package atg.markers.bp.scenario;

import atg.core.util.ResourceUtils;
import atg.markers.MarkerConstants;
import atg.markers.scenario.MarkerExpressionFilter;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;

/**
 * An extension to MarkerExpressionFilter, this class adds functionality specific
 * to business process markers.
 *
 * This filter should not be used outside the scenario configuration framework.
 *
 * @see atg.markers.scenario.MarkerExpressionFilter
 * @see atg.markers.bp.BusinessProcessManager
 *
 */
public abstract
class BusinessProcessExpressionFilter
  extends MarkerExpressionFilter
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/BusinessProcessExpressionFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  protected
  void setMarkerConfiguration(Object pConfiguration)
    throws ProcessException
  {
    try
    {
      // The cast is the only type check. A ClassCastException here is turned into a localized
      // ProcessException that names the required configuration class.
      mMarkerConfiguration = (BusinessProcessScenarioConfiguration)pConfiguration;
    }
    catch (ClassCastException exc)
    {
      String[] args = {"atg.markers.bp.scenario.BusinessProcessScenarioConfiguration"};
      String error = 
        ResourceUtils.getMsgResource("WRONG_TYPE_SCENARIO_CONFIGURATION",
                                     "atg.markers.UserResources",
                                     MarkerConstants.sResourceBundle,
                                     args);
      
      throw new ProcessException(error);
    }
  }
  
  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * The first operand is an Expression evaluating to a String.
   *
   * @return the business process name or null if not present
   */
  protected 
  String getBusinessProcessName
  (ProcessExecutionContext pContext)
  throws ProcessException
  {
    Expression[] operands = getOperands();

    // With no operands there is no name to read, so null is returned; the subclasses shown pass it
    // on to the manager as it is.
    if ((operands == null) || (operands.length == 0))
    {
      return null;
    }
    
    Expression expression = operands[0];
    String value = null;

    // When the expression cannot yield a value in this context, value stays null and is returned
    // without logging.
    if (expression.canGetValue(pContext))
    {
      // The cast assumes the operand evaluates to a String. Any other type throws a
      // ClassCastException, which is not caught here.
      value = (String)expression.getValue(pContext);

      // Null, empty and non-empty values are logged separately, so a blank name can be told apart
      // from a missing one.
      if (mMarkerConfiguration.isLoggingDebug())
      {
        if (value == null)
        {
          mMarkerConfiguration.logDebug("expression BusinessProcessName is null");
        }
        else if (value.length() == 0)
        {
          mMarkerConfiguration.logDebug("expression BusinessProcessName length is 0");
        }
        else
        {
          mMarkerConfiguration.logDebug("expression BusinessProcessName is "
                                        + value);
        }          
      }
    }

    return value;
  }

  protected
  String getBusinessProcessStage(ProcessExecutionContext pContext)
    throws ProcessException
  {
    Expression[] operands = getOperands();

    // The stage is the second operand, so a filter given only a name (one operand) yields a null
    // stage.
    if ((operands == null) || (operands.length < 2))
    {
      return null;
    }
    
    Expression expression = operands[1];
    String value = null;
    
    if (expression.canGetValue(pContext))
    {
      value = (String)expression.getValue(pContext);

      if (mMarkerConfiguration.isLoggingDebug())
      {
        if (value == null)
        {
          mMarkerConfiguration.logDebug("expression BusinessProcessStage is null");
        }
        else if (value.length() == 0)
        {
          mMarkerConfiguration.logDebug("expression BusinessProcessStage length is 0");
        }
        else
        {
          mMarkerConfiguration.logDebug("expression BusinessProcessStage is "
                                        + value);
        }          
      }
    }

    return value;
  }
}
