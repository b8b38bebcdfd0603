package atg.markers.bp.droplet;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Matches the most recent business process marker against the business
 * process name and stage. When a marker matches, it is set as the
 * <code>marker</code> output parameter.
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
 * @see atg.markers.bp.BusinessProcessManager#matchMostRecentBusinessProcessStage
 *
 */
public class MostRecentBusinessProcessStage 
  extends BusinessProcessDroplet
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/droplet/MostRecentBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Tests the most recent business process marker for a match.
   */
  public String doService(DynamoHttpServletRequest req,
                          DynamoHttpServletResponse res)
    throws MarkerException, ServletException, IOException
  {
    // get input parameters
    BusinessProcessManager bpm = getBusinessProcessManager();
    // Same name fallback as the other droplets: an absent or empty name becomes the configured
    // default. These are locals, so nothing is kept between requests.
    String mBusinessProcessName = getBusinessProcessName(req);
    String mBusinessProcessStage = getBusinessProcessStage(req);
    
    if (isLoggingDebug())
    {
      logDebug("attempting to test for business process marker: "
               + "BPName is: "    + mBusinessProcessName
               + " BPStage is: "  + mBusinessProcessStage
               );
    }
    
    // attempt to match the most recent business process marker
    RepositoryItem marker =
      bpm.matchMostRecentBusinessProcessStage(mBusinessProcessName,
                                              mBusinessProcessStage,
                                              getData(req),
                                              getMarkerPropertyName(req),
                                              getExtendedProperties(req,res));
    
    // A null marker from the manager means no match. "marker" is set only on the "true" path, so
    // the body of the "false" open parameter has no marker to read.
    if (marker != null)
    {
      req.setParameter("marker", marker);
      return "true";
    }
    else
    {
      return "false";
    }
  }

}
