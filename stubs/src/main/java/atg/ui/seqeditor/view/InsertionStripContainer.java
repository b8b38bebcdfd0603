// Stand-in for the client framework's InsertionStripContainer: a container view with an insertion point
// (where a dragged element would go; -1 none).
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;

public class InsertionStripContainer extends ContainerView {
  private int mInsertionIndex = -1;
  protected InsertionStripContainer(SequenceableNode pNode, ViewFactory pFactory, boolean pHorizontal) { super(pNode, pFactory, pHorizontal, false); }
  public int getInsertionIndex() { return mInsertionIndex; }
  public void setInsertionIndex(int pIndex) { mInsertionIndex = pIndex; repaint(); }
}
