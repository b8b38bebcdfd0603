package atg.markers.bp.scenario;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Scenario action that removes business process markers.
 *
 *<br><br>
 *<b>Optional Parameters:</b>
 * <table border="border">
 * <tr valign="top">
 *   <th>param
 *   <th>class
 *   <th>description
 * <tr valign="top">
 *   <td>data
 *   <td>java.lang.String
 *   <td>arbitrary string associated with the marker
 * <tr valign="top">
 *   <td>markerPropertyName
 *   <td>java.lang.String
 *   <td>name of property on profile/order which is used to establish an
 *       association between the marker repository item and the profile/order
 *       repository item it is associated with
 *
 */
public 
class RemoveBusinessProcessStage extends BusinessProcessStageAction
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/RemoveBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------
  
  /**
   * This allows for symbolically removing all markers that match
   * when there is no data provided.
   */
  protected String getData(ProcessExecutionContext pContext)
    throws ProcessException
  {
    // if no data is provided, get all markers that match
    if (!doesParameterExist("data"))
    {
      // Returned only when the data parameter was never configured. A configured data parameter,
      // even one that evaluates to empty, goes through super.getData instead.
      return "!_anyvalue_!";
    }
    else
    {
      return super.getData(pContext);
    }
  }
  
  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * remove previous marker(s)
   */
  protected 
  void doBusinessProcessStageAction
  (ProcessExecutionContext pContext, 
   String pBusinessProcessName, 
   String pBusinessProcessStage)
  throws ProcessException
  {
    // The cast relies on setMarkerConfiguration, which rejects every other configuration type.
    BusinessProcessScenarioConfiguration config = 
      (BusinessProcessScenarioConfiguration)getMarkerConfiguration();                                                                           
    BusinessProcessManager bpm = config.getBusinessProcessManager();
    
    if (config.isLoggingDebug())
    {
      config.logDebug("attempting to remove a business process marker");
    }
    
    try
    {
      // The removal count returned by the manager is discarded, and the action produces no output.
      // Data comes from the overridden getData, so an unconfigured data parameter sends the
      // any-value token.
      bpm.removeBusinessProcessStage(pBusinessProcessName, 
                                     pBusinessProcessStage, 
                                     getData(pContext), 
                                     getMarkerPropertyName(pContext),
                                     getExtendedProperties(pContext));
    }
    catch (MarkerException exc)
    {
      // doBusinessProcessStageAction declares only ProcessException, so the marker failure is
      // wrapped with its cause kept.
      throw new ProcessException(exc);
    }
  }

}
