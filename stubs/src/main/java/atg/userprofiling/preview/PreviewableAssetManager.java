// Stands in for the host's previewable-asset manager: keeps the handlers that registered for asset
// version events (the preview scenario manager registers itself at start).
package atg.userprofiling.preview;

import atg.nucleus.GenericService;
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
}
