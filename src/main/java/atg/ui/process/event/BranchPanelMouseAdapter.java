package atg.ui.process.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.view.BranchPanel;
import atg.ui.seqeditor.event.NodeDragger;
import atg.ui.seqeditor.event.SequenceableViewMouseAdapter;
import atg.xcl.XclContext;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Handles mouse events on a BranchPanel.
 */
public class
BranchPanelMouseAdapter
extends SequenceableViewMouseAdapter
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/BranchPanelMouseAdapter.java#2 $$Change: 651448 $";


  /** Construct an adapter to handle mouse events for the cited view,
      within a view container added to the cited editor frame.
   */

  public
  BranchPanelMouseAdapter(ProcessEditor pEditor, BranchPanel pPanel)
  {
    // Editability is checked only once, here, so a read-only editor gives this branch no dragger.
    super(pEditor, pPanel);

    // Mouse dragging is only allowed when the editor is editable.

    if (pEditor.isEditable())
      setDragger(new NodeDragger());

  } /* BranchPanelMouseAdapter() */


  // Returns the branch panel's endpoint.

  protected Component
  getMouseTarget()
  {
    // Mouse events are routed to the branch's endpoint component rather than the whole panel. The
    // cast holds because the constructor only accepts a BranchPanel as the view.
    return(((BranchPanel)getSequenceableView()).getEndpoint());
  }

  // Get the branch menu bar definition from the XCL file previously
  // read by the editor.

  public JPopupMenu
  getPopupMenu()
  {
    XclContext  lContext;

    lContext = ((ProcessEditor) getSequenceEditor()).getTask().getMenuDefinition();

    // The popup is found by the name "BranchPopup" in the editor's menu definition, and the cast
    // assumes that element is a JPopupMenu.
    return((JPopupMenu)lContext.getElement("BranchPopup"));

  } /* getPopupMenu() */


} /* BranchPanelMouseAdapter */
