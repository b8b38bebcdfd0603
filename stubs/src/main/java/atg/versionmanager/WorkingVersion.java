/* Stand-in for the host's working version: a change to an asset inside a workspace, based on
   the version that was head of the parent branch when the change began. */
package atg.versionmanager;

import atg.repository.RepositoryItem;
import atg.vfs.VirtualFile;

public class WorkingVersion extends AssetVersion {
  AssetVersion mBaseVersion;

  WorkingVersion(Asset pAsset, Workspace pWorkspace, AssetVersion pBase,
                 RepositoryItem pItem, VirtualFile pFile, boolean pDeleted) {
    super(pAsset, 0, pWorkspace, pItem, pFile, pDeleted);
    mBaseVersion = pBase;
  }

  /** True while the parent branch's head is still the version this change started from. */
  public boolean isUpToDate() {
    return mDevelopmentLine.getParentBranch().getHead(mAsset) == mBaseVersion;
  }
}
