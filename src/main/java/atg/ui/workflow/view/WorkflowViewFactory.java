/*
 * Chooses the view and connector objects for workflow nodes in the process editor, falling back to
 * the process view factory for every other node type. createNodeView builds the view for task,
 * task-attributes, outcome, segment and workflow start nodes and attaches a mouse adapter to each
 * type except segments. createConnector returns no connector into a start node and sets preferred
 * widths by which node pair it links.
 */
package atg.ui.workflow.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.event.ProcessNodeViewMouseAdapter;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.view.ProcessNodeConnector;
import atg.ui.process.view.ProcessViewFactory;
import atg.ui.process.view.SegmentPanel;
import atg.ui.seqeditor.event.ChildViewMouseAdapter;
import atg.ui.seqeditor.event.NodeDragger;
import atg.ui.seqeditor.event.SequenceableViewMouseAdapter;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.Connector;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.workflow.event.WorkflowStartViewMouseAdapter;
import atg.ui.workflow.model.OutcomeNode;
import atg.ui.workflow.model.TaskAttributesNode;
import atg.ui.workflow.model.TaskNode;
import atg.ui.workflow.model.WorkflowStartNode;
import atg.xcl.XclContext;

import javax.swing.JPopupMenu;

// --------------------------------------------------------------------------
/**
 * This class constructs the Workflow view graphical elements for the process
 * editor window.
 **/

public class WorkflowViewFactory 
  extends ProcessViewFactory
{
  //-------------------------------------
  // static members
  //-------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/WorkflowViewFactory.java#2 $$Change: 651448 $"; 

  //-------------------------------------
  // member functions
  //-------------------------------------

  public WorkflowViewFactory(
    ProcessEditor pProcessEditor)
  {
    super(pProcessEditor);
  }

  public SequenceableNodeView createNodeView(
    SequenceableNode pNode)
  {
    // The type checks run in order, so a node matching more than one type gets the first matching
    // view.
    if (pNode instanceof TaskNode) {
      TaskView panel  = new TaskView((TaskNode)pNode, this);
      // the adapter registers itself with the panel
      new SequenceableViewMouseAdapter(getProcessEditor(), panel);
      return panel;
    }
    else if (pNode instanceof TaskAttributesNode) {
      // Task attributes get a child-view adapter with the task's "ElementPopup" menu, and drag
      // support only when the editor is editable.
      TaskAttributesView panel  = new TaskAttributesView(getProcessEditor(), (TaskAttributesNode)pNode);
      ChildViewMouseAdapter adapter =
        new ChildViewMouseAdapter(getProcessEditor(), panel);
      XclContext context = getProcessEditor().getTask().getMenuDefinition();
      adapter.setPopupMenu((JPopupMenu) context.getElement("ElementPopup"));
      if (getProcessEditor().isEditable()) {
        adapter.setDragger(new NodeDragger());
      }
      return panel;
    }
    else if (pNode instanceof OutcomeNode) {
      OutcomeView panel  = new OutcomeView(getProcessEditor(), (OutcomeNode)pNode);
      new ProcessNodeViewMouseAdapter(getProcessEditor(), panel);
      return panel;
    }
    else if (pNode instanceof SegmentNode) {
      // Segment panels get no mouse adapter from this factory.
      return new SegmentPanel(getProcessEditor(), (SegmentNode)pNode,
                              this);
    }
    else if (pNode instanceof WorkflowStartNode) {
      WorkflowStartView panel  = new WorkflowStartView(getProcessEditor(), (WorkflowStartNode)pNode);
      new WorkflowStartViewMouseAdapter(getProcessEditor(), panel);
      return panel;
    }

    return super.createNodeView(pNode);
  }

  public Connector createConnector(SequenceableNode pParentNode,
                                   SequenceableNode pNode1,
                                   SequenceableNode pNode2)
  {
    // No connector leads into a start node; the null result is returned before any other rule is
    // tried.
    if (pNode2 instanceof WorkflowStartNode) {
      return null;
    }
    else if (pNode1 instanceof TaskAttributesNode ) {
      ProcessNodeConnector connector = new ProcessNodeConnector(pParentNode, pNode1, pNode2);
      connector.setPreferredWidth(2);
      return connector;
    }
    else if (pNode2 instanceof TaskAttributesNode) {
      ProcessNodeConnector connector = new ProcessNodeConnector(pParentNode, pNode1, pNode2);
      connector.setPreferredWidth(8);
      return connector;
    }
    else if (pNode2 instanceof OutcomeNode) {
      ProcessNodeConnector connector = new ProcessNodeConnector(pParentNode, pNode1, pNode2);
      connector.setPreferredWidth(15);
      return connector;
    }
    else if (pParentNode instanceof TaskNode && pNode2 == null) {
      ProcessNodeConnector connector = new ProcessNodeConnector(pParentNode, pNode1, pNode2);
      connector.setPreferredWidth(2);
      return connector;
    }

    return super.createConnector(pParentNode, pNode1, pNode2);
  }

}
