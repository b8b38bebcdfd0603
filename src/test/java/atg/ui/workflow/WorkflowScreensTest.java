/*
 * Tests the workflow screens against a server started once for the class. connect registers a
 * deferred workflow client for the first agent that the WorkflowAgents component lists, and
 * browser makes a workflow task for that agent. browserWith first stores a generated process
 * definition in the workflow registry. Tests open definitions in an editor task, find node views
 * by the class of their node, change them through their detail editors and save. They then check
 * both the stored XML and the WorkflowDescriptor that the server loaded.
 */
package atg.ui.workflow;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.service.registry.Registry;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.model.DeferredClient;
import atg.ui.common.model.ProjectModel;
import atg.ui.hub.ClientLauncher;
import atg.ui.hub.ClientWindowTest;
import atg.ui.hub.task.TransientTask;
import atg.ui.hub.task.TransientTaskManager;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.workflow.editor.WorkflowEditorTask;
import atg.ui.workflow.model.OutcomeNode;
import atg.ui.workflow.model.TaskAttributesNode;
import atg.ui.workflow.model.TaskNode;
import atg.ui.workflow.model.WorkflowStartNode;
import atg.ui.workflow.rmi.WorkflowAgent;
import atg.ui.workflow.rmi.WorkflowClientImpl;
import atg.ui.workflow.task.WorkflowTask;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The workflow screens against the running server, with a workflow task per agent /atg/registry/WorkflowAgents lists. */
public class WorkflowScreensTest {
  static Nucleus sNucleus;
  static ProjectModel sModel;
  static String sAgent;
  /**
   * Registry that definitions are put to and read from; also the prefix of an editor's transient
   * task key, as in REGISTRY + ":/documentReview.wdl".
   */
  static final String REGISTRY = "/atg/workflow/process/WorkflowRegistry";

  /** As the module's tools do: a deferred WorkflowClientImpl per listed agent path. */
  @BeforeClass
  public static void connect() throws Exception {
    sNucleus = Nucleus.startNucleus("config");
    final ProjectModel model = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    System.setProperty("atg.ui.dialogs", "off");
    // The component is activated before its getWorkflowAgentPaths method is invoked remotely; only
    // the first path is used, so the list must not be empty.
    model.getComponentClient().setComponentActive("/atg/registry/WorkflowAgents", true);
    String[] paths = (String[]) model.getComponentClient().invokeComponentMethod("/atg/registry/WorkflowAgents", "getWorkflowAgentPaths", null, null, false);
    sAgent = paths[0];
    // The tool is keyed by the agent path; realize wraps the remote agent in a WorkflowClientImpl
    // bound to this model.
    model.addTool(sAgent, new DeferredClient(model.getClient(), sAgent) {
      protected Object realize(Remote pAgent) { return new WorkflowClientImpl((WorkflowAgent) pAgent, model); }
    });
    sModel = model;
  }

  /**
   * Uses the agent path as both the task's key and its name; init and getComponent are called so
   * the explorer and its table exist before row reads them.
   */
  static WorkflowTask browser() throws Exception {
    WorkflowTask t = new WorkflowTask(sAgent, sAgent);
    t.setProjectModel(sModel);
    t.init();
    t.getComponent();
    return t;
  }

  /**
   * Selects each row in turn and returns the first whose path equals pPath, leaving that row
   * selected. It returns null when none matches. The selection matters: the menu-driven test
   * relies on it to choose what Edit opens.
   */
  static RegistryTreeObject row(WorkflowTask pTask, String pPath) {
    for (int i = 0; i < pTask.getExplorer().getTable().getRowCount(); i++) {
      pTask.getExplorer().getTable().setRowSelectionInterval(i, i);
      RegistryTreeObject o = pTask.getExplorer().getTable().getSelectedRegistryTreeObject();
      if (o.getPathname().equals(pPath)) return o;
    }
    return null;
  }

