// Stand-in for the client framework's DevDefaultListModel.
package atg.ui.common;

public class DevDefaultListModel extends javax.swing.DefaultListModel {
  /** Appends the items. */
  public void add(Object[] pItems) { for (int i = 0; pItems != null && i < pItems.length; i++) addElement(pItems[i]); }
}
