// Stand-in for the admin client host's DateTableCellRenderer (members the screens call).
package atg.ui.common;

public class DateTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
  public DateTableCellRenderer(Object p0, long p1) {}
  public DateTableCellRenderer() {}
}
