/*
 * Exercises the scenario instance and template editors through a client connected to a Nucleus
 * that connect starts once for the whole class; the static sNucleus and sModel are shared by every
 * test, so connect must run before any of them. The tests store the SDL text through the client's
 * registry, open an editor from the browser's table, and edit it either through editor methods
 * (addPeople, setPriority) or by clicking menu items in a shown window. They then save and read
 * the stored bytes back from the server-side Registry, checking the XML with regular expressions.
 * Modal dialogs are opened on a second thread while the test thread polls Window.getWindows() for
 * them.
 */
package atg.ui.scenario.editor;

import static atg.ui.hub.ClientWindowTest.find;
import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.service.registry.Registry;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.NumericField;
import atg.ui.common.model.ProjectModel;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.hub.ClientWindowTest;
import atg.ui.hub.ClientLauncher;
import atg.ui.hub.task.TransientTask;
import atg.ui.hub.task.TransientTaskManager;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.task.ProcessTask;
import atg.ui.scenario.task.ScenarioInstanceTask;
import atg.ui.scenario.task.ScenarioTemplateTask;
import atg.ui.scenario.wizard.ScenarioWizard;
import atg.ui.scenarioserver.ScenarioServerTools;
import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scenario editors (instance, template) against the running server, through the client the launcher makes. */
public class ScenarioEditorsTest {
  /**
   * Set once in connect and shared by every test in the class.
   */
  static Nucleus sNucleus;
  static ProjectModel sModel;

  @BeforeClass
  public static void connect() throws Exception {
    // Set before the Nucleus and the client start, so both read it.
    System.setProperty("atg.ui.dialogs", "off");
    sNucleus = Nucleus.startNucleus("config");
    // Connects to the local Nucleus on its RMI port as "tester", the same name the SDL gives as
    // author.
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    ClientLauncher.createTasks(sModel, Arrays.asList(new String[] { ScenarioServerTools.class.getName() }));
  }

  /**
   * One disabled scenario with a single segment: a Login event followed by a condition that
   * lastName equals UiNobody.
   */
  static final String SDL =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<scenario enabled=\"false\" author=\"tester\" creation-time=\"5\" modification-time=\"5\">" +
    "<segment migrate-users=\"true\"><segment-name>ui</segment-name>" +
    "<event id=\"1\"><event-name>atg.dps.Login</event-name></event>" +
    "<condition id=\"2\"><filter operator=\"eq\"><subject-property><property-name>lastName</property-name>" +
    "</subject-property><constant>UiNobody</constant></filter></condition></segment></scenario>\n";

  /**
   * Reads the server-side Registry resolved in the Nucleus rather than the client, so assertions
   * see what the save actually stored; the item comes back as a byte array and is decoded as
   * UTF-8.
   */
  static String stored(String pRegistry, String pPath) throws Exception {
    return new String((byte[]) ((Registry) sNucleus.resolveName(pRegistry)).getItem(pPath, null, null), "UTF-8");
  }

