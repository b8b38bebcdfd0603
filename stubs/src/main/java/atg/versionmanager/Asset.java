/* Stand-in for the host's versioned asset: the versions of one resource. */
package atg.versionmanager;

public class Asset {
  String mName;
  Class mResourceType;
  VersionManager mVersionManager;

  public Asset(VersionManager pVersionManager, String pName, Class pResourceType) {
    mVersionManager = pVersionManager;
    mName = pName;
    mResourceType = pResourceType;
  }

  public String getName() { return mName; }

  public Class getResourceType() { return mResourceType; }

  /** The head version on the main branch, or null. */
  public AssetVersion getMainVersion() { return mVersionManager.getMainBranch().getHead(this); }

  public String toString() { return mName; }
}
