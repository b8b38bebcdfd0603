/*
 * Removes only the markers of a repository item that match a key, value, data and extended
 * properties, as a scenario action. initialize stores the six optional parameters as Strings after
 * the superclass has initialized. doAction reads them back through getters, using a wildcard for
 * data when none was configured, and checks that a marker manager is set. It then fetches the item
 * from the subclass hook getItemToUse, removes the matching markers on a mutable view and updates
 * the item in the manager's repository. Marker and repository errors are logged and rethrown as
 * ProcessException.
 */
package atg.markers.scenario;

import atg.core.util.ResourceUtils;
import atg.markers.MarkerConstants;
import atg.markers.MarkerException;
import atg.markers.MarkerUtils;
import atg.markers.RepositoryMarkerManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Map;

/**
 * This action removes markers from a given repository item.
 * Markers are matched by key, value, data and extended properties; when no
 * data parameter is given, markers with any data value match.
 * The following optional parameters are available:
 * <ul>
 * <li>key</li>
 * <li>value</li>
 * <li>data</li>
 * <li>duplicationMode</li>
 * <li>markerItemType</li>
 * <li>markerPropertyName</li>
 * </ul>
 */
public abstract class RemoveMarkersFromItem extends MarkerAction implements MarkerConstants {
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/RemoveMarkersFromItem.java#2 $$Change: 651448 $";

    /**
     * Subclasses supply the item whose markers are removed.
     */
    protected abstract RepositoryItem getItemToUse(ProcessExecutionContext pContext);

    /**
     * When the "data" parameter was stored in initialize, the superclass resolves it; otherwise
     * the "!_anyvalue_!" token is returned, which the class comment says matches markers with any
     * data value. For example, with key "phone" and no data parameter, markers with data "home"
     * and "work" are both removed.
     */
    protected String getData(ProcessExecutionContext pContext) throws ProcessException {
        if (doesParameterExist("data")) {
            return super.getData(pContext);
        }
        else {
            return "!_anyvalue_!";
        }
    }


    /**
     * Every parameter is optional and typed as String; doesParameterExist in getData depends on
     * the "data" entry stored here.
     */
    public void initialize(Map pParameters) throws ProcessException {
        super.initialize(pParameters);
        if (mMarkerConfiguration.isLoggingDebug()) mMarkerConfiguration.logDebug("RemoveMarkersFromItem initialize started");
        // Each optional parameter is stored in its own call, in the order listed in the class
        // comment.
        storeOptionalParameter(pParameters, "key", String.class);
        storeOptionalParameter(pParameters, "value", String.class);
        storeOptionalParameter(pParameters, "data", String.class);
        storeOptionalParameter(pParameters, "duplicationMode", String.class);
        storeOptionalParameter(pParameters, "markerItemType", String.class);
        storeOptionalParameter(pParameters, "markerPropertyName", String.class);
    }

    public void doAction(ProcessExecutionContext pContext) throws ProcessException {
        String key = getKey(pContext);
        String value = getValue(pContext);
        // May be the wildcard token rather than a configured value; see getData.
        String data = getData(pContext);
        String markerPropertyName = getMarkerPropertyName(pContext);
        RepositoryMarkerManager markerManager = mMarkerConfiguration.getRepositoryMarkerManager();
        if (markerManager == null) {
            String error = ResourceUtils.getMsgResource("MARKER_MANAGER_NOT_CONFIGURED", "atg.markers.UserResources", sResourceBundle);
            if (mMarkerConfiguration.isLoggingError()) mMarkerConfiguration.logError(error);
            throw new ProcessException(error);
        }
        // Logs the resolved values, including the wildcard when no data parameter was set.
        if (mMarkerConfiguration.isLoggingDebug()) mMarkerConfiguration.logDebug("RemoveMarkersFromItem key: " + key + " value: " + value + " data: " + data + " markerPropertyName: " + markerPropertyName);
        try {
            RepositoryItem item = getItemToUse(pContext);
            MutableRepositoryItem mutItem = MarkerUtils.getMutableRepositoryItem(item);
            // Extended properties are resolved from the context at call time and passed with the
            // other criteria. Only the mutable item changes here until the updateItem call that
            // follows.
            markerManager.removeMarkersFromItem(mutItem, key, value, data, markerPropertyName, getExtendedProperties(pContext));
            markerManager.getRepository().updateItem(mutItem);
        }
        catch (MarkerException exc) {
            if (mMarkerConfiguration.isLoggingError()) mMarkerConfiguration.logError("RemoveMarkersFromItem action error: " + exc);
            throw new ProcessException(exc);
        }
        catch (RepositoryException exc) {
            if (mMarkerConfiguration.isLoggingError()) mMarkerConfiguration.logError("RemoveMarkersFromItem action error: " + exc);
            throw new ProcessException(exc);
        }
    }
}
