/*
 * Static helpers the table models use: a column lookup by exact name and a plain-text dump of the
 * header line followed by each row, both working through the TableModel interface alone.
 */
package atg.reporting.table;

import javax.swing.table.TableModel;

public class TableModelUtils {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/TableModelUtils.java#2 $$Change: 651448 $";

  /**
   * Returns the first matching index, so with duplicate names the earliest column wins, or -1 when
   * none matches.
   */
  public static int findColumn(TableModel pTableModel, String columnName) {
    for (int i = 0; i < pTableModel.getColumnCount(); i++) {
      if (columnName.equals(pTableModel.getColumnName(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Compute the string representation of the table.
   *
   * @return the string representaion of the table
   */
  public static String toString(TableModel pTableModel) {
    StringBuffer buf = new StringBuffer();
    int columnCount = pTableModel.getColumnCount();
    int rowCount = pTableModel.getRowCount();
    for (int i = 0; i < columnCount; i++) {
      if (i > 0) buf.append(", ");
      buf.append(pTableModel.getColumnName(i));
    }
    buf.append("\n");
    // Rows are newline-separated with no trailing newline, and a null cell prints as "null".
    for (int i = 0; i < rowCount; i++) {
      if (i > 0) buf.append("\n");
      for (int j = 0; j < columnCount; j++) {
        if (j > 0) buf.append(", ");
        buf.append(pTableModel.getValueAt(i, j));
      }
    }
    return buf.toString();
  }
}
