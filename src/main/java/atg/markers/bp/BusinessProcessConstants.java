package atg.markers.bp;

import atg.markers.MarkerConstants;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * This is an interface holding constants of the business process module
 *
 */
public interface BusinessProcessConstants
  extends MarkerConstants
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessConstants.java#2 $$Change: 651448 $";

  // resource bundle name
  public static final String BUSINESS_PROCESS_RESOURCE_NAME =
    "atg.markers.bp.BusinessProcessResources";

  /**
   * The bundle is loaded once, when the interface is initialised, using the licensed default
   * locale. If the bundle is missing, initialisation fails for every class that implements this
   * interface.
   */
  public static final ResourceBundle sBusinessProcessResourceBundle =
    ResourceBundle.getBundle(BUSINESS_PROCESS_RESOURCE_NAME,
    LangLicense.getLicensedDefault());


}
