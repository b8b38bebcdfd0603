package atg.scenario.userprofiling;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.process.ProcessException;
import atg.process.ProcessManagerService;
import atg.process.ProcessUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.scenario.ScenarioConstants;
import atg.scenario.ScenarioManagerService;
import atg.scenario.targeting.RepositoryItemSlot;
import atg.scenario.targeting.SlotConstants;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.ProfileFormHandler;
import atg.userprofiling.ProfileRequestServlet;

import java.io.IOException;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;

/**
 *
 * This class extends the functionality of the atg.userprofiling.ProfileFormHandler
 * to handle the scenarios property of the atg.userprofiling.Profile.
 * 
 * <p>On login, this class reassociates any "relative" scenario instances 
 * from a transient Profile with the permanent Profile.
 *
 *  @beaninfo     
 *    description: This class extends the functionality of the ProfileFormHandler
 *    to handle the scenarios property of the userProfile.  On login, this class reassociates any "relative" scenario 
 *    instances from a transient Profile with the permanent Profile. 
 */
public class ScenarioProfileFormHandler extends ProfileFormHandler implements ScenarioConstants, SlotConstants {
  //-------------------------------------
  // Class variables
  //-------------------------------------

  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/userprofiling/ScenarioProfileFormHandler.java#2 $$Change: 651448 $";

  /**
   * Resource bundle name
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /**
   * Resource bundle
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Property: ScenarioManager
  ScenarioManagerService mScenarioManager;
  /**
   * The scenario manager.
   * @beaninfo description: The scenario manager.
   */
  public ScenarioManagerService getScenarioManager() {
    return mScenarioManager;
  }
  public void setScenarioManager(ScenarioManagerService pScenarioManager) {
    mScenarioManager = pScenarioManager;
  }
  
  //-------------------------------------  
  // Property: OverrideFormHandlerRedirect
  boolean mOverrideFormHandlerRedirect = true;
  /**
   * Sets whether the existing redirect is to be overridden.
   * @param pOverrideFormHandlerRedirect whether redirect is to be overridden.
   */
  public void setOverrideFormHandlerRedirect(boolean pOverrideFormHandlerRedirect) {
    // The default is true, so scenario redirects replace the form handler's own unless this is
    // turned off.
    mOverrideFormHandlerRedirect = pOverrideFormHandlerRedirect;
  }

  /**
   * Returns whether the redirect is to be overridden.
   * @beaninfo description: Returns whether the redirect is to be overridden.
   */
  public boolean isOverrideFormHandlerRedirect() {
    return mOverrideFormHandlerRedirect;
  }  
  
  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * If the specified property is an individualScenarios property, this method associates
   * the transient user's scenario instances with the permanent profile instead of simply
   * updating its value.
   * If the specified property is an slotInstances property, this method associates
   * the transient user's slot instances with the permanent profile instead of simply
   * updating its value.
   * Otherwise, execution is passed on to the detault behavior.
   *
   * @param   pPropertyName  a <code>String</code> value of the property to be added
   * @param   pGuestUser  a <code>RepositoryItem</code> value of the transient user
   * @param   pAuthenticatedUser  a <code>MutableRepositoryItem</code> value of the persistent user
   */
  @Override
  protected void addProperty(String pPropertyName, RepositoryItem pGuestUser, MutableRepositoryItem pAuthenticatedUser)
    throws RepositoryException 
  {
    // The configured property manager must be a ScenarioPropertyManager, or this cast throws
    // ClassCastException before any property is merged. Both names are read again on every call.
    String scenarioInstancesProperty = ((ScenarioPropertyManager) 
      getProfileTools().getPropertyManager())
        .getScenarioInstancesPropertyName();
    String slotInstancesProperty = ((ScenarioPropertyManager) 
      getProfileTools().getPropertyManager())
        .getSlotInstancesPropertyName();

    // Property names match case-insensitively, and a null name disables that branch. If both names
    // were equal, the scenario branch would win and slot instances would never be merged.
    if ((scenarioInstancesProperty != null) && (pPropertyName.equalsIgnoreCase(scenarioInstancesProperty))) {
      // The ScenarioManager property must be set, because every instance lookup and check below
      // goes through it.
      addScenarioInstances(getScenarioManager(), pGuestUser, pAuthenticatedUser);
    }
    else if ((slotInstancesProperty != null && (pPropertyName.equalsIgnoreCase(slotInstancesProperty)))) {
      addSlotInstances(pGuestUser, pAuthenticatedUser, slotInstancesProperty);
    }
    else {
      // Every other profile property keeps the standard merge behavior.
      super.addProperty(pPropertyName, pGuestUser, pAuthenticatedUser);
    }
  }


