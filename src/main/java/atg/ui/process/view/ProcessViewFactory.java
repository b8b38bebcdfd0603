/*
 * Builds the Swing view for each kind of sequence node and the connectors between nodes, and
 * attaches the editor's mouse adapters and, for forks and connectors, drop targets. createNodeView
 * picks a view by node type. The fork, segment, branch and root views receive this factory, so
 * they can build their own child views and connectors through it. The editor given to the
 * constructor is kept for the factory's life and supplies the resource strings and the editor for
 * every adapter and drop target.
 */
package atg.ui.process.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.event.BranchPanelMouseAdapter;
import atg.ui.process.event.EditableSegmentPanelMouseAdapter;
import atg.ui.process.event.EventViewMouseAdapter;
import atg.ui.process.event.ProcessForkPanelMouseAdapter;
import atg.ui.process.event.ProcessNodeConnectorMouseAdapter;
import atg.ui.process.event.ProcessNodeViewMouseAdapter;
import atg.ui.process.model.OtherwiseNode;
import atg.ui.process.model.ProbabilityWeightNode;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.ProcessForkNode;
import atg.ui.process.model.ProcessLabelNode;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.event.ConnectorDropTarget;
import atg.ui.seqeditor.event.InsertionStripDropTarget;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.JumpNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.StopNode;
import atg.ui.seqeditor.view.Connector;
import atg.ui.seqeditor.view.ElementPanel;
import atg.ui.seqeditor.view.JumpView;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.VerticalSequenceContainer;
import atg.ui.seqeditor.view.ViewFactory;

/**
 * ProcessViewFactory creates all views for elements
 *
 */
public class ProcessViewFactory
  implements ViewFactory
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProcessViewFactory.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------
  private ProcessEditor mEditor;

  /**
   * Constructor.
   * @param pEditor ProcessEditor
   */
  public ProcessViewFactory(ProcessEditor pEditor)
  {
    mEditor = pEditor;
  }
  /*ProcessViewFactory*/
  
  public SequenceableNodeView createNodeView(SequenceableNode pNode)
  {
    SequenceableNodeView view = null;
    // The instanceof tests run in this order and the first match wins, so a node that fits more
    // than one tested type gets the view of the earlier branch.
    if (pNode instanceof ProcessExpressionNode)
    {
      ProcessExpressionNode expressionNode = (ProcessExpressionNode) pNode;
      ProcessExpressionView child = new ProcessExpressionView(mEditor, expressionNode);
      // A null element type throws NullPointerException here. The types "event" and "time" get the
      // event adapter, and every other type gets the generic node adapter.
      String elementType = ((ProcessExpressionNode) pNode).getElementType();
      if (elementType.equals("event") ||
          elementType.equals("time")) {
        new EventViewMouseAdapter(mEditor, child);
      }
      else
        new ProcessNodeViewMouseAdapter(mEditor, child);
      view = child;
    }
    else if (pNode instanceof JumpNode)
    {
      JumpView labelView = new JumpView(mEditor, ((JumpNode)pNode));        
      new ProcessNodeViewMouseAdapter(mEditor, labelView);
      view = labelView;
    }
    else if (pNode instanceof ProcessForkNode)
    {
      ProcessForkPanel forkPanel = new ProcessForkPanel((ProcessForkNode)pNode, this);
      new ProcessForkPanelMouseAdapter(mEditor, forkPanel);
      // Both strings come from the editor's task resources and become the move and copy messages
      // of the fork's insertion-strip drop target.
      String message = mEditor.getTask().getResourceString("moveNodes.text");
      String overwriteMessage = mEditor.getTask().getResourceString("copyNodes.text");
      forkPanel.setViewDropTarget( new InsertionStripDropTarget(forkPanel, mEditor, message, overwriteMessage));
      view = forkPanel;
    }
    else if (pNode instanceof SegmentNode)
    {
      EditableSegmentPanel child = new EditableSegmentPanel(mEditor, (SegmentNode)pNode, this);
      new EditableSegmentPanelMouseAdapter(mEditor, child);
      view = child;
    }
    else if (pNode instanceof BranchNode)
    {
      BranchPanel child = new BranchPanel((BranchNode)pNode, this);
      new BranchPanelMouseAdapter(mEditor, child);
      view = child;
    }
    else if (pNode instanceof ProbabilityWeightNode)
    {
      ProbabilityWeightView child = new ProbabilityWeightView(mEditor, (ProbabilityWeightNode)pNode);
      new ProcessNodeViewMouseAdapter(mEditor, child);
      view = child;
    }
    else if (pNode instanceof OtherwiseNode || pNode instanceof ProcessLabelNode)
    {
      // Otherwise and label nodes share one plain ElementPanel with the generic node adapter.
      ElementPanel child = new ElementPanel(pNode);
      new ProcessNodeViewMouseAdapter(mEditor, child);
      view = child;
    }
    else if (pNode instanceof StopNode)
    {
      StopNodeView child = new StopNodeView(pNode);
      new ProcessNodeViewMouseAdapter(mEditor, (SequenceableView) child);
      view = child;
    }
    else if (pNode instanceof ProcessRootNode)
    {
      // The root becomes a vertical container with viewport dragging. Unlike every other branch,
      // it gets no mouse adapter.
      VerticalSequenceContainer child = new VerticalSequenceContainer(pNode, this);
      child.enableViewportDragging();
      view = child;
    }
    else
    {
      // Unknown view type. Fail
      throw new RuntimeException("Unknown node type: "+pNode);
    }
    // Every branch either assigns view or throws, so the returned view is never null.
    return view;
  }
  /*createNodeView*/
  
  public Connector createConnector(SequenceableNode pParentNode, SequenceableNode pNode1, SequenceableNode pNode2)
  {
    // The parent and both end nodes are passed through unchanged. SegmentPanel calls this with
    // null for both ends to build its ending connector.
    ProcessNodeConnector oConnector = new ProcessNodeConnector(pParentNode, pNode1, pNode2);

    String message;
    String overwriteMessage;
    message = mEditor.getTask().getResourceString("moveNodes.text");
    overwriteMessage = mEditor.getTask().getResourceString("copyNodes.text");
    String createForkNodeMessage = mEditor.getTask().getResourceString("createFork.text");
    // The connector's drop target gets a third message, for creating a fork, besides the move and
    // copy messages.
    oConnector.setViewDropTarget(new ConnectorDropTarget(oConnector, mEditor, message, overwriteMessage, createForkNodeMessage));
    
    new ProcessNodeConnectorMouseAdapter(mEditor, oConnector);
    return oConnector;
  }
  /*createConnector*/
  
  public ProcessEditor getProcessEditor()
  {
    return mEditor;
  }
  /*getProcessEditor*/

  /**
   * Overrides StopLabel to show the effects of traversal scope.
   */
  private class StopNodeView extends ProcessStopLabel implements SequenceableNodeView
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProcessViewFactory.java#2 $$Change: 651448 $";
   
    /**
     * StopNodeView adds SequenceableNodeView to ProcessStopLabel so that createNodeView can return
     * it for a StopNode. All of its drawing comes from ProcessStopLabel.
     */
    public StopNodeView(SequenceableNode pNode)
    {
      super(pNode);
    }
    /*StopNodeView*/
  }
}
