// Stand-in for the client framework's GenericACLDialog: edits an access list (as text) in a modal dialog
// (the modal flag asked for is not used: callers read isOk() right after show()).
package atg.ui.security.acl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class GenericACLDialog extends JDialog {
  private static String sHeadlessAnswer;
  /** The access list text a dialog answers when dialogs are not shown (DevOptionPane.isQuiet; null: cancelled). */
  public static void setHeadlessAnswer(String pACL) { sHeadlessAnswer = pACL; }
  private final ClientACLEditable mACL;
  private boolean mOk;
  private Integer mDefaultRightState;
  public GenericACLDialog(Frame pParent, final ClientACLEditable pACL, boolean pModal) {
    super(pParent, pACL.getDisplayName(), true);
    mACL = pACL;
    // no access list shows (and is kept) as an empty text
    final JTextArea text = new JTextArea(pACL instanceof ACLStateImpl && ((ACLStateImpl) pACL).getACL() != null ? ((ACLStateImpl) pACL).getACL() : "", 6, 40);
    JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      if (pACL instanceof ACLStateImpl) ((ACLStateImpl) pACL).setACL(text.getText().trim().length() == 0 ? null : text.getText().trim());
      mOk = true;
      dispose();
    }});
    cancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { dispose(); } });
    JPanel b = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    b.add(ok); b.add(cancel);
    getContentPane().add(text, BorderLayout.CENTER);
    getContentPane().add(b, BorderLayout.SOUTH);
    pack();
  }
  public boolean isOk() { return mOk; }
  /** Shows the (always modal) dialog; with dialogs off it takes the headless answer instead. */
  public void show() {
    if (!atg.ui.common.DevOptionPane.isQuiet()) { super.show(); return; }
    if (sHeadlessAnswer == null) return;
    if (mACL instanceof ACLStateImpl) ((ACLStateImpl) mACL).setACL(sHeadlessAnswer);
    mOk = true;
  }
  public void setDefaultRightState(Integer pState) { mDefaultRightState = pState; }
}
