package atg.ui.scenario.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.event.EditableSegmentPanelMouseAdapter;
import atg.ui.process.event.SegmentInsertionMouseAdapter;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.view.ProcessViewFactory;
import atg.ui.seqeditor.event.InsertionStripDropTarget;
import atg.ui.seqeditor.event.NodeDragger;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.seqeditor.view.VerticalSequenceContainer;

public class ScenarioViewFactory
    extends ProcessViewFactory {
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/view/ScenarioViewFactory.java#2 $$Change: 651448 $";

  public ScenarioViewFactory(ProcessEditor pEditor) {
    super(pEditor);
  }

  /**
   * Create a view for the given node.
   *
   * @param pNode - the node whose view will be created
   * @return the new view for this node
   **/

  public SequenceableNodeView createNodeView(SequenceableNode pNode) {

    // The root node is shown as a vertical container of its segments.
    if (pNode instanceof ProcessRootNode) {
      ProcessEditor editor = getProcessEditor();
      VerticalSequenceContainer view = new VerticalSequenceContainer(pNode,
          this, true);

      /**
       * If the editor is editable, there will be
       * a handler to catch drop events on the view
       **/

      if (editor.isEditable()) {
        new SegmentInsertionMouseAdapter(editor, view);
        // The move and copy strings come from the task's resources.
        view.setViewDropTarget(new InsertionStripDropTarget(view, editor,
            editor.getTask().getResourceString("moveNodes.text"),
            editor.getTask().getResourceString("copyNodes.text")));
      }

      /**
       * Add support for dragging the viewport
       **/

      view.enableViewportDragging();

      return view;
    }

    else if (pNode instanceof SegmentNode) {
      ProcessEditor editor = getProcessEditor();
      // Segments use ScenarioSegmentPanel so that their label can show the priority.
      ScenarioSegmentPanel panel =
          new ScenarioSegmentPanel(editor, (SegmentNode) pNode, this);
      EditableSegmentPanelMouseAdapter adapter =
          new EditableSegmentPanelMouseAdapter(editor, panel);

      /**
       * If the editor is editable, create a NodeDragger
       * to move the segment
       **/

      if (editor.isEditable()) {
        // Without a dragger, segments in a read-only editor cannot be moved. The mouse adapter is
        // still attached.
        adapter.setDragger(new NodeDragger());
      }

      return panel;
    }

    // Any other node type gets the ProcessViewFactory view.
    return super.createNodeView(pNode);
  }

}
