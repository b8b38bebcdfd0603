/*
 * Tests BusinessProcessManager's stages of the shopping process recorded on profile items. Before
 * each test Nucleus is started from config, a new user profile is created and a new request is
 * made current with its Profile bound to that user, so the manager's calls without an item act on
 * it; after each test the current request is cleared. The tests cover stages on the current
 * profile and the stage-reached messages they send, the same operations on a given item, error
 * cases, and the droplets under /atg/markers/bp/droplet.
 */
package atg.markers.bp;

import static org.junit.Assert.*;

import atg.markers.InvalidMarkerException;
import atg.markers.MarkerConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.util.List;
import java.util.Map;
import javax.jms.ObjectMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Stages of the "shopping" business process (/atg/markers/bp/ShoppingProcess) on the current profile. */
public class BusinessProcessTest {
  static final String ANY = MarkerConstants.ANY_VALUE;
  Nucleus mNucleus;
  BusinessProcessManager mManager;
  MutableRepositoryItem mUser;

  @Before
  public void loginVisitor() throws Exception {
    mNucleus = Nucleus.startNucleus("config");
    mManager = (BusinessProcessManager) mNucleus.resolveName("/atg/markers/bp/BusinessProcessManager");
    MutableRepository profiles = (MutableRepository) mNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    mUser = profiles.createItem("user");
    profiles.addItem(mUser);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // Resolving through the now-current request yields that request's Profile, and binding it to
    // mUser makes the manager's item-less calls act on this user.
    ServletUtil.setCurrentRequest(request);
    ((Profile) request.resolveName("/atg/userprofiling/Profile")).setDataSource(mUser);
  }

  @After
  public void leave() { ServletUtil.setCurrentRequest(null); }

  @Test
  public void stagesOfTheCurrentProfile() throws Exception {
    atg.markers.SentMessages sent = new atg.markers.SentMessages(mManager.getMarkerMessageSource());
    try {
      RepositoryItem browse = mManager.addBusinessProcessStage("shopping", "browse");
      assertNotNull(browse);
      // Adding a stage that is already present returns null instead of a second marker.
      assertNull("stages are not duplicated", mManager.addBusinessProcessStage("shopping", "browse"));
      assertNotNull(mManager.addBusinessProcessStage("shopping", "cart"));
      assertTrue(mManager.hasBusinessProcessStage("shopping", "browse"));
      assertNotNull(mManager.matchMostRecentBusinessProcessStage("shopping", "cart"));
      // Only the most recent stage matches, which is now cart.
      assertNull(mManager.matchMostRecentBusinessProcessStage("shopping", "browse"));
      // Lists every configured stage of each process, not just those reached: checkout was never
      // added.
      assertEquals(Map.of("shopping", List.of("browse", "cart", "checkout")), mManager.getNamesAndStages());

      List<ObjectMessage> reached = sent.ofType("atg.business.process.stage.reached");
      // Two messages, one for each stage actually added; the repeated browse sent none.
      assertEquals(2, reached.size());
      BusinessProcessEventMessage cart = (BusinessProcessEventMessage) reached.get(1).getObject();
      assertEquals("shopping", cart.getBusinessProcessName());
      // The stage name carries a three-digit ordinal prefix, "002. cart" for the second configured
      // stage, while the sequence is zero-based, so cart is 1.
      assertEquals("002. cart", cart.getBusinessProcessStage());
      assertEquals(1, cart.getBusinessProcessStageSequence());
      // The process start time equals the creation date of the first stage marker, browse.
      assertEquals(browse.getPropertyValue("creationDate"), cart.getProcessStartTime());
      assertEquals(mUser.getRepositoryId(), cart.getProfileId());

      // Returns the number of stage markers removed.
      assertEquals(1, mManager.removeBusinessProcessStage("shopping", "cart"));
      assertFalse(mManager.hasBusinessProcessStage("shopping", "cart"));
    }
    finally {
      sent.detach();
    }
  }

  @Test
  public void stagesOfAGivenItem() throws Exception {
    MutableRepository profiles = (MutableRepository) mNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem other = profiles.createItem("user");
    profiles.addItem(other);
    // Works on other directly, so mUser, the current profile, gets no stage, as the check two
    // lines down shows.
    assertNotNull(mManager.addBusinessProcessStageToItem(other, "shopping", "cart", null, null, null, null, null));
    assertTrue(mManager.itemHasBusinessProcessStage(other, "shopping", "cart", ANY, null, null));
    assertFalse("the current profile is not touched", mManager.hasBusinessProcessStage("shopping", "cart"));
    assertNotNull(mManager.matchMostRecentBusinessProcessStageOnItem(other, "shopping", "cart", ANY, null, null));
    assertEquals(1, mManager.removeBusinessProcessStageFromItem(other, "shopping", "cart", ANY, null, null));
    // ANY_VALUE as the stage checks that no shopping stage of any name is left.
    assertFalse(mManager.itemHasBusinessProcessStage(other, "shopping", ANY, ANY, null, null));
  }

  @Test
  public void stageErrors() throws Exception {
    try {
      // paid is not among shopping's configured stages, so it is rejected as an invalid marker
      // value.
      mManager.addBusinessProcessStage("shopping", "paid");
      fail("paid is not a stage of shopping");
    }
    catch (InvalidMarkerException expected) { }
    try {
      mManager.hasBusinessProcessStage("returns", "sent");
      fail("no such business process");
    }
    catch (BusinessProcessException expected) {
      assertTrue(expected.getMessage().contains("returns"));
    }
    // With no current request there is no profile to mark, so the manager throws a
    // BusinessProcessException.
    ServletUtil.setCurrentRequest(null);
    try {
      mManager.addBusinessProcessStage("shopping", "cart");
      fail("no current profile");
    }
    catch (BusinessProcessException expected) {
      assertTrue(expected.getMessage().startsWith("No item was found"));
    }
  }

  /**
   * Runs the named droplet with alternating parameter name and value arguments, asserts it
   * rendered exactly the one open parameter pOparam, and returns the values set while rendering
   * it. Each call builds its own request, apart from the one made current in setup.
   */
  static Map<String, Object> service(String pName, String pOparam, Object... pNameValues) throws Exception {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    for (int i = 0; i < pNameValues.length; i += 2) request.setParameter((String) pNameValues[i], pNameValues[i + 1]);
    DynamoServlet droplet = (DynamoServlet) Nucleus.startNucleus("config").resolveName("/atg/markers/bp/droplet/" + pName);
    droplet.service(request, new DynamoHttpServletResponse());
    assertEquals(List.of(pOparam), request.getRenderedParameters());
    return request.getRenderedValues(0);
  }

  @Test
  public void stageDroplets() throws Exception {
    assertNotNull(service("AddBusinessProcessStage", "output", "businessProcessStage", "checkout").get("marker"));
    // The add above had no businessProcessName yet this check on shopping renders true, so calls
    // without a name act on shopping.
    service("HasBusinessProcessStage", "true", "businessProcessName", "shopping", "businessProcessStage", "checkout");
    service("HasBusinessProcessStage", "false", "businessProcessStage", "cart");
    assertNotNull(service("MostRecentBusinessProcessStage", "true", "businessProcessStage", "checkout").get("marker"));
    // Remove reports the count of removed stages in markerCount.
    assertEquals(1, service("RemoveBusinessProcessStage", "output", "businessProcessStage", "checkout").get("markerCount"));
    // Leaving out businessProcessStage renders error with an errorMsg value.
    assertNotNull(service("AddBusinessProcessStage", "error", "businessProcessName", "shopping").get("errorMsg"));
  }
}
