package atg.markers.bp.droplet;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Removes business process markers with matching business process name, 
 * stage and data.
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
 * @see atg.markers.bp.BusinessProcessManager#removeBusinessProcessStage
 *
 */
public class RemoveBusinessProcessStage 
  extends BusinessProcessDroplet
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/droplet/RemoveBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * remove previous marker(s) that match
   */
  public String doService(DynamoHttpServletRequest req,
                          DynamoHttpServletResponse res)
    throws MarkerException, ServletException, IOException
  {
    // get the input parameters
    BusinessProcessManager bpm = getBusinessProcessManager();
    String businessProcessName = getBusinessProcessName(req);
    String businessProcessStage = getBusinessProcessStage(req);
    
    // Unlike the scenario action of the same name, data is passed as the request gives it. No
    // any-value token is substituted when data is absent.
    if (isLoggingDebug())
    {
      logDebug("attempting to remove a business process marker: "
               + "BPName is: "    + businessProcessName
               + " BPStage is: "  + businessProcessStage
               );
    }
    
    // remove the business process marker
    int markerCount = bpm.removeBusinessProcessStage(businessProcessName, 
                                                     businessProcessStage, 
                                                     getData(req),
                                                     getMarkerPropertyName(req),
                                                     getExtendedProperties(req,res));
    
    // The manager returns the count as an int. It is boxed because request parameters are objects,
    // and the "output" body reads it as "markerCount".
    req.setParameter("markerCount", new Integer(markerCount));
    
    return "output";
  }

}
