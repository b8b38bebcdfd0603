package atg.markers;

import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Definitions of constants used by classes in the /atg/markers
 * package.
 */

public interface MarkerConstants
{
    //-----------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerConstants.java#2 $$Change: 651448 $";


  //-------------------------------------
  /** Bundle name */
  public static final String MARKER_RESOURCE_NAME =
      "atg.markers.UserResources";


  //-------------------------------------
  /** Resource bundle used to fetch localized messages.*/
  public static final ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MARKER_RESOURCE_NAME, LangLicense.getLicensedDefault());


  //-------------------------------------
  /** The default name of the marker item type. */
  public static final String DEFAULT_MARKER_ITEM_TYPE = "marker";

  //-------------------------------------
  /**
   * Default name for the ID of a marker.
   */
  public static final String DEFAULT_MARKER_ID_PROPERTY_NAME = "id";

  //-------------------------------------
  /**
   * Default name for the markers marker property
   */
  public static final String DEFAULT_MARKER_PROPERTY_NAME = "markers";


  //-------------------------------------
  /**
   * This property will hold the key for a marker.
   */
  public static final String MARKER_KEY_PROPERTY_NAME = "key";


  //-------------------------------------
  /**
   * This property will hold the value for a marker.
   */
  public static final String MARKER_VALUE_PROPERTY_NAME = "value";


  //-------------------------------------
  /**
   * This property will hold the tertiary data for a marker.
   */
  public static final String MARKER_DATA_PROPERTY_NAME = "data";


  //-------------------------------------
  /**
   * This property will hold the owner for a marker.
   */
  public static final String MARKER_OWNER_PROPERTY_NAME = "owner";

  //-------------------------------------
  /**
   * This property will hold the creationDate for the marker.
   */
  public static final String MARKER_CREATIONDATE_PROPERTY_NAME = "creationDate";

  //-------------------------------------
  /**
   * Default property to sort markers on.
   */
  public static final String DEFAULT_MARKER_SORT_PROPERTY_NAME = MARKER_CREATIONDATE_PROPERTY_NAME;

  //-------------------------------------
  /**
   * This property will hold the duplicationMode for the marker.
   */
  public static final String MARKER_DUPLICATIONMODE_PROPERTY_NAME = "duplicationMode";

  //-------------------------------------
  /**
   * Duplication flag.  Any value will match.  This also includes nulls.
   */
  public static final String ANY_VALUE   = "!_anyvalue_!";


  //-------------------------------------
  /**
   * Duplication flag.  The next add with the same key, value and data
   * as an existing addMarker should NOT be ignored (might add a new marker if owners
   * differ, or creation dates differ etc.)
   */
  public static final String ALLOW_DUPLICATES = "ALLOW_DUPLICATES";


  //-------------------------------------
  /**
   * Duplication flag.  The next add with the same key, value and data
   * as an existing addMarker should replace the existing one.
   */
  public static final String REPLACE_DUPLICATES = "REPLACE_DUPLICATES";


  //-------------------------------------
  /**
   * Duplication flag.  The next add with the same key, value and data
   * as an existing addMarker should be ignored.
   */
  public static final String NO_DUPLICATES = "NO_DUPLICATES";


  //-------------------------------------
  /** Name of parameter used to specify an input item */
  public static final String PARAM_ITEM = "item";

  //-------------------------------------
  /** Name of parameter used to specify an input item by ID */
  public static final String PARAM_ITEM_ID = "itemId";

  //-------------------------------------
  /** Name of parameter used to specify an object's key. */
  public static final String PARAM_KEY = "key";


  //-------------------------------------
  /** Name of parameter used to specify an object's value. */
  public static final String PARAM_VALUE = "value";


  //-------------------------------------
  /** Name of parameter used to specify an object's data. */
  public static final String PARAM_DATA = "data";


  //-------------------------------------
  /** Name of parameter used to specify an object's duplicationMode. */
  public static final String PARAM_DUPMODE = "duplicationMode";


  //-------------------------------------
  /** Name of parameter used to specify the type of marker item. */
  public static final String PARAM_MARKER_ITEM_TYPE = "markerItemType";


  //-------------------------------------
  /** Name of parameter used to specify the type of marked items. */
  public static final String PARAM_MARKED_ITEM_TYPE = "markedItemType";


  //-------------------------------------
  /** Name of parameter used to specify the marker property of the marked item. */
  public static final String PARAM_MARKER_PROPERTY_NAME = "markerPropertyName";


  //-------------------------------------
  /** Name of parameter used to specify an extended marker property
   * (a property defined on marker to hold extra data). */
  public static final String PARAM_EXTENDED_PROPERTIES = "extendedProperties";


  //-------------------------------------
  /** Name of parameter used to specify a marker manager. */
  public static final String PARAM_MARKER_MANAGER = "markerManager";


} // end of interface
