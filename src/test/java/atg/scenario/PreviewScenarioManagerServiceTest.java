/*
 * Checks that a project's edited scenario runs beside the mainline one and serves only visitors in
 * that project. putInProject checks out the scenario file into a workspace with its slot item
 * changed; the test waits for the manager to register the project version, then sends page-visit
 * events with and without the workspace as current development line and reads what the Preview
 * slot holds. It then checks that a second checkout replaces the first and that a check-in removes
 * the project version. Each wait polls in 50 ms steps, up to 100 times.
 */
package atg.scenario;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.scenario.targeting.Slot;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;

/**
 * A project's version of a scenario (a version in workspace ws1 of the version manager) is registered beside the
 * mainline one and runs for visitors previewing that project; other visitors get the mainline one.
 */
public class PreviewScenarioManagerServiceTest {

  static void visit(PatchBay pPatchBay, RepositoryItem pUser, DevelopmentLine pProject) throws Exception {
    // The event carries the user's repository id so scenarios act on that profile; its value is
    // the visited page.
    EventMessage visit = new EventMessage("atg.dps.PageVisit", pUser.getRepositoryId());
    visit.setValue("/promo");
    ObjectMessageImpl msg = new ObjectMessageImpl(visit);
    msg.setJMSType("atg.dps.PageVisit");
    // The development line is set only around sendMessage and reset to null in finally, so a
    // failed send leaves no project set for later calls.
    WorkingContext.setCurrentDevelopmentLine(pProject);
    try { pPatchBay.sendMessage("dps.IndividualEvents", null, msg); }
    finally { WorkingContext.setCurrentDevelopmentLine(null); }
    // Waits up to ten seconds for the patch bay to finish delivering, so the slot is filled before
    // it is read.
    assertTrue(pPatchBay.waitUntilIdle(10000));
  }

  @Test
  public void aProjectsVersionRunsForItsVisitors() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    PreviewScenarioManagerService manager =
      (PreviewScenarioManagerService) nucleus.resolveName("/atg/scenario/PreviewScenarioManager");

    // project ws1 changes the promotion to fill the slot with its own item
    VersionManager versions = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    Workspace ws1 = versions.getWorkspaceByName("ws1");
    putInProject(versions, ws1, "project-ws1", "1700000001000");
    // The project version shows up in the scenario list some time after checkout; this loop polls
    // for up to about five seconds.
    for (int i = 0; i < 100 && !Arrays.asList(manager.getAllScenarioNames()).contains("/Promo-ws1.sdl"); i++) Thread.sleep(50);
    assertTrue(Arrays.asList(manager.getAllScenarioNames()).containsAll(Arrays.asList("/Promo.sdl", "/Promo-ws1.sdl")));
    assertTrue(patchBay.waitUntilIdle(10000)); // its segment has started

    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    RepositoryItem user = profiles.addItem(profiles.createItem("user"));
    Slot slot = (Slot) nucleus.resolveName("/atg/registry/Slots/Preview");
    // Clearing before each visit makes the slot hold only what that visit put in.
    slot.clear();
    visit(patchBay, user, ws1);
    // A visit in ws1 sees the item of the checked-out text; the same user with no project sees
    // mainline.
    assertEquals(Arrays.asList("project-ws1"), Arrays.asList(slot.target(nucleus)));

    slot.clear();
    visit(patchBay, user, null);
    assertEquals(Arrays.asList("mainline"), Arrays.asList(slot.target(nucleus)));

    // a second version in ws1 replaces the first for its visitors
    putInProject(versions, ws1, "project-ws1b", "1700000002000");
    // Polls until a visit in ws1 yields the second item; previewed makes a fresh visit on each
    // try.
    for (int i = 0; i < 100 && !"project-ws1b".equals(previewed(patchBay, slot, user, ws1, nucleus)); i++) Thread.sleep(50);
    assertEquals("project-ws1b", previewed(patchBay, slot, user, ws1, nucleus));

    // once ws1 is checked in, its version stops and its visitors get the mainline one again
    ws1.checkInAll("admin", "promo done");
    // After check-in the project version is expected to leave the scenario list; a visit made in
    // ws1 then falls back to mainline.
    for (int i = 0; i < 100 && Arrays.asList(manager.getAllScenarioNames()).contains("/Promo-ws1.sdl"); i++) Thread.sleep(50);
    assertFalse(Arrays.asList(manager.getAllScenarioNames()).contains("/Promo-ws1.sdl"));
    assertEquals("mainline", previewed(patchBay, slot, user, ws1, nucleus));
  }

  static String previewed(PatchBay pPatchBay, Slot pSlot, RepositoryItem pUser, DevelopmentLine pProject, Nucleus pNucleus) throws Exception {
    pSlot.clear();
    visit(pPatchBay, pUser, pProject);
    Object[] items = pSlot.target(pNucleus);
    // One item comes back as itself; zero or several come back as the list's text, so the
    // assertion shows them all.
    return items.length == 1 ? (String) items[0] : Arrays.asList(items).toString();
  }

  static void putInProject(VersionManager pVersions, Workspace pProject, String pItem, String pModified) throws Exception {
    // Reads the mainline scenario from the config directory and replaces the text mainline with
    // pItem and the stored modification value with pModified.
    final byte[] changed = new String(Files.readAllBytes(Paths.get("config/atg/registry/data/previewScenarios/Promo.sdl")), "UTF-8")
      .replace("mainline", pItem).replace("1700000000000", pModified).getBytes("UTF-8");
    VirtualFile file = new VirtualFile() {
      public VirtualPath getVirtualPath() { return new VirtualPath("atg/registry/data/previewScenarios/Promo.sdl"); }
      public InputStream getInputStream() { return new ByteArrayInputStream(changed); }
    };
    // Checks the edited text out into pProject over the Promo.sdl asset; the anonymous VirtualFile
    // supplies only the path and the content.
    pProject.checkOut(pVersions.getAsset("Promo.sdl", VirtualFile.class), null, file, false);
  }
}
