package atg.markers;

/**
 * Data about the marker(s) which was added to a repository item.
 */
public class MarkerAddedEventMessage extends MarkerEventMessage {

    //-----------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerAddedEventMessage.java#2 $$Change: 651448 $";

    /**
     * The added marker's data, carried alongside the profile, item and session fields inherited
     * from MarkerEventMessage; null until set.
     */
    protected MarkerData mMarkerAddedData;

    public void setMarkerAddedData (MarkerData pMarkerAddedData) {
        mMarkerAddedData = pMarkerAddedData;
    }

    public MarkerData getMarkerAddedData () {
        return mMarkerAddedData;
    }

} // end of class MarkerAddedEventMessage
