/*
 * Tests Slot behaviour in three areas. The first is ordering and retrieval on slots built
 * directly: priority order, static repeats, rotating windows and destructive removal. The second
 * is an active, session-scoped slot that asks scenarios to fill it when it is empty. The third is
 * a persistent RepositoryItemSlot whose items are stored in the user's profile and restored in a
 * later session. The request helper sets the current request and response, and @After clears them.
 */
package atg.scenario.targeting;

import static org.junit.Assert.*;

import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Slots as config/ joins them: targeting rules, scenario-filled active slots, slots kept per profile. */
public class SlotTest {
  /**
   * One nucleus is started for the whole class and shared by every test.
   */
  static Nucleus sNucleus;

  @BeforeClass
  public static void start() { sNucleus = Nucleus.startNucleus("config"); }

  /**
   * Clearing the thread's current request keeps one test's session-scoped components out of the
   * next test.
   */
  @After
  public void noRequest() { ServletUtil.setCurrentRequest(null); ServletUtil.setCurrentResponse(null); }

  /**
   * Registering the new request as current lets session-scoped slots and scenario actions find it.
   * Passing an earlier request shares that request's session; every call here passes null, so each
   * call gets its own session.
   */
  static DynamoHttpServletRequest request(DynamoHttpServletRequest pSameSession) {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    if (pSameSession != null) req.setSession(pSameSession.getSession());
    ServletUtil.setCurrentRequest(req);
    ServletUtil.setCurrentResponse(new DynamoHttpServletResponse());
    return req;
  }

  @Test
  public void targetFollowsPriorityAndRetrieval() throws Exception {
    Slot slot = new Slot();
    slot.setRetrieval(Slot.STATIC_RETRIEVAL);
    slot.add("a", 1);
    slot.add("b", 5);
    // "a" is now held at both 1 and 0, and the higher value wins. That gives b(5) and then a(1),
    // and the first two targets show this order.
    slot.add("a", 0); // a duplicate keeps its higher priority
    assertEquals(Arrays.asList("b", "a"), Arrays.asList(slot.target(sNucleus, 0, 10)));
    // Static retrieval returns the same first entries on every call.
    assertEquals(Arrays.asList("b", "a"), Arrays.asList(slot.target(sNucleus, 0, 10)));

    slot.setRetrieval(Slot.ROTATING_RETRIEVAL);
    slot.add("c", 0);
    // With c(0) added the order is b, a, c. Rotating retrieval moves the window on each call: the
    // first call yields b,a and the second wraps from c back to b.
    assertEquals(Arrays.asList("b", "a"), Arrays.asList(slot.target(sNucleus, 0, 2)));
    assertEquals(Arrays.asList("c", "b"), Arrays.asList(slot.target(sNucleus, 0, 2)));

    Slot once = new Slot();
    once.setRetrieval(Slot.DESTRUCTIVE_RETRIEVAL);
    once.addAll(Arrays.asList("x", "y", "z"));
    // maxRenderSize caps the target() call without bounds at 2. Destructive retrieval removes what
    // it returns, so three items give x,y, then z, then nothing, and the slot ends empty.
    once.setMaxRenderSize(2);
    assertEquals(Arrays.asList("x", "y"), Arrays.asList(once.target(sNucleus)));
    assertEquals(Arrays.asList("z"), Arrays.asList(once.target(sNucleus)));
    assertEquals(0, once.target(sNucleus).length);
    assertEquals(0, once.getEntryCount());
  }

  @Test
  public void destructiveTargetFromAStartDropsTheSkippedItems() throws Exception {
    Slot once = new Slot();
    once.setRetrieval(Slot.DESTRUCTIVE_RETRIEVAL);
    once.addAll(Arrays.asList("x", "y", "z"));
    // Start 1 and count 1 return only y, but x before the start is dropped too. Only z stays.
    assertEquals(Arrays.asList("y"), Arrays.asList(once.target(sNucleus, 1, 1)));
    // This remove finds nothing, because x is already gone. The re-added x then goes in after z.
    once.remove("x"); // skipped, so already gone
    once.add("x");
    assertEquals(Arrays.asList("z", "x"), Arrays.asList(once.target(sNucleus)));
  }

  @Test
  public void emptyActiveSlotAsksScenariosToFillIt() throws Exception {
    PatchBay patchBay = (PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000)); // the scenarios have started
    DynamoHttpServletRequest req = request(null);
    Slot offers = (Slot) req.resolveName("/atg/registry/Slots/Offers");
    assertEquals(Slot.ACTIVE_GENERATION, offers.getGeneration());
    // The first render finds the slot empty and sends a slot item request; test/SlotRequest.sdl fills it.
    assertEquals(0, offers.target(req).length);
    // This second wait lets the slot item request sent by the empty render run through
    // test/SlotRequest.sdl before the slot is read again.
    assertTrue(patchBay.waitUntilIdle(10000));
    assertEquals(Arrays.asList("offer-a", "offer-b"), Arrays.asList(offers.target(req)));
    // Another session's slot is its own.
    DynamoHttpServletRequest other = request(null);
    // The slot is session-scoped, so a request with a new session resolves a different instance.
    assertNotSame(offers, other.resolveName("/atg/registry/Slots/Offers"));
  }

  @Test
  public void persistentSlotIsKeptInTheProfile() throws Exception {
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    user.setPropertyValue("login", "carl");
    profiles.addItem(user);
    MutableRepositoryItem promo = profiles.createItem("promotion");
    profiles.addItem(promo);

    DynamoHttpServletRequest req = request(null);
    ((Profile) req.resolveName("/atg/userprofiling/Profile")).setDataSource(user);
    RepositoryItemSlot slot = (RepositoryItemSlot) req.resolveName("/atg/registry/Slots/Promotions");
    // Adding with priority 3 writes a slotInstances item on the profile at once. It holds the
    // slot's name, the item's repository id and the priority in parallel lists.
    slot.add(promo, 3);
    Set slots = (Set) user.getPropertyValue("slotInstances");
    assertEquals(1, slots.size());
    RepositoryItem stored = (RepositoryItem) slots.iterator().next();
    assertEquals("/atg/registry/Slots/Promotions", stored.getPropertyValue("slotName"));
    assertEquals(Arrays.asList(promo.getRepositoryId()), stored.getPropertyValue("slotItems"));
    assertEquals(Arrays.asList(3), stored.getPropertyValue("slotItemPriorities"));

    // A later session of the same user starts with what was kept.
    DynamoHttpServletRequest later = request(null);
    ((Profile) later.resolveName("/atg/userprofiling/Profile")).setDataSource(user);
    RepositoryItemSlot again = (RepositoryItemSlot) later.resolveName("/atg/registry/Slots/Promotions");
    // The new session builds its own slot instance, and its contents come from the stored profile
    // item, not from the earlier object.
    assertNotSame(slot, again);
    assertEquals(Arrays.asList(promo), Arrays.asList(again.target(later)));
  }
}
