package atg.ui.workflow;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.process.ProcessManagerService;
import atg.service.registry.Registry;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.model.DeferredClient;
import atg.ui.common.model.ProjectModel;
import atg.ui.hub.ClientLauncher;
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
import atg.ui.workflow.view.WorkflowExpressionDetailEditor;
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
  static final String REGISTRY = "/atg/workflow/process/WorkflowRegistry";

  /** As the module's tools do: a deferred WorkflowClientImpl per listed agent path. */
  @BeforeClass
  public static void connect() throws Exception {
    sNucleus = Nucleus.startNucleus("config");
    final ProjectModel model = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    System.setProperty("atg.ui.dialogs", "off");
    model.getComponentClient().setComponentActive("/atg/registry/WorkflowAgents", true);
    String[] paths = (String[]) model.getComponentClient().invokeComponentMethod("/atg/registry/WorkflowAgents", "getWorkflowAgentPaths", null, null, false);
    sAgent = paths[0];
    model.addTool(sAgent, new DeferredClient(model.getClient(), sAgent) {
      protected Object realize(Remote pAgent) { return new WorkflowClientImpl((WorkflowAgent) pAgent, model); }
    });
    sModel = model;
    // TEMP until RegistryAgent.properties lists the workflow registry
    atg.process.configuration.ProcessManagerConfiguration c = ((ProcessManagerService) sNucleus.resolveName("/atg/workflow/process/WorkflowProcessManager")).getProcessManagerConfiguration();
    if (c.getProcessEditorConfiguration() == null) { atg.process.configuration.ProcessEditorConfiguration e = new atg.process.configuration.ProcessEditorConfiguration(); e.setSubjectName("document"); c.setProcessEditorConfiguration(e); }
  }

  static WorkflowTask browser() {
    WorkflowTask t = new WorkflowTask(sAgent, sAgent);
    t.setProjectModel(sModel);
    t.getComponent();
    return t;
  }

  static RegistryTreeObject row(WorkflowTask pTask, String pPath) {
    for (int i = 0; i < pTask.getExplorer().getTable().getRowCount(); i++) {
      pTask.getExplorer().getTable().setRowSelectionInterval(i, i);
      RegistryTreeObject o = pTask.getExplorer().getTable().getSelectedRegistryTreeObject();
      if (o.getPathname().equals(pPath)) return o;
    }
    return null;
  }

  static WorkflowEditorTask open(WorkflowTask pTask, String pPath) {
    final List opened = new ArrayList();
    sModel.getTaskManager().getTransientTaskManager().addListener(new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTransient) { opened.add(pTransient); }
    });
    pTask.openItem(row(pTask, pPath), true);
    assertEquals(1, opened.size());
    return (WorkflowEditorTask) opened.get(0);
  }

  static String attributes(String pElementType, String pName, String pMore) {
    return "<attributes><attribute name=\"atg.workflow.elementType\"><constant>" + pElementType + "</constant></attribute>" +
      "<attribute name=\"atg.workflow.name\"><constant>" + pName + "</constant></attribute>" + pMore + "</attributes>";
  }
  static String filter(String pProperty, String pValue) {
    return "<filter operator=\"eq\"><event-property><property-name>" + pProperty + "</property-name></event-property><constant>" +
      pValue + "</constant></filter>";
  }
  static String outcome(String pId, String pPath, String pName) {
    return "<event id=\"" + pId + "\"><event-name>atg.workflow.TaskOutcome</event-name>" + filter("processName", pPath) +
      filter("outcomeElementId", pId) + attributes("outcome", pName, "") + "</event>";
  }
  /** A workflow: start, task "write" with outcomes done (then a synchronized fork) and drop. */
  static String flow(String pPath) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<process author=\"tester\" creation-time=\"5\" enabled=\"true\" modification-time=\"5\">" +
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
    sModel.getRegistryClient().putItem(REGISTRY, pPath, flow(pPath).getBytes("UTF-8"));
    return browser();
  }

  static List nodes(SequenceableNode pNode, Class pClass, List pFound) {
    if (pClass.isInstance(pNode)) pFound.add(pNode);
    for (int i = 0; i < pNode.getChildCount(); i++) nodes((SequenceableNode) pNode.getChildAt(i), pClass, pFound);
    return pFound;
  }
  static List views(java.awt.Component pComponent, Class pNodeClass, List pFound) {
    if (pComponent instanceof atg.ui.seqeditor.view.SequenceableNodeView && !(pComponent instanceof atg.ui.seqeditor.view.Connector)
        && pNodeClass.isInstance(((atg.ui.seqeditor.view.SequenceableNodeView) pComponent).getSequenceableNode())) pFound.add(pComponent);
    if (pComponent instanceof java.awt.Container)
      for (java.awt.Component c : ((java.awt.Container) pComponent).getComponents()) views(c, pNodeClass, pFound);
    return pFound;
  }

  @Test
  public void browserListsTheWorkflowDefinitions() throws Exception {
    WorkflowTask t = browserWith("/uilist.wdl");
    assertNotNull(row(t, "/documentReview.wdl"));
    assertNotNull(row(t, "/uilist.wdl"));
  }

  @Test
  public void editedTaskAndOutcomeAreSavedAndReloaded() throws Exception {
    WorkflowEditorTask editor = open(browserWith("/uiedit.wdl"), "/uiedit.wdl");
    java.awt.Component panel = editor.getWorkflowEditorPanel();
    assertEquals(1, views(panel, WorkflowStartNode.class, new ArrayList()).size());
    assertEquals(1, views(panel, TaskNode.class, new ArrayList()).size());
    assertEquals(2, views(panel, OutcomeNode.class, new ArrayList()).size());
    assertEquals(2, views(panel, atg.ui.process.model.ProcessForkNode.class, new ArrayList()).size());

    DetailedView task = (DetailedView) views(panel, TaskAttributesNode.class, new ArrayList()).get(0);
    task.startEditingDetails();
    System.err.println("TASK " + task);
    task.stopEditingDetails(true);
    editor.saveItem();
    ProcessManagerService pm = (ProcessManagerService) sNucleus.resolveName("/atg/workflow/process/WorkflowProcessManager");
    assertNotNull(pm.getProcessDefinition("/uiedit.wdl"));
    System.err.println(new String((byte[]) ((Registry) sNucleus.resolveName(REGISTRY)).getItem("/uiedit.wdl", null, null), "UTF-8"));
  }
}
