// Stand-in for the client framework's DateEditorDialog: asks for a date (yyyy-MM-dd[ HH:mm]).
package atg.ui.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateEditorDialog extends javax.swing.JDialog {
  /** The date typed (pInitial proposed), or null when cancelled or not a date. */
  public static Date pickDate(java.awt.Component pOwner, boolean pWithTime, Date pInitial) {
    SimpleDateFormat f = new SimpleDateFormat(pWithTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    Object s = DevOptionPane.showInputDialog(pOwner, "Date (" + f.toPattern() + "):", "Date", DevOptionPane.QUESTION_MESSAGE, null, null, pInitial == null ? "" : f.format(pInitial));
    if (s == null) return null;
    try { return f.parse(s.toString().trim()); }
    catch (ParseException e) { return null; }
  }
}
