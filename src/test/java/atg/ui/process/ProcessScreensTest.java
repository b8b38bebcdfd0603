/*
 * Drives the process screens of the client against a Nucleus started in this JVM, the way a user
 * would reach them. connect() starts the server from the "config" layer and links one ProjectModel
 * to it over RMI as user "tester"; the two static fields hold these for every test. Most tests
 * store the FLOW process under a path of their own with browserWith, find its row with row(), and
 * open it with open(), which picks up the editor through the transient task listener. The
 * assertions then read the result back from the server's registry or its ProcessManager.
 */
package atg.ui.process;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.process.ProcessManagerService;
import atg.service.registry.Registry;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.model.ProjectModel;
import atg.ui.hub.ClientLauncher;
import atg.ui.hub.task.TransientTask;
import atg.ui.hub.task.TransientTaskManager;
import atg.ui.process.editor.ProcessEditorTask;
import atg.ui.process.task.ProcessTask;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The process screens against the running server, through the client host as the launcher makes it. */
public class ProcessScreensTest {
  /**
   * Started once per class in connect(); tests resolve server components such as the registry and
   * ProcessManager through it.
   */
  static Nucleus sNucleus;
  /**
   * Client model shared by all tests; its registry client writes the test processes and its task
   * manager reports opened editors.
   */
  static ProjectModel sModel;

  @BeforeClass
  public static void connect() throws Exception {
    sNucleus = Nucleus.startNucleus("config");
    // The client reaches the server on the Nucleus RMI port; the user name "tester" is the one
    // staleSaveIsRefused expects in its refusal message.
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    // Dialogs are turned off for the screens under test; messages are then checked afterwards
    // through DevOptionPane.getLastMessage.
    System.setProperty("atg.ui.dialogs", "off");
  }

  /**
   * Reads the bytes the server's ProcessRegistry holds at pPath, not the client's view, and
   * decodes them as UTF-8. The cast to byte[] matches how browserWith stores FLOW.
   */
  static String stored(String pPath) throws Exception {
    return new String((byte[]) ((Registry) sNucleus.resolveName(REGISTRY)).getItem(pPath, null, null), "UTF-8");
  }

  /** Adds a Logout event after the first element and marks it recurring, as the menu actions do. */
  static void addRecurringLogout(ProcessEditorTask pEditor) {
    // The root's first child is the segment; selecting its first child, the Login event, makes
    // createEventElement insert the new event right after it, at index 1.
    atg.ui.process.editor.ProcessEditorPanel panel = pEditor.getProcessEditorPanel();
    atg.ui.seqeditor.model.SequenceableNode segment = (atg.ui.seqeditor.model.SequenceableNode) panel.getModel().getRootNode().getChildAt(0);
    panel.selectNode((atg.ui.seqeditor.model.SequenceableNode) segment.getChildAt(0));
    pEditor.createEventElement();
    atg.ui.process.model.ProcessExpressionNode added = (atg.ui.process.model.ProcessExpressionNode) segment.getChildAt(1);
    atg.ui.expreditor.ChoiceExpression event = (atg.ui.expreditor.ChoiceExpression) added.getExpression();
    // Every choice whose label starts with "Logout" is selected in turn, so the last such choice
    // wins.
    for (int i = 0; i < event.getNumElements(); i++)
      if (event.getElement(i).toString().startsWith("Logout")) event.setChoiceIndex(i);
    // The expression was changed directly on the node, so the model is told to refresh its view
    // before the node is selected.
    panel.getModel().nodeChanged(added);
    panel.selectNode(added);
    // Applies to the selected node, which is why the added event is selected first.
    pEditor.toggleRecurringEvent();
  }

  static ProcessTask browser() {
    // getComponent builds the explorer table; row() needs it, and it lists what the registry holds
    // at this point.
    ProcessTask t = new ProcessTask("Processes", "processClient");
    t.setProjectModel(sModel);
    t.getComponent();
    return t;
  }

  static RegistryTreeObject row(ProcessTask pTask, String pPath) {
    // Each row is selected in turn because the tree object is only read through the selection. On
    // a match that row stays selected, which debugDialogAndDebuggingSwitchTheServersDebugLogging
    // relies on; with no match the last row stays selected and null is returned.
    for (int i = 0; i < pTask.getExplorer().getTable().getRowCount(); i++) {
      pTask.getExplorer().getTable().setRowSelectionInterval(i, i);
      RegistryTreeObject o = pTask.getExplorer().getTable().getSelectedRegistryTreeObject();
      if (o.getPathname().equals(pPath)) return o;
    }
    return null;
  }

