package atg.markers.droplet;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.markers.MarkerConstants;
import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.nucleus.naming.ParameterName;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

/**
 * This is an abstract servlet used by classes
 * that perform operations on item markers.
 *
 * Request parameters include the item or item id and a repository marker manager.
 *
 * Optional parameters include a marker property name, a marker item type, a marked item type,
 * and a duplication mode.
 * These default to values set in the properties file for this class.
 *
 */

public abstract class MarkerDroplet extends DynamoServlet implements MarkerConstants {

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/droplet/MarkerDroplet.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Request parameter names
  // -------------------------------------
  public static final ParameterName ITEM_PARAM = ParameterName.getParameterName("item");
  /**
   * Either this or the item parameter is enough to pass validation. When both are given, the
   * removal droplets use the id and ignore the item.
   */
  public static final ParameterName ITEM_ID_PARAM = ParameterName.getParameterName("itemId");
  public static final ParameterName DUPLICATION_MODE_PARAM = ParameterName.getParameterName("duplicationMode");
  public static final ParameterName KEY_PARAM = ParameterName.getParameterName("key");
  public static final ParameterName VALUE_PARAM = ParameterName.getParameterName("value");
  public static final ParameterName DATA_PARAM = ParameterName.getParameterName("data");
  public static final ParameterName MARKER_PROPERTY_NAME_PARAM = ParameterName.getParameterName("markerPropertyName");
  public static final ParameterName MARKER_ITEM_TYPE_PARAM = ParameterName.getParameterName("markerItemType");
  public static final ParameterName MARKED_ITEM_TYPE_PARAM = ParameterName.getParameterName("markedItemType");
  public static final ParameterName MARKER_MANAGER_PARAM = ParameterName.getParameterName("markerManager");
  public static final ParameterName MARKER_EXTPROPS_PARAM = ParameterName.getParameterName("extendedProperties");

  // -------------------------------------
  // Request output parameter names
  // -------------------------------------
  public static final String ERROR_MSG_PARAM = "errorMsg";

  /**
   * Output parameter names set on the request for the oparam being rendered. markerCount is set by
   * the removal droplets before they return the output oparam.
   */
  public final static String MARKER_COUNT = "markerCount";
  public final static String MARKER_ELEMENT = "marker";
  public final static String MARKERS_ELEMENT = "markers";

  // -------------------------------------
  // Open parameter names
  // -------------------------------------
  public static final String ERROR_OPARAM = "error";
  /**
   * Rendered when doService returns null, as well as when it names this oparam.
   */
  public static final String OUTPUT_OPARAM = "output";
  public static final String TRUE_OPARAM = "true";
  public static final String FALSE_OPARAM = "false";
  public static final String EMPTY_OPARAM = "empty";

  // -------------------------------------
  //property: RepositoryMarkerManager
  protected RepositoryMarkerManager mRepositoryMarkerManager;

  /**
   * Set the RepositoryMarkerManager property
   **/
  public void setRepositoryMarkerManager(RepositoryMarkerManager pRepositoryMarkerManager) {
    mRepositoryMarkerManager = pRepositoryMarkerManager;
  }

  /**
   * Get the RepositoryMarkerManager property
   **/
  public RepositoryMarkerManager getRepositoryMarkerManager() {
    return mRepositoryMarkerManager;
   }

  //property: TransactionManager
  protected TransactionManager mTransactionManager;

