// Stand-in for the client framework's GenericACLDialog: edits an access list (as text) in a modal dialog.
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
  private boolean mOk;
  private Integer mDefaultRightState;
  public GenericACLDialog(Frame pParent, final ClientACLEditable pACL, boolean pModal) {
    super(pParent, pACL.getDisplayName(), pModal);
    final JTextArea text = new JTextArea(pACL instanceof ACLStateImpl ? String.valueOf(((ACLStateImpl) pACL).getACL()) : "", 6, 40);
    JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      if (pACL instanceof ACLStateImpl) ((ACLStateImpl) pACL).setACL(text.getText().trim());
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
  public void setDefaultRightState(Integer pState) { mDefaultRightState = pState; }
}
