package atg.markers.droplet;

import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * <p>This droplet retrieves all markers that match search criteria for an item. Matching may be done on
 * key, value, or data properties, within the marker property named by the
 * <code>markerPropertyName</code> input parameter.</p>
 * 
 * <p>The marked item can be specified using the <code>Item</code> input parameter, or using the <code>ItemId</code>
 * and <code>markedItemType</code> parameters. Either method should reference the item to be associated with the marker.
 * The marked item type property is used by association-type marker managers to describe the target item so that
 * the marker can be properly associated.</p>
 * 
 */
public class FindMatchingMarkers extends MarkerDroplet {
	
	//-------------------------------
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/droplet/FindMatchingMarkers.java#2 $$Change: 651448 $";

	/**
	 * This method retrieves markers matching specified criteria for a repository item.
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
		// Here Item takes precedence and ItemId is read only when Item is absent. This is the
		// reverse of AddMarkerToItem and the Has* droplets.
		RepositoryItem item = getItem(req);
		String itemId = null;
		if (item == null) {
			itemId = getItemId(req);
		}

		RepositoryMarkerManager markerManager = getMarkerManager(req);

		String pValue = getValue(req);
		String pKey = getKey(req);
		String pData = getData(req);

		String pMarkerPropertyName = getMarkerPropertyName(req);
		String pMarkedItemType = getMarkedItemType(req);

		// markers stays null when neither Item nor ItemId is given.
		Collection markers = null;
		if (item != null)
			markers =
				markerManager.findMatchingMarkers(item, pKey, pValue, pData, pMarkerPropertyName, getExtendedProperties(req, resp));
		else if (itemId != null)
			markers =
				markerManager.findMatchingMarkers(
				    itemId,
				    pMarkedItemType,
				    pKey,
				    pValue,
				    pData,
				    pMarkerPropertyName,
				    getExtendedProperties(req, resp));

		// A null result is reported as a count of 0, but "markers" itself is still set to null.
		// Pages should test markerCount rather than iterate markers blindly.
		int count = 0;
		if (markers != null)
			count = markers.size();

		//Set the marker count as an output parameter
		req.setParameter("markerCount", new Integer(count));

		//Set the list of markers, if found, into the output parameter
		req.setParameter("markers", markers);

		// "output" is rendered even when nothing matched. There is no separate empty branch.
		return "output";
	}
	
	
}
