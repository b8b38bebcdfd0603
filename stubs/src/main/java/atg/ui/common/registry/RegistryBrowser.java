// Stand-in for the client framework's RegistryBrowser: item operations on a registry shown in a
// RegistryTree (loaded on creation and after each change), and the Delete/Rename/Duplicate menu actions.
package atg.ui.common.registry;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.interim.RegistryBrowser60;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;

public class RegistryBrowser extends RegistryBrowser60 {
  protected DevResourceBundle mResources = DevResourceBundle.getBundle("atg.ui.common.registry.explorer.RegistryExplorerResources");
  private final RegistryTree mTree;

  public RegistryBrowser(String pRegistryName, ProjectModel pModel, RegistryTree pTree) {
    super(pRegistryName);
    setProjectModel(pModel);
    mTree = pTree;
    refresh();
  }
  public RegistryTree getTree() { return mTree; }
  public String getResourceString(String pKey) { return mResources.getString(pKey); }
  /** Reloads the tree, keeping the selected item selected when it is still there. */
  public void refresh() {
    if (mTree == null || getProjectModel() == null) return;
    RegistryTreeObject sel = mTree.getSelectedRegistryTreeObject();
    mTree.initialize(getProjectModel(), getRegistryName());
    if (sel != null) mTree.selectItem(sel.getPathname());
  }
  public void selectItem(String pPath) { mTree.selectItem(pPath); }
  /** Asks for a new item's path under pParent's folder (pRename: beside pParent). */
  public String newItemPicker(RegistryTreeObject pParent, boolean pRename) {
    String folder = pParent == null ? "/" : pParent.isDirectory() && !pRename ? pParent.getPathname() : pParent.getParentPathname();
    String name = DevOptionPane.showInputDialog(DevApp.getMainFrame(), getResourceString("newItemPrompt"));
    return name == null || name.trim().length() == 0 ? null : (folder.endsWith("/") ? folder : folder + "/") + name.trim();
  }
  public void newItem() {
    String path = newItemPicker(mTree.getSelectedRegistryTreeObject(), false);
    if (path != null) { createItem(path); refresh(); selectItem(path); }
  }
  // menu actions on the tree's selection
  public void delete() {
    RegistryTreeObject sel = mTree.getSelectedRegistryTreeObject();
    if (sel != null && DevOptionPane.showConfirmDialog(DevApp.getMainFrame(), getResourceString("itemConfirmDelete") + " " + sel.getPathname(),
                                                       getResourceString("deleteTitle"), DevOptionPane.YES_NO_OPTION) == DevOptionPane.YES_OPTION) {
      List items = folderItems();
      if (removeItem(sel.getPathname())) for (Object i : items) removeFolderItemNotification((String) i);
    }
  }
  public void rename() {
    RegistryTreeObject sel = mTree.getSelectedRegistryTreeObject();
    String dest = sel == null ? null : newItemPicker(sel, true);
    if (dest != null) dest = sel.isDirectory() ? dest + "/" : withExtension(getProjectModel(), getRegistryName(), dest);
    List items = sel == null ? null : folderItems();
    if (dest != null && renameItem(sel.getPathname(), dest)) {
      for (Object i : items) renameFolderItemNotification((String) i, dest + ((String) i).substring(sel.getPathname().length()));
      selectItem(dest);
    }
  }
  public void duplicate() {
    RegistryTreeObject sel = mTree.getSelectedRegistryTreeObject();
    String dest = sel == null ? null : newItemPicker(sel, true);
    if (dest != null) dest = withExtension(getProjectModel(), getRegistryName(), dest);
    if (dest != null && copyItem(sel.getPathname(), dest)) { refresh(); selectItem(dest); }
  }
  /** The items (at any depth) of the selected folder, read before it is renamed or removed; none for an item. */
  private List folderItems() {
    List items = new ArrayList();
    Enumeration e = ((DefaultMutableTreeNode) mTree.getSelectionPath().getLastPathComponent()).preorderEnumeration();
    for (e.nextElement(); e.hasMoreElements();) {
      RegistryTreeObject o = (RegistryTreeObject) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
      if (!o.isDirectory()) items.add(o.getPathname());
    }
    return items;
  }
  /** An item of a renamed folder moved to pDestPathname (subclasses tell who needs to know). */
  public boolean renameFolderItemNotification(String pSrcPathname, String pDestPathname) { return true; }
  /** An item of a removed folder is gone. */
  public boolean removeFolderItemNotification(String pPathname) { return true; }
  /** There is no access control in the registries here. */
  public void setACL(RegistryTreeObject pItem) {}
  public void setOwner(RegistryTreeObject pItem) {}
}
