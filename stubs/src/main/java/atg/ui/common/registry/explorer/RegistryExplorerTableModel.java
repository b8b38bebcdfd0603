// Stand-in for the client framework's RegistryExplorerTableModel: one row per registry item; column 0 is
// the item itself (shown by name). Subclasses add columns in initColumns and fill them in buildRow.
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/**
 * Columns are created once, on first use, so a subclass's initColumns has run before any row is
 * sized. Each row gets one cell per column and is filled by buildRow, with column 0 holding the
 * item itself. setRowCount can only shorten the rows.
 */
public class RegistryExplorerTableModel extends AbstractTableModel {
  private final List mColumns = new ArrayList();
  private RegistryTreeObject[] mObjects = new RegistryTreeObject[0];
  private Object[][] mRows = new Object[0][];
  private boolean mFolderColumnVisible;
  private boolean mInitialized;

  private void init() {
    if (!mInitialized) { mInitialized = true; initColumns(); }
  }
  protected void initColumns() {
    addColumn(atg.ui.common.DevResourceBundle.getBundle("atg.ui.common.registry.explorer.RegistryExplorerResources").getString("tableColumnTitles.name"));
  }
  public void addColumn(String pTitle) { mColumns.add(pTitle); }
  public int getItemNameColumnIndex() { return 0; }
  public boolean isFolderColumnVisible() { return mFolderColumnVisible; }
  public void setFolderColumnVisible(boolean pVisible) { mFolderColumnVisible = pVisible; }
  protected void buildRow(Object[] pRow, RegistryTreeObject pObject) { pRow[getItemNameColumnIndex()] = pObject; }

  public void setRegistryTreeObjects(RegistryTreeObject[] pObjects) {
    init();
    mObjects = pObjects;
    mRows = new Object[pObjects.length][];
    for (int i = 0; i < pObjects.length; i++) {
      mRows[i] = new Object[getColumnCount()];
      buildRow(mRows[i], pObjects[i]);
    }
    fireTableDataChanged();
  }
  /** Keeps the first pCount rows. */
  public void setRowCount(int pCount) {
    if (pCount >= mRows.length) return;
    mRows = java.util.Arrays.copyOf(mRows, pCount);
    mObjects = java.util.Arrays.copyOf(mObjects, pCount);
    fireTableDataChanged();
  }
  public RegistryTreeObject getRegistryTreeObject(int pRow) { return mObjects[pRow]; }
  public int getRowCount() { return mRows.length; }
  public int getColumnCount() { init(); return mColumns.size(); }
  public String getColumnName(int pColumn) { init(); return (String) mColumns.get(pColumn); }
  public Class getColumnClass(int pColumn) { return pColumn == getItemNameColumnIndex() ? RegistryTreeObject.class : Object.class; }
  public Object getValueAt(int pRow, int pColumn) { return mRows[pRow][pColumn]; }
}
