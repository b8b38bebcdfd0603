package atg.markers.bp;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.markers.MarkerValidatorContainer;
import atg.markers.RepositoryMarkerManager;
import atg.repository.RepositoryItem;

/**
 * Subclasses decide which repository item the markers attach to by implementing findItem.
 */
public abstract class ItemBasedProcessConfiguration
 extends BusinessProcessConfiguration
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/ItemBasedProcessConfiguration.java#2 $$Change: 651448 $";


  /**
   * The RepositoryMarkerManager that manages the Repository marker
   * instances of this configuration.  It also serves as the default
   * marker validator container.
   *
   * This property is required.  The service will not start without it.
   *
   * @beaninfo
   *   description: The repository marker manager that coordinates management of this
   * component's marker instances.
   */

  protected RepositoryMarkerManager mRepositoryMarkerManager;

  public void setRepositoryMarkerManager(
    RepositoryMarkerManager pRepositoryMarkerManager)
  {
    mRepositoryMarkerManager = pRepositoryMarkerManager;
  }
  /**
   * @see setRepositoryMarkerManager
   */
  public RepositoryMarkerManager getRepositoryMarkerManager()
  {
    return mRepositoryMarkerManager;
  }
  
  
    /**
   * The name of the repository item type for the markable item to
   * which instances of this marker validator are attached
   *
   * If this is not set, then the "defaultMarkedItemType" property value of
   * the MarkerManager will be used.
   *
   * @beaninfo
   *   description: the name of the markable item repository item type
   */
  @Override
  public String getMarkedItemType()
  {
    // A null or empty type falls back to the manager's defaultMarkedItemType.
    String markedItemType = super.getMarkedItemType();
    if (StringUtils.isEmpty(markedItemType)) {
      RepositoryMarkerManager manager = getRepositoryMarkerManager();
      if (manager != null) {
        markedItemType = manager.getDefaultMarkedItemType();
        // The fallback is stored, so later calls skip the lookup. If no manager is set, the empty
        // value is returned and the lookup is retried on the next call.
        setMarkedItemType(markedItemType);
      }
    }
    return markedItemType;
  }
  
  /**
   * Returns the item, if any, currently associated with this
   * marker validator type.
   * 
   * For example, this could be a profile or order item.
   * 
   * @return the item associated with this marker validator
   */
  public abstract RepositoryItem findItem();
  
  /**
   * 
   * The repository marker manager for this marker
   * 
   */
  @Override
  public MarkerValidatorContainer getMarkerValidatorContainer()
  {
    // The default is the repository marker manager. Once cached, later changes to
    // repositoryMarkerManager no longer affect the container.
    if (mMarkerValidatorContainer != null) {
      return mMarkerValidatorContainer;
    }
    // If the manager is still null, null is cached, and the next call tries again.
    mMarkerValidatorContainer = getRepositoryMarkerManager();
    return mMarkerValidatorContainer;
  }
  
  /**
   * Validates the configuration of this ItemBasedProcessConfiguration.
   *
   *
   * Verifies that this ItemBasedProcessConfiguration's
   * repositoryMarkerManager is not null.
   *
   * overrides validateConfiguration defined by BusinessProcessConfiguration
   */
  @Override
  public void validateConfiguration ()
    throws BusinessProcessException
  {
   
    // The base checks run first and call the overriding container getter. With neither a container
    // nor a manager set, the error names markerValidatorContainer rather than
    // repositoryMarkerManager.
    super.validateConfiguration();
    
    // repository marker manager
    if (getRepositoryMarkerManager() == null) {
      String[] msgArgs =
      {"repositoryMarkerManager"};
      String error = ResourceUtils.getMsgResource(
        "BUSINESSPROCESS_PROPERTY_INVALID", BUSINESS_PROCESS_RESOURCE_NAME,
        sBusinessProcessResourceBundle, msgArgs);
      throw (new BusinessProcessException (error));
    } // end have no manager
    
  }
}