  /**
   * Set the TransactionManager property
   **/

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
   }

  /**
   * Get the TransactionManager property
   **/
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }


  //-------------------------------------
  /**
  * get any passed in extended properties
  */
  public Map getExtendedProperties(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    // Returns null when the parameter is absent, and that null is passed on to the marker manager
    // unchanged. Unlike the getters below, a value of another type is not reported through a
    // MarkerException.
    return (Map)pRequest.getObjectParameter(MARKER_EXTPROPS_PARAM);
  }

  //-------------------------------------
  protected RepositoryItem getItem(DynamoHttpServletRequest req)
    throws MarkerException {

    RepositoryItem item = null;
    try {
      // A value of the wrong type becomes a MarkerException, so service renders the error oparam
      // with a message that names the parameter.
      item = (RepositoryItem) req.getObjectParameter(ITEM_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {ITEM_PARAM.getName(), "RepositoryItem"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }
    return item;
  }

  //-------------------------------------
  protected String getItemId(DynamoHttpServletRequest req)
    throws MarkerException {

    String itemId = null;
    try {
      itemId = (String) req.getObjectParameter(ITEM_ID_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {ITEM_ID_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }
    return itemId;
  }

 //-------------------------------------
  protected RepositoryMarkerManager getMarkerManager(DynamoHttpServletRequest req)
    throws MarkerException {

    RepositoryMarkerManager returnObj = null;

    try {
      returnObj = (RepositoryMarkerManager) req.getObjectParameter(MARKER_MANAGER_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {MARKER_MANAGER_PARAM.getName(), "RepositoryMarkerManager"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }

    // A manager passed on the request overrides the configured one. If neither is set, this still
    // returns null, and validateInput reports it.
    if (returnObj == null)
      // get default marker manager
      returnObj = getRepositoryMarkerManager();

    return returnObj;
  }

  //-------------------------------------
  protected String getKey(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(KEY_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {KEY_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }
    return returnObj;
  }

  //-------------------------------------
  protected String getValue(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(VALUE_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {VALUE_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }
    return returnObj;
  }

  //-------------------------------------
  protected String getData(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(DATA_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {DATA_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }
    return returnObj;
  }

  //-------------------------------------
  protected String getMarkedItemType(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(MARKED_ITEM_TYPE_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {MARKED_ITEM_TYPE_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }

    // Only a null value falls back to the configured default. An empty string is returned as
    // given.
    if (returnObj == null)
      returnObj = getDefaultMarkedItemType();
    return returnObj;
  }

  //-------------------------------------
  protected String getMarkerItemType(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(MARKER_ITEM_TYPE_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {MARKER_ITEM_TYPE_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }

    // Only a null value falls back to the configured default. An empty string is returned as
    // given.
    if (returnObj == null)
      returnObj = getDefaultMarkerItemType();
    return returnObj;
  }

  //-------------------------------------
  protected String getMarkerPropertyName(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(MARKER_PROPERTY_NAME_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {MARKER_PROPERTY_NAME_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }

    // Only a null value falls back to the configured default. An empty string is returned as
    // given.
    if (returnObj == null)
      returnObj = getDefaultMarkerPropertyName();
    return returnObj;
  }

  //-------------------------------------
  protected String getDuplicationMode(DynamoHttpServletRequest req)
    throws MarkerException {

    String returnObj = null;
    try {
      returnObj = (String) req.getObjectParameter(DUPLICATION_MODE_PARAM);
    } catch (ClassCastException exc) {
      String[] msgArgs = {DUPLICATION_MODE_PARAM.getName(), "String"};
      String error = ResourceUtils.getMsgResource("PARAM_NOT_VALID", "atg.markers.UserResources", sResourceBundle, msgArgs);
      throw new MarkerException(error);
    }

    // Only a null value falls back to the configured default. An empty string is returned as
    // given.
    if (returnObj == null)
      returnObj = getDefaultDuplicationMode();
    return returnObj;
  }

  /**
   * Returns the value that represents any value.
   */
  public String getANY_VALUE() {
    // A fixed sentinel string that is returned on every call. It is not configurable.
    return "!_anyvalue_!";
  }

  // marker property name
  String mDefaultMarkerPropertyName;

  //-------------------------------------
  /**
   * Sets property DefaultMarkerPropertyName
   **/
  public void setDefaultMarkerPropertyName(String pDefaultMarkerPropertyName) {
    mDefaultMarkerPropertyName = pDefaultMarkerPropertyName;
  }

  //-------------------------------------
  /**
   * Returns property DefaultMarkerPropertyName
   **/
  public String getDefaultMarkerPropertyName() {
    return mDefaultMarkerPropertyName;
  }

  // marker item type property
  String mDefaultMarkerItemType;

  //-------------------------------------
  /**
   * Sets property DefaultMarkerItemType
   **/
  public void setDefaultMarkerItemType(String pDefaultMarkerItemType) {
    mDefaultMarkerItemType = pDefaultMarkerItemType;
  }

  //-------------------------------------
  /**
   * Returns property DefaultMarkerItemType
   **/
  public String getDefaultMarkerItemType() {
    return mDefaultMarkerItemType;
  }

  // marked item type property
  String mDefaultMarkedItemType;

  //-------------------------------------
  /**
   * Sets property DefaultMarkedItemType
   **/
  public void setDefaultMarkedItemType(String pDefaultMarkedItemType) {
    mDefaultMarkedItemType = pDefaultMarkedItemType;
  }

  //-------------------------------------
  /**
   * Returns property DefaultMarkedItemType
   **/
  public String getDefaultMarkedItemType() {
    return mDefaultMarkedItemType;
  }

  // duplication mode property
  String mDefaultDuplicationMode;

  //-------------------------------------
  /**
   * Sets property DefaultDuplicationMode
   **/
  public void setDefaultDuplicationMode(String pDefaultDuplicationMode) {
    mDefaultDuplicationMode = pDefaultDuplicationMode;
  }

  //-------------------------------------
  /**
   * Returns property DefaultDuplicationMode
   **/
  public String getDefaultDuplicationMode() {
    return mDefaultDuplicationMode;
  }

  /**
   * Validates the input parameters: an item or item id and a marker manager are required.
   */
  protected void validateInput(DynamoHttpServletRequest req, DynamoHttpServletResponse res)
    throws MarkerException {
    // Errors are appended rather than thrown one at a time. If the item and the manager are both
    // missing, a single exception reports both.
    StringBuffer errorMsg = new StringBuffer();

    // Both getters run even when only one value is supplied. A wrongly typed item therefore fails
    // here even if an itemId is also given.
    RepositoryItem item = getItem(req);
    String itemId = getItemId(req);
    // The input is rejected only when both values are null. One of them is enough.
    if ((item == null) && (itemId == null)) {
        String[] msgArgs = {ITEM_PARAM.getName() + " or " + ITEM_ID_PARAM.getName()};
        errorMsg.append(ResourceUtils.getMsgResource("PARAM_NOT_FOUND", "atg.markers.UserResources", sResourceBundle, msgArgs));
      }

    RepositoryMarkerManager markerManager = getMarkerManager(req);
    if (markerManager == null) {
        String[] msgArgs = {MARKER_MANAGER_PARAM.getName()};
        errorMsg.append(ResourceUtils.getMsgResource("PARAM_NOT_FOUND", "atg.markers.UserResources", sResourceBundle, msgArgs));
      }

    // check if there were any errors
    if (errorMsg.length() == 0)
      return;
    else
      throw new MarkerException(errorMsg.toString());
  }

  /**
   * Subclasses that extend this class must implement this method.
   * The service method will validate the input parameters and begin
   * a transaction before calling this method.
   */
  public abstract String doService(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws MarkerException, ServletException, IOException;

  //-------------------------------------
 /**
  * Takes the following parameters as input:
  * item - the RepositoryItem with an associated marker.
  * itemId - the id of the RepositoryItem with an associated marker.
  * markerManager - the MarkerManager used to associate markers with a repository item.
  * markerPropertyName - the property name of the MutableRepositoryItem that stores the marker.
  * markerItemType - The item type of the marker.
  * markedItemType - The type of item to which the marker is associated.
  * <br>
  * Validates the input, calls doService within a transaction and renders the
  * oparam it returns (output if none). On failure the error oparam is rendered
  * with the errorMsg parameter set.
  */
  public void service(DynamoHttpServletRequest req, DynamoHttpServletResponse res)
    throws ServletException, IOException {

    TransactionDemarcation txDem = null;

    try {
      // Validation runs before any transaction is created. When it fails, txDem stays null and the
      // finally block ends nothing.
      validateInput(req, res);

      txDem = new TransactionDemarcation();
      // The transaction covers both doService and the rendering of the chosen oparam.
      txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      String renderParam = doService(req, res);
      // A subclass may return null to mean the default output oparam.
      if (renderParam == null) {
        renderParam = OUTPUT_OPARAM;
      }
      // Rendering happens while the transaction is still open. Anything the oparam body does runs
      // inside that same transaction.
      req.serviceLocalParameter(renderParam,req,res);
    } catch (MarkerException exc) {
      if(isLoggingError())
        logError(exc);
      req.setParameter(ERROR_MSG_PARAM, exc.getMessage());
      req.serviceLocalParameter(ERROR_OPARAM,req,res);
    } catch (TransactionDemarcationException exc) {
      if(isLoggingError())
        logError(exc);
      req.setParameter(ERROR_MSG_PARAM, exc.getMessage());
      req.serviceLocalParameter(ERROR_OPARAM,req,res);
    } finally {
      // end runs on every path once a demarcation was created, including when doService throws
      // ServletException or IOException. Those two exceptions are not caught here and propagate
      // after end.
      try {
        if (txDem != null)
          txDem.end();
      } catch (TransactionDemarcationException exc) {
        // A failure in end is only logged. The error oparam is not rendered, because an oparam may
        // already have been rendered for this request.
        if(isLoggingError())
          logError(exc.toString());
      }
    }
  }

}
