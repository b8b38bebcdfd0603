package atg.ui.process.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.view.ProcessNodeConnector;
import atg.ui.seqeditor.event.ConnectorDragger;
import atg.ui.seqeditor.event.SequenceableViewMouseAdapter;
import atg.xcl.XclContext;

import javax.swing.JPopupMenu;

/**
 * Enforces the popup menu being shown on left-button as well as
 * right-button clicks on a node connector.
 *
 * Also installs a connector dragger when the editor is editable.
 */
public class
ProcessNodeConnectorMouseAdapter
extends SequenceableViewMouseAdapter
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/ProcessNodeConnectorMouseAdapter.java#2 $$Change: 651448 $";


  /** Construct an adapter to handle left-button presses (or right-button
      presses) for the current view.
   */

  public
  ProcessNodeConnectorMouseAdapter(ProcessEditor pEditor, ProcessNodeConnector pConnector)
  {
    // Editability is checked only at construction; a read-only editor gives connectors no dragger.
    super(pEditor, pConnector);
    // The popup opens on a left-button click as well as a right-button one.
    setLeftButtonPopup(true);

    // Mouse dragging is implemented through a connector dragger.

    if (pEditor.isEditable())
      setDragger(new ConnectorDragger());

  } /* ProcessNodeConnectorMouseAdapter() */


  // Get the connector menu bar definition from the XCL file previously
  // read by the editor.

  public JPopupMenu
  getPopupMenu()
  {
    XclContext  lContext;

    lContext = ((ProcessEditor) getSequenceEditor()).getTask().getMenuDefinition();

    // Every connector uses the same "ConnectorPopup" element, and the cast assumes it is a
    // JPopupMenu.
    return((JPopupMenu) lContext.getElement("ConnectorPopup"));

  } /* getPopupMenu() */


} /* ProcessNodeConnectorMouseAdapter */
