/* Stand-in for the host's development line (a branch or a workspace). */
package atg.versionmanager;

public abstract class DevelopmentLine {
  String mID;
  Branch mParentBranch;
  VersionManager mVersionManager;

  protected DevelopmentLine(VersionManager pVersionManager, String pID, Branch pParentBranch) {
    mVersionManager = pVersionManager;
    mID = pID;
    mParentBranch = pParentBranch;
  }

  public String getID() { return mID; }

  public Branch getParentBranch() { return mParentBranch; }

  public VersionManagerURI getURI() {
    return new VersionManagerURI(mVersionManager.getURI() + "/" + mID);
  }

  public String toString() { return getURI().toString(); }
}
