package atg.markers.bp.scenario;

import atg.core.util.ResourceUtils;
import atg.markers.MarkerConstants;
import atg.markers.bp.BusinessProcessConstants;
import atg.markers.scenario.MarkerAction;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;

import java.util.Map;

/**
 * An abstract class for actions that work with Business Process Markers.
 *
 * <br><br>
 * <b>Parameters</b> (key and value are required, the rest are optional)<b>:</b>
 * <table border="border">
 * <tr valign="top">
 *   <th>param
 *   <th>class
 *   <th>description
 * <tr valign="top">
 *   <td>key
 *   <td>java.lang.String
 *   <td>the business process name
 * <tr valign="top">
 *   <td>value
 *   <td>java.lang.String
 *   <td>the business process stage
 * <tr valign="top">
 *   <td>data
 *   <td>java.lang.String
 *   <td>arbitrary string associated with the marker
 * <tr valign="top">
 *   <td>duplicationMode
 *   <td>java.lang.String
 *   <td>the duplication mode (dedup, dedupInPlace or none)
 * <tr valign="top">
 *   <td>markerItemType
 *   <td>java.lang.String
 *   <td>repository item type to be used for marker
 * <tr valign="top">
 *   <td>markerPropertyName
 *   <td>java.lang.String
 *   <td>name of property on profile/order which is used to establish an
 *       association between the marker repository item and the profile/order
 *       repository item it is associated with
 *
 * @see atg.markers.bp.BusinessProcessConstants
 * @see atg.markers.scenario.MarkerAction
 *
 */
public abstract
class BusinessProcessStageAction
  extends MarkerAction
  implements BusinessProcessConstants
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/BusinessProcessStageAction.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------
  
  protected
  void setMarkerConfiguration(Object pConfiguration)
    throws ProcessException
  {
    // Rejecting other configuration types here is what lets subclasses cast
    // getMarkerConfiguration() without checking it again.
    try
    {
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
   * Stores the action parameters and validates the key and value
   * parameters when they can already be evaluated.
   */
  public 
  void initialize
  (Map pParameters)
    throws ProcessException
  {
    // The logging check below reads mMarkerConfiguration, so the configuration must already be set
    // when initialize runs.
    super.initialize(pParameters);
    
    if(mMarkerConfiguration.isLoggingDebug())
    {
      mMarkerConfiguration.logDebug("BusinessProcessStageToItem initialize started");
    }

    //store the required parameters
    storeRequiredParameter(pParameters, "key", String.class);
    // key carries the business process name and value the stage. doAction reads them in that
    // order.
    storeRequiredParameter(pParameters, "value", String.class);
    
    // check optional parameters
    storeOptionalParameter(pParameters, "data", String.class);
    // Optional parameters may be left out. RemoveBusinessProcessStage relies on being able to tell
    // whether data was configured at all.
    storeOptionalParameter(pParameters, "duplicationMode", String.class);

    // optional parameters for marker attachment
    storeOptionalParameter(pParameters, "markerItemType", String.class);
    storeOptionalParameter(pParameters, "markerPropertyName", String.class);

    String error;
    Expression expression;
    String[] msgArgs;
    String value;
    
    // for key
    expression = getParameterExpression("key");

    // check for param which evaluate early to null or empty
    // so they can be caught here during configuration
    if (expression.canGetValue(null))
    {
      // Only expressions that evaluate without a process context, such as constants, are checked
      // here. Context-dependent ones are not validated until run time and may still yield null or
      // empty then.
      value = (String)expression.getValue(null);
      
      // Whitespace only counts as missing, e.g. "  " fails just like null.
      if ( (value == null) || (value.trim().length() == 0) )
      {
        // The message names the manager argument, businessProcessName, not the parameter key.
        msgArgs = new String[] {"businessProcessName"};
        error = 
          ResourceUtils.getMsgResource("MISSING_REQUIRED_PARAM", 
                                       "atg.markers.UserResources", 
                                       MarkerConstants.sResourceBundle, 
                                       msgArgs);

        if (mMarkerConfiguration.isLoggingError())
        {
          mMarkerConfiguration.logError(error);
        }

        // Throwing here stops initialization instead of waiting for the action to run.
        throw new ProcessException(error);
      }
    }

    // for value
    expression = getParameterExpression("value");

    // check for param which evaluate early to null or empty
    // so they can be caught here during configuration
    if (expression.canGetValue(null))
    {
      // Same check for the stage, reported as businessProcessStage.
      value = (String)expression.getValue(null);
      
      if ( (value == null) || (value.trim().length() == 0) )
      {
        msgArgs = new String[] {"businessProcessStage"};
        error = 
          ResourceUtils.getMsgResource("MISSING_REQUIRED_PARAM", 
                                       "atg.markers.UserResources", 
                                       MarkerConstants.sResourceBundle, 
                                       msgArgs);

        if (mMarkerConfiguration.isLoggingError())
        {
          mMarkerConfiguration.logError(error);
        }

        throw new ProcessException(error);
      }
    }

  }

  /**
   * Runs the business process stage action with the name from the key
   * parameter and the stage from the value parameter.
   */
  public
  void doAction
  (ProcessExecutionContext pContext)
    throws ProcessException
  {
    // The name comes from key and the stage from value. These are locals despite the m prefix.
    String mBusinessProcessName  = getKey(pContext);
    String mBusinessProcessStage = getValue(pContext);
    
    doBusinessProcessStageAction(pContext, 
                                 mBusinessProcessName,
                                 mBusinessProcessStage);
  }
  
  protected 
  abstract
  void doBusinessProcessStageAction
  (ProcessExecutionContext pContext,
   String pBusinessProcessName, 
   String pBusinessProcessStage)
    throws ProcessException;

}
