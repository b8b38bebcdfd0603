/*
 * Checks that the scenario manager follows the scenario folder while it runs. The test writes
 * Monitored.sdl, a copy of previewScenarios/Promo.sdl with its path, slot and segment name
 * replaced. It polls until the manager lists the file, sends a /monitored visit and expects
 * "monitored" in the Members slot. It then deletes the file, waits until the name is gone, and
 * expects the same visit to leave the slot empty.
 */
package atg.service.configuration;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.scenario.ScenarioManagerService;
import atg.scenario.targeting.Slot;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** A scenario file put into (or taken out of) the scenario folder while the server runs starts (or stops) running. */
public class ScenarioConfigurationMonitorTest {
  /**
   * The path is relative to the working folder and lies under the config scenario data folder that
   * the manager watches.
   */
  static final Path FILE = Paths.get("config/atg/registry/data/scenarios/test/Monitored.sdl");

  @After
  public void removeFile() throws Exception { Files.deleteIfExists(FILE); }

  /**
   * The helper polls up to 100 times at 50 ms (about 5 s) until the name's presence equals
   * pListed. It then returns whether it does, so a timeout shows up as false.
   */
  static boolean listed(ScenarioManagerService pManager, boolean pListed) throws Exception {
    for (int i = 0; i < 100 && Arrays.asList(pManager.getAllScenarioNames()).contains("/test/Monitored.sdl") != pListed; i++)
      Thread.sleep(50);
    return Arrays.asList(pManager.getAllScenarioNames()).contains("/test/Monitored.sdl") == pListed;
  }

  @Test
  public void addedScenarioFileRunsAndRemovedOneStops() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    ScenarioManagerService manager = (ScenarioManagerService) nucleus.resolveName("/atg/scenario/ScenarioManager");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    Slot slot = (Slot) nucleus.resolveName("/atg/registry/Slots/Members");
    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    // A stored user gives the visit event a real profile id.
    RepositoryItem user = profiles.addItem(profiles.createItem("user"));
    EventMessage visit = new EventMessage("atg.dps.PageVisit", user.getRepositoryId());
    visit.setValue("/monitored");
    ObjectMessageImpl msg = new ObjectMessageImpl(visit);
    msg.setJMSType("atg.dps.PageVisit");

    // a visit of /monitored puts "monitored" in the Members slot
    Files.write(FILE, new String(Files.readAllBytes(Paths.get("config/atg/registry/data/previewScenarios/Promo.sdl")), "UTF-8")
      .replace("/promo", "/monitored").replace("Slots/Preview", "Slots/Members").replace(">mainline<", ">monitored<")
      .getBytes("UTF-8"));
    assertTrue(listed(manager, true));
    // The slot is cleared right before each visit so that only that visit's item is counted.
    slot.clear();
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    assertTrue(patchBay.waitUntilIdle(10000));
    assertEquals(Arrays.asList("monitored"), Arrays.asList(slot.target(nucleus)));

    Files.delete(FILE);
    // The scenario must be unlisted before the visit is resent; otherwise the empty-slot check
    // could still see the old scenario run.
    assertTrue(listed(manager, false));
    slot.clear();
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    assertTrue(patchBay.waitUntilIdle(10000));
    assertEquals(0, slot.target(nucleus).length);
  }
}
