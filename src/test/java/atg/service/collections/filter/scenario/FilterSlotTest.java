/*
 * Saves a scenario through the ScenarioAgent in the form the admin client saves it. A /checkout
 * page visit then runs the filterSlot action on the session's Offers slot. The request gets an
 * anonymous CachedCollectionFilter that keeps only items ending in "b" and records each key it is
 * given. After the visit the slot must hold just the kept offers, and the filter must have been
 * called once, with key "offers".
 */
package atg.service.collections.filter.scenario;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.scenario.targeting.Slot;
import atg.service.collections.filter.CachedCollectionFilter;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.ui.process.rmi.ProcessAgent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** A scenario saved as the admin client does: at checkout the filterSlot action drops the offers the filter rejects. */
public class FilterSlotTest {
  /**
   * There is one segment with a recurring PageVisit event, filtered on the value /checkout. Its
   * filterSlot action names the slot and filter by nucleus path and passes the constant key
   * "offers".
   */
  static final String SDL = """
    <?xml version="1.0" encoding="UTF-8"?>
    <!DOCTYPE scenario SYSTEM "dynamosystemresource:/atg/dtds/sdl/sdl_1.0.dtd">
    <scenario author="admin" enabled="true" modification-time="1"><segment migrate-users="true"><segment-name>checkout</segment-name>
      <event id="1" recurring="true"><event-name>atg.dps.PageVisit</event-name>
        <filter operator="eq"><event-property><property-name>value</property-name></event-property><constant>/checkout</constant></filter></event>
      <action id="2"><action-name>filterSlot</action-name>
        <action-param name="slot"><nucleus-property><nucleus-path>/atg/registry/Slots/Offers</nucleus-path></nucleus-property></action-param>
        <action-param name="filter"><nucleus-property><nucleus-path>/atg/registry/CollectionFilters/OfferFilter</nucleus-path></nucleus-property></action-param>
        <action-param name="key"><constant>offers</constant></action-param></action>
    </segment></scenario>
    """;

  @After
  public void noRequest() { ServletUtil.setCurrentRequest(null); ServletUtil.setCurrentResponse(null); }

  @Test
  public void filterSlotRemovesRejectedItems() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    ((ProcessAgent) nucleus.resolveName("/atg/devtools/ScenarioAgent"))
      .updateProcess("/atg/registry/Scenarios", "/test/FilterOffers.sdl", SDL.getBytes("UTF-8"), -1, true);
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    List<String> keys = new ArrayList<>();
    // the page's filter: keeps offers ending in "b"
    req.setNamedComponent("/atg/registry/CollectionFilters/OfferFilter", new CachedCollectionFilter() {
      protected Collection generateFilteredCollection(Collection pItems, String pKey, RepositoryItem pProfile) {
        // Each key passed to the filter is recorded; the final assertion needs exactly one call,
        // with "offers".
        keys.add(pKey);
        List kept = new ArrayList();
        for (Object o : pItems) if (o.toString().endsWith("b")) kept.add(o);
        return kept;
      }
    });
    // Offers resolves through the request, so it is this session's slot instance, the same one the
    // action later filters.
    Slot offers = (Slot) req.resolveName("/atg/registry/Slots/Offers");
    offers.addAll(Arrays.asList("offer-a", "offer-b", "bonus-b", "offer-c"));

    // The scenario action resolves the slot and the filter through the current request, so this
    // request must be current before the event is sent.
    ServletUtil.setCurrentRequest(req);
    ServletUtil.setCurrentResponse(new DynamoHttpServletResponse());
    EventMessage visit = new EventMessage("atg.dps.PageVisit", null);
    visit.setValue("/checkout");
    ObjectMessageImpl msg = new ObjectMessageImpl(visit);
    msg.setJMSType("atg.dps.PageVisit");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000)); // the scenarios have started
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    assertTrue(patchBay.waitUntilIdle(10000));

    // Comparing as sets ignores order. The filter keeps offer-b and bonus-b of offer-a, offer-b,
    // bonus-b and offer-c.
    assertEquals(new HashSet<>(Arrays.asList("offer-b", "bonus-b")), new HashSet<>(offers.getCurrentItems()));
    assertEquals(Arrays.asList("offers"), keys);
  }
}
