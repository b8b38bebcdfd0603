// Stand-in for the admin client host's DevList (members the screens call).
package atg.ui.common;

public class DevList extends javax.swing.JList {
  public DevList(atg.ui.common.DevDefaultListModel p0) {}
  public DevList() {}
}
