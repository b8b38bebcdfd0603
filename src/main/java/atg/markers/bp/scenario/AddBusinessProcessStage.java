package atg.markers.bp.scenario;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Scenario action that adds a business process marker to the appropriate profile or order. 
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
 */
public 
class AddBusinessProcessStage extends BusinessProcessStageAction
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/AddBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * add a business process marker
   */
  protected 
  void doBusinessProcessStageAction
  (ProcessExecutionContext pContext, 
   String pBusinessProcessName, 
   String pBusinessProcessStage)
  throws ProcessException
  {
    // The cast relies on setMarkerConfiguration in BusinessProcessStageAction, which rejects every
    // other configuration type.
    BusinessProcessScenarioConfiguration config = 
      ((BusinessProcessScenarioConfiguration)getMarkerConfiguration());
    BusinessProcessManager bpm = config.getBusinessProcessManager();
    
    if (config.isLoggingDebug())
    {
      config.logDebug("attempting to add a business process marker");
    }
    
    try
    {
      // The marker returned by the manager is not used; the action only records the stage.
      // Optional parameters that are not configured are passed on as whatever the getters return.
      bpm.addBusinessProcessStage(pBusinessProcessName, 
                                  pBusinessProcessStage, 
                                  getData(pContext), 
                                  getMarkerItemType(pContext), 
                                  getMarkerPropertyName(pContext),
                                  getExtendedProperties(pContext),
                                  getDuplicationMode(pContext));
    }
    catch (MarkerException exc)
    {
      // doBusinessProcessStageAction declares only ProcessException, so the marker failure is
      // wrapped with its cause kept.
      throw new ProcessException(exc);
    }
  }

}
