// Stand-in for the client framework's RegistryNameWizardPage: a wizard page choosing a new item's folder
// (a registry tree) and name.
package atg.ui.common.registry;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevResourceBundleList;
import atg.ui.common.DevTextField;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.interim.RegistryBrowser60;
import atg.ui.common.wizard.DefaultWizardPage50;
import java.awt.BorderLayout;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeCellRenderer;

public class RegistryNameWizardPage extends DefaultWizardPage50 {
  protected String mRegistryName;
  protected RegistryTree mTree = createTree();
  protected DevTextField mNameField = new DevTextField(20);
  private DevResourceBundleList mResources = new DevResourceBundleList();

  public RegistryNameWizardPage() { this("name"); }
  public RegistryNameWizardPage(String pName) {
    super(pName);
    setLayout(new BorderLayout());
    add(new JScrollPane(mTree), BorderLayout.CENTER);
    add(mNameField, BorderLayout.SOUTH);
    setFirstField(mNameField);
  }
  /** The tree of where the new item goes. */
  protected RegistryTree createTree() { return new RegistryTree(); }
  public ProjectModel getProjectModel() { return mContentPanel == null ? null : mContentPanel.getProjectModel(); }
  /** In its wizard (so knowing the project), the page shows its registry's tree, the wizard's default path selected. */
  public void setContentPanel(atg.ui.common.wizard.WizardPanel pPanel) {
    super.setContentPanel(pPanel);
    mTree.initialize(getProjectModel(), mRegistryName);
    if (getWizard() != null && getWizard().getDefaultPath() != null) mTree.selectItem(getWizard().getDefaultPath());
  }
  public void setRegistryName(String pName) { mRegistryName = pName; }
  public String getRegistryName() { return mRegistryName; }
  public void setResourceBundle(DevResourceBundle pBundle, Object pUnused) { if (pBundle != null) mResources.insertBundle(pBundle); }
  public void setResources(DevResourceBundleList pResources) { mResources = pResources; }
  public String getResourceString(String pKey) { return mResources.getString(pKey); }
  public void setTreeCellRenderer(TreeCellRenderer pRenderer) { mTree.setCellRenderer(pRenderer); }
  public RegistryTree getTree() { return mTree; }
  /** Going on needs a name (an empty one would name the folder itself) that is free or may be replaced. */
  public boolean validatePage(boolean pFinish) {
    if (mNameField.getText().trim().length() > 0) return RegistryBrowser60.mayReplace(this, getProjectModel(), mRegistryName, getPathname());
    atg.ui.common.DevOptionPane.showMessageDialog(this, new DevResourceBundleList("atg.ui.common.registry.explorer.RegistryExplorerResources").getString("nameRequired"));
    mNameField.requestFocus();
    return false;
  }
  /** The chosen folder's path plus the typed name. */
  public String getPathname() {
    RegistryTreeObject f = mTree.getSelectedRegistryTreeObject();
    String folder = f == null ? "/" : f.isDirectory() ? f.getPathname() : f.getParentPathname();
    return RegistryBrowser60.withExtension(getProjectModel(), mRegistryName, (folder.endsWith("/") ? folder : folder + "/") + mNameField.getText().trim());
  }
}
