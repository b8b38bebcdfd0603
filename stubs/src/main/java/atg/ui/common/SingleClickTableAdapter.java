// Stand-in for the client framework's SingleClickTableAdapter: a click on one column of a table
// (singleClick(row) hook, for link-like cells).
package atg.ui.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;

public class SingleClickTableAdapter extends MouseAdapter {
  private final JTable mTable;
  private final int mColumn;
  public SingleClickTableAdapter(JTable pTable, int pColumn) { mTable = pTable; mColumn = pColumn; pTable.addMouseListener(this); }
  protected void singleClick(int pRow) {}
  public void mouseClicked(MouseEvent e) {
    int row = mTable.rowAtPoint(e.getPoint()), col = mTable.columnAtPoint(e.getPoint());
    if (row >= 0 && mTable.convertColumnIndexToModel(col) == mColumn && e.getClickCount() == 1) singleClick(row);
  }
}