  static ProcessEditorTask open(ProcessTask pTask, String pPath) {
    // A fresh list and listener per call; the editor opened by openItem arrives through
    // transientTaskAdded, and exactly one is expected.
    final List opened = new ArrayList();
    sModel.getTaskManager().getTransientTaskManager().addListener(new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTransient) { opened.add(pTransient); }
    });
    pTask.openItem(row(pTask, pPath), true);
    assertEquals(1, opened.size());
    return (ProcessEditorTask) opened.get(0);
  }

  static final String REGISTRY = "/atg/registry/ProcessRegistry";
  /**
   * One segment: Login event (id 1), then a fork whose first branch checks age greater than 17 and
   * runs the test action, and whose second waits 5 minutes and jumps back to id 1, then a stop.
   * The process is stored disabled.
   */
  static final String FLOW =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<process enabled=\"false\" author=\"tester\" creation-time=\"5\" modification-time=\"5\">" +
    "<segment migrate-subjects=\"false\"><segment-name>main</segment-name>" +
    "<event id=\"1\"><event-name>atg.dps.Login</event-name></event>" +
    "<fork id=\"2\"><branch><condition id=\"3\"><filter operator=\"gt\"><subject-property><property-name>age</property-name>" +
    "</subject-property><constant type=\"java.lang.Integer\">17</constant></filter></condition>" +
    "<action id=\"4\"><action-name>test</action-name><action-param name=\"testString\"><constant>x</constant></action-param>" +
    "<action-param name=\"testInteger\"><constant type=\"java.lang.Integer\">1</constant></action-param></action></branch>" +
    "<branch><time id=\"5\"><time-delay units=\"minutes\">5</time-delay></time><jump id=\"6\" target=\"1\"/></branch></fork>" +
    "<stop id=\"7\"/></segment></process>\n";

  /** A process stored in the server's registry (the test layer) for the editor tests. */
  static ProcessTask browserWith(String pPath) throws Exception {
    // Written through the client before the browser is built, so the new browser's table already
    // lists the path.
    sModel.getRegistryClient().putItem(REGISTRY, pPath, FLOW.getBytes("UTF-8"));
    return browser();
  }

  /** The views under pComponent, by class simple name. */
  static List views(java.awt.Component pComponent, List pFound) {
    // Depth-first over the whole component tree; connector views are collected too and are skipped
    // later by count().
    if (pComponent instanceof atg.ui.seqeditor.view.SequenceableNodeView) pFound.add(pComponent);
    if (pComponent instanceof java.awt.Container) {
      java.awt.Component[] cs = ((java.awt.Container) pComponent).getComponents();
      for (int i = 0; i < cs.length; i++) views(cs[i], pFound);
    }
    return pFound;
  }
  /** How many nodes of the class have a view (connectors aside). */
  static int count(List pViews, Class pClass) {
    // A set, because one node can have more than one view; only distinct nodes of the class are
    // counted.
    java.util.Set nodes = new java.util.HashSet();
    for (int i = 0; i < pViews.size(); i++) {
      if (pViews.get(i) instanceof atg.ui.seqeditor.view.Connector) continue;
      Object n = ((atg.ui.seqeditor.view.SequenceableNodeView) pViews.get(i)).getSequenceableNode();
      if (pClass.isInstance(n)) nodes.add(n);
    }
    return nodes.size();
  }
  static String labels(List pViews) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < pViews.size(); i++)
      if (pViews.get(i) instanceof atg.ui.process.view.ProcessExpressionView)
        b.append(((atg.ui.process.view.ProcessExpressionView) pViews.get(i)).getExpressionNode().getLabelString()).append('|');
    return b.toString();
  }

  @Test
  public void editorShowsTheDiagram() throws Exception {
    ProcessEditorTask editor = open(browserWith("/uiflow.pdl"), "/uiflow.pdl");
    List v = views(editor.getProcessEditorPanel(), new ArrayList());
    // Expected counts for FLOW: the 4 expression nodes are the Login event, the age condition, the
    // test action and the 5 minute wait.
    assertEquals(1, count(v, atg.ui.process.model.SegmentNode.class));
    assertEquals(1, count(v, atg.ui.process.model.ProcessForkNode.class));
    assertEquals(3, count(v, atg.ui.seqeditor.model.BranchNode.class));
    assertEquals(4, count(v, atg.ui.process.model.ProcessExpressionNode.class));
    assertEquals(1, count(v, atg.ui.seqeditor.model.JumpNode.class));
    assertEquals(1, count(v, atg.ui.seqeditor.model.StopNode.class));
    String l = labels(v);
    assertTrue(l, l.contains("Login"));
    assertTrue(l, l.contains("is greater than"));
    assertTrue(l, l.contains("Test action"));
    assertTrue(l, l.contains("wait 5 minutes"));
    // Serializes the edited model back to PDL. The regex accepts any id of digits and dots but
    // requires the jump to still target "1", the Login event; (?s) lets the pattern span line
    // breaks.
    String pdl = new String(editor.getProcessTaskContext().writeProcess(editor.getProcessEditorPanel().getModel().getRootNode()), "UTF-8");
    assertTrue(pdl, pdl.matches("(?s).*<jump id=\"[.0-9]+\" target=\"1\"/>.*"));
  }

  /** A condition after the Login event in an expression whose own event is Logout: the event name token names Logout. */
  @Test
  public void eventNameTokenNamesTheLocalEventNotTheProcessEvent() throws Exception {
    ProcessEditorTask editor = open(browserWith("/uilocalevent.pdl"), "/uilocalevent.pdl");
    atg.ui.seqeditor.model.SequenceableNode segment = (atg.ui.seqeditor.model.SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    // Segment child 1 is the fork, its child 0 the first branch, whose child 0 is the age
    // condition.
    atg.ui.process.model.ProcessExpressionNode condition = (atg.ui.process.model.ProcessExpressionNode)
      ((atg.ui.seqeditor.model.SequenceableNode) segment.getChildAt(1).getChildAt(0)).getChildAt(0);
    atg.ui.process.expression.ProcessExpressionContext ctx = new atg.ui.process.expression.ProcessExpressionContext(condition);
    // Without a local scope the condition sees the Login event that precedes it in the process.
    assertEquals("atg.dps.Login", ctx.getEventScope().getEventType());
    ctx.setLocalEventScope(new atg.ui.process.model.EventScope("atg.dps.Logout", true));
    atg.ui.expreditor.TokenConstruct name = new atg.ui.expreditor.TokenConstruct();
    name.setExpressionClass(atg.ui.process.expression.EventNameTokenExpression.class);
    // Once a local Logout scope is set, a token built in this context names Logout rather than the
    // process's Login event.
    assertEquals("Logout", name.createExpression(ctx).getText());
  }

  @Test
  public void savedEditReachesTheServerWhichReloadsIt() throws Exception {
    ProcessTask browser = browserWith("/uisave.pdl");
    ProcessManagerService pm = (ProcessManagerService) sNucleus.resolveName("/atg/process/ProcessManager");
    // Before any save the ProcessManager holds no definition for this path.
    assertNull(pm.getProcessDefinition("/uisave.pdl"));
    ProcessEditorTask editor = open(browser, "/uisave.pdl");
    addRecurringLogout(editor);
    assertTrue(editor.getProcessEditorPanel().hasActiveEdits());
    editor.saveItem();
    // A successful save clears the pending edits.
    assertFalse(editor.getProcessEditorPanel().hasActiveEdits());
    String pdl = stored("/uisave.pdl");
    // The stored PDL must carry an event marked recurring="true" named atg.dps.Logout, and still
    // keep the original age filter.
    assertTrue(pdl, pdl.matches("(?s).*<event[^>]*recurring=\"true\"[^>]*>\\s*<event-name>atg.dps.Logout</event-name>.*"));
    assertTrue(pdl, pdl.contains("<filter operator=\"gt\">"));
    assertNotNull(pm.getProcessDefinition("/uisave.pdl"));
  }

  @Test
  public void staleSaveIsRefused() throws Exception {
    ProcessTask browser = browserWith("/uistale.pdl");
    // Two editors on the same stored process; the first saves, so the second's copy is behind the
    // registry.
    ProcessEditorTask first = open(browser, "/uistale.pdl"), second = open(browser, "/uistale.pdl");
    addRecurringLogout(first);
    first.saveItem();
    String saved = stored("/uistale.pdl");
    // The segment is selected so addSegment has a place to act.
    second.getProcessEditorPanel().selectNode((atg.ui.seqeditor.model.SequenceableNode) second.getProcessEditorPanel().getModel().getRootNode().getChildAt(0));
    second.addSegment();
    second.saveItem();
    // The refused save leaves the registry as the first editor wrote it, keeps the second editor's
    // edits pending, and reports who changed the path.
    assertEquals(saved, stored("/uistale.pdl"));
    assertTrue(second.getProcessEditorPanel().hasActiveEdits());
    assertTrue(String.valueOf(atg.ui.common.DevOptionPane.getLastMessage()).contains("tester changed /uistale.pdl"));
  }

  /** Needs a display (the dialog is a JDialog): .ci/run runs the tests under Xvfb. */
  @Test
  public void debugDialogAndDebuggingSwitchTheServersDebugLogging() throws Exception {
    ProcessTask browser = browserWith("/uidebug.pdl");
    ProcessManagerService pm = (ProcessManagerService) sNucleus.resolveName("/atg/process/ProcessManager");
    atg.ui.process.rmi.ProcessClient client = browser.getProcessClient();
    // No parent frame; the dialog talks to the server through the browser's ProcessClient.
    atg.ui.process.task.ProcessDebugDialog dialog = new atg.ui.process.task.ProcessDebugDialog(null, "debug", client);
    List boxes = new ArrayList();
    collect(dialog.getContentPane(), boxes);
    ((atg.ui.common.DevCheckBox) boxes.get(2)).setSelected(true);
    dialog.ok();
    assertTrue(pm.isLoggingDebugUpdates());
    // Switched back at once so debug logging stays off for the rest of the run.
    pm.setLoggingDebugUpdates(false);
    // Selects the process row so enableDebugging and disableDebugging act on it.
    row(browser, "/uidebug.pdl");
    browser.enableDebugging();
    assertTrue(debugged(pm).contains("/uidebug.pdl"));
    browser.disableDebugging();
    assertFalse(debugged(pm).contains("/uidebug.pdl"));
  }
  static List debugged(ProcessManagerService pPm) {
    // getDebugProcessNames may give null; an empty list stands in so contains() can be called.
    return pPm.getDebugProcessNames() == null ? new ArrayList() : java.util.Arrays.asList(pPm.getDebugProcessNames());
  }
  static void collect(java.awt.Component pComponent, List pBoxes) {
    // Collects in getComponents order, which fixes the index used in the debug test.
    if (pComponent instanceof atg.ui.common.DevCheckBox) pBoxes.add(pComponent);
    if (pComponent instanceof java.awt.Container)
      for (java.awt.Component c : ((java.awt.Container) pComponent).getComponents()) collect(c, pBoxes);
  }

  @Test
  public void openingAProcessGoneFromTheRegistryOpensNoEditor() throws Exception {
    ProcessTask browser = browserWith("/uigone.pdl");
    // The row is taken while the process still exists, then the item is removed on the server
    // behind the browser's back.
    RegistryTreeObject item = row(browser, "/uigone.pdl");
    ((Registry) sNucleus.resolveName(REGISTRY)).removeItem("/uigone.pdl");
    int before = sModel.getTaskManager().getTransientTaskManager().getTransientTasks().size();
    browser.openItem(item, true);
    // Opening the vanished item must add no transient task and report the file as not found.
    assertEquals(before, sModel.getTaskManager().getTransientTaskManager().getTransientTasks().size());
    assertEquals("Process uigone.pdl was not found", atg.ui.common.DevOptionPane.getLastMessage());
  }

  @Test
  public void launcherTaskListsTheProcessRegistry() throws Exception {
    // Registers the launcher's tasks in the shared model; "Processes" then lists the processes
    // already in the config layer, such as login.pdl and actions.pdl.
    ClientLauncher.createTasks(sModel, new ArrayList());
    ProcessTask t = (ProcessTask) sModel.getTaskManager().getTask("Processes");
    t.getComponent();
    assertNotNull(row(t, "/login.pdl"));
    assertNotNull(row(t, "/actions.pdl"));
  }
}
