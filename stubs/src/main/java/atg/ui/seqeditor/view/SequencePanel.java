// Stand-in for the client framework's SequencePanel: a branch's elements top to bottom with connector
// lines between them; subclasses add a starting component (a label) and an ending one.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.BranchNode;

public class SequencePanel extends ContainerView {
  public SequencePanel(BranchNode pNode, ViewFactory pFactory) { super(pNode, pFactory, false, true); }
}
