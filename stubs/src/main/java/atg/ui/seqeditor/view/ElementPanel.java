// Stand-in for the client framework's ElementPanel: a plain element shown by its node's text.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.FlowLayout;
import javax.swing.JLabel;

public class ElementPanel extends SequenceableViewImpl {
  public ElementPanel(SequenceableNode pNode) {
    super(pNode);
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    add(new JLabel(String.valueOf(pNode)));
  }
}
