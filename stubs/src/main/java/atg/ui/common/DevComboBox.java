// Stand-in for the client framework's DevComboBox.
package atg.ui.common;

public class DevComboBox extends javax.swing.JComboBox {
  public DevComboBox() {}
  public DevComboBox(Object[] pItems) { super(pItems); }
  public DevComboBox(javax.swing.ComboBoxModel pModel) { super(pModel); }
  /** The selected item as text (null when none). */
  public String getSelectedString() { Object o = getSelectedItem(); return o == null ? null : o.toString(); }
}
