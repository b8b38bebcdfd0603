// Stand-in for the client framework's SequenceableNodeView: the view of one flow node.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;

public interface SequenceableNodeView extends SequenceableView {
  SequenceableNode getSequenceableNode();
  /** The node changed: show it anew. */
  void graphNodeChanged();
}
