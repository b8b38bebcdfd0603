/*
 * Exercises the scenario browser, a ScenarioInstanceTask, against a Nucleus that connect starts
 * once and shares through static fields. Each test stores SDL through the client's registry,
 * builds a browser, and selects a row with row() before acting. The action is an enable, a
 * disable, a folder rename or delete, or a New wizard run on a separate thread. Results are
 * checked by reading the server-side Registry or the ScenarioManager. Confirmation and input
 * prompts are answered through DevOptionPane's headless answer and input, which finally blocks
 * reset to NO and null.
 */
package atg.ui.scenario.task;

import static atg.ui.hub.ClientWindowTest.find;
import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.process.ProcessManagerService;
import atg.service.registry.Registry;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevOptionPane;
import atg.ui.common.model.ProjectModel;
import atg.ui.hub.ClientLauncher;
import atg.ui.scenario.common.ScenarioResources;
import atg.ui.scenarioserver.ScenarioServerTools;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scenario browser against the running server, through the client the launcher makes. */
public class ScenarioBrowserTest {
  static Nucleus sNucleus;
  static ProjectModel sModel;

  @BeforeClass
  public static void connect() throws Exception {
    System.setProperty("atg.ui.dialogs", "off");
    sNucleus = Nucleus.startNucleus("config");
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    // Initializes the model with the scenario server tools directly, where the editor test creates
    // tasks from the class name.
    new ScenarioServerTools().initializeProjectModel(sModel);
  }

  static final String REGISTRY = "/atg/registry/Scenarios";
  /**
   * One disabled scenario: a Login event, then lastName equals UiNobody; the wizard test swaps
   * UiNobody for UiTemplate to tell a template copy apart.
   */
  static final String SDL =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<scenario enabled=\"false\" author=\"tester\" creation-time=\"5\" modification-time=\"5\">" +
    "<segment migrate-users=\"true\"><segment-name>ui</segment-name>" +
    "<event id=\"1\"><event-name>atg.dps.Login</event-name></event>" +
    "<condition id=\"2\"><filter operator=\"eq\"><subject-property><property-name>lastName</property-name>" +
    "</subject-property><constant>UiNobody</constant></filter></condition></segment></scenario>\n";

  /**
   * Decodes, as UTF-8, the bytes the server-side Registry holds at pPath.
   */
  static String stored(String pPath) throws Exception {
    return new String((byte[]) ((Registry) sNucleus.resolveName(REGISTRY)).getItem(pPath, null, null), "UTF-8");
  }

  /**
   * Building the component is what fills the explorer table that row() searches.
   */
  static ScenarioInstanceTask browser() {
    ScenarioInstanceTask t = new ScenarioInstanceTask("Scenarios", "scenarioClient");
    t.setProjectModel(sModel);
    t.getComponent();
    return t;
  }

  /**
   * Selects each row until one's pathname equals pPath and returns it with that row left selected;
   * if none matches it returns null with the last row selected. Callers also use it just for its
   * selection.
   */
  static RegistryTreeObject row(ScenarioInstanceTask pTask, String pPath) {
    for (int i = 0; i < pTask.getExplorer().getTable().getRowCount(); i++) {
      pTask.getExplorer().getTable().setRowSelectionInterval(i, i);
      RegistryTreeObject o = pTask.getExplorer().getTable().getSelectedRegistryTreeObject();
      if (o.getPathname().equals(pPath)) return o;
    }
    return null;
  }

