package atg.markers.droplet;

import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * <p>This droplet takes a repository item as input and checks whether that item contains
 * a marker that matches the specified input parameters. If the item has a matching marker
 * then the droplet will return a rendering based on its output parameter specifying
 * which marker was found with the given key. If multiple markers are found with the same key
 * then only the last marker will be returned to the user.</p>
 * 
 * <p>The marked item can be specified using the <code>Item</code> input parameter, or using the <code>ItemId</code>
 * and <code>markedItemType</code> parameters. Either method should reference the item to be associated with the marker.
 * The marked item type property is used by association-type marker managers to describe the target item so that
 * the marker can be properly associated.</p>
 *
 */
public class HasLastMarkerWithKey extends MarkerDroplet {
	//-------------------------------
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/droplet/HasLastMarkerWithKey.java#2 $$Change: 651448 $";

	/**
	 * This method finds the last marker matching specified criteria for the passed-in repository item.
	 * If the item has a matching marker with the given key, then this droplet will return a rendering based
	 * on its output parameter specifying which marker was found.
	 * 
	 * @param req The DynamoHttpServletRequest.
	 * @param resp The DynamoHttpServletResponse.
	 * 
	 * @return The name of the open parameter to render, "true" or "false".
	 * 
	 * @throws MarkerException If a problem occurs.
	 * @throws ServletException If a problem occurs.
	 * @throws IOException If a problem occurs.
	 */
	public String doService(DynamoHttpServletRequest req, DynamoHttpServletResponse resp) 
		throws MarkerException, ServletException, IOException {
		// ItemId takes precedence: Item is read only when ItemId is absent.
		String itemId = getItemId(req);
		RepositoryItem item = null;
		if (itemId == null) {
			item = getItem(req);
		}

		RepositoryMarkerManager markerManager = getMarkerManager(req);

		String pValue = getValue(req);
		String pKey = getKey(req);
		String pData = getData(req);
		String pMarkerPropertyName = getMarkerPropertyName(req);
		String pMarkedItemType = getMarkedItemType(req);

		// Stays null when neither ItemId nor Item is given. That case renders "false", the same as
		// when no marker with the key matches.
		RepositoryItem marker = null;
		// Unlike HasLastMarker, this uses the key-based match. Per the class description, it
		// returns the last marker among those sharing the given key.
		if (item != null)
			marker =
				markerManager.matchLastMarkerWithKey(item, pKey, pValue, pData, pMarkerPropertyName, getExtendedProperties(req, resp));
		else if (itemId != null)
			marker =
				markerManager.matchLastMarkerWithKey(
					itemId,
					pMarkedItemType,
					pKey,
					pValue,
					pData,
					pMarkerPropertyName,
					getExtendedProperties(req, resp));

		// "marker" is set only when a match was found. The "false" path sets no output parameter.
		if (marker != null) {
			//Set the marker into the output parameter
			req.setParameter("marker", marker);
			return "true";
		} else {
			return "false";
		}
	}
	
	
}
