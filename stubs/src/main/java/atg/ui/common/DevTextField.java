// Stand-in for the client framework's DevTextField.
package atg.ui.common;

public class DevTextField extends javax.swing.JTextField {
  /** A keymap without the Enter binding (so Enter reaches the dialog's default button). */
  public static final javax.swing.text.Keymap NO_ENTER_KEYMAP = javax.swing.text.JTextComponent.addKeymap("NoEnter", javax.swing.text.JTextComponent.getKeymap(javax.swing.text.JTextComponent.DEFAULT_KEYMAP));
  public DevTextField() {}
  public DevTextField(String pText) { super(pText); }
  public DevTextField(int pColumns) { super(pColumns); }
}