  @Test
  public void browserListsShowsXrefsEnablesAndDisables() throws Exception {
    sModel.getRegistryClient().putItem(REGISTRY, "/uibrowse.sdl", SDL.getBytes("UTF-8"));
    ScenarioInstanceTask task = browser();
    assertNotNull(row(task, "/uibrowse.sdl"));

    ProcessManagerService sm = (ProcessManagerService) sNucleus.resolveName("/atg/scenario/ScenarioManager");
    // Called for its selection, since enableScenario acts on the selected row.
    row(task, "/uibrowse.sdl");
    task.enableScenario();
    assertTrue(stored("/uibrowse.sdl"), stored("/uibrowse.sdl").contains("enabled=\"true\""));
    // Enabling must also make the ScenarioManager hold a definition under that path.
    assertNotNull(sm.getProcessDefinition("/uibrowse.sdl"));

    // YES answers the confirmation that disabling asks for.
    DevOptionPane.setHeadlessAnswer(DevOptionPane.YES_OPTION);
    try {
      row(task, "/uibrowse.sdl");
      task.disableScenario();
    }
    finally { DevOptionPane.setHeadlessAnswer(DevOptionPane.NO_OPTION); }
    assertTrue(stored("/uibrowse.sdl"), stored("/uibrowse.sdl").contains("enabled=\"false\""));

    ScenarioInstanceExplorer explorer = task.getScenarioInstanceExplorer();
    explorer.selectView(ScenarioResources.getString("scenarioViewBySlot"));
    StringBuffer xrefs = new StringBuffer();
    // Joins every cross-reference target in the slot view with '|', so the message shows the whole
    // list if the check fails.
    for (int i = 0; i < explorer.mXrefList.getModel().getSize(); i++)
      xrefs.append(((XrefListItem) explorer.mXrefList.getModel().getElementAt(i)).getXrefItem().getReferenceTarget()).append('|');
    assertTrue(xrefs.toString(), xrefs.toString().contains("/atg/registry/Slots/Members"));

  }

  @Test
  public void toolsMenuEnablesAndDisablesTheSelectedScenario() throws Exception {
    sModel.getRegistryClient().putItem(REGISTRY, "/uimenu.sdl", SDL.getBytes("UTF-8"));
    ScenarioInstanceTask task = browser();
    // Registered so the shown frame's menu items act on this task.
    sModel.getTaskManager().registerTask(task);
    javax.swing.JFrame frame = ClientLauncher.show(sModel, "Scenarios");
    try {
      // Row selection runs on the event thread and finishes before the menu click.
      javax.swing.SwingUtilities.invokeAndWait(() -> row(task, "/uimenu.sdl"));
      atg.ui.hub.ClientWindowTest.click(frame, "Enable scenario");
      assertTrue(stored("/uimenu.sdl"), stored("/uimenu.sdl").contains("enabled=\"true\""));
      DevOptionPane.setHeadlessAnswer(DevOptionPane.YES_OPTION);
      javax.swing.SwingUtilities.invokeAndWait(() -> row(task, "/uimenu.sdl"));
      atg.ui.hub.ClientWindowTest.click(frame, "Disable scenario");
      assertTrue(stored("/uimenu.sdl"), stored("/uimenu.sdl").contains("enabled=\"false\""));
    }
    finally {
      DevOptionPane.setHeadlessAnswer(DevOptionPane.NO_OPTION);
      frame.dispose();
    }
  }

  /** File > Rename folder... and Delete folder act on the folder chosen in the tree (shown as a folder), not on its selected scenario. */
  @Test
  public void folderMenusRenameAndDeleteTheFolder() throws Exception {
    sModel.getRegistryClient().putItem(REGISTRY, "/uifolder/uiinside.sdl", SDL.getBytes("UTF-8"));
    ScenarioInstanceTask task = browser();
    sModel.getTaskManager().registerTask(task);
    javax.swing.JFrame frame = ClientLauncher.show(sModel, "Scenarios");
    try {
      // Both the folder in the tree and a scenario inside it are selected, so the test can show
      // that the folder actions target the folder rather than the row.
      javax.swing.SwingUtilities.invokeAndWait(() -> { task.getExplorer().getTree().selectItem("/uifolder/"); row(task, "/uifolder/uiinside.sdl"); });
      // Supplies the new folder name for the rename prompt.
      DevOptionPane.setHeadlessInput("uirenamed");
      atg.ui.hub.ClientWindowTest.click(frame, "Rename folder...");
      assertTrue(stored("/uirenamed/uiinside.sdl").contains("UiNobody"));
      assertNull(((Registry) sNucleus.resolveName(REGISTRY)).getDescriptor("/uifolder/"));
      javax.swing.JTree tree = task.getExplorer().getTree();
      // After the rename the tree's selection must still be a folder node, not a leaf.
      assertFalse(tree.getModel().isLeaf(tree.getSelectionPath().getLastPathComponent()));
      DevOptionPane.setHeadlessAnswer(DevOptionPane.YES_OPTION);
      atg.ui.hub.ClientWindowTest.click(frame, "Delete folder");
      assertNull(((Registry) sNucleus.resolveName(REGISTRY)).getDescriptor("/uirenamed/"));
    }
    finally {
      DevOptionPane.setHeadlessInput(null);
      DevOptionPane.setHeadlessAnswer(DevOptionPane.NO_OPTION);
      frame.dispose();
      // Removes both folder names whether or not the rename or delete got that far.
      sModel.getRegistryClient().removeItem(REGISTRY, "/uifolder/");
      sModel.getRegistryClient().removeItem(REGISTRY, "/uirenamed/");
    }
  }

