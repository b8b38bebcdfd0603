/* Stand-in for the host's version manager event (sent for each asset version checked in). */
package atg.versionmanager.event;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

public class VersionEvent {
  VersionManager mVersionManager;
  AssetVersion mAsset;
  DevelopmentLine mDevelopmentLine;
  boolean mCheckin;

  public VersionEvent(VersionManager pVersionManager, AssetVersion pAsset,
                      DevelopmentLine pDevelopmentLine, boolean pCheckin) {
    mVersionManager = pVersionManager;
    mAsset = pAsset;
    mDevelopmentLine = pDevelopmentLine;
    mCheckin = pCheckin;
  }

  public VersionManager getVersionManager() { return mVersionManager; }
  public AssetVersion getAsset() throws VersionException { return mAsset; }
  public DevelopmentLine getDevelopmentLine() { return mDevelopmentLine; }
  public boolean wasCheckin() { return mCheckin; }
}
