/*
 * Clears every marker held under one marker property of a repository item, as a scenario action.
 * doAction resolves the property name, takes the marker manager from the shared marker
 * configuration and stops with a ProcessException if none is set. It then gets the target item
 * from the subclass hook getItemToUse and removes the markers on a mutable view of that item.
 * Finally it writes the item back through the manager's repository, logging and wrapping any
 * marker or repository failure.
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

/**
 * Removes all markers stored under the marker property of a repository item.
 */
public abstract class RemoveAllMarkersFromItem extends MarkerAction implements MarkerConstants {
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/RemoveAllMarkersFromItem.java#2 $$Change: 651448 $";

    /**
     * Subclasses choose which item the action works on, for example one taken from the process
     * context.
     */
    protected abstract RepositoryItem getItemToUse(ProcessExecutionContext pContext);

    public void doAction(ProcessExecutionContext pContext) throws ProcessException {
        String markerPropertyName = getMarkerPropertyName(pContext);

        RepositoryMarkerManager markerManager = mMarkerConfiguration.getRepositoryMarkerManager();
        // The manager is checked before the item is fetched, so a missing manager fails the action
        // without touching any item.
        if (markerManager == null) {
            String error = ResourceUtils.getMsgResource("MARKER_MANAGER_NOT_CONFIGURED", "atg.markers.UserResources", sResourceBundle);
            if (mMarkerConfiguration.isLoggingError()) mMarkerConfiguration.logError(error);
            throw new ProcessException(error);
        }
        if (mMarkerConfiguration.isLoggingDebug()) mMarkerConfiguration.logDebug("RemoveAllMarkersFromItem markerPropertyName: " + markerPropertyName);
        try {
            RepositoryItem item = getItemToUse(pContext);
            MutableRepositoryItem mutItem = MarkerUtils.getMutableRepositoryItem(item);
            // Removal changes only the mutable item, and the updateItem call after it writes that
            // change back to the manager's repository, so the two calls must stay in this order.
            markerManager.removeAllMarkersFromItem(mutItem, markerPropertyName);
            markerManager.getRepository().updateItem(mutItem);
        }
        catch (MarkerException exc) {
            if (mMarkerConfiguration.isLoggingError()) mMarkerConfiguration.logError("RemoveAllMarkersFromItem action error: " + exc);
            throw new ProcessException(exc);
        }
        catch (RepositoryException exc) {
            if (mMarkerConfiguration.isLoggingError()) mMarkerConfiguration.logError("RemoveAllMarkersFromItem action error: " + exc);
            throw new ProcessException(exc);
        }
    }
}
