// Stand-in for the client framework's DropTarget: where dragged nodes may be dropped, with the names of
// the move and copy edits.
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.editor.SequenceEditor;

public class DropTarget {
  private final SequenceEditor mEditor;
  private final String mMoveName, mCopyName;
  public DropTarget(SequenceEditor pEditor, String pMoveName, String pCopyName) { mEditor = pEditor; mMoveName = pMoveName; mCopyName = pCopyName; }
  public SequenceEditor getSequenceEditor() { return mEditor; }
  public String getMoveName() { return mMoveName; }
  public String getCopyName() { return mCopyName; }
}
