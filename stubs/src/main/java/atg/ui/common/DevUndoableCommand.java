// Stand-in for the client framework's DevUndoableCommand: an undoable edit made of a redo and an undo step.
package atg.ui.common;

import javax.swing.undo.AbstractUndoableEdit;

public class DevUndoableCommand extends AbstractUndoableEdit {
  private final String mName;
  private final Runnable mRedo, mUndo;
  public DevUndoableCommand(String pName, Runnable pRedo, Runnable pUndo) { mName = pName; mRedo = pRedo; mUndo = pUndo; }
  public String getPresentationName() { return mName; }
  public void undo() { super.undo(); if (mUndo != null) mUndo.run(); }
  public void redo() { super.redo(); if (mRedo != null) mRedo.run(); }
}
