// Stand-in for the client framework's SequenceModelListener: after a change to the flow model it
// revalidates (validateAfterChange, given the changed node's path) and has the editor rebuild its views.
package atg.ui.seqeditor.model;

import atg.ui.seqeditor.editor.SequenceEditorPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class SequenceModelListener implements TreeModelListener {
  private final SequenceEditorPanel mEditor;
  public SequenceModelListener(SequenceEditorPanel pEditor) { mEditor = pEditor; }
  public SequenceEditorPanel getEditor() { return mEditor; }
  /** Validates what the change at pPath affects; pRepaint asks for a repaint too. */
  public void validateAfterChange(TreePath pPath, boolean pRepaint) {}
  private void changed(TreeModelEvent e) {
    TreePath p = e.getTreePath();
    if (p != null) validateAfterChange(p, false);
    mEditor.rebuildViews();
  }
  public void treeNodesChanged(TreeModelEvent e) { changed(e); }
  public void treeNodesInserted(TreeModelEvent e) { changed(e); }
  public void treeNodesRemoved(TreeModelEvent e) { changed(e); }
  public void treeStructureChanged(TreeModelEvent e) { changed(e); }
}