  /**
   * Associates the set of transient scenario instances to a persistent profile, 
   * when a transient user logs in.
   * A transient scenario instance is maintained by a user if:
   *   1) The instance was created by a recurring event.
   *   2) The instance's creatorID does not match that of any of the user's existing scenario instances.
   * Any user is permitted to retain event-fired instance.
   * <p>
   * Condition 2) is necessary to maintain consistency for "shared" scenarios, where multiple scenario instances
   * can exist with the same creatorID.  Suppose that both a transient and a persistent user have a scenario
   * instance with the same creatorID.  If the transient instance were associated with the persistent user,
   * the persistent user would then have two scenario instances with the same creatorID.  To prevent this,
   * if a persistent scenario instance with the same creatorID already exists, we will not add the transient
   * instance to the persistent user's list of scenario instances.
   */
  protected void addScenarioInstances(ScenarioManagerService pScenarioManager, 
                                      RepositoryItem pGuestUser, MutableRepositoryItem pAuthenticatedUser)
    throws RepositoryException 
  {
    if (isLoggingDebug()) {
      logDebug("adding scenario instances " +  " from transient user " + pGuestUser +
               " to persistent user " + pAuthenticatedUser + " on login");
               
    }

    try {
      // Retrieve the set of scenario instances from the transient profile
      Set<RepositoryItem> transientInstances = 
        pScenarioManager.getIndividualInstances(pGuestUser);

      // The empty check runs before the transience check, so a non-transient guest with no
      // instances returns without logging an error.
      if (transientInstances.isEmpty()) {
        if (isLoggingDebug()) {
          logDebug("transient user " + pGuestUser + " contains no scenario instances");
        }
        return;
      }
      
      if (!pGuestUser.isTransient()) {
        // The instances of a non-transient guest user are not merged. An error is logged
        // only if the users differ and persistent anonymous profiles are disabled.
        ProfileRequestServlet prs =
            (ProfileRequestServlet) Nucleus.getGlobalNucleus().resolveName("/atg/userprofiling/ProfileRequestServlet");

        // Equal repository ids mean the guest and the authenticated user are the same profile. If
        // ProfileRequestServlet cannot be resolved, prs is null and no error is logged.
        if (!pGuestUser.getRepositoryId().equals(pAuthenticatedUser.getRepositoryId()) &&
                (prs != null && !prs.isPersistentAnonymousProfiles())) {
          if (isLoggingError()) {
            Object[] args = {pAuthenticatedUser, pGuestUser};
            logError(ResourceUtils.getMsgResource("scenarioProfileFormHandlerNonTransientGuestUserScenarios",
                    MY_RESOURCE_NAME, sResourceBundle, args));
          }
        }
        return;
      }

      // This set is fetched once, before the loop. The creatorId check below asks the scenario
      // manager directly rather than reading this set.
      Set<RepositoryItem> persistentInstances = pScenarioManager.getIndividualInstances(pAuthenticatedUser);
      MutableRepository repository = getProfileTools().getProfileRepository();

      for (final RepositoryItem instance : transientInstances) {
        // check that the scenario instance has not been removed
        if (ProcessUtils.isRemovedItem(instance)) {
          continue;
        }

        // Determine if this instance should be retained or discarded
        if (pScenarioManager.isCreatedByRecurringEvent(instance)) {
          // Event-fired scenarios are always retained
          if (isLoggingDebug()) {
            logDebug("copying scenario instance " + instance + " created by a recurring event from " +
                    "transient user " + pGuestUser + " to persistent user " + pAuthenticatedUser);
          }
        }
        else {
          // Check if any persistent scenario instances share the same creatorID
          String creatorId = ProcessManagerService.getCreatorId(instance);
          // Only non-recurring instances reach this check. Recurring-event instances are moved
          // even when the authenticated user already has one with the same creatorId.
          if (pScenarioManager.individualInstanceExists(pAuthenticatedUser, null, creatorId)) {
            // Creator ID already exists in persistent profile, don't copy
            if (isLoggingDebug()) {
              logDebug("not copying scenario instance " + instance + " from transient user "
                  + pGuestUser + " to persistent user " + pAuthenticatedUser + " because an instance"
                  + " with creatorId " + creatorId + " already exists");
            }
            // A skipped instance is neither deleted nor changed here, so it stays attached to the
            // guest.
            continue; 
          }
          else {
            // No matching creator ID so copy
            if (isLoggingDebug()) {
              logDebug("copying scenario instance " + instance  + " with creatorId " + creatorId + " from transient user "
                  + pGuestUser + " to persistent user " + pAuthenticatedUser);
            }
          }
        }

  
        // The guest's own item is fetched for update by its repository id, so the instance is
        // reassigned rather than duplicated.
        MutableRepositoryItem mutableInstance = repository.getItemForUpdate(
          instance.getRepositoryId(), pScenarioManager.getIndividualInstanceType());

        // If no item of the individual instance type exists for the id, the instance is skipped
        // without logging.
        if (mutableInstance == null) {
          continue;
        }

        // Update the subject property to refer to the persistent profile
        mutableInstance.setPropertyValue("subject", pAuthenticatedUser);

        // For example, say the guest holds A, created by a recurring event, and B, with creatorId
        // c1, and the user already has an instance with c1. Then only A gets the new subject and
        // is added here.
        persistentInstances.add(mutableInstance);
      }
    }
    catch (ProcessException e) {
      // Rethrowing as RepositoryException fits the addProperty signature. A failure stops the
      // loop, so the remaining instances are not processed.
      throw new RepositoryException(e);
    }
  }

