/*
 * Starts the server from the config layer and connects a client to its RMI port as user tester. It
 * then has the launcher create the tasks of ScenarioServerTools, and checks that each of four task
 * keys resolves to a task that builds a component.
 */
package atg.ui.scenarioserver;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.ui.common.model.ProjectModel;
import atg.ui.hub.ClientLauncher;
import atg.ui.hub.task.TaskManager;
import java.util.Arrays;
import org.junit.Test;

/** The launcher opens the client with the tasks ScenarioServerTools registers, against the running server. */
public class ScenarioServerToolsTest {
  @Test
  public void launcherOpensTheModulesTasks() throws Exception {
    System.setProperty("atg.ui.dialogs", "off");
    Nucleus n = Nucleus.startNucleus("config");
    ProjectModel pm = ClientLauncher.connect("localhost", n.getRmiPort(), "tester");
    ClientLauncher.createTasks(pm, Arrays.asList(new String[] { ScenarioServerTools.class.getName() }));
    TaskManager tm = pm.getTaskManager();
    String[] keys = { "Scenarios", "Scenario Templates", "Slots", "/atg/devtools/WorkflowAgent" };
    for (int i = 0; i < keys.length; i++) {
      // The key is also the assertion message, so a failure names the task that was not found or
      // gave no component.
      assertNotNull(keys[i], tm.getTask(keys[i]));
      assertNotNull(keys[i], tm.getTask(keys[i]).getComponent());
    }
  }
}
