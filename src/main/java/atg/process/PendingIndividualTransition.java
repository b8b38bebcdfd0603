package atg.process;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.process.filter.Filter;
import atg.process.statemachine.Transition;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------

/**
 * This class represents an individual process transition pending against one or
 * more process instances.  It extends {@link PendingTransition} to add the
 * additional functionality required for the processing of individual
 * (as opposed to global) transitions.
 * <P>
 *
 */
public class PendingIndividualTransition extends PendingTransition {

    //-----------------------------------
    // class version string
    //-----------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/PendingIndividualTransition.java#2 $$Change: 651448 $";
    
    //-----------------------------------
    // class resources

    /** Resource name containing localized messages for this class. */
    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

    /** Resource bundle containing localized messages for this class. */
    private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                 LangLicense.getLicensedDefault());
    
    //---------------------------------------------------------------------------
    // property: BaseQueryNoTime
    /** Repository query for selecting target process instances for this transition. */
    Query mBaseQueryNoTime;

    //---------------------------------------------------------------------------
    // method: constructor

    /**
     * Constructs a new PendingIndividualTransition.
     **/
    public PendingIndividualTransition (ProcessManagerService pManager) {
        super(pManager);
    }
    
    //---------------------------------------------------------------------------
    // method: initialize

    /**
     * Initializes the pending individual transition with the specified
     * property values.
     **/
    public void initialize (Serializable pMessageBean,
                            String pEventType,
                            String pProcessName,
                            String pSegmentName,
                            long pModificationTime,
                            String pServerId,
                            String pState,
                            Transition pTransition,
                            Filter pTransitionFilter,
                            ProcessExecutionContext pContext)
        throws ProcessException
    {
        // Create the base instance query, which does not take into account the
        // instance modification time.  Because this query is invariant, we can
        // compute it immediately.
        mBaseQueryNoTime = createBaseInstanceQueryNoTime(pTransitionFilter,
                                                         pProcessName,
                                                         pSegmentName,
                                                         pState);
        // Create the pending transition repository item.
        setPendingTransition(createPendingTransition(pMessageBean, pEventType,
                                                     pProcessName, pSegmentName,
                                                     pModificationTime, pServerId, pState));
        // Initialize the remaining properties
        setTransition(pTransition);
        // The base query was built before the repository item was added, so a failure there leaves
        // no pending item behind.
        setContext(pContext);
        setProcessName(pProcessName);
        setSegmentName(pSegmentName);
        setModificationTime(pModificationTime);
        setServerId(pServerId);
        setState(pState);

        // Mark this object as initialized
        setInitialized(true);
    }

    /**
     * Creates the specified pending transition in the process manager
     * pending individual transition repository.
     **/
    RepositoryItem createPendingTransition (Serializable pMessageBean,
                                           String pEventType,
                                           String pProcessName,
                                           String pSegmentName,
                                           long pModificationTime,
                                           String pServerId,
                                           String pState)
        throws ProcessException
    {
        MutableRepository repository = getNonNullSubjectRepository();
        try {
            MutableRepositoryItem transition = repository.createItem(getTransitionType());
            transition.setPropertyValue("eventType", pEventType);
            transition.setPropertyValue("processName", pProcessName);
            transition.setPropertyValue("segmentName", pSegmentName);
            transition.setPropertyValue("modificationTime", new Long(pModificationTime));
            transition.setPropertyValue("serverId", pServerId);
            transition.setPropertyValue("state", pState);
            setMessageBean(transition, pMessageBean);
            // The item returned by addItem is the one kept as the pending transition, not the
            // mutable item built above.
            return repository.addItem(transition);
        }
        catch (RepositoryException e) {
            throw new ProcessException(e);
        }
    }

    //---------------------------------------------------------------------------
    // method: updatePendingTransition

    /**
     * Updates the specified pending transition repository item, setting the
     * specified value for property lastQueryId.
     * <P>
     **/
    void updatePendingTransition (MutableRepositoryItem pPendingTransition,
                                  String pLastQueryId)
        throws ProcessException
    {
        if (isLoggingDebug()) {
            if (isLoggingDebugProcess(getProcessName())) {
                logDebugProcess(getProcessName(),
                                getSegmentName(),
                                "updating pending transition " + this + 
                                " with value lastQueryId=" + pLastQueryId);
            }
        }

        try {
            // The update is made in the caller's transaction, so the resume point commits or rolls
            // back with the batch that produced it.
            pPendingTransition.setPropertyValue("lastQueryId", pLastQueryId);
            ProcessUtils.updateItem(pPendingTransition, getNonNullSubjectRepository());
        }
        catch (RepositoryException re) {
            throw new ProcessException(re);
        }
    }

    //---------------------------------------------------------------------------
    // method: createBaseInstanceQueryNoTime

    /**
     * Creates a query for selecting all instances in this process.  The
     * returned query is invariant for each transition of a given process and is
     * therefore created at initialization time.  Returns null if the specified
     * filter is known to be false.
     * <P>
     **/
    Query createBaseInstanceQueryNoTime (Filter pFilter,
                                         String pProcessName,
                                         String pSegmentName,
                                         String pState)
        throws ProcessException
    {
        // Create query filter for all process instances
        String subjectType = pFilter.getSubjectType();
        // pFilter was dereferenced for its subject type above, so it must be non-null.
        QueryBuilder subjectQueryBuilder = getSubjectView(subjectType).getQueryBuilder();
        QueryBuilder instanceQueryBuilder = getIndividualInstanceView().getQueryBuilder();

        try {
            // Create the query for the caller specified filter.  Short-circuit if
            // there are no repository items that can pass the filter.
            Query filterQuery = null;
            // Filter.TRUE is compared by identity. Only that instance skips the filter query, and
            // it leaves filterQuery null for the combined query.
            if (pFilter != Filter.TRUE) {
                filterQuery = pFilter.createProcessInstanceQuery(subjectQueryBuilder, instanceQueryBuilder);
                // A null filter query means no item can pass. The null result makes complete
                // delete the pending item without querying.
                if (filterQuery == null) {
                    return null;
                }
            }
            // Combine given filter with predicates to select only instances
            // with target process name, segment name, and state.
            return ProcessUtils.createAndComparisonQuery(filterQuery,
                                                         new String[] {"processName",
                                                                       "segmentName",
                                                                       "state"},
                                                         new Object[] {pProcessName,
                                                                       pSegmentName,
                                                                       pState},
                                                         4,
                                                         instanceQueryBuilder);
        }
        catch (RepositoryException re) {
            throw new ProcessException(re);
        }
    }

    /**
     * Creates the query for selecting the instances of this transition,
     * combining the base instance query with a predicate on the instance
     * modification time and the specified migration times.
     * <P>
     **/
    Query createBaseInstanceQuery (long pModificationTime,
                                   List pMigrationTimes)
        throws ProcessException
    {
        // Create query filter for all process instances
        QueryBuilder instanceQueryBuilder = getIndividualInstanceView().getQueryBuilder();

        try {
            // Add predicate to specify modification time.  Select only process
            // instances whose modification time is less than or equal to the
            // specified modification time, OR whose modification time is equal
            // to any of the migration times associated with the process or
            // current segment.
            Query timeQuery =
                ProcessUtils.createComparisonQuery("modificationTime", 
                                                   new Long(pModificationTime), 
                                                   9, 
                                                   instanceQueryBuilder);

            // With no migration times, only the modification-time predicate applies. Otherwise an
            // instance whose modification time equals one of the listed times also matches,
            // whatever the time predicate says about it.
            if (pMigrationTimes != null) {
                Query migrationTimesQuery = 
                    instanceQueryBuilder.createIncludesQuery(instanceQueryBuilder.createConstantQueryExpression(pMigrationTimes), 
                                                             instanceQueryBuilder.createPropertyQueryExpression("modificationTime"));

                Query[] timeQueries = new Query[] {timeQuery, migrationTimesQuery};
                timeQuery = instanceQueryBuilder.createOrQuery(timeQueries);
            }

            // Combine the base instance query with the modification time
            // predicate.
            Query[] queries = new Query[] {mBaseQueryNoTime, timeQuery};
            // mBaseQueryNoTime must be non-null here; complete only reaches this call after
            // checking it.
            return instanceQueryBuilder.createAndQuery(queries);
        }
        catch (RepositoryException re) {
            throw new ProcessException(re);
        }
    }

    //---------------------------------------------------------------------------
    // method: findTransition

    /**
     * Finds the process global event transition instance with the specified
     * event type pending for the specified process name, segment name, and
     * state, as of the specified modification time and with supporting read
     * locks held for the duration of the search.
     * <P>
     **/
    Transition findTransition (String pProcessName,
                               String pSegmentName,
                               String pState,
                               String pEventType,
                               long pModificationTime)
        throws ProcessException
    {
        ProcessManagerService manager = getManager();
        boolean locked = false;
        try {
            // The lock is released only if acquire returned true, so a failed acquire is never
            // followed by an unmatched release.
            locked = manager.acquireProcessesReadLock();
            return manager.getProcessGlobalEventTransition(pProcessName, 
                                                           pSegmentName, 
                                                           pState,
                                                           pEventType, 
                                                           pModificationTime);
        }
        finally {
            if (locked) {
                manager.releaseProcessesReadLock();
            }
        }
    }


    //---------------------------------------------------------------------------
    // method: initialize

    /**
     * Initializes this pending transition using the specified pending
     * transition repository item.
     * <P>
     **/
    @Override
    public void initialize (RepositoryItem pPendingTransition)
        throws ProcessException
    {
        // Extract required values from pending transition repository item.
        String eventType = (String) ProcessUtils.getNonNullPropertyValue(pPendingTransition,
                                                                "eventType",
                                                                String.class);
        String processName = (String) ProcessUtils.getNonNullPropertyValue(pPendingTransition,
                                                                  "processName",
                                                                  String.class);
        String segmentName = (String) ProcessUtils.getNonNullPropertyValue(pPendingTransition,
                                                                  "segmentName",
                                                                  String.class);
        long modificationTime = ((Long) ProcessUtils.getNonNullPropertyValue(pPendingTransition,
                                                                     "modificationTime",
                                                                     Long.class)).longValue();
        // serverId is the one value read with getPropertyValue rather than
        // getNonNullPropertyValue, so it may be null; toString allows for that.
        String serverId = (String) ProcessUtils.getPropertyValue(pPendingTransition,
                                                        "serverId",
                                                        String.class);
        String state = (String) ProcessUtils.getNonNullPropertyValue(pPendingTransition,
                                                            "state",
                                                            String.class);
        Serializable messageBean = getMessageBean(pPendingTransition);


        // Search for this individual event transition
        Transition transition = findTransition(processName, segmentName, state, 
                                               eventType, modificationTime);

        // Create the Context for this transition.
        ProcessExecutionContext context = new ProcessExecutionContextImpl(true,
                                           null, null, eventType, messageBean,
                                           null, null, getManager(), null);

        // Create the query filter for this transition
        Filter transitionFilter = transition.getGuardCondition();
        // The guard is evaluated against a context that holds only the event type and message
        // bean. The filter returned is the one turned into the instance query below.
        transitionFilter = transitionFilter.test(context);

        // Create the base instance query, which does not take into account the
        // instance modification time.  Because this query is invariant, we
        // can compute it immediately here.
        mBaseQueryNoTime = createBaseInstanceQueryNoTime(transitionFilter,
                                                         processName,
                                                         segmentName,
                                                         state);

        // Initialize member variables
        setPendingTransition(pPendingTransition);
        setTransition(transition);
        setContext(context);
        setProcessName(processName);
        setSegmentName(segmentName);
        setModificationTime(modificationTime);
        setServerId(serverId);
        setState(state);

        // Mark this object as initialized
        setInitialized(true);
    }

    //---------------------------------------------------------------------------
    // method: complete

    /**
     * Completes the individual transitions represented by this object.  The
     * process instances are examined and transitioned in batches, each batch
     * in its own transaction, until no matching instances remain.
     * <P>
     **/
    @Override
    @SuppressWarnings("unchecked")
    public void complete ()
        throws ProcessException
    {
        // Ensure object is initialized
        if (!isInitialized()) {
            // Both initialize methods set the flag only after mBaseQueryNoTime, the transition and
            // the context are in place.
            throw new ProcessException(ResourceUtils.getMsgResource("pendingIndividualTransitionNotInitialized",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle));
        }
        // Short-circuit if the base instance query is null.  This occurs when
        // the transition's guard condition is known to be false.
        if (mBaseQueryNoTime == null) {
            if (isLoggingDebug()) {
                if (isLoggingDebugProcess(getProcessName())) {
                    logDebugProcess(getProcessName(),
											getSegmentName(),
											"individual transition " + this + 
                                            " does not match any process instances" +
                                            ", deleting transition");
                }
            }
            // No instance can pass the guard, so the pending item is deleted without querying or
            // starting a batch transaction.
            deletePendingTransition();
            return;
        }

        ProcessManagerService manager = getManager();
        Transition transition = getTransition();
        ProcessExecutionContext context = getContext();
        String processName = getProcessName();
        String segmentName = getSegmentName();
        String state = getState();
        MutableRepository repository = getNonNullSubjectRepository();
        String pendingTransitionId = getPendingTransition().getRepositoryId();
        String transitionType = getTransitionType();
        int maxBatchSize = getMaxBatchSize();
        String lastQueryId = null;

        TransactionManager tm = getNonNullTransactionManager();
        TransactionDemarcation td = new TransactionDemarcation();
        boolean done = false;
        while (!done) {
            try {
                // Each pass of the loop runs in its own transaction, and the finally block below
                // ends it after every pass, including the continue and both early returns. Batches
                // committed earlier therefore stay committed if a later batch fails.
                td.begin(tm, TransactionDemarcation.REQUIRES_NEW);
                MutableRepositoryItem pendingTransition = null;
                Query baseQuery = null;
                try {
                    // Query the global process modification time and set of
                    // migration times for this process/segment.  Both are
                    // required when querying for the process instances to be
                    // transitioned for this transition.
                    long modificationTime;
                    List migrationTimes;
                    boolean locked = false;
                    try {
                        // The read lock covers only the reads of the pending item, the
                        // modification time and the migration times, and building the query from
                        // them. It is released before instances are queried and transitioned, so
                        // takeBatchTransition runs without it.
                        locked = manager.acquireProcessesReadLock();
                        // The pending item is fetched again on every pass inside that pass's
                        // transaction, so the lastQueryId update below is made to the copy
                        // belonging to the current transaction.
                        pendingTransition =
                            repository.getItemForUpdate(pendingTransitionId, 
                                                        transitionType);

                        //  The pending transition could have been concurrently
                        //  removed.
                        if (pendingTransition == null) {
                            // Returning here still runs the finally blocks, which release the lock
                            // and end the transaction.
                            return;
                        }

                        modificationTime = manager.getModificationTime(processName);
                        migrationTimes = manager.getMigrationTimes(processName, segmentName);

                        // Now that we know the latest modification time and migration
                        // times for this process, create the query for selecting
                        // the process instances to be transitioned from this
                        // transition.
                        baseQuery = createBaseInstanceQuery(modificationTime,
                                                            migrationTimes);
                    }
                    finally {
                        if (locked) {
                            manager.releaseProcessesReadLock();
                        }
                    }
                    
                    // Get the id of the last query item seen in given
                    // transition, or resume from the beginning if this is the
                    // first batch for this pending transition.  If the batch
                    // size is exhausted by this iteration, we will update this
                    // value in the pending transition repository item in case
                    // we subsequently throw an exception and roll back this transaction.
                    if (lastQueryId == null) {
                        // The id is read from the repository item only on the first pass. Later
                        // passes use the value kept from the previous batch, which that batch also
                        // wrote to the item before its transaction ended.
                        lastQueryId = getLastQueryId(pendingTransition);
                    }

                    if (isLoggingDebug()) {
                        if (isLoggingDebugProcess(processName)) {
                            logDebugProcess(processName,
                                            segmentName,
                                            "completing pending transition " + this + 
                                            " starting with id " + lastQueryId);
                        }
                    }

                    // Find the next batch of up to maxBatchSize process
                    // instances matching given transition.  numInstances is
                    // zero when all instances supporting this transition have
                    // been processed.
                    RepositoryItem[] batch;
                    int numInstances;
                    batch = findNextInstanceBatch(baseQuery, lastQueryId);
                    // numInstances is counted before removed items are excluded, and that count
                    // decides below whether another page follows. A page that was full when
                    // queried still leads to another query, even if some of its items had been
                    // removed.
                    numInstances = (batch == null) ? 0 : batch.length;

                    // Process any resulting instances.
                    if (numInstances > 0) {
                        // Instances that have been removed should not
                        // participate in the transition.
                        batch = ProcessManagerService.excludeRemovedItems(batch);

                        if (batch != null) {
                            for (int i = 0; i < batch.length; i++) {
                                // If any of the process instances in the batch
                                // has a modification time greater than the
                                // modification time known for the process,
                                // update the process, reregister this pending
                                // individual transition and return.
                                long modTime = ProcessManagerService.getModificationTime(batch[i]);
                                // Example: the process is known at modification time 100 and an
                                // instance carries 120. The process is updated, this object is
                                // registered to run again, and the return skips the lastQueryId
                                // update, so the rerun resumes from the last committed id.
                                if (modTime > modificationTime) {
                                    if (isLoggingDebug()) {
                                        if (isLoggingDebugProcess(processName)) {
                                            logDebugProcess(processName,
                                                            segmentName,
                                                            "encountered individual process instance " + 
                                                            batch[i] + 
                                                            " with modification time " +
                                                            modTime +
                                                            " which is greater than the last known " +
                                                            "process modification time; " +
                                                            "updating process");
                                        }
                                    }
                                    manager.updateProcess(processName);
                                    manager.registerPendingOperation(this);

                                    return;
                                }
                            }

                            if (transition.isRecurring()) {
                                batch = manager.cloneBatch(batch, true);
                            }

                            // Now process the batch instances.
                            ProcessExecutionContext[] contexts = 
                                manager.createIndividualExecutionContexts(batch,
                                                                          context,
                                                                          pendingTransitionId);

                            manager.takeBatchTransition(transition,
                                                        contexts,
                                                        state, null, 0);
                        }
                    }

                    // If the number of instances in the batch is less than the
                    // maximum batch size, we have completed this transition, so
                    // delete the pending transition.  Otherwise, update the
                    // lastQueryId property on the pending transition repository item.
                    if (numInstances < maxBatchSize) {
                        // A short page means the query is exhausted. With maxBatchSize 100, a page
                        // of 37 ends the loop and deletes the pending item. A page of exactly 100
                        // always leads to one more query, even if that query finds nothing.
                        done = true;
                        deletePendingTransition();
                    }
                    else {
                        if (batch != null) {
                            RepositoryItem lastInstance = batch[batch.length-1];
                            lastQueryId = lastInstance.getRepositoryId();
                        }
                        // The resume point is written in the same transaction as the transitions
                        // just taken, so both commit or roll back together.
                        updatePendingTransition(pendingTransition, lastQueryId);
                        // done == false
                    }
                    // Continue leaves the inner try without reaching its catch, so the outer
                    // finally ends this batch's transaction before the next pass begins another.
                    continue;
                }
                catch (Throwable t) {
                    // ThreadDeath is rethrown without logging or an explicit rollback; only td.end
                    // in the finally block runs.
                    if (t instanceof ThreadDeath) {
                        throw (ThreadDeath)t;
                    }
                    // handleTransitionError always throws, so any failure rolls back the current
                    // batch and ends complete. The pending item keeps the lastQueryId of the last
                    // committed batch.
                    handleTransitionError(tm, t);
                }
            }
            catch (TransactionDemarcationException tde) {
                throw new ProcessException(tde);
            }
            finally {
                try {
                    td.end();
                }
                catch (TransactionDemarcationException tde) {
                    throw new ProcessException(tde);
                }
            }
        } // while
    }

    //---------------------------------------------------------------------------
    // method: handleTransitionError

    /**
     * Called from complete when the transaction used to process the
     * transition batch throws an exception.  Logs the error, rolls back the
     * current transaction and rethrows the exception as a ProcessException.
     * <P>
     **/
    void handleTransitionError (TransactionManager pTransactionManager,
                                Throwable pException)
        throws ProcessException
    {
        // The rollback below happens whether or not error logging is enabled.
        if (isLoggingError()) {
            Object[] args = new Object[] {getSegmentName(), getProcessName()};
            String msg = ResourceUtils.getMsgResource("pendingIndividualTransitionTransitionError",
                                                      MY_RESOURCE_NAME, sResourceBundle, args);
            logError(msg, pException);
        }

        // Rollback this transaction
        getManager().rollbackCurrentTransaction(pTransactionManager);

        // Re throw any ProcessException
        if (pException instanceof ProcessException) {
            // The transaction is already rolled back whatever the exception type. A
            // ProcessException passes through unwrapped; anything else is wrapped.
            throw (ProcessException)pException;
        }

        // Otherwise, wrap this exception in a ProcessException.
        throw new ProcessException(pException);
    }

    //---------------------------------------------------------------------------
    // method: getTransitionType

    /**
     * Gets the name of the repository item type associated with the individual
     * transitions.
     **/
    @Override
    public String getTransitionType()
    {
        return getManager().getIndividualTransitionType();
    }

    //---------------------------------------------------------------------------
    // method: toString

    /**
     * Returns a string description of this object and the state of its member
     * variables.
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("PendingIndividualTransition[");

        // The pending item is null until one of the initialize methods has run, and serverId may
        // be null, so each is appended only when present.
        if (getPendingTransition() != null) {
            buf.append(getPendingTransition());
            buf.append(",");
        }
        buf.append(getProcessName());
        buf.append(",");
        buf.append(getSegmentName());
        buf.append(",");
        if (getServerId() != null) {
            buf.append(getServerId());
            buf.append(",");
        }
        buf.append(getState());
        buf.append("]");

        return buf.toString();
    }

} // end class
