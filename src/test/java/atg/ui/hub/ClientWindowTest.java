/*
 * Tests the client window that ClientLauncher shows for a task. A nucleus starts, a tester model
 * connects over its RMI port and the scenario-server tool tasks are created. Tests then click menu
 * items and find dialogs, buttons and fields by class and text in the Swing component tree. They
 * check the result in the server registries, a config layer or a resolved component. Headless
 * answers on RegistryPicker and DevOptionPane stand in for user input and are reset in finally
 * blocks; atg.ui.dialogs stays off except around the one dialog a test must see.
 */
package atg.ui.hub;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.service.registry.Registry;
import atg.ui.common.DevCheckBox;
import atg.ui.common.DevList;
import atg.ui.common.DevOptionPane;
import atg.ui.common.NumericField;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.RegistryPicker;
import atg.ui.common.registry.explorer.RegistryExplorerTask;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.process.editor.ProcessEditorTask;
import atg.ui.process.model.ProcessExpressionNode;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client window as the launcher shows it: the selected tab's menus drive its task. */
public class ClientWindowTest {
  /**
   * The nucleus and model are shared by every test, so registry items created in one test are
   * visible to the next.
   */
  static Nucleus sNucleus;
  static ProjectModel sModel;

  @BeforeClass
  public static void connect() throws Exception {
    // Dialog display is turned off before anything starts; accessListOfANewTaskStartsEmpty turns
    // it on briefly.
    System.setProperty("atg.ui.dialogs", "off");
    sNucleus = Nucleus.startNucleus("config");
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    ClientLauncher.createTasks(sModel, Arrays.asList(new String[] { "atg.ui.scenarioserver.ScenarioServerTools" }));
  }

  /** The selected tab's menu item with the text, clicked on the event thread (later, when pLater: it opens a modal dialog). */
  public static void click(final JFrame pFrame, final String pText, boolean pLater) throws Exception {
    // The runnable checks every menu of the frame's menu bar. It asserts that the first item with
    // matching text is enabled and clicks it, and it fails if no item matches.
    Runnable r = new Runnable() { public void run() {
      JMenuBar bar = pFrame.getJMenuBar();
      for (int i = 0; i < bar.getMenuCount(); i++)
        for (Component c : bar.getMenu(i).getMenuComponents())
          if (c instanceof JMenuItem && pText.equals(((JMenuItem) c).getText())) {
            assertTrue(pText, c.isEnabled());
            ((JMenuItem) c).doClick();
            return;
          }
      fail("no menu item " + pText);
    }};
    // invokeAndWait returns only once the click has finished, but a click that opens a modal
    // dialog would not finish until the dialog closes. pLater therefore posts the click and
    // returns at once, and callers then wait for the dialog with dialog().
    if (pLater) SwingUtilities.invokeLater(r); else SwingUtilities.invokeAndWait(r);
  }
  public static void click(JFrame pFrame, String pText) throws Exception { click(pFrame, pText, false); }

