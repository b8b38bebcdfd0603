package atg.ui.process.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.ProcessForkNode;
import atg.ui.seqeditor.event.ForkPanelMouseAdapter;
import atg.ui.seqeditor.event.InsertionStripMouseAdapter;
import atg.ui.seqeditor.event.NodeDragger;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.view.ForkPanel;
import atg.xcl.XclContext;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Handles mouse clicks on a process fork, including the fork panel.
 */
public class
ProcessForkPanelMouseAdapter
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/ProcessForkPanelMouseAdapter.java#2 $$Change: 651448 $";

  /**
   * The editor is kept so the anonymous adapters below can reach its task and selection.
   */
  ProcessEditor  mEditor;

  /**
   * This class handles no events itself; its work is done by these two adapters. The insertion
   * strip adapter stays null when the editor is not editable.
   */
  private ForkPanelMouseAdapter         mEndpointAdapter;
  private InsertionStripMouseAdapter    mInsertionStripAdapter;

  /**
   * Connect mouse event listeners to the various sub-panels of the fork panel.
   */

  public
  ProcessForkPanelMouseAdapter(ProcessEditor pEditor, ForkPanel pPanel)
  {
    mEditor = pEditor;

    mEndpointAdapter = new ForkPanelMouseAdapter(pEditor, pPanel)
      {
        public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/ProcessForkPanelMouseAdapter.java#2 $$Change: 651448 $";

        // Get the fork menu bar definition from the XCL file previously
        // read by the editor and set up the menu accordingly.  Allow the
        // transformation between exclusive and synchronized forks by
        // selecting or unselecting the checkbox.  Randomized forks
        // cannot be switched.

        public JPopupMenu
        getPopupMenu()
        {
          JMenuItem  lExclusive;
          JMenuItem  lSynchronized;
          ProcessForkNode  lNode;
          XclContext  lContext;
          boolean  lControlExclusive;
          boolean  lControlSynchronized;
          boolean  lSelectExclusive;
          boolean  lSelectSynchronized;

          lContext = mEditor.getTask().getMenuDefinition();
          lExclusive = (JMenuItem)lContext.getElement("ExclusiveFork");
          lSynchronized = (JMenuItem)lContext.getElement("SynchronizedFork");
          lNode = (ProcessForkNode) ((ForkPanel)getSequenceableView()).getSequenceableNode();
          // Every flag starts false, so a randomized fork ends with both items disabled and
          // unchecked.
          lControlExclusive = lControlSynchronized =
              lSelectExclusive = lSelectSynchronized = false;

          // Can only play with them if the process is in edit mode!
          boolean editable = mEditor.getTask().isEditable();

          // The exclusive test comes first, so a node reporting both modes is treated as
          // exclusive. In a set mode only that mode's item is enabled and checked. A fork in
          // neither mode that is not randomized gets both items enabled and unchecked.
          if (lNode.isExclusive())
          {
            lControlExclusive = editable;
            lSelectExclusive = true;
          }
          else if (lNode.isSynchronized())
          {
            lControlSynchronized = editable;
            lSelectSynchronized = true;
          }
          else if (!lNode.isRandomized())
          {
            lControlExclusive = editable;
            lControlSynchronized = editable;
          }

          // Either item may be absent from the menu definition, and each is updated only when
          // present.
          if (lExclusive != null)
          {
            lExclusive.setEnabled(lControlExclusive);
            lExclusive.setSelected(lSelectExclusive);
          }
          if (lSynchronized != null)
          {
            lSynchronized.setEnabled(lControlSynchronized);
            lSynchronized.setSelected(lSelectSynchronized);
          }
          return((JPopupMenu)lContext.getElement("ForkPopup"));

        } /* getPopupMenu() */

      };
    // The dragger and the insertion strip adapter are created only for an editable editor.
    if (mEditor.isEditable())
    {
      mEndpointAdapter.setDragger(new NodeDragger());

      // Let the user click on the insertion strip to insert a branch
      // at the current insertion index, then reset the insertion index.
      mInsertionStripAdapter = new InsertionStripMouseAdapter(pPanel)
      {
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/ProcessForkPanelMouseAdapter.java#2 $$Change: 651448 $";

        public void
        mousePressed(MouseEvent e)
        {
          ForkPanel  fork;
          int        lIndex;

          fork = (ForkPanel) getInsertionStripContainer();
          lIndex = fork.getInsertionIndex();
          // A negative index means no insertion point is active, so no branch is added.
          if (lIndex >= 0)
          {
            mEditor.getTask().addBranch((ForkNode)fork.getSequenceableNode(), lIndex);
          }
          // The index reset and the cleared selection happen on every press, whether or not a
          // branch was added.
          fork.setInsertionIndex(-1);
          mEditor.clearSelection();
        }
      };
    }
  } /* ProcessForkPanelMouseAdapter() */


} /* ProcessForkPanelMouseAdapter */
