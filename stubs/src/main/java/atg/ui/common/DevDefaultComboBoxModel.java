// Stand-in for the admin client host's DevDefaultComboBoxModel (members the screens call).
package atg.ui.common;

public class DevDefaultComboBoxModel extends javax.swing.DefaultComboBoxModel {
  public void add(java.io.Serializable[] p0) {}
  public void add(java.lang.Object[] p0) {}
}