  /** The components of the class under pComponent, added to pFound. */
  public static List find(Component pComponent, Class pClass, List pFound) {
    // The search is depth-first and includes pComponent itself, so matches come in tree order;
    // callers rely on get(0) being the first one in that order.
    if (pClass.isInstance(pComponent)) pFound.add(pComponent);
    if (pComponent instanceof Container)
      for (Component c : ((Container) pComponent).getComponents()) find(c, pClass, pFound);
    return pFound;
  }
  /** The button of the class and text under pComponent. */
  static AbstractButton button(Component pComponent, Class pClass, String pText) {
    // The first button in tree order with exactly this text is returned; if none matches, the test
    // fails with an AssertionError.
    for (Object b : find(pComponent, pClass, new ArrayList()))
      if (pText.equals(((AbstractButton) b).getText())) return (AbstractButton) b;
    throw new AssertionError("no button " + pText);
  }
  /** The showing dialog of the class (waits for it). */
  static Window dialog(Class pClass) throws Exception {
    // Polls up to 400 times at 25 ms (about 10 s) across all open windows for a showing one of the
    // class.
    for (int i = 0; i < 400; i++, Thread.sleep(25))
      for (Window w : Window.getWindows()) if (pClass.isInstance(w) && w.isShowing()) return w;
    throw new AssertionError("no " + pClass.getName());
  }
  static void selectRow(String pTaskName, String pPath) throws Exception {
    RegistryExplorerTask task = (RegistryExplorerTask) sModel.getTaskManager().getTask(pTaskName);
    // A one-element array lets the event-thread lambda report back whether the row was found.
    boolean[] found = { false };
    SwingUtilities.invokeAndWait(() -> {
      // Rows are selected one by one until the selected object's path matches. The loop stops
      // there, so the matching row stays selected for a following menu click.
      for (int i = 0; i < task.getExplorer().getTable().getRowCount() && !found[0]; i++) {
        task.getExplorer().getTable().setRowSelectionInterval(i, i);
        found[0] = task.getExplorer().getTable().getSelectedRegistryTreeObject().getPathname().equals(pPath);
      }
    });
    assertTrue("no row " + pPath, found[0]);
  }
  static String stored(String pRegistry, String pPath) throws Exception {
    Object o = ((Registry) sNucleus.resolveName(pRegistry)).getItem(pPath, null, null);
    // Registry items come back as bytes and are read as UTF-8; a missing item gives null.
    return o == null ? null : new String((byte[]) o, "UTF-8");
  }

