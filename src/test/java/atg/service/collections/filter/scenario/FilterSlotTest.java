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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** test/FilterOffers.sdl: at checkout the filterSlot action drops the offers the collection filter rejects. */
public class FilterSlotTest {
  @After
  public void noRequest() { ServletUtil.setCurrentRequest(null); ServletUtil.setCurrentResponse(null); }

  @Test
  public void filterSlotRemovesRejectedItems() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    List<String> keys = new ArrayList<>();
    // the page's filter: keeps offers ending in "b"
    req.setNamedComponent("/atg/registry/CollectionFilters/OfferFilter", new CachedCollectionFilter() {
      protected Collection generateFilteredCollection(Collection pItems, String pKey, RepositoryItem pProfile) {
        keys.add(pKey);
        List kept = new ArrayList();
        for (Object o : pItems) if (o.toString().endsWith("b")) kept.add(o);
        return kept;
      }
    });
    Slot offers = (Slot) req.resolveName("/atg/registry/Slots/Offers");
    offers.addAll(Arrays.asList("offer-a", "offer-b", "bonus-b", "offer-c"));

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

    assertEquals(new HashSet<>(Arrays.asList("offer-b", "bonus-b")), new HashSet<>(offers.getCurrentItems()));
    assertEquals(Arrays.asList("offers"), keys);
  }
}
