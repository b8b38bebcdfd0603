// Stand-in for the client framework's RegistryPicker60: what a registry browser asks of the dialog that
// picks a new item's path (setup shows it; getPathname is the answer, null if cancelled).
package atg.ui.common.registry.interim;

import atg.ui.common.DevResourceBundleList;
import javax.swing.tree.TreeCellRenderer;

public interface RegistryPicker60 {
  void setRegistryName(String pRegistryName);
  void setCreateFolder(boolean pCreateFolder);
  void setCellRenderer(TreeCellRenderer pRenderer);
  void setPickerStem(String pStem);
  void setResources(DevResourceBundleList pResources);
  void setHelpID(String pHelpID);
  void setup(String pDefaultPath, boolean pRename);
  String getPathname();
}
