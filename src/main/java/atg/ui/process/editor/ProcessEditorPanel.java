/*
 * Specializes the generic sequence editor panel for processes, drawing all process-specific
 * behavior from the task context passed to its constructor. It supplies a process view factory and
 * passes action-status updates to the task. Branch and fork creation go to the task's node
 * factory. An installed model listener revalidates the affected segment or whole process after
 * every tree change.
 */
package atg.ui.process.editor;

import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.view.ProcessViewFactory;
import atg.ui.seqeditor.editor.SequenceEditorPanel;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.model.SequenceModelListener;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.seqeditor.view.ViewFactory;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class ProcessEditorPanel extends SequenceEditorPanel implements ProcessEditor
{

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorPanel.java#2 $$Change: 651448 $";

  /**
   * Task context given at construction; every task-dependent method here dereferences it, so it is
   * expected to be non-null.
   */
  private ProcessEditorTaskContext mTask;

  public ProcessEditorPanel (ProcessEditorTaskContext pTask)
  {
    mTask=pTask;
  }

  public ProcessEditorTaskContext getTask ()
  {
    return mTask;
  }

  protected ViewFactory createViewFactory ()
  {
    return new ProcessViewFactory(this);
  }

  protected TreeModelListener createModelListener ()
  {
    return
      new SequenceModelListener(this)
      {
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorPanel.java#2 $$Change: 651448 $";

        // Scans from index 0, which TreePath places at the root, so the segment or root node
        // closest to the root wins; if no path component matches, nothing is validated.
        public void validateAfterChange (TreePath pPath,boolean pRepaint)
        {
          // look for the first node on the path that is either a root node
          // (for the entire process) or a segment node
          for (int index=0; index<pPath.getPathCount(); index++)
          {
            Object child=pPath.getPathComponent(index);
            if (child instanceof SegmentNode || child instanceof ProcessRootNode)
            {

              // revalidate that node with a fresh scope
              SequenceableNode parent=(SequenceableNode)child;
              // Each validation gets a scope freshly created by the process task context rather
              // than a reused one.
              parent.validate(ProcessEditorPanel.this.getTask().getProcessTaskContext().createScope());

              // notify the node's view, if one is shown, so it updates
              SequenceableNodeView view=
                ProcessEditorPanel.this.getViewForPath(new TreePath(parent.getPath()));
              // A null view is simply skipped, so only the model is revalidated.
              if (view != null)
              {
                view.graphNodeChanged();
              }
              break;
            }
          }

          // Runs whether or not a matching node was found, so callers control repainting
          // independently of validation.
          if (pRepaint)
          {
            ProcessEditorPanel.this.revalidate();
            ProcessEditorPanel.this.repaint();
          }

        }

      };
  }

  public void updateActionStatus ()
  {
    mTask.updateActionStatus();
  }

  /**
   * Node creation is routed through the process task context's node factory rather than built
   * here.
   */
  public BranchNode createBranchNode ()
  {
    return getTask().getProcessTaskContext().getNodeFactory().createBranchNode();
  }

  public ForkNode createForkNode ()
  {
    return getTask().getProcessTaskContext().getNodeFactory().createForkNode();
  }

}
