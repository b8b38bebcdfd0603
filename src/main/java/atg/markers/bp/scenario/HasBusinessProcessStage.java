package atg.markers.bp.scenario;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.filter.Filter;

/**
 * Scenario filter that returns true if a repository item of type marker is found that indicates the presence of a business process marker or markers.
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
 *
 */
public class HasBusinessProcessStage
  extends BusinessProcessExpressionFilter
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/HasBusinessProcessStage.java#2 $$Change: 651448 $";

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
    // The cast relies on setMarkerConfiguration, which accepts only a
    // BusinessProcessScenarioConfiguration.
    BusinessProcessManager bpm = 
      ((BusinessProcessScenarioConfiguration)mMarkerConfiguration).getBusinessProcessManager();
    
    if (mMarkerConfiguration.isLoggingDebug())
    {
      mMarkerConfiguration.logDebug("attempting to test for a business process marker");
    }
    
    // Either value may be null when its operand is missing or cannot be evaluated. It is passed to
    // the manager as is, with no default name, unlike the droplets.
    String mBusinessProcessName  = getBusinessProcessName(pContext);
    String mBusinessProcessStage = getBusinessProcessStage(pContext);
    
    try
    {
      boolean hasMarker = bpm.hasBusinessProcessStage(mBusinessProcessName,
                                                      mBusinessProcessStage,
                                                      getData(pContext),
                                                      getMarkerPropertyName(pContext),
                                                      getExtendedProperties(pContext));
      // found a repository item (marker) that matched
      if (hasMarker)
      {
        return Filter.TRUE;
      }
      // cannot find repository item (marker)
      return Filter.FALSE;
    }
    catch (MarkerException exc)
    {
      // evaluate declares only ProcessException, so the marker failure is wrapped with its cause
      // kept.
      throw new ProcessException(exc);
    }    
  }
  
}
