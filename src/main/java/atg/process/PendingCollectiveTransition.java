package atg.process;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.process.action.Action;
import atg.process.dms.TimerMessage;
import atg.process.filter.Filter;
import atg.process.statemachine.IntermediateState;
import atg.process.statemachine.State;
import atg.process.statemachine.Transition;
import atg.process.statemachine.TransitionAction;
import atg.process.statemachine.WaitingState;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;

import java.io.Serializable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * <p>
 * This class represents a transition of a collective process instance.
 *
 * @see atg.process.PendingTransition
 */
public class PendingCollectiveTransition extends PendingTransition {
	//---------------------------------------------------------------------------
	// constants, enums 
	
	/** The revision number of this file */
	public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/PendingCollectiveTransition.java#2 $$Change: 651448 $";

	static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
	
	//---------------------------------------------------------------------------
	// class variables
	
	/** The localized resource strings for errors. */
	private static ResourceBundle sResourceBundle = ResourceBundle.getBundle (
			MY_RESOURCE_NAME, LangLicense.getLicensedDefault() );
	
	//---------------------------------------------------------------------------
	// member variables
	
	/** The collective process instance being transitioned. */
	RepositoryItem mCollectiveInstance;
	
	//-------------------------------------
	//
	// constructors
	//
	//-------------------------------------
	
	/**
	 * Constructs a new PendingCollectiveTransition object.
	 */
	public PendingCollectiveTransition (ProcessManagerService pManager) {
		super(pManager);
	}

	//-------------------------------------
	//
	// accessor methods
	//
	//-------------------------------------

	/**
	 * Returns the collective process instance being transitioned.
	 */
	public RepositoryItem getCollectiveInstance () {
	  return mCollectiveInstance;
	}
	/**
	 * Sets the collective process instance being transitioned.
	 */
	public void setCollectiveInstance (RepositoryItem pCollectiveInstance) {
	  mCollectiveInstance = pCollectiveInstance;
	}

	/**
	 * Gets the collective process instance type.
	 */
	public String getCollectiveInstanceType() {
		return getManager ().getCollectiveInstanceType ();
	}

	/**
	 * Gets the name of the subject id property.
	 */
	public String getSubjectIdProperty () {
		return getManager().getSubjectIdProperty();
	}

	/**
	 * Gets the name of the subject process instances property.
	 */
	public String getSubjectProcessInstancesProperty () {
		return getManager().getSubjectProcessInstancesProperty();
	}

	/**
	 * Return the repository view used for all subject querying operations.
	 */
	RepositoryView getSubjectView () throws ProcessException {
	  return getManager().getSubjectView ();
	}

	//-------------------------------------
	//
	// implementation methods
	//
	//-------------------------------------

	/**
	 * Initializes this collective pending transition.
	 * @param pMessageBean message bean for the event
	 * @param pEventType type of event
	 * @param pProcessName process containing the current state
	 * @param pSegmentName segment containing the current state
	 * @param pTransition transition to use on the pending transition
	 * @param pCollectiveInstance collective process instance being transitioned
	 * @param pContext execution context of the event
	 * @param pInitialStep the initial value for the pending transition's step property
	 * @param pInitialCount the initial value for the pending transition's count
	 */
	public void initialize (Serializable pMessageBean,
	                        String pEventType,
	                        String pProcessName,
	                        String pSegmentName,
	                        long pModificationTime,
	                        String pServerId,
	                        String pState, 
	                        Transition pTransition,
	                        RepositoryItem pCollectiveInstance,
	                        ProcessExecutionContext pContext,
	                        int pInitialStep,
	                        int pInitialCount)
	throws ProcessException {
		
		// The repository item is created first. If that throws, none of the fields below are set
		// and the object stays uninitialized.
		setPendingTransition (createPendingTransition
				(pMessageBean, pEventType, pProcessName, pSegmentName,
				 pModificationTime, pServerId, pState, pCollectiveInstance,
				 pInitialStep, pInitialCount));
		setTransition (pTransition);
		setCollectiveInstance (pCollectiveInstance);
		setContext (pContext);
		setProcessName (pProcessName);
		setSegmentName (pSegmentName);
		setModificationTime (pModificationTime);
		setServerId (pServerId);
		setState (pState);
		setInitialized (true);
	}

	/**
	 * Creates a collective pending transition in the repository.
	 * @param pMessageBean message bean for the event
	 * @param pEventType type of event
	 * @param pProcessName process containing the current state
	 * @param pSegmentName segment containing the current state
	 * @param pModificationTime the pending transition modification time
	 * @param pServerId the server id
	 * @param pState name of the state being transitioned
	 * @param pCollectiveInstance the collective instance being transitioned
	 * @param pInitialStep the initial value for the pending transition's step property
	 * @param pInitialCount the initial value for the pending transition's count property
	 */
	RepositoryItem createPendingTransition (Serializable pMessageBean,
	                                        String pEventType,
	                                        String pProcessName,
	                                        String pSegmentName,
	                                        long pModificationTime,
	                                        String pServerId,
	                                        String pState,
	                                        RepositoryItem pCollectiveInstance,
	                                        int pInitialStep,
	                                        int pInitialCount)
	throws ProcessException {
		
		MutableRepository repository = getNonNullSubjectRepository ();
		try {
			MutableRepositoryItem transition = 
			  repository.createItem (getTransitionType ());
			transition.setPropertyValue ("eventType", pEventType);
			transition.setPropertyValue ("processName", pProcessName);
			transition.setPropertyValue ("segmentName", pSegmentName);
			// modificationTime is stored as a Long and read back as a Long in
			// initialize(RepositoryItem).
			transition.setPropertyValue ("modificationTime", new Long (pModificationTime));
			transition.setPropertyValue ("serverId", pServerId);
			transition.setPropertyValue ("state", pState);
			transition.setPropertyValue ("collectiveInstance", pCollectiveInstance);
			// complete() reads step and count to decide where to start, so these initial values
			// choose the first phase.
			transition.setPropertyValue ("step", new Integer (pInitialStep));
			transition.setPropertyValue ("count", new Integer (pInitialCount));
			setMessageBean (transition, pMessageBean);

			return repository.addItem (transition);
		}
		catch (RepositoryException e) {
			throw new ProcessException (e);
		}
	}

