package atg.markers.bp.droplet;

import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessManager;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Adds a business process marker.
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
 *   <td>duplicationMode
 *   <td>java.lang.String
 *   <td>no
 *   <td>the duplication mode (dedup, dedupInPlace or none)
 * <tr valign="top">
 *   <td>markerItemType
 *   <td>java.lang.String
 *   <td>no
 *   <td>repository item type to be used for marker
 * <tr valign="top">
 *   <td>markerPropertyName
 *   <td>java.lang.String
 *   <td>no
 *   <td>name of property on profile/order which is used to establish an
 *       association between the marker repository item and the profile/order
 *       repository item it is associated with
 *
 * @see atg.markers.bp.BusinessProcessManager#addBusinessProcessStage
 *
 */
public class AddBusinessProcessStage 
  extends BusinessProcessDroplet
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/droplet/AddBusinessProcessStage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Adds a business process marker.
   */
  public String doService(DynamoHttpServletRequest req,
                          DynamoHttpServletResponse res)
    throws MarkerException, ServletException, IOException
  {
    // get the input parameters
    BusinessProcessManager bpm = getBusinessProcessManager();
    // The name falls back to the configured default when the parameter is absent or empty. The
    // stage has no such fallback and may be null.
    String businessProcessName = getBusinessProcessName(req);
    String businessProcessStage = getBusinessProcessStage(req);
    
    if (isLoggingDebug())
    {
      logDebug("attempting to add a business process marker : "
               + "BPName is: "    + businessProcessName
               + " BPStage is: "  + businessProcessStage
               );
    }
    
    // add the business process marker
    RepositoryItem marker = bpm.addBusinessProcessStage(businessProcessName,
                                                        businessProcessStage,
                                                        getData(req),
                                                        getMarkerItemType(req),
                                                        getMarkerPropertyName(req),
                                                        getExtendedProperties(req,res),
                                                        getDuplicationMode(req));
    // Set before returning so the body of the "output" open parameter can read the new marker as
    // "marker". The duplication mode, item type and property name are passed on as given, and a
    // missing one is not replaced here.
    req.setParameter("marker", marker);
    return "output";
  }

}
