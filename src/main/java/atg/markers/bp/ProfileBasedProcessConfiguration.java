package atg.markers.bp;

import atg.core.util.StringUtils;
import atg.markers.RepositoryMarkerManager;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;

/**
 *
 * A business process configuration whose markers are attached to the
 * current user profile.
 *
 *
 */
public class ProfileBasedProcessConfiguration
  extends ItemBasedProcessConfiguration
{
  //-----------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/ProfileBasedProcessConfiguration.java#2 $$Change: 651448 $";
  //-----------------------------------------
  /**
   * A reference to the RepositoryMarkerManager component that will manage
   * profile marker instances
   */
  public static String PROFILE_MARKER_MANAGER_PATH = "/atg/markers/userprofiling/ProfileMarkerManager";
  //---------------------------------------------------------------------------
  /*
   * The name of the property for markers
   */
  public static String PROFILE_MARKER_PROPERTY_NAME = "businessProcessMarkers";

  //---------------------------------------------------------------------------
  /*
   * The item type of business process markers
   */
  public static String PROFILE_MARKER_ITEM_TYPE = "businessProcessMarker";

  //-------------------------------------
  /**
   * The RepositoryMarkerManager that manages the profile marker instances.
   *
   * If this is not set, the component at PROFILE_MARKER_MANAGER_PATH
   * is resolved and used.
   *
   * @beaninfo
   *   description: The repository marker manager that coordinates management of this 
   * component's marker instances.
   */
  @Override
  public RepositoryMarkerManager getRepositoryMarkerManager()
  {
    // An explicitly set manager always takes precedence over the component at
    // PROFILE_MARKER_MANAGER_PATH.
    RepositoryMarkerManager rmm = super.getRepositoryMarkerManager();
    if (rmm == null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      // The cast throws ClassCastException if the component at this path is not a
      // RepositoryMarkerManager.
      rmm = (RepositoryMarkerManager) nuc.resolveName(PROFILE_MARKER_MANAGER_PATH);
      if (rmm != null) {
        // The result is cached only when a component is found. A failed resolution is repeated on
        // every call.
        setRepositoryMarkerManager(rmm);
      }
    }
    return rmm;
  }

  //-------------------------------------
  /**
   * The name of the repository property which holds the marker instances for
   * the markable item
   *
   * @beaninfo
   *   description: the marker property name
   */
  @Override
  public String getMarkerPropertyName()
  {
    String propName = super.getMarkerPropertyName();
    // A null or empty name defaults to PROFILE_MARKER_PROPERTY_NAME. The default is stored, so the
    // property then reads as that value.
    if (StringUtils.isEmpty(propName)) {
      propName = PROFILE_MARKER_PROPERTY_NAME;
      setMarkerPropertyName(propName);
    }
    return propName;
  }
  
  /**
   * The name of the repository item type for the marker items
   *
   * If this is not set, then PROFILE_MARKER_ITEM_TYPE will be used.
   *
   * @beaninfo
   *   description: the name of the marker repository item type
   */
  @Override
  public String getMarkerItemType()
  {
    String itemType = super.getMarkerItemType();
    // A null or empty type defaults to PROFILE_MARKER_ITEM_TYPE. It is stored the same way as the
    // property name.
    if (StringUtils.isEmpty(itemType)) {
      itemType = PROFILE_MARKER_ITEM_TYPE;
      setMarkerItemType(itemType);
    }
    return itemType;
  }
  
  /**
   * Profile markers attach to whichever profile is current for the calling thread's request.
   */
  @Override
  public RepositoryItem findItem()
  {
    RepositoryItem item = null;
    //---------------------------------------------------
    // use the current profile
    //---------------------------------------------------
    if (isLoggingDebug()) {
      logDebug("findItemToMark: getting item ");
    }
    // This can be null when no current profile is available. The null is returned as is, so
    // callers must handle a missing item.
    item = ServletUtil.getCurrentUserProfile();
    if (item != null) {
      if (isLoggingDebug()) {
        logDebug("findItemToMark: getting current profile " +
          item.getRepositoryId());
      }
    }
    return item;
  } // end method findItem
  
}
