// Stands in for the host's previewable-asset manager: keeps the registered handlers and hands each
// asset version event on to them.
package atg.userprofiling.preview;

import atg.nucleus.GenericService;
import atg.versionmanager.AssetVersion;
import java.util.ArrayList;
import java.util.List;

public class PreviewableAssetManager extends GenericService
{
  List<PreviewableAssetHandler> mHandlers = new ArrayList<PreviewableAssetHandler>();

  public synchronized void addHandler(PreviewableAssetHandler pHandler) {
    if (!mHandlers.contains(pHandler)) mHandlers.add(pHandler);
  }

  public synchronized List<PreviewableAssetHandler> getHandlers() {
    return new ArrayList<PreviewableAssetHandler>(mHandlers);
  }

  /** A version was checked in or changed in its development line. */
  public void assetVersionChanged(AssetVersion pVersion) {
    for (PreviewableAssetHandler h : getHandlers()) h.refresh(pVersion);
  }
}
