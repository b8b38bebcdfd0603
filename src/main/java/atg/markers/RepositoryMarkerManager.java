package atg.markers;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.util.SortArray;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * <p>Adds, finds and removes markers that are stored in a collection property
 * of repository items.  A marker is a repository item with a key, a value, data,
 * a creation date and optional extended properties.</p>
 *
 * <p>Marker validators (mapped by marker key) decide whether a marker may be
 * added, and duplicate comparators (mapped by marker key, with a configured
 * default) decide which markers count as duplicates for the duplication modes
 * ALLOW_DUPLICATES, NO_DUPLICATES and REPLACE_DUPLICATES.  When
 * <code>generateEvents</code> is true, added, removed and replaced marker event
 * messages are registered with the current transaction.</p>
 */
public class RepositoryMarkerManager extends GenericService
  implements MarkerConstants,
             MarkerValidatorContainer {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/RepositoryMarkerManager.java#2 $$Change: 651448 $";

    //------------------------------------
    // PROPERTIES
    //------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Stores the value of the boolean flag that determines if marker validation
     * is required.  The default is false.  When it is set to true, a marker
     * without a validator for its key fails validation.
     */
    protected boolean mAlwaysValidate = false;

    /**
     * Property: alwaysValidate
     *
     * Tells the system whether or not all markers need to be validated.
     *
     * @return True if the property was set to true
     */
    public boolean isAlwaysValidate () {
        return (mAlwaysValidate);
    }

    /**
     * Sets the flag that determines if marker validation is required.
     */
    public void setAlwaysValidate (boolean pAlwaysValidate) {
        mAlwaysValidate = pAlwaysValidate;
    }

    //---------------------------------------------------------------------------
    /**
     * Stores the value of the JMS message type for messages regarding markers
     * that are added to items.  The default value is: atg.repository.marker.added
     */
    protected String mAddMessageJMSType = "atg.repository.marker.added";

    public void setAddMessageJMSType (String pAddMessageJMSType) {
        mAddMessageJMSType = pAddMessageJMSType;
    }

    /**
     * Property: addMessageJMSType
     *
     * Returns the value of the JMS message type for messages regarding
     * markers that are added to items.
     *
     * The default value is: atg.repository.marker.added
     *
     * @return The configured JMS message type
     */
    public String getAddMessageJMSType() {
        return(mAddMessageJMSType);
    }

    //---------------------------------------------------------------------------
    /**
     * Stores the value of the JMS message type for messages regarding markers
     * that are removed from items.  The default value is: atg.repository.marker.removed
     */
    protected String mRemoveMessageJMSType = "atg.repository.marker.removed";

    public void setRemoveMessageJMSType (String pRemoveMessageJMSType) {
        mRemoveMessageJMSType = pRemoveMessageJMSType;
    }

    /**
     * Property: removeMessageJMSType
     *
     * Returns the value of the JMS message type for messages regarding
     * markers that are removed from items.  The default value is:
     * atg.repository.marker.removed
     *
     * @return The configured JMS message type
     */
    public String getRemoveMessageJMSType() {
        return(mRemoveMessageJMSType);
    }

    //---------------------------------------------------------------------------
    /**
     * Stores the value of the JMS message type for messages regarding markers
     * that replaced duplicates.  The default value is:
     * atg.repository.marker.replaced
     */
    protected String mReplaceMessageJMSType = "atg.repository.marker.replaced";

    /** Mutator */
    public void setReplaceMessageJMSType (String pReplaceMessageJMSType) {
        mReplaceMessageJMSType = pReplaceMessageJMSType;
    }

    /**
     * Property: replaceMessageJMSType
     *
     * Returns the value of the JMS message type for messages regarding
     * markers that are added to items, then replaced a duplicate.  The
     * default value is: atg.repository.marker.replaced
     *
     * @return The configured JMS message type
     */
    public String getReplaceMessageJMSType() {
        return(mReplaceMessageJMSType);
    }

    //---------------------------------------------------------------------------
    /**
     * Stores the MarkerMessageSource for marker event messages.
     */
    protected MarkerMessageSource mMarkerMessageSource;

    public void setMarkerMessageSource (MarkerMessageSource pMarkerMessageSource) {
        mMarkerMessageSource = pMarkerMessageSource;
    }

    /**
     * Property: markerMessageSource
     *
     * Returns the MarkerMessageSource for marker event messages.
     *
     * @return The MarkerMessageSource to send messages to
     */
    public MarkerMessageSource getMarkerMessageSource() {
        return(mMarkerMessageSource);
    }

    //---------------------------------------------------------------------------
    /**
     * Stores the reference to the repository that holds markers and marked items.
     */
    protected MutableRepository mRepository;

    public void setRepository (MutableRepository pRepository) {
        mRepository = pRepository;
    }

    /**
     * Property: repository
     *
     * Returns the repository that holds markers and marked items.
     *
     * @return The MutableRepository containing the item type where markers
     * will be added
     */
    public MutableRepository getRepository() {
        return(mRepository);
    }

    //---------------------------------------------------------------------------
    /**
     * Property that declares the marker duplicate comparator to use when
     * comparing two markers when checking for duplicates.
     */
    protected MarkerDuplicateComparator mDefaultMarkerDuplicateComparator ;

    /** Mutator */
    public void setDefaultMarkerDuplicateComparator (MarkerDuplicateComparator pDefaultMarkerDuplicateComparator) {
        mDefaultMarkerDuplicateComparator = pDefaultMarkerDuplicateComparator;
    }

    /** Accessor */
    public MarkerDuplicateComparator getDefaultMarkerDuplicateComparator () {
        return (mDefaultMarkerDuplicateComparator);
    }

    //---------------------------------------------------------------------------
    /**
     * This is a map of marker keys and a Comparator used in findDuplicate of
     * markers.  Declaring individually allows for different ways of determining
     * duplication for each marker key.  Each comparator must implement the
     * MarkerDuplicateComparator interface.  Each specific comparator in this map
     * will be used for markers with its key.
     */
    protected ServiceMap mMarkerDuplicateComparators;

    public void setMarkerDuplicateComparators (ServiceMap pMarkerDuplicateComparators) {
        mMarkerDuplicateComparators = pMarkerDuplicateComparators;
    }

    /**
     * Property: markerDuplicateComparators
     *
     * The map of marker keys and a Comparator used in findDuplicate of markers.
     * Declaring individually allows for different ways of determining duplication
     * for each marker key.
     *
     * @return A map of marker key-MarkerDuplicateComparators
     */
    public ServiceMap getMarkerDuplicateComparators() {
        return(mMarkerDuplicateComparators);
    }

    //---------------------------------------------------------------------------
    /**
     * Property that declares a hash of marker validation algorithms. Each
     * algorithm must implement the
     * <code>atg.markers.MarkerValidator</code> interface.  Each specific
     * validator in the map is associated with the marker key that it
     * should be used to validate.
     */
    protected ServiceMap mMarkerValidators;

    /** Mutator */
    public void setMarkerValidators (ServiceMap pMarkerValidators) {
        mMarkerValidators = pMarkerValidators;
    }

    /**
     * Accessor.  This will always return a map object (even if no validators
     * have been configured).
     */
    public ServiceMap getMarkerValidators () {
        if (mMarkerValidators == null) {
            /*
             * The markerValidators property must be non-null in order for
             * addMarkerValidator() method to work.
             */
            mMarkerValidators = new ServiceMap();
        }

        return (mMarkerValidators);
    }

    //---------------------------------------------------------------------------
    /**
     * This is the sort property name by which markers on a given item will be
     * sorted for the purpose of finding the last marker.
     * The default for this is 'creationDate'.
     */
    protected String mDefaultMarkerSortPropertyName = "creationDate";
    /**
     * This property is read from every marker in a Set when the last marker is determined, so it
     * has to exist on the marker item type.
     */
    public void setDefaultMarkerSortPropertyName (String pDefaultMarkerSortPropertyName) {
        mDefaultMarkerSortPropertyName = pDefaultMarkerSortPropertyName;
    }
    public String getDefaultMarkerSortPropertyName () {
        return (mDefaultMarkerSortPropertyName);
    }

    //---------------------------------------------------------------------------
    /** Stores the value of the default property name that should be used when
     * calling methods that depend on this value and none is supplied.
     */
    protected String mDefaultMarkerPropertyName = "markers";

    public void setDefaultMarkerPropertyName (String pDefaultMarkerPropertyName) {
        mDefaultMarkerPropertyName = pDefaultMarkerPropertyName;
    }

    /**
     * Property: defaultMarkerPropertyName
     *
     * The default property name that should be used when calling
     * methods that depend on this value and none is
     * supplied.  The default is 'markers'.
     *
     * @return A marker property name
     */
    public String getDefaultMarkerPropertyName () {
        return(mDefaultMarkerPropertyName);
    }

    //----------------------------------
    /** Stores the value of the default item type of marker that this object
     * works with if the marker item type is not specified for a particular
     * method.
     */
    protected String mDefaultMarkerItemType = "marker";

    public void setDefaultMarkerItemType (String pDefaultMarkerItemType) {
        mDefaultMarkerItemType = pDefaultMarkerItemType;
    }

    /**
     * Property: defaultMarkerItemType
     *
     * The default item type of marker that this object works with if the
     * marker item type is not specified for a particular method.  The
     * default is 'marker'.
     *
     * @return A marker repository item name
     */
    public String getDefaultMarkerItemType () {
        return(mDefaultMarkerItemType);
    }

    //----------------------------------
    /** Stores the value of the default item type of marked item that this object
     * works with if the marked item type is not specified for a particular
     * method.
     */
    protected String mDefaultMarkedItemType;

    public void setDefaultMarkedItemType (String pDefaultMarkedItemType) {
        mDefaultMarkedItemType = pDefaultMarkedItemType;
    }

    /**
     * Property: defaultMarkedItemType
     *
     * The default item type of marked object in the repository that this
     * object works with if the marked item type is not specified for a
     * particular method.
     *
     * @return A repository item type name
     */
    public String getDefaultMarkedItemType () {
        return(mDefaultMarkedItemType);
    }

    //----------------------------------
    /** Stores the names of the extended properties that must be present in
     * the extended properties map when a marker is created.
     *
     * If some of these properties are missing when a marker is
     * created, an exception will be thrown.
     */
    protected String[] mRequiredExtendedProperties;

    public void setRequiredExtendedProperties (String[] pRequiredExtendedProperties) {
        mRequiredExtendedProperties = pRequiredExtendedProperties;
    }

    /**
     * Property: requiredExtendedProperties
     *
     * The names of the extended properties that must be present in the
     * extended properties map when a marker is created.
     *
     * @return An array of extended properties
     */
    public String[] getRequiredExtendedProperties() {
        return(mRequiredExtendedProperties);
    }

    //---------------------------------------------------------------------------
    /**
     * Stores the duplication mode that determines how the marker manager will
     * operate when markers are added and duplicates exist on the item.  The
     * default is <code>ALLOW_DUPLICATES</code>.
     */
    protected String mDefaultDuplicationMode = "ALLOW_DUPLICATES";

    /**
     * Compared as an exact string in addMarkerItemToItem. Any value other than REPLACE_DUPLICATES
     * or NO_DUPLICATES behaves as ALLOW_DUPLICATES.
     */
    public void setDefaultDuplicationMode (String pDefaultDuplicationMode) {
        mDefaultDuplicationMode = pDefaultDuplicationMode;
    }

    /**
     * Property: defaultDuplicationMode
     *
     * The duplication mode that determines how the marker manager will
     * operate when markers are added and duplicates exist on the item.  The
     * default is <code>ALLOW_DUPLICATES</code>.
     *
     * @return A duplication mode type
     */
    public String getDefaultDuplicationMode () {
        return(mDefaultDuplicationMode);
    }

    //----------------------------------------------------------------------
    // VARIABLES
    //----------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Stores the value of the boolean flag that tells the system whether or not
     * to generate events for markers operations.  By default, events are not
     * generated for marker operations in the RepositoryMarkerManager.
     */
    protected boolean mGenerateEvents = false;

    /** Mutator for generate events flag */
    public void setGenerateEvents (boolean pGenerateEvents) {
        mGenerateEvents = pGenerateEvents;
    }

    /** Property for generateEvents, flag is true if events for marker
     * operations will be generated */
    public boolean isGenerateEvents() {
        return(mGenerateEvents);
    }

    //---------------------------------------------------------------------------
    // Transaction manager used for marker operations.
    protected TransactionManager mTransactionManager;
    public void setTransactionManager (TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }
    public TransactionManager getTransactionManager () {
        return (mTransactionManager);
    }

    //---------------------------------------------------------------------------
    /* Maximum number of markers that deleteMarkers removes in one transaction.
     */
    protected int mMaxItemsPerTransaction = 1000;
    public void setMaxItemsPerTransaction (int pMaxItemsPerTransaction) {
        mMaxItemsPerTransaction = pMaxItemsPerTransaction;
    }
    public int getMaxItemsPerTransaction () {
        return (mMaxItemsPerTransaction);
    }

    //----------------------------------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------------------------------

    /**
     * Checks the properties to make sure that all required properties have been set.
     */
    @Override
    public void doStartService () throws ServiceException {
        if (isLoggingDebug()) {
            logDebug("doStartService started");
        }

        // Every missing property is collected before failing, so one ServiceException names all of
        // them.
        Vector missingConfigurations = new Vector();

        if (getAddMessageJMSType() == null) {
            missingConfigurations.add("addMessageJMSType");
        }

        if (getRemoveMessageJMSType() == null) {
            missingConfigurations.add("removeMessageJMSType");
        }

        if (getReplaceMessageJMSType() == null) {
            missingConfigurations.add("replaceMessageJMSType");
        }

        // The message source is required even when generateEvents is false.
        if (getMarkerMessageSource() == null) {
            missingConfigurations.add("markerMessageSource");
        }

        if (getRepository() == null) {
            missingConfigurations.add("repository");
        }

        if (getDefaultDuplicationMode() == null) {
            missingConfigurations.add("defaultDuplicationMode");
        }

        if (getDefaultMarkerSortPropertyName() == null) {
            missingConfigurations.add("defaultMarkerSortPropertyName");
        }

        if (getDefaultMarkerPropertyName() == null) {
            missingConfigurations.add("defaultMarkerPropertyName");
        }

        if (getDefaultMarkerItemType() == null) {
            missingConfigurations.add("defaultMarkerItemType");
        }

        // defaultMarkedItemType has no built-in value, so it must be configured for the service to
        // start.
        if (getDefaultMarkedItemType() == null) {
            missingConfigurations.add("defaultMarkedItemType");
        }

        // Required because findComparator falls back to it for any non-null key that has no
        // comparator of its own.
        if (getDefaultMarkerDuplicateComparator() == null) {
            missingConfigurations.add("defaultMarkerDuplicateComparator");
        }

        // Every add, remove and delete operation begins a demarcation with this manager.
        if (getTransactionManager() == null) {
            missingConfigurations.add("transactionManager");
        }

        if (missingConfigurations.size() > 0) {
            // Create message parameter
            String[] msgArgs = { MarkerUtils.stringIt(missingConfigurations) };

            String error = ResourceUtils.getMsgResource("REQUIRED_PROPS_NOT_CONFIGURED",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);

            throw new ServiceException(error);
        }
        if (isLoggingDebug()) {
            logDebug("doStartService ended");
        }
    }

    //---------------------------------------------------------------------------
    // ADDING MARKERS GIVEN PARENT ITEM REFERENCE
    // Add variations of a method that allows you to send in all or some
    // of the parameters, if necessary.
    //---------------------------------------------------------------------------

    public RepositoryItem addMarkerToItem (MutableRepositoryItem pMarkedItem, String pKey, String pValue,
                                           String pData, String pMarkerItemType, String pMarkerPropertyName,
                                           Map pExtendedProperties, String pDuplicationMode)
        throws MarkerException, InvalidMarkerException {

        if (isLoggingDebug()) {
            logDebug("addMarkerToItem: started");
        }

        if (isLoggingDebug()) {
            logDebug("addMarkerToItem: pMarkedItem: " + pMarkedItem + ", pMarkerPropertyName: " + pMarkerPropertyName +
                     ", pMarkerItemType: " + pMarkerItemType + ", pExtendedProperties: " + MarkerUtils.stringIt(pExtendedProperties) +
                     ", pDuplicationMode: " + pDuplicationMode );
        }

        // throw back an exception if there is no item
        if (pMarkedItem == null) {
            String[] msgArgs = {"addMarkerToItem", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            // Creating the marker, storing its mode and attaching it all happen while this
            // demarcation is active. The finally block ends it on success, on an early return and
            // on an exception.
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            MutableRepositoryItem markerItem = (MutableRepositoryItem) createMarkerItem(pKey, pValue, pData, pMarkerItemType, pExtendedProperties);

            // createMarkerItem reports missing key or required extended properties by throwing
            // before it creates anything. A null here can only come from the repository's
            // createItem.
            if (markerItem == null) {
                String error = ResourceUtils.getMsgResource("NEW_MARKER_FAILED_TO_CREATE",
                                                            "atg.markers.UserResources", sResourceBundle);
                throw new MarkerException(error);
            }

            // store the effective duplication mode on the marker
            String duplicationMode = getDuplicationMode(pDuplicationMode);
            // The resolved mode is stored on the marker itself. addMarkerItemToItem resolves it
            // again from the same value and gets the same result.
            markerItem.setPropertyValue("duplicationMode", duplicationMode);

            // now add it to the item and if it was added, return it
            boolean markerAdded = addMarkerItemToItem(pMarkedItem, markerItem, pMarkerPropertyName, duplicationMode);
            if (markerAdded) {
                // The new marker is returned only when it was attached. With NO_DUPLICATES and an
                // existing duplicate the code falls through, and the caller gets null.
                return(markerItem);
            }
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        finally {
            if (isLoggingDebug()) {
                logDebug("addMarkerToItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }

        // Reached only when addMarkerItemToItem returned false, which in this class happens only
        // under NO_DUPLICATES.
        return (null);
    }

    public RepositoryItem addMarkerToItem (MutableRepositoryItem pMarkedItem, String pKey, String pValue, String pData)
        throws MarkerException, InvalidMarkerException {

        // A null duplication mode selects defaultDuplicationMode when the marker is added.
        return(addMarkerToItem(pMarkedItem, pKey, pValue, pData, null));
    }

    public RepositoryItem addMarkerToItem (MutableRepositoryItem pMarkedItem, String pKey, String pValue, String pData, String pDuplicationMode)
        throws MarkerException, InvalidMarkerException {

        // No extended properties are passed, which fails if requiredExtendedProperties is
        // configured.
        return(addMarkerToItem(pMarkedItem, pKey, pValue, pData, null, pDuplicationMode));
    }

    public RepositoryItem addMarkerToItem (MutableRepositoryItem pMarkedItem, String pKey, String pValue,
                                           String pData, Map pExtendedProperties, String pDuplicationMode)
        throws MarkerException, InvalidMarkerException {

        // A null property name selects defaultMarkerPropertyName.
        return(addMarkerToItem(pMarkedItem, pKey, pValue, pData, null, pExtendedProperties, pDuplicationMode));
    }

    public RepositoryItem addMarkerToItem (MutableRepositoryItem pMarkedItem, String pKey, String pValue,
                                           String pData, String pMarkerPropertyName, Map pExtendedProperties,
                                           String pDuplicationMode)
        throws MarkerException, InvalidMarkerException {

        // A null marker item type selects defaultMarkerItemType.
        return(addMarkerToItem(pMarkedItem, pKey, pValue, pData, null, pMarkerPropertyName,
                               pExtendedProperties, pDuplicationMode));
    }

    //---------------------------------------------------------------------------
    // ADD MARKER OBJECT
    //---------------------------------------------------------------------------

    public boolean addMarkerItemToItem (MutableRepositoryItem pMarkedItem,
                                        RepositoryItem pMarkerItem,
                                        String pMarkerPropertyName,
                                        String pDuplicationMode)
        throws MarkerException, InvalidMarkerException {

        if (isLoggingDebug()) {
            logDebug("addMarkerItemToItem: pMarkedItem: " + pMarkedItem +
                     ", pMarkerItem: " + pMarkerItem +
                     ", pMarkerPropertyName: " + pMarkerPropertyName +
                     ", pDuplicationMode: " + pDuplicationMode);
        }

        // Validate marker
        validateMarker(pMarkedItem, pMarkerItem);

        // make sure we have the correct duplication mode
        String duplicationMode = getDuplicationMode(pDuplicationMode);

        // Validation above runs before the transaction is begun and before any duplicate handling.
        // A rejected marker therefore leaves the item unchanged and raises InvalidMarkerException.
        boolean added = false;
        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            // these could be either a collection or null
            List addEvents = null;
            List replacedEvents = null;

            // get the marked item type
            String markedItemType = null;

            try {
                // The descriptor name is needed only for the event messages, but it is read
                // whether or not events are generated. A failure here aborts the add.
                RepositoryItemDescriptor itemDescriptor = pMarkedItem.getItemDescriptor();
                markedItemType  = itemDescriptor.getItemDescriptorName();
            }
            catch (RepositoryException exc) {
                throw new MarkerException(exc);
            }

            // if this is replace duplicates mode and we find markers of the same type that match,
            // they will be stored in this collection.
            Collection duplicates = null;

            // Modes are compared as exact strings. Any value other than REPLACE_DUPLICATES or
            // NO_DUPLICATES, including ALLOW_DUPLICATES or a misspelt mode, adds the marker
            // without looking for duplicates.
            if (duplicationMode.equals("REPLACE_DUPLICATES")) {
                // See if there are any duplicates on the passed in marker object.
                duplicates = findDuplicates(pMarkedItem, pMarkerItem, pMarkerPropertyName);

                if (isLoggingDebug()) {
                    logDebug("addMarkerItemToItem: duplicates found: " + MarkerUtils.stringIt(duplicates));
                }
            }
            else if (duplicationMode.equals("NO_DUPLICATES")) {
                // if the mode is No_Duplicates then only add the marker if there are no duplicates
                if (hasDuplicates(pMarkedItem, pMarkerItem, pMarkerPropertyName)) {

                    if (isLoggingDebug()) {
                        logDebug("addMarkerItemToItem: returning before add - no duplicates ");
                    }
                    // Returning here still runs the finally block, which ends the demarcation. No
                    // event is registered, nothing on the item changes and the caller sees false.
                    return(false);
                }

            }

            // generate an event if we should
            if (isGenerateEvents()) {
                // if we found duplicates, create replaced events, else generate an add event

                if (duplicates != null) {
                    // This branch is reached only when REPLACE_DUPLICATES found at least one
                    // duplicate. findDuplicates returns null rather than an empty list when
                    // nothing matches, so a replace with no duplicates takes the add-event branch
                    // instead.
                    replacedEvents = new ArrayList();

                    // create events for all replaced markers
                    Iterator replacedIterator = duplicates.iterator();
                    while (replacedIterator.hasNext()) {
                        RepositoryItem replacedMarker = (RepositoryItem) replacedIterator.next();
                        // Replace events are built before the duplicates are removed, so each one
                        // carries the replaced marker's properties as they were. There is one
                        // event per replaced marker: two duplicates give two replace events and no
                        // add event.
                        MarkerReplacedEventMessage replaceEvent = createReplacedEventMessage(pMarkedItem.getRepositoryId(),
                                                                                             markedItemType,
                                                                                             pMarkerItem,
                                                                                             pMarkerPropertyName,
                                                                                             replacedMarker);
                        if (replaceEvent != null) {
                            replacedEvents.add(replaceEvent);
                        }
                    }
                }
                else {
                    // create a simple add event (not a replace event)
                    addEvents = new ArrayList();

                    MarkerAddedEventMessage addEvent = createAddedEventMessage(pMarkedItem.getRepositoryId(),
                                                                               markedItemType,
                                                                               pMarkerPropertyName,
                                                                               pMarkerItem);
                    if (addEvent != null) {
                        addEvents.add(addEvent);
                    }
                }
            }

            // Remove the duplicate marker items from the item's collection
            if (duplicates != null) {
                // The duplicates were collected from the item's collection before the new marker
                // was added. removeAll therefore takes out only the markers that already existed,
                // and the new marker is added afterwards.
                removeMarkersFromItemsCollection(pMarkedItem, duplicates, pMarkerPropertyName);
            }

            // Add the marker object reference to the item's property collection
            addMarkerToItemsCollection(pMarkedItem, pMarkerItem, pMarkerPropertyName);
            added = true;

            // Events are handed to the transaction as a JTA Synchronization only after the
            // collection has changed, so nothing is registered if an earlier step throws. Sending
            // is tied to the completion of the transaction, not to this call.
            if (addEvents != null || replacedEvents != null) {
                // Register the added and replaced events with the transaction
                MarkerEventSynchronization synchronization = new MarkerEventSynchronization(this, addEvents, null, replacedEvents);
                // registerSynchronization throws RollbackException when the transaction is already
                // marked for rollback. That exception and SystemException surface as
                // MarkerException.
                txDem.getTransaction().registerSynchronization(synchronization);
            }
        }
        catch (RollbackException exc) {
            throw new MarkerException(exc);
        }
        catch (SystemException exc) {
            throw new MarkerException(exc);
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        finally {
            if (isLoggingDebug()) {
                logDebug("addMarkerItemToItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }

        return(added);
    }

    //---------------------------------------------------------------------------
    // ADD MARKER TO ITEM GIVEN ITS REPOSITORY ID
    //---------------------------------------------------------------------------

    public RepositoryItem addMarkerToItem (String pMarkedItemId, String pKey, String pValue, String pData) throws MarkerException, InvalidMarkerException {
        // A null duplication mode selects defaultDuplicationMode.
        return(addMarkerToItem(pMarkedItemId, pKey, pValue, pData, null));
    }

    public RepositoryItem addMarkerToItem (String pMarkedItemId, String pKey, String pValue, String pData,
                                           String pDuplicationMode) throws MarkerException, InvalidMarkerException {
        return(addMarkerToItem(pMarkedItemId, pKey, pValue, pData, null, pDuplicationMode));
    }

    // extended properties for marker
    public RepositoryItem addMarkerToItem (String pMarkedItemId, String pKey, String pValue,
                                           String pData, Map pExtendedProperties, String pDuplicationMode) throws MarkerException, InvalidMarkerException {

        // The nulls for marked item type, marker item type and property name are each replaced by
        // the configured default.
        return(addMarkerToItem(pMarkedItemId, null, pKey, pValue, pData, null, null, pExtendedProperties, pDuplicationMode));
    }

    // parent item type is specified
    public RepositoryItem addMarkerToItem (String pMarkedItemId, String pMarkedItemType, String pKey, String pValue,
                                           String pData, String pMarkerItemType,
                                           String pMarkerPropertyName, Map pExtendedProperties,
                                           String pDuplicationMode)
        throws MarkerException, InvalidMarkerException {

        // throw back an exception if there is no repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"addMarkerToItem", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // A null type falls back to defaultMarkedItemType, which doStartService requires to be
        // set.
        String markedItemType = getMarkedItemType(pMarkedItemType);
        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            MutableRepository repository = getRepository();
            // The item is fetched as mutable because its marker collection is changed and then
            // written back with updateItem.
            MutableRepositoryItem markedItem = MarkerUtils.getMutableRepositoryItem(repository, pMarkedItemId, markedItemType);

            if (markedItem == null) {
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            // The item variant begins and ends its own demarcation while the one begun here is
            // still active.
            RepositoryItem marker = addMarkerToItem (markedItem, pKey, pValue, pData, pMarkerItemType, pMarkerPropertyName, pExtendedProperties, pDuplicationMode);
            // updateItem runs in the same demarcation as the add. It runs even when the marker was
            // not added and null is returned.
            repository.updateItem(markedItem);

            return(marker);
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        finally {
            if (isLoggingDebug()) {
                logDebug("addMarkerToItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }
    }

    //---------------------------------------------------------------------------
    // CREATE A NEW MARKER OBJECT
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Creates a marker item using the repository defined in this class and the marker
     * item type parameter.
     */
    private RepositoryItem createNewMarker(String pMarkerItemType) throws MarkerException {
        if (isLoggingDebug()) {
            logDebug("createNewMarker started");
        }

        if (isLoggingDebug()) {
            logDebug("createNewMarker: markerItemType: " + pMarkerItemType);
        }

        try {
            // get parameters
            String markerItemType = getMarkerItemType(pMarkerItemType);
            MutableRepository repository = getRepository();

            // A null repository is reported as VALUE_CANNOT_BE_DETERMINED rather than as a
            // NullPointerException.
            if (repository == null) {
                String[] msgArgs = {"createNewMarker", "repository"};
                String error = ResourceUtils.getMsgResource("VALUE_CANNOT_BE_DETERMINED",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            // create an item
            MutableRepositoryItem marker = repository.createItem(markerItemType);

            if (isLoggingDebug() && marker != null) {
                logDebug("createNewMarker returning item " + marker.getRepositoryId() );
            }
            // The item is created with the resolved marker item type. It is attached to a marked
            // item only later, by addMarkerItemToItem.
            return(marker);
        }
        catch (RepositoryException exc){
            if (isLoggingError()) {
                logError(exc);
            }
            throw new MarkerException(exc);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Sets the default marker properties: key, value, data and creation date.
     */
    protected void setDefaultMarkerProperties(MutableRepositoryItem pMarkerItem,
                                              String pKey, String pValue, String pData)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("setDefaultMarkerProperties: started");
        }

        // The key is stored whenever it is non-null, even when blank. Value and data are stored
        // only when they are not blank.
        if (pKey != null) {
            pMarkerItem.setPropertyValue("key", pKey);
        }

        // Leaving blank value and data unset keeps them null. A blank value or data argument
        // matches exactly that in compareDefaultPropertyValues and getDefaultPropertyQuery.
        if (!StringUtils.isBlank(pValue)) {
            pMarkerItem.setPropertyValue("value", pValue);
        }

        if (!StringUtils.isBlank(pData)) {
            pMarkerItem.setPropertyValue("data", pData);
        }

        // the creation date is the current time
        long time = System.currentTimeMillis();
        // creationDate is the default sort property for finding the last marker in a Set. Two
        // markers created in the same millisecond have equal sort values.
        Timestamp createDate = new Timestamp(time);
        pMarkerItem.setPropertyValue("creationDate",createDate);

        if (isLoggingDebug()) {
            logDebug("setDefaultMarkerProperties: ended");
        }
    }


    //---------------------------------------------------------------------------
    /**
     * This method will handle setting the marker properties that are user
     * defined - these are called extended properties for the marker.  Each
     * non-null entry of the map is set on the marker; blank strings are
     * skipped.
     */
    protected void setExtendedMarkerProperties(MutableRepositoryItem pMarkerItem,
                                               String pKey, String pValue,
                                               String pData, Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("setExtendedMarkerProperties: called");
        }

        // A null map means there are no extended properties. Required extended properties were
        // already checked in createMarkerItem.
        if (pExtendedProperties == null) {
            return;
        }

        if (pMarkerItem == null) {
            // Create message parameter
            String[] msgArgs = {"setExtendedMarkerProperties", "MarkerItem"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // Iterate the values in the extended properties map.
        Set entries = pExtendedProperties.entrySet();
        Iterator entryIterator = entries.iterator();

        try {

            // Iterate each entry and set its value on the marker
			while (entryIterator.hasNext()) {

                Map.Entry mapEntry = (Map.Entry) entryIterator.next();
                Object entryValue = mapEntry.getValue();
                // Keys are converted with toString and used as property names on the marker.
                String entryKey = mapEntry.getKey().toString();

                // A null map value is skipped, so that property keeps whatever value the marker
                // already has.
                if (entryValue == null) {
                    // skip it do nothing
                }
                else {

                    // Cast as String to make sure it is not blank
                    if (entryValue instanceof String) {
                        // set the property only if it is not blank
                        if (!StringUtils.isBlank((String)entryValue)) {
                            if (isLoggingDebug()) {
                                logDebug("setExtendedMarkerProperties: setting string property " + entryKey + " to " + entryValue);
                            }
                            // Blank strings are skipped like nulls. A required property passed as
                            // "" therefore passes identifyMissingExtendedProperties but is left
                            // unset on the marker.
                            DynamicBeans.setSubPropertyValue(pMarkerItem, entryKey, entryValue);
                        }
                    }
                    else {
                        if (isLoggingDebug()) {
                            logDebug("setExtendedMarkerProperties: setting property " + entryKey + " to " + entryValue);
                        }
                        // Non-string values are set as given. No conversion happens here.
                        DynamicBeans.setSubPropertyValue(pMarkerItem, entryKey, entryValue);
                    }
                }
            }
        }
        catch(PropertyNotFoundException exc) {
            // An unknown property name aborts the loop. Entries set before it stay set on the
            // marker.
            throw new MarkerException(exc);
        }
    }

    //---------------------------------------------------------------------------
    // MARKER OBJECT <-> ITEM COMMON OPERATIONS
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Adds a marker object in the collection specified in the parameter.
     */
    protected void addMarkerToItemsCollection (MutableRepositoryItem pMarkedItem,
                                               RepositoryItem pMarkerItem,
                                               String pMarkerPropertyName) throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("addMarkerToItemsCollection: started");
        }

        // A null item or a null marker is ignored without an error.
        if (pMarkedItem == null || pMarkerItem == null) {
            return;
        }

        // Get the marker property collection
        String markerPropertyName = getMarkerPropertyName(pMarkerPropertyName);
        Collection markers = (Collection) pMarkedItem.getPropertyValue(markerPropertyName);

        // When the item's marker property has no value, nothing is added and no error is raised.
        if(markers == null) {
            return;
        }

        // The owner id is recorded only for Set properties. deleteMarkers reads it to name the
        // marked item in its removal events.
        if (markers instanceof java.util.Set) {
            // storing owner
            ((MutableRepositoryItem) pMarkerItem).setPropertyValue("owner",
                                                                   pMarkedItem.getRepositoryId());
        }
        // A Set ignores a marker it already holds. A List appends it, which makes it the last
        // marker for findLastMarkerOnItem and matchLastMarkerWithKey.
        markers.add(pMarkerItem);

        if (isLoggingDebug()) {
            logDebug("addMarkerToItemsCollection: ended");
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Remove the collection of markers in the collection specified in the parameter.
     */
    protected void removeMarkersFromItemsCollection (MutableRepositoryItem pMarkedItem,
                                                     Collection pMarkerItems,
                                                     String pMarkerPropertyName) throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("removeMarkersFromItemsCollection: started");
        }

        // An empty or null removal collection returns before the property is read. removeAll
        // matches by equals, so callers pass marker items taken from this same item's collection.
        if (pMarkedItem == null || pMarkerItems == null || pMarkerItems.size() == 0) {
            return;
        }

        // Get the marker property collection
        String markerPropertyName = getMarkerPropertyName(pMarkerPropertyName);
        Collection markers = (Collection) pMarkedItem.getPropertyValue(markerPropertyName);

        if(markers == null) {
            return;
        }

        // remove all of the given marker objects from the item
        markers.removeAll(pMarkerItems);

        if (isLoggingDebug()) {
            logDebug("removeMarkersFromItemsCollection: ended");
        }
    }



    //---------------------------------------------------------------------------
    // OTHER UTILITIES
    //---------------------------------------------------------------------------

    //----------------------------------
    /**
     * This method iterates the required extended property names.
     * If the properties do not exist, it adds them to a collection that is returned out.  If
     * all of the required property names are present in the extended properties, this method
     * returns null.
     */
    protected Collection identifyMissingExtendedProperties(String pKey, String pValue, String pData,
                                                           String pMarkerItemType, Map pExtendedProperties) {
        ArrayList missingPropertyNames = null;

        String[] requiredProps = getRequiredExtendedProperties();

        // When no required extended properties are configured, nothing can be missing and null is
        // returned.
        if (requiredProps != null && requiredProps.length > 0) {

            if (pExtendedProperties != null && pExtendedProperties.size() != 0) {
                // Iterate each required property name and determine of any are missing.
                for (int i = 0; i < requiredProps.length; i++) {

                    String propertyName = requiredProps[i];

                    if (propertyName != null) {
                        // Check if it exists in the passed in extended properties - it might be null
                        // if one was passed as null, but the property name needs to be in the map
                        if (!pExtendedProperties.containsKey(propertyName)) {
                            // Presence is tested with containsKey, so an entry whose value is null
                            // counts as present. With required names {"a", "b"} and the map
                            // {a=null}, the result is ["b"].
                            if (missingPropertyNames == null) {
                                missingPropertyNames = new ArrayList();
                            }
                            missingPropertyNames.add(propertyName);
                        }
                    }
                }
            }
            else {
                // A null or empty map reports every configured name, in array order.
                missingPropertyNames = new ArrayList();
                missingPropertyNames.addAll(Arrays.asList(requiredProps));
            }

        }
        // Returns null rather than an empty list when nothing is missing. createMarkerItem relies
        // on the null to decide whether to throw.
        return(missingPropertyNames);
    }


    //---------------------------------------------------------------------------
    // REPLACE DUPLICATE SUPPORT
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Looks for duplicate markers on the item given the passed in marker object.
     */
    protected Collection findDuplicates(RepositoryItem pMarkedItem,
                                        RepositoryItem pMarkerItem,
                                        String pMarkerPropertyName)
        throws MarkerException {

        // this will be returned as the collection of markers on the item that match the passed in marker
        List duplicates = null;

        // The comparator is resolved once from the new marker's key and reused for every existing
        // marker. For a marker with no key, findComparator returns null and isDuplicateMarker
        // throws NO_COMPARATOR_FOUND on the first comparison. An item with no markers still
        // returns null without throwing.
        RepositoryItem currentMarkerItem = null;

        // get the comparator that should be used to check it
        MarkerDuplicateComparator comparator = findComparator(getComparatorKey(pMarkerItem));

        // get the marker collection from the item
        Collection currentMarkerCollection = getMarkerCollectionFromItem(pMarkedItem, pMarkerPropertyName);

        // check each of them to see if they are duplicates
        if (currentMarkerCollection != null && currentMarkerCollection.size() > 0) {

            Iterator currentMarkerIterator = currentMarkerCollection.iterator();
            while (currentMarkerIterator.hasNext()) {
                currentMarkerItem = (RepositoryItem) currentMarkerIterator.next();

                // check and see if the marker is a duplicate
                if (isDuplicateMarker(pMarkerItem, currentMarkerItem, comparator)) {
                    if (duplicates == null) {
                        duplicates = new ArrayList();
                    }
                    duplicates.add(currentMarkerItem);
                }
            }
        }
        // Returns null, not an empty list, when nothing matches. addMarkerItemToItem uses that
        // null to choose an add event over replace events.
        return(duplicates);
    }


    //---------------------------------------------------------------------------
    /**
     * This gives a simple answer of 'yes, duplicates' or 'nope'.
     */
    protected boolean hasDuplicates(RepositoryItem pMarkedItem,
                                    RepositoryItem pMarkerItem,
                                    String pMarkerPropertyName)
        throws MarkerException {

        RepositoryItem currentMarkerItem = null;
        // The comparator is resolved exactly as in findDuplicates, but the scan stops at the first
        // duplicate instead of collecting all of them.
        String comparatorKey = getComparatorKey(pMarkerItem);

        // Find the comparator that is to be used for this marker
        MarkerDuplicateComparator comparator = findComparator(comparatorKey);

        // get the marker collection from the item
        Collection currentMarkers = null;

        currentMarkers = getMarkerCollectionFromItem(pMarkedItem, pMarkerPropertyName);

        // check each of them to see if they are duplicates.  return quickly on first one found.
        if (currentMarkers != null) {
            if (currentMarkers.size() > 0) {

                Iterator currentMarkerIterator = currentMarkers.iterator();
                while (currentMarkerIterator.hasNext()) {
                    currentMarkerItem = (RepositoryItem) currentMarkerIterator.next();

                    // check and see if the marker is a duplicate
                    if (isDuplicateMarker(pMarkerItem, currentMarkerItem, comparator)) {
                        return(true);
                    }
                }
            }
        }
        // An item with no markers, or whose marker property name is unknown, has no duplicates.
        return(false);
    }

    //---------------------------------------------------------------------------
    /**
     * Checks the passed in markers for equality according to the passed in
     * comparator.
     */
    protected boolean isDuplicateMarker (RepositoryItem pMarker1,
                                         RepositoryItem pMarker2,
                                         MarkerDuplicateComparator pComparator)
        throws MarkerException {

        MarkerDuplicateComparator comparator = pComparator;

        // if we were not sent a comparator, we need to go look for it using the marker key.
        if (comparator == null) {
            // The lookup uses the first marker's key. Callers pass the new marker first, so its
            // key picks the comparator.
            comparator = findComparator(getComparatorKey(pMarker1));

            if (comparator == null) {
                String error = ResourceUtils.getMsgResource("NO_COMPARATOR_FOUND",
                                                            "atg.markers.UserResources", sResourceBundle);
                throw new MarkerException(error);
            }
        }

        // The new marker comes first and the existing marker second. A comparator that is not
        // symmetric depends on this order.
        return(comparator.isDuplicateMarker(pMarker1, pMarker2));
    }

    //---------------------------------------------------------------------------
    /**
     * Return the value that can be used to find a comparator: the marker key.
     */
    protected String getComparatorKey(RepositoryItem pMarkerItem) {
        if (pMarkerItem != null) {

            String key = (String) pMarkerItem.getPropertyValue("key");
            return(key);
        }
        return(null);
    }


    //---------------------------------------------------------------------------
    /**
     * Returns the comparator with the matching key. If no comparator is found, it returns the default
     * comparator.
     */
    protected MarkerDuplicateComparator findComparator(String pComparatorKey){

        // A null key returns null without falling back to the default comparator.
        if(pComparatorKey == null) {
            return null;
        }

        MarkerDuplicateComparator comparator = null;

        // Get all of the duplicate markers comparators from the property map
        Map comparators = getMarkerDuplicateComparators();

        // Check for a comparator that was declared using the key name
        if (comparators != null && comparators.size() > 0) {
            // A per-key comparator takes precedence. With a comparator mapped under "viewed",
            // markers with key "viewed" use it, and every other key uses
            // defaultMarkerDuplicateComparator.
            comparator = (MarkerDuplicateComparator) comparators.get(pComparatorKey);

            if (isLoggingDebug()) {
                if (comparator != null){
                    logDebug("findComparator found comparator for type: " + pComparatorKey);
                }
            }
        }

        // If a comparator could not be found using the key, use the default
        if (comparator == null) {
            // doStartService requires a default comparator. A non-null key therefore gets one
            // unless the default was set to null after startup.
            comparator = getDefaultMarkerDuplicateComparator();
        }

        return (comparator);
    }

    //---------------------------------------------------------------------------
    // CREATE MARKER OBJECT UTILITY
    //---------------------------------------------------------------------------

    /**
     * Given key, value, data, markerItemType, and a map of extended properties, this method will
     * create a marker item.  If any required properties are not passed in, they are returned as missing
     * in the exception thrown.
     */
    protected RepositoryItem createMarkerItem(String pKey, String pValue, String pData,
                                              String pMarkerItemType,
                                              Map pExtendedProperties) throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("createMarkerItem: started");
        }

        if (isLoggingDebug()) {
            logDebug("createMarkerItem: pKey: " + pKey + ", pValue: " + pValue + ", pData: " + pData +
                     ", pMarkerItemType: " + pMarkerItemType + ", pExtendedProperties: " +
                     MarkerUtils.stringIt(pExtendedProperties));
        }
        List missingRequiredProps = null;

        // A null key counts as missing. A blank key is not rejected here and is stored as given.
        if (pKey == null) {
            missingRequiredProps = new ArrayList();
            missingRequiredProps.add("Key");
        }

        // Get names of required properties that are missing from the extended properties
        Collection missingExtendedProperties = identifyMissingExtendedProperties(pKey, pValue, pData,
                                                                                 pMarkerItemType,
                                                                                 pExtendedProperties);

        // If missingExtendedProperties list is not null, then not every required property is present.
        if(missingExtendedProperties != null) {

            if(missingRequiredProps == null){
                missingRequiredProps = new ArrayList();
            }

            missingRequiredProps.addAll(missingExtendedProperties);
        }

        // The missing key and the missing required extended properties go into one list, so a
        // single exception names all of them, for example "Key" and "color". Throwing before
        // createNewMarker means a rejected call creates no repository item.
        if (missingRequiredProps != null) {
            String[] msgArgs = {MarkerUtils.stringIt(missingRequiredProps)};
            String error = ResourceUtils.getMsgResource("REQUIRED_PROPS_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // Create a new marker item
        MutableRepositoryItem markerItem =  (MutableRepositoryItem) createNewMarker(pMarkerItemType);

        // Default properties are set before extended ones. An extended entry named key, value,
        // data or creationDate therefore overwrites the default value just set.
        if(markerItem != null) {
            // Set default marker item properties
            setDefaultMarkerProperties(markerItem, pKey, pValue, pData);

            // set extended properties for this marker
            setExtendedMarkerProperties(markerItem, pKey, pValue, pData, pExtendedProperties);
        }

        return(markerItem);
    }



    //---------------------------------------------------------------------------
    // ===========
    // OPERATIONS - FIND MARKER
    // ===========
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * This is the primary findMatchingMarkers() method.  It is used by all of the variations
     * on this method as a core method for finding matching markers.
     */
    public Collection findMatchingMarkers(RepositoryItem pMarkedItem,
                                          String pKey, String pValue, String pData,
                                          String pMarkerPropertyName, Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("findMatchingMarkers: started");
        }

        if (isLoggingDebug()) {
            logDebug("findMatchingMarkers: pKey: " + pKey + ", pValue: " + pValue + ", pData: " + pData +
                     ", pMarkerPropertyName: " + pMarkerPropertyName + ", pExtendedProperties: " +
                     MarkerUtils.stringIt(pExtendedProperties));
        }

        // Throw an exception if the item parameter is null
        if (pMarkedItem == null) {
            String[] msgArgs = {"findMatchingMarkers", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // Get all markers from the item
        Collection markers = getMarkerCollectionFromItem(pMarkedItem, pMarkerPropertyName);

        // A null item throws above. An item whose marker property is null, empty or unknown
        // returns null here rather than an empty collection.
        if (markers != null && markers.size() != 0) {

            Iterator markerIterator = markers.iterator();
            RepositoryItem marker = null;
            Collection returnCollection = null;

            // Iterate over the items collection, checking for matching markers
            while (markerIterator.hasNext()) {
                marker = (RepositoryItem) markerIterator.next();

                // Every marker is compared. A match does not end the loop.
                if (areMarkerPropertiesEqual(marker, pKey, pValue, pData, pExtendedProperties)) {

                    if (isLoggingDebug()) {
                        logDebug("findMatchingMarkers: matching item found: " + marker);
                    }

                    if (returnCollection == null) {
                        // The result type follows the source. A List source gives an ArrayList in
                        // collection order, which matchLastMarkerWithKey relies on to take the
                        // last match. Any other source gives a HashSet.
                        if (markers instanceof List) {
                            returnCollection = new ArrayList(10);
                        }
                        else {
                            returnCollection = new HashSet(10);
                        }
                    }
                    returnCollection.add(marker);
                }
            }

            if (isLoggingDebug()) {
                int totalFound = 0;
                if (returnCollection != null) {
                    totalFound = returnCollection.size();
                }

                logDebug("findMatchingMarkers: " + totalFound + " matching items found");
            }

            // Null when markers exist but none of them match.
            return(returnCollection);
        }

        if (isLoggingDebug()) {
            logDebug("findMatchingMarkers: pMarkedItem " + pMarkedItem + " does not have markers");
        }
        return(null);
    }

    //---------------------------------------------------------------------------
    // FIND MARKERS GIVEN PARENT ITEM ID
    //---------------------------------------------------------------------------
    /**
     * Variation of the findMatchingMarkers() method that accepts the repository id
     * of the parent rather than the item.
     */
    public Collection findMatchingMarkers(String pMarkedItemId, String pKey, String pValue,
                                          String pData, Map pExtendedProperties)
        throws MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(findMatchingMarkers(pMarkedItemId, null, pKey, pValue, pData, null, pExtendedProperties));
    }


    //---------------------------------------------------------------------------
    /**
     * Variation of the findMatchingMarkers() method that accepts parameters
     * controlling the general behavior of marker operations.
     *
     * @param pMarkedItemId         The ID of the repository item
     * @param pMarkedItemType       The item type.  This is optional,
     * @param pKey                  The marker key for which this method is
     *                              looking on the item
     * @param pValue                The marker value for which this method is
     *                              looking on the item
     * @param pData                 The marker data for which this method is
     *                              looking on the item
     * @param pMarkerPropertyName   The name of the property which stores the
     *                              marker items on the item
     * @param pExtendedProperties   The extended property map for which this
     *                              method is looking for on the item
     * @return A marker collection, or null if none match
     * @exception MarkerException for findMatchingMarkers failures
     */

    public Collection findMatchingMarkers(String pMarkedItemId, String pMarkedItemType,
                                          String pKey, String pValue, String pData,
                                          String pMarkerPropertyName, Map pExtendedProperties)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"findMatchingMarkers", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType = getMarkedItemType(pMarkedItemType);

        try {
            // The item is only read, so getItem is enough. A missing item raises ITEM_NOT_FOUND
            // instead of returning null.
            RepositoryItem item = getRepository().getItem(pMarkedItemId, markedItemType);

            if (item == null) {
                // could not find the item for the id param
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            return (findMatchingMarkers(item, pKey, pValue, pData, pMarkerPropertyName, pExtendedProperties));
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
    }

    //---------------------------------------------------------------------------
    // ===========
    // OPERATIONS - REMOVE MARKERS FROM ITEM
    // ===========
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    // REMOVE MARKERS FROM REPOSITORY ITEM OBJECT REFERENCE
    //---------------------------------------------------------------------------

    public int removeMarkersFromItem(MutableRepositoryItem pMarkedItem, String pKey,
                                     String pValue, String pData, String pMarkerPropertyName, Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("removeMarkersFromItem: started");
        }

        if (isLoggingDebug()) {
            logDebug("removeMarkersFromItem: pMarkedItem: " + pMarkedItem + ", pKey: " + pKey + ", pValue: " + pValue + ", pData: " + pData +
                     ", pMarkerPropertyName: " + pMarkerPropertyName + ", pExtendedProperties: " + MarkerUtils.stringIt(pExtendedProperties));
        }

        int removedMarkers = 0;
        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            // The null check sits inside the try so that the demarcation already begun is still
            // ended in finally.
            if (pMarkedItem == null) {
                // throw an exception
                String[] msgArgs = {"removeMarkersFromItem", "Item"};
                String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            // Check for matching items
            Collection matchingItems = findMatchingMarkers(pMarkedItem, pKey, pValue, pData, pMarkerPropertyName, pExtendedProperties);

            // Returns 0, with no event and no change, when nothing matches.
            if (matchingItems == null || matchingItems.size() == 0) {
                return (removedMarkers);
            }
            else {
                if (isLoggingDebug()) {
                    logDebug("removeMarkersFromItem: matching items found: " + MarkerUtils.stringIt(matchingItems));
                }
            }

            // get the marked item type
            String markedItemType = null;

            try {
                RepositoryItemDescriptor itemDescriptor = pMarkedItem.getItemDescriptor();
                markedItemType  = itemDescriptor.getItemDescriptorName();
            }
            catch (RepositoryException exc) {
                throw new MarkerException(exc);
            }

            // contains all of the events for the removed markers
            List removeEvents = null;

            // Create remove events for all of the found markers
            if (isGenerateEvents()) {
                // Events are created before removal, so each one carries the marker's properties
                // as they were when it was removed.
                Iterator matchIterator = matchingItems.iterator();
                RepositoryItem matchingItem = null;

                // create events for all of the matching markers
                while (matchIterator.hasNext()) {
                    matchingItem = (RepositoryItem) matchIterator.next();

                    if (removeEvents == null) {
                        removeEvents = new ArrayList(matchingItems.size());  // allocate a list of the size we need
                    }

                    // create the removed event
                    MarkerRemovedEventMessage removeEvent = createRemovedEventMessage(pMarkedItem.getRepositoryId(),
                                                                                      markedItemType,
                                                                                      pMarkerPropertyName,
                                                                                      matchingItem);
                    if (removeEvent != null) {
                        removeEvents.add(removeEvent);
                    }
                }
            }

            // removes them from the collection of type pMarkerPropertyName
            removeMarkersFromItemsCollection (pMarkedItem,
                                              matchingItems,
                                              pMarkerPropertyName);

            // A synchronization is registered only if at least one event was built. Generators
            // that return null messages leave nothing to register.
            if (removeEvents != null && removeEvents.size() > 0) {
                // Create MarkerEventSynchronization to send removed events
                MarkerEventSynchronization synchronization = new MarkerEventSynchronization(this, null, removeEvents, null); // null for add and replace
                txDem.getTransaction().registerSynchronization(synchronization);
            }

            // return the number that were removed
            removedMarkers = matchingItems.size();
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        catch (RollbackException exc) {
            throw new MarkerException(exc);
        }
        catch (SystemException exc) {
            throw new MarkerException(exc);
        }
        finally {
            if (isLoggingDebug()) {
                logDebug("removeMarkersFromItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }

        // The count is the number of matching markers. It is taken from the separate collection
        // that findMatchingMarkers built, so removing the markers from the item does not change
        // it.
        return (removedMarkers);
    }

    //---------------------------------------------------------------------------
    // REMOVE MARKERS FROM REPOSITORY ITEM REPOSITORY ID REFERENCE
    //
    // Variations of the removeMarkersFromItem() method all of which accept the
    // repository id rather than the item.
    //---------------------------------------------------------------------------

    //----------------------------------
    /**
     * Variation of the removeMarkersFromItem() method that includes the
     * repositoryId with the rest of the marker attributes.
     */
    public int removeMarkersFromItem(String pMarkedItemId, String pKey, String pValue, String pData,
                                     Map pExtendedProperties)
        throws MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(removeMarkersFromItem(pMarkedItemId, null, pKey, pValue, pData, null, pExtendedProperties));
    }

    //----------------------------------
    /**
     * Variation of the removeMarkersFromItem() method that includes the
     * repositoryId with the rest of the marker attributes.
     */
    public int removeMarkersFromItem(String pMarkedItemId, String pMarkedItemType, String pKey,
                                     String pValue, String pData, String pMarkerPropertyName, Map pExtendedProperties)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"removeMarkersFromItem", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType = getMarkedItemType(pMarkedItemType);
        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            MutableRepository repository = getRepository();

            // Grab the parent item from the repository
            MutableRepositoryItem item = MarkerUtils.getMutableRepositoryItem(repository, pMarkedItemId, markedItemType);

            // An id that does not resolve to an item of the resolved type raises ITEM_NOT_FOUND.
            if (item == null) {
                // item is not found in the repository
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            int markerCount = removeMarkersFromItem(item, pKey, pValue, pData, pMarkerPropertyName, pExtendedProperties);
            // The item is written back in the same demarcation, even when nothing was removed.
            repository.updateItem(item);

            return(markerCount);
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        finally {
            if (isLoggingDebug()) {
                logDebug("removeMarkersFromItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Variation of the removeMarkersFromItem() method that removes the matching
     * markers from the default marker property of the item.
     */
    public int removeMarkersFromItem(MutableRepositoryItem pMarkedItem,
                                     String pKey, String pValue,
                                     String pData, Map pExtendedProperties)
        throws MarkerException {

        // A null property name selects defaultMarkerPropertyName.
        return(removeMarkersFromItem(pMarkedItem, pKey, pValue, pData, null, pExtendedProperties));
    }


    //---------------------------------------------------------------------------
    // MARKER REMOVED EVENT MESSAGE UTILITIES
    // - These utility functions will generate MarkerRemovedEventMessage objects
    //   when markers are removed from item(s)
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Utility to create the MarkerRemovedEventMessage object given the parameters
     */
    protected MarkerRemovedEventMessage createRemovedEventMessage(String pMarkedItemId,
                                                                  String pMarkedItemType,
                                                                  String pMarkerPropertyName,
                                                                  RepositoryItem pRemovedMarkerItem)
        throws MarkerException {

        return(createRemovedEventMessage(pMarkedItemId, pMarkedItemType, pMarkerPropertyName, pRemovedMarkerItem, null));
    }

    //---------------------------------------------------------------------------
    /**
     * Utility to create the MarkerRemovedEventMessage object given the parameters
     */
    protected MarkerRemovedEventMessage createRemovedEventMessage(String pMarkedItemId,
                                                                  String pMarkedItemType,
                                                                  String pMarkerPropertyName,
                                                                  RepositoryItem pRemovedMarkerItem,
                                                                  String pSiteId)
        throws MarkerException {

        // Create a MarkerRemovedEventMsg with the base marker event properties set on
        // it and with the markerRemovedData property set.

        // generate method is overridable to allow the use of a different object
        MarkerRemovedEventMessage markerRemovedEventMessage = generateRemoveMessage(); // Get a Marker Removed Message
        // A subclass whose generateRemoveMessage returns null suppresses this event.
        if (markerRemovedEventMessage == null) {
            return (null);
        }

        // this will use the default implementation to set all of the event properties
        if (pSiteId == null) {
            setBaseMarkerEventProperties(pMarkedItemId, pMarkedItemType, pRemovedMarkerItem, pMarkerPropertyName, markerRemovedEventMessage);
        }
        else {
            setBaseMarkerEventProperties(pMarkedItemId, pMarkedItemType, pRemovedMarkerItem, pMarkerPropertyName, markerRemovedEventMessage, pSiteId);
        }

        // Get the "removed marker" info, then create a MarkerData for it and add it to the MarkerRemovedEventMsg
        MarkerData removedMarkerData = createRemovedMarkerData(pRemovedMarkerItem); // Create Removed Marker Data object

        markerRemovedEventMessage.setMarkerRemovedData(removedMarkerData);     // Set the Removed Marker Data on the message

        return (markerRemovedEventMessage);
    }

    //---------------------------------------------------------------------------
    // MARKER REPLACED EVENT MESSAGE UTILITIES
    // - These utility functions will generate MarkerReplacedEventMessage objects
    //   when markers are replaced (duplicates exist, and they are replaced).
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Utility to create the MarkerReplacedEventMessage object given the parameters
     */
    protected MarkerReplacedEventMessage createReplacedEventMessage(String pMarkedItemId,
                                                                    String pMarkedItemType,
                                                                    RepositoryItem pAddedMarkerItem,
                                                                    String pMarkerPropertyName,
                                                                    RepositoryItem pReplacedMarkerItem)
        throws MarkerException {
        return(createReplacedEventMessage(pMarkedItemId, pMarkedItemType, pAddedMarkerItem, pMarkerPropertyName, pReplacedMarkerItem, null));
    }

    //---------------------------------------------------------------------------
    /**
     * Utility to create the MarkerReplacedEventMessage object given the parameters
     */
    protected MarkerReplacedEventMessage createReplacedEventMessage(String pMarkedItemId,
                                                                    String pMarkedItemType,
                                                                    RepositoryItem pAddedMarkerItem,
                                                                    String pMarkerPropertyName,
                                                                    RepositoryItem pReplacedMarkerItem,
                                                                    String pSiteId)
        throws MarkerException {

        // Create a MarkerReplaceEventMsg with the base marker event properties set on
        // it and with the added and replaced marker data set.

        // generate method is overridable to allow the use of a different object
        MarkerReplacedEventMessage markerReplacedEventMessage = generateReplaceMessage(); // Get a Marker Replaced  Message
        // A subclass whose generateReplaceMessage returns null suppresses the event.
        // addMarkerItemToItem skips null messages.
        if (markerReplacedEventMessage == null) {
            return (null);
        }

        // this code will use the default implementation
        if (pSiteId == null) {
            // The base properties, including the profile, come from the replaced marker. The added
            // marker appears only as markerAddedData.
            setBaseMarkerEventProperties(pMarkedItemId, pMarkedItemType, pReplacedMarkerItem, pMarkerPropertyName, markerReplacedEventMessage);
        }
        else {
            setBaseMarkerEventProperties(pMarkedItemId, pMarkedItemType, pReplacedMarkerItem, pMarkerPropertyName, markerReplacedEventMessage, pSiteId);
        }

        // Create the added marker data from the "added marker", and set in the replaced marker msg
        MarkerData addedMarkerData = createAddedMarkerData(pAddedMarkerItem);
        markerReplacedEventMessage.setMarkerAddedData(addedMarkerData);

        // Create the replaced marker data from the "replaced marker" and set it to the replaced marker event property.
        MarkerData replacedMarkerData = createReplacedMarkerData(pReplacedMarkerItem);
        markerReplacedEventMessage.setMarkerReplacedData(replacedMarkerData);

        return (markerReplacedEventMessage);
    }

    //---------------------------------------------------------------------------
    // MARKER ADDED EVENT MESSAGE UTILITIES
    // - These utility functions will generate MarkerAddedEventMessage objects
    //   when markers are added to item(s) - specifically for when a duplicate
    //   does not exist and there is no replace required
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Utility to create the MarkerAddedEventMessage object given the parameters
     */
    protected MarkerAddedEventMessage createAddedEventMessage(String pMarkedItemId,
                                                              String pMarkedItemType,
                                                              String pMarkerPropertyName,
                                                              RepositoryItem pAddedMarkerItem)
        throws MarkerException {

        return(createAddedEventMessage(pMarkedItemId, pMarkedItemType, pMarkerPropertyName, pAddedMarkerItem, null));
    }

    protected MarkerAddedEventMessage createAddedEventMessage(String pMarkedItemId,
                                                              String pMarkedItemType,
                                                              String pMarkerPropertyName,
                                                              RepositoryItem pAddedMarkerItem,
                                                              String pSiteId)
        throws MarkerException {

        // Create a MarkerAddedEventMsg with the base marker event properties set on
        // it and with the markerAddedData property set.

        // generate method is overridable to allow the use of a different object
        MarkerAddedEventMessage markerAddedEventMessage = generateAddMessage(); // Get a Marker Added Message
        // A null message from generateAddMessage suppresses the add event.
        if (markerAddedEventMessage == null) {
            return (null);
        }

        // without a site id the current site is used
        if (pSiteId == null) {
            setBaseMarkerEventProperties(pMarkedItemId, pMarkedItemType, pAddedMarkerItem, pMarkerPropertyName, markerAddedEventMessage);
        }
        else {
            setBaseMarkerEventProperties(pMarkedItemId, pMarkedItemType, pAddedMarkerItem, pMarkerPropertyName, markerAddedEventMessage, pSiteId);
        }

        // create an add message
        MarkerData addedMarkerData = createAddedMarkerData(pAddedMarkerItem); // Create Added Marker Data object
        markerAddedEventMessage.setMarkerAddedData(addedMarkerData); // Set the Added Marker Data on the message

        return (markerAddedEventMessage);
    }

    //---------------------------------------------------------------------------
    // BASE MARKER EVENT MESSAGE UTILITES
    // - These utility functions will generate generic MarkerEventMessage objects.
    //   These functions are all called by "higher level" utility methods
    //   implemented above.
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /** Set the base marker event properties on the MarkerEventMsg parameter
       given the parameter values.
     */
    protected void setBaseMarkerEventProperties(String pMarkedItemId,
                                                String pMarkerItemType,
                                                RepositoryItem pMarkerItem,
                                                String pMarkerPropertyName,
                                                MarkerEventMessage pMessage)

        throws MarkerException {

        // A null site id makes the six-argument variant store the current site context's id.
        setBaseMarkerEventProperties(pMarkedItemId, pMarkerItemType, pMarkerItem, pMarkerPropertyName, pMessage, null);
    }

    //---------------------------------------------------------------------------
    /** Set the base marker event properties on the MarkerEventMsg parameter
     */
    protected void setBaseMarkerEventProperties(String pMarkedItemId,
                                                String pMarkerItemType,
                                                RepositoryItem pMarkerItem,
                                                String pMarkerPropertyName,
                                                MarkerEventMessage pMessage,
                                                String pSiteId)

        throws MarkerException {

        // Set current parent sessionId from the current request
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

        // Session ids are set only while there is a current request. Outside one they stay unset.
        if (request != null) {
            String parentSessionId = ServletUtil.getParentSessionId(ServletUtil.getCurrentRequest());
            if (parentSessionId != null) {
                pMessage.setParentSessionId(parentSessionId);
            }

            // Set current sessionId
            HttpSession session = request.getSession();
            if (session != null) {
                pMessage.setSessionId(session.getId());
            }
        }

        // Set the Marker Repository Name
        String repositoryName = null;

        if (getRepository() != null) {
            repositoryName = getRepository().getRepositoryName();
        }
        if (repositoryName != null) {
            pMessage.setRepositoryName(repositoryName);
        }

        // Set the user profile Id property - if there is one,
        String profileId = getMarkerEventProfileId(pMarkedItemId, pMarkerItemType, pMarkerItem);
        // The profile id comes from getMarkerEventProfileId, which by default uses the current
        // user profile.
        if (profileId != null) {
            pMessage.setProfileId(profileId);
        }

        // id of the marked item
        if (pMarkedItemId != null) {
            pMessage.setMarkedItemId(pMarkedItemId);
        }

        // type of the marked item
        if (pMarkerItemType != null) {
            // Callers pass the marked item's type in this parameter, and it is stored as the
            // message's markedItemType.
            pMessage.setMarkedItemType(pMarkerItemType);
        }

        // name of the marker property
        if (pMarkerPropertyName != null) {
            // Add, replace and remove events pass the caller's property name. That name is null
            // when the default property is used, so this stays unset. deleteMarkers passes the
            // resolved name.
            pMessage.setMarkerPropertyName(pMarkerPropertyName);
        }

        // Set the current system time as the event date
        pMessage.setEventDate(new java.sql.Timestamp(System.currentTimeMillis()));

        // Set the Site Id
        if(pSiteId != null) {
            // An explicit site id takes precedence. The event date set just above records when the
            // message was built during the operation, not when it is sent.
            pMessage.setSiteId(pSiteId);
        }
        else {
            pMessage.setSiteId(SiteContextManager.getCurrentSiteId());

	        if (isLoggingDebug()) {
				logDebug("Setting siteId of " + pMarkerItemType + "event to current context site id: " +
						 SiteContextManager.getCurrentSiteId());
			}
        }
    }

    //---------------------------------------------------------------------------
    // Override these methods in order to send a different class of object for
    // marker events.
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /** Generate a MarkerAddedEventMessage object to handle the
     * added marker event messages when markers are added to items.
     */
    protected MarkerAddedEventMessage generateAddMessage () {

        return (new MarkerAddedEventMessage());
    }

    //---------------------------------------------------------------------------
    /** Generate a MarkerRemovedEventMessage object to handle the
     * removed marker event messages when markers are removed from items.
     */
    protected MarkerRemovedEventMessage generateRemoveMessage () {

        return (new MarkerRemovedEventMessage());
    }

    //---------------------------------------------------------------------------
    /** Generate a MarkerReplacedEventMessage object to handle the
     * replaced marker event messages when new duplicate markers are added
     * to items.
     */
    protected MarkerReplacedEventMessage generateReplaceMessage () {

        return (new MarkerReplacedEventMessage());
    }

    //---------------------------------------------------------------------------
    /** Generate a MarkerData object to handle added, removed and replaced
     * markers in event messages.
     */
    protected MarkerData generateMarkerData () {

        return (new MarkerData());
    }

    //---------------------------------------------------------------------------
    // MARKER DATA CONSTRUCTION UTILITES
    // Utilites that simplify the construction of marker data objects for
    // event messages
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /** Create a MarkerData object for the Added Marker data object as part
     *  of a MarkerAddedEventMessage.
     */
    protected MarkerData createAddedMarkerData (RepositoryItem pAddedMarkerItem) throws MarkerException {

        MarkerData data;

        // create the added marker data
        data = generateMarkerData(); // get marker data object
        // The content built here is identical to createRemovedMarkerData and
        // createReplacedMarkerData. Each of the three can be overridden on its own.
        setBaseMarkerData(pAddedMarkerItem, data);             // Populate base properties on object
        setExtendedMarkerData(pAddedMarkerItem, data);         // Populate extended properties on object

        return (data);
    }

    //---------------------------------------------------------------------------
    /** Create a MarkerData object for the Removed Marker data object as part
     *  of a MarkerRemovedEventMessage.
     */
    protected MarkerData createRemovedMarkerData (RepositoryItem pRemovedMarkerItem) throws MarkerException {

        MarkerData data;

        // create the removed marker data
        data = generateMarkerData(); // get marker data object
        setBaseMarkerData(pRemovedMarkerItem, data);             // Populate base properties on object
        setExtendedMarkerData(pRemovedMarkerItem, data);         // Populate extended properties on object

        return (data);
    }

    //---------------------------------------------------------------------------
    /** Create a MarkerData object for the Replaced Marker data object as part
     *  of a MarkerReplacedEventMessage.  The object gets populated using the
     *  current property values of the replaced marker item.
     */
    protected MarkerData createReplacedMarkerData (RepositoryItem pReplacedMarkerItem) throws MarkerException {

        MarkerData data;

        // create the replaced marker data
        data = generateMarkerData(); // get marker data object
        setBaseMarkerData(pReplacedMarkerItem, data);             // Populate base properties on object
        setExtendedMarkerData(pReplacedMarkerItem, data);         // Populate extended properties on object

        return (data);
    }

    //---------------------------------------------------------------------------
    /** Set all of the base MarkerData properties on the MarkerData object parameter
     */
    protected void setBaseMarkerData (RepositoryItem pMarkerItem,
                                      MarkerData pMarkerData)

        throws MarkerException {

        // A missing marker or data object leaves the data untouched.
        if (pMarkerItem == null || pMarkerData == null) {
            return;
        }

        String markerItemId;   // Id of marker item and type of marker item
        String markerItemType;

        String key;            // The base set of properties contained on a marker
        String value;
        String data;

        java.sql.Timestamp creationDate;

        // -------------------------------------
        // Basic marker data
        // -------------------------------------


        // Marker item Id
        markerItemId = pMarkerItem.getRepositoryId();
        if (markerItemId != null) {
            pMarkerData.setMarkerItemId(markerItemId);
        }

        // Marker item type
        try {
            RepositoryItemDescriptor descriptor = pMarkerItem.getItemDescriptor();
            markerItemType  = descriptor.getItemDescriptorName();

            if (markerItemType != null) {
                pMarkerData.setMarkerItemType(markerItemType);
            }
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }

        // Marker base properties - Key, value, data
        key = (String) pMarkerItem.getPropertyValue("key");
        // The casts assume key, value and data are Strings. Properties that are null are left
        // unset on the data.
        if (key != null) {
            pMarkerData.setKey(key);
        }

        value = (String) pMarkerItem.getPropertyValue("value");
        if (value != null) {
            pMarkerData.setValue(value);
        }

        data = (String) pMarkerItem.getPropertyValue("data");
        if (data != null) {
            pMarkerData.setData(data);
        }

        // setDefaultMarkerProperties writes creationDate as a java.sql.Timestamp, so this cast
        // holds for markers created by this class.
        creationDate = (Timestamp) pMarkerItem.getPropertyValue("creationDate");
        if (creationDate != null) {
            pMarkerData.setCreateDate(creationDate);
        }
    }

    //---------------------------------------------------------------------------
    /** Set any extended MarkerData properties on the MarkerData object parameter
     *  Override this method to set extended property values on the marker data
     *  passed in.  The default implementation does nothing.
     */
    protected void setExtendedMarkerData (RepositoryItem pMarkerItem,
                                          MarkerData pMarkerData)

        throws MarkerException {
    }

    //---------------------------------------------------------------------------
    // MARKER UTILITES
    // Utilities used in marker operations
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Return the user id for the user profile associated with the marker operation.
     * This default implementation uses the current user profile.
     */
    protected String getMarkerEventProfileId (String pMarkedItemId,
                                              String pMarkedItemType,
                                              RepositoryItem pMarkerItem) {

        String                id = null;
        RepositoryItem        profile;

        // Get the current user profile
        profile = ServletUtil.getCurrentUserProfile();
        // Without a current profile, the id stays null and the event gets no profile id.
        if (profile != null) {
            id = profile.getRepositoryId();
        }

        return (id);
    }

    //---------------------------------------------------------------------------
    // ===========
    // OPERATIONS - REMOVE ALL MARKERS FROM ITEM
    // ===========
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Removes all of the markers from the passed in item.
     *
     * @param pMarkerPropertyName The name of the property which stores the
     * marker items on the item
     *
     * @return The number of markers that were removed
     * @exception MarkerException for removeAllMarkersFromItem failures
     */
    public int removeAllMarkersFromItem(MutableRepositoryItem pMarkedItem, String pMarkerPropertyName)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("removeAllMarkersFromItem: started");
        }

        int removedMarkers = 0;
        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            if (pMarkedItem == null) {
                String[] msgArgs = {"removeAllMarkersFromItem", "Item"};
                String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            if (isLoggingDebug()) {
                logDebug("removeAllMarkersFromItem: pMarkedItem: " + pMarkedItem +
                         ", pMarkerPropertyName: " + pMarkerPropertyName);
            }

            // first thing, get markers from the collection on the item.
            Collection markers = getAllMarkersFromItem(pMarkedItem, pMarkerPropertyName);

            // getAllMarkersFromItem returns a copy, so the events below and the count at the end
            // read a collection that removing markers from the item does not shrink.
            if (markers == null) {
                return(removedMarkers);
            }
            if (markers.size() == 0) {
                return(removedMarkers);
            }

            // get the marked item type
            String markedItemType = null;

            try {
                RepositoryItemDescriptor itemDescriptor = pMarkedItem.getItemDescriptor();
                markedItemType  = itemDescriptor.getItemDescriptorName();
            }
            catch (RepositoryException exc) {
                throw new MarkerException(exc);
            }

            // Create MarkerRemovedEventMsg for each marker and register them with the transaction
            if (isGenerateEvents()) {
                // now create removed events since markers are being removed
                List removeEvents = new ArrayList(markers.size());

                // create a removed event for each marker to remove
                Iterator markerIterator = markers.iterator();
                RepositoryItem marker = null;
                while (markerIterator.hasNext()) {

                    MarkerRemovedEventMessage removeMsg;
                    marker = (RepositoryItem) markerIterator.next();

                    removeMsg = createRemovedEventMessage(pMarkedItem.getRepositoryId(),
                                                          markedItemType,
                                                          pMarkerPropertyName,
                                                          marker);
                    if (removeMsg != null) {
                        removeEvents.add(removeMsg);
                    }
                }

                // Create MarkerEventSynchronization to send removed events and register it with the TX
                MarkerEventSynchronization synchronization = new MarkerEventSynchronization(this, null, removeEvents, null); // null for add and replace
                // When events are on, the synchronization is registered even if every generated
                // message was null and the list is empty.
                txDem.getTransaction().registerSynchronization(synchronization);
            }

            // removes them from the collection of type pMarkerPropertyName
            removeMarkersFromItemsCollection (pMarkedItem,
                                              markers,
                                              pMarkerPropertyName);

            // The count comes from the copy, so it is the number of markers the item held before
            // removal.
            removedMarkers = markers.size();
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        catch (RollbackException exc) {
            throw new MarkerException(exc);
        }
        catch (SystemException exc) {
            throw new MarkerException(exc);
        }
        finally{
            if (isLoggingDebug()) {
                logDebug("removeAllMarkersFromItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                // A failure to end the demarcation is logged and rethrown as MarkerException, as
                // in the other entry points.
                if (isLoggingError()) {
                    logError(exc);
                }
                throw new MarkerException(exc);
            }
        }

        return(removedMarkers);
    }

    //---------------------------------------------------------------------------
    /**
     * Removes all markers from the item specified.  Uses
     * the default marker property name and marked item type on the manager.
     *
     * @param pMarkedItemId The repository item Id of the parent object
     * @return The number of markers that were removed
     * @exception MarkerException for removeAllMarkersFromItem failures
     */
    public int removeAllMarkersFromItem(String pMarkedItemId)
        throws MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(removeAllMarkersFromItem(pMarkedItemId, null, null));
    }

    //---------------------------------------------------------------------------
    /**
     * Removes all markers from the item specified.
     *
     * @param pMarkedItemId        The repository item Id of the parent object
     * @param pMarkedItemType      The repository type of the parent object.  This
     * type will be used to look up the correct item in the marker manager
     * repository.  If no type is specified, it uses the configured default.
     * @param pMarkerPropertyName  The name of the property which stores the
     * marker items on the item
     *
     * @return The number of markers that were removed
     * @exception MarkerException for removeAllMarkersFromItem failures
     */
    public int removeAllMarkersFromItem(String pMarkedItemId, String pMarkedItemType, String pMarkerPropertyName)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"removeAllMarkersFromItem", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType   = getMarkedItemType(pMarkedItemType);
        TransactionDemarcation txDem = null;

        try {
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            MutableRepository repository = getRepository();

            // Grab the parent item from the repository
            MutableRepositoryItem item = MarkerUtils.getMutableRepositoryItem(repository, pMarkedItemId, markedItemType);

            if (item == null) {
                // item is not found in the repository
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            // Remove the markers from the item
            int markerCount = removeAllMarkersFromItem(item, pMarkerPropertyName);
            // The item is written back in the same demarcation as the removal.
            repository.updateItem(item); // update the repository
            return(markerCount);
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
        finally {
            if (isLoggingDebug()) {
                logDebug("removeAllMarkersFromItem: ended");
            }
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Removes all markers from the item parameter.
     *
     * @param pMarkedItem         The repository item from which the markers will
     *                            be removed from
     * @return                    The number of markers that were removed
     * @exception MarkerException for removeAllMarkersFromItem failures
     */

    public int removeAllMarkersFromItem(MutableRepositoryItem pMarkedItem)
        throws MarkerException {

        // Null selects defaultMarkerPropertyName.
        return(removeAllMarkersFromItem(pMarkedItem, (String)null));
    }

    //---------------------------------------------------------------------------
    // ===========
    // UTILITIES - COMPARE MARKER PROPERTIES
    // ===========
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Compares the properties of the marker for equality
     */
    protected boolean areMarkerPropertiesEqual (RepositoryItem pMarkerItem,
                                                String pKey,
                                                String pValue,
                                                String pData,
                                                Map pExtendedProperties)
        throws MarkerException {

        // first compare the default property values
        if (!compareDefaultPropertyValues(pMarkerItem, pKey, pValue, pData)) {
            return (false);
        }
        else {
            // Compare extended properties
            if (!compareExtendedPropertyValues(pMarkerItem, pExtendedProperties)) {
                return(false);
            }
        }

        return(true);
    }

    //---------------------------------------------------------------------------
    /**
     * return true if all of the properties match
     */
    protected boolean compareDefaultPropertyValues (RepositoryItem pMarkerItem,
                                                    String pKey,
                                                    String pValue,
                                                    String pData) {

        if (isLoggingDebug()) {
            logDebug("compareDefaultPropertyValues started");
        }

        // compare the key
        if (StringUtils.isBlank(pKey)) {
            // Key, value and data each follow one rule. A blank argument matches only a null
            // property. "!_anyvalue_!" matches anything. Any other argument must equal the
            // property exactly. For example, key "k", value null and data "!_anyvalue_!" match
            // markers with key "k", no value and any data.
            String key = (String) pMarkerItem.getPropertyValue("key");
            // A marker stored with a blank but non-null key does not match a blank key argument.
            if (key != null) {
                if (isLoggingDebug()) {
                    logDebug("marker key did not compare because it has a value that should be null. value is " + key);
                }
                return(false);
            }
        }
        else {
            // The wildcard is recognised only as this exact, case-sensitive string.
            if (!pKey.equals("!_anyvalue_!")) {
                String key = (String) pMarkerItem.getPropertyValue("key");
                // A marker without a key never matches a key argument that is neither blank nor
                // the wildcard.
                if (key == null || !key.equals(pKey)) {
                    if (isLoggingDebug()) {
                        logDebug("marker key did not compare on equals");
                    }
                    return(false);
                }
            }
        }

        // compare the value
        if (StringUtils.isBlank(pValue)) {
            String value = (String) pMarkerItem.getPropertyValue("value");
            if (value != null) {

                if (isLoggingDebug()) {
                    logDebug("marker value did not compare because it has a value that should be null. value is " + value);
                }
                return(false);
            }
        }
        else {
            if (!pValue.equals("!_anyvalue_!")) {
                String value = (String) pMarkerItem.getPropertyValue("value");
                if (value == null || !value.equals(pValue)) {
                    if (isLoggingDebug()) {
                        logDebug("marker value did not compare on equals");
                    }
                    return(false);
                }
            }
        }

        // compare the data
        if (StringUtils.isBlank(pData)) {
            String data = (String) pMarkerItem.getPropertyValue("data");
            if (data != null) {
                if (isLoggingDebug()) {
                    logDebug("marker data did not compare because it has a value that should be null. value is " + data);
                }
                return(false);
            }
        }
        else {
            if (!pData.equals("!_anyvalue_!")) {

                String data = (String) pMarkerItem.getPropertyValue("data");
                if (data == null || !data.equals(pData)) {
                    if (isLoggingDebug()) {
                        logDebug("marker data did not compare on equals");
                    }
                    return(false);
                }
            }
        }

        if (isLoggingDebug()) {
            logDebug("compareDefaultPropertyValues returned: true");
        }

        return(true);
    }

    //---------------------------------------------------------------------------
    /**
     * Compare the properties that are defined in the map
     */
    protected boolean compareExtendedPropertyValues(RepositoryItem pMarkerItem, Map pExtendedProperties)
        throws MarkerException{

        if (isLoggingDebug()) {
            logDebug("compareExtendedPropertyValues: called");
        }

        if (pMarkerItem == null) {
            String[] msgArgs = {"compareExtendedPropertyValues", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // No values to check - continue
        if (pExtendedProperties == null || pExtendedProperties.size() == 0) {
            // A null or empty map matches every marker. This is how key-only lookups ignore
            // extended properties.
            return(true);
        }

        Set entries = pExtendedProperties.entrySet();
        Iterator entryIterator = entries.iterator();
        boolean compared = true;

        try {
            // iterate over all of the values in the map
            while (entryIterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) entryIterator.next();

                // Keys must be Strings here; any other key type throws ClassCastException. Each
                // key is read as a property name on the marker.
                String entryKey = (String) mapEntry.getKey();
                Object entryValue = mapEntry.getValue();

                // The property is read before the null checks. An unknown name therefore throws
                // PropertyNotFoundException, wrapped as MarkerException, even when the map value
                // is null.
                Object propertyValue = DynamicBeans.getSubPropertyValue(pMarkerItem, entryKey);

                // A null map value matches only a null property.
                if (entryValue == null) {
                    if (propertyValue != null) {
                        if (isLoggingDebug()) {
                            logDebug("compareExtendedPropertyValues: entryValue is null and propertyValue is not - compare false");
                        }
                        compared = false;
                    }
                }
                else {
                    if (propertyValue == null) {
                        if (isLoggingDebug()) {
                            logDebug("compareExtendedPropertyValues: entryValue is not null and propertyValue is  compare false");
                        }
                        compared = false;
                    }
                    else {
                        if (entryValue instanceof String) {
                            // A blank string never matches. A null property already failed above,
                            // and a non-null one fails here. setExtendedMarkerProperties never
                            // stores blank strings either.
                            if (((String)entryValue).trim().length() == 0) {
                              if (isLoggingDebug()) {
                                  logDebug("compareExtendedPropertyValues: entryValue is a zero length string and propertyValue is not null - compare false");
                              }
                                compared = false;
                            }
                            else if ( !((String)entryValue).equals("!_anyvalue_!") )  {
                              // The wildcard string matches any non-null property but not a null
                              // one. Otherwise equality is the property value's equals, so an
                              // Integer 5 does not match the string "5".
                              if (!propertyValue.equals(entryValue)) {
                                if (isLoggingDebug()) {
                                  logDebug("compareExtendedPropertyValues: propertyValue: " + propertyValue + " did not compare to entryValue: " + entryValue);
                                }
                                compared = false;
                              }
                            }
                        }
                        else {
                            if (!propertyValue.equals(entryValue)) {
                                if (isLoggingDebug()) {
                                  logDebug("compareExtendedPropertyValues: propertyValue: " + propertyValue + " did not compare to entryValue: " + entryValue);
                                }
                                compared = false;
                            }
                        }
                    }
                }

                if (compared == false) {
                    if (isLoggingDebug()) {
                        logDebug("compareExtendedPropertyValues: property did not match: " + entryKey);
                    }
                    // The scan stops at the first property that differs.
                    break;
                }
            }
        }
        catch (PropertyNotFoundException exc) {
            throw new MarkerException(exc);
        }

        if (isLoggingDebug()) {
            logDebug("compareExtendedPropertyValues: returning: " + compared);
        }

        return(compared);
    }


    //---------------------------------------------------------------------------
    // ===========
    // OPERATIONS - HAS MARKER QUERY
    // ===========
    //---------------------------------------------------------------------------
    /**
     * Returns true if the item has a marker matching the given properties.
     */
    public boolean hasMarker(RepositoryItem pMarkedItem,
                             String pKey, String pValue,
                             String pData, String pMarkerPropertyName,
                             Map pExtendedProperties) throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("hasMarker: started");
        }

        if (isLoggingDebug()) {
            logDebug("hasMarker: pMarkedItem: " + pMarkedItem + ", pKey: " + pKey + ", pValue: " + pValue + ", pData: " + pData +
                     ", pMarkerPropertyName: " + pMarkerPropertyName + ", pExtendedProperties: " + MarkerUtils.stringIt(pExtendedProperties));
        }

        // Check for null parameters
        if (pMarkedItem == null) {
            String[] msgArgs = {"hasMarker", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // Get the item's markers property
        Collection markers = getMarkerCollectionFromItem(pMarkedItem, pMarkerPropertyName);

        // An item whose marker property is null, empty or unknown has no matching marker.
        if (markers != null && markers.size() != 0) {

            RepositoryItem marker = null;
            Iterator markerIterator = markers.iterator();

            // Iterate the markers, and match on properties
            while (markerIterator.hasNext()) {
                marker = (RepositoryItem) markerIterator.next();

                if (areMarkerPropertiesEqual(marker, pKey, pValue, pData, pExtendedProperties)) {

                    if (isLoggingDebug()) {
                        logDebug("hasMarkers: pMarkedItem " + pMarkedItem + " has a matching marker " + marker.getRepositoryId());
                    }

                    // Returns at the first match, without comparing the remaining markers.
                    return(true);
                }
             }

            return(false);
        }

        if (isLoggingDebug()) {
            logDebug("hasMarkers: pMarkedItem " + pMarkedItem + " does not have markers");
        }
        return(false);
    }


    //---------------------------------------------------------------------------
    /**
     * Returns true if the item has a marker matching the given properties.
     */
    public boolean hasMarker(String pMarkedItemId, String pKey,
                             String pValue, String pData, Map pExtendedProperties)
        throws  MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(hasMarker(pMarkedItemId, null, pKey, pValue, pData, null, pExtendedProperties));
    }

    //---------------------------------------------------------------------------
    /**
     * Returns true if the item has a marker matching the given properties.  This version
     * takes all of the parameters.
     *
     * @param pMarkedItemId   The ID of the repository item
     * @param pMarkedItemType The item type.  This is optional,
     * @param pKey            The marker key for which this method is looking on
     *                        the item
     * @param pValue          The marker value for which this method is looking
     *                        on the item
     * @param pData           The marker data for which this method is looking on
     *                        the item
     * @param pMarkerPropertyName The name of the property which stores the
     * marker items on the item
     * @param pExtendedProperties The extended property map for which this method
     *                            is looking for on the item
     * @return True if a marker exists with the same properties
     */
    public boolean hasMarker(String pMarkedItemId, String pMarkedItemType, String pKey,
                             String pValue, String pData, String pMarkerPropertyName,
                             Map pExtendedProperties)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"hasMarker", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType = getMarkedItemType(pMarkedItemType);

        try {
            RepositoryItem item = getRepository().getItem(pMarkedItemId, markedItemType);

            if (item == null) {
                // could not find the item for the id param
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            return (hasMarker(item, pKey, pValue, pData, pMarkerPropertyName, pExtendedProperties));
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Returns true if the item has a marker matching the given properties.  This variation
     * of the method accepts fewer parameters than the other variations of the
     * method and uses the default marker property name.
     */
    public boolean hasMarker(RepositoryItem pMarkedItem, String pKey,
                             String pValue, String pData,
                             Map pExtendedProperties)
        throws MarkerException {

        // A null property name selects defaultMarkerPropertyName.
        return(hasMarker(pMarkedItem, pKey, pValue, pData, null, pExtendedProperties));
    }

    //---------------------------------------------------------------------------
    // ===========
    // OPERATIONS - MATCH LAST MARKER
    // ===========
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    // Match the last marker with the given key against the other parameters.
    //---------------------------------------------------------------------------
    public RepositoryItem matchLastMarkerWithKey(RepositoryItem pMarkedItem,
                                                 String pKey, String pValue,
                                                 String pData, String pMarkerPropertyName,
                                                 Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("matchLastMarkerWithKey: started");
        }

        if (isLoggingDebug()) {
            logDebug("matchLastMarkerWithKey: pMarkedItem: " + pMarkedItem + ", pKey: " + pKey + ", pValue: " + pValue + ", pData: "
                     + pData + ", pMarkerPropertyName: " + pMarkerPropertyName + ", pExtendedProperties: "
                     + MarkerUtils.stringIt(pExtendedProperties));
        }

        // Check for null parameters
        if (pMarkedItem == null) {
            String[] msgArgs = {"matchLastMarkerWithKey", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // key parameter must be set (to use this method)
        if (pKey != null && pKey.trim().length() != 0) {

            // find all markers with the key, regardless of value and data
            Collection matchingMarkers = findMatchingMarkers(pMarkedItem, pKey, "!_anyvalue_!", "!_anyvalue_!", pMarkerPropertyName, null);

            // Only the key narrows the candidates. Value, data and extended properties are then
            // checked against the last candidate alone. With markers "k"/"A" followed by "k"/"B"
            // in a List, asking for value "A" returns null, because the last "k" marker has value
            // "B".
            if (matchingMarkers != null && matchingMarkers.size() > 0) {

                // a set has no order, so it is sorted to get the last marker
                RepositoryItem lastMarker = null;

                // A Set result has no order, so the candidates are sorted ascending by
                // defaultMarkerSortPropertyName and the last one is taken. For a List result, the
                // last position in the item's list is used.
                if (matchingMarkers instanceof Set) {

                    Object[] sortedItems = createSortedArrayOfMarkers(matchingMarkers, null);

                    if (sortedItems != null) {
                        // The sorted array has the same size as the candidates, which was checked
                        // to be above zero, so the last index exists.
                        lastMarker = (RepositoryItem) sortedItems[sortedItems.length-1]; // get last marker
                    }

                }
                else {
                    // if it is a list, we just grab the last marker in the collection

                    lastMarker = (RepositoryItem) ((List)matchingMarkers).get(matchingMarkers.size() -1);
                }

                // check the value and/or data if they were sent in
                if (areMarkerPropertiesEqual(lastMarker, pKey, pValue, pData, pExtendedProperties)) {

                    if (isLoggingDebug()) {
                        logDebug("matchLastMarkerWithKey: returning " +lastMarker.getRepositoryId());
                    }

                    return(lastMarker);
                }
            }
            // Null when no marker has the key, or when the last one fails the other criteria.
            return(null);
        }

        // throw an exception
        String[] msgArgs = {"matchLastMarkerWithKey", "Key"};
        String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                    "atg.markers.UserResources",
                                                    sResourceBundle, msgArgs);
        // Reached for a null key or a key that is blank after trimming.
        throw new MarkerException(error);
    }


    //---------------------------------------------------------------------------
    // Match the last marker with the given key against the other parameters.
    //---------------------------------------------------------------------------
    public RepositoryItem matchLastMarkerWithKey(String pMarkedItemId,
                                                 String pKey, String pValue,
                                                 String pData, Map pExtendedProperties)
        throws MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(matchLastMarkerWithKey(pMarkedItemId, null, pKey, pValue,
                                      pData, null, pExtendedProperties));
    }

    //---------------------------------------------------------------------------
    // Match the last marker with the given key against the other parameters.
    //---------------------------------------------------------------------------
    public RepositoryItem matchLastMarkerWithKey(String pMarkedItemId, String pMarkedItemType,
                                                 String pKey, String pValue,
                                                 String pData, String pMarkerPropertyName,
                                                 Map pExtendedProperties)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"matchLastMarkerWithKey", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType = getMarkedItemType(pMarkedItemType);

        try {
            RepositoryItem item = getRepository().getItem(pMarkedItemId, markedItemType);

            if (item == null) {
                // could not find the item for the id param
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            return (matchLastMarkerWithKey(item, pKey, pValue, pData, pMarkerPropertyName, pExtendedProperties));
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
    }

    public RepositoryItem matchLastMarkerWithKey(RepositoryItem pMarkedItem,
                                                 String pKey, String pValue,
                                                 String pData, Map pExtendedProperties)
        throws MarkerException {

        return(matchLastMarkerWithKey(pMarkedItem, pKey, pValue, pData, null, pExtendedProperties));
    }

    //---------------------------------------------------------------------------
    // Match the last marker on the item.
    //---------------------------------------------------------------------------
    public RepositoryItem matchLastMarker(RepositoryItem pMarkedItem,
                                          String pKey, String pValue,
                                          String pData, String pMarkerPropertyName,
                                          Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("matchLastMarker: started");
        }

        if (isLoggingDebug()) {
            logDebug("matchLastMarker: pMarkedItem: " + pMarkedItem + ", pKey: " + pKey + ", pValue: " + pValue + ", pData: "
                     + pData + ", pMarkerPropertyName: " + pMarkerPropertyName + ", pExtendedProperties: "
                     + MarkerUtils.stringIt(pExtendedProperties));
        }

        // Check for null parameters
        if (pMarkedItem == null) {
            String[] msgArgs = {"matchLastMarker", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        // find the last marker on the item
        RepositoryItem lastMarker = findLastMarkerOnItem(pMarkedItem, pMarkerPropertyName);

        // if the last marker exists, compare and return
        if (lastMarker != null) {
            // Unlike matchLastMarkerWithKey, the last marker of any key is taken first. The key is
            // then just one of the compared properties, so a last marker with a different key
            // gives null.
            if (areMarkerPropertiesEqual(lastMarker, pKey, pValue, pData, pExtendedProperties)) {

                return(lastMarker);
            }
        }
        return(null);
    }


    //---------------------------------------------------------------------------
    // Match the last marker on the item.
    //---------------------------------------------------------------------------
    public RepositoryItem matchLastMarker(String pMarkedItemId,
                                          String pKey, String pValue,
                                          String pData, Map pExtendedProperties)
        throws MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(matchLastMarker(pMarkedItemId, null, pKey, pValue, pData, null, pExtendedProperties));
    }

    //---------------------------------------------------------------------------
    // Match the last marker on the item.
    //---------------------------------------------------------------------------
    public RepositoryItem matchLastMarker(String pMarkedItemId, String pMarkedItemType,
                                          String pKey, String pValue,
                                          String pData, String pMarkerPropertyName,
                                          Map pExtendedProperties)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"matchLastMarker", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType = getMarkedItemType(pMarkedItemType);

        try {
            RepositoryItem item = getRepository().getItem(pMarkedItemId, markedItemType);

            if (item == null) {
                // could not find the item for the id param
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            return (matchLastMarker(item, pKey, pValue, pData, pMarkerPropertyName, pExtendedProperties));
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
    }

    public RepositoryItem matchLastMarker(RepositoryItem pMarkedItem,
                                          String pKey, String pValue,
                                          String pData, Map pExtendedProperties)
        throws MarkerException {

        return(matchLastMarker(pMarkedItem, pKey, pValue, pData, null, pExtendedProperties));
    }

    //---------------------------------------------------------------------------
    // ===========
    // INFORMATION - GET ALL MARKERS FROM ITEM
    // ===========
    //---------------------------------------------------------------------------

    /**
     * Returns all markers for the item in the collection specified.  If the
     * collection type is a list, it returns a list implementation of the
     * collection - otherwise it returns a set implementation.
     *
     * @param pMarkedItem The repository item for which you want to get all
     * markers
     * @param pMarkerPropertyName   The marker property name on the item
     *                              in which markers are stored
     * @return Collection of markers, or null if the item is null
     * @exception MarkerException for getAllMarkersFromItem failures
     */
    public Collection getAllMarkersFromItem (RepositoryItem pMarkedItem, String pMarkerPropertyName) throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("getAllMarkersFromItem: started");
        }

        if (isLoggingDebug()) {
            logDebug("getAllMarkersFromItem: pMarkedItem: " + pMarkedItem + ", pMarkerPropertyName: " + pMarkerPropertyName);
        }

        // log an error and return null if there is no item
        Collection markerCollection = null;

        // A null item is logged and returns null instead of throwing. The id variant throws
        // instead.
        if (pMarkedItem == null) {
            String[] msgArgs = {"getAllMarkersFromItem", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            if (isLoggingError()) {
                logError(error);
            }
            return(markerCollection);
        }

        markerCollection = null;
        Collection markers = getMarkerCollectionFromItem(pMarkedItem, pMarkerPropertyName);

        // always return a new collection so that changes to it do not affect
        // the marked item's collection
        if (markers instanceof List) {
            // A null property value is not a List, so it yields an empty HashSet rather than null.
            markerCollection = new ArrayList();
        }
        else {
            markerCollection = new HashSet();
        }

        if (markers != null) {
            // Only the references are copied. The marker items themselves are the same objects the
            // item holds.
            markerCollection.addAll(markers);
        }

        return(markerCollection);
    }


    //---------------------------------------------------------------------------
    public Collection getAllMarkersFromItem (String pMarkedItemId)  throws MarkerException {

        // Nulls select the configured marked item type and marker property.
        return(getAllMarkersFromItem(pMarkedItemId, null, null));
    }

    public Collection getAllMarkersFromItem (String pMarkedItemId, String pMarkedItemType, String pMarkerPropertyName)
        throws MarkerException {

        // throw back an exception if there is not a repository id
        if (pMarkedItemId == null) {
            String[] msgArgs = {"getAllMarkersFromItem", "Id"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            throw new MarkerException(error);
        }

        String markedItemType = getMarkedItemType(pMarkedItemType);

        try {
            RepositoryItem item = getRepository().getItem(pMarkedItemId, markedItemType);

            if (item == null) {
                // could not find the item for the id param
                String[] msgArgs = {pMarkedItemId, markedItemType};
                String error = ResourceUtils.getMsgResource("ITEM_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            return (getAllMarkersFromItem (item, pMarkerPropertyName));
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
    }

    public Collection getAllMarkersFromItem (RepositoryItem pMarkedItem)  throws MarkerException {

        // A null property name selects defaultMarkerPropertyName.
        return(getAllMarkersFromItem(pMarkedItem, null));
    }

    //---------------------------------------------------------------------------
    /* Get markers from the item.  Handles both lists and sets.
     *
     * @param RepositoryItem pMarkedItem         Item object
     * @param String pMarkerPropertyName   Name of property storing markers; if not null, overrides the default
     *
     * @return Collection            The markers on the item, or null
     *
     */
    protected Collection getMarkerCollectionFromItem (RepositoryItem pMarkedItem, String pMarkerPropertyName)
        throws MarkerException {

        try {
            if (pMarkedItem == null) return null;

            // Get all markers from the item
            return ((Collection) DynamicBeans.getPropertyValue(pMarkedItem,getMarkerPropertyName(pMarkerPropertyName)));
        }
        catch (PropertyNotFoundException exc) {
            // An unknown property name is logged and treated as "no markers", so find, has and
            // remove operations return empty results instead of failing. A property value that is
            // not a Collection throws ClassCastException.
            if (isLoggingError()) {
                logError(exc);
            }
            return null;
        }

    }


    //---------------------------------------------------------------------------
    /**
     * Returns the last marker object added to item in the given property
     * collection.
     *
     * @param pMarkedItem The repository item for which you want to get the
     * last marker
     * @param pMarkerPropertyName   The marker property name on the item in
     *                              which markers are stored
     * @return Last marker added to item
     * @exception MarkerException for findLastMarkerOnItem failures
     */
    protected RepositoryItem findLastMarkerOnItem (RepositoryItem pMarkedItem,
                                                   String pMarkerPropertyName)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("findLastMarkerOnItem: started");
        }

        if (isLoggingDebug()) {
            logDebug("findLastMarkerOnItem: pMarkedItem: " + pMarkedItem + ", pMarkerPropertyName: " + pMarkerPropertyName);
        }

        // Check for a null item parameter
        if (pMarkedItem == null) {
            String[] msgArgs = {"findLastMarkerOnItem", "Item"};
            String error = ResourceUtils.getMsgResource("REQUIRED_PARAM_MISSING",
                                                        "atg.markers.UserResources",
                                                        sResourceBundle, msgArgs);
            if (isLoggingError()) {
                logError(error);
            }
            throw new MarkerException(error);
        }

        RepositoryItem marker = null;

        // Get all markers from the item
        Collection markers = getMarkerCollectionFromItem(pMarkedItem, pMarkerPropertyName);

        if (markers != null) {
            if (markers.size() > 0) {

                // A List gives its last element. A Set is sorted ascending by
                // defaultMarkerSortPropertyName and its last element is taken. Any other
                // collection type gives null.
                if (markers instanceof List) {
                    // Get the last item in the list
                    marker = (RepositoryItem)((List)markers).get(markers.size()-1);
                }
                else if (markers instanceof Set) {

                    Object[] sortedItems = createSortedArrayOfMarkers(markers, null);

                    if (sortedItems != null) {
                        marker = (RepositoryItem) sortedItems[sortedItems.length-1]; // get last marker
                    }
                }
            }
        }
        // Also null when the item has no markers.
        return (marker);
    }

    //---------------------------------------------------------------------------
    // General Marker utilities
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Sorts the markers by the sort property and returns an array.  The array is in
     * ascending order.
     */
    public Object[] createSortedArrayOfMarkers (Collection pMarkers, String pMarkerSortPropertyName) throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("createSortedArrayOfMarkers started on markers " + MarkerUtils.stringIt(pMarkers));
        }

        if (pMarkers == null) {
            return (null);
        }

        // A null name selects defaultMarkerSortPropertyName, which is "creationDate" unless
        // configured otherwise.
        String markerSortPropertyName = getMarkerSortPropertyName(pMarkerSortPropertyName);
        Object[] items = pMarkers.toArray();

        SortArray sortArray = new SortArray();

        sortArray.setInputArray(items);
        // "+" sorts ascending, so the largest value, by default the latest creation date, ends up
        // last.
        sortArray.setSortDirections("+");
        sortArray.setSortProperties(new String[] {markerSortPropertyName});

        if (isLoggingDebug()) {
            RepositoryItem marker = null;

            // check all markers
            for (int i=0; i < items.length; i++) {
                marker = (RepositoryItem) items[i];

                Object markerProperty = marker.getPropertyValue(markerSortPropertyName);

                if (markerProperty instanceof Date) {
                    logDebug("Marker " + i + " " + markerSortPropertyName + " is " + ((Date)markerProperty).getTime());
                    logDebug("Marker " + i + " " + markerSortPropertyName + " is " + markerProperty.toString());
                }
                else {
                    logDebug("Marker " + i + " " + markerSortPropertyName + " is " + markerProperty);
                }
            }
        }

        // An empty collection gives an empty array. findLastMarkerOnItem and
        // matchLastMarkerWithKey check for at least one marker before indexing the last element.
        Object[] sortedArray = sortArray.getOutputArray();

        if (isLoggingDebug()) {
            logDebug("createSortedArrayOfMarkers ended with sorted array " + MarkerUtils.stringIt(sortedArray));
        }

        return(sortedArray);
    }


    //---------------------------------------------------------------------------
    // QUERY METHODS
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Gets all items of the marked item type which have markers matching the given
     * parameters.
     */
    public RepositoryItem [] getItemsWithMarker(String pMarkedItemType, String pMarkerItemType,
                                                String pMarkerPropertyName,
                                                String pKey, String pValue,
                                                String pData, Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("getItemsWithMarker: started");
        }

        if (isLoggingDebug()) {
            logDebug("getItemsWithMarker: pMarkedItemType: " + pMarkedItemType + ", pMarkerItemType: " + pMarkerItemType +
                     ", pMarkerPropertyName: " + pMarkerPropertyName + ", pKey: " + pKey + ", pValue: " + pValue + ", pData: " +
                     pData +  ", pExtendedProperties: " + MarkerUtils.stringIt(pExtendedProperties));
        }

        // Identify the params
        RepositoryItem [] items = null;

        // Null arguments resolve to the configured defaults. The three-argument variant therefore
        // searches defaultMarkedItemType through defaultMarkerPropertyName for markers of
        // defaultMarkerItemType.
        String markerPropertyName = getMarkerPropertyName(pMarkerPropertyName);
        String markerItemType = getMarkerItemType(pMarkerItemType);
        String markedItemType = getMarkedItemType(pMarkedItemType);

        try {
            // get the query for identifying the correct set of markers
            Query finalMarkerQuery = generateMarkerQualifyingAndedQuery(markerItemType, pKey, pValue, pData, pExtendedProperties);

            if (isLoggingDebug()) {
                logDebug("getItemsWithMarker: doing final marker query " + finalMarkerQuery);
            }

            // get the view and query builder
            RepositoryView itemView = getRepository().getView(markedItemType);
            // The marker query is built against the marker item type and then wrapped in an
            // includes-item query on the marked item type. An item qualifies when any one marker
            // in its collection meets all the anded criteria.
            QueryBuilder queryBuilder = itemView.getQueryBuilder();

            // first make an expression for the collection property
            QueryExpression markerCollectionPropertyExpression = queryBuilder.createPropertyQueryExpression(markerPropertyName);

            // next we add the includes operator to the query
            Query markedItems = queryBuilder.createIncludesItemQuery(markerCollectionPropertyExpression, finalMarkerQuery);

            if (isLoggingDebug()) {
                logDebug("getItemsWithMarker: doing marker query " + markedItems);
            }

            // we're done
            items =  itemView.executeQuery(markedItems);
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }


        if (isLoggingDebug()) {
            logDebug("getItemsWithMarker: ended");
        }

        if (isLoggingDebug() && items != null) {
            logDebug("getItemsWithMarker: returning " + items.length + " items");
        }

        // The query result is returned as the repository gave it, and may be null.
        return (items);
    }

    //---------------------------------------------------------------------------
    /**
     * Util method that constructs the view query for marker items.
     */
    public Query generateMarkerQualifyingAndedQuery(String pMarkerItemType,
                                                    String pKey, String pValue,
                                                    String pData, Map pExtendedProperties)
        throws MarkerException {

        try {
            // The key, value, data and extended property queries that are generated
            // are all anded together.

            Query [] andedQueries = null;
            // Each criterion contributes at most one subquery, and the array is sized to the ones
            // that exist, so createAndQuery never gets a null entry. Key "k", value "!_anyvalue_!"
            // and blank data give two subqueries: key equals "k", and data is null.
            int queryTotal = 0;
            Query keyQuery = null;
            Query valueQuery = null;
            Query dataQuery = null;

            // Get the marker view and query builder
            RepositoryView markerItemView = getRepository().getView(pMarkerItemType);

            // An unknown marker item type raises ITEM_TYPE_NOT_FOUND, naming the type and the
            // repository.
            if (markerItemView == null) {
                // the item does not exist in this repository
                String[] msgArgs = {pMarkerItemType, getRepository().getRepositoryName()};
                String error = ResourceUtils.getMsgResource("ITEM_TYPE_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            QueryBuilder markerQueryBuilder = markerItemView.getQueryBuilder();

            // generate the key query if it is not ignored
            keyQuery = getDefaultPropertyQuery(markerQueryBuilder, "key", pKey);
            if (keyQuery != null) {
                queryTotal++;
            }

            // generate the value query if it is not ignored
            valueQuery = getDefaultPropertyQuery(markerQueryBuilder, "value", pValue);
            if (valueQuery != null) {
                queryTotal++;
            }

            // generate the data query if it is not ignored
            dataQuery = getDefaultPropertyQuery(markerQueryBuilder, "data", pData);
            if (dataQuery != null) {
                queryTotal++;
            }

            // Finally allow extending classes to have a shot at adding queries to the mix.
            Query extendedQuery = generateMarkerExtendedPropertyQuery(markerQueryBuilder, pKey, pValue, pData, pExtendedProperties);
            // generateMarkerExtendedPropertyQuery is the hook for extended properties. It returns
            // null by default, so pExtendedProperties narrow repository queries only when a
            // subclass adds a clause.
            if (extendedQuery != null) {
                queryTotal++;
            }

            // without any queries there is nothing to and together
            if (queryTotal <= 0) {
                if (isLoggingDebug()) {
                    logDebug("createMarkerQualifyingAndedQuery: no queries to execute");
                }
                // With the wildcard for key, value and data and no extended query, there is no
                // condition to apply, and null is returned.
                return(null);
            }

            // build the final query
            andedQueries = new Query[queryTotal];
            int andedQueryPos = 0;

            // add in order - these shouldn't be null
            if (keyQuery != null) {
                andedQueries[andedQueryPos++] = keyQuery;
            }
            if (valueQuery != null) {
                andedQueries[andedQueryPos++] = valueQuery;
            }
            if (dataQuery != null) {
                andedQueries[andedQueryPos++] = dataQuery;
            }
            if (extendedQuery != null) {
                // The extended query, when present, always fills the last slot, so the index is
                // not advanced.
                andedQueries[andedQueryPos] = extendedQuery;
            }

            // now get the final query
            Query finalMarkerQuery = markerQueryBuilder.createAndQuery(andedQueries);
            if (isLoggingDebug()) {
                logDebug("createMarkerQualifyingAndedQueries: returning final marker query " + finalMarkerQuery);
            }
            return(finalMarkerQuery);
        }
        catch (RepositoryException exc){
            throw new MarkerException(exc);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * This is a variation of getItemsWithMarker with fewer marker parameters.
     */
    public RepositoryItem [] getItemsWithMarker(String pKey, String pValue, String pData) throws MarkerException {

        // Nulls select the configured marked item type, marker item type and marker property, with
        // no extended properties.
        return(getItemsWithMarker(null, null, null, pKey, pValue, pData, null));
    }

    //---------------------------------------------------------------------------
    // BY MARKER EXTENDED PROPERTIES QUERY UTILITIES
    //
    // Utilities to allow adding clauses for marker extended properties
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Generate a query that will select on the map properties (if specified) and
     * return it.  This method is overridable to support additional properties.
     */
    protected Query generateMarkerExtendedPropertyQuery (QueryBuilder pQueryBuilder, String pKey, String pValue, String pData, Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("generateMarkerExtendedPropertyQuery: called");
        }

        // no default implementation for a query
        return (null);
    }

    //---------------------------------------------------------------------------
    /**
     * Deletes all markers of the marker item type that match the given
     * parameters from the repository.  Only supported when the marker property
     * of the marked item type is a set.  Markers are deleted in batches of
     * maxItemsPerTransaction, each batch in its own transaction.
     *
     * @return The number of markers that were deleted
     * @exception MarkerException for deleteMarkers failures
     */
    public int deleteMarkers(String pMarkedItemType, String pMarkerItemType, String pMarkerPropertyName,
                             String pKey, String pValue, String pData, Map pExtendedProperties)
        throws MarkerException {

        if (isLoggingDebug()) {
            logDebug("deleteMarkers: started");
        }

        if (isLoggingDebug()) {
            logDebug("deleteMarkers: pMarkedItemType: " + pMarkedItemType + ", pMarkerPropertyName: " + pMarkerPropertyName +
                     ", pKey: " + pKey + ", pValue: " + pValue + ", pData: " + pData +
                     ", pExtendedProperties: " + MarkerUtils.stringIt(pExtendedProperties));
        }

        String markerPropertyName = getMarkerPropertyName(pMarkerPropertyName);
        String markerItemType = getMarkerItemType(pMarkerItemType);
        String markedItemType = getMarkedItemType(pMarkedItemType);

        // the marker property must be able to hold a set
        try {
            // This check runs before any transaction is begun, so an unsupported property type
            // deletes nothing.
            RepositoryItemDescriptor itemDescriptor = getRepository().getItemDescriptor(markedItemType);

            if (itemDescriptor == null) {
                String[] msgArgs = {markedItemType, getRepository().getRepositoryName()};
                String error = ResourceUtils.getMsgResource("ITEM_TYPE_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new MarkerException(error);
            }

            DynamicPropertyDescriptor propertyDescriptor = itemDescriptor.getPropertyDescriptor(markerPropertyName);
            Class propertyClass = propertyDescriptor.getPropertyType();

            // The property type must be java.util.Set or a supertype of it. A Set, Collection or
            // Object property passes. A List property fails, and so does a concrete type such as
            // HashSet.
            if (!propertyClass.isAssignableFrom(Class.forName("java.util.Set"))) {
                String error = ResourceUtils.getMsgResource("DELETE_NOT_SUPPORTED",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle);
                throw new MarkerException(error);
            }
        }
        catch (ClassNotFoundException exc) {
            throw new MarkerException(exc);
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }

        int numMarkers = 0;
        TransactionDemarcation txDem = null;

        try {
            Query finalMarkerQuery = generateMarkerQualifyingAndedQuery(markerItemType, pKey, pValue, pData, pExtendedProperties);

            if (isLoggingDebug()) {
                logDebug("deleteMarkers: final marker query is " + finalMarkerQuery.toString());
            }

            RepositoryView markerItemView = getRepository().getView(markerItemType);

            // The first demarcation is begun only after the query and view are obtained, so a
            // failure while building them begins no transaction.
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            RepositoryItem[] markers = null;
            List removedEvents = null;

            // delete batches until the query finds no more markers
            do {
                if (isLoggingDebug()) {
                    logDebug("deleteMarkers: Getting the markers between 0 and " + getMaxItemsPerTransaction());
                    logDebug(finalMarkerQuery.toString());
                }

                // Every pass asks for matches from index 0 up to maxItemsPerTransaction, because
                // markers removed in the previous pass no longer match the query. With 2,500
                // matching markers and the default of 1000, the passes remove 1000, 1000 and 500.
                // The loop ends only when a query returns null, so a fourth query is issued after
                // the last batch.
                QueryOptions qops = new QueryOptions(0, getMaxItemsPerTransaction(), null, null);
                // The same query runs on every pass. Keeping it out of the query cache lets each
                // pass see the removals made by the pass before it.
                qops.setDoNotCacheQuery(true);
                markers = markerItemView.executeQuery(finalMarkerQuery, qops);

                if (markers != null) {
                    if (isGenerateEvents()) {
                        if (removedEvents == null) {
                            removedEvents = new ArrayList();
                        }

                        if (markers.length > 0) {
                            for (int i = 0; i < markers.length; i++) {
                                RepositoryItem removedMarker = markers[i];
                                // The owner id is written only by addMarkerToItemsCollection, and
                                // only when the marker property is a Set. That is why
                                // deleteMarkers accepts only Set properties. The owner becomes the
                                // marked item id of the event.
                                String ownerId = (String) removedMarker.getPropertyValue("owner");

                                MarkerRemovedEventMessage removeEvent = createRemovedEventMessage(ownerId,
                                                                                                  markedItemType,
                                                                                                  markerPropertyName,
                                                                                                  removedMarker);
                                removedEvents.add(removeEvent);
                            }
                        }
                    }

                    if (isLoggingDebug()) {
                        logDebug("deleteMarkers: There are " + markers.length + " markers");
                    }

                    // numMarkers counts each removal call across all passes. A pass that has
                    // already been ended stays ended if a later pass fails, and the
                    // MarkerException that follows carries no count.
                    for (int markersIndex = 0; markersIndex < markers.length; markersIndex++) {
                        RepositoryItem thisMarker = markers[markersIndex];
                        getRepository().removeItem(thisMarker.getRepositoryId(), markerItemType);
                        numMarkers++;
                    }

                    // commit this batch and start a new transaction
                    txDem.end();
                    // The demarcation begun here after the final pass is the one that gets the
                    // event synchronization below. It is ended in the finally block.
                    txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                }
            } while (markers != null);

            // Removal events from every pass are collected and registered only with the
            // demarcation begun after the last pass. They are therefore tied to that demarcation's
            // completion in the finally block, not to the passes that removed the markers.
            if (removedEvents != null) {
                // Create MarkerEventSynchronization to send removed events
                MarkerEventSynchronization synchronization = new MarkerEventSynchronization(this, null, removedEvents, null); // null for add and replace
                txDem.getTransaction().registerSynchronization(synchronization);
            }
        }
        catch (SystemException exc) {
            throw new MarkerException(exc);
        }
        catch (RollbackException exc) {
            throw new MarkerException(exc);
        }
        catch (TransactionDemarcationException exc) {
            throw new MarkerException(exc);
        }
        catch (RepositoryException exc) {
            throw new MarkerException(exc);
        }
        catch (IllegalArgumentException iae) {
            throw new MarkerException(iae);
        }
        finally {
            try {
                if (txDem != null) {
                    txDem.end();
                }
            }
            catch (TransactionDemarcationException exc) {
                throw new MarkerException(exc);
            }
        }

        if (isLoggingDebug()) {
            logDebug("deleteMarkers finish processing of " + numMarkers + " markers");
        }

        return (numMarkers);
    }

    //---------------------------------------------------------------------------
    /**
     * Returns a query on a default marker property.
     * It will return queries where:
     *
     *      (1) pPropertyNameOnMarker is NULL
     *      (2) pPropertyNameOnMarker matches the pValue parameter.
     *
     * If pValue is NULL or blank, the first clause is returned.
     * If pValue is not blank and not the any-value operator, the second clause is returned.
     * If pValue is the any-value operator, null is returned.
     */
    public Query getDefaultPropertyQuery(QueryBuilder pQueryBuilder, String pPropertyNameOnMarker, String pValue) throws RepositoryException {
        boolean doIsNull = false;

        // These are the same three cases as compareDefaultPropertyValues, so a repository query
        // selects the markers the in-memory comparison would match.
        if (StringUtils.isBlank(pValue)) {
            doIsNull = true;
        }
        else if (pValue.equals("!_anyvalue_!")) {
            // Null tells the caller to leave this property out of the anded query.
            return (null);  // they don't care
        }

        // setup expressions to compare the property name to the value
        QueryExpression propertyExpression = pQueryBuilder.createPropertyQueryExpression(pPropertyNameOnMarker);
        Query propertyCompareQuery = null;

        if (doIsNull) {
            if (isLoggingDebug()) {
                logDebug("getDefaultPropertyQuery: doing isNull expression for " + pPropertyNameOnMarker);
            }
            propertyCompareQuery = pQueryBuilder.createIsNullQuery(propertyExpression);
        }
        else {
            if (isLoggingDebug()) {
                logDebug("getDefaultPropertyQuery: doing constant expression for " + pPropertyNameOnMarker);
            }
            QueryExpression valueExpression = pQueryBuilder.createConstantQueryExpression(pValue);
            propertyCompareQuery = pQueryBuilder.createComparisonQuery(propertyExpression, valueExpression, 4);
        }

        return (propertyCompareQuery);
    }


    //---------------------------------------------------------------------------
    // ===========
    // MARKER LOOKUP UTILITIES
    // ===========
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    /**
     * If no marker property is specified in the parameters of a method, this
     * method will be called to ensure that the correct property name is used
     * in the method.
     */
    protected String getMarkerPropertyName (String pMarkerPropertyName) throws MarkerException {

        // just return the configured parameter if it is not null, else return the default
        if (pMarkerPropertyName != null) {
            // Only null selects the default. An empty string is used as the property name as
            // given.
            return(pMarkerPropertyName);
        }

        // return the configured default marker property name
        return (getDefaultMarkerPropertyName());
    }

    //---------------------------------------------------------------------------
    protected String getMarkerSortPropertyName (String pMarkerSortPropertyName) throws MarkerException {

        // just return the configured parameter if it is not null, else return the default
        if (pMarkerSortPropertyName != null) {
            return(pMarkerSortPropertyName);
        }

        // return the configured marker property name for sorting (default is creationDate)
        return (getDefaultMarkerSortPropertyName());
    }

    //---------------------------------------------------------------------------
    /**
     * If no marker item type is specified in the parameters of a method, this
     * method will be called to ensure that the correct item type is used
     * in the method.
     */
    protected String getMarkerItemType (String pMarkerItemType) throws MarkerException {

        // just return the configured parameter if it is not null, else return the default
        if (pMarkerItemType != null) {
            return(pMarkerItemType);
        }

        // return the configured marker item type
        return (getDefaultMarkerItemType());
    }


    //---------------------------------------------------------------------------
    /**
     * If no item type is specified in the parameters of a method, this
     * method will be called to ensure that the correct item type is used
     * in the method.
     */
    protected String getMarkedItemType (String pMarkedItemType) throws MarkerException {

        // just return the configured parameter if it is not null, else return the default
        if (pMarkedItemType != null) {
            return(pMarkedItemType);
        }

        // return the configured marked item type
        return (getDefaultMarkedItemType());
    }


    //---------------------------------------------------------------------------
    /**
     * If the duplication mode is not specified with the marker, the default
     * specified on the marker manager is used.
     */
    protected String getDuplicationMode (String pDuplicationMode) throws MarkerException {

        // just return the configured parameter if it is not null, else return the default
        if (pDuplicationMode != null) {
            // Only null selects the default. Any other string, including an empty one, is used as
            // given and behaves as ALLOW_DUPLICATES.
            return(pDuplicationMode);
        }

        // return the configured duplicate mode
        return (getDefaultDuplicationMode());
    }

    //---------------------------------------------------------------------------
    // MARKER VALIDATOR SUPPORT
    //---------------------------------------------------------------------------

    /**
     * This method will check and see if there is a validator that exists for this
     * marker.  There can be only one validator for a marker key, and it will be used
     * for all markers that use said key.
     */
    protected void validateMarker (RepositoryItem pMarkedItem, RepositoryItem pMarkerItem) throws MarkerException, InvalidMarkerException {

        // Null items skip validation entirely, even when alwaysValidate is set.
        if (pMarkerItem == null || pMarkedItem == null) {

            return;
        }

        // see if a validator exists
        MarkerValidator validator = findMarkerValidator(pMarkedItem, pMarkerItem);

        // A validator that is found decides the outcome. When none is found, the marker is
        // accepted unless alwaysValidate is set.
        if (validator != null) {
            if (isLoggingDebug()) {
                logDebug("attempting to validate marker " + pMarkerItem.getRepositoryId());
            }

            if (!validator.isValidMarker(this, pMarkedItem, pMarkerItem)) {
                String error = ResourceUtils.getMsgResource("MARKER_FAILED_VALIDATION",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle);
                // A rejected marker raises InvalidMarkerException before anything on the item is
                // changed.
                throw new InvalidMarkerException(error);
            }
        }
        else {

            // With alwaysValidate, a key that has no validator is rejected, and so is a null key.
            if (isAlwaysValidate()) {
                // no validator for the key, so the marker is not valid
                String key = (String) pMarkerItem.getPropertyValue("key");

                String[] msgArgs = {key};
                String error = ResourceUtils.getMsgResource("MARKER_VALIDATOR_NOT_FOUND",
                                                            "atg.markers.UserResources",
                                                            sResourceBundle, msgArgs);
                throw new InvalidMarkerException(error);

            }
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Locate the marker validator
     */
    protected MarkerValidator findMarkerValidator(RepositoryItem pMarkedItem, RepositoryItem pMarkerItem) {
        if (pMarkerItem != null && pMarkedItem != null) {

            // We just use the marker key as the lookup - override this if you need to.
            String key = (String) pMarkerItem.getPropertyValue("key");
            // The marker's key is the only lookup value. A null key finds no validator.
            return (findMarkerValidator(key));
        }
        else {
            return(null);
        }
    }

    //---------------------------------------------------------------------------
    // find the validator for a key
    public MarkerValidator findMarkerValidator(String pKey) {
        Map validators = getMarkerValidators();

        // getMarkerValidators never returns null, so only a null key gives null here.
        if(pKey != null && validators != null) {
            return((MarkerValidator) validators.get(pKey));
        }
        else {
            return(null);
        }
    }


    //---------------------------------------------------------------------------
    // add a marker validator
    public void addMarkerValidator(String pKey, MarkerValidator pMarkerValidator) {
        if(pKey == null || pMarkerValidator == null) {
            return;
        }
        Map validators = getMarkerValidators();
        // The validator goes into the configured ServiceMap, or into one created on first use. A
        // later setMarkerValidators replaces every validator added this way.
        validators.put(pKey, pMarkerValidator);
    }

    //---------------------------------------------------------------------------
    // remove a marker validator given a key
    public void removeMarkerValidator(String pKey) {
        if(pKey == null) {
            return;
        }
        Map validators = getMarkerValidators();
        validators.remove(pKey);
    }

    //---------------------------------------------------------------------------
    /**
     * Returns all of the keys of the validator map.  These are the "valid keys".
     */
    public Collection findValidKeys() {
        Map validators = getMarkerValidators();
        if (validators != null) {
            // Returns the key set view of the validator map. It is never null, because
            // getMarkerValidators creates the map.
            return (validators.keySet());
        }
        else {
            return (null);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Returns a list of valid values for the passed in key
     */
    public List findValidValuesForKey(String pMarkerKey) {
        try {
            // Only ValidateMarkerByPossibleValue validators list their values. A validator of any
            // other type lands in the ClassCastException branch and gives null.
            ValidateMarkerByPossibleValue validator = (ValidateMarkerByPossibleValue) findMarkerValidator(pMarkerKey);

            if (validator == null) {
                return(null);
            }
            else {
                List keyvalues = validator.getValidValuesForKey(pMarkerKey);

                if (validator.isNullValueValid()) {
                    // When the validator accepts a null value, null is appended to a copy of the
                    // list it returned.
                    keyvalues = new ArrayList(keyvalues);
                    keyvalues.add(null);
                }
                return (keyvalues);
            }
        } catch (ClassCastException exc) {
            // validator not the right class so return null.
            return (null);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Returns a map of valid keys to their collections of valid values
     */
    public Map getValidatedKeysAndValues(){
        if (isLoggingDebug()) {
            logDebug("getValidatedKeysAndValues called");
        }
        Map map = new HashMap();

        // get the valid keys and iterate them
        Collection keys = findValidKeys();
        // findValidKeys is not null here, because getMarkerValidators creates the map when needed.
        Iterator keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Collection possibleValues = findValidValuesForKey(key);

            if (isLoggingDebug()) {
                logDebug("getValidatedKeysAndValues adding collection for key " + key +  ". Collection is " + MarkerUtils.stringIt(possibleValues));
            }

            // A key whose validator lists no values maps to null.
            map.put(key, possibleValues);
        }
        return (map);
    }

    //---------------------------------------------------------------------------
    /**
     * Return true if the marker key is valid
     */
    public boolean isValidKey(String pKey) {
        // A key without a validator counts as valid unless alwaysValidate is set. With a validator
        // for "a" only, isValidKey("b") is true by default and false with alwaysValidate.
        if ((findValidKeys() != null) && (findValidKeys().contains(pKey))) {
            // good - the key exists
            return(true);
        }
        else {

            if (isAlwaysValidate()) {
                return(false);
            }
        }

        return(true);
    }

    //---------------------------------------------------------------------------
    /**
     * Return true if the value param is valid for the given key
     */
    public boolean isValidValueForKey (String pKey, String pValue) {
        try {
            ValidateMarkerByPossibleValue validator = (ValidateMarkerByPossibleValue) findMarkerValidator(pKey);

            if (validator == null) {
                // With no validator, or with one that is not a ValidateMarkerByPossibleValue,
                // every value is accepted.
                return (true); // no validator
            }
            else {
                return(validator.isValidValueForKey(pKey, pValue));
            }
        } catch (ClassCastException exc) {
            // validator not the right class so the value is treated as valid.
            return (true);
        }
    }

}
