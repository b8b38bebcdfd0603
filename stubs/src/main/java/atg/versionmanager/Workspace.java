/* Stand-in for the host's workspace: working versions of assets, checked in together onto the
   parent branch. */
package atg.versionmanager;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Workspace extends DevelopmentLine {
  Set mWorkingVersions = new HashSet();

  public Workspace(VersionManager pVersionManager, String pName, Branch pParentBranch) {
    super(pVersionManager, pName, pParentBranch);
  }

  public Set getWorkingVersions() { return mWorkingVersions; }

  /** Starts (or replaces) a change to pAsset in this workspace, based on the parent's head. */
  public WorkingVersion checkOut(Asset pAsset, RepositoryItem pItem, VirtualFile pFile, boolean pDelete) {
    for (Iterator i = mWorkingVersions.iterator(); i.hasNext(); )
      if (((WorkingVersion) i.next()).getAsset() == pAsset) i.remove();
    WorkingVersion wv = new WorkingVersion(pAsset, this, getParentBranch().getHead(pAsset), pItem, pFile, pDelete);
    mWorkingVersions.add(wv);
    return wv;
  }

  /** Checks every working version in; fails, changing nothing, if one is out of date. */
  public void checkInAll(String pUser, String pComment) throws VersionException {
    for (Iterator i = mWorkingVersions.iterator(); i.hasNext(); )
      if (!((WorkingVersion) i.next()).isUpToDate())
        throw new VersionException("Workspace " + getURI() + " is not up to date");
    List checkedIn = new ArrayList();
    Branch parent = getParentBranch();
    for (Iterator i = mWorkingVersions.iterator(); i.hasNext(); ) {
      WorkingVersion wv = (WorkingVersion) i.next();
      AssetVersion head = parent.getHead(wv.getAsset());
      AssetVersion v = new AssetVersion(wv.getAsset(), head == null ? 1 : head.getVersion().getVersion() + 1,
                                        parent, wv.mRepositoryItem, wv.mVirtualFile, wv.isDeleted());
      parent.setHead(wv.getAsset(), v);
      checkedIn.add(v);
    }
    mWorkingVersions.clear();
    mVersionManager.checkedIn(this, checkedIn, pUser, pComment);
  }
}
