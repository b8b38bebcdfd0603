// Stand-in for the client framework's InsertionStripDropTarget: dropping into a container's insertion strip.
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.view.InsertionStripContainer;

public class InsertionStripDropTarget extends DropTarget {
  private final InsertionStripContainer mContainer;
  public InsertionStripDropTarget(InsertionStripContainer pContainer, SequenceEditor pEditor, String pMoveName, String pCopyName) {
    super(pEditor, pMoveName, pCopyName);
    mContainer = pContainer;
  }
}
