/*
 * Drives the scenario-aware profile services with guest page visits. visit sets the current
 * request and response and sends an atg.dps.PageVisit message with no profile id. It waits for
 * PatchBay to go idle before and after sending, so test/Visit.sdl can redirect that response. The
 * login tests give a guest one scenario instance and a promotions slot item, then log in by form
 * or by ScenarioProfileServices. They check that the instance and slot now belong to the
 * registered user.
 */
package atg.scenario.userprofiling;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.process.ProcessManagerService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.scenario.targeting.RepositoryItemSlot;
import java.util.Arrays;
import java.util.Set;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** A guest's page visit runs test/Visit.sdl (redirect); logging in takes the guest's scenario instance and slots along. */
public class ScenarioProfileFormHandlerTest {
  /**
   * One nucleus is shared by all tests, so users created in one test remain for the others; each
   * test uses its own login name.
   */
  static Nucleus sNucleus;

  @BeforeClass
  public static void start() { sNucleus = Nucleus.startNucleus("config"); }

  /**
   * This drops the current request that visit set, so the next test's guest session starts new.
   */
  @After
  public void noRequest() { ServletUtil.setCurrentRequest(null); ServletUtil.setCurrentResponse(null); }

  /**
   * The event carries a null profile id and the visited path as its value. The scenario works on
   * the profile of the current request's session, which is why the request and response are set
   * first.
   */
  static void visit(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, String pPath) throws Exception {
    ServletUtil.setCurrentRequest(pRequest);
    ServletUtil.setCurrentResponse(pResponse);
    EventMessage visit = new EventMessage("atg.dps.PageVisit", null);
    visit.setValue(pPath);
    ObjectMessageImpl msg = new ObjectMessageImpl(visit);
    msg.setJMSType("atg.dps.PageVisit");
    PatchBay patchBay = (PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000)); // the scenarios have started
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    assertTrue(patchBay.waitUntilIdle(10000));
  }

  @Test
  public void redirectActionRedirectsTheVisitorsRequest() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    visit(req, res, "/offers");
    // The redirect action both redirects the response and records the target in the request
    // attribute scenarioRedirect.
    assertEquals("/shop/offers/today.jsp", res.getRedirectURL());
    assertEquals("/shop/offers/today.jsp", req.getAttribute("scenarioRedirect"));
  }

  @Test
  public void loginMovesTheGuestsScenarioInstances() throws Exception {
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem dora = profiles.createItem("user");
    dora.setPropertyValue("login", "dora");
    dora.setPropertyValue("password", "pw");
    profiles.addItem(dora);

    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    visit(req, res, "/offers");
    Profile profile = (Profile) req.resolveName("/atg/userprofiling/Profile");
    Set guestInstances = (Set) profile.getPropertyValue("scenarioInstances");
    // The guest's one visit started exactly one scenario instance on the session profile.
    assertEquals(1, guestInstances.size());
    MutableRepositoryItem promo = profiles.createItem("promotion");
    profiles.addItem(promo);
    ((RepositoryItemSlot) req.resolveName("/atg/registry/Slots/Promotions")).add(promo);

    ScenarioProfileFormHandler form =
      (ScenarioProfileFormHandler) req.resolveName("/atg/scenario/userprofiling/ScenarioProfileFormHandler");
    form.getValue().put("login", "dora");
    form.getValue().put("password", "pw");
    // The visit left its redirect target in this attribute; it is cleared before handleLogin runs
    // on the same request.
    req.removeAttribute("scenarioRedirect");
    assertTrue(form.handleLogin(req, res));
    // After login the session's Profile object stays the same, but it is now backed by dora's
    // repository item.
    assertEquals(dora, profile.getDataSource());
    Set instances = (Set) dora.getPropertyValue("scenarioInstances");
    assertEquals(1, instances.size());
    RepositoryItem instance = (RepositoryItem) instances.iterator().next();
    // The instance the guest began is now dora's: it still belongs to /test/Visit.sdl and its
    // subject is dora.
    assertEquals("/test/Visit.sdl", ProcessManagerService.getProcessName(instance));
    assertEquals(dora, instance.getPropertyValue("subject"));
    Set slots = (Set) dora.getPropertyValue("slotInstances");
    assertEquals(1, slots.size());
    RepositoryItem slot = (RepositoryItem) slots.iterator().next();
    // The guest's slot item moved too: its user is dora and it keeps the promotion's id.
    assertEquals(dora, slot.getPropertyValue("user"));
    assertEquals(Arrays.asList(promo.getRepositoryId()), slot.getPropertyValue("slotItems"));
  }

  @Test
  public void programmaticLoginMovesTheGuestsScenarioInstances() throws Exception {
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem gus = profiles.createItem("user");
    gus.setPropertyValue("login", "gus");
    profiles.addItem(gus);

    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    visit(req, new DynamoHttpServletResponse(), "/offers");
    ScenarioProfileServices services =
      (ScenarioProfileServices) sNucleus.resolveName("/atg/scenario/userprofiling/ScenarioProfileServices");
    // No form handler is used here; the guest session is the one from visit's request, which is
    // still current until @After.
    assertTrue(services.loginUser("gus", null));
    assertTrue(((PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay")).waitUntilIdle(10000)); // the login's own scenarios have ended
    Set instances = (Set) gus.getPropertyValue("scenarioInstances");
    assertEquals(1, instances.size());
    assertEquals(gus, ((RepositoryItem) instances.iterator().next()).getPropertyValue("subject"));
  }
}
