package atg.markers.bp;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.markers.MarkerException;
import atg.markers.MarkerMessageSource;
import atg.markers.MarkerUtils;
import atg.markers.RepositoryMarkerManager;
import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Provides an API for adding business process markers to items 
 * flagged as business process maintained items.
 */
public class BusinessProcessManager extends GenericService implements
        BusinessProcessConstants {
    // -----------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessManager.java#2 $$Change: 651448 $";

    // -----------------------------------
    // Property: BusinessProcessConfiguration
    // -----------------------------------

    /** Mapping of business process name to its configuration */
    protected Map mBusinessProcessNameToConfiguration = new HashMap();

    /**
     * Retrieve the mapping between BusinessProcessName and its configuration information. This 
     * can be used to quickly get a configuration for a named business process or check for a 
     * true/false whether such a beast exists.
     * @return Map containing mapping of name to configuration
     */
    protected Map getBusinessProcessNameToConfiguration() {
        // Returns the live map. Entries added or removed through it change what every lookup in
        // this manager sees.
        return mBusinessProcessNameToConfiguration;
    }

    /** The BusinessProcessConfigurations declared in nucleus */
    protected BusinessProcessConfiguration[] mBusinessProcessConfiguration;

    /**
     * Accessor for the BusinessProcessConfigurations property
     * @param pBusinessProcessConfiguration
     */
    public void setBusinessProcessConfigurations(
            BusinessProcessConfiguration[] pBusinessProcessConfiguration) {
        // The map is filled only by doStartService, so configurations set after startup are not
        // registered until the service restarts.
        mBusinessProcessConfiguration = pBusinessProcessConfiguration;
    }

    /**
     * Accessor for the BusinessProcessConfigurations property
     * @return array of BusinessProcessConfigurations
     */
    public BusinessProcessConfiguration[] getBusinessProcessConfigurations() {
        return mBusinessProcessConfiguration;
    }

    // -----------------------------------
    // Property: MarkerMessageSource
    // -----------------------------------

    /**
     * Retrieved the value of the MarkerMessageSource property
     * @return Newly assigned value of MarkerMessageSource
     **/
    public MarkerMessageSource getMarkerMessageSource() {
        return mMarkerMessageSource;
    }

    protected MarkerMessageSource mMarkerMessageSource;

    /**
     * Set the value of the MarkerMessageSource property
     * @param New
     *            Value of MarkerMessageSource
     **/
    public void setMarkerMessageSource(MarkerMessageSource pMarkerMessageSource) {
        mMarkerMessageSource = pMarkerMessageSource;
    }

    // -----------------------------------
    // Property: StageReachedJMSType
    // -----------------------------------

    /**
     * Set the value of the StageReachedJMSType property
     * @param New
     *            Value of StageReachedJMSType
     **/
    public void setStageReachedJMSType(String pStageReachedJMSType) {
        mStageReachedJMSType = pStageReachedJMSType;
    }

    /**
     * Retrieved the value of the StageReachedJMSType property
     * @return Newly assigned value of StageReachedJMSType
     **/
    public String getStageReachedJMSType() {
        return mStageReachedJMSType;
    }

    /** The type (JMS message type) for StageReached events */
    protected String mStageReachedJMSType = "atg.business.process.stage.reached";

    // -----------------------------------
    // Property: GenerateEvents
    // -----------------------------------

    /**
     * Set the value of the GenerateEvents property
     * @param New
     *            Value of GenerateEvents
     **/
    public void setGenerateEvents(boolean pGenerateEvents) {
        mGenerateEvents = pGenerateEvents;
    }

    /**
     * Retrieved the value of the GenerateEvents property
     * @return Newly assigned value of GenerateEvents
     **/
    public boolean isGenerateEvents() {
        return mGenerateEvents;
    }

    /** denotes whether or not events should be sent for stages reached */
    protected boolean mGenerateEvents = true;

    /** The JTA TransactionManager */
    protected TransactionManager mTransactionManager;

    // -----------------------------------
    // Property: TransactionManager
    // -----------------------------------

    /**
     * Set the value of the TransactionManager property
     * @param New
     *            Value of TransactionManager
     **/
    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }

    /**
     * Retrieved the value of the TransactionManager property
     * @return Newly assigned value of TransactionManager
     **/
    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }

    // -----------------------------------
    /**
     * Called as the component starts up. Validates each configured business
     * process and registers it by name.
     */
    @Override
    public void doStartService() throws ServiceException {
        String bpName = null;

        final BusinessProcessConfiguration[] config = getBusinessProcessConfigurations();

        // A null or empty array leaves the map empty, so every named lookup fails as invalid.
        if (config != null && config.length > 0) {

            // For each business process...
            for (int i = 0; i < config.length; i++) {
                final BusinessProcessConfiguration configuration = config[i];

                // Check that the configuration is complete, and if it is add it
                // to the
                // business process name to configuration map
                try {
                    // Only BusinessProcessException is caught. An incomplete configuration is
                    // logged and skipped and is never put in the map, so every later call
                    // naming that process fails as BUSINESSPROCESS_INVALID. Any unchecked
                    // exception ends startup at this entry.
                    configuration.validateConfiguration();
                    bpName = configuration.getBusinessProcessName();
                        // The disabled warning depends only on the warning log level. Registration
                        // below happens either way.
                        if (isLoggingWarning()) {
                            if(!configuration.isEnabled()) {
                                final String msgArgs[] = { bpName };
                                final String warning = ResourceUtils.getMsgResource(
                                                       "BUSINESSPROCESS_DISABLED", "atg.markers.bp.BusinessProcessResources",
                                                       sBusinessProcessResourceBundle, msgArgs);
                                logWarning(warning);
                            }
                        }
                        // Disabled processes are registered too, so lookups find them and the
                        // public methods return null, 0 or false instead of throwing
                        // BUSINESSPROCESS_INVALID. If two configurations share a name, the later
                        // one in the array replaces the earlier.
                        mBusinessProcessNameToConfiguration.put(bpName,configuration);
                   
                    // If the configuration is incomplete, the business process
                    // is ignored.
                } catch (final BusinessProcessException exc) {
                    if (isLoggingError()) {
                        logError(exc);
                    }
                }
            }
        }
    }

    // -----------------------------------
    protected void sendBusinessProcessStageReachedEvent(RepositoryItem pBusinessProcessMarker,
            Timestamp pProcessStartTime, String pMarkedItemType, String pMarkedItemId) {
        // No site id is passed, so the message takes the current context site.
        final BusinessProcessEventMessage bpMessage = createBusinessProcessStageReachedEvent(
                pBusinessProcessMarker, pProcessStartTime, pMarkedItemType,
                pMarkedItemId);
        sendBusinessProcessEvent(bpMessage, getStageReachedJMSType());
    }

    // -----------------------------------
    /**
     * creates a synchronization and registers it with the transaction manager
     */
    protected void sendBusinessProcessEvent(BusinessProcessEventMessage pMessage, String pMessageType) {
        BusinessProcessEventSynchronization syncy;

        try {
            syncy = new BusinessProcessEventSynchronization(this, pMessage,pMessageType);

            // This needs a transaction on the current thread, which is why it is called inside the
            // demarcation of addBusinessProcessStageToItem. The event is bound to that transaction
            // through the synchronization. If registration fails, for example with
            // RollbackException when the transaction is marked for rollback, the error is only
            // logged and no event is queued.
            final Transaction trans = getTransactionManager().getTransaction();
            trans.registerSynchronization(syncy);

        } catch (final SystemException exc) {
            if (isLoggingError()) {
                logError(exc);
            }
        } catch (final RollbackException exc) {
            if (isLoggingError()) {
                logError(exc);
            }
        } 
    }

    // -----------------------------------
    protected BusinessProcessEventMessage createBusinessProcessStageReachedEvent(
            RepositoryItem pBusinessProcessMarker, Timestamp pProcessStartTime,
            String pMarkedItemType, String pMarkedItemId) {
        return createBusinessProcessStageReachedEvent(pBusinessProcessMarker, pProcessStartTime, pMarkedItemType, pMarkedItemId,
                null);
    }

    protected BusinessProcessEventMessage createBusinessProcessStageReachedEvent(
            RepositoryItem pBusinessProcessMarker, Timestamp pProcessStartTime,
            String pMarkedItemType, String pMarkedItemId, String pSiteId) {
        final BusinessProcessEventMessage businessProcessEventMessage = new BusinessProcessEventMessage();

        // With no site id, the current context site is used. An explicit one is copied as given.
        if (pSiteId == null) {
            setBaseBusinessProcessEventProperties(businessProcessEventMessage,
                    pBusinessProcessMarker, pProcessStartTime, pMarkedItemType,
                    pMarkedItemId);
        } else {
            setBaseBusinessProcessEventProperties(businessProcessEventMessage,
                    pBusinessProcessMarker, pProcessStartTime, pMarkedItemType,
                    pMarkedItemId, pSiteId);
        }
        return businessProcessEventMessage;
    }

    // -----------------------------------
    // Copies the data
    // -----------------------------------
    protected void setBaseBusinessProcessEventProperties(
            BusinessProcessEventMessage pBusinessProcessEventMessage,
            RepositoryItem pBusinessProcessMarker, Timestamp pProcessStartTime,
            String pMarkedItemType, String pOwnerId) {
        setBaseBusinessProcessEventProperties(pBusinessProcessEventMessage, pBusinessProcessMarker,
                pProcessStartTime, pMarkedItemType, pOwnerId, null);
    }

    /**
     * The marker's "key" property is read as the process name and its "value" property as the
     * stage name. A null siteId falls back to the current site context.
     */
    protected void setBaseBusinessProcessEventProperties(
            BusinessProcessEventMessage pBusinessProcessEventMessage,
            RepositoryItem pBusinessProcessMarker, Timestamp pProcessStartTime,
            String pMarkedItemType, String pOwnerId, String pSiteId) {
        // Set the Business Process Name and Stage 
        // Note that the stage is prefixed by the sequence number.
        
        
        // Get the stage/bp name
        String businessProcessName = (String) pBusinessProcessMarker
                .getPropertyValue("key");
        String businessProcessStage = (String) pBusinessProcessMarker
                .getPropertyValue("value");
        
        // Copy them into the bp event message
        pBusinessProcessEventMessage.setBusinessProcessName(businessProcessName);
        // This unprefixed stage is always overwritten below by the numbered form. Only the stage
        // sequence set below stays zero-based.
        pBusinessProcessEventMessage.setBusinessProcessStage(businessProcessStage);
        pBusinessProcessEventMessage.setMarkedItemType(pMarkedItemType);
        pBusinessProcessEventMessage.setMarkedItemId(pOwnerId);
        
        // Find the sequence of the stage
        int iSequence = findStageSequenceNumber(businessProcessName,
                businessProcessStage);
        
        // Copy the sequence into the bp event message
        pBusinessProcessEventMessage.setBusinessProcessStageSequence(iSequence);
		// The display stage is the zero-based sequence plus one, padded to three digits and joined
		// with ". ", e.g. index 0 of stage "paid" gives "001. paid", index 11 gives "012. paid"
		// and index 99 gives "100. paid". Index 999 and above gives four or more digits with no
		// padding. A stage not found in the configuration also has sequence 0, so it shows as
		// "001." like the first stage.
		int isequencedisplay = iSequence+1;
		if (isequencedisplay < 10) {
			pBusinessProcessEventMessage.setBusinessProcessStage("00"+ isequencedisplay + ". " + businessProcessStage);
		} else if (isequencedisplay < 100) {
			pBusinessProcessEventMessage.setBusinessProcessStage("0"+ isequencedisplay + ". " + businessProcessStage);
		} else {
			pBusinessProcessEventMessage.setBusinessProcessStage(isequencedisplay+ ". " + businessProcessStage);
		}

        // Session data is only filled inside a request. The parent session id is set only when
        // present, and getSession() creates a session if the request has none.
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();

        //Session-Info
        if (null != req) {
        	//Parent Session ID
            String sParentSessionID = ServletUtil.getParentSessionId(ServletUtil.getCurrentRequest());
                
            if (sParentSessionID != null) {
                pBusinessProcessEventMessage.setParentSessionId(sParentSessionID);
            }
            
            // Session ID
        	HttpSession session = req.getSession();
            if (session != null) {
            	pBusinessProcessEventMessage.setSessionId(session.getId());
            }
        }
        
        // User Info
        String sProfileId = null;
        // Without a current profile, profile id and transient flag are left unset on the message.
        RepositoryItem user = ServletUtil.getCurrentUserProfile();
        if (null != user) {
        	pBusinessProcessEventMessage.setProfileId(user.getRepositoryId());
        	pBusinessProcessEventMessage.setTransient(user.isTransient());
        }
        
        // Event Date
        final Timestamp sendDate = new Timestamp(System.currentTimeMillis());
        pBusinessProcessEventMessage.setEventDate(sendDate);
        pBusinessProcessEventMessage.setProcessStartTime(pProcessStartTime);
        
        // SiteId
        if (null != pSiteId) {
        	pBusinessProcessEventMessage.setSiteId(pSiteId);
        } else {
		    pBusinessProcessEventMessage.setSiteId(SiteContextManager.getCurrentSiteId());
		    if (isLoggingDebug()) {
		    	logDebug("Setting siteId of BusinessProcessEventMessage to current context site id: " + SiteContextManager.getCurrentSiteId());
		    }
        }
    }

    // -----------------------------------
    protected ItemBasedProcessConfiguration findItemBasedProcessConfiguration(
            String pBusinessProcessName) throws BusinessProcessException {
        // Prepare the configuration
        ItemBasedProcessConfiguration ibpConfig = null;

        // If the class was wrong, throw an exception with an informative message
        try {
            // An unknown name gives null, and the cast lets null through, so callers must check
            // for null themselves. Only a configuration of the wrong class turns into the
            // WRONGTYPE exception.
            ibpConfig = (ItemBasedProcessConfiguration) getConfiguration(pBusinessProcessName);
        } catch (final ClassCastException exc) {
            final String msgArgs[] = { pBusinessProcessName,
                    "ItemBasedProcessConfiguration" };
            final String error = ResourceUtils.getMsgResource(
                    "BUSINESSPROCESS_CONFIGURATION_WRONGTYPE",
                    "atg.markers.bp.BusinessProcessResources",
                    sBusinessProcessResourceBundle, msgArgs);
            throw new BusinessProcessException(error);
        }

        return ibpConfig;
    
    }

    public RepositoryItem addBusinessProcessStage(String pBusinessProcessName,
            String pBusinessProcessStage, String pData, String pMarkerItemType,
            String pMarkerPropertyName, Map pExtendedProperties, String pDuplicationMode)
            throws BusinessProcessException, MarkerException {

        if (isLoggingDebug()) {
            logDebug("addBusinessProcessStage started ");
        }

        // A null item makes the target item come from the configuration, after which it is
        // persisted.
        return addBusinessProcessStageToItem(null, pBusinessProcessName,
                pBusinessProcessStage, pData, pMarkerItemType, pMarkerPropertyName,
                pExtendedProperties, pDuplicationMode);
    }

    public RepositoryItem addBusinessProcessStage(String pBusinessProcessName,
            String pBusinessProcessStage) throws BusinessProcessException,
            MarkerException {
        // Null data and null overrides mean the marker is stored without data, using the
        // configured marker type, property and duplication mode.
        return addBusinessProcessStage(pBusinessProcessName, pBusinessProcessStage,
                null, null, null, null, null);
    }

    /**
     * Add a business process stage marker to the item. If no item is given,
     * the item is looked up through the business process configuration and
     * persisted after the marker is added. If enabled, a StageReached event
     * is sent for the added marker.
     * @param pItem
     *            The item to mark, or null to find it from the configuration
     * @param pBusinessProcessName
     *            Name of the BusinessProcess
     * @param pBusinessProcessStage
     *            Name of the BPS stage which is to be added.
     * @param pData
     *            The data to store against the marker
     * @param pMarkerItemType
     *            overrides the marker item type from configuration
     * @param pMarkerPropertyName
     *            overrides the marker property from configuration
     * @param pExtendedProperties
     *            This will be passed on to the marker.
     * @param pDuplicationMode
     *            defining how the duplications should be handled. If the
     *            specified mode is empty the duplication mode specified in
     *            the BusinessProcessConfiguration is used.
     * @return RepositoryItem for created marker, or null if the business
     *         process is disabled
     * @exception BusinessProcessException
     *                on invalid business process, missing item or repository
     *                and transaction failures
     **/

    public RepositoryItem addBusinessProcessStageToItem(MutableRepositoryItem pItem,
            String pBusinessProcessName, String pBusinessProcessStage,
            String pData, String pMarkerItemType, String pMarkerPropertyName,
            Map pExtendedProperties, String pDuplicationMode)
            throws BusinessProcessException, MarkerException {

        if (isLoggingDebug()) {
            logDebug("addBusinessProcessStageToItem: attempting to add a business process "
                    + "marker to item: " + "BPName is: " + pBusinessProcessName
                    + " " + "BPStage is: " + pBusinessProcessStage);
        }

        // Prepare to check the stage
        ItemBasedProcessConfiguration ibpConfig = findItemBasedProcessConfiguration(pBusinessProcessName);
        
        if (ibpConfig == null) {
            final String msgArgs[] = { pBusinessProcessName };
            final String error = ResourceUtils.getMsgResource(
                    "BUSINESSPROCESS_INVALID", "atg.markers.bp.BusinessProcessResources",
                    sBusinessProcessResourceBundle, msgArgs);
            throw new BusinessProcessException(error);
        }
        
        // Check if the bp configuration is enabled
        if (!ibpConfig.isEnabled()) {
            return null;
        }

        final RepositoryMarkerManager rmm = ibpConfig.getRepositoryMarkerManager();
        MutableRepositoryItem mutItem = pItem;
        RepositoryItem marker = null;
        TransactionDemarcation txDem = null;
        boolean rollback = true;
            try {
                   boolean doUpdate = false;
                   // Only a looked-up item is flagged for updateItem. An item passed by the caller
                   // is changed in memory only, and persisting it is the caller's job.
                   if (mutItem == null) {
                       final RepositoryItem item = ibpConfig.findItem();
                       mutItem = MarkerUtils.getMutableRepositoryItem(item);
                       doUpdate = true;
                    }
                    
                    // Either findItem or the mutable conversion may yield null. In that case
                    // ITEM_IS_NULL is raised before any transaction is begun.
                    if (mutItem == null) {
                        final String msgArgs[] = { pBusinessProcessName };
                        final String error = ResourceUtils.getMsgResource(
                                "ITEM_IS_NULL", "atg.markers.bp.BusinessProcessResources",
                                sBusinessProcessResourceBundle, msgArgs);
                        throw new BusinessProcessException(error);
                    }
                    
                   txDem = new TransactionDemarcation();
                   // The transaction is begun only after the item lookup and the ITEM_IS_NULL
                   // check. A failure there leaves txDem null, and the finally block skips end().
                   // The lookup itself runs outside this demarcation.
                   txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                    
                   // provide either the passed duplicationModem or default when not given
                   String duplicationMode = pDuplicationMode;
                   // Null and empty strings both fall back to the configured value. The same
                   // applies to the property name and marker type below.
                   if (StringUtils.isEmpty(duplicationMode)) {
                          duplicationMode = ibpConfig.getDuplicationMode();
                   }

                   // provide either the passed property name or default when not given
                   String markerPropertyName = pMarkerPropertyName;
                   if (StringUtils.isEmpty(markerPropertyName)) {
                          markerPropertyName = ibpConfig.getMarkerPropertyName();
                     }
                    
                     // provide either the passed marker type or default when not given
                     String markerItemType = pMarkerItemType;
                     if (StringUtils.isEmpty(markerItemType)) {
                           markerItemType = ibpConfig.getMarkerItemType();
                     }

                    // Create the marker in the item. Note that while this will add
                    // the marker to the bean that was passed in, if we are creating
                    // the item then we also need to persist it - this is handled
                    // below
                    marker = rmm.addMarkerToItem(mutItem,
                            pBusinessProcessName, pBusinessProcessStage,
                            pData, markerItemType, markerPropertyName,
                            pExtendedProperties, duplicationMode);
                    
                    // If anything was generated (and hence, the marker not null), then
                    // update the item so that the markers are persisted, and raise
                    // StageReached events if necessary
                    if (marker != null) {
                        // A null marker from addMarkerToItem, when nothing was added, skips both
                        // the update and the event.
                        if (doUpdate) {
                            rmm.getRepository().updateItem(mutItem);
                        }

                        // Raise a StageReached event if events are enabled
                        if (isGenerateEvents() && ibpConfig.isGenerateEvents()) {
                            String markedItemType = mutItem.getItemDescriptor().getItemDescriptorName();
                            // The start time is read after the new marker was added. For the first
                            // marker of a process it is therefore that marker's own creationDate.
                            Timestamp processStart = findProcessStartTime(mutItem,
                                    pBusinessProcessName, markerPropertyName);
                            
                            if (isLoggingDebug()) {
                                logDebug("addBusinessProcessStageToItem: process start time is " + processStart);
                            }
                            
                            sendBusinessProcessStageReachedEvent(marker, processStart,
                                    markedItemType, mutItem.getRepositoryId());
                        }
                    }                 

            rollback = false;
            return marker;
            
        } catch (final RepositoryException exc) {
            // Rethrow as a BP exception
            throw new BusinessProcessException(exc);
        } catch (TransactionDemarcationException exc) {
              // Rethrow as a BP exception
             throw new BusinessProcessException(exc);
        } finally {    
              // end() runs on the normal return and on every exception, including an uncaught
              // MarkerException. A failure in end() is only logged, so it never replaces the
              // exception already thrown or the marker being returned.
              try {
                  if (txDem != null) {
                        txDem.end(rollback);
                  }
              } catch (TransactionDemarcationException exc) {
                       if (isLoggingError()) {
                           logError(exc.toString());
                       }
              }
        }
    }

    public int removeBusinessProcessStage(String pBusinessProcessName,
            String pBusinessProcessStage, String pData, String pMarkerPropertyName,
            Map pExtendedProperties) throws BusinessProcessException,
            MarkerException {

        if (isLoggingDebug()) {
            logDebug("removeBusinessProcessStage started ");
        }

        // A null item makes the target item come from the configuration, after which it is
        // persisted if anything was removed.
        return removeBusinessProcessStageFromItem(null, pBusinessProcessName,
                pBusinessProcessStage, pData, pMarkerPropertyName, pExtendedProperties);
    }

    public int removeBusinessProcessStage(String pBusinessProcessName,
            String pBusinessProcessStage) throws BusinessProcessException,
            MarkerException {
        // The "!_anyvalue_!" data removes markers of this stage whatever their data.
        return removeBusinessProcessStage(pBusinessProcessName,
                pBusinessProcessStage, "!_anyvalue_!", null, null);
    }

    // -----------------------------------
    /**
     * Remove the given business process stage markers from the item. If no
     * item is given, the item is looked up through the business process
     * configuration and persisted after markers are removed.
     * @param pBusinessProcessName
     *            Name of the BusinessProcess
     * @param pBusinessProcessStage
     *            Name of the BPS stage which is to be removed.
     * @return the number of markers removed in this process
     * @exception BusinessProcessException
     *                on invalid configuration
     * @exception Any
     *                repository exception around
     */

    public int removeBusinessProcessStageFromItem(MutableRepositoryItem pItem,
            String pBusinessProcessName, String pBusinessProcessStage,
            String pData, String pMarkerPropertyName, Map pExtendedProperties)
            throws BusinessProcessException, MarkerException {

        if (isLoggingDebug()) {
            logDebug("removeBusinessProcessStageFromItem: attempting to remove business process markers "
                    + "from item: " + "BPName is: " + pBusinessProcessName + " "
                    + "BPStage is: " + pBusinessProcessStage);
        }

        // Prepare the result and to check the stage and to store the markers
        final ItemBasedProcessConfiguration ibpConfig = findItemBasedProcessConfiguration(pBusinessProcessName);
        
        if (ibpConfig == null) {
            final String msgArgs[] = { pBusinessProcessName };
            final String error = ResourceUtils.getMsgResource(
                    "BUSINESSPROCESS_INVALID", "atg.markers.bp.BusinessProcessResources",
                    sBusinessProcessResourceBundle, msgArgs);
            throw new BusinessProcessException(error);
        }

        // Check if the bp configuration is enabled
        if (!ibpConfig.isEnabled()) {
            return 0;
        }

        final RepositoryMarkerManager rmm = ibpConfig.getRepositoryMarkerManager();
        MutableRepositoryItem mutItem = pItem;
        TransactionDemarcation txDem = null;
        
        try {
            
            boolean doUpdate = false;
            if (mutItem == null) {
                final RepositoryItem item = ibpConfig.findItem();
                mutItem = MarkerUtils.getMutableRepositoryItem(item);
                doUpdate = true;
            }
          
            if (mutItem == null) {
                final String msgArgs[] = { pBusinessProcessName };
                final String error = ResourceUtils.getMsgResource(
                        "ITEM_IS_NULL", "atg.markers.bp.BusinessProcessResources",
                        sBusinessProcessResourceBundle, msgArgs);
                throw new BusinessProcessException(error);
            }
                    
            txDem = new TransactionDemarcation();
            txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                    
            int markerCount = 0;

            // provide either the passed property name or default when not given
            String markerPropertyName = pMarkerPropertyName;
            if (StringUtils.isEmpty(markerPropertyName)) {
                  markerPropertyName = ibpConfig.getMarkerPropertyName();
            }

            // Delete the marker from the item
            markerCount = rmm.removeMarkersFromItem(mutItem,
                    pBusinessProcessName, pBusinessProcessStage, pData, markerPropertyName,
                    pExtendedProperties);
                    
            // If something was removed (and hence, the marker count > 0), then
            // now we check and update if necessary
            if (markerCount > 0 && doUpdate) {
                rmm.getRepository().updateItem(mutItem);
            }
                   
            return markerCount;
            
        } catch (final RepositoryException exc) {
            // Rethrow as a BP exception
            throw new BusinessProcessException(exc);
        } catch (TransactionDemarcationException exc) {
              // Rethrow as a BP Exception
              throw new BusinessProcessException(exc);
        } finally {    
              try {
                  if (txDem != null) {
                        txDem.end();
                    }
              } catch (TransactionDemarcationException exc) {
                       if (isLoggingError()) {
                           logError(exc.toString());
                       }
                       throw new BusinessProcessException(exc);
              }
        }
    }

    /**
     * Determines if the named business process stage is present on the item
     * found through the business process configuration
     * @param pBusinessProcessName
     *            The name of the business process to look for.
     * @param pBusinessProcessStage
     *            The stage of the named business process to look for.
     * @param pData
     *            Checks for markers with this data string.
     * @param pMarkerPropertyName
     *            Name of the marker property to check.
     * @param pExtendedProperties
     *            Marker extended properties to check in the find operation.
     * @return True if the item has a business process marker matching the
     *         callers criteria.
     * @throws BusinessProcessException
     * @throws MarkerException
     */
    public boolean hasBusinessProcessStage(String pBusinessProcessName,
            String pBusinessProcessStage, String pData, String pMarkerPropertyName,
            Map pExtendedProperties) throws BusinessProcessException,
            MarkerException {
        // A null item makes the item come from the configuration lookup.
        return itemHasBusinessProcessStage(null, pBusinessProcessName,
                pBusinessProcessStage, pData, pMarkerPropertyName, pExtendedProperties);
    }

    /**
     * Determines if the named business process stage is present on the item
     * found through the business process configuration, with any data.
     * @param pBusinessProcessName
     *            The name of the business process to look for.
     * @param pBusinessProcessStage
     *            The stage of the named business process to look for.
     * @return True if the item has a business process marker matching the
     *         callers criteria.
     * @throws BusinessProcessException
     * @throws MarkerException
     */

    public boolean hasBusinessProcessStage(String pBusinessProcessName,
            String pBusinessProcessStage) throws BusinessProcessException,
            MarkerException {
        // The "!_anyvalue_!" data matches a marker of this stage whatever its data.
        return hasBusinessProcessStage(pBusinessProcessName,
                pBusinessProcessStage, "!_anyvalue_!", null, null);
    }

    /**
     * Determines if the named business process stage is present on the item
     * @param pItem
     *            after which the check is to be done
     * @param pBusinessProcessName
     *            The name of the business process to look for.
     * @param pBusinessProcessStage
     *            The stage of the named business process to look for.
     * @param pData
     *            Checks for markers with this data string.
     * @param pMarkerPropertyName
     *            the property used to retrieve the markers
     * @param pExtendedProperties
     *            Marker extended properties to check in the find operation.
     * @return True if the item has a business process marker matching the
     *         callers criteria.
     * @throws BusinessProcessException
     * @throws MarkerException
     */
    public boolean itemHasBusinessProcessStage(RepositoryItem pItem,
            String pBusinessProcessName, String pBusinessProcessStage, String pData,
            String pMarkerPropertyName, Map pExtendedProperties)
            throws BusinessProcessException, MarkerException {
        // Check the configuration
        final ItemBasedProcessConfiguration ibpConfig = findItemBasedProcessConfiguration(pBusinessProcessName);
        if (ibpConfig == null) {
            final String msgArgs[] = { pBusinessProcessName };
            final String error = ResourceUtils.getMsgResource(
                    "BUSINESSPROCESS_INVALID", "atg.markers.bp.BusinessProcessResources",
                    sBusinessProcessResourceBundle, msgArgs);
            throw new BusinessProcessException(error);
        }

        // Check if the bp configuration is enabled
        if (!ibpConfig.isEnabled()) {
            return false;
        }

        // Prepare to check 
        final RepositoryMarkerManager rmm = ibpConfig.getRepositoryMarkerManager();
        RepositoryItem item = pItem;
        boolean hasMarker = false;
        
        // If we don't have an item passed in, attempt to find it now, and blow
        // up if it's still null
        if (item == null) {
            // No transaction is begun for this read. An item still null after lookup raises
            // ITEM_IS_NULL below.
            item = ibpConfig.findItem();
        }

        if (item != null) {
            if (isLoggingDebug()) {
                logDebug("itemHasBusinessProcessStage: attempting to check "
                        + "for business process marker on item: "
                        + "BPName is: " + pBusinessProcessName + " "
                        + "BPStage is: " + pBusinessProcessStage);
            }

            // Prepare the property name
            String markerPropertyName = pMarkerPropertyName;
            if (StringUtils.isEmpty(markerPropertyName)) {
                markerPropertyName = ibpConfig.getMarkerPropertyName();
            }

            hasMarker = rmm.hasMarker(item, pBusinessProcessName,
                    pBusinessProcessStage, pData, markerPropertyName,
                    pExtendedProperties);
        } else {
           final String msgArgs[] = { pBusinessProcessName };
           final String error = ResourceUtils.getMsgResource(
                   "ITEM_IS_NULL", "atg.markers.bp.BusinessProcessResources",
                   sBusinessProcessResourceBundle, msgArgs);
           throw new BusinessProcessException(error);
        }

        return hasMarker;
    }

    /**
     * Finds the most recent specified business process for the currently marked
     * item in the the current context
     * @param pBusinessProcessName
     *            The name of the business process to look for.
     * @param pBusinessProcessStage
     *            The stage of the named business process to look for.
     * @param pData
     *            Checks for markers with this data string.
     * @param pMarkerPropertyName
     *            Name of the marker property to check.
     * @param pExtendedProperties
     *            Marker extended properties to check in the find operation.
     * @return The marker which represents the last stage of the business process
     *         completed
     * @throws BusinessProcessException
     * @throws MarkerException
     */
    public RepositoryItem matchMostRecentBusinessProcessStage(
            String pBusinessProcessName, String pBusinessProcessStage,
            String pData, String pMarkerPropertyName, Map pExtendedProperties)
            throws BusinessProcessException, MarkerException {
        // A null item makes the item come from the configuration lookup.
        return matchMostRecentBusinessProcessStageOnItem(null, pBusinessProcessName,
                pBusinessProcessStage, pData, pMarkerPropertyName, pExtendedProperties);
    }
    
    /**
     * Finds the most recent specified business process for the current item,
     * with any data
     * @param pBusinessProcessName
     *            The name of the business process to look for.
     * @param pBusinessProcessStage
     *            The stage of the named business process to look for.
     * @return The marker which represents the last stage of the business process
     *         completed
     * @throws BusinessProcessException
     * @throws MarkerException
     */

    public RepositoryItem matchMostRecentBusinessProcessStage(
            String pBusinessProcessName, String pBusinessProcessStage)
            throws BusinessProcessException, MarkerException {
        // The "!_anyvalue_!" data matches the latest marker of this stage whatever its data.
        return matchMostRecentBusinessProcessStage(pBusinessProcessName,
                pBusinessProcessStage, "!_anyvalue_!", null, null);
    }

    /**
     * Finds the most recent specified business process for the current item
     * @param pItem
     *            The item for which the markers are to be retrieved
     * @param pBusinessProcessName
     *            The name of the business process to look for.
     * @param pBusinessProcessStage
     *            The stage of the named business process to look for.
     * @param pData
     *            The data will be matched against the matching markers to
     *            return the exact most recent marker
     * @param pMarkerPropertyName
     *            the property used to retrieve the markers
     * @param pExtendedProperties
     *            Marker extended properties used in the find operation.
     * @return The marker which represents the last stage of the business process
     *         completed
     * @throws BusinessProcessException
     * @throws MarkerException
     */
    public RepositoryItem matchMostRecentBusinessProcessStageOnItem(RepositoryItem pItem,
            String pBusinessProcessName, String pBusinessProcessStage, String pData,
            String pMarkerPropertyName, Map pExtendedProperties)
            throws BusinessProcessException, MarkerException {
        // Check the configuration
        final ItemBasedProcessConfiguration ibpConfig = findItemBasedProcessConfiguration(pBusinessProcessName);
        if (ibpConfig == null) {
            final String msgArgs[] = { pBusinessProcessName };
            final String error = ResourceUtils.getMsgResource(
                    "BUSINESSPROCESS_INVALID", "atg.markers.bp.BusinessProcessResources",
                    sBusinessProcessResourceBundle, msgArgs);
            throw new BusinessProcessException(error);
        }

        // Check if the bp configuration is enabled
        if (!ibpConfig.isEnabled()) {
            return null;
        }

        // Prepare to check 
        final RepositoryMarkerManager rmm = ibpConfig.getRepositoryMarkerManager();
        RepositoryItem item = pItem;
        RepositoryItem marker = null;
        
        // If we don't have an item passed in, attempt to find it now, and blow
        // up if it's still null
        if (item == null) {
            item = ibpConfig.findItem();
        }

        if (item != null) {
            // Check for the marker
            if (isLoggingDebug()) {
                logDebug("matchItemsLastBusinessProcessStage: attempting to "
                        + "check for business process marker on item: "
                        + "BPName is: " + pBusinessProcessName + " "
                        + "BPStage is: " + pBusinessProcessStage);
            }

            // Prepare the property name
            String markerPropertyName = pMarkerPropertyName;
            if (StringUtils.isEmpty(markerPropertyName)) {
                markerPropertyName = ibpConfig.getMarkerPropertyName();
            }

            marker = rmm.matchLastMarkerWithKey(item, pBusinessProcessName,
                    pBusinessProcessStage, pData, markerPropertyName,
                    pExtendedProperties);
        } else {
           final String msgArgs[] = { pBusinessProcessName };
           final String error = ResourceUtils.getMsgResource(
                   "ITEM_IS_NULL", "atg.markers.bp.BusinessProcessResources",
                   sBusinessProcessResourceBundle, msgArgs);
           throw new BusinessProcessException(error);
        }

        return marker;
    }

    /**
     * Retrieves a Map of business process names to a List of their stages
     * @return Map of business process name to List of its stages, or null if
     *         no business process is configured
     */
    public Map getNamesAndStages() {
        if (isLoggingDebug()) {
            logDebug("getNamesAndStages started");
        }

        // Stays null when no process is registered, so callers get null rather than an empty map.
        Map res = null;

        final Set entries = getBusinessProcessNameToConfiguration().entrySet();
        final Iterator entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            if (res == null) {
                res = new HashMap();
            }

            final Map.Entry entry = (Map.Entry) entryIterator.next();
            final String name = (String) entry.getKey();
            final BusinessProcessConfiguration config = (BusinessProcessConfiguration) entry.getValue();

            if (isLoggingDebug()) {
                logDebug("getNamesAndStages " + "getting values for bp name "
                        + name);
            }

            // Get the List of stages from the configuration
            final String sequence[] = config.getStageNames();
            // A fresh list per process, so callers can change it without touching the
            // configuration's stage array.
            final List possibles = new ArrayList();

            possibles.addAll(Arrays.asList(sequence));
            // When the configuration accepts a null value, null is listed as a valid stage after
            // the named ones.
            if (config.isNullValueValid()) {
                possibles.add(null);
            }

            if (isLoggingDebug()) {
                logDebug("getNamesAndStages valid stages are "
                        + MarkerUtils.stringIt(sequence));
            }

            // Add them to the result
            res.put(name, possibles);
        }

        return res;
    }

    /**
     * Returns the names that have stages defined
     **/
    public Collection findBusinessProcessNames() {
        // This is the map's live key set, not a copy. It reflects later changes, and removing from
        // it unregisters the process.
        return getBusinessProcessNameToConfiguration().keySet();
    }

    /**
     * Returns the stage names for the business process 
     **/
    public String[] findBusinessProcessStages(String pBPName) {
        final BusinessProcessConfiguration config = getConfiguration(pBPName);
        // Returns null for an unknown process, otherwise the configuration's own array.
        return (config != null) ? config.getStageNames() : null;
    }

    // -------------------------------------
    /**
     * Convenience method to return the position of a stage in the given business
     * process. Returns zero if the process or stage is null, unknown or not found.
     **/

    public int findStageSequenceNumber(String pBusinessProcessName,
            String pBusinessProcessStage) {

        boolean bReturnZero = false;

        // Return zero if the process/stage is null
        if (pBusinessProcessName == null || pBusinessProcessStage == null) {
            bReturnZero = true;
        }

        else {
            final BusinessProcessConfiguration config = getConfiguration(pBusinessProcessName);

            // Return zero if the configuration is null (ie the given business
            // process is not valid/configured)
            if (config == null) {
                bReturnZero = true;
            }

            else {
                final String seq[] = config.getStageNames();

                // Return zero if configuration has no sequence
                if (seq == null) {
                    bReturnZero = true;
                }

                // Otherwise start comparing (at last)
                else {
                    for (int i = 0; i < seq.length; i++) {
                        final String stage = seq[i];

                        if (stage.equals(pBusinessProcessStage)) {
                            return i;
                        }
                    }

                    // Couldnt find it
                    bReturnZero = true;
                }
            }
        }

        // Return zero if this hasnt been done by now
        if (bReturnZero) {
            return 0;
        }

        return 0;
    }

    /**
     * Returns the BusinessProcessConfiguration for the given business process
     * @param pBusinessProcessName
     *            Name of the business process
     * @return the configuration. Null if not found.
     */
    public BusinessProcessConfiguration getConfiguration(
            String pBusinessProcessName) {
        final Map businessProcessNameToConfiguration = getBusinessProcessNameToConfiguration();

        if (businessProcessNameToConfiguration == null) {
            return null;
        }

        if (!businessProcessNameToConfiguration.containsKey(pBusinessProcessName)) {
            return null;
        }

        // Return the configuration
        return (BusinessProcessConfiguration) businessProcessNameToConfiguration.get(pBusinessProcessName);
    }

    // -------------------------------------
    /**
     * The start time of the process. Searches the item for the earliest marker
     * of the given name issued for it, and returns its creation time.
     **/

    public Timestamp findProcessStartTime(RepositoryItem pMarkedItem,
            String pBusinessProcessName, String pMarkerPropertyName) throws BusinessProcessException {
        // -------------------------------------
        if (pBusinessProcessName == null || pMarkedItem == null) {
            // A null process name or item returns null rather than throwing. The same holds for an
            // unknown process below.
            return null;
        }

        // Get the configuration
        final ItemBasedProcessConfiguration ibpConfig = (ItemBasedProcessConfiguration) getConfiguration(pBusinessProcessName);
        if (ibpConfig == null) {
            return null;
        }

        // Realize the property name
        String markerPropertyName = pMarkerPropertyName;
        if (StringUtils.isEmpty(markerPropertyName)) {
            markerPropertyName = ibpConfig.getMarkerPropertyName();
        }

        final RepositoryMarkerManager rmm = ibpConfig.getRepositoryMarkerManager();
        Collection c = null;

        try {
            // This gets all markers, irrespective of value
            c = rmm.findMatchingMarkers(pMarkedItem, pBusinessProcessName,
                    "!_anyvalue_!", "!_anyvalue_!",
                    markerPropertyName, null);

            // If no collection, return null
            if (c == null) {
                return null;
            }
            // If only one, return its creation date
            if (c.size() == 1) {
                final RepositoryItem marker = (RepositoryItem) c.iterator().next();
                return (Timestamp) marker.getPropertyValue("creationDate");
            }
            // If more than one, sort it and return eldest
            Object[] sortedMarkers = null;
            sortedMarkers = rmm.createSortedArrayOfMarkers(c, "creationDate");

            if (sortedMarkers == null) {
                return null;
            }

            // Element 0 is taken as the earliest, so this depends on the array being sorted
            // ascending by creationDate.
            final RepositoryItem firstMarker = (RepositoryItem) sortedMarkers[0];
            return (Timestamp) firstMarker.getPropertyValue("creationDate");
        } catch (final MarkerException exc) {
            throw new BusinessProcessException(exc);
        }

    }

    // --------------------------------------
    /**
     * deletes the business process markers by stage
     * @param pBusinessProcessName
     *            name of the business process
     * @param pBusinessProcessStage
     *            name of the business process stage
     * @return Number of markers deleted
     **/

    public int deleteBusinessProcessMarkers(String pBusinessProcessName, String pBusinessProcessStage)
            throws BusinessProcessException {
        // --------------------------------------
        if (isLoggingDebug()) {
            logDebug("deleteBusinessProcessMarkers: started for business process: " + pBusinessProcessName + " " 
                     + "BPStage is: " + pBusinessProcessStage);
        }
             
        // Deletes every marker of the stage regardless of data, with no extended-property filter.
        return deleteItemBasedBusinessProcessMarkers(pBusinessProcessName, pBusinessProcessStage, "!_anyvalue_!", null);
                
    }

    /**
     * deletes the business process markers by stage and extended properties on
     * the marked item
     * @param pBusinessProcessName
     *            name of the business process
     * @param pBusinessProcessStage
     *            name of the business process stage
     * @param pData
     *            The data will be matched against the matching markers
     * @param pExtendedProperties
     *            Marker extended properties used in the find operation.
     * @return Number of markers deleted
     **/

    public int deleteItemBasedBusinessProcessMarkers(String pBusinessProcessName,
            String pBusinessProcessStage, String pData, Map pExtendedProperties)
            throws BusinessProcessException {
        // --------------------------------------
        if (isLoggingDebug()) {
            logDebug("deleteItemBasedBusinessProcessMarkers: started" + " " + 
                     "for business process: " + pBusinessProcessName + " " + 
                     "BPStage is: " + pBusinessProcessStage + " " + 
                     "Data is: " + pData);
        }

        // Check the configuration
        final ItemBasedProcessConfiguration ibpConfig = findItemBasedProcessConfiguration(pBusinessProcessName);

        // Unlike add, remove and has, there is no isEnabled check, so markers are deleted for
        // disabled processes too. Marker type and property always come from the configuration, and
        // the delete runs over the configured marked item type rather than a single item, with no
        // demarcation begun here.
        if (ibpConfig == null) {
            final String msgArgs[] = { pBusinessProcessName };
            final String error = ResourceUtils.getMsgResource(
                    "BUSINESSPROCESS_INVALID", "atg.markers.bp.BusinessProcessResources",
                    sBusinessProcessResourceBundle, msgArgs);
            throw new BusinessProcessException(error);
        }

        try {
            final RepositoryMarkerManager rmm = ibpConfig.getRepositoryMarkerManager();
            return rmm.deleteMarkers(ibpConfig.getMarkedItemType(),
                    ibpConfig.getMarkerItemType(), ibpConfig.getMarkerPropertyName(),
                    pBusinessProcessName, pBusinessProcessStage, pData,
                    pExtendedProperties);

        } catch (final MarkerException exc) {
            throw new BusinessProcessException(exc);
        }
    }

}
