// Stand-in for the client framework's VerticalSequenceContainer: the views of a node's children stacked
// top to bottom (the segments of a process).
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;

public class VerticalSequenceContainer extends InsertionStripContainer {
  public VerticalSequenceContainer(SequenceableNode pNode, ViewFactory pFactory) { super(pNode, pFactory, false); }
  public VerticalSequenceContainer(SequenceableNode pNode, ViewFactory pFactory, boolean pFlag) { super(pNode, pFactory, false); }
  /** Dragging inside the scroll pane moves the view (not needed here). */
  public void enableViewportDragging() {}
}