  /**
   * Stores the SDL at pPath, builds the task's component so its explorer table is filled, then
   * finds the row whose pathname is pPath; item stays null if no row matches. The transient task
   * that openItem adds is caught by a listener and returned as the editor.
   */
  static ScenarioEditorTask open(ProcessTask pTask, String pRegistry, String pPath) throws Exception {
    sModel.getRegistryClient().putItem(pRegistry, pPath, SDL.getBytes("UTF-8"));
    pTask.setProjectModel(sModel);
    pTask.getComponent();
    RegistryTreeObject item = null;
    // The table only yields its object through the selection, so each row is selected in turn; if
    // several rows matched, the last one would win.
    for (int i = 0; i < pTask.getExplorer().getTable().getRowCount(); i++) {
      pTask.getExplorer().getTable().setRowSelectionInterval(i, i);
      if (pTask.getExplorer().getTable().getSelectedRegistryTreeObject().getPathname().equals(pPath))
        item = pTask.getExplorer().getTable().getSelectedRegistryTreeObject();
    }
    final List opened = new ArrayList();
    sModel.getTaskManager().getTransientTaskManager().addListener(new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTransient) { opened.add(pTransient); }
    });
    pTask.openItem(item, true);
    // Exactly one transient task must have been added by this openItem call.
    assertEquals(1, opened.size());
    return (ScenarioEditorTask) opened.get(0);
  }

  /** Sets the segment's priority through the (modal) priority dialog, as the menu action does. */
  static void setPriority(final ScenarioEditorTask pEditor, String pPriority) throws Exception {
    // The root's first child is the SDL's single segment.
    SequenceableNode segment = (SequenceableNode) pEditor.getScenarioEditorPanel().getModel().getRootNode().getChildAt(0);
    pEditor.getScenarioEditorPanel().selectNode(segment);
    // setSegmentPriority blocks on the modal dialog, so it runs on its own thread while this one
    // finds and answers the dialog.
    Thread t = new Thread() { public void run() { pEditor.setSegmentPriority(); } };
    t.start();
    SegmentPriorityDialog dialog = null;
    // Polls up to 200 times, 25 ms apart (about 5 s), for a showing SegmentPriorityDialog.
    for (int i = 0; i < 200 && dialog == null; i++) {
      Window[] ws = Window.getWindows();
      for (int j = 0; j < ws.length; j++)
        if (ws[j] instanceof SegmentPriorityDialog && ws[j].isShowing()) dialog = (SegmentPriorityDialog) ws[j];
      Thread.sleep(25);
    }
    assertNotNull(dialog);
    field(dialog.getContentPane()).setText(pPriority);
    dialog.ok();
    // Waits up to 5 s for the blocked call to return once OK has closed the dialog.
    t.join(5000);
  }
  /**
   * Depth-first search that returns the first NumericField in component order, or null if the tree
   * holds none.
   */
  static NumericField field(Component pComponent) {
    if (pComponent instanceof NumericField) return (NumericField) pComponent;
    if (pComponent instanceof Container)
      for (Component c : ((Container) pComponent).getComponents()) { NumericField f = field(c); if (f != null) return f; }
    return null;
  }

  /** Adds a people element after the event: people whose lastName is UiPeople. */
  static void addPeople(ScenarioEditorTask pEditor) {
    SequenceableNode segment = (SequenceableNode) pEditor.getScenarioEditorPanel().getModel().getRootNode().getChildAt(0);
    // Selecting the segment's first child (the Login event) makes the new people element land
    // right after it, at index 1, as the next lines expect.
    pEditor.getScenarioEditorPanel().selectNode((SequenceableNode) segment.getChildAt(0));
    pEditor.createPeopleElement();
    ProcessExpressionNode people = (ProcessExpressionNode) segment.getChildAt(1);
    assertEquals("people-element", people.getConstructName());
    // Element 1 of the people expression is its condition; the choice indices pick which form each
    // part takes: condition choice 0, left choice 1 whose element 1 names lastName, right choice 0
    // whose current choice is the literal UiPeople.
    ChoiceExpression condition = (ChoiceExpression) people.getExpression().getElement(1);
    condition.setChoiceIndex(0);
    ChoiceExpression left = (ChoiceExpression) condition.getCurrentChoice().getElement(0);
    left.setChoiceIndex(1);
    ((LiteralExpression) left.getCurrentChoice().getElement(1)).setValue("lastName");
    ChoiceExpression right = (ChoiceExpression) condition.getCurrentChoice().getElement(2);
    right.setChoiceIndex(0);
    ((LiteralExpression) right.getCurrentChoice()).setValue("UiPeople");
    // The expression tree was changed in place, so the model is told the node changed.
    pEditor.getScenarioEditorPanel().getModel().nodeChanged(people);
  }

  @Test
  public void instanceEditorEditsPeopleAndPriorityAndSavesBack() throws Exception {
    ScenarioEditorTask editor = open(new ScenarioInstanceTask("Scenarios", "scenarioClient"), "/atg/registry/Scenarios", "/uiedit.sdl");
    addPeople(editor);
    setPriority(editor, "7");
    editor.saveItem();
    // After a save the panel must report no pending edits.
    assertFalse(editor.getProcessEditorPanel().hasActiveEdits());
    String sdl = stored("/atg/registry/Scenarios", "/uiedit.sdl");
    // (?s) lets . cross newlines; the pattern needs a condition tagged construct="people-element"
    // followed by an eq filter, with UiPeople anywhere after it.
    assertTrue(sdl, sdl.matches("(?s).*<condition[^>]*construct=\"people-element\"[^>]*>\\s*<filter operator=\"eq\">.*UiPeople.*"));
    // setPriority wrote "7", which must appear as the segment's priority attribute.
    assertTrue(sdl, sdl.matches("(?s).*<segment[^>]*priority=\"7\".*"));
  }

  @Test
  public void templateEditorEditsAndSavesToTheTemplateRegistry() throws Exception {
    // The template task opens from the template registry, and the editor it creates must be the
    // template subclass.
    ScenarioEditorTask editor = open(new ScenarioTemplateTask("Scenario Templates", "scenarioClient"), "/atg/registry/ScenarioTemplates", "/uiedit.sdt");
    assertTrue(editor instanceof ScenarioTemplateEditorTask);
    addPeople(editor);
    setPriority(editor, "3");
    editor.saveItem();
    assertFalse(editor.getProcessEditorPanel().hasActiveEdits());
    String sdt = stored("/atg/registry/ScenarioTemplates", "/uiedit.sdt");
    assertTrue(sdt, sdt.contains("construct=\"people-element\""));
    assertTrue(sdt, sdt.matches("(?s).*<segment[^>]*priority=\"3\".*"));
  }

  /** Inserts an element with the menu item, picks pItems in its boxes in turn (types the "=text" ones in its fields), closes it. */
  static void add(final JFrame pFrame, final ScenarioEditorTask pEditor, String pItem, final String... pItems) throws Exception {
    // Clicking the menu item inserts the element and leaves it selected, which is how the next
    // line finds it.
    ClientWindowTest.click(pFrame, pItem);
    final SequenceableNode added = pEditor.getScenarioEditorPanel().getSelectedNode();
    // Runs on the event thread. Items are matched by kind: the n-th combo box or text field in the
    // node's view takes the n-th item of that kind. For "is at most", "the person's property",
    // "value", "=age", "=40", boxes 0 to 2 get the three choices, field 0 gets age and field 1
    // gets 40.
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0, box = 0, field = 0; i < pItems.length; i++) {
        // The view is fetched again for each item, so each pick searches the view as it is at that
        // moment.
        Component view = (Component) pEditor.getProcessEditorPanel().getViewForNode(added);
        if (pItems[i].startsWith("=")) ((JTextField) find(view, JTextField.class, new ArrayList()).get(field++)).setText(pItems[i].substring(1));
        else ((JComboBox) find(view, JComboBox.class, new ArrayList()).get(box++)).setSelectedItem(pItems[i]);
      }
    });
    // Closes the element's editing; the node must then be valid.
    ClientWindowTest.click(pFrame, "Edit details");
    assertFalse(added.isInvalid());
  }

  /** A new scenario made in the window: its people condition on age keeps the age's type, and a login of such a person fills the slot. */
  @Test
  public void newScenarioWithAPeopleConditionOnAgeActsOnALogin() throws Exception {
    JFrame frame = ClientLauncher.show(sModel, "Scenarios");
    try {
      ClientWindowTest.click(frame, "New...", true);
      ScenarioWizard wizard = null;
      // Polls up to 400 times, 25 ms apart (about 10 s), keeping the last ScenarioWizard seen
      // until it is showing.
      for (int i = 0; i < 400 && (wizard == null || !wizard.isShowing()); i++, Thread.sleep(25))
        for (Window w : Window.getWindows()) if (w instanceof ScenarioWizard) wizard = (ScenarioWizard) w;
      final ScenarioWizard shown = wizard;
      // Chooses radio button 1 (the no-template choice, as newScenario in the browser test also
      // uses it), names the file uiage.sdl, and presses every "Next >" button and then every
      // "Finish" button.
      SwingUtilities.invokeAndWait(() -> {
        ((AbstractButton) find(shown, atg.ui.common.DevRadioButton.class, new ArrayList()).get(1)).doClick();
        ((JTextField) find(shown, JTextField.class, new ArrayList()).get(0)).setText("uiage.sdl");
        for (String text : new String[] { "Next >", "Finish" })
          for (Object b : find(shown, JButton.class, new ArrayList())) if (text.equals(((JButton) b).getText())) ((JButton) b).doClick();
      });
      ScenarioEditorTask editor = null;
      // Transient tasks are keyed by registry and path joined with a colon; polls up to 200 times,
      // 25 ms apart.
      for (int i = 0; i < 200 && editor == null; i++, Thread.sleep(25))
        editor = (ScenarioEditorTask) sModel.getTaskManager().getTransientTaskManager().getTransientTask("/atg/registry/Scenarios:/uiage.sdl");
      add(frame, editor, "Add event", "Login");
      add(frame, editor, "Add people", "is at most", "the person's property", "value", "=age", "=40");
      // The two text fields take the slot's component path and the item to put into it.
      add(frame, editor, "Add action", "Fill slot slot: items:", "component path", "item", "=/atg/registry/Slots/Members", "=uiaged");
      ClientWindowTest.click(frame, "Save");
      ClientWindowTest.click(frame, "Enable scenario");
      String sdl = stored("/atg/registry/Scenarios", "/uiage.sdl");
      // The age of 40 must be stored as an Integer constant, not as text.
      assertTrue(sdl, sdl.matches("(?s).*<property-name>age</property-name>\\s*</subject-property>\\s*<constant type=\"java.lang.Integer\">40</constant>.*"));

      atg.repository.MutableRepository profiles = (atg.repository.MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
      // A profile aged 30 meets the "at most 40" condition, so its login should fire the scenario.
      atg.repository.MutableRepositoryItem young = profiles.createItem("uiaged", "user");
      young.setPropertyValue("age", 30);
      young.setPropertyValue("login", "uiaged");
      profiles.addItem(young);
      atg.servlet.DynamoHttpServletRequest request = new atg.servlet.DynamoHttpServletRequest();
      // loginUser runs with a current request set; it is cleared again right after.
      atg.servlet.ServletUtil.setCurrentRequest(request);
      assertTrue(((atg.userprofiling.ProfileServices) sNucleus.resolveName("/atg/userprofiling/ProfileServices")).loginUser("uiaged", null));
      atg.servlet.ServletUtil.setCurrentRequest(null);
      atg.scenario.targeting.Slot members = (atg.scenario.targeting.Slot) sNucleus.resolveName("/atg/registry/Slots/Members");
      // The slot fills asynchronously, so it is polled up to 400 times, 50 ms apart (about 20 s).
      for (int i = 0; i < 400 && !Arrays.asList(members.target(sNucleus)).contains("uiaged"); i++) Thread.sleep(50);
      assertTrue(Arrays.asList(members.target(sNucleus)).contains("uiaged"));
      // Answers YES to the confirmation that disabling raises; the finally block restores NO for
      // later tests.
      atg.ui.common.DevOptionPane.setHeadlessAnswer(atg.ui.common.DevOptionPane.YES_OPTION);
      ClientWindowTest.click(frame, "Disable scenario");   // others' logins and slots stay as they were
      // Empties the slot so uiaged does not remain in it after this test.
      members.clear();
    }
    finally {
      atg.ui.common.DevOptionPane.setHeadlessAnswer(atg.ui.common.DevOptionPane.NO_OPTION);
      frame.dispose();
    }
  }

  /** The scenario editor's Tools menu reads "Enable scenario" and "Disable scenario". */
  @Test
  public void editorToolsMenuShowsItsTexts() throws Exception {
    // Opens an editor on a fresh item only to read its menu definition, whose actions are looked
    // up by key.
    atg.xcl.XclContext menus = open(new ScenarioInstanceTask("Scenarios", "scenarioClient"), "/atg/registry/Scenarios", "/uimenu.sdl").getMenuDefinition();
    assertEquals("Enable scenario", ((javax.swing.Action) menus.getElement("EnableScenario")).getValue(javax.swing.Action.NAME));
    assertEquals("Disable scenario", ((javax.swing.Action) menus.getElement("DisableScenario")).getValue(javax.swing.Action.NAME));
    sModel.getRegistryClient().removeItem("/atg/registry/Scenarios", "/uimenu.sdl");
  }

  /** The template's placeholders: OK gives every placeholder of a name the value typed once, and clears the names. */
  @Test
  public void placeholderDialogFillsEveryPlaceholderOfAName() throws Exception {
    // a and b share the name greeting and only a has a value; c is named count with value 5. After
    // ok, b should get a's "hello", c should keep "5", and the names of a and b should be cleared.
    atg.ui.expreditor.PlaceholderSequenceExpression a = new atg.ui.expreditor.PlaceholderSequenceExpression(),
      b = new atg.ui.expreditor.PlaceholderSequenceExpression(), c = new atg.ui.expreditor.PlaceholderSequenceExpression();
    a.setPlaceholderName("greeting"); b.setPlaceholderName("greeting"); c.setPlaceholderName("count");
    LiteralExpression hello = new LiteralExpression(), five = new LiteralExpression();
    hello.setValue("hello"); five.setValue("5");
    a.setPlaceholderValue(hello); c.setPlaceholderValue(five);
    List all = new ArrayList(Arrays.asList(new Object[] { a, b, c }));
    atg.ui.scenario.task.PlaceholderDefinitionDialog dialog = new atg.ui.scenario.task.PlaceholderDefinitionDialog(null, "define", all);
    dialog.ok();
    assertEquals("hello", ((LiteralExpression) b.getPlaceholderValue()).getValue());
    assertEquals("5", ((LiteralExpression) c.getPlaceholderValue()).getValue());
    assertNull(a.getPlaceholderName());
    assertNull(b.getPlaceholderName());
  }
}
