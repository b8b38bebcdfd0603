// Stand-in for the client framework's DevDefaultComboBoxModel.
package atg.ui.common;

public class DevDefaultComboBoxModel extends javax.swing.DefaultComboBoxModel {
  /** Appends the items. */
  public void add(Object[] pItems) { for (int i = 0; pItems != null && i < pItems.length; i++) addElement(pItems[i]); }
}
