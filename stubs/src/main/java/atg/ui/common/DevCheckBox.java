// Stand-in for the client framework's DevCheckBox.
package atg.ui.common;

public class DevCheckBox extends javax.swing.JCheckBox {
  public DevCheckBox() {}
  public DevCheckBox(String pText) { super(pText); }
}
