/* Stand-in for the host's branch: holds the checked-in head version of each asset. */
package atg.versionmanager;

import java.util.HashMap;
import java.util.Map;

public class Branch extends DevelopmentLine {
  Map mHeads = new HashMap();

  public Branch(VersionManager pVersionManager, String pID, Branch pParentBranch) {
    super(pVersionManager, pID, pParentBranch);
  }

  /** The asset's head version on this branch, or null. */
  public AssetVersion getHead(Asset pAsset) { return (AssetVersion) mHeads.get(pAsset); }

  void setHead(Asset pAsset, AssetVersion pVersion) { mHeads.put(pAsset, pVersion); }
}
