package atg.service.configuration;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.scenario.ScenarioManagerService;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** Configuration journal entries for scenario files reach the scenario manager. */
public class ScenarioConfigurationMonitorTest {
  static final Path FILE = Paths.get("config/atg/registry/data/scenarios/test/Monitored.sdl");

  @After
  public void removeFile() throws Exception { Files.deleteIfExists(FILE); }

  @Test
  public void addedAndDeletedScenarioFilesUpdateTheManager() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    ScenarioManagerService manager = (ScenarioManagerService) nucleus.resolveName("/atg/scenario/ScenarioManager");
    ScenarioConfigurationMonitor monitor =
      (ScenarioConfigurationMonitor) nucleus.resolveName("/atg/service/configuration/ScenarioConfigurationMonitor");
    VirtualPath path = new VirtualPath("atg/registry/data/scenarios/test/Monitored.sdl");

    Files.write(FILE, new String(Files.readAllBytes(Paths.get("config/atg/registry/data/scenarios/test/LogoutEmpty.sdl")),
                                 "UTF-8").replace("goodbye", "monitored").getBytes("UTF-8"));
    monitor.processJournalEntry(new Journal.Entry(path, Journal.ADD));
    assertTrue(Arrays.asList(manager.getAllScenarioNames()).contains("/test/Monitored.sdl"));

    Files.delete(FILE);
    monitor.processJournalEntry(new Journal.Entry(path, Journal.DELETE));
    assertFalse(Arrays.asList(manager.getAllScenarioNames()).contains("/test/Monitored.sdl"));
    // a file outside the scenario folder is not a scenario
    monitor.processJournalEntry(new Journal.Entry(new VirtualPath("atg/registry/data/processes/login.pdl"), Journal.ADD));
    assertFalse(Arrays.asList(manager.getAllScenarioNames()).contains("/login.pdl"));
  }
}
