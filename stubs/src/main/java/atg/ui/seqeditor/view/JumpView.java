// Stand-in for the client framework's JumpView: a jump element shown with its target.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.JumpNode;
import java.awt.FlowLayout;
import javax.swing.JLabel;

public class JumpView extends SequenceableViewImpl {
  public JumpView(SequenceEditor pEditor, JumpNode pNode) {
    super(pNode);
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    add(new JLabel(String.valueOf(pNode)));
  }
}
