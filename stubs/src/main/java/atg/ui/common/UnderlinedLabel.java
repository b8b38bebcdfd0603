// Stand-in for the client framework's UnderlinedLabel.
package atg.ui.common;

public class UnderlinedLabel extends javax.swing.JLabel {
  public UnderlinedLabel() {}
  public UnderlinedLabel(String pText) { super(pText); }
}
