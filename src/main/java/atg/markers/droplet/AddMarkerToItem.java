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
 * <p>This droplet adds a marker to an item. The marker properties are specified by using the
 * <code>key</code>, <code>value</code>, <code>data</code>, and <code>extendedProperties</code>
 * input parameters. How the marker manager treats duplicate markers depends on the "duplication mode",
 * which is passed to the marker manager.</p>
 * 
 * <p>The <code>markerItemType</code> and <code>markerPropertyName</code> parameters provide additional
 * specificity as to how markers are associated with an item.</p>
 * 
 * <p>The marked item can be specified using the <code>Item</code> input parameter, or using the <code>ItemId</code>
 * and <code>markedItemType</code> parameters. Either method should reference the item to be associated with the marker.
 * The marked item type property is used by association-type marker managers to describe the target item so that
 * the marker can be properly associated.</p>
 * 
 */
public class AddMarkerToItem extends MarkerDroplet {
	
	//-------------------------------
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/droplet/AddMarkerToItem.java#2 $$Change: 651448 $";

	/**
	 * This method adds a marker to a repository item.
	 * 
	 * @param req The DynamoHttpServletRequest.
	 * @param resp The DynamoHttpServletResponse.
	 * 
	 * @return The name of the open parameter to render, "output".
	 * 
	 * @throws MarkerException  If a problem occurs.
	 * @throws ServletException If a problem occurs.
	 * @throws IOException      If a problem occurs.
	 */
	public String doService(DynamoHttpServletRequest req, DynamoHttpServletResponse resp) 
		throws MarkerException, ServletException, IOException {
		// If neither ItemId nor Item is given, marker stays null. A null "marker" is then set, and
		// "output" is still rendered.
		try {
			RepositoryItem marker = null;
			RepositoryMarkerManager markerManager = getMarkerManager(req);

			String pValue = getValue(req);
			String pKey = getKey(req);
			String pData = getData(req);

			String pMarkerItemType = getMarkerItemType(req);
			String pMarkedItemType = getMarkedItemType(req);
			String pMarkerPropertyName = getMarkerPropertyName(req);
			String pDuplicationMode = getDuplicationMode(req);

			// an item id takes precedence over an item
			String itemId = getItemId(req);

			RepositoryItem item = null;

			// Item is read only when ItemId is absent, so if both are given, ItemId wins and Item
			// is ignored.
			if (itemId == null) item = getItem(req);

			// On this path the marker is added to a mutable form of the item, and the item is then
			// saved with updateItem. The add must come first so that the saved item carries the
			// new marker.
			if (item != null) {

				// get a mutable version of the item
				MutableRepositoryItem mutItem = MarkerUtils.getMutableRepositoryItem(item);

				//	 add marker to item
				marker = markerManager.addMarkerToItem(
				    mutItem,
				    pKey,
				    pValue,
				    pData,
				    pMarkerItemType,
				    pMarkerPropertyName,
				    getExtendedProperties(req, resp),
				    pDuplicationMode);

				// persist the updated item
				markerManager.getRepository().updateItem(mutItem);

			} else if (itemId != null) {

				// On the id path the manager gets only the id and marked item type, and this
				// droplet makes no updateItem call of its own.
				marker = markerManager.addMarkerToItem(
				    itemId,
				    pMarkedItemType,
				    pKey,
				    pValue,
				    pData,
				    pMarkerItemType,
				    pMarkerPropertyName,
				    getExtendedProperties(req, resp),
				    pDuplicationMode);

			}

			//Set the marker into the output parameter
			req.setParameter("marker", marker);

			return "output";
		} catch (RepositoryException exc) {
			// Only RepositoryException is wrapped here, so callers see a MarkerException for
			// repository failures on either path.
			throw new MarkerException(exc);
		}
	}
	
	
}
