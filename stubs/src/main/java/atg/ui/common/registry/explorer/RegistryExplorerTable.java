// Stand-in for the client framework's RegistryExplorerTable: the item table of a registry explorer.
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import javax.swing.JTable;

/**
 * Turns the selected view row into its model row to get that row's item, and selects the first row
 * whose item path equals the one given.
 */
public class RegistryExplorerTable extends JTable {
  public RegistryExplorerTable() { this(new RegistryExplorerTableModel()); }
  public RegistryExplorerTable(RegistryExplorerTableModel pModel) {
    super(pModel);
    setDefaultRenderer(RegistryTreeObject.class, new RegistryTreeObjectTableCellRenderer());
  }
  public RegistryTreeObject getSelectedRegistryTreeObject() {
    int row = getSelectedRow();
    return row < 0 ? null : ((RegistryExplorerTableModel) getModel()).getRegistryTreeObject(convertRowIndexToModel(row));
  }
  /** Selects the row of the item at pPath. */
  public void selectItem(String pPath) {
    RegistryExplorerTableModel m = (RegistryExplorerTableModel) getModel();
    for (int i = 0; i < m.getRowCount(); i++)
      if (m.getRegistryTreeObject(i).getPathname().equals(pPath)) { setRowSelectionInterval(i, i); return; }
  }
  public void addSingleClickAdapter(java.awt.event.MouseListener pAdapter) { addMouseListener(pAdapter); }
  public void sort(int pColumn, boolean pAscending) {}
}
