package atg.markers;

//--------------------------------------------------------------------------------------------------
//
//  Class:      MarkerRemovedEventMessage 
//
/**
*  Holds the MarkerData for a removed marker.
*
*/
//--------------------------------------------------------------------------------------------------

public class MarkerRemovedEventMessage
  extends MarkerEventMessage
{
//-----------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerRemovedEventMessage.java#2 $$Change: 651448 $";

  // =========================================
  // markerRemovedData 
  // =========================================

  /**
   * the marker removed data
   * @beanInfo
   *   description: the marker removed data
   */

  protected MarkerData mMarkerRemovedData;

  /**
   * Sets markerRemovedData
   **/

  public void setMarkerRemovedData(MarkerData pMarkerRemovedData) {
    // MarkerEventSynchronization reads this only for debug logging of the item id. A null value
    // makes that logging throw.
    mMarkerRemovedData = pMarkerRemovedData;
  }

  /**
   * Returns markerRemovedData
   **/

  public MarkerData getMarkerRemovedData() {
    return mMarkerRemovedData;
  }
}
