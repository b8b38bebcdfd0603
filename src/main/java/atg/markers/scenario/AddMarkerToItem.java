package atg.markers.scenario;

import atg.core.util.ResourceUtils;
import atg.markers.MarkerConstants;
import atg.markers.MarkerException;
import atg.markers.MarkerUtils;
import atg.markers.RepositoryMarkerManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Map;

/**
 * This is an abstract class used to perform the task "add a marker to an item
 * in a repository".  It adds a marker to a Repository item.
 *
 * <p>
 *
 * Parameter definitions:
 * <pre>
 * key: The "key" identifies this Marker, required.
 * value: The "value" adds some additional information to this Marker, optional.
 * data: The "data" portion adds some additional information to this Marker, optional.
 * duplicationMode: determines how duplicate markers will be treated, optional.
 * markerItemType: This is the Repository item descriptor used for the marker items,
 * optional based on configuration.
 * markerPropertyName: This is the property of the markerable item which will
 * have the marker inserted, optional based on configuration.
 * </pre>
 *
 */
public abstract class AddMarkerToItem extends MarkerAction
                                      implements MarkerConstants {

    //-------------------------------------
    // class version string

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/AddMarkerToItem.java#2 $$Change: 651448 $";

    //-------------------------------------
    // abstract methods

    /**
     * Implemented by subclasses to return the item to which the marker will be
     * added.
     * @param pContext the current ProcessExecutionContext.
     * @return a RepositoryItem
     */
    protected abstract RepositoryItem getItemToUse (ProcessExecutionContext pContext);

    //-------------------------------------
    // method: initialize
    /**
     * <p>
     *
     * This method calls MarkerAction.initialize, then initializes the
     * parameters for the AddMarkerToItem action.
     *
     * @param pParameters a map of parameters passed to this action
     *
     * @exception ProcessException if an error occurs
     */
    public void initialize(Map pParameters) throws ProcessException {
        // The base initialize reads mMarkerConfiguration, so configure must already have run. It
        // also runs before the parameters below are stored.
        super.initialize(pParameters);
        if ( mMarkerConfiguration.isLoggingDebug( ) ) {
            mMarkerConfiguration.logDebug("AddMarkerToItem initialize started");
        }

        // Only "key" is required. The other five may be absent, and their getters then fall back
        // to the MarkerConfiguration defaults or return null.
        storeRequiredParameter(pParameters, "key", String.class);
        storeOptionalParameter(pParameters, "value", String.class);
        storeOptionalParameter(pParameters, "data", String.class);
        storeOptionalParameter(pParameters, "duplicationMode", String.class);
        storeOptionalParameter(pParameters, "markerItemType", String.class);
        storeOptionalParameter(pParameters, "markerPropertyName", String.class);

        // make sure we have a key
        Expression expression = getParameterExpression("key");
        String value = null;
        // The key is checked here only if it resolves without a process context (a null context).
        // A key that needs run-time data passes this check and is resolved only in doAction.
        if (expression.canGetValue(null)) {
            value = (String)expression.getValue(null);
            // A key made only of whitespace is rejected like a null key. At run time getKey does
            // not trim, so an empty key resolved there is passed on as is.
            if (value == null  ||  (value.trim().length() == 0)) {
                String[] msgArgs = { "key" };
                String error = ResourceUtils.getMsgResource("MISSING_REQUIRED_PARAM", "atg.markers.UserResources", sResourceBundle, msgArgs);
                if (mMarkerConfiguration.isLoggingError()) {
                    mMarkerConfiguration.logError(error);
                }
                throw new ProcessException(error);
            }
        }
    }

    //-------------------------------------
    // method: doAction
    /**
     * Adds a marker to the item to which this action is currently pointing.
     * @param pContext the ProcessExecutionContext in which the action is being performed
     *
     * @exception ProcessException if an error occurs
     */
    public void doAction(ProcessExecutionContext pContext) throws ProcessException {
        // All parameters are resolved before the manager check and the item lookup. A parameter
        // that cannot be resolved in this context comes through as null, or as the configured
        // default.
        String key = getKey(pContext);
        String value = getValue(pContext);
        String data = getData(pContext);
        String dupMode = getDuplicationMode(pContext);
        String markerItemType = getMarkerItemType(pContext);
        String markerPropertyName = getMarkerPropertyName(pContext);

        // The manager is checked before getItemToUse. A missing manager therefore fails every run,
        // even one that has no item to mark.
        RepositoryMarkerManager markerManager = mMarkerConfiguration.getRepositoryMarkerManager();
        if (markerManager == null) {
            String error = ResourceUtils.getMsgResource("MARKER_MANAGER_NOT_CONFIGURED", "atg.markers.UserResources", sResourceBundle);
            if (mMarkerConfiguration.isLoggingError()) {
                mMarkerConfiguration.logError(error);
            }
            throw new ProcessException(error);
        }

        if (mMarkerConfiguration.isLoggingDebug()) {
            mMarkerConfiguration.logDebug("AddMarkerToItem key: " + key + " value: " + value +
                                           " data: " + data + " dupMode: " + dupMode + " markerItemType: " +
                                           markerItemType + " markerPropertyName: " + markerPropertyName);
        }

        try {
            // A null item is not an error. The action does nothing, and executeAction still ends
            // the transaction demarcation normally.
            RepositoryItem	item = getItemToUse(pContext);
            if (item != null) {
                // The same mutable item is passed both to addMarkerToItem and to updateItem, so
                // the new marker is written through that one object.
                MutableRepositoryItem mutItem = MarkerUtils.getMutableRepositoryItem(item);
                RepositoryItem marker =
                    markerManager.addMarkerToItem(
                        mutItem, key, value, data, markerItemType, markerPropertyName,
                        getExtendedProperties(pContext), dupMode);
                // A null result skips updateItem, so the item is not written back to the
                // repository.
                if (marker != null) // do db update if new marker was created
                    markerManager.getRepository().updateItem(mutItem);
            }
        } catch (MarkerException exc) {
            if (mMarkerConfiguration.isLoggingError()) {
                mMarkerConfiguration.logError("AddMarkerToItem action error: " + exc);
            }
            // Marker and repository failures are both rethrown as ProcessException. They pass
            // through executeAction, whose finally block still ends the transaction demarcation.
            throw new ProcessException(exc);
        } catch (RepositoryException exc) {
            if (mMarkerConfiguration.isLoggingError()) {
                mMarkerConfiguration.logError("AddMarkerToItem action error: " + exc);
            }
            throw new ProcessException(exc);
        }
    }

}
