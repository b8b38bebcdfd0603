package atg.ui.process.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.seqeditor.event.InsertionStripMouseAdapter;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.InsertionStripContainer;
import atg.ui.seqeditor.view.SequenceableNodeView;

import java.awt.event.MouseEvent;

/**
 * Enables the user to click on an insertion strip to insert a segment into
 * a process tree.
 */
public class
SegmentInsertionMouseAdapter
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/SegmentInsertionMouseAdapter.java#2 $$Change: 651448 $";

  ProcessEditor  mEditor;

  /**
   * This class handles no events itself; the strip adapter created below does all the work.
   */
  private InsertionStripMouseAdapter    mInsertionStripAdapter;

  /**
   * Connect mouse event listeners to the insertion strip of the editor.
   */

  public
  SegmentInsertionMouseAdapter(ProcessEditor pEditor, InsertionStripContainer pPanel)
  {
    // Unlike the fork adapter, this strip listener is installed whether or not the editor is
    // editable.
    mEditor = pEditor;

    // Let the user click on the insertion strip to insert a segment
    // at the current insertion index, then reset the insertion index.

    mInsertionStripAdapter = new InsertionStripMouseAdapter(pPanel)
      {
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/SegmentInsertionMouseAdapter.java#2 $$Change: 651448 $";

        public void
        mousePressed(MouseEvent e)
        {
          InsertionStripContainer  lPanel;
          int                      lIndex;
          SequenceableNode         lNode;

          lPanel = getInsertionStripContainer();
          lIndex = lPanel.getInsertionIndex();
          // A segment is added only when an insertion point is active and the container is a node
          // view whose node is a ProcessRootNode. Any other container just has its index reset.
          if (lIndex >= 0 && lPanel instanceof SequenceableNodeView)
          {
            lNode = ((SequenceableNodeView)lPanel).getSequenceableNode();
            if (lNode instanceof ProcessRootNode)
              mEditor.getTask().addSegment((ProcessRootNode)lNode, lIndex);
          }
          // The reset and cleared selection happen on every press, even when no segment was added.
          lPanel.setInsertionIndex(-1);
          mEditor.clearSelection();
        }
      };
  } /* SegmentInsertionMouseAdapter() */


} /* SegmentInsertionMouseAdapter */
