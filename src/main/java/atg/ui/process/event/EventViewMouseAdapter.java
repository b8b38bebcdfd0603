package atg.ui.process.event;

import atg.ui.process.common.ProcessUtilities;
import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.seqeditor.view.SequenceableView;
import atg.xcl.XclContext;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class handles mouse actions on the event view of a process editor frame,
 * specifically to parametrize the popup menu.
 */
public class
EventViewMouseAdapter
extends ProcessNodeViewMouseAdapter
{

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/EventViewMouseAdapter.java#2 $$Change: 651448 $";


  /** Construct an adapter to handle mouse events for the cited view,
      within a view container added to the cited editor frame.
   */

  public
  EventViewMouseAdapter(ProcessEditor pEditor, SequenceableView pView)
  {
    super(pEditor, pView);

  } /* EventViewMouseAdapter() */


  // Get the event menu bar definition from the XCL file previously
  // read by the editor.

  @Override
  public JPopupMenu
  getPopupMenu()
  {
    JMenuItem  lMenu;
    ProcessExpressionNode  lNode;
    SegmentNode  lSegmentNode;
    XclContext  lContext;

    lContext = ((ProcessEditor) getSequenceEditor()).getTask().getMenuDefinition();

    lMenu = (JMenuItem)lContext.getElement("RecurringEvent");
    // The casts assume this view is a SequenceableNodeView holding a ProcessExpressionNode.
    lNode = (ProcessExpressionNode) ((SequenceableNodeView)getSequenceableView()).getSequenceableNode();
    // The check mark mirrors the node's recurring flag and is refreshed on every popup request.
    lMenu.setSelected(lNode.isRecurring());

    // Can only toggle in edit mode, inside a segment that doesn't retain after stop.
    lSegmentNode = ProcessUtilities.getSegmentNode(lNode);
    // The null test must come before getRetainAfterStop(). A node with no enclosing segment leaves
    // the item disabled whatever the edit mode.
    lMenu.setEnabled(((ProcessEditor) getSequenceEditor()).getTask().isEditable()
        && lSegmentNode != null && !lSegmentNode.getRetainAfterStop());

    // Event views use the element named "WaitPopup", not "ElementPopup", which is inherited from
    // ProcessViewMouseAdapter.
    return((JPopupMenu)lContext.getElement("WaitPopup"));

  } /* getPopupMenu() */


} /* EventViewMouseAdapter */
