package atg.markers.bp.droplet;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.markers.MarkerException;
import atg.markers.bp.BusinessProcessConstants;
import atg.markers.bp.BusinessProcessManager;
import atg.markers.droplet.MarkerDroplet;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * This is the base class for all business process marker droplets.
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
 *   <td>businessProcessName
 *   <td>java.lang.String
 *   <td>yes
 *   <td>name of the business process group for the marker
 * <tr valign="top">
 *   <td>businessProcessStage
 *   <td>java.lang.String
 *   <td>yes
 *   <td>name of the business process stage for the marker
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
 * @see atg.markers.bp.BusinessProcessManager
 * @see atg.markers.droplet.MarkerDroplet
 *
 */
public 
abstract class BusinessProcessDroplet
  extends MarkerDroplet
  implements BusinessProcessConstants
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/droplet/BusinessProcessDroplet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------
  
  public static final ParameterName BPNAME_PARAM  = 
    ParameterName.getParameterName("businessProcessName");
  /**
   * Request parameter names read by every subclass. validateInput reports missing parameters by
   * these names.
   */
  public static final ParameterName BPSTAGE_PARAM = 
    ParameterName.getParameterName("businessProcessStage");

  //-------------------------------------
  // Member variables
  //-------------------------------------

  protected BusinessProcessManager mBusinessProcessManager;
  /**
   * Read only by getBusinessProcessName, when the request gives no name or an empty one. If this
   * is left null, a missing name fails validateInput.
   */
  protected String mDefaultBusinessProcessName;
  
  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * This method sets the value of the businessProcessManager Nucleus
   * component which communicates the external API of this subsystem.
   */
  public void setBusinessProcessManager
    (BusinessProcessManager pBusinessProcessManager)
  {
    mBusinessProcessManager = pBusinessProcessManager;
  }
    
  /**
   * This method returns the value of the businessProcessManager Nucleus
   * component which communicates the external API of this subsystem.
   */
  public BusinessProcessManager getBusinessProcessManager()
  {
    return mBusinessProcessManager;
  }

  /**
   * This property sets the default business process name
   * which should be used when a name has not been provided
   * as an input parameter.
   * 
   * @beaninfo description: the default business process name
   *           for use by the droplet when not provided
   *           as an input parameter.
   */
  public void
    setDefaultBusinessProcessName(String pDefaultBusinessProcessName)
  {
    mDefaultBusinessProcessName = pDefaultBusinessProcessName;
  }

  /**
   * This property retrieves the default business process name
   * which should be used when a name has not been provided
   * as an input parameter.
   */  
  public String getDefaultBusinessProcessName()
  {
    return mDefaultBusinessProcessName;
  }
  
  //-------------------------------------
  // Methods
  //-------------------------------------

  protected String getBusinessProcessName(DynamoHttpServletRequest req)
  	throws MarkerException
  {
    // Resolves the name from the request, or falls back to the configured default.
    String returnObj = null;

    try
    {
      // A parameter of any type other than String ends up in the catch below and surfaces as a
      // MarkerException, not a ClassCastException.
      returnObj = (String) req.getObjectParameter(BPNAME_PARAM);
    }
    catch (ClassCastException exc)
    {
      // The message arguments are the parameter name and the expected type, e.g.
      // businessProcessName and String.
      String[] msgArgs = {BPNAME_PARAM.getName(), "String"};
      String error = 
        ResourceUtils.getMsgResource("PARAM_NOT_VALID",
                                     "atg.markers.UserResources",
                                     sResourceBundle,
                                     msgArgs);
      throw new MarkerException(error);
    }
    
    // check for the two ways a name can be missing
    if (StringUtils.isEmpty(returnObj))
    {
      // the name will be the default name
      returnObj = getDefaultBusinessProcessName();
    }
    
    // Still null when neither the parameter nor the default is set, which validateInput reports as
    // missing.
    return returnObj;
  }

  protected String getBusinessProcessStage(DynamoHttpServletRequest req)
    throws MarkerException
  {
    String returnObj = null;

    try
    {
      // Unlike the name, the stage has no default. An absent parameter gives null, and an empty
      // string is returned unchanged.
      returnObj = (String) req.getObjectParameter(BPSTAGE_PARAM);
    }
    catch (ClassCastException exc)
    {
      String[] msgArgs = {BPSTAGE_PARAM.getName(), "String"};
      String error = 
        ResourceUtils.getMsgResource("PARAM_NOT_VALID",
                                     "atg.markers.UserResources",
                                     sResourceBundle,
                                     msgArgs);
      throw new MarkerException(error);
    }

    return returnObj;
  }
  
  /* (non-Javadoc)
   * @see atg.markers.droplet.MarkerDroplet#validateInput(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
   */
  protected 
  void validateInput
  (DynamoHttpServletRequest req, DynamoHttpServletResponse res)
    throws MarkerException
  {
    // Both parameters are checked before anything is thrown, so one exception lists every missing
    // parameter instead of only the first.
    StringBuffer errorMsg = new StringBuffer();
    
    // check for business process name param
    String bpName = getBusinessProcessName(req);
    if (bpName == null)
    {
      String[] msgArgs = {BPNAME_PARAM.getName()};
      errorMsg.append(ResourceUtils.getMsgResource
                      ("PARAM_NOT_FOUND",
                       "atg.markers.UserResources",
                       sResourceBundle,
                       msgArgs
                       ));
      // Separates the two messages when both parameters are missing.
      errorMsg.append(" ");
    }
    
    // check for business process stage param
    String bpStage = getBusinessProcessStage(req);
    if (bpStage == null)
    {
      String[] msgArgs = {BPSTAGE_PARAM.getName()};
      errorMsg.append(ResourceUtils.getMsgResource
                      ("PARAM_NOT_FOUND",
                       "atg.markers.UserResources",
                       sResourceBundle,
                       msgArgs
                       ));
    }
    
    // throw an exception if there is an error message
    if (errorMsg.length() != 0)
    {
      throw new MarkerException(errorMsg.toString());
    }
  }
}
