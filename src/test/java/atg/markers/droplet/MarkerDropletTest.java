/*
 * Drives the marker droplets through Nucleus as a page would, by setting request parameters,
 * servicing the droplet and reading which open parameter it rendered and with which values.
 * `service` builds and services the request, and `rendered` checks that exactly one open parameter
 * was rendered. The item test runs in order on one repository item, so each call sees the markers
 * that earlier calls added or removed. The profile test binds a current request whose Profile
 * wraps a new user, because those droplets take their item from that profile rather than from a
 * parameter.
 */
package atg.markers.droplet;

import static org.junit.Assert.*;

import atg.markers.MarkerConstants;
import atg.markers.RepositoryMarkerManager;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The marker droplets of /atg/markers/droplet and /atg/markers/userprofiling/droplet render their open parameters. */
public class MarkerDropletTest {
  static final String ANY = MarkerConstants.ANY_VALUE;

  /** Services droplet pPath with the parameters pNameValues; returns the request. */
  static DynamoHttpServletRequest service(String pPath, Object... pNameValues) throws Exception {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // Arguments are read as name, value pairs, so an odd count throws
    // ArrayIndexOutOfBoundsException on the last name; a value may be any object, such as a
    // repository item or a marker manager.
    for (int i = 0; i < pNameValues.length; i += 2) request.setParameter((String) pNameValues[i], pNameValues[i + 1]);
    ((DynamoServlet) Nucleus.startNucleus("config").resolveName(pPath)).service(request, new DynamoHttpServletResponse());
    // The same request is returned because the droplet records its rendered open parameters and
    // their values on it.
    return request;
  }

  static Map<String, Object> rendered(DynamoHttpServletRequest pRequest, String pOparam) {
    // Requires exactly one rendering, of the named open parameter; two renderings or a different
    // name fail here.
    assertEquals(List.of(pOparam), pRequest.getRenderedParameters());
    // Index 0 is that single rendering, and its map holds the parameters the droplet set before
    // rendering, such as marker, markerCount or errorMsg.
    return pRequest.getRenderedValues(0);
  }

  @Test
  public void itemDroplets() throws Exception {
    MutableRepository repository = (MutableRepository) Nucleus.startNucleus("config").resolveName("/atg/markers/MarkerRepository");
    MutableRepositoryItem item = repository.createItem("markedItem");
    repository.addItem(item);
    String id = item.getRepositoryId();
    // Shared path prefix for the item droplets; the profile droplets further down live under a
    // different prefix.
    String d = "/atg/markers/droplet/";

    assertNotNull(rendered(service(d + "AddMarkerToItem", "itemId", id, "key", "color", "value", "red"), "output").get("marker"));
    // The same droplet accepts the item object in place of itemId, so the item now carries
    // color=red and then size=L, with size added last.
    rendered(service(d + "AddMarkerToItem", "item", item, "key", "size", "value", "L"), "output");
    rendered(service(d + "HasMarker", "itemId", id, "key", "color", "value", "red"), "true");
    rendered(service(d + "HasMarker", "item", item, "key", "color", "value", "blue"), "false");
    // size was the last marker added, so ANY as the value matches it.
    assertNotNull(rendered(service(d + "HasLastMarker", "itemId", id, "key", "size", "value", ANY), "true").get("marker"));
    // The last marker with key color is red, so asking for green renders false.
    rendered(service(d + "HasLastMarkerWithKey", "itemId", id, "key", "color", "value", "green"), "false");
    Map<String, Object> found = rendered(service(d + "FindMatchingMarkers", "item", item, "key", ANY, "value", ANY), "output");
    // ANY for both key and value matches both markers added above, color and size.
    assertEquals(2, found.get("markerCount"));
    // Only the color marker matches, so one is removed and the count is 1.
    assertEquals(1, rendered(service(d + "RemoveMarkersFromItem", "itemId", id, "key", "color", "value", ANY), "output").get("markerCount"));
    // Only size is left after the removal above, so removing all of them reports 1.
    assertEquals(1, rendered(service(d + "RemoveAllMarkersFromItem", "item", item), "output").get("markerCount"));

    // A second manager, over the profile repository, which the droplet does not use unless it is
    // passed in.
    RepositoryMarkerManager profileMarkers = (RepositoryMarkerManager) Nucleus.startNucleus("config").resolveName("/atg/markers/userprofiling/ProfileMarkerManager");
    MutableRepository profiles = profileMarkers.getRepository();
    MutableRepositoryItem user = profiles.createItem("user");
    profiles.addItem(user);
    // No value is given, so the marker is added with key viewed only; the check below asks for it
    // with a null value.
    rendered(service(d + "AddMarkerToItem", "markerManager", profileMarkers, "item", user, "key", "viewed"), "output");
    assertTrue("the markerManager parameter is used", profileMarkers.hasMarker(user, "viewed", null, null, null));

    // Neither item nor itemId is given, so the droplet renders error instead of true or false.
    Map<String, Object> error = rendered(service(d + "HasMarker", "key", "color"), "error");
    assertTrue(error.get("errorMsg").toString().contains("item or itemId"));
    // The same call as the first one, with the value purple, renders error; only the presence of a
    // message is checked.
    error = rendered(service(d + "AddMarkerToItem", "itemId", id, "key", "color", "value", "purple"), "error");
    assertNotNull(error.get("errorMsg"));
  }

  @Test
  public void profileDropletsUseTheCurrentProfile() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    profiles.addItem(user);
    DynamoHttpServletRequest current = new DynamoHttpServletRequest();
    // The current request must be set before resolving Profile from it, so that the droplets
    // serviced below find this same profile.
    ServletUtil.setCurrentRequest(current);
    try {
      ((Profile) current.resolveName("/atg/userprofiling/Profile")).setDataSource(user);
      String d = "/atg/markers/userprofiling/droplet/";
      // Two markers with the same key and different values are added, p1 and then p2.
      rendered(service(d + "AddMarkerToProfile", "key", "viewed", "value", "p1"), "output");
      rendered(service(d + "AddMarkerToProfile", "key", "viewed", "value", "p2"), "output");
      rendered(service(d + "ProfileHasMarker", "key", "viewed", "value", "p1"), "true");
      // p2 was added after p1, so p1 is not the last marker.
      rendered(service(d + "ProfileHasLastMarker", "key", "viewed", "value", "p1"), "false");
      rendered(service(d + "ProfileHasLastMarkerWithKey", "key", "viewed", "value", "p2"), "true");
      // Only the p2 marker matches, so the count is 1, and p1 is left for the remove-all call
      // below.
      assertEquals(1, rendered(service(d + "RemoveMarkersFromProfile", "key", "viewed", "value", "p2"), "output").get("markerCount"));
      assertEquals(1, rendered(service(d + "RemoveAllMarkersFromProfile"), "output").get("markerCount"));
    }
    finally {
      // Clears the thread's current request so that later tests do not pick up this profile.
      ServletUtil.setCurrentRequest(null);
    }
  }
}
