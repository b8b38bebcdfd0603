// Stand-in for the client framework's RegistryBrowser: item operations on a registry shown in a
// RegistryTree (the tree is reloaded after each change).
package atg.ui.common.registry;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorerTree;
import atg.ui.common.registry.interim.RegistryBrowser60;

public class RegistryBrowser extends RegistryBrowser60 {
  protected DevResourceBundle mResources = DevResourceBundle.getBundle("atg.ui.common.registry.explorer.RegistryExplorerResources");
  private final RegistryTree mTree;

  public RegistryBrowser(String pRegistryName, ProjectModel pModel, RegistryTree pTree) {
    super(pRegistryName);
    setProjectModel(pModel);
    mTree = pTree;
  }
  public RegistryTree getTree() { return mTree; }
  public String getResourceString(String pKey) { return mResources.getString(pKey); }
  public void refresh() {
    if (mTree instanceof RegistryExplorerTree) ((RegistryExplorerTree) mTree).initialize(getProjectModel(), getRegistryName());
  }
  public void selectItem(String pPath) { mTree.selectItem(pPath); }
  /** Asks for a new item's path under pParent's folder. */
  public String newItemPicker(RegistryTreeObject pParent, boolean pRename) {
    String folder = pParent == null ? "/" : pParent.isDirectory() ? pParent.getPathname() : pParent.getParentPathname();
    String name = DevOptionPane.showInputDialog(DevApp.getMainFrame(), getResourceString("newItemPrompt"));
    return name == null || name.trim().length() == 0 ? null : (folder.endsWith("/") ? folder : folder + "/") + name.trim();
  }
  public void newItem() {
    String path = newItemPicker(mTree.getSelectedRegistryTreeObject(), false);
    if (path != null) { createItem(path); refresh(); selectItem(path); }
  }
  /** There is no access control in the registries here. */
  public void setACL(RegistryTreeObject pItem) {}
  public void setOwner(RegistryTreeObject pItem) {}
}
