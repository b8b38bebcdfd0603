// Stand-in for the client framework's RegistryTreeObjectTableCellRenderer: shows an item by display name.
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cells show registry tree objects by display name; other values pass unchanged.
 */
public class RegistryTreeObjectTableCellRenderer extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn) {
    Object v = pValue instanceof RegistryTreeObject ? ((RegistryTreeObject) pValue).getDisplayName() : pValue;
    return super.getTableCellRendererComponent(pTable, v, pSelected, pFocus, pRow, pColumn);
  }
}
