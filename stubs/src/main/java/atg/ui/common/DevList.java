// Stand-in for the client framework's DevList.
package atg.ui.common;

public class DevList extends javax.swing.JList {
  public DevList() {}
  public DevList(javax.swing.ListModel pModel) { super(pModel); }
}
