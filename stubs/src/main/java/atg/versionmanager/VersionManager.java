/* Stand-in for the host's version manager: an in-memory main branch, named workspaces on it,
   the assets, a check-in history, and listeners told of each checked-in version. */
package atg.versionmanager;

import atg.nucleus.GenericService;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionManager extends GenericService {
  Branch mMainBranch = new Branch(this, "main", null);
  Map mWorkspaces = new HashMap();
  Map mAssets = new HashMap();
  List mListeners = new ArrayList();
  List mHistory = new ArrayList();

  public VersionManagerURI getURI() {
    return new VersionManagerURI("vm:" + (getAbsoluteName() == null ? "" : getAbsoluteName()));
  }

  public Branch getMainBranch() { return mMainBranch; }

  /** Names of workspaces created at start. */
  public void setWorkspaceNames(String[] pNames) {
    for (int i = 0; pNames != null && i < pNames.length; i++) createWorkspace(pNames[i]);
  }

  public synchronized Workspace createWorkspace(String pName) {
    Workspace ws = (Workspace) mWorkspaces.get(pName);
    if (ws == null) mWorkspaces.put(pName, ws = new Workspace(this, pName, mMainBranch));
    return ws;
  }

  public synchronized Workspace getWorkspaceByName(String pName) throws VersionException {
    return (Workspace) mWorkspaces.get(pName);
  }

  /** The asset with this name, created on first use. */
  public synchronized Asset getAsset(String pName, Class pResourceType) {
    Asset a = (Asset) mAssets.get(pName);
    if (a == null) mAssets.put(pName, a = new Asset(this, pName, pResourceType));
    return a;
  }

  /** One line per checked-in version: "user|comment|version". */
  public List getCheckInHistory() { return mHistory; }

  public void addVersionListener(VersionListener pListener) { mListeners.add(pListener); }

  public void removeVersionListener(VersionListener pListener) { mListeners.remove(pListener); }

  void checkedIn(Workspace pWorkspace, List pVersions, String pUser, String pComment) {
    for (int i = 0; i < pVersions.size(); i++) {
      mHistory.add(pUser + "|" + pComment + "|" + pVersions.get(i));
      VersionEvent e = new VersionEvent(this, (AssetVersion) pVersions.get(i), pWorkspace, true);
      for (int j = 0; j < mListeners.size(); j++)
        ((VersionListener) mListeners.get(j)).managedItemChanged(e);
    }
  }
}