	/**
	 * Returns the value of the step property for the specified pending transition.
	 */
	int getStep (RepositoryItem pPendingTransition) throws ProcessException {
		// step and count are always written by createPendingTransition and
		// updatePendingTransition, so both are read as required values.
		Integer step = (Integer) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "step", Integer.class);
		
		return step.intValue ();
	}

	/**
	 * Returns the value of the count property for the specified pending transition.
	 */
	int getCount (RepositoryItem pPendingTransition) throws ProcessException {
		Integer count = (Integer) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "count", Integer.class);

		return count.intValue ();
	}

	/**
	 * Sets the specified pending transition's step, count, and last query id properties.
	 */
	void updatePendingTransition (MutableRepositoryItem pPendingTransition,
	                              int pStep, int pCount, String pLastQueryId)
	throws ProcessException {
		
		if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
			logDebugProcess (getProcessName (),
			                 getSegmentName (), 
			                 "updating pending transition " + this + " with values step=" + pStep + 
			                 ", count=" + pCount + ", lastQueryId=" + pLastQueryId);
		}

		try {
			// complete() calls this inside each batch transaction, so this write commits or rolls
			// back with that batch.
			pPendingTransition.setPropertyValue ("step", new Integer (pStep));
			pPendingTransition.setPropertyValue ("count", new Integer (pCount));
			pPendingTransition.setPropertyValue ("lastQueryId", pLastQueryId);
			ProcessUtils.updateItem (pPendingTransition, getNonNullSubjectRepository ());
		}
		catch (RepositoryException e) {
			throw new ProcessException (e);
		}
	}

	/**
	 * Deletes the collective process instance that this pending transition refers to.
	 */
	void deleteCollectiveInstance () throws ProcessException {
		if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
			logDebugProcess (getProcessName (),
			                 getSegmentName (), 
			                 "deleting process instance " + getCollectiveInstance());
		}

		MutableRepository repository = getNonNullSubjectRepository ();
		try {
			// Removal uses only the id and the collective instance type; nothing else of the held
			// item is used.
			repository.removeItem
			  (getCollectiveInstance ().getRepositoryId (), getCollectiveInstanceType ());
		}
		catch (RepositoryException e) {
			throw new ProcessException (e);
		}
	}
	
	/**
	 * Creates the base query that will match any instances in the current state
	 *   that were created by the collective instance.
	 * @param pFilter the filter being evaluated
	 * @return the base query, or null if no instances can match
	 */
	Query createBaseInstanceQuery (Filter pFilter)	
	throws ProcessException {
		
		String subjectType = pFilter.getSubjectType ();
		QueryBuilder subjectQueryBuilder = getSubjectView (subjectType).getQueryBuilder ();
		QueryBuilder instanceQueryBuilder = getIndividualInstanceView ().getQueryBuilder ();

		Query query = null;
		try {
			// Only add on the filter query if the filter is not trivially true
			if (pFilter != Filter.TRUE) {
				query = pFilter.createProcessInstanceQuery
				                  (subjectQueryBuilder, instanceQueryBuilder);
				// No filter query means no instance can match
				if (query == null) {
					return null;
				}
			}

			// Restrict to instances created by the collective instance that are
			// in the current state
			query = ProcessUtils.createAndComparisonQuery 
			  (query,
			   new String[] {"creatorId", "state"},
			   new Object[] {getCollectiveInstance ().getRepositoryId (), getState ()},
			   4,
			   instanceQueryBuilder);
			
			return query;
		}
		catch (RepositoryException ex) {
			// A repository failure while building the query is logged and passed to the caller
			// rather than treated as no match.
			if (isLoggingWarning ()) {
				logWarning ("RepositoryException thrown: " + ex.getMessage());				
			}
			throw new ProcessException (ex);
		}
	}

	/**
	 * Creates the base query that will match any subjects that don't currently
	 *   have instances created by the collective instance.
	 * @param pFilter the filter being evaluated
	 * @return the base query, or null if no subjects can match
	 */
	Query createBaseSubjectQuery (Filter pFilter) throws ProcessException {
		String subjectType = pFilter.getSubjectType ();
		
		QueryBuilder subjectQueryBuilder = getSubjectView (subjectType).getQueryBuilder ();
		QueryBuilder instanceQueryBuilder = getIndividualInstanceView ().getQueryBuilder ();
		
		try {
			Query subjectQuery = null;
			if (pFilter != Filter.TRUE) {
				subjectQuery = pFilter.createSubjectQuery (subjectQueryBuilder);
				// No filter query means no subject can match
				if (subjectQuery == null) {
					return null;
				}
			}

			// Create a query which only matches subjects without an instance
			// created by our collective instance
			Query instanceQuery = ProcessUtils.createComparisonQuery
			  ("creatorId", getCollectiveInstance().getRepositoryId(), 4, instanceQueryBuilder);

			// This matches subjects whose process instances include one created by this collective
			// instance. It is negated below, so a subject drops out of the result once its
			// instance exists.
			QueryExpression qeInstances = subjectQueryBuilder.createPropertyQueryExpression
			  (getSubjectProcessInstancesProperty());
			Query query = subjectQueryBuilder.createIncludesItemQuery
			  (qeInstances, instanceQuery);
			query = subjectQueryBuilder.createNotQuery (query);
			
			// With a TRUE filter, the negated query alone selects every subject that lacks such an
			// instance.
			if (subjectQuery != null) {
				query = subjectQueryBuilder.createAndQuery (new Query[]{subjectQuery, query});
			}
			
			return query;
		}
		catch (RepositoryException ex) {
			if (isLoggingWarning ()) {
				logWarning ("RepositoryException thrown: " + ex.getMessage());				
			}
			throw new ProcessException (ex);
		}
	}

	/**
	 * Returns the next batch of subjects to spawn a process instance for.
	 * @param pBaseQuery query to match against
	 * @param pLastQueryId id of the subject of the previous batch
	 */
	RepositoryItem[] findNextSubjectBatch (Query pBaseQuery, String pLastQueryId)
	throws ProcessException {
		
		return findNextBatch (pBaseQuery, pLastQueryId, getSubjectIdProperty(), getSubjectView ());
	}

	/**
	 * Creates the test execution context for the specified collective instance.
	 * The original message and message type are carried over from the given context.
	 * @param pCollectiveInstance the collective instance
	 * @param pContext context of the event
 	 * @return the execution context
	 */
	ProcessExecutionContext createTestExecutionContext
	  (RepositoryItem pCollectiveInstance, ProcessExecutionContext pContext)
	throws ProcessException {
		
		// First, create a spoofed individual instance
		ProcessManagerService manager = getManager ();
		// The spoofed instance stands in for subjects that have no individual instance yet, so
		// filters can be tested for them.
		RepositoryItem testInstance =
		manager.createTestIndividualInstance (pCollectiveInstance, null);
			
		// Next, create the test execution context
		return new ProcessExecutionContextImpl
		  (true, testInstance, null, pContext.getMessageType (), pContext.getMessage (),
		   pContext.getRequest (), pContext.getResponse (), manager, pContext.getSite ());
	}
	
	/**
	 * Finds the transition matching a specific event for a given state 
	 *   for a collective process segment.
	 * Gets the global read lock to search the definition objects.
	 * @param pProcessName process name
	 * @param pSegmentName segment name
	 * @param pState name of the state being transitioned
	 * @param pEventType type of event
	 * @param pMessageBean message bean for the event
	 * @param pModificationTime the pending transition modification time
	 * @returns the transition that could be executed, or null if no match
	 *   was found
	 */
	Transition findTransition (String pProcessName,
	                           String pSegmentName,
	                           String pState,
	                           String pEventType,
	                           Serializable pMessageBean,
	                           long pModificationTime)
	throws ProcessException {
		
		ProcessManagerService manager = getManager ();

		// This records whether the read lock was obtained, so the finally block releases only a
		// lock that this call holds.
		boolean locked = false;
		try {
			// First, get the global read lock so we can
			// search the target collective segment
			locked = manager.acquireProcessesReadLock();

			// If the pending transition was for a scheduled timer, look up the 
			// transition from the timer message
			if (pEventType.equals ("atg.dss.CollectiveTimer")) {
				// Timer events are resolved from the timer message; all other events are resolved
				// from the process, segment, source state and event type. Both lookups take the
				// modification time.
				return manager.getProcessScheduleTransition
				  ((TimerMessage)pMessageBean, pModificationTime);
			}
			// Otherwise, use the stripped down state id
			else {
				String state = ProcessManagerService.getProcessSourceStateId (pState);
				return manager.getProcessGlobalEventTransition
				  (pProcessName, pSegmentName, state, pEventType, pModificationTime);
			}
		}
		finally {
			if (locked) {
				manager.releaseProcessesReadLock();
			}
		}
	}


	/**
	 * Initializes this pending transition from a pending transition that was read back
	 * from the database.
	 *
	 * @param pPendingTransition the pending transition that was read back from the database
	 */
	@Override
	public void initialize (RepositoryItem pPendingTransition)
	throws ProcessException {

		String eventType = (String) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "eventType", String.class);
		String processName = (String) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "processName", String.class);
		String segmentName = (String) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "segmentName", String.class);
		long modificationTime = ((Long)ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "modificationTime", Long.class)).longValue();
		// serverId may be null; every other property here is read with getNonNullPropertyValue.
		String serverId = (String) ProcessUtils.getPropertyValue
		  (pPendingTransition, "serverId", String.class);
		String state = (String) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "state", String.class);
		RepositoryItem collectiveInstance = (RepositoryItem) ProcessUtils.getNonNullPropertyValue
		  (pPendingTransition, "collectiveInstance", RepositoryItem.class);
		Serializable messageBean = getMessageBean (pPendingTransition);

		Transition transition = findTransition (processName, segmentName, state,
		                                        eventType, messageBean, modificationTime);

		// Create the minimal execution context required to complete this pending transition;
		// only the message type and the message bean are set.
		ProcessExecutionContext context =
		  new ProcessExecutionContextImpl (true, null, null, eventType, messageBean, null, null,
		                                   getManager (), null);

		setPendingTransition (pPendingTransition);
		setTransition (transition);
		setCollectiveInstance (collectiveInstance);
		setContext (context);
		setProcessName (processName);
		setSegmentName (segmentName);
		setModificationTime (modificationTime);
		setServerId (serverId);
		setState (state);
		setInitialized (true);
	}



	/**
	 * Executes the actions associated with this pending transition and advances the
	 * process (along with all of its individual sub-instances) to the next state in their
	 * segment.
	 */
	@Override
	public void complete () throws ProcessException {
		// complete() relies on the transition, context and collective instance set by one of the
		// initialize methods.
		if (!isInitialized ()) {
			throw new ProcessException
			  (ResourceUtils.getMsgResource("pendingCollectiveTransitionNotInitialized", MY_RESOURCE_NAME,
			                                sResourceBundle));
		}

		ProcessManagerService manager = getManager ();
		Transition transition = getTransition ();
		RepositoryItem collectiveInstance = getCollectiveInstance ();
		ProcessExecutionContext context = getContext ();
		String processName = getProcessName ();
		String segmentName = getSegmentName ();
		String sourceState =
		ProcessManagerService.getProcessSourceStateId(getState());
		Schedule sourceSchedule = null;
		// Only a collective timer event carries a schedule. It is passed as the source schedule to
		// every batch executed below; for other events it stays null.
		if (context.getMessageType ().equals ("atg.dss.CollectiveTimer")) {
			TimerMessage messageBean = (TimerMessage) context.getMessage ();
			sourceSchedule = messageBean.getSchedule ();
		}

		// Extract all of the information we need to do this work from the
		// pending transition.
		MutableRepository repository = getNonNullSubjectRepository ();
		String pendingTransitionId = getPendingTransition().getRepositoryId();
		String transitionType = getTransitionType ();
		int maxBatchSize = getMaxBatchSize ();
		TransactionManager tm = getNonNullTransactionManager ();
		TransactionDemarcation td = new TransactionDemarcation ();
		int step, count;
		String lastQueryId;
		ProcessExecutionContext testContext;
		try {
			// This short transaction only reads the saved progress and builds the test context;
			// each batch below uses its own transaction.
			td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

			// The pending transition contains the step (state machine
			// location), count (next transition to execute, dependent on step),
			// and last id for transitions not yet complete.
			// If the pending transition was removed, there is nothing to do.
			RepositoryItem pendingTransition = getPendingTransition ();
			if (ProcessUtils.isRemovedItem(pendingTransition)) {
				return;
			}

			// Create a spoofed execution context for this collective process instance
			testContext = createTestExecutionContext (collectiveInstance, context);
			step = getStep (pendingTransition);
			count = getCount (pendingTransition);
			lastQueryId = getLastQueryId (pendingTransition);
		}
		catch (TransactionDemarcationException e) {
			throw new ProcessException (e);
		}
		finally {
			try {
				td.end ();
			}
			catch (TransactionDemarcationException e) {
			}
		}
		
		if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
			logDebugProcess (getProcessName (),
			                 getSegmentName (), 
			                 "completing pending transition " + this + " for process instance " +  
			                 collectiveInstance + " starting with step " + step +
			                 ", count " + count + ", and id " + lastQueryId);
		}

		// Based on the step and count, execute the appropriate action and
		// increment to the next step
		switch (step) {			
			// Execute the transition actions for all existing (step 1) and
			// non-existing (step 2) instances.
			case STEP_ACTIONS_1:
			case STEP_ACTIONS_2:
				int numActions = transition.getNumTransitionActions ();
				// Progress is kept as the pair (step, count). Step 1 runs action count on
				// instances that already exist, and step 2 runs the same action on subjects that
				// still have none; count then advances. With two actions the stored pairs go
				// (1,0), (2,0), (1,1), (2,1), (3,0). Resuming with step 2 skips the
				// existing-instance pass for the action at count.
				for (int i = count; i < numActions; i++) {
					
					TransitionAction taction = transition.getTransitionAction (i);
					Filter filter = taction.getFilter ();
					Action action = taction.getAction ();

					// If we are starting a new action or we were in the middle of
					// handling a step 1 action, create a base query that we'll
					// use to match against existing instances.  If a null base
					// query is returned, skip this action.
					if (step == STEP_ACTIONS_1) {
						if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
							logDebugProcess (getProcessName (),
							                 getSegmentName (), 
					                         "executing action " + count + " of pending transition " + this +
					                         " on existing instances, starting with id " + lastQueryId);
						}

						boolean done = false;
						Query baseQuery = null;
						// Existing instances are tested in the collective context. FALSE skips
						// them; any other result is the remaining filter, which is turned into a
						// query.
						Filter instanceFilter = filter.test (context);
						if (instanceFilter == Filter.FALSE) {
							done = true;
							if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
								logDebugProcess (getProcessName (),
								                 getSegmentName (), 
						                         "action " + count + " filter " + filter + 
						                         " evaluated to (false) in context " + context + ", skipping action");
							}
						}
						else {
							baseQuery = createBaseInstanceQuery (instanceFilter);
							if (baseQuery == null) {
								done = true;
								if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
									logDebugProcess (getProcessName (),
									                 getSegmentName (), 
							                         "action " + count + " filter " + filter + 
							                         " does not match any process instances, skipping action");
								}
							}
						}

						// If there are no matching individual instances, go to step 2
						if (done) {
							// No existing instance needs the action, so the subject pass for this
							// same action starts from its first page.
							lastQueryId = null;
							step = STEP_ACTIONS_2;
						}

						// Execute on instances, one batch at a time.
						while (!done) {
							try {
								// Each batch runs in its own transaction. The pending transition
								// is re-read for update, the work is done, and the new step, count
								// and lastQueryId are written before the transaction ends. A
								// restart after a failure therefore resumes at the first batch
								// whose transaction did not complete.
								td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

								try {
									MutableRepositoryItem pendingTransition = 
									repository.getItemForUpdate (pendingTransitionId, transitionType);
									// If the pending transition is deleted, do nothing
									if (pendingTransition == null) {
										return;
									}

									// Find the next batch of process instances
									RepositoryItem[] batch = findNextInstanceBatch (baseQuery, lastQueryId);

									// Execute the action on each individual instance
									int numInstances = (batch == null) ? 0 : batch.length;
									if (numInstances > 0) {
										// Exclude removed items from the batch
										batch = ProcessManagerService.excludeRemovedItems (batch);						
										if (batch != null) {
											ProcessExecutionContext[] contexts = 
											manager.createIndividualExecutionContexts (batch, context,
											                                           pendingTransitionId);
											manager.executeAction (taction, contexts, sourceState, sourceSchedule);
										}
									}

									// If we are done with this step, change the step to 2
									if (numInstances < maxBatchSize) {
										// numInstances is the page size before removed items were
										// dropped. A full page, even one emptied by exclusion, is
										// therefore treated as possibly followed by more. With
										// maxBatchSize 100, fetching 100 rows means another query,
										// while fetching 37 ends this pass.
										done = true;
										lastQueryId = null;
										step = STEP_ACTIONS_2;
									}
									// Make sure we pick up where we left off if we
									// get interrupted during processing
									else {
										// The batch is null if all of its items were removed
										if(batch != null) {
											RepositoryItem lastInstance = batch[batch.length-1];
											// The id of the last row on this page becomes the
											// starting point for the next page. When every row was
											// removed, lastQueryId keeps its previous value.
											lastQueryId = lastInstance.getRepositoryId();
										}
										step = STEP_ACTIONS_1;
									}
								
									// This is written in the same transaction as the action, so
									// this batch's work and its recorded progress commit or roll
									// back together.
									updatePendingTransition
									  (pendingTransition, step, count, lastQueryId);
								} 
								catch (Throwable e) {
								  // ThreadDeath is rethrown unchanged. Anything else is logged,
								  // the transaction is rolled back and a ProcessException is
								  // thrown, which leaves complete() with the last committed
								  // progress in the repository.
								  if (e instanceof ThreadDeath)
								    throw (ThreadDeath) e;
								  else
								    handleExecuteActionError (action, tm, e);
								}
							}
							catch (TransactionDemarcationException e) {
								throw new ProcessException (e);
							}
							finally {
								try {
									td.end ();
								}
								catch (TransactionDemarcationException e) {
									throw new ProcessException (e);
								}
							}
						}
					}

					if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
						logDebugProcess (getProcessName (),
						                 getSegmentName (), 
				                         "executing action " + count + " of transition " + this + 
			                         	 " on non-existing instances, " + "starting with id " + lastQueryId);
					}

					// Create a matching query for the non-existing subjects
					// (if no query was constructed, skip this action)
					boolean done = false;
					Query baseQuery = null;
					// Subjects without an instance are tested against the spoofed individual
					// instance, since they have no instance of their own. FALSE means the action
					// applies to none of them.
					Filter subjectFilter = filter.test (testContext);
					if (subjectFilter == Filter.FALSE) {
						done = true;
						if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
							logDebugProcess (getProcessName (),
							                 getSegmentName (), 
					                         "action " + count + " filter " + filter + 
					                         " evaluated to (false) in context " + testContext + ", skipping action");
						}
					} 
					else {
						baseQuery = createBaseSubjectQuery (subjectFilter);
 						if (baseQuery == null) {
							done = true;
							if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
								logDebugProcess (getProcessName (),
								                 getSegmentName (), 
						                         "action " + count + " filter " + filter + 
						                         " does not match any subjects, skipping action");
							}
					    }
					}
						
					// The next step depends on whether this was the last transition
					// in the list of transition actions
					if (done) {
						lastQueryId = null;
						// When the subject pass is skipped, the action is finished. After the last
						// action, step moves to 3 and count resets to 0 for the target state's
						// transitions.
						if (++count == numActions) {
							step = STEP_NEXT_STATE_1;
							count = 0;
						}
						else {
							step = STEP_ACTIONS_1;
						}
					}

					// Repeat the action for the non-existing instances processing a single
					// batch at a time
					while (!done) {
						try {
							td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

							try {
								MutableRepositoryItem pendingTransition = 
								repository.getItemForUpdate (pendingTransitionId, transitionType);

								// If the pending transition is deleted, do nothing
								if (pendingTransition == null) {
									return;
								}

								// Find the next batch of subjects
								RepositoryItem[] subjects =
								findNextSubjectBatch (baseQuery, lastQueryId);

								// Create the new batch
								int numSubjects = (subjects == null) ? 0 : subjects.length;
								if (numSubjects > 0) {
									// Exclude removed items from the collection of subjects
									subjects = ProcessManagerService.excludeRemovedItems (subjects);						
									if (subjects != null) {
										// New instances are spawned for this page before the
										// action runs on them. Because they are created by the
										// collective instance, these subjects drop out of the base
										// subject query, which only matches subjects without such
										// an instance.
										RepositoryItem[] batch = manager.spawnBatch
										  (collectiveInstance, subjects, false);

										// Execute the action on each individual instance
										ProcessExecutionContext[] contexts = 
										manager.createIndividualExecutionContexts (batch, context,
									                                            pendingTransitionId);
										manager.executeAction (taction, contexts, sourceState,
										                       sourceSchedule);
									}
								}

								// If we are done with this step, change the step to either 1
								// or 3 depending on whether we have more actions
								if (numSubjects < maxBatchSize) {
									done = true;
									lastQueryId = null;
									if (++count == numActions) {
										step = STEP_NEXT_STATE_1;
										count = 0;
									}
									else {
										step = STEP_ACTIONS_1;
									}
								}
								// Make sure we pick up where we left off if we
								// get interrupted during processing
								else {
									// The subjects are null if all of them were removed
									if (subjects != null) {
										RepositoryItem lastSubject = subjects[subjects.length - 1];
										lastQueryId = lastSubject.getRepositoryId();
									}
									// The process stays in step 2 of the same action; count only
									// changes when the subject pass ends.
									step = STEP_ACTIONS_2;
								}
								
								updatePendingTransition
								  (pendingTransition, step, count, lastQueryId);
							} 
							catch (Throwable e) {
							  if (e instanceof ThreadDeath)
							    throw (ThreadDeath) e;
							  else
							    handleExecuteActionError (action, tm, e);
							}
						}
						catch (TransactionDemarcationException e) {
							throw new ProcessException (e);
						}
						finally {
							try {
								td.end ();
							}
							catch (TransactionDemarcationException e) {
								throw new ProcessException (e);
							}
						}
					}
				}
				
			// Move the instances into the target state of this transition:
			// step 3 handles non-existing instances, step 4 existing instances
			case STEP_NEXT_STATE_1:
			case STEP_NEXT_STATE_2:
				// Steps 3 and 4 are entered directly on resume, or by falling through from the
				// action loop above, because each finished action loop leaves step 3 and count 0
				// after the last action. From here on, count indexes the outgoing transitions of
				// an intermediate target state rather than transition actions.
				State nextState = transition.getTargetState ();
				String nextStateId = nextState.getId ();
				
				// If the next state is an intermediate state, iterate through its
				// outgoing transitions taking the appropriate transitions if the
				// guard conditions apply
				if (nextState instanceof IntermediateState) {
					IntermediateState state = (IntermediateState) nextState;
					int numTransitions = state.getNumTransitions();
					// Each outgoing transition is applied first to subjects without an instance
					// (step 3) and then to existing instances (step 4). Spawned subjects gain an
					// instance created by the collective instance, and moved instances leave the
					// current state, so the queries for later guards skip them. Each instance
					// therefore takes only the first transition, in order, whose guard it
					// satisfies.
					for (int i = count; i < numTransitions; i++) {
						
						Transition nextTransition = state.getTransition (i);
						Filter filter = nextTransition.getGuardCondition ();

						// If we are starting a new batch of non-existing instances,
						// find the subjects that currently satisfy the guard condition
						if (step == STEP_NEXT_STATE_1) {
							// Construct the base query
							if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
								logDebugProcess (getProcessName (),
								                 getSegmentName (), 
						                         "taking transition " + count + 
						                         	 " from intermediate target state of pending transition " + this +
						                         	 " on non-existing instances, starting with id " + lastQueryId);
							}

							boolean done = false;
							Query baseQuery = null;
							Filter subjectFilter = filter.test (testContext);
							if (subjectFilter == Filter.FALSE) {
								done = true;
								if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
									logDebugProcess (getProcessName (),
									                 getSegmentName (), 
							                         "action " + count + " filter " + filter + 
							                         " evaluated to (false) in context " + testContext + ", skipping action");
								}
							}
							else {
								baseQuery = createBaseSubjectQuery (subjectFilter);
								if (baseQuery == null) {
									done = true;
									if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
										logDebugProcess (getProcessName (),
										                 getSegmentName (), 
								                         "action " + count + " filter " + filter + 
								                         " does not match any subjects, skipping action");
									}
							   	}
							}

							// If there are no matching subjects, go on to the
							// existing instances
							if (done) {
								// No subject needs spawning for this guard, so the existing
								// instances are handled next for the same transition.
								lastQueryId = null;
								step = STEP_NEXT_STATE_2;	
							}
							
							// Take transition on non-existing subjects processing a single
							// batch at a time
							while (!done) {
								try {
									td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

									try {
										MutableRepositoryItem pendingTransition = 
										repository.getItemForUpdate (pendingTransitionId, transitionType);
							
										// If the pending transition is deleted, do nothing
										if (pendingTransition == null) {
											return;
										}

										// Get the next subject batch
										RepositoryItem[] subjects =
										findNextSubjectBatch (baseQuery, lastQueryId);
								
										// Create the new batch
										int numSubjects = (subjects == null) ? 0 : subjects.length;
										if (numSubjects > 0) {
											// Exclude removed items from the collection of subjects
											subjects = ProcessManagerService.excludeRemovedItems (subjects);	
											if (subjects != null) {
												// Subjects are spawned directly in the intermediate
												// state so that the transition is taken from there,
												// just as existing instances are first set to it
												// below.
												RepositoryItem[] batch = manager.spawnBatch
												  (collectiveInstance, subjects, false, nextStateId);

												// Create the contexts of the spawned instances
												ProcessExecutionContext[] contexts = 
												manager.createIndividualExecutionContexts (batch, context,
												                                           pendingTransitionId);

												// Take the transition on this batch of individual subjects
												manager.takeBatchTransition 
												  (nextTransition, contexts, sourceState, sourceSchedule, 0);
											}
										}

										// If we are done with this step, change the step to 4
										if (numSubjects < maxBatchSize) {
											done = true;
											lastQueryId = null;
											step = STEP_NEXT_STATE_2;
										}
										// Make sure we pick up where we left off if we
										// get interrupted during processing
										else {
											// The subjects are null if all of them were removed
											if (subjects != null) {
												RepositoryItem lastSubject = subjects[subjects.length - 1];
												lastQueryId = lastSubject.getRepositoryId();
											}
											step = STEP_NEXT_STATE_1;
										}

										updatePendingTransition
										  (pendingTransition, step, count, lastQueryId);
									} 
									catch (Throwable e) {
									  if (e instanceof ThreadDeath)
									    throw (ThreadDeath) e;
									  else
									    handleIntermediateStateError (tm, e);
									}
								}
								catch (TransactionDemarcationException e) {
									throw new ProcessException (e);
								}
								finally {
									try {
										td.end ();
									}
									catch (TransactionDemarcationException e) {
										throw new ProcessException (e);
									}
								}
							}
						}
						
						// Now, we need to take the transition for each of the
						// individual process instances
						if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
							logDebugProcess (getProcessName (),
							                 getSegmentName (), 
					                         "taking transition " + count + " from intermediate target state of pending transition " + this + 
				                         	 " on existing instances, starting with id " + lastQueryId);
						}

						// Create a matching query for the existing instances
						// (if no query was constructed, skip this transition)
						boolean done = false;
						Query baseQuery = null;
						Filter instanceFilter = filter.test (context);
						if (instanceFilter == Filter.FALSE) {
							done = true;
							if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
								logDebugProcess (getProcessName (),
								                 getSegmentName (), 
						                         "action " + count + " filter " + filter + 
						                         " evaluated to (false) in context " + context + ", skipping action");
							}
						}
						else {
							baseQuery = createBaseInstanceQuery (instanceFilter);
							if (baseQuery == null) {
								done = true;
								if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
									logDebugProcess (getProcessName (),
									                 getSegmentName (), 
							                         "action " + count + " filter " + filter + 
							                         " does not match any process instances, skipping action");
								}
							}
						}

						// If there are no matching individual instances, go to the
						// next transition
						if (done) {
							lastQueryId = null;
							// No existing instance matches, so this transition is done and the
							// next one starts with its subject pass.
							++count;
							step = STEP_NEXT_STATE_1;
						}

						// Take transitions on existing instances one batch at a time
						while (!done) {
							try {
								td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

								try {
									MutableRepositoryItem pendingTransition = 
									repository.getItemForUpdate (pendingTransitionId, transitionType);
						
									// If the pending transition is deleted, do nothing
									if (pendingTransition == null) {
										return;
									}

									// Find the next batch of process instances
									RepositoryItem[] batch = findNextInstanceBatch (baseQuery, lastQueryId);

									// Take the transition on each individual instance
									int numInstances = (batch == null) ? 0 : batch.length;
									if (numInstances > 0) {
										// Exclude removed items from the batch
										batch = ProcessManagerService.excludeRemovedItems (batch);						
										if (batch != null) {
											ProcessExecutionContext[] contexts = 
											manager.createIndividualExecutionContexts (batch, context,
											                                           pendingTransitionId);
											// Existing instances are moved into the intermediate
											// state first so the transition starts from the same
											// state as the spawned instances.
											manager.setBatchState (contexts, nextStateId);
											manager.takeBatchTransition 
											  (nextTransition, contexts, sourceState, sourceSchedule, 0);
										}
									}
						
									// If we are done with this step, change the step to 3
									if (numInstances < maxBatchSize) {
										done = true;
										lastQueryId = null;
										++count;
										step = STEP_NEXT_STATE_1;
									}
									// Make sure we pick up where we left off if we
									// get interrupted during processing
									else {
										// The batch is null if all of its items were removed
										if (batch != null) {
											RepositoryItem lastInstance = batch[batch.length - 1];
											lastQueryId = lastInstance.getRepositoryId();
										}
										step = STEP_NEXT_STATE_2;
									}
									
									updatePendingTransition
									  (pendingTransition, step, count, lastQueryId);
								} 
								catch (Throwable e) {
								  if (e instanceof ThreadDeath)
								    throw (ThreadDeath) e;
								  else
								    handleIntermediateStateError (tm, e);
								}
							}
							catch (TransactionDemarcationException e) {
								throw new ProcessException (e);
							}
							finally {
								try {
									td.end ();
								}
								catch (TransactionDemarcationException e) {
									throw new ProcessException (e);
								}
							}
						}
					}

					if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
						logDebugProcess (getProcessName (),
						                 getSegmentName (), 
                                         "deleting instances which don't satisfy any of the guard conditions from intermediate target state of pending transition " + this + 
			                         	 ", starting with id " + lastQueryId);
					}

					// Delete (or, if they are retained after stop, move into the
					// intermediate state) all process instances which don't satisfy
					// any of the guard conditions, one batch at a time.
					boolean done = false;
					// This runs after every guard has been tried. Instances that took a transition
					// have left the current state, so this TRUE query finds only the instances
					// that no guard matched.
					Query baseQuery = createBaseInstanceQuery (Filter.TRUE);
					boolean retainAfterStop = manager.getRetainAfterStop
					  (processName, segmentName);
					while (!done) {
						try {
							td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

							try {
								MutableRepositoryItem pendingTransition = 
								repository.getItemForUpdate (pendingTransitionId, transitionType);
							
								// If the pending transition is deleted, do nothing
								if (pendingTransition == null) {
									return;
								}

								// Find the next batch of process instances
								RepositoryItem[] batch = findNextInstanceBatch (baseQuery, lastQueryId);

								int numInstances = (batch == null) ? 0 : batch.length;
								if (numInstances > 0) {
									// Exclude removed items from the batch
									batch = ProcessManagerService.excludeRemovedItems (batch);						
									if (batch != null) {
										// Unmatched instances are deleted, or, when the segment
										// retains instances after stop, left in the intermediate
										// state.
										if (!retainAfterStop) {
											manager.deleteBatch (batch);
										}
										else {
											manager.setBatchState (batch, nextStateId);
										}
									}
								}
									
								// If we are done with this step, complete the deletion of
								// the collective instance
								if (numInstances < maxBatchSize) {
									done = true;
									// The pending transition and the collective instance are
									// deleted in the same transaction as the last page. Any later
									// attempt then finds no pending transition and returns.
									deletePendingTransition ();
									deleteCollectiveInstance ();
								}
								// Make sure we pick up where we left off if we
								// get interrupted during processing
								else {
									// The batch is null if all of its items were removed
									if (batch != null) {
										RepositoryItem lastInstance = batch[batch.length - 1];
										lastQueryId = lastInstance.getRepositoryId();									
									}
									// Progress is saved as step 3 with count equal to the number
									// of transitions. With three transitions, (3,3) makes a resume
									// skip the transition loop and come straight back to this
									// sweep.
									step = STEP_NEXT_STATE_1;
									updatePendingTransition
									  (pendingTransition, step, count, lastQueryId);
								}
								
							} 
							catch (Throwable e) {
							  if (e instanceof ThreadDeath)
							    throw (ThreadDeath) e;
							  else
							    handleIntermediateStateError (tm, e);
							}
						}
						catch (TransactionDemarcationException e) {
							throw new ProcessException (e);
						}
						finally {
							try {
								td.end ();
							}
							catch (TransactionDemarcationException e) {
								throw new ProcessException (e);
							}
						}
					}
				}
				
				// Otherwise, move each individual process instance into the
				// waiting target state
				else {
					// Any target that is not an intermediate state is treated as a waiting state;
					// any other kind fails this cast.
					WaitingState state = (WaitingState) nextState;

					// First transition the non-existing instances
					if (step == STEP_NEXT_STATE_1) {
						if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
							logDebugProcess (getProcessName (),
							                 getSegmentName (), 
					                         "updating state to waiting target state of pending transition " + this + 
				                         	 " for non-existing instances, starting with id " + lastQueryId);
						}

						// Spawn instances in the next state for all subjects without
						// an instance, using a base query that matches all of them.
						boolean done = false;
						// This spawns every subject that has no instance from this collective
						// instance straight into the waiting state and sends its timers. The pass
						// ends by moving to step 4, so a resume does not spawn again.
						Query baseQuery = createBaseSubjectQuery (Filter.TRUE);
						while (!done) {
							try {
								td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
								
								try {
									MutableRepositoryItem pendingTransition = 
									repository.getItemForUpdate (pendingTransitionId, transitionType);
									// If the pending transition is deleted, do nothing
									if (pendingTransition == null) {
										return;
									}
									
									// Get the next batch of subjects
									RepositoryItem[] subjects =
									findNextSubjectBatch (baseQuery, lastQueryId);

									// Create the new batch
									int numSubjects = (subjects == null) ? 0 : subjects.length;
									if (numSubjects > 0) {
										// Exclude removed items from the collection of subjects
										subjects = ProcessManagerService.excludeRemovedItems (subjects);
										if (subjects != null) {
											RepositoryItem[] batch = manager.spawnBatch
											  (collectiveInstance, subjects, false, nextStateId);
										
											// Send any timer messages associated with this state
											Set schedules = state.getSchedules ();
											if (schedules != null) {
												Iterator schedulesIter = schedules.iterator ();
												while (schedulesIter.hasNext()){
													Schedule schedule = (Schedule)schedulesIter.next ();
													// One timer message is sent per schedule of the
													// waiting state for each new batch.
													manager.sendBatchTimerMessage
													  (batch, processName, segmentName, nextStateId,
													   schedule, -1L);	
												}
											}
										}
									}

									// If we are done with this step, change the step to 4
									if (numSubjects < maxBatchSize) {
										done = true;
										lastQueryId = null;
										step = STEP_NEXT_STATE_2;
									}
									// Make sure we pick up where we left off if we
									// get interrupted during processing
									else {
										// The subjects are null if all of them were removed
										if (subjects != null) {
											RepositoryItem lastSubject = subjects[subjects.length - 1];
											lastQueryId = lastSubject.getRepositoryId();
										}
										step = STEP_NEXT_STATE_1;
									}
									
									updatePendingTransition
									  (pendingTransition, step, count, lastQueryId);
								} 
								catch (Throwable e) {
								  if (e instanceof ThreadDeath)
								    throw (ThreadDeath) e;
								  else
								    handleWaitingStateError (tm, e);
								}
							}
							catch (TransactionDemarcationException e) {
								throw new ProcessException (e);
							}
							finally {
								try {
									td.end ();
								}
								catch (TransactionDemarcationException e) {
									throw new ProcessException (e);
								}
							}
						}
					}

					// Now, we need to transition the individual process instances
					if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ())) {
						logDebugProcess (getProcessName (),
						                 getSegmentName (), 
				                         "updating state to waiting target state of pending transition " + this + 
			                         	 " for existing instances, starting with id " + lastQueryId);
					}

					// Move all existing instances into the next state, using a base
					// query that matches all of them.
					boolean done = false;
					Query baseQuery = createBaseInstanceQuery (Filter.TRUE);
					while (!done) {
						try {
							td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

							try {
								MutableRepositoryItem pendingTransition = 
								repository.getItemForUpdate (pendingTransitionId, transitionType);
								// If the pending transition is deleted, do nothing
								if (pendingTransition == null) {
									return;
								}
						
								// Find the next batch of process instances
								RepositoryItem[] batch = findNextInstanceBatch (baseQuery, lastQueryId);

								// Update the state of each individual instance
								int numInstances = (batch == null) ? 0 : batch.length;
								if (numInstances > 0) {
									// Exclude removed items from the batch
									batch = ProcessManagerService.excludeRemovedItems (batch);						
									if (batch != null) {
										manager.setBatchState (batch, nextStateId);
									
										// Send any timer messages associated with this state
										Set schedules = state.getSchedules ();
										if (schedules != null) {
											Iterator schedulesIter = schedules.iterator ();
											while (schedulesIter.hasNext()){
												Schedule schedule = (Schedule)schedulesIter.next ();
												manager.sendBatchTimerMessage
												  (batch, processName, segmentName, nextStateId,
												   schedule, -1L);	
											}
										}
										// Entering the waiting state resets the transition retry
										// count of each moved instance.
										manager.setNumTransitionRetries(batch, 0);
									}
								}
									
								// If we are done with this step, complete the deletion of
								// the collective instance
								if (numInstances < maxBatchSize) {
									done = true;
									deletePendingTransition ();
									deleteCollectiveInstance ();
								}
								// Make sure we pick up where we left off if we
								// get interrupted during processing
								else {
									// The batch is null if all of its items were removed
									if (batch != null) {
										RepositoryItem lastInstance = batch[batch.length - 1];
										lastQueryId = lastInstance.getRepositoryId();									
									}
									// Progress stays at step 4, so a resume skips spawning and
									// continues moving existing instances from lastQueryId.
									step = STEP_NEXT_STATE_2;
									updatePendingTransition
									  (pendingTransition, step, count, lastQueryId);
								}
							} 
							catch (Throwable e) {
							  if (e instanceof ThreadDeath)
							    throw (ThreadDeath) e;
							  else
							    handleWaitingStateError (tm, e);
							}
						}
						catch (TransactionDemarcationException e) {
							throw new ProcessException (e);
						}
						finally {
							try {
								td.end ();
							}
							catch (TransactionDemarcationException e) {
								throw new ProcessException (e);
							}
						}
					}
				}
		}
	}
	
	/**
	 * Handles a failure while executing an action for a collective process instance.
	 * @param pAction The action to be executed
	 * @param pTransactionManager the transaction manager
	 * @param pException The exception thrown while completing the action
	 */
	void handleExecuteActionError (Action pAction, TransactionManager pTransactionManager,
	                               Throwable pException)
	throws ProcessException {
		
		if (isLoggingError ()) {
			Object[] args = { pAction.toString(), getSegmentName(), getProcessName() };
			logError (ResourceUtils.getMsgResource("pendingCollectiveTransitionExecuteActionError", 
			                                       MY_RESOURCE_NAME, sResourceBundle, args),
			          pException);
		}
		// Rolling back discards the batch's work together with its progress update, so the next
		// attempt repeats this batch from the last saved lastQueryId.
		getManager ().rollbackCurrentTransaction (pTransactionManager);
		// ProcessExceptions pass through unchanged; anything else is wrapped.
		if (pException instanceof ProcessException) {
			throw (ProcessException) pException;
		}
		else {
			throw new ProcessException (pException);
		}
	}

	/**
	 * Handles a failure while iterating through the outgoing transitions of an
	 * intermediate state for a collective process instance.
	 * @param pTransactionManager the transaction manager
	 * @param pException The exception thrown while completing the action
	 */
	void handleIntermediateStateError (TransactionManager pTransactionManager, Throwable pException)
	throws ProcessException {
		
		if (isLoggingError ()) {
			Object[] args = {getSegmentName(), getProcessName() };
			logError (ResourceUtils.getMsgResource("pendingCollectiveTransitionIntermediateStateError", 
			                                       MY_RESOURCE_NAME, sResourceBundle, args),
			          pException);
		}
		// As with actions, the rollback discards this batch and its progress, and the exception
		// ends complete().
		getManager ().rollbackCurrentTransaction (pTransactionManager);
		if (pException instanceof ProcessException) {
			throw (ProcessException) pException;
		}
		else {
			throw new ProcessException (pException);
		}
	}

	/**
	 * Handles a failure while attempting to update the states of each
	 * individual process instance when entering a waiting state.
	 * @param pTransactionManager the transaction manager
	 * @param pException The exception thrown while completing the action
	 */
	void handleWaitingStateError (TransactionManager pTransactionManager, Throwable pException)
	throws ProcessException {
		
		if (isLoggingError ()) {
			Object[] args = {getSegmentName(), getProcessName() };			
			logError (ResourceUtils.getMsgResource("pendingCollectiveTransitionWaitingStateError", 
			                                       MY_RESOURCE_NAME, sResourceBundle, args),
			          pException);
		}
		// As with actions, the rollback discards this batch and its progress, and the exception
		// ends complete().
		getManager ().rollbackCurrentTransaction (pTransactionManager);
		if (pException instanceof ProcessException) {
			throw (ProcessException) pException;
		}
		else {
			throw new ProcessException (pException);
		}
	}

	/**
	 * Returns the type of the repository item containing collective pending transitions.
	 */
	@Override
	public String getTransitionType () {
		return getManager ().getCollectiveTransitionType ();
	}

	/**
	 * Returns a string representation of this collective pending transition.
	 */
	@Override
	public String toString () {
		StringBuffer buf = new StringBuffer ();
		buf.append ("PendingCollectiveTransition[");
		// The pending transition and the server id are optional and are left out when null.
		if(getPendingTransition() != null){
		  buf.append(getPendingTransition());
		  buf.append(",");
		}
		buf.append (getProcessName());
		buf.append (",");
		buf.append (getSegmentName());
		buf.append (",");
		if(getServerId() != null){
		  buf.append(getServerId());
		  buf.append(",");
		}
		buf.append (getState());
		buf.append (",");
		buf.append (getCollectiveInstance());
		buf.append ("]");
		return buf.toString();
	}
}
