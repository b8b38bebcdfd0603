// Stand-in for the client framework's DevRadioButton.
package atg.ui.common;

public class DevRadioButton extends javax.swing.JRadioButton {
  public DevRadioButton() {}
  public DevRadioButton(String pText) { super(pText); }
  /** Tells the listeners the button was chosen, as a click would. */
  public void fireSelectionEvent() { fireActionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, getActionCommand())); }
  public void setStyleUnderlined() { setFont(getFont().deriveFont(java.util.Collections.singletonMap(java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON))); }
}
