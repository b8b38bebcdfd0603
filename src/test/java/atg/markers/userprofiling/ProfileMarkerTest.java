/*
 * Covers profile markers addressed by profile id through ProfileMarkerServices, and markers and
 * business process stages added to an anonymous profile being moved to the stored profile when it
 * logs in. `newUser` stores a profile with a known login and password, so the login test can sign
 * in as that user through ProfileFormHandler. The counts in the login test add up the markers the
 * stored profile already had and those the guest brought with it.
 */
package atg.markers.userprofiling;

import static org.junit.Assert.*;

import atg.markers.MarkerConstants;
import atg.markers.bp.BusinessProcessManager;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileFormHandler;
import java.util.List;
import org.junit.Test;

/** Profile markers by profile id, and the guest's markers moving to the profile that logs in. */
public class ProfileMarkerTest {
  static final String ANY = MarkerConstants.ANY_VALUE;

  static String newUser(Nucleus pNucleus, String pLogin) throws Exception {
    // Sets login and password so that ProfileFormHandler.handleLogin can authenticate as this
    // user, with the password pw.
    MutableRepository profiles = (MutableRepository) pNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    user.setPropertyValue("login", pLogin);
    user.setPropertyValue("password", "pw");
    profiles.addItem(user);
    return user.getRepositoryId();
  }

  @Test
  public void markersByProfileId() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    ProfileMarkerServices services = (ProfileMarkerServices) nucleus.resolveName("/atg/markers/userprofiling/ProfileMarkerServices");
    String id = newUser(nucleus, "byid");
    // Each add returns true when it stored a marker.
    assertTrue(services.addMarkerToProfile(id, "color", "red", null, null));
    assertTrue(services.addMarkerToProfile(id, "size", "L", null, null));
    // With NO_DUPLICATES a second size=L marker is refused and false is returned, so only one size
    // marker exists.
    assertFalse(services.addMarkerToProfile(id, "size", "L", null, MarkerConstants.NO_DUPLICATES));
    assertTrue(services.hasMarker(id, "color", "red", null));
    // size was added last, so it matches with ANY as value.
    assertTrue(services.hasLastMarker(id, "size", ANY, ANY));
    assertTrue(services.hasLastMarkerWithKey(id, "color", "red", ANY));
    // Removes color=red, count 1; then the remove-all call takes the single size marker, count 1,
    // and nothing is left.
    assertEquals(1, services.removeMarkersFromProfile(id, "color", ANY, ANY));
    assertEquals(1, services.removeAllMarkersFromProfile(id));
    assertFalse(services.hasMarker(id, "size", ANY, ANY));
  }

  @Test
  public void guestMarkersMoveOnLogin() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    ProfileMarkerManager manager = (ProfileMarkerManager) nucleus.resolveName("/atg/markers/userprofiling/ProfileMarkerManager");
    String id = newUser(nucleus, "guestlogin");
    // Before login the stored profile already has one marker, color=green.
    manager.addMarkerToItem(id, "color", "green", null);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(request);
    try {
      // The request's Profile is not yet linked to the stored user, so the droplet and the manager
      // calls below work on it as a guest.
      Profile profile = (Profile) request.resolveName("/atg/userprofiling/Profile");
      DynamoHttpServletRequest page = new DynamoHttpServletRequest();
      page.setParameter("key", "viewed");
      page.setParameter("value", "p1");
      ((DynamoServlet) nucleus.resolveName("/atg/markers/userprofiling/droplet/AddMarkerToProfile")).service(page, new DynamoHttpServletResponse());
      assertEquals(List.of("output"), page.getRenderedParameters());
      manager.addMarkerToItem(profile, "viewed", "p2", null, MarkerConstants.NO_DUPLICATES);
      BusinessProcessManager stages = (BusinessProcessManager) nucleus.resolveName("/atg/markers/bp/BusinessProcessManager");
      // A shopping/browse stage is added for the current guest profile; a non-null result means it
      // was added.
      assertNotNull(stages.addBusinessProcessStage("shopping", "browse"));
      ProfileFormHandler form = (ProfileFormHandler) request.resolveName("/atg/userprofiling/ProfileFormHandler");
      form.getValue().put("login", "guestlogin");
      form.getValue().put("password", "pw");
      assertTrue(form.handleLogin(request, new DynamoHttpServletResponse()));
      // After login the same Profile component holds the stored user's id.
      assertEquals(id, profile.getRepositoryId());
      // The stored user had green, and the guest brought p1 and p2, giving 3; the stage is checked
      // separately below.
      assertEquals(3, manager.getAllMarkersFromItem(id).size());
      assertEquals(2, manager.findMatchingMarkers(id, "viewed", ANY, ANY, null).size());
      // p2 is still found as the last viewed marker after the move.
      assertNotNull(manager.matchLastMarker(id, "viewed", "p2", null, null));
      assertTrue(stages.itemHasBusinessProcessStage(manager.getRepository().getItem(id, "user"), "shopping", "browse", MarkerConstants.ANY_VALUE, null, null));
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
