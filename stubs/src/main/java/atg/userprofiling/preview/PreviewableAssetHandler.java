// Stands in for the host's previewable-asset handler: a component told when a version of an asset it
// previews is created, changed or retired in a development line.
package atg.userprofiling.preview;

import atg.versionmanager.AssetVersion;

public interface PreviewableAssetHandler
{
  public void initialize(AssetVersion pAssetVersion);
  public void refresh(AssetVersion pAssetVersion);
  public void shutdown(AssetVersion pAssetVersion);
}
