/*
 * Holds two configurable strings, an update layer and a versioned item type, as a plain service
 * with getters and setters. A caller that reads both through these getter names treats slots as
 * versioned only when neither is null.
 */
package atg.ui.slots;

import atg.nucleus.GenericService;

public class VersionedSlotInfo extends GenericService {

  //--------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/VersionedSlotInfo.java#2 $$Change: 651448 $";

  /**
   * Both fields stay null until set, so a caller's versioned check fails if either one is left
   * unset.
   */
  private String mDefaultUpdateLayer;
  private String mVersionedItemType;

  public String getDefaultUpdateLayer() {
    return mDefaultUpdateLayer;
  }

  public void setDefaultUpdateLayer(String pDefaultUpdateLayer) {
    mDefaultUpdateLayer = pDefaultUpdateLayer;
  }

  public String getVersionedItemType() {
    return mVersionedItemType;
  }

  public void setVersionedItemType(String pVersionedItemType) {
    mVersionedItemType = pVersionedItemType;
  }
  
}
