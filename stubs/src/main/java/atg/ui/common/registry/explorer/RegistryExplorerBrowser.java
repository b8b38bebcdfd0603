// Stand-in for the client framework's RegistryExplorerBrowser: a registry browser tied to the explorer
// screen it refreshes.
package atg.ui.common.registry.explorer;

import atg.ui.common.registry.interim.RegistryBrowser60;

public class RegistryExplorerBrowser extends RegistryBrowser60 {
  private RegistryExplorer mExplorer;
  public RegistryExplorerBrowser(String pRegistryName) { super(pRegistryName); }
  public RegistryExplorer getExplorer() { return mExplorer; }
  public void setExplorer(RegistryExplorer pExplorer) { mExplorer = pExplorer; }
  public void refresh() { if (mExplorer != null) mExplorer.refreshTable(); }
  /** The explorer's folder, "" for none or the root. */
  protected String getSelectedFolder() { return mExplorer == null || "/".equals(mExplorer.getFolder()) ? "" : mExplorer.getFolder(); }
}
