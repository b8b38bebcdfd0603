// Stand-in for the client framework's SequenceEditor: what nodes and views ask of the diagram editor.
package atg.ui.seqeditor.editor;

import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.SequenceModel;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.SequenceableNodeImpl;
import javax.swing.undo.UndoableEdit;

public interface SequenceEditor {
  SequenceModel getModel();
  boolean isEditable();
  void clearSelection();
  void doEdit(UndoableEdit pEdit);
  UndoableEdit insertNode(SequenceableNodeImpl pNode, BranchNode pParent, int pIndex, String pCommandName);
  UndoableEdit removeNode(SequenceableNode pNode, String pCommandName);
}
