// Stand-in for the client framework's DevUndoManager: an UndoManager with Undo and Redo actions.
package atg.ui.common;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class DevUndoManager extends UndoManager {
  private final Action mUndo = new AbstractAction("Undo") {
    public void actionPerformed(ActionEvent e) { if (canUndo()) undo(); update(); }
  };
  private final Action mRedo = new AbstractAction("Redo") {
    public void actionPerformed(ActionEvent e) { if (canRedo()) redo(); update(); }
  };
  public DevUndoManager() { update(); }
  public Action getUndoAction() { return mUndo; }
  public Action getRedoAction() { return mRedo; }
  public synchronized boolean addEdit(UndoableEdit pEdit) { boolean b = super.addEdit(pEdit); update(); return b; }
  public synchronized void discardAllEdits() { super.discardAllEdits(); update(); }
  private void update() {
    mUndo.setEnabled(canUndo());
    mRedo.setEnabled(canRedo());
  }
}
