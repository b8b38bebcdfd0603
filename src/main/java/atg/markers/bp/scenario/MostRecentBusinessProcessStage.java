package atg.markers.bp.scenario;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.filter.Filter;
import atg.repository.RepositoryItem;

/**
 * Scenario filter that determines whether the most recent business process
 * marker matches the business process name and stage.
 *
 * <br><br>
 * <b>Optional Parameters:</b>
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
public class MostRecentBusinessProcessStage
  extends HasBusinessProcessStage
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/MostRecentBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * evaluate previous marker(s)
   */
  protected 
  Filter evaluate(ProcessExecutionContext pContext)
  throws ProcessException
  {
    // Replaces the inherited evaluate entirely. It tests only the most recent marker, not whether
    // any matching marker exists.
    BusinessProcessScenarioConfiguration config = 
      (BusinessProcessScenarioConfiguration)getMarkerConfiguration();

    BusinessProcessManager bpm = config.getBusinessProcessManager();

    if (config.isLoggingDebug())
    {
      config.logDebug("attempting to test for a business process marker");
    }
    
    String businessProcessName  = getBusinessProcessName(pContext);
    String businessProcessStage = getBusinessProcessStage(pContext);
    
    try
    {
      RepositoryItem marker = bpm.matchMostRecentBusinessProcessStage(businessProcessName, 
                                                                      businessProcessStage, 
                                                                      getData(pContext), 
                                                                      getMarkerPropertyName(pContext),
                                                                      getExtendedProperties(pContext));
    
      // A null marker means the most recent marker did not match. The marker itself is not passed
      // on, only TRUE or FALSE.
      if (marker != null)
      {
        return Filter.TRUE;
      }
      else
      {
        return Filter.FALSE;      
      }
    }
    catch (MarkerException exc)
    {
      // evaluate declares only ProcessException, so the marker failure is wrapped with its cause
      // kept.
      throw new ProcessException(exc);
    }
    
  }
  
}
