package atg.ui.process.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.seqeditor.event.SequenceableViewMouseAdapter;
import atg.ui.seqeditor.view.SequenceableView;
import atg.xcl.XclContext;

import javax.swing.JPopupMenu;

/**
 * This class combines the functions of the flow tool's view mouse adapter
 * with behavior specific to the process editor tool.
 */
public class
ProcessViewMouseAdapter
extends SequenceableViewMouseAdapter
{

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/ProcessViewMouseAdapter.java#2 $$Change: 651448 $";


  /** Construct an adapter to handle mouse events for the cited view,
      within a view container added to the cited editor frame.
   */

  public
  ProcessViewMouseAdapter(ProcessEditor pEditor, SequenceableView pView)
  {
    super(pEditor, pView);

  } /* ProcessViewMouseAdapter() */


  // Get the element menu bar definition from the XCL file previously
  // read by the editor.

  public JPopupMenu
  getPopupMenu()
  {
    XclContext  lContext;

    // The cast holds because the constructor only accepts a ProcessEditor.
    lContext = ((ProcessEditor) getSequenceEditor()).getTask().getMenuDefinition();

    // ProcessNodeViewMouseAdapter keeps this "ElementPopup" default, while EventViewMouseAdapter
    // overrides it to return "WaitPopup".
    return((JPopupMenu) lContext.getElement("ElementPopup"));

  } /* getPopupMenu() */


} /* ProcessViewMouseAdapter */
