// Stand-in for the admin client host's DateEditorDialog (members the screens call).
package atg.ui.common;

public class DateEditorDialog extends javax.swing.JDialog {
  public static java.util.Date pickDate(Object p0, boolean p1, java.sql.Timestamp p2) { return null; }
}