  /**
   * Merges the slot instances of the transient user
   * with the slot instances of the authorized user.  
   * @param pGuestUser the transient user.
   * @param pAuthUser the authorized user.
   * @param pSlotInstancesProperty The name of the property to be added.
   */
  protected void addSlotInstances(RepositoryItem pGuestUser, MutableRepositoryItem pAuthUser, 
                                  String pSlotInstancesProperty) throws RepositoryException {

    if (isLoggingDebug()) {
      logDebug("adding property " + pSlotInstancesProperty +
               " from transient user " + pGuestUser +
               " to persistent user " + pAuthUser + " on login");
    }

    // Retrieve a set of slot instances from the transient profile
    @SuppressWarnings("unchecked")
    Set<RepositoryItem> transientInstances = (Set<RepositoryItem>)
      pGuestUser.getPropertyValue(pSlotInstancesProperty);

    // A missing or empty slot set on the guest means there is nothing to merge.
    if (transientInstances==null || transientInstances.isEmpty()) {
      if (isLoggingDebug()) {
        logDebug("transient user " + pGuestUser + " contains no slot instances");
      }
      return;
    }
    
    // Unlike the scenario path, this logs an error for every non-transient guest that has slots,
    // even one with the same repository id as the authenticated user.
    if (!pGuestUser.isTransient()) {
      // The slot instances of a non-transient guest user are not merged; only an error is logged.
      if (isLoggingError()) {
        Object[] args = {pAuthUser, pGuestUser};
        logError(ResourceUtils.getMsgResource("scenarioProfileFormHandlerNonTransientGuestUserSlots",
                MY_RESOURCE_NAME, sResourceBundle, args));
      }
      return;

    }


    MutableRepository profileRepository = getProfileTools().getProfileRepository();

    // Retrieve a set of slot instances from this (authorized) Profile
    @SuppressWarnings("unchecked")
    Set<RepositoryItem> persistentInstances = (Set<RepositoryItem>)pAuthUser.getPropertyValue(pSlotInstancesProperty);
    // When the authenticated user has no slot set, none of the guest's slots are merged, including
    // ones with new names.
    if (persistentInstances == null) {
      if (isLoggingDebug()) {
        logDebug("persistent user " + pGuestUser + " has null slotInstances");
      }
      return;
    }

    // Transient slots without a persistent slot of the same name are added to the
    // authorized user; otherwise the session-scoped slot is loaded from the persistent slot.
    Iterator tIter = transientInstances.iterator();
    // Slots are matched by slotName with case-sensitive equals, unlike the case-insensitive
    // property-name match in addProperty. For example, with guest slots "a" and "b" and user slot
    // "a", "b" moves to the user and "a" reloads its session component from the user's copy.
    while (tIter.hasNext()) {
      // Get slot name from the transient instance
      RepositoryItem tInstance = null;
      try {
        tInstance = (RepositoryItem) tIter.next();
      }
      catch (ClassCastException ce) {
        logError("ScenarioProfileFormHandler.addSlotInstances():" + ce.getMessage());
      }
      String tName = (String) tInstance.getPropertyValue("slotName");
      RepositoryItem persistentSlot = findSlotItem(tName, persistentInstances);
      if (persistentSlot == null) {
        // addSlot adds the moved item to persistentInstances. A later guest slot with the same
        // name therefore finds it and takes the replace path.
        addSlot(tInstance, pAuthUser, profileRepository, persistentInstances);
      }
      else {
        replaceSlotItems(tInstance, pAuthUser, persistentSlot);
      }
    }
  }

