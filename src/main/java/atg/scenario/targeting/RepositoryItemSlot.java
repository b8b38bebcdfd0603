package atg.scenario.targeting;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryView;
import atg.repository.nucleus.RepositoryRegistryService;
import atg.scenario.userprofiling.ScenarioPropertyManager;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;
import atg.servlet.sessiontracking.GenericSessionManager;
import atg.targeting.RepositoryTargeter;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

/**
 * Extends the base Slot class to provide targeting functionality for
 * RepositoryItemS. This is the default implementation of RepositoryTargeter.
 *
 */

public class RepositoryItemSlot
  extends Slot
  implements RepositoryTargeter, SlotConstants, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/RepositoryItemSlot.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants:
  //-------------------------------------
  static final String DEFAULT_REPOSITORY_REGISTRY =
    "/atg/registry/ContentRepositories";
  static final String SESSION_MANAGER_PATH = 
    "/atg/dynamo/servlet/sessiontracking/GenericSessionManager";
  static final String PROFILE_PATH = 
      "/atg/userprofiling/Profile";
  static final String TRANS_MGR = 
    "/atg/dynamo/transaction/TransactionManager";

  //-------------------------------------
  // Member variables:
  //-------------------------------------

  // The name of the repository to look up in the repository registry.
  private String mRepositoryName;

  // The name of the Repository we should query, denoted as a component path.
  // For instance: "/atg/registry/ContentRepositories/AtgCatalog"
  private String mRepositoryPath;

  // An itemDescriptore name to be used when queuying the repository
  private String mItemDescriptorName;

  // Holds onto our repository registry service, useful if folks set the service
  // name using setRepositoryRegistryService():
  private RepositoryRegistryService mRepositoryRegistry;

  // Our repository
  private Repository mRepository;

  // The target view, defined by the above repository and ItemDescriptor
  // names
  private RepositoryView mRepositoryView;

  // The profile this slot belongs to
  private Profile mProfile;

  // The name of the slot relative to the current user's profile
  private String mRelativePathName;

  // Are the slot's values and priorities persistent ?
  private boolean mPersistent;

  // The TransactionManager to look up in order to begin our transaction
  private TransactionManager mTransactionManager;
  
  /**
   * The bundle is loaded once per class in the licensed default locale.
   */
  static ResourceBundle sBundle = ResourceBundle.getBundle("atg.scenario.targeting.SlotResources",
      LangLicense.getLicensedDefault());

  /**
   * Initializes this object's repository variables
   */

  public void doStartService()
  {
    // First see if the name of a repository was set. If it was try to resolve
    // that name as a repository
    if (mRepositoryName != null) {
      // repositoryName takes precedence over repositoryPath. The registry is resolved from the
      // default path only when none was set.
      if (mRepositoryRegistry == null)
        mRepositoryRegistry = (RepositoryRegistryService)
          resolveName(DEFAULT_REPOSITORY_REGISTRY);
      mRepository = (Repository) mRepositoryRegistry.getElement(mRepositoryName);
    }
    else if (mRepositoryPath != null) {
      mRepository = (Repository) resolveName(mRepositoryPath);
    }

    // Without a repository, no view is built and persistent state is never loaded.
    if (mRepository == null) {
      if (getNucleus().isConfigurationExceptionWarning(this, "repositoryName")) {
        if (isLoggingWarning())
          logWarning(ResourceUtils.getMsgResource("repItemSlotNoRepository",
              "atg.scenario.targeting.SlotResources", sBundle));
      } else {
        if (isLoggingError()) {
          logError(ResourceUtils.getMsgResource("repItemSlotNoRepository",
              "atg.scenario.targeting.SlotResources", sBundle));
        }
      }
      return;
    }
    
    try {
      // Make a repository view based off the repository and item descriptor names.
      mRepositoryView =	mRepository.getView(mItemDescriptorName);
    } catch (RepositoryException exc) {
        if (isLoggingError())
          logError(exc);
        // A view failure also skips persistent initialization.
        return;
    }


    // Persistence needs the current user's profile. The transaction manager is resolved only when
    // one is found.
    if (mPersistent) {
      initUserProfile();
      if (mProfile != null) {
        if (mTransactionManager == null)
          mTransactionManager = (TransactionManager)
            resolveName(TRANS_MGR);
        initPersistentSlot();
      }
    }
    return;
  } // doStartService()


  /**
   * A convenience method to get the Repository for this targeter.
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * A convenient method to get a RepositoryView from this targeter.
   */
  public RepositoryView getRepositoryView() {
    return mRepositoryView;
  }

  /**
   * Assigns the RepositoryRegistryService this class should use when locating
   * query mRepositoryName.
   */
  public void setRepositoryRegistryService(RepositoryRegistryService pRepositoryRegistryService)
  {
    mRepositoryRegistry = pRepositoryRegistryService;
  }

  /**
   * Returns our repositoryRegistryService
   */
  public RepositoryRegistryService getRepositoryRegistryService() {
    return mRepositoryRegistry;
  }

  /**
   * Determines the name of the Repository we should query. If this is not
   * set, we try and use mRepositoryPath instead.
   */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /**
   * Returns the name of the repository we're currently querying.
   */
  public String getRepositoryName() {
    return mRepositoryName;
  }


  /**
   * Sets the path to our repository. If our repositoryName has been set, that
   * path will be used and this property will be ignored.
   */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }

  /**
   * Gets the path to our repository
   */
  public String getRepositoryPath()
  {
    return mRepositoryPath;
  }


  /**
   * Sets the name of the item descriptor we're querying.
   */
  public void setItemDescriptorName(String pItemDescriptorName)
  {
    // Changing the name after start does not rebuild mRepositoryView. The view is built only in
    // doStartService.
    if (mItemDescriptorName == null ||
        !mItemDescriptorName.equals(pItemDescriptorName)) {

      mItemDescriptorName = pItemDescriptorName;

    }
  }


  /**
   * Returns the name of our item descriptor.
   */
  public String getItemDescriptorName()
  {
    return mItemDescriptorName;
  }

  /**
   * If true, the contents of this slot are persistent and stored in the
   * current user's profile.
   */
  public void setPersistent(boolean pPersistent)
  {
    mPersistent = pPersistent;
  }

  /**
   * Returns the value of the Persistent property.
   */
  public boolean getPersistent()
  {
    return mPersistent;
  }


  /**
   * Sets the TransactionManager used for sessionbased slots.
   */
  public void setTransactionManager(TransactionManager pTM)
  {
    mTransactionManager = pTM;
  }
  /**
   * Returns the TransactionManager used for sessionbased slots.
   */
  public TransactionManager getTransactionManager()
  {
    return mTransactionManager;
  }

  /**
   * Returns RepositoryItem.class -- the default object type implemented
   * by this class.
   */
  public  Class getValueType() {
    return RepositoryItem.class;
  }

  /**
   * Adds pItem to the slot with priority 0.
   */
  public synchronized void add(Object pItem)
      {
    // This re-enters the synchronized two-argument add on the same monitor.
    add(pItem, 0);    
  }

  /**
   * Calls super.add and updates the repository if this slot is persistent.
   */
  public synchronized void add(Object pItem, int pPriority)
      {
    // The in-memory slot is updated first, so updateRepository writes the new state.
    super.add(pItem, pPriority);

    if (mPersistent) {
      updateRepository();
    }
  }

  
  /** Calls super.add() for each item in pItems
   *  @param pItems a collection of RepositoryItems
  */
  public synchronized void addAll(Collection pItems)
  {
    Iterator it = pItems.iterator();
    while(it.hasNext()) {
      // super.add skips the per-item repository write. The whole batch is persisted once, after
      // the loop.
      super.add(it.next(), 0);
    }

    if (mPersistent) {
      updateRepository();     
    }
  }


  /** Calls super.add() for each item in pItems
   * @param pItems a collection of RepositoryItems
   * @param pPriority a priority to add each item in pItems with
   */
  public synchronized void addAll(Collection pItems, int pPriority)
  {
    Iterator it = pItems.iterator();
    while(it.hasNext()) {
      // As in addAll above, the repository is written once after the loop, not once per item.
      super.add(it.next(), pPriority);
    }

    if (mPersistent) {
      updateRepository();
    }
  }

  /**
   * Removes the RepositoryItem pItem from the slot, if and only if it
   * was in the slot.
   * @param pItem the RepositoryItem to remove from the slot
   */
  public synchronized void remove(Object pItem) {
    // This is a no-op when the item is absent, but a persistent slot is still written.
    super.remove(pItem);
    if (mPersistent) {
      updateRepository();
    }
  }


  /**
   * Calls super.remove for each item in pItems
   * @param pItems a collection of RepositoryItems
   */
  public synchronized void removeAll(Collection pItems)
  {
    Iterator it = pItems.iterator();
    while(it.hasNext()) {
      // super.remove avoids a repository write per item. One update follows the loop.
      super.remove(it.next());
    }

    if (mPersistent) {
      updateRepository();
    }
  }


  /** Clears the slot
  */
  public synchronized void clear()
  {
    super.clear();

    if (mPersistent) {
      updateRepository();
    }
  }

  /**
   * Overriden to update the slot's persistent properties after
   * calling super.getRange().
   * Removed repository items are dropped from the slot and the result.
   */
  protected Object [] getRange(int pStartIndex, int pMaxNumber)
  {
    Object [] result = super.getRange(pStartIndex, pMaxNumber);
    
    if (result != null) {
      List trimmedResult = new ArrayList(result.length);
      Object item = null;

    for (int i = 0; i < result.length; i++) {
        item = result[i];
        if (!(item instanceof RepositoryItemImpl)) {
          trimmedResult.add(item);
        } else {
          try {
             // Removing the item goes through this class's remove, so a persistent slot is written
             // once per removed item here. It is written again below. If isRemoved throws, the
             // item is left out of the result but stays in the slot.
             if (((RepositoryItemImpl) item).isRemoved()) remove(item);
             else trimmedResult.add(item);
          }
          catch (RepositoryException repositoryExc) { }
        }
      }
      // Iteration runs over the array copy from super.getRange, so calling remove inside the loop
      // does not disturb it.
      result = trimmedResult.toArray();
    }

    // Since we have possibly interated throught the list of items
    // and updated the offset, we need to update the repository.
    if (mPersistent) {
      // Consumed entries are trimmed before writing, so the stored offset and lists describe the
      // slot as it is after this read.
      trimConsumedItems();
      updateRepository();
    }
    return result;
  }


  //-------------------------------------
  //
  // Persistence utilities:
  //
  //-------------------------------------

  /**
   * Resolves the current user's profile.
   */
  private void initUserProfile()
  {
    mProfile = (Profile) ServletUtil.getCurrentUserProfile();
    if (isLoggingDebug())
      logDebug("Resloved user profile to be " + mProfile);
  }

  /**
   * Returns the pathname of the slot below its session id, taken from the
   * absolute name after the session manager path.
   */
  private String getRelativePathName()
  {
    // The result is cached after the first call, so a later rename of the component is not picked
    // up. The absolute name must sit below SESSION_MANAGER_PATH with a segment after the session
    // id. For example, ".../GenericSessionManager/abc/Foo/Bar" yields "/Foo/Bar", with the leading
    // slash kept. That string is the slotName stored in the profile.
    if (mRelativePathName == null) {
      String fullName = getAbsoluteName();
      String idPath = fullName.substring(SESSION_MANAGER_PATH.length() + 1);
      mRelativePathName = idPath.substring(idPath.indexOf('/'));
    }
    return mRelativePathName;
  }

  /**
   * We need to init the priority and values lists if this slot if it is
   * persistent.
   */
  private void initPersistentSlot()
  {
      TransactionDemarcation td = new TransactionDemarcation();
    try {
      // All reads and a possible create of the slot item share one demarcation. It is ended in the
      // finally block.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      RepositoryItem  slotItem = getSlotItem(getRelativePathName());
      if (slotItem == null) {
        // A first visit creates and links a new slot item. A later one reloads the in-memory slot
        // from the stored item.
        createProfileSlotItem();
      } else {
        initSlotFromRepositoryItem(slotItem);
      }
    }
    catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(ResourceUtils.getMsgResource("repItemSlotTransBeginFailed",
            "atg.scenario.targeting.SlotResources", sBundle) + tde);
    }
    finally {
      try  {
        // This runs even when begin threw.
        td.end();
      }
      catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(ResourceUtils.getMsgResource("repItemSlotTransEndFailed",
              "atg.scenario.targeting.SlotResources", sBundle) + tde);
      }
    }
  }

  /**
   * Returns the session this slot lives in, using the session id that
   * follows the session manager path in the absolute name. Returns null
   * if the slot is not below the session manager.
   */
  private HttpSession getSession()
  {
    HttpSession session = null;
    String fullName = getAbsoluteName();
    if (!fullName.startsWith(SESSION_MANAGER_PATH))
      return null;
    // This skips the manager path and its trailing slash and keeps the text up to the next '/'.
    // For example, ".../GenericSessionManager/abc/Foo" yields "abc". A slot with no segment after
    // the id makes indexOf return -1, and substring then throws.
    String sessionID = fullName.substring(SESSION_MANAGER_PATH.length() + 1);
    sessionID = sessionID.substring(0,sessionID.indexOf('/'));
    GenericSessionManager sessionMgr = (GenericSessionManager)
      resolveName(SESSION_MANAGER_PATH);
    session = sessionMgr.getSession(sessionID);
    return session;
  }


  /*
   * Searches the current user's profile slots set to find an item that has a
   * slot name that coincides with pSlotName
   * if none is found, we return null, otherwise the item we found is returned
   */
  private RepositoryItem getSlotItem(String pSlotName)
  {
    // This resolves the profile again when it was not available at start.
    if (mProfile == null )
      updateSlotProfile();

    ProfileTools profileTools = mProfile.getProfileTools();
    RepositoryItem profile = getProfileItem();
    if (profile == null)
      return null;

    Set slotSet = (Set)
      profile.getPropertyValue(((ScenarioPropertyManager)
                                    profileTools.getPropertyManager()).getSlotInstancesPropertyName());
    if (slotSet == null)
      return null;
    Iterator iter = slotSet.iterator();
    RepositoryItem slotItem = null;
    while (iter.hasNext()) {
      try {
        slotItem = (RepositoryItem) iter.next();
      }
      catch (ClassCastException ce) {
        logError(ce.getMessage());
      }
      String name = (String) slotItem.getPropertyValue("slotName");
      // This is a linear scan of the profile's slot set by slotName. It returns null when no entry
      // matches.
      if (pSlotName.equals(name))
        return slotItem;
    }
    return null;
  }

  /**
   * Returns the mutable version of this slot's profile item.
   */
  private MutableRepositoryItem getMutableSlotItem(String pSlotName)
  {
    MutableRepositoryItem mutableSlotItem = null;
    RepositoryItem slotItem = getSlotItem(pSlotName);

    if (slotItem != null) {
      try {
        // The read-only item is looked up first, then fetched again for update by its id under
        // "profileSlot". The result is null when no slot item exists or the fetch fails.
        mutableSlotItem = (MutableRepositoryItem)
          mProfile.getProfileTools().getProfileRepository().
          getItemForUpdate(slotItem.getRepositoryId(), "profileSlot");
      }
      catch (RepositoryException re) {
        logError(re);
      }
    }
    return mutableSlotItem;
  }


  /**
   * Updates this slot's corresponding RepositoryItem to coincide with the upto-date
   * version running in this session.
   * If the item currently exists in the repository, it will be updated.
   */
  private void updateRepository()
  {
    if (isLoggingDebug())
      logDebug("Update Repository for RepositoryItemSlot named " + getRelativePathName());
    TransactionDemarcation td = new TransactionDemarcation();
    if (mTransactionManager == null)
      mTransactionManager = (TransactionManager)
        resolveName(TRANS_MGR);

    if (mProfile == null)
        updateSlotProfile();

    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      MutableRepositoryItem item = getMutableSlotItem(getRelativePathName());
      
      if (item == null) {
        if (isLoggingDebug())
          logError("RepositoryItemSlot.updateRepository(): " + 
            ResourceUtils.getMsgResource("repItemSlotCantFind",
            "atg.scenario.targeting.SlotResources", sBundle));
        // This returns inside the try block. The finally block still ends the transaction.
        return;
      }
      else {
        //update the list fields
        List itemList = (List) item.getPropertyValue("slotItems");
        // Both lists are rebuilt in full from the in-memory slot, so the stored state replaces
        // whatever was there before.
        initRepositoryItemList(itemList);
        List pList = (List) item.getPropertyValue("slotItemPriorities");
        initRepositoryPriorityList(pList);

        // update the offset
        item.setPropertyValue("offset",
                              new Integer(mOffset));
        mProfile.getProfileTools().getProfileRepository().updateItem(item);
      }
    }
    catch (TransactionDemarcationException tde) {
      if (isLoggingError())
      logError(ResourceUtils.getMsgResource("repItemSlotTransBeginFailed",
          "atg.scenario.targeting.SlotResources", sBundle) + tde);
    } catch ( RepositoryException re ) {
        if (isLoggingError())
          logError("RepositoryItemSlot.updateRepository(): " + re);
    }
    finally {
      try  {
        // This runs on every path, including when begin failed or no slot item exists.
        td.end();
      }
      catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(ResourceUtils.getMsgResource("repItemSlotTransEndFailed",
              "atg.scenario.targeting.SlotResources", sBundle) + tde);
      }
    }
  }

  /**
   * Creates a slot repository item and initializes all of its properties,
   * adds this item to the current profile's set of slots and,
   * if mProfile isn't transient, updates the profile.
   */
  private void createProfileSlotItem()
  {
    ProfileTools profileTools = mProfile.getProfileTools();
    MutableRepositoryItem slotItem = getMutableSlotItem(getRelativePathName());
      try {
        // A fresh "profileSlot" item is created here. Its lists, name and offset are filled from
        // the current in-memory slot.
        slotItem = profileTools.getProfileRepository().createItem("profileSlot");

        //init the list fields
        List itemList = (List) slotItem.getPropertyValue("slotItems");
        initRepositoryItemList(itemList);
        List pList = (List) slotItem.getPropertyValue("slotItemPriorities");
        initRepositoryPriorityList(pList);

        //init the slot name and offset properties
        slotItem.setPropertyValue("slotName", getRelativePathName());
        slotItem.setPropertyValue("offset", new Integer(mOffset));

        // set the user reference to be the current profile
        slotItem.setPropertyValue("user",
                                  mProfile.getDataSource());
        if (isLoggingDebug())
          logDebug("Created Slot " + getRelativePathName() + " id = " +
                   slotItem.getRepositoryId());
      }
      catch (RepositoryException re)  {
        logError(ResourceUtils.getMsgResource("repItemSlotCantCreate",
            "atg.scenario.targeting.SlotResources", sBundle) + re);
        return;
      }

      // get a mutable version of this user so we can add this slotItem to his
      // set of slots
      MutableRepositoryItem profile = getMutableProfileItem();
      if (profile != null) {
        Set set = (Set) profile.
          getPropertyValue(((ScenarioPropertyManager) profileTools.getPropertyManager()).
                                      getSlotInstancesPropertyName());
        if (set == null) {
          if (isLoggingError())
            logError(ResourceUtils.getMsgResource("repItemSlotNoSet",
                "atg.scenario.targeting.SlotResources", sBundle));
        }
        else {
          // The new slot item becomes reachable from the profile only through this set.
          set.add(slotItem);
        }
      }

      // update the current profile in the repository

      if (!mProfile.isTransient() && profile != null) {

        if (isLoggingDebug())
          logDebug("Persisting Slot " + getRelativePathName());
        try {
          mProfile.getProfileTools().getProfileRepository().updateItem(profile);
        }
        catch (RepositoryException re) {
          if (isLoggingError())
            logError(re);
        }
      }
    }

  /**
   * Returns current user's profile
   */
  private RepositoryItem getProfileItem()
  {
    RepositoryItem profile = null;
    ProfileTools profileTools = mProfile.getProfileTools();
     try {
      // This reads the profile by its repository id under the default profile type. The result is
      // null on failure, with an error logged.
      profile = profileTools.getProfileRepository().getItem(
                                                            mProfile.getRepositoryId(), profileTools.getDefaultProfileType());
    } catch (RepositoryException re)  {
      logError(re);
    }

    if (profile == null && isLoggingError())
      logError(ResourceUtils.getMsgResource("repItemSlotNoProfile",
          "atg.scenario.targeting.SlotResources", sBundle));
    return profile;
  }

  /**
   * Returns current user's profile as a mutable version
   */
  private MutableRepositoryItem getMutableProfileItem()
  {
    MutableRepositoryItem profile = null;
    ProfileTools profileTools = mProfile.getProfileTools();
     try {
      // This is the same lookup as getProfileItem, but the item is fetched for update so the slot
      // set can be changed and saved.
      profile = profileTools.getProfileRepository().getItemForUpdate(
                                                            mProfile.getRepositoryId(), profileTools.getDefaultProfileType());
    } catch (RepositoryException re)  {
      logError("RepositoryItemSlot.getMutableProfileItem(). " + re);
    }

    if (profile == null && isLoggingError())
      logError(ResourceUtils.getMsgResource("repItemSlotNoProfile", 
          "atg.scenario.targeting.SlotResources", sBundle));
    return profile;
  }

  /** Adds all the repository item ids of the objects in mItemList
   * to pItemList.
   * @param pItemList a list to add the RepositoryItems' IDs to
   */
  private void initRepositoryItemList(List pItemList)
  {
    // The stored list holds repository ids, not items. It is cleared and refilled in mItemList
    // order, so index i matches index i of the priority list.
    pItemList.clear();
    for (int i = 0; i < mItemList.size(); i++) {
      RepositoryItem item =
          (RepositoryItem) ((SlotEntry) mItemList.get(i)).getItem();
      pItemList.add(item.getRepositoryId());
    }
  }

  /** Adds all the priorities of the objects in mItemList
   * to pPriorityList.
   * @param pPriorityList a list to add the RepositoryItems' priorities to
   */
  private void initRepositoryPriorityList(List pPriorityList)
  {
    // This is filled in the same order as initRepositoryItemList. The two lists are read back as
    // parallel arrays by index.
    pPriorityList.clear();
    for (int i = 0; i< mItemList.size(); i++) {
      int priority = ((SlotEntry) mItemList.get(i)).getPriority();
      pPriorityList.add(new Integer(priority));
    }
  }

  /**
   * Used to reinit a RepositoryItemSlot from a persistent RepositoryItem
   * instance.
   */
  public void initSlotFromRepositoryItem(RepositoryItem pItem) {
    if (isLoggingDebug())
      logDebug("Initialize RepositoryItemSlot " + getRelativePathName() +
               " with its persistent slot item found in the repository");
    // super.clear is used so that emptying the slot does not write an empty state back to the
    // repository before it is reloaded.
    super.clear();

    // first initialize the Slot's offset property
    Integer offset = (Integer)
      pItem.getPropertyValue("offset");
    if (offset != null) {
      mOffset = offset.intValue();
    }
    else {
      if (isLoggingError())
        logError(ResourceUtils.getMsgResource("repItemSlotNullProperties",
            "atg.scenario.targeting.SlotResources", sBundle));
      // With no stored offset the slot is left empty and the stored lists are ignored.
      return;
    }

    List itemList = (List) pItem.getPropertyValue("slotItems");
    List priorityList = (List) pItem.getPropertyValue("slotItemPriorities");

    if (itemList != null && priorityList != null) {
      for (int i=0; i < itemList.size(); i++) {
        String id = (String) itemList.get(i);
        RepositoryItem item = null;
        try {
          // The repository and item descriptor come from doStartService, so this needs a started
          // slot. An id that cannot be loaded is skipped. Its priority is still read by the same
          // index, so later entries keep their pairing.
          item = getRepository().getItem(id, getItemDescriptorName());
        }
        catch (RepositoryException re) {
          if (isLoggingError())
            logError(ResourceUtils.getMsgResource("repItemSlotGetItemsFailed",
                "atg.scenario.targeting.SlotResources", sBundle) + re);
        }
        if (item != null)
          super.add(item, ((Integer) priorityList.get(i)).intValue());
      }
    }

    else {
      if (isLoggingError())
        logError(ResourceUtils.getMsgResource("repItemSlotNullProperties",
            "atg.scenario.targeting.SlotResources", sBundle));
    }
  }

  public void updateSlotProfile()
  {
    initUserProfile();
  }
 /**
  * RepositoryItemSlot requires an AbsoluteName to be Serialized. It throws an
  * InvalidObjectException if it does not have an AbsoluteName.
  */
  private void writeObject(ObjectOutputStream pOut)
    throws IOException
  {
    // A slot without an absolute name cannot be serialized. The name check is the only work done.
    // defaultWriteObject is not called, so none of this class's fields are written.
    if (getAbsoluteName() == null) {
      throw new InvalidObjectException(ResourceUtils.getMsgResource("repItemSlotCantSerialize",
          "atg.scenario.targeting.SlotResources", sBundle, new String[] { toString() }));
    }
  }

  /**
   * Nothing is read here, which matches writeObject writing no field data for this class.
   */
  private void readObject(ObjectInputStream pIn)
    throws IOException, ClassNotFoundException
  {
  }
  
  /**
   * Resolves the deserialized instance through the superclass.
   */
  Object readResolve()
    throws ObjectStreamException
  {
    // The superclass chooses which instance replaces the deserialized one.
    return super.readResolve();
  } 

} // RepositoryItemSlot
