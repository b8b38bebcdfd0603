// Stand-in for the client framework's EditableLabelPanel: a label that turns into a text field while its
// details are edited; labelEdited gets the new text when the edit is committed.
package atg.ui.seqeditor.view;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTextField;

public class EditableLabelPanel extends LabelPanel implements DetailedView {
  public static final Color TEXT_COLOR = Color.black;
  private final JTextField mTextField = new JTextField(16);
  private boolean mEditing;
  public EditableLabelPanel(String pText) { super(pText); }
  public JTextField getTextField() { return mTextField; }
  public boolean isEditingDetails() { return mEditing; }
  public void setEditingDetails(boolean pEditing) { mEditing = pEditing; }
  public void startEditingDetails() {
    if (mEditing) return;
    mEditing = true;
    mTextField.setText(getLabel().getText());
    removeAll();
    add(mTextField);
    revalidateParent();
  }
  public void stopEditingDetails(boolean pCommit) {
    if (!mEditing) return;
    mEditing = false;
    removeAll();
    add(getStaticLabelComponent());
    if (pCommit) labelEdited(mTextField.getText().trim());
    revalidateParent();
  }
  public void labelEdited(String pText) { setText(pText); }
  public void revalidateParent() {
    Component p = getParent() == null ? this : getParent();
    p.revalidate();
    p.repaint();
  }
}
