// Stand-in for the client framework's Connector: the line between two nodes of a sequence (pLeft/pRight
// null at its start/end); selecting it marks where a new element goes.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;

public class Connector extends SequenceableViewImpl {
  private final SequenceableNode mLeft, mRight;
  public Connector(SequenceableNode pParent, SequenceableNode pLeft, SequenceableNode pRight) {
    super(pParent);
    mLeft = pLeft;
    mRight = pRight;
  }
  public SequenceableNode getParentNode() { return getSequenceableNode(); }
  public SequenceableNode getLeftNode() { return mLeft; }
  public SequenceableNode getRightNode() { return mRight; }
}
