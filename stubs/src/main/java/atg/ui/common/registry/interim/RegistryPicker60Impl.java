// Stand-in for the client framework's RegistryPicker60Impl: picks a registry path in a dialog (a tree of
// the registry and a name field).
package atg.ui.common.registry.interim;

import atg.service.registry.RegistryFilter;
import atg.ui.common.DevResourceBundleList;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.RegistryPicker;
import java.awt.Frame;
import javax.swing.tree.TreeCellRenderer;

public class RegistryPicker60Impl extends RegistryPicker implements RegistryPicker60 {
  public RegistryPicker60Impl(Frame pParent, ProjectModel pModel) { super(pParent, pModel); }
  public static RegistryPicker60Impl getPicker(Frame pParent, ProjectModel pModel) { return new RegistryPicker60Impl(pParent, pModel); }
  public void setResources(DevResourceBundleList pResources) { mResources = pResources; }
  public void setPickerStem(String pStem) {}
  public void setup(String pDefaultPath, boolean pRename) { mDefaultPath = pDefaultPath; setup(); }
}
