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
 * item - the RepositoryItem whose markers will be removed.
 * <p>
 * itemId - The id of the RepositoryItem with an associated marker.
 * </p>
 * markerManager - the MarkerManager used to remove markers from a repository item.
 * <p>
 * key - the key of the item to remove.
 * <p>
 * value - the value of the item to remove.
 * <p>
 * data - the data of the item to remove.
 * <p>
 * markerPropertyName - the property name of the MutableRepositoryItem that stores the marker.
 * <p>
 * markedItemType - The type of item to which the marker is associated.
 * <br>
 * Removes the matching markers from the specified RepositoryItem, or the item
 * with the input id, and sets the number of markers removed as markerCount for the output oparam.
 * <br>
 *
 */
public class RemoveMarkersFromItem extends MarkerDroplet {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/droplet/RemoveMarkersFromItem.java#2 $$Change: 651448 $";

  /**
   * This method removes the markers matching the input key, value and data
   * from the item.
   */
  @Override
  public String doService(DynamoHttpServletRequest req,
                          DynamoHttpServletResponse res)
    throws MarkerException, ServletException, IOException {
    // RepositoryException is wrapped so the base service renders the error oparam instead of
    // letting the exception escape.
    try {
      // get input parameters
      RepositoryMarkerManager markerManager = getMarkerManager(req);

      // The id takes precedence. The item parameter is read only when no id is given, so an item
      // is used only when itemId is absent.
      String itemId = getItemId(req);
      RepositoryItem item = null;
      if (itemId == null)
        item = getItem(req);

      // Key, value and data are not checked for null here. Absent ones are handed to the marker
      // manager as null.
      String pValue = getValue(req);
      String pKey = getKey(req);
      String pData = getData(req);
      String pMarkerPropertyName = getMarkerPropertyName(req);
      String pMarkedItemType = getMarkedItemType(req);

      // remove markers
      int count = 0;
      // Both branches pass the same key, value, data, property name and extended properties. Only
      // the passed-in item path writes the item back with updateItem.
      if (item != null) {
        MutableRepositoryItem mutItem = MarkerUtils.getMutableRepositoryItem(item);
        count = markerManager.removeMarkersFromItem(mutItem, pKey, pValue, pData, pMarkerPropertyName,
                                                    getExtendedProperties(req,res));
        // Without this call, removals made on the mutable item are not persisted by this droplet.
        markerManager.getRepository().updateItem(mutItem);
      } else if (itemId != null) {
        // The marked item type is needed here because only the id is known. The item path does not
        // use it.
        count = markerManager.removeMarkersFromItem(itemId, pMarkedItemType, pKey, pValue, pData, pMarkerPropertyName,
                                                    getExtendedProperties(req,res));
      }

      // return number of markers removed
      req.setParameter(MARKER_COUNT, new Integer(count));

      // The output oparam is always returned. markerCount is 0 when no marker matched.
      return OUTPUT_OPARAM;
    } catch (RepositoryException exc) {
      throw new MarkerException(exc);
    } 
  }
}