  @Test
  public void menusCreateEditAndSaveAProcess() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Processes");
    try {
      // The headless answer supplies the name that New... would otherwise ask for.
      RegistryPicker.setHeadlessAnswer("/window.pdl");
      click(frame, "New...");
      // The tab pane is taken as component 1 of the content pane, and its selected title is the
      // new process's registry path.
      JTabbedPane tabs = (JTabbedPane) frame.getContentPane().getComponent(1);
      assertEquals("/atg/registry/ProcessRegistry:/window.pdl", tabs.getTitleAt(tabs.getSelectedIndex()));
      ProcessEditorTask editor = (ProcessEditorTask) sModel.getTaskManager().getTransientTaskManager().getTransientTask(tabs.getTitleAt(tabs.getSelectedIndex()));
      click(frame, "Add event");
      // The new event node sits at the first child of the root's first child after Add event.
      ProcessExpressionNode event = (ProcessExpressionNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0).getChildAt(0);
      ChoiceExpression choice = (ChoiceExpression) event.getExpression();
      // The loop does not stop at a match, so the last choice starting with "Logout" is selected.
      for (int i = 0; i < choice.getNumElements(); i++)
        if (choice.getElement(i).toString().startsWith("Logout")) choice.setChoiceIndex(i);
      click(frame, "Save");
      String pdl = stored("/atg/registry/ProcessRegistry", "/window.pdl");
      assertTrue(pdl, pdl.contains("<event-name>atg.dps.Logout</event-name>"));
    }
    finally {
      // The headless answer is reset so a later New... does not reuse this name.
      RegistryPicker.setHeadlessAnswer(null);
      frame.dispose();
    }
  }

  @Test
  public void newProcessWithAPlainNameGetsTheExtensionAndIsListed() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Processes");
    try {
      RegistryPicker.setHeadlessAnswer("/vipWelcome");
      click(frame, "New...");
      // The plain name "/vipWelcome" is saved as "/vipWelcome.pdl" and listed under that path.
      assertNotNull(stored("/atg/registry/ProcessRegistry", "/vipWelcome.pdl"));
      selectRow("Processes", "/vipWelcome.pdl");
    }
    finally {
      RegistryPicker.setHeadlessAnswer(null);
      frame.dispose();
    }
  }

  @Test
  public void renamedProcessGetsTheExtensionAndIsListed() throws Exception {
    // The copy is put through the registry client, so the explorer lists it only after Refresh.
    sModel.getRegistryClient().putItem("/atg/registry/ProcessRegistry", "/renameMe.pdl", stored("/atg/registry/ProcessRegistry", "/delay.pdl").getBytes("UTF-8"));
    JFrame frame = ClientLauncher.show(sModel, "Processes");
    try {
      click(frame, "Refresh");
      selectRow("Processes", "/renameMe.pdl");
      DevOptionPane.setHeadlessInput("hello");
      click(frame, "Rename...");
      // The old path is gone, and the new name "hello" is listed with the .pdl extension added.
      assertNull(stored("/atg/registry/ProcessRegistry", "/renameMe.pdl"));
      selectRow("Processes", "/hello.pdl");
    }
    finally {
      DevOptionPane.setHeadlessInput(null);
      frame.dispose();
    }
  }

  @Test
  public void takenNameIsNotReplacedUnasked() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Processes");
    try {
      // The old contents are kept so the test can check that the rename did not overwrite them.
      String login = stored("/atg/registry/ProcessRegistry", "/login.pdl");
      selectRow("Processes", "/delay.pdl");
      DevOptionPane.setHeadlessInput("login.pdl");
      click(frame, "Rename...");
      assertEquals("/login.pdl exists. Replace it?", DevOptionPane.getLastMessage());
      assertEquals(login, stored("/atg/registry/ProcessRegistry", "/login.pdl"));
      assertNotNull(stored("/atg/registry/ProcessRegistry", "/delay.pdl"));
    }
    finally {
      DevOptionPane.setHeadlessInput(null);
      frame.dispose();
    }
    frame = ClientLauncher.show(sModel, "Chart Templates");
    try {
      sModel.getRegistryClient().putItem("/atg/registry/ChartTemplates", "/taken.xml", "<chart-template/>".getBytes("UTF-8"));
      // The wizard is modal, so the click is posted and the test waits for the dialog.
      click(frame, "New Chart Template...", true);
      Window wizard = dialog(atg.ui.reporting.wizard.ChartTemplateWizard.class);
      ((javax.swing.JTextField) find(wizard, javax.swing.JTextField.class, new ArrayList()).get(0)).setText("taken");
      SwingUtilities.invokeAndWait(() -> button(wizard, javax.swing.JButton.class, "Finish").doClick());
      assertEquals("/taken.xml exists. Replace it?", DevOptionPane.getLastMessage());
      // After the replace question the wizard stays open and the existing chart template keeps its
      // contents.
      assertTrue(wizard.isShowing());
      assertEquals("<chart-template/>", stored("/atg/registry/ChartTemplates", "/taken.xml"));
      // Cancel closes the wizard so the frame can be disposed.
      SwingUtilities.invokeAndWait(() -> button(wizard, javax.swing.JButton.class, "Cancel").doClick());
    }
    finally { frame.dispose(); }
  }

  /** Selects the slot in the Slots task's list (on the event thread). */
  static void selectSlot(final Component pSlots, final String pPath) throws Exception {
    // Every list entry whose path matches is selected in turn, so with duplicates the last one
    // stays selected.
    SwingUtilities.invokeAndWait(() -> {
      DevList list = (DevList) find(pSlots, DevList.class, new ArrayList()).get(0);
      for (int i = 0; i < list.getModel().getSize(); i++)
        if (((atg.service.registry.RegistryTreeObject) list.getModel().getElementAt(i)).getPathname().equals(pPath)) list.setSelectedIndex(i);
    });
  }

  @Test
  public void promotionsSlotShowsAndKeepsItsRepository() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Slots");
    try {
      final Component ui = sModel.getTaskManager().getTask("Slots").getComponent();
      selectSlot(ui, "/Promotions");
      SwingUtilities.invokeAndWait(() -> {
        atg.ui.repository.RepositoryComboBox repos = (atg.ui.repository.RepositoryComboBox) find(ui, atg.ui.repository.RepositoryComboBox.class, new ArrayList()).get(0);
        assertEquals("/atg/userprofiling/ProfileAdapterRepository", repos.getSelectedRepository().getRepositoryName());
        AbstractButton duplicates = button(ui, DevCheckBox.class, "Allow duplicate items");
        duplicates.doClick();
        duplicates.doClick();
      });
      click(frame, "Save slot");
      java.io.File[] layers = sNucleus.getConfigPath();
      // Saving writes to the last layer of the config path, and the properties file there must
      // name the repository and item descriptor.
      String saved = new String(java.nio.file.Files.readAllBytes(new java.io.File(layers[layers.length - 1], "atg/registry/Slots/Promotions.properties").toPath()), "UTF-8");
      assertTrue(saved, saved.contains("repositoryPath=/atg/userprofiling/ProfileAdapterRepository") && saved.contains("itemDescriptorName=promotion"));
    }
    finally { frame.dispose(); }
  }

  @Test
  public void slotLimitTakesOnlyANumber() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Slots");
    try {
      // The slot wizard is modal, so the click is posted and the test waits for it.
      click(frame, "New slot...", true);
      Window wizard = dialog(atg.ui.scenario.wizard.SlotWizard.class);
      ((javax.swing.JTextField) find(wizard, javax.swing.JTextField.class, new ArrayList()).get(0)).setText("WindowSlot");
      button(wizard, javax.swing.JButton.class, "Next >").doClick();
      ((atg.ui.common.DevComboBox) find(((atg.ui.scenario.wizard.SlotWizard) wizard).getSelectedPage(), atg.ui.common.DevComboBox.class, new ArrayList()).get(0)).setSelectedIndex(1);
      button(wizard, javax.swing.JButton.class, "Next >").doClick();
      button(wizard, javax.swing.JRadioButton.class, "Global").doClick();
      button(wizard, javax.swing.JButton.class, "Finish").doClick();
      final Component ui = sModel.getTaskManager().getTask("Slots").getComponent();
      selectSlot(ui, "/WindowSlot");
      SwingUtilities.invokeAndWait(() -> {
        button(ui, DevCheckBox.class, "Limit the items shown").doClick();
        NumericField limit = (NumericField) find(ui, NumericField.class, new ArrayList()).get(0);
        limit.selectAll();
        // The field rejects "many" and keeps "1" selected, so the next replaceSelection makes it
        // "4"; the saved slot then reports maxRenderSize 4.
        limit.replaceSelection("many");
        assertEquals("1", limit.getText());
        limit.replaceSelection("4");
      });
      click(frame, "Save slot");
      assertEquals(4, ((atg.scenario.targeting.Slot) sNucleus.resolveName("/atg/registry/Slots/WindowSlot")).getMaxRenderSize());
    }
    finally { frame.dispose(); }
  }

  @Test
  public void newScenarioNeedsAName() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Scenarios");
    try {
      // The /test/ folder is selected first, and the new scenario is saved in the folder selected
      // in the tree.
      SwingUtilities.invokeAndWait(() -> ((RegistryExplorerTask) sModel.getTaskManager().getTask("Scenarios")).getExplorer().getTree().selectItem("/test/"));
      click(frame, "New...", true);
      Window wizard = dialog(atg.ui.scenario.wizard.ScenarioWizard.class);
      assertEquals("New scenario", ((java.awt.Dialog) wizard).getTitle());
      ((AbstractButton) find(wizard, atg.ui.common.DevRadioButton.class, new ArrayList()).get(1)).doClick();
      button(wizard, javax.swing.JButton.class, "Next >").doClick();
      // Finish without a name keeps the wizard open and shows the name prompt message.
      button(wizard, javax.swing.JButton.class, "Finish").doClick();
      assertTrue(wizard.isShowing());
      assertEquals("Type a name for the new item.", DevOptionPane.getLastMessage());
      ((javax.swing.JTextField) find(((atg.ui.scenario.wizard.ScenarioWizard) wizard).getSelectedPage(), javax.swing.JTextField.class, new ArrayList()).get(0)).setText("window.sdl");
      button(wizard, javax.swing.JButton.class, "Finish").doClick();
      // Polls up to 200 times at 25 ms (about 5 s), since the save completes after Finish returns.
      for (int i = 0; i < 200 && stored("/atg/registry/Scenarios", "/test/window.sdl") == null; i++) Thread.sleep(25);
      assertNotNull(stored("/atg/registry/Scenarios", "/test/window.sdl"));   // in the folder selected in the tab
    }
    finally { frame.dispose(); }
  }

  @Test
  public void accessListOfANewTaskStartsEmpty() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "/atg/devtools/WorkflowAgent");
    try {
      RegistryPicker.setHeadlessAnswer("/window.wdl");
      click(frame, "New...");
      click(frame, "Add task");
      JTabbedPane tabs = (JTabbedPane) frame.getContentPane().getComponent(1);
      AbstractButton access = button(tabs.getSelectedComponent(), javax.swing.JButton.class, "Access rights...");
      // Dialogs are switched on only while the ACL dialog opens and are switched off again right
      // after; the finally block repeats this in case of failure. The click is posted because the
      // dialog is modal.
      System.setProperty("atg.ui.dialogs", "on");
      SwingUtilities.invokeLater(() -> access.doClick());
      Window acl = dialog(atg.ui.security.acl.GenericACLDialog.class);
      System.setProperty("atg.ui.dialogs", "off");
      assertEquals("", ((javax.swing.JTextArea) find(acl, javax.swing.JTextArea.class, new ArrayList()).get(0)).getText());
      SwingUtilities.invokeAndWait(() -> button(acl, javax.swing.JButton.class, "OK").doClick());
      click(frame, "Save");
      String wdl = stored("/atg/workflow/process/WorkflowRegistry", "/window.wdl");
      // The saved WDL must not contain the text "null".
      assertFalse(wdl, wdl.contains("null"));
    }
    finally {
      System.setProperty("atg.ui.dialogs", "off");
      RegistryPicker.setHeadlessAnswer(null);
      frame.dispose();
    }
  }

  @Test
  public void workflowWithRunningInstancesIsNotDeleted() throws Exception {
    // A document is created and a documentReview workflow is started on it as the wfAlice persona.
    // The wait for idle lets the running instance exist before the delete is tried.
    atg.repository.MutableRepository docs = (atg.repository.MutableRepository) sNucleus.resolveName("/atg/workflow/WorkflowSubjectRepository");
    atg.repository.MutableRepositoryItem doc = docs.createItem("windowDoc", "document");
    docs.addItem(doc);
    atg.security.User alice = new atg.security.User();
    alice.addPersona(((atg.userdirectory.UserDirectoryUserAuthority) sNucleus.resolveName("/atg/dynamo/security/UserAuthority")).getPersona("wfAlice"));
    ((atg.workflow.WorkflowManager) sNucleus.resolveName("/atg/workflow/WorkflowManager")).getWorkflowView(alice).startWorkflow("/documentReview.wdl", "main", doc.getRepositoryId(), 0);
    ((atg.dms.patchbay.PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay")).waitUntilIdle(10000);
    JFrame frame = ClientLauncher.show(sModel, "/atg/devtools/WorkflowAgent");
    try {
      selectRow("/atg/devtools/WorkflowAgent", "/documentReview.wdl");
      // Even with the confirmation answered yes, the workflow stays in the registry and the last
      // message mentions running instances.
      DevOptionPane.setHeadlessAnswer(DevOptionPane.YES_OPTION);
      click(frame, "Delete");
      assertNotNull(stored("/atg/workflow/process/WorkflowRegistry", "/documentReview.wdl"));
      assertTrue(String.valueOf(DevOptionPane.getLastMessage()), String.valueOf(DevOptionPane.getLastMessage()).contains("running instances"));
    }
    finally {
      // The headless answer is set back to no so a later confirmation is declined.
      DevOptionPane.setHeadlessAnswer(DevOptionPane.NO_OPTION);
      frame.dispose();
    }
  }
}