  /**
   * Find the slot item whose name is equal to <code>pName</code>
   * contained in the instance set <code>pSlotSet</code>.
   * If the slot item can not be found, <code>null</code> is returned.
   * @param pName the slot name.
   * @param pSlotSet the slot instances.
   * @return the slot item, null otherwise
   */
  private RepositoryItem findSlotItem(String pName, Set pSlotSet) {
    // This is a linear scan that returns the first item whose name is equal. Every item in the set
    // must have a non-null slotName, and a null pName never matches.
    Iterator iter = pSlotSet.iterator();
    while (iter.hasNext()) {
      RepositoryItem slotItem = null;
      try {
        slotItem = (RepositoryItem) iter.next();
      }
      catch (ClassCastException ce) {
        logError("ScenarioProfileFormHandler.findSlot():" + ce.getMessage());
      }
      String slotName = (String) slotItem.getPropertyValue("slotName");
      if (slotName.equals(pName)) {
        return slotItem;
      }
    }
    return null;
  }

  /**
   * Adds the transient slot <code>pSlot</code> to the
   * authorized user's profile slots and updates the profile
   * from the matching slot component.
   * @param pSlot the transient slot
   * @param pAuthUser the authorized user's profile
   * @param pProfileRepository the authorized user's profile
   * repository.
   * @param pPersistentInstances persistentInstances
   */
  private void addSlot(RepositoryItem pSlot, MutableRepositoryItem pAuthUser, 
                       MutableRepository pProfileRepository, Set pPersistentInstances) {

    if (isLoggingDebug()) {
      logDebug("copying slot instance " + pSlot + " from transient user to persistent user " + pAuthUser);
    }

    MutableRepositoryItem mutItem = null;
    try {
      // The guest's slot is fetched by id under the "profileSlot" item descriptor and its user is
      // re-pointed, so the same item moves to the authenticated profile.
      mutItem = pProfileRepository.getItemForUpdate(pSlot.getRepositoryId(), "profileSlot");

      // Update the user property to refer to the persistent profile
      mutItem.setPropertyValue("user", pAuthUser);
      pPersistentInstances.add(mutItem);
    }
    catch (RepositoryException re) {
      // A repository failure is only logged. The slot component below is still resolved and
      // updated.
      logError("ScenarioProfileFormHandler.mergeSlot(). " + re.getMessage());
    }

    // update profile
    String name = (String)pSlot.getPropertyValue("slotName");
    // The slot name doubles as the component name passed to resolveName.
    RepositoryItemSlot slot = resolveRepositoryItemSlot(name);

    if (slot==null) {
      if (isLoggingError()) {
        Object[] args = {name};
        logError(ResourceUtils.getMsgResource("scenarioProfileFormHandlerNoSlotComponent",
                MY_RESOURCE_NAME, sResourceBundle, args));
      }
    }
    else {
      slot.updateSlotProfile();
    }

    return;
  }

  /**
   * Replace the transient slot items contained in the 
   * session-scoped component with persistent slot items.
   * @param pTransientSlot the transient slot.
   * @param pAuthUser the authorized user.
   * @param pPersistentSlot the persistent slot 
   * to be added to the authorized user.
   */
  private void replaceSlotItems(RepositoryItem pTransientSlot, 
                                MutableRepositoryItem pAuthUser, 
                                RepositoryItem pPersistentSlot) 
  {

    if (isLoggingDebug()) {
      logDebug("Replace the transient slot items contained in the " + 
               "session-scoped component with persistent slot items.");
    }

    // retrieve the name
    String name = (String) pPersistentSlot.getPropertyValue("slotName");

    // The component is loaded from the persistent slot before updateSlotProfile runs, so the
    // profile is written from the persistent contents. If no component is found, the session slot
    // is left as it was.
    RepositoryItemSlot slotComponent = resolveRepositoryItemSlot(name);

    if (slotComponent == null) {
      if (isLoggingError()) {
        Object[] args = {name};
        logError(ResourceUtils.getMsgResource("scenarioProfileFormHandlerNoSlotComponent",
                MY_RESOURCE_NAME, sResourceBundle, args));
      }
    }
    else {
      // Load the persistent slot into the session-scoped component
      slotComponent.initSlotFromRepositoryItem(pPersistentSlot);

      // Update the profile
      slotComponent.updateSlotProfile();
  
    }
  }

