// Stand-in for the admin client host's DevDefaultListModel (members the screens call).
package atg.ui.common;

public class DevDefaultListModel extends javax.swing.DefaultListModel {
  public void add(atg.ui.document.model.DocumentTreeObject[] p0) {}
  public void add(java.lang.Object[] p0) {}
}
