package atg.ui.process.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.editor.ProcessEditorTaskContext;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.view.EditableSegmentPanel;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.event.SequenceableViewMouseAdapter;
import atg.xcl.XclContext;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class handles mouse actions on a segment in a process editor frame,
 * specifically to parametrize the popup menu.
 */
public class
EditableSegmentPanelMouseAdapter
extends SequenceableViewMouseAdapter
{

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/EditableSegmentPanelMouseAdapter.java#2 $$Change: 651448 $";


  /** Construct an adapter to handle mouse events for the cited view,
      within a view container added to the cited editor frame.
   */

  public
  EditableSegmentPanelMouseAdapter(SequenceEditor pEditor, EditableSegmentPanel pPanel)
  {
    super(pEditor, pPanel);

  } /* EditableSegmentPanelMouseAdapter() */


  // Returns the panel's own mouse target.

  protected Component
  getMouseTarget()
  {
    // The panel itself decides which child component receives the mouse events.
    return(((EditableSegmentPanel)getSequenceableView()).getMouseTarget());
  }

  // Get the segment menu bar definition from the XCL file previously
  // read by the editor.

  public JPopupMenu
  getPopupMenu()
  {
    JMenuItem  lMenu;
    ProcessEditorTaskContext  lTask;
    EditableSegmentPanel  lPanel;
    SegmentNode  lNode;
    XclContext  lContext;

    // The repeat item is reset from this segment's state on every popup request, so it shows this
    // segment rather than whichever one was shown last.
    lTask = ((ProcessEditor) getSequenceEditor()).getTask();
    lContext = lTask.getMenuDefinition();

    // Initialize the popup menu from the state of the segment.

    lMenu = (JMenuItem)lContext.getElement("AllowIndividualRepeat");
    // The repeat item is optional in the menu definition. Without it the popup is still returned,
    // just with no item state set.
    if (lMenu != null)
    {
      lPanel = (EditableSegmentPanel)getSequenceableView();
      lNode = (SegmentNode)lPanel.getSequenceableNode();
      // The check mark is the inverse of getRetainAfterStop(), so a segment that retains after
      // stop shows the item unchecked.
      lMenu.setSelected(!lNode.getRetainAfterStop());

      // Can only work on them if the process is in edit mode
      lMenu.setEnabled(lTask.isEditable());
    }
    return((JPopupMenu)lContext.getElement("SegmentPopup"));

  } /* getPopupMenu() */


} /* EditableSegmentPanelMouseAdapter */
