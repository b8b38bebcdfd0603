// Stand-in for the admin client host's DevComboBox (members the screens call).
package atg.ui.common;

public class DevComboBox extends javax.swing.JComboBox {
  public java.lang.String getSelectedString() { return null; }
}
