// Stand-in for the client framework's RegistryNameWizardPage60.
package atg.ui.common.registry.interim;

import atg.ui.common.registry.RegistryNameWizardPage;

public class RegistryNameWizardPage60 extends RegistryNameWizardPage {
  private String mPickerStem;
  private boolean mCreateModel;
  public RegistryNameWizardPage60() {}
  /** Folders only (the new item goes in the chosen one, "/" if none). */
  protected atg.ui.common.registry.RegistryTree createTree() { return new atg.ui.common.registry.explorer.RegistryExplorerTree(); }
  public RegistryNameWizardPage60(String pName) { super(pName); }
  public void setPickerStem(String pStem) { mPickerStem = pStem; }
  public void setCreateModel(boolean pCreate) { mCreateModel = pCreate; }
}
