// Stand-in for the client framework's SequenceableNodeImpl: a flow node whose children run one after the
// other (validated in order with the same traversal info), with undoable structure edits made through the
// editor's model so the views follow.
package atg.ui.seqeditor.model;

import atg.ui.common.DevUndoableCommand;
import atg.ui.seqeditor.editor.SequenceEditor;
import java.util.ArrayList;
import java.util.Collection;
import javax.swing.tree.MutableTreeNode;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class SequenceableNodeImpl extends SequenceableNode {
  protected Collection doValidate(TraversalInfo pInfo) {
    Collection exceptions = null;
    for (int i = 0; i < getChildCount(); i++) {
      SequenceableNode child = (SequenceableNode) getChildAt(i);
      child.validate(pInfo);
      if (child.getValidationExceptions() != null && !child.getValidationExceptions().isEmpty()) {
        if (exceptions == null) exceptions = new ArrayList();
        exceptions.addAll(child.getValidationExceptions());
      }
    }
    return exceptions;
  }

  /** Inserts the nodes at pIndex (through the editor's model); the returned edit is already done. */
  public UndoableEdit add(final SequenceableNode[] pNodes, final int pIndex, final SequenceEditor pEditor, String pCommandName, boolean pSelect) {
    final SequenceableNodeImpl parent = this;
    Runnable redo = new Runnable() { public void run() {
      for (int i = 0; i < pNodes.length; i++) {
        if (pEditor != null && pEditor.getModel() != null) pEditor.getModel().insertNodeInto(pNodes[i], parent, pIndex + i);
        else parent.insert(pNodes[i], pIndex + i);
      }
    }};
    Runnable undo = new Runnable() { public void run() {
      for (int i = pNodes.length - 1; i >= 0; i--) {
        if (pEditor != null && pEditor.getModel() != null) pEditor.getModel().removeNodeFromParent(pNodes[i]);
        else parent.remove(pNodes[i]);
      }
    }};
    redo.run();
    if (pSelect && pEditor != null) pEditor.clearSelection();
    return new DevUndoableCommand(pCommandName, redo, undo);
  }

  /** Fixes the structure below this node (each node fixes its own); null when nothing changed. */
  public UndoableEdit repair(SequenceEditor pEditor, String pCommandName) {
    CompoundEdit edit = null;
    for (int i = 0; i < getChildCount(); i++) {
      if (!(getChildAt(i) instanceof SequenceableNodeImpl)) continue;
      UndoableEdit e = ((SequenceableNodeImpl) getChildAt(i)).repair(pEditor, pCommandName);
      if (e == null) continue;
      if (edit == null) edit = new CompoundEdit();
      edit.addEdit(e);
    }
    if (edit != null) edit.end();
    return edit;
  }

  /** A copy of this node and everything below it. */
  public MutableTreeNode deepCopy() {
    SequenceableNodeImpl copy = (SequenceableNodeImpl) clone();
    for (int i = 0; i < getChildCount(); i++) {
      Object c = getChildAt(i);
      copy.add(c instanceof SequenceableNodeImpl ? ((SequenceableNodeImpl) c).deepCopy() : (MutableTreeNode) ((SequenceableNode) c).clone());
    }
    return copy;
  }
}
