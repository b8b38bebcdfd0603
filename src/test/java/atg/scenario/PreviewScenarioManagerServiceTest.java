package atg.scenario;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.scenario.targeting.Slot;
import atg.userprofiling.preview.PreviewableAssetManager;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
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
import org.junit.After;
import org.junit.Test;

/** A project's version of a scenario is registered beside the mainline one and runs for visitors previewing it. */
public class PreviewScenarioManagerServiceTest {
  @After
  public void noProject() { WorkingContext.setCurrentDevelopmentLine(null); }

  static void visit(PreviewScenarioManagerService pManager, RepositoryItem pUser) throws Exception {
    EventMessage visit = new EventMessage("atg.dps.PageVisit", pUser.getRepositoryId());
    visit.setValue("/promo");
    ObjectMessageImpl msg = new ObjectMessageImpl(visit);
    msg.setJMSType("atg.dps.PageVisit");
    pManager.receiveMessage("IndividualEvents", msg);
  }

  @Test
  public void previewedVersionIsRegisteredAndRunsInItsProject() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000));
    PreviewScenarioManagerService manager =
      (PreviewScenarioManagerService) nucleus.resolveName("/atg/scenario/PreviewScenarioManager");
    PreviewableAssetManager assets = (PreviewableAssetManager) nucleus.resolveName("/atg/scenario/preview/PreviewableAssetManager");
    assertTrue(assets.getHandlers().contains(manager));

    // project d1 changes the promotion to fill the slot with its own item
    final byte[] changed = new String(Files.readAllBytes(Paths.get("config/atg/registry/data/previewScenarios/Promo.sdl")), "UTF-8")
      .replace("mainline", "project-d1").replace("1700000000000", "1700000001000").getBytes("UTF-8");
    VirtualFile file = new VirtualFile() {
      public VirtualPath getVirtualPath() { return new VirtualPath("atg/registry/data/previewScenarios/Promo.sdl"); }
      public InputStream getInputStream() { return new ByteArrayInputStream(changed); }
    };
    VersionManager versions = new VersionManager();
    Workspace d1 = versions.createWorkspace("d1");
    AssetVersion version = d1.checkOut(versions.getAsset("Promo.sdl", VirtualFile.class), null, file, false);
    manager.initialize(version);
    assertTrue(patchBay.waitUntilIdle(10000)); // its segment has started
    assertTrue(Arrays.asList(manager.getAllScenarioNames()).containsAll(Arrays.asList("/Promo.sdl", "/Promo-d1.sdl")));

    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    RepositoryItem user = profiles.addItem(profiles.createItem("user"));
    Slot slot = (Slot) nucleus.resolveName("/atg/registry/Slots/Preview");
    WorkingContext.setCurrentDevelopmentLine(d1);
    visit(manager, user);
    assertEquals(Arrays.asList("project-d1"), Arrays.asList(slot.target(nucleus)));

    slot.clear();
    WorkingContext.setCurrentDevelopmentLine(null);
    visit(manager, user);
    assertEquals(Arrays.asList("mainline"), Arrays.asList(slot.target(nucleus)));
  }
}
