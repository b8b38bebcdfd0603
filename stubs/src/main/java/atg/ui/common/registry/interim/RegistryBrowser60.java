// Stand-in for the client framework's RegistryBrowser60: the item operations of a registry browser (get,
// create, copy, rename, remove), done on the server's registry through the RegistryClient. Subclasses hook
// createItem/copyItem and are told of itemRemoved/itemRenamed.
package atg.ui.common.registry.interim;

import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundleList;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import java.awt.Component;
import java.awt.Frame;
import javax.swing.JPanel;

public class RegistryBrowser60 extends JPanel {
  private final String mRegistryName;
  private ProjectModel mProjectModel;
  private final DevResourceBundleList mResources = new DevResourceBundleList("atg.ui.common.registry.explorer.RegistryExplorerResources");

  public RegistryBrowser60(String pRegistryName) { mRegistryName = pRegistryName; }
  public String getRegistryName() { return mRegistryName; }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public void setProjectModel(ProjectModel pModel) { mProjectModel = pModel; }
  public DevResourceBundleList getResources() { return mResources; }
  public String getResourceString(String pKey) { return mResources.getString(pKey); }
  public Frame getDialogFrame() { return UIUtilities.getFrameAncestor(this); }

  public RegistryTreeObject getItem(String pPath) throws RegistryException {
    return mProjectModel.getRegistryClient().getTreeObject(mRegistryName, pPath);
  }
  /** The item at pPath changed: show it anew. */
  public void updateItem(String pPath) { refresh(); }
  public void refresh() {}

  /** The dialog that asks for a new (pRename: changed) item or folder path. */
  protected RegistryPicker60 createPicker(boolean pFolder, boolean pRename, boolean pDuplicate) {
    RegistryPicker60Impl p = RegistryPicker60Impl.getPicker(getDialogFrame(), mProjectModel);
    p.setRegistryName(mRegistryName);
    p.setResources(mResources);
    p.setCreateFolder(pFolder);
    return p;
  }
  /** Whether to go on with what the picker answered. */
  protected boolean acceptPickerInput(RegistryPicker60 pPicker, String pPath) { return true; }
  /** The folder chosen in the browser's screen, "" for none or the root. */
  protected String getSelectedFolder() { return ""; }
  /** Asks for the new item's path (createPicker, starting at the chosen folder) and creates it (createItem). */
  public void newItem() {
    RegistryPicker60 picker = createPicker(false, false, false);
    picker.setRegistryName(mRegistryName);
    picker.setResources(mResources);
    picker.setup(getSelectedFolder(), false);
    String path = picker.getPathname();
    if (path != null && path.length() > 0 && acceptPickerInput(picker, path)) {
      createItem(withExtension(mProjectModel, mRegistryName, path.startsWith("/") ? path : "/" + path));
      refresh();
    }
  }
  protected RegistryTreeObject createItem(String pPath) { return null; }
  /** pPath, given its registry's (first) extension when its name has none. */
  public static String withExtension(ProjectModel pModel, String pRegistryName, String pPath) {
    try {
      String[] ext = (String[]) pModel.getComponentClient().invokeComponentMethod(pRegistryName, "getExtensions", null, null, false);
      if (ext != null && ext.length > 0 && pPath.lastIndexOf('.') < pPath.lastIndexOf('/')) return pPath + ext[0];
    }
    catch (Exception e) {}
    return pPath;
  }
  /** Whether pPath may be written: no item is there (or it can't be looked up), or the user does not refuse to replace it. */
  public static boolean mayReplace(Component pParent, ProjectModel pModel, String pRegistryName, String pPath) {
    try { if (pModel.getRegistryClient().getTreeObject(pRegistryName, pPath) == null) return true; }
    catch (RegistryException e) { return true; }
    return DevOptionPane.showConfirmDialog(pParent, pPath + " exists. Replace it?", "Replace", DevOptionPane.YES_NO_OPTION, DevOptionPane.WARNING_MESSAGE) != DevOptionPane.NO_OPTION;
  }

  /** Copies the item's content to a new path. */
  public boolean copyItem(String pSrcPath, String pDestPath) {
    try {
      if (!mayReplace(getDialogFrame(), mProjectModel, mRegistryName, pDestPath)) return false;
      return mProjectModel.getRegistryClient().copyItem(mRegistryName, pSrcPath, pDestPath);
    }
    catch (RegistryException e) { return failed(e); }
  }
  public boolean removeItem(String pPath) {
    try {
      boolean removed = mProjectModel.getRegistryClient().removeItem(mRegistryName, pPath);
      if (removed) { itemRemoved(pPath); refresh(); }
      return removed;
    }
    catch (RegistryException e) { return failed(e); }
  }
  public boolean renameItem(String pSrcPath, String pDestPath) {
    try {
      if (pSrcPath.equals(pDestPath) || !mayReplace(getDialogFrame(), mProjectModel, mRegistryName, pDestPath)) return false;
      if (!mProjectModel.getRegistryClient().copyItem(mRegistryName, pSrcPath, pDestPath)) return false;
      mProjectModel.getRegistryClient().removeItem(mRegistryName, pSrcPath);
      itemRenamed(pSrcPath, pDestPath);
      refresh();
      return true;
    }
    catch (RegistryException e) { return failed(e); }
  }
  public void deleteItem(RegistryTreeObject pItem) { removeItem(pItem.getPathname()); }
  protected boolean itemRemoved(String pPath) { return true; }
  protected boolean itemRenamed(String pOldPath, String pNewPath) { return true; }
  private boolean failed(Exception e) {
    DevOptionPane.showMessageDialog(DevApp.getMainFrame(), e.getMessage(), getResourceString("registryErrorTitle"), DevOptionPane.ERROR_MESSAGE);
    return false;
  }
}
