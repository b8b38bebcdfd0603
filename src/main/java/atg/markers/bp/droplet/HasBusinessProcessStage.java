package atg.markers.bp.droplet;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Determines whether a marker with the matching business 
 * process marker name and stage exists.  
 *
 *<br><br>
 *<b>Input Parameters:</b>
 * <table border="border">
 * <tr valign="top">
 *   <th>param
 *   <th>class
 *   <th>required
 *   <th>description
 * <tr valign="top">
 *   <td>data
 *   <td>java.lang.String
 *   <td>yes
 *   <td>arbitrary string associated with the marker
 * <tr valign="top">
 *   <td>markerPropertyName
 *   <td>java.lang.String
 *   <td>no
 *   <td>name of property on profile/order which is used to establish an
 *       association between the marker repository item and the profile/order
 *       repository item it is associated with
 *
 * @see atg.markers.bp.BusinessProcessManager#hasBusinessProcessStage
 *
 */
public class HasBusinessProcessStage 
  extends BusinessProcessDroplet
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/droplet/HasBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  public String doService(DynamoHttpServletRequest req,
                          DynamoHttpServletResponse res)
    throws MarkerException, ServletException, IOException
  {
    // get input parameters
    BusinessProcessManager bpm = getBusinessProcessManager();
    // Locals despite the m prefix, so nothing is stored on the droplet between requests.
    String mBusinessProcessName = getBusinessProcessName(req);
    String mBusinessProcessStage = getBusinessProcessStage(req);
    
    if (isLoggingDebug())
    {
      logDebug("attempting to test for business process marker: "
               + "BPName is: "    + mBusinessProcessName
               + " BPStage is: "  + mBusinessProcessStage
               );
    }

    // Renders the "true" or "false" open parameter. Unlike MostRecentBusinessProcessStage, no
    // marker is exposed, only whether one matched. The name falls back to the configured default
    // when it is absent or empty.
    if (bpm.hasBusinessProcessStage(mBusinessProcessName,
                                    mBusinessProcessStage,
                                    getData(req),
                                    getMarkerPropertyName(req),
                                    getExtendedProperties(req,res)))
    {
      // found a repository item (marker) that matched
      return "true";
    }
    else
    {
      // no repository items (marker) matched
      return "false";
    }
  }

}
