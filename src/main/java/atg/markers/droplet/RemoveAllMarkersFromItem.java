package atg.markers.droplet;

import atg.markers.MarkerException;
import atg.markers.MarkerUtils;
import atg.markers.RepositoryMarkerManager;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Takes the following parameters as input:
 * <p>
 * item - the RepositoryItem with associated markers.
 * <p>
 * itemId - the id of the RepositoryItem with an associated marker.
 * <p>
 * markerManager - the MarkerManager used to remove markers from a repository item.
 * <p>
 * markerPropertyName - the property name of the MutableRepositoryItem that stores the marker.
 * <p>
 * markedItemType - The item type to which the marker is associated.
 * <br>
 * Removes all markers from the specified RepositoryItem, or the item with the
 * input id, and sets the number of markers removed as markerCount for the output oparam.
 * <br>
 *
 */
public class RemoveAllMarkersFromItem extends MarkerDroplet {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/droplet/RemoveAllMarkersFromItem.java#2 $$Change: 651448 $";

  //-----------------------------------
  @Override
  public String doService(DynamoHttpServletRequest req,
                          DynamoHttpServletResponse res)
    throws MarkerException, ServletException, IOException {
    // RepositoryException is wrapped so the base service renders the error oparam instead of
    // letting the exception escape.
    try {
      // get input parameters
      RepositoryMarkerManager markerManager = getMarkerManager(req);

      // The id takes precedence. The item parameter is read only when no id is given.
      String itemId = getItemId(req);
      RepositoryItem item = null;
      if (itemId == null)
        item = getItem(req);

      String pMarkerPropertyName = getMarkerPropertyName(req);
      String pMarkedItemType = getMarkedItemType(req);

      // remove markers
      int count = 0;
      if (item != null) {
        // A passed-in item is changed through a mutable item and then written back with
        // updateItem. The id path makes no updateItem call here.
        MutableRepositoryItem mutItem = MarkerUtils.getMutableRepositoryItem(item);
        count = markerManager.removeAllMarkersFromItem(mutItem, pMarkerPropertyName);
        markerManager.getRepository().updateItem(mutItem);
      } else if (itemId != null) {
        count = markerManager.removeAllMarkersFromItem(itemId, pMarkedItemType, pMarkerPropertyName);
      }

      // return number of markers removed
      req.setParameter(MARKER_COUNT, new Integer(count));

      // Always the output oparam. Failures reach the error oparam only through exceptions.
      return OUTPUT_OPARAM;
    } catch (RepositoryException exc) {
      throw new MarkerException(exc);
    }
  }
}
