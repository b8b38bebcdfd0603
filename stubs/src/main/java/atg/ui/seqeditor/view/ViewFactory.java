// Stand-in for the client framework's ViewFactory: makes the view of a flow node and the connector lines
// between nodes (pLeft/pRight null at the start/end of a sequence).
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;

public interface ViewFactory {
  SequenceableNodeView createNodeView(SequenceableNode pNode);
  Connector createConnector(SequenceableNode pParent, SequenceableNode pLeft, SequenceableNode pRight);
}
