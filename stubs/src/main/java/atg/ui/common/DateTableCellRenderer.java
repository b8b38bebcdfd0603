// Stand-in for the client framework's DateTableCellRenderer: a table cell showing a date (pFormat, or the
// default date-time format); dates at or before pNever show empty.
package atg.ui.common;

import java.text.DateFormat;
import java.util.Date;
import javax.swing.table.DefaultTableCellRenderer;

public class DateTableCellRenderer extends DefaultTableCellRenderer {
  private final DateFormat mFormat;
  private final long mNever;
  public DateTableCellRenderer(DateFormat pFormat, long pNever) {
    mFormat = pFormat != null ? pFormat : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    mNever = pNever;
  }
  protected void setValue(Object pValue) {
    setText(pValue instanceof Date && ((Date) pValue).getTime() > mNever ? mFormat.format((Date) pValue) : "");
  }
}