  /** Runs the browser's New action and answers its (modal) wizard: pTemplate (or none), then the name. */
  static void newScenario(final ScenarioInstanceTask pTask, String pTemplate, String pName) throws Exception {
    // newItem blocks on the modal wizard, so it runs on its own thread while this one answers the
    // wizard.
    Thread t = new Thread() { public void run() { pTask.newItem(); } };
    t.start();
    atg.ui.scenario.wizard.ScenarioWizard wizard = null;
    for (int i = 0; i < 200 && wizard == null; i++) {
      for (java.awt.Window w : java.awt.Window.getWindows())
        if (w instanceof atg.ui.scenario.wizard.ScenarioWizard && w.isShowing()) wizard = (atg.ui.scenario.wizard.ScenarioWizard) w;
      Thread.sleep(25);
    }
    assertNotNull(wizard);
    java.util.List radios = find(wizard.getContentPane(), atg.ui.common.DevRadioButton.class, new java.util.ArrayList());
    ((atg.ui.common.DevRadioButton) radios.get(pTemplate == null ? 1 : 0)).doClick();
    press(wizard, "Next >");
    if (pTemplate != null) {
      atg.ui.common.registry.explorer.RegistryExplorerTable table = (atg.ui.common.registry.explorer.RegistryExplorerTable)
        find(wizard.getSelectedPage(), atg.ui.common.registry.explorer.RegistryExplorerTable.class, new java.util.ArrayList()).get(0);
      // Selects rows until the template's path is reached; if none matches, the last row stays
      // selected.
      for (int i = 0; i < table.getRowCount(); i++) {
        table.setRowSelectionInterval(i, i);
        if (table.getSelectedRegistryTreeObject().getPathname().equals(pTemplate)) break;
      }
      press(wizard, "Next >");
    }
    ((javax.swing.JTextField) find(wizard.getSelectedPage(), javax.swing.JTextField.class, new java.util.ArrayList()).get(0)).setText(pName);
    press(wizard, "Finish");
    // Waits up to 10 s for newItem to return after Finish.
    t.join(10000);
  }
  /** Presses the wizard's button of that text (Next and Finish check the page first). */
  static void press(java.awt.Window pWizard, String pText) {
    // Clicks every button whose text matches, so duplicate labels are all pressed.
    for (Object b : find(pWizard, javax.swing.JButton.class, new java.util.ArrayList()))
      if (pText.equals(((javax.swing.JButton) b).getText())) ((javax.swing.JButton) b).doClick();
  }

  @Test
  public void wizardCreatesScenariosEmptyAndFromATemplate() throws Exception {
    // Stores a template whose condition constant is UiTemplate, to be recognized in the copy.
    sModel.getRegistryClient().putItem("/atg/registry/ScenarioTemplates", "/uitemplate.sdt", SDL.replace("UiNobody", "UiTemplate").getBytes("UTF-8"));
    ScenarioInstanceTask task = browser();
    newScenario(task, "/uitemplate.sdt", "uifromtemplate.sdl");
    String sdl = stored("/uifromtemplate.sdl");
    assertTrue(sdl, sdl.contains("<constant>UiTemplate</constant>"));
    assertNotNull(row(task, "/uifromtemplate.sdl"));

    newScenario(task, null, "uiempty.sdl");
    sdl = stored("/uiempty.sdl");
    // An empty scenario still has a segment but none of the template's text.
    assertTrue(sdl, sdl.contains("<segment"));
    assertFalse(sdl, sdl.contains("UiTemplate"));
  }
}
