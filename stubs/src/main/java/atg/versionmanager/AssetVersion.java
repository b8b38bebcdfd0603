/* Stand-in for the host's asset version: one version of an asset on a development line, with
   its content (a repository item and/or a virtual file). */
package atg.versionmanager;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;

public class AssetVersion {
  Asset mAsset;
  VersionID mVersion;
  DevelopmentLine mDevelopmentLine;
  RepositoryItem mRepositoryItem;
  VirtualFile mVirtualFile;
  boolean mDeleted;

  public AssetVersion(Asset pAsset, int pVersion, DevelopmentLine pLine,
                      RepositoryItem pItem, VirtualFile pFile, boolean pDeleted) {
    mAsset = pAsset;
    mVersion = new VersionID(pVersion);
    mDevelopmentLine = pLine;
    mRepositoryItem = pItem;
    mVirtualFile = pFile;
    mDeleted = pDeleted;
  }

  public Asset getAsset() { return mAsset; }
  public VersionID getVersion() { return mVersion; }
  public Class getResourceType() { return mAsset.getResourceType(); }
  public DevelopmentLine getDevelopmentLine() throws VersionException { return mDevelopmentLine; }
  public RepositoryItem getRepositoryItem() throws VersionException, atg.repository.RepositoryException { return mRepositoryItem; }
  public VirtualFile getVirtualFile() throws VersionException { return mVirtualFile; }
  public boolean isDeleted() { return mDeleted; }

  public VersionManagerURI getURI() throws VersionException {
    return new VersionManagerURI(mAsset.mVersionManager.getURI() + "/" + mAsset.getName());
  }

  public String toString() { return mAsset + "#" + mVersion + "@" + mDevelopmentLine.getID(); }
}
