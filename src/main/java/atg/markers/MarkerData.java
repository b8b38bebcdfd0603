package atg.markers;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * In memory representation of marker data.  Can be used  to create properties of type list
 * to hold marker data.
 */
public class MarkerData
  implements Serializable
{

  //-----------------------------------
  /**
   * Class version string
   */

    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerData.java#2 $$Change: 651448 $";


  //-------------------------------------
  /** Name of the key property */
  static final String KEY_PROPERTY_NAME = "key";


  //-------------------------------------
  /** Name of the value property */
  static final String VALUE_PROPERTY_NAME = "value";


  //-------------------------------------
  /** Name of the data property */
  static final String DATA_PROPERTY_NAME = "data";


  //-------------------------------------
  /** Name of the creationDate property */
  static final String CREATIONDATE_PROPERTY_NAME = "creationDate";


  //-------------------------------------
  /** Name of the markerItemId property */
  static final String MARKERITEMID_PROPERTY_NAME = "markerItemId";


  //-------------------------------------
  /** Name of the markerItemType property */
  static final String MARKERITEMTYPE_PROPERTY_NAME = "markerItemType";


  //-------------------------------------
  /**
   * Holds the actual key of the marker.
   */
  String mKey;


  //-------------------------------------
  /**
   * Holds the value of the marker.
   */
  protected String mValue;


  //-------------------------------------
  /**
   * Holds the data of the marker.
   */
  protected String mData;


  //-------------------------------------
  /**
   * Holds the markerItemId of the marker.
   */
  protected String mMarkerItemId;


  //-------------------------------------
  /**
   * Holds the markerItemType of the marker.
   */
  protected String mMarkerItemType;


  //-------------------------------------
  /**
   * Holds the creationDate of the marker data.
   */
  protected Timestamp mCreateDate;


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The key of the marker.
   */
  public void setKey (String pKey)
  {
    // The setters store values unchecked, so null is accepted for every property.
    mKey = pKey;
  }

  public String getKey ()
  {
    return mKey;
  }


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The value for the marker.
   */
  public void setValue (String pValue)
  {
    // Value and data are plain strings; callers must convert anything else to text before storing
    // it.
    mValue = pValue;
  }

  public String getValue ()
  {
    return mValue;
  }


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The data for the marker.
   */
  public void setData (String pData)
  {
    mData = pData;
  }

  public String getData ()
  {
    return mData;
  }


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The markerItemId of the marker data.
   */
  public void setMarkerItemId (String pMarkerItemId)
  {
    mMarkerItemId = pMarkerItemId;
  }

  public String getMarkerItemId ()
  {
    return mMarkerItemId;
  }


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The markerItemType of the marker data.
   */
  public void setMarkerItemType (String pMarkerItemType)
  {
    // Key, value and data here share their names with the marker item properties named in
    // MarkerConstants.
    mMarkerItemType = pMarkerItemType;
  }

  public String getMarkerItemType ()
  {
    return mMarkerItemType;
  }


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The creationDate of the marker data.
   */
  public void setCreateDate (Timestamp pCreateDate)
  {
    // The Timestamp is stored by reference, not copied, so later changes to the caller's object
    // show here.
    mCreateDate = pCreateDate;
  }

  /**
   * Bean introspection names this pair createDate, while CREATIONDATE_PROPERTY_NAME holds
   * "creationDate".
   */
  public Timestamp getCreateDate ()
  {
    return mCreateDate;
  }


} // end of class MarkerData
