// Stand-in for the client framework's SequenceModel: the tree model of a flow diagram.
package atg.ui.seqeditor.model;

import javax.swing.tree.DefaultTreeModel;

public class SequenceModel extends DefaultTreeModel {
  public SequenceModel(SequenceableNode pRoot) { super(pRoot); }
  public SequenceableNode getRootNode() { return (SequenceableNode) getRoot(); }
}