  /**
   * Collects transient tasks added while openItem runs; exactly one must appear, and it is cast to
   * the editor task.
   */
  static WorkflowEditorTask open(WorkflowTask pTask, String pPath) {
    final List opened = new ArrayList();
    sModel.getTaskManager().getTransientTaskManager().addListener(new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTransient) { opened.add(pTransient); }
    });
    pTask.openItem(row(pTask, pPath), true);
    assertEquals(1, opened.size());
    return (WorkflowEditorTask) opened.get(0);
  }

  /**
   * Builds a PDL attributes element with elementType and name as constants, followed by any extra
   * attribute XML in pMore, e.g. attributes("outcome", "done", "").
   */
  static String attributes(String pElementType, String pName, String pMore) {
    return "<attributes><attribute name=\"atg.workflow.elementType\"><constant>" + pElementType + "</constant></attribute>" +
      "<attribute name=\"atg.workflow.name\"><constant>" + pName + "</constant></attribute>" + pMore + "</attributes>";
  }
  /**
   * An eq filter comparing one event property with a constant.
   */
  static String filter(String pProperty, String pValue) {
    return "<filter operator=\"eq\"><event-property><property-name>" + pProperty + "</property-name></event-property><constant>" +
      pValue + "</constant></filter>";
  }
  /**
   * A TaskOutcome event whose filters name the process path and the outcome's own element id, so
   * pId appears both as the event id and as a filter constant.
   */
  static String outcome(String pId, String pPath, String pName) {
    return "<event id=\"" + pId + "\"><event-name>atg.workflow.TaskOutcome</event-name>" + filter("processName", pPath) +
      filter("outcomeElementId", pId) + attributes("outcome", pName, "") + "</event>";
  }
  /** A workflow: start, task "write" with outcomes done (then a synchronized fork) and drop. */
  static String flow(String pPath) {
    // Element ids are hierarchical: 1 is the start event, 2 the task label, and 3 the task's
    // exclusive fork. Branch 3.1 holds outcome 3.1.1 and then synchronized fork 3.1.2, and branch
    // 3.2 holds outcome 3.2.1. The path goes into the processName filters, so each definition is
    // generated for the path it is stored under.
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE process SYSTEM \"dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd\">\n<process author=\"tester\" creation-time=\"5\" enabled=\"true\" modification-time=\"5\">" +
      "<segment migrate-subjects=\"true\"><segment-name>main</segment-name>" +
      "<event id=\"1\"><event-name>atg.workflow.StartWorkflow</event-name>" + filter("processName", pPath) + filter("segmentName", "main") +
      attributes("startWorkflow", "ui", "<attribute name=\"atg.workflow.acl\"><constant>wfEditors:execute</constant></attribute>") + "</event>" +
      "<label id=\"2\">" + attributes("task", "write", "<attribute name=\"atg.workflow.acl\"><constant>wfEditors:write,execute</constant></attribute>" +
        "<attribute name=\"atg.workflow.assignable\"><constant type=\"java.lang.Boolean\">true</constant></attribute>") + "</label>" +
      "<fork id=\"3\" exclusive=\"true\"><branch id=\"3.1\">" + outcome("3.1.1", pPath, "done") +
      "<fork id=\"3.1.2\" synchronized=\"true\"><branch id=\"3.1.2.1\"><action id=\"3.1.2.1.1\"><action-name>checkInWorkspace</action-name></action></branch>" +
      "<branch id=\"3.1.2.2\"><action id=\"3.1.2.2.1\"><action-name>checkInWorkspace</action-name></action></branch></fork></branch>" +
      "<branch id=\"3.2\">" + outcome("3.2.1", pPath, "drop") + "</branch></fork></segment></process>\n";
  }

  static WorkflowTask browserWith(String pPath) throws Exception {
    // Stores the definition under pPath before the browser is built, so the browser's listing can
    // include it.
    sModel.getRegistryClient().putItem(REGISTRY, pPath, flow(pPath).getBytes("UTF-8"));
    return browser();
  }

  /**
   * Depth-first walk of the node model, each parent before its children, adding every node that is
   * an instance of pClass.
   */
  static List nodes(SequenceableNode pNode, Class pClass, List pFound) {
    if (pClass.isInstance(pNode)) pFound.add(pNode);
    for (int i = 0; i < pNode.getChildCount(); i++) nodes((SequenceableNode) pNode.getChildAt(i), pClass, pFound);
    return pFound;
  }
  /**
   * Collects the views in the Swing tree whose node is an instance of pNodeClass. Connectors are
   * skipped even though they are SequenceableNodeViews. Parents come before descendants, and edit
   * and close rely on that order.
   */
  static List views(java.awt.Component pComponent, Class pNodeClass, List pFound) {
    if (pComponent instanceof atg.ui.seqeditor.view.SequenceableNodeView && !(pComponent instanceof atg.ui.seqeditor.view.Connector)
        && pNodeClass.isInstance(((atg.ui.seqeditor.view.SequenceableNodeView) pComponent).getSequenceableNode())) pFound.add(pComponent);
    if (pComponent instanceof java.awt.Container)
      for (java.awt.Component c : ((java.awt.Container) pComponent).getComponents()) views(c, pNodeClass, pFound);
    return pFound;
  }

  @Test
  public void browserListsTheWorkflowDefinitions() throws Exception {
    // The new definition is listed next to documentReview.wdl, which the server's registry already
    // holds.
    WorkflowTask t = browserWith("/uilist.wdl");
    assertNotNull(row(t, "/documentReview.wdl"));
    assertNotNull(row(t, "/uilist.wdl"));
  }

  @Test
  public void editedTaskAndOutcomeAreSavedAndReloaded() throws Exception {
    WorkflowEditorTask editor = open(browserWith("/uiedit.wdl"), "/uiedit.wdl");
    java.awt.Component panel = editor.getWorkflowEditorPanel();
    // The generated flow gives one start, one task, two outcomes (done and drop) and two forks:
    // the task's exclusive fork and the synchronized one.
    assertEquals(1, views(panel, WorkflowStartNode.class, new ArrayList()).size());
    assertEquals(1, views(panel, TaskNode.class, new ArrayList()).size());
    assertEquals(2, views(panel, OutcomeNode.class, new ArrayList()).size());
    assertEquals(2, views(panel, atg.ui.process.model.ProcessForkNode.class, new ArrayList()).size());

    // This ACL string is expected to answer the access-rights dialog that setAccessRights raises;
    // it is reset to null right after use.
    atg.ui.security.acl.GenericACLDialog.setHeadlessAnswer("wfEditors:write,execute;wfCarol:execute");
    // In edit's list, index 0 is the first text field. The last entry is the last check box, and
    // size-2 is the detail editor only when that editor has exactly one check box. Unchecking it
    // is expected to clear the task's assignable flag, as checked after the save.
    List f = edit(panel, TaskAttributesNode.class, 0);
    ((javax.swing.JTextField) f.get(0)).setText("review");
    ((atg.ui.common.DevCheckBox) f.get(f.size() - 1)).setSelected(false);
    ((atg.ui.workflow.view.TaskEditor) f.get(f.size() - 2)).setAccessRights();
    atg.ui.security.acl.GenericACLDialog.setHeadlessAnswer(null);
    close(panel, TaskAttributesNode.class, 0);
    // On the outcome's editor, field 0 takes the new name and field 3 the form path that the
    // stored XML must then contain.
    f = edit(panel, OutcomeNode.class, 0);
    ((javax.swing.JTextField) f.get(0)).setText("accept");
    ((javax.swing.JTextField) f.get(3)).setText("/forms/accept.jsp");
    close(panel, OutcomeNode.class, 0);
    f = edit(panel, WorkflowStartNode.class, 0);
    ((javax.swing.JTextField) f.get(0)).setText("UI review");
    close(panel, WorkflowStartNode.class, 0);
    // Edits are active before the save and none remain after it.
    assertTrue(editor.getWorkflowEditorPanel().hasActiveEdits());
    editor.saveItem();
    assertFalse(editor.getWorkflowEditorPanel().hasActiveEdits());
    assertTrue(stored("/uiedit.wdl").contains("<constant>/forms/accept.jsp</constant>"));
    // The server's loaded workflow must reflect the task renamed to review, the cleared assignable
    // flag, wfCarol in its ACL and the outcome renamed to accept.
    atg.workflow.TaskDescriptor t = workflow("/uiedit.wdl").getTaskByName("review");
    assertFalse(t.isAssignable());
    assertTrue(String.valueOf(t.getAccessControlList()), String.valueOf(t.getAccessControlList()).contains("wfCarol"));
    assertNotNull(t.getOutcomeByName("accept"));
  }

  /**
   * Reads the definition's bytes straight from the server-side registry component, not through the
   * client, and decodes them as UTF-8.
   */
  static String stored(String pPath) throws Exception {
    return new String((byte[]) ((Registry) sNucleus.resolveName(REGISTRY)).getItem(pPath, null, null), "UTF-8");
  }
  /** The workflow as the server's workflow manager has it loaded. */
  static atg.workflow.WorkflowDescriptor workflow(String pPath) {
    // Asks only for segment main, the single segment that flow generates.
    return ((atg.workflow.process.WorkflowDefinitionRegistry) sNucleus.resolveName("/atg/workflow/process/WorkflowDefinitionRegistry")).getWorkflowDescriptor(pPath, "main");
  }
  /**
   * Searches every container below pPanel for the connector with the given parent node whose left
   * node is pLeft; the tests pass null to get the connector at the head of a branch, and null is
   * returned when none matches.
   */
  static atg.ui.seqeditor.view.Connector connector(java.awt.Container pPanel, SequenceableNode pParent, SequenceableNode pLeft) {
    for (java.awt.Component c : pPanel.getComponents()) {
      if (c instanceof atg.ui.seqeditor.view.Connector && ((atg.ui.seqeditor.view.Connector) c).getParentNode() == pParent
          && ((atg.ui.seqeditor.view.Connector) c).getLeftNode() == pLeft) return (atg.ui.seqeditor.view.Connector) c;
      if (c instanceof java.awt.Container) {
        atg.ui.seqeditor.view.Connector found = connector((java.awt.Container) c, pParent, pLeft);
        if (found != null) return found;
      }
    }
    return null;
  }
  /**
   * Looks up a menu action by key and reports whether it is enabled; an unknown key makes the cast
   * yield null and the call throw.
   */
  static boolean enabled(WorkflowEditorTask pEditor, String pAction) {
    return ((javax.swing.Action) pEditor.getMenuDefinition().getElement(pAction)).isEnabled();
  }

  /** At the head of a branch of a task's fork only an outcome may be added, elsewhere a task; a new task has one outcome; the
   *  outcomes of a task that moved down keep filters naming their new element ids. */
  @Test
  public void outcomesGoAtTheHeadOfATasksBranchAndNewTasksComeWithOne() throws Exception {
    WorkflowEditorTask editor = open(browserWith("/uiadd.wdl"), "/uiadd.wdl");
    atg.ui.process.editor.ProcessEditorPanel panel = editor.getWorkflowEditorPanel();
    // The root's first child is the segment, and the task's child at index 1 is its fork.
    SequenceableNode segment = (SequenceableNode) panel.getModel().getRootNode().getChildAt(0);
    TaskNode task = (TaskNode) nodes(segment, TaskNode.class, new ArrayList()).get(0);
    SequenceableNode fork = (SequenceableNode) task.getChildAt(1);
    // addBranch on the selected fork adds a third branch, index 2, whose head connector is then
    // selected.
    panel.selectNode(fork);
    editor.addBranch();
    panel.select(connector(panel, (SequenceableNode) fork.getChildAt(2), null), false);
    assertTrue(enabled(editor, "CreateOutcomeElement"));
    assertFalse(enabled(editor, "CreateTaskElement"));
    assertFalse(enabled(editor, "CreateWorkflowFork"));
    editor.createOutcomeElement();
    // The connector after the segment's first child sits outside any task's fork, so a task may be
    // added there and an outcome may not.
    panel.select(connector(panel, segment, (SequenceableNode) segment.getChildAt(0)), false);
    assertFalse(enabled(editor, "CreateOutcomeElement"));
    assertTrue(enabled(editor, "CreateTaskElement"));
    editor.createTaskElement();
    editor.saveItem();
    assertFalse(panel.hasActiveEdits());
    atg.workflow.WorkflowDescriptor w = workflow("/uiadd.wdl");
    // Two tasks, write and the new one named Task. Write has three outcomes, done and drop plus
    // the one added, and the new task has its single default outcome.
    assertEquals(2, w.getTasks().size());
    assertEquals(3, w.getTaskByName("write").getOutcomes().size());
    assertEquals(1, w.getTaskByName("Task").getOutcomes().size());
    // The done outcome, 3.1.1 in flow, is expected at 5.1.1 once the new task comes before write.
    String done = w.getTaskByName("write").getOutcomeByName("done").getOutcomeElementId();
    assertEquals("5.1.1", done);
    // (?s) lets the dot cross lines, and ((?!</event>).)* keeps the match inside event 5.1.1, so
    // that event's own filter constant must read 5.1.1 too.
    assertTrue(stored("/uiadd.wdl").matches("(?s).*<event id=\"5.1.1\">((?!</event>).)*<constant>5.1.1</constant>.*"));
  }

  /** documentReview.wdl opened and saved unchanged, from the window's menus: the "task is ready" mail stays between the
   *  task's label and its fork. (Save wants an edit: the task's details are opened and closed unchanged.) */
  @Test
  public void openedAndSavedUnchangedKeepsTheActionBetweenLabelAndFork() throws Exception {
    // The browser is registered and a real window shown, so Edit, Edit details and Save are
    // clicked through the window's menus.
    WorkflowTask browser = browser();
    sModel.getTaskManager().registerTask(browser);
    final javax.swing.JFrame window = ClientLauncher.show(sModel, sAgent);
    try {
      // Leaves documentReview.wdl selected for Edit to open.
      row(browser, "/documentReview.wdl");
      ClientWindowTest.click(window, "Edit");
      // The editor is found by its transient task key: the registry path and the item path joined
      // by a colon.
      WorkflowEditorTask editor = (WorkflowEditorTask) sModel.getTaskManager().getTransientTaskManager().getTransientTask(REGISTRY + ":/documentReview.wdl");
      editor.getProcessEditorPanel().selectNode((SequenceableNode) nodes(editor.getProcessEditorPanel().getModel().getRootNode(), TaskAttributesNode.class, new ArrayList()).get(0));
      // The first click opens the task's details and the second closes them unchanged.
      ClientWindowTest.click(window, "Edit details");
      ClientWindowTest.click(window, "Edit details");
      ClientWindowTest.click(window, "Save");
    }
    finally { javax.swing.SwingUtilities.invokeAndWait(window::dispose); }
    String saved = stored("/documentReview.wdl");
    // Offsets in the stored text; 0 < label also rejects a missing label, whose indexOf is -1, and
    // the mail action must fall between the label with id 3 and the first fork.
    int label = saved.indexOf("<label id=\"3\">"), mail = saved.indexOf("<action-name>emailNotifyTaskActors"), fork = saved.indexOf("<fork ");
    assertTrue(saved, 0 < label && label < mail && mail < fork);
  }

  /** A task's subject must be an asset the workflow declares before it: else the workflow is invalid and the editor refuses to save it. */
  @Test
  public void taskSubjectMustBeADeclaredAsset() throws Exception {
    // Inserts a declareAsset action with id 9, declaring asset doc, just before the task label so
    // that the asset is declared before the task.
    String declared = flow("/uiasset.wdl").replace("<label id=\"2\">", "<action id=\"9\"><action-name>declareAsset</action-name>" +
      attributes("declareAsset", "doc", "<attribute name=\"atg.workflow.assetRepositoryPath\"><constant>/atg/workflow/WorkflowSubjectRepository</constant>" +
        "</attribute><attribute name=\"atg.workflow.assetItemType\"><constant>document</constant></attribute>") + "</action><label id=\"2\">");
    // Only the task label ends in </attributes></label>, so only it gains a taskSubject of doc.
    String good = declared.replace("</attributes></label>", "<attribute name=\"atg.workflow.taskSubject\"><constant>doc</constant></attribute></attributes></label>");
    sModel.getRegistryClient().putItem(REGISTRY, "/uiasset.wdl", good.getBytes("UTF-8"));
    WorkflowEditorTask editor = open(browser(), "/uiasset.wdl");
    assertFalse(String.valueOf(editor.getProcessEditorPanel().getModel().getRootNode().getValidationExceptions()),
      editor.getProcessEditorPanel().getModel().getRootNode().isInvalid());

    // The subject is switched to nosuch, an asset not declared, then stored and opened in a fresh
    // browser and editor.
    String bad = good.replace("<constant>doc</constant></attribute></attributes></label>", "<constant>nosuch</constant></attribute></attributes></label>");
    sModel.getRegistryClient().putItem(REGISTRY, "/uiasset.wdl", bad.getBytes("UTF-8"));
    editor = open(browser(), "/uiasset.wdl");
    // Renaming an outcome gives the save an edit to refuse.
    List f = edit(editor.getWorkflowEditorPanel(), OutcomeNode.class, 0);
    ((javax.swing.JTextField) f.get(0)).setText("accept");
    close(editor.getWorkflowEditorPanel(), OutcomeNode.class, 0);
    editor.saveItem();
    // The refused save leaves the stored text exactly as put, keeps the edits active and reports
    // its message through DevOptionPane.
    assertEquals(bad, stored("/uiasset.wdl"));
    assertTrue(editor.getWorkflowEditorPanel().hasActiveEdits());
    assertEquals("The workflow has errors and cannot be saved", atg.ui.common.DevOptionPane.getLastMessage());
  }

  /** Opens the detail editor of the n-th view of the node class: its text fields, then the editor, then its check box. */
  static List edit(java.awt.Component pPanel, Class pNode, int pIndex) {
    DetailedView v = (DetailedView) views(pPanel, pNode, new ArrayList()).get(pIndex);
    v.startEditingDetails();
    List f = new ArrayList();
    components((java.awt.Container) v, javax.swing.JTextField.class, f);
    // The view's first child is taken as the detail editor. Text fields are collected from the
    // whole view and check boxes only from that editor, each search putting a parent before its
    // children.
    java.awt.Component editor = ((java.awt.Container) v).getComponent(0);
    f.add(editor);
    components((java.awt.Container) editor, javax.swing.JCheckBox.class, f);
    return f;
  }
  /**
   * Finds the view by the same class and index as edit, so the pair must be called with matching
   * arguments.
   */
  static void close(java.awt.Component pPanel, Class pNode, int pIndex) {
    ((DetailedView) views(pPanel, pNode, new ArrayList()).get(pIndex)).stopEditingDetails(true);
  }
  /**
   * Adds every component below pC that is an instance of pClass, each parent before its children.
   */
  static void components(java.awt.Container pC, Class pClass, List pFound) {
    for (java.awt.Component c : pC.getComponents()) {
      if (pClass.isInstance(c)) pFound.add(c);
      if (c instanceof java.awt.Container) components((java.awt.Container) c, pClass, pFound);
    }
  }
}
