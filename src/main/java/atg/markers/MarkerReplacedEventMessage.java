package atg.markers;

//--------------------------------------------------------------------------------------------------
//
//  Class:      MarkerReplacedEventMessage
//
/**
*   Holds the MarkerData for replaced markers.
*/
//--------------------------------------------------------------------------------------------------

public class MarkerReplacedEventMessage
  extends MarkerEventMessage
{
//-----------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerReplacedEventMessage.java#2 $$Change: 651448 $";

  // =========================================
  // markerReplacedData
  // =========================================

  /**
   * the marker Replaced data
   * @beanInfo
   *   description: the marker Replaced data
   */

  protected MarkerData mMarkerReplacedData;

  /**
   * Sets markerReplacedData
   **/

  public void setMarkerReplacedData(MarkerData pMarkerReplacedData) {
    // A replace message carries two MarkerData values, the replaced data and the added data.
    // Either may be left null.
    mMarkerReplacedData = pMarkerReplacedData;
  }

  /**
   * Returns markerReplacedData
   **/

  public MarkerData getMarkerReplacedData() {
    // Only this value is read when MarkerEventSynchronization logs a replace. It must be non-null
    // when debug logging is on.
    return mMarkerReplacedData;
  }

  // =========================================
  // markerAddedData
  // =========================================
  
  /** 
   * the marker added data
   * @beanInfo
   *   description: the marker added data
   */

  protected MarkerData mMarkerAddedData;
  
  /** 
   * Sets markerAddedData
   **/

  public void setMarkerAddedData(MarkerData pMarkerAddedData) { 
    // Set independently of the replaced data, and not read by MarkerEventSynchronization.
    mMarkerAddedData = pMarkerAddedData;
  }

  /** 
   * Returns markerAddedData
   **/

  public MarkerData getMarkerAddedData() { 
    return mMarkerAddedData;
  }
}
