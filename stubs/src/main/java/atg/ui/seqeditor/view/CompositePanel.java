// Stand-in for the client framework's CompositePanel: an element made of sub-elements shown in a column.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceNode;

public class CompositePanel extends ContainerView {
  public CompositePanel(SequenceNode pNode, ViewFactory pFactory) { super(pNode, pFactory, false, false); }
}
