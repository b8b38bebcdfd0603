package atg.markers;

import atg.multisite.annotation.SiteId;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Data about the marker(s) which was added to a repository item.
 */
public class MarkerEventMessage
  implements Serializable
{

  //-----------------------------------
  /**
   * Class version string
   */

    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerEventMessage.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------


  //-------------------------------------
  /** The repository ID of the profile which owns the session. */
  String mProfileId;


  //-------------------------------------
  /** The repository ID of the marked item. */
  String mMarkedItemId;


  //-------------------------------------
  /** The type of the marked item. */
  String mMarkedItemType;


  //-------------------------------------
  /**
   * Name of the repository that the user is using.
   */
  String mRepositoryName;


  //-------------------------------------
  /** HttpSession ID for the session which added the marker. */
  String mSessionId;


  //-------------------------------------
  /**
   * Parent HttpSession ID for the session which added the marker.
   */
  String mParentSessionId;


  //-------------------------------------
  /**
   * The date that the marker(s) which was added to a repository item
   */
  Timestamp mEventDate;


  //-------------------------------------
  /**
   * The name of the property which stores markers.
   */
  String mMarkerPropertyName;


  //-------------------------------------
  /** The site ID of the session which added the marker. */
  String mSiteId;


  //-------------------------------------
  // property: profileId
  //-------------------------------------


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The repository ID of the profile in the session.
   */
  public void setProfileId (String pProfileId)
  {
    // Setters store values unchecked, and null is accepted everywhere. The fields are
    // package-private, so classes in atg.markers can set them directly and bypass these methods.
    mProfileId = pProfileId;
  }

  public String getProfileId ()
  {
    return mProfileId;
  }


  //-------------------------------------
  // property: markedItemId
  //-------------------------------------


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The repository ID of the marked item used in the session.
   */
  public void setMarkedItemId (String pMarkedItemId)
  {
    mMarkedItemId = pMarkedItemId;
  }

  public String getMarkedItemId ()
  {
    return mMarkedItemId;
  }


  //-------------------------------------
  // property: markedItemType
  //-------------------------------------


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The type of the marked item used in the session.
   */
  public void setMarkedItemType (String pMarkedItemType)
  {
    mMarkedItemType = pMarkedItemType;
  }

  public String getMarkedItemType ()
  {
    return mMarkedItemType;
  }


  //-------------------------------------
  // property: repositoryName
  //-------------------------------------


  //-------------------------------------
  /**
   *  @beaninfo
   *  description: The name of the related repository the marked items belong.
   */
  public void setRepositoryName (String pRepositoryName)
  {
    // Holds a name only; the message carries no repository reference.
    mRepositoryName = pRepositoryName;
  }

  public String getRepositoryName ()
  {
    return mRepositoryName;
  }


  //-------------------------------------
  // property: sessionId
  //-------------------------------------


  //-------------------------------------
  /**
   * @beaninfo
   * description: The sessionID of the session the marker was put in.
   */
  public void setSessionId (String pValue)
  {
    // Every field is a String or Timestamp, so serializing a message needs no extra handling.
    mSessionId = pValue;
  }

  public String getSessionId ()
  {
    return mSessionId;
  }


  //-------------------------------------
  // property: parentSessionId
  //-------------------------------------


  //-------------------------------------
  /**
   * @beaninfo
   * description: The sessionID of the parent session the marker was put in.
   */
  public void setParentSessionId (String pValue)
  {
    // Kept separate from sessionId; nothing here relates or checks the two.
    mParentSessionId = pValue;
  }

  public String getParentSessionId ()
  {
    return mParentSessionId;
  }


  //-------------------------------------
  // property: eventDate
  //-------------------------------------


  //-------------------------------------
  /**
   * The date that the marker(s) were added to a repository item.
   */
  public void setEventDate (Timestamp pEventDate)
  {
    // The Timestamp is stored by reference, not copied, so a caller must not change it after
    // setting it.
    mEventDate = pEventDate;
  }

  public Timestamp getEventDate ()
  {
    return mEventDate;
  }


  //-------------------------------------
  // property: markerPropertyName
  //-------------------------------------


  //-------------------------------------
  /**
   * The name of the property which stores markers.
   */
  public void setMarkerPropertyName (String pMarkerPropertyName) {
    mMarkerPropertyName = pMarkerPropertyName;
  }

  public String getMarkerPropertyName () {
    return mMarkerPropertyName;
  }


  //-------------------------------------
  // property: siteId
  //-------------------------------------

  public void setSiteId( String pSiteId )
  {
    mSiteId = pSiteId;
  }

  /**
   * The SiteId annotation sits on the getter, not on the field or setter. Keep it on the getter if
   * the property is renamed.
   */
  @SiteId
  public String getSiteId()
  {
    return mSiteId;
  }

} // end of class MarkerEventMessage