  /**
   * Resolve a slot into an RepositoryItemSlot. If the
   * slot can not be resolved return null.  
   * @param pSlotName The name of the slot. 
   * @return the resolved slot, <code>null</code> otherwise.
   */
  private RepositoryItemSlot resolveRepositoryItemSlot(String pSlotName) {
    RepositoryItemSlot slotComponent = null;
    try {
      // A component of another type is logged and reported as null, so callers treat it like a
      // missing component.
      slotComponent = (RepositoryItemSlot) resolveName(pSlotName);
    }
    catch (ClassCastException e) {
      if (isLoggingError()) {
        logError("ScenarioProfileFormHandler.resolveRepositoryItemSlot(): " + e.getMessage());
      }
    }
    return slotComponent;
  }

  /**
   * Intercepts the standard ProfileFormHandler behavior to add/replace scenario instances.
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @param pResponse a <code>DynamoHttpServletResponse</code> value
   * @return a <code>boolean</code> value
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  @Override
  public boolean handleLogin(DynamoHttpServletRequest pRequest,
  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // The standard login runs first. getRedirect can then replace its result with a scenario
    // redirect.
    boolean status = super.handleLogin(pRequest, pResponse);
    return getRedirect(status, pRequest, pResponse);
  }

  /**
   * Intercepts the standard ProfileFormHandler behavior to add/replace scenario instances.
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @param pResponse a <code>DynamoHttpServletResponse</code> value
   * @return a <code>boolean</code> value
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  @Override
  public boolean handleUpdate(DynamoHttpServletRequest pRequest,
  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // As in handleLogin, the scenario redirect is considered only after the standard update.
    boolean status = super.handleUpdate(pRequest, pResponse);
    return getRedirect(status, pRequest, pResponse);
  }

  /**
   * Intercepts the standard ProfileFormHandler behavior to add/replace scenario instances.
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @param pResponse a <code>DynamoHttpServletResponse</code> value
   * @return a <code>boolean</code> value
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  @Override
  public boolean handleCreate(DynamoHttpServletRequest pRequest,
  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // As in handleLogin, the scenario redirect is considered only after the standard create.
    boolean status = super.handleCreate(pRequest, pResponse);
    return getRedirect(status, pRequest, pResponse);
  }

  /**
   * Intercepts the standard ProfileFormHandler behavior to add/replace scenario instances.
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @param pResponse a <code>DynamoHttpServletResponse</code> value
   * @return a <code>boolean</code> value
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  @Override
  public boolean handleLogout(DynamoHttpServletRequest pRequest,
  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // As in handleLogin, the scenario redirect is considered only after the standard logout.
    boolean status = super.handleLogout(pRequest, pResponse);
    return getRedirect(status, pRequest, pResponse);
  }

  /**
   * Intercepts the standard ProfileFormHandler behavior to add/replace scenario instances.  
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @param pResponse a <code>DynamoHttpServletResponse</code> value
   * @return a <code>boolean</code> value
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  @Override
  public boolean handleDelete(DynamoHttpServletRequest pRequest,
  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // As in handleLogin, the scenario redirect is considered only after the standard delete.
    boolean status = super.handleDelete(pRequest, pResponse);
    return getRedirect(status, pRequest, pResponse);
  }

  /**
   * Redirect to the new url or the old url.
   * @param pOldStatus       old status
   * @param pRequest         Request object
   * @param pResponse        Response object
   * @return boolean to show if this method was successful
   **/   
  boolean getRedirect(boolean pOldStatus,
                      DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
  {
    // The attribute must hold a String. A null or empty value leaves the standard result
    // unchanged.
    String scenarioRedirectPath = (String) pRequest.getAttribute("scenarioRedirect");
    if (isLoggingDebug()) {
      logDebug("Scenario redirect path is " + scenarioRedirectPath);
    }
    if (!StringUtils.isEmpty(scenarioRedirectPath)) {
      // A form error, or OverrideFormHandlerRedirect set to false, keeps the standard handler's
      // outcome.
      if (!getFormError()  && isOverrideFormHandlerRedirect()) {
        try {
          pResponse.sendLocalRedirect(scenarioRedirectPath, pRequest);
          // Returning false after the redirect is sent tells the form framework to stop processing
          // the page.
          return false;
        }
        catch (IOException exc) {
          if (isLoggingError()) {
            logError(exc);
          }
          // If the redirect cannot be sent, the standard result stands.
          return pOldStatus;
        }
      }
    }
    return pOldStatus;
  }
  
}
