package atg.process;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.filter.Filter;
import atg.process.statemachine.Transition;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import javax.jms.Message;
import javax.transaction.TransactionManager;

/**
 * This component manages instances of process segments. It receives event messages and runs them against the registered process
 * segments, both for segments that track individual subjects and for segments that act globally.
 * 
 */
public class ProcessManagerService extends GenericService implements ProcessService, MessageSink, MessageSource, Schedulable,
        DynamicXMLFileCombiner, ProcessConstants, PDLConstants, ActionConstants {

		/**
		 * Error messages are looked up in this bundle, using the licensed default locale.
		 */
		private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("atg.process.ProcessResources",
		        LangLicense.getLicensedDefault());

		/**
		 * Defaults to the shared process-type bundle.
		 */
		ResourceBundle mProcessTypeSpecificResourceBundle = sProcessTypeSpecificResourceBundle;

		/**
		 * Process the individual and collective process instances of all process segments registered for the given event type.
		 * The creator ids of individual instances removed along the way are tracked so that they are not treated as existing.
		 * 
		 * @param pEventType the type of the incoming message
		 * @param pMessageBean the message bean
		 * @param pMessageId the JMS message id
		 * @param pMessage the JMS message
		 * @param pCompletedSegments process segments that have been completed
		 * @param pCurrentSegment the process segment which is currently being processed if one has been partially completed
		 * @param pAllIndividualInstances all unprocessed individual process instances
		 * @param pCurrentCollectiveInstances the collective process instances remaining for the current segment
		 * @param pCurrentDeletedCreatorIds creator ids of individual process instances removed while processing the current segment
		 * @exception ProcessException if an error occurred during processing
		 **/
		protected void receiveIndividualEventMessage(String pEventType, Serializable pMessageBean, String pMessageId, Message pMessage,
		        Set pCompletedSegments, ProcessSegmentKey pCurrentSegment, Set pAllIndividualInstances, Set pCurrentCollectiveInstances,
		        Set pCurrentDeletedCreatorIds) throws ProcessException {
				// A null pCompletedSegments marks a first delivery. A non-null one marks a run
				// resumed after a process update.
				if (isLoggingDebug() && isLoggingDebugMessages()) {
						if (pCompletedSegments == null) {
								logDebugMessage("received an individual event message " + pMessageBean + " of type " + pEventType);
						} else {
								logDebugMessage("continuing processing individual event message " + pMessageBean + " of type " + pEventType
										+ "; completed segments: " + pCompletedSegments + "; current segment: " + pCurrentSegment
										+ "; all unprocessed individual instances: " + pAllIndividualInstances);
						} // if
				} // if

				boolean locked = false;
				TransactionManager tm = getNonNullTransactionManager();
				TransactionDemarcation td = new TransactionDemarcation();
				try {
						td.begin(tm, 3);

						// locked records whether the read lock is currently held, because it may
						// be released midway.
						locked = acquireProcessesReadLock();
						try {
								// get the registered filters for the given event type
								List filterStatesList = getFilterStates(pEventType, Boolean.TRUE);
								// No segments are registered for this type. Returning here still
								// ends the transaction and releases the lock.
								if (filterStatesList == null) {
										if (isLoggingDebug() && isLoggingDebugMessages())
												logDebugMessage("no process segments registered for type " + pEventType);

										return;
								} // if

								// create the process execution context
								ProcessExecutionContextImpl context = createIndividualExecutionContext(pEventType, pMessageBean, true);
								RepositoryItem subject = context.getSubject();

								// process individual process instances for this subject
								Set allIndividualInstances = pAllIndividualInstances == null ? new HashSet(
										this.getIndividualInstances(subject)) : pAllIndividualInstances;

								if (isLoggingDebug() && isLoggingDebugMessages()) {
										logDebugMessage(allIndividualInstances.size() + " individual instances found for subject " + subject);
										logDebugMessage("going through process segments registered for type " + pEventType + " for subject "
												+ subject);
								} // if

								// The order of filterStatesList must be stable across the restart,
								// because completed segments are identified by index.
								for (int i = 0, numFilterStatesElts = filterStatesList.size(); i < numFilterStatesElts; i++) {
										FilterStates filterStates = (FilterStates) filterStatesList.get(i);
										String processName = filterStates.getProcessName();
										long modificationTime = filterStates.getModificationTime();
										String segmentName = filterStates.getSegmentName();

										Set individualInstances = null;
										Set collectiveInstances = null;
										// Recomputed for each segment from the shared set, which
										// shrinks as earlier segments consume instances.
										boolean haveIndividualInstances = !allIndividualInstances.isEmpty();
										boolean haveCollectiveInstances = true;
										Set deletedCreatorIds = null;

										// if this is a partially processed segment, resume processing with the collective
										// instances and deleted creator ids that were previously found for it
										if (pCompletedSegments != null) {
												// On a resumed run, segments listed as completed are
												// not processed again.
												ProcessSegmentKey segment = new ProcessSegmentKey(processName, segmentName);
												if (pCompletedSegments.contains(segment)) {
														if (isLoggingDebug() && isLoggingDebugProcess(processName))
																logDebugProcess(processName, segmentName,
																		"skipping an already processed segment");
														// already completely processed, continue on to next segment
														continue;
												} // if

												if (segment.equals(pCurrentSegment)) {
														if (isLoggingDebug() && isLoggingDebugProcess(processName))
																logDebugProcess(processName, segmentName,
																		"processing a partially completed segment; current collective instances: "
																				+ pCurrentCollectiveInstances
																				+ "; current deleted creator ids: "
																				+ pCurrentDeletedCreatorIds);
														collectiveInstances = pCurrentCollectiveInstances;
														// An empty set handed over from the interrupted run
														// means the collective instances were all consumed
														// already. Null means they were never fetched.
														if (collectiveInstances != null && collectiveInstances.isEmpty())
																haveCollectiveInstances = false;
														deletedCreatorIds = pCurrentDeletedCreatorIds;
												} // if
										} // if

										if (isLoggingDebug() && isLoggingDebugProcess(processName)) {
												String filterType = !haveIndividualInstances ? "collective"
														: (!haveCollectiveInstances ? "individual" : "all");
												logDebugProcess(processName, segmentName, "checking " + filterType + " filters for type "
														+ pEventType);
										} // if

										// Only filters relevant to the kinds of instances still
										// present are returned.
										Set filters = filterStates.getFilters(haveIndividualInstances, haveCollectiveInstances);
										Iterator filterIter = filters.iterator();
										while (filterIter.hasNext()) {
												Filter filter = (Filter) filterIter.next();
												Filter filterResult = filter.test(context);

												if (isLoggingDebug() && isLoggingDebugProcess(processName))
														logDebugProcess(processName, segmentName, "checking filter " + filter + " - "
																+ (filterResult == Filter.TRUE ? "yes" : (filterResult == Filter.FALSE ? "no"
																		: "maybe")));

												// Any result other than FALSE is treated as
												// possible, and it is retested per instance unless
												// it is exactly TRUE.
												if (filterResult == Filter.FALSE)
														continue;

												Set individualStates;
												if (haveIndividualInstances && (individualStates = filterStates.getIndividualStates(filter)) != null) {

														// individual states found, process individual instances
														if (individualInstances == null) {
																// The first filter with individual states scans
																// every unprocessed instance. Each instance of this
																// segment is removed from the shared set. It is
																// either transitioned, saved in individualInstances
																// when more filters remain, or discarded. Instances
																// of other segments stay for later segments.
																for (Iterator allInstancesIter = allIndividualInstances.iterator(); allInstancesIter
																		.hasNext();) {
																		RepositoryItem instance = (RepositoryItem) allInstancesIter.next();
																		if (ProcessUtils.isRemovedItem(instance)) {
																				allInstancesIter.remove();
																				continue;
																		} // if

																		// determine if the instance is under consideration for this process
																		if (getProcessName(instance).equals(processName)
																				&& getSegmentName(instance).equals(segmentName)) {
																				long modTime = getModificationTime(instance);
																				// Older individual instances are dropped unless
																				// their time is a migration time for the segment.
																				// Collective instances below get no such exception.
																				if (modTime < modificationTime
																						&& !isMigrationTime(processName, segmentName, modTime)) {
																						// individual process instance is older than the known process
																						// modification time and not a migration time - drop it
																						allInstancesIter.remove();
																						continue;
																				} // if

																				// The instance is newer than the in-memory process
																				// definition. The definition is reloaded and
																				// processing restarts from this segment.
																				if (modTime > modificationTime) {
																						// instance modification time is greater than stored modification time,
																						// update the process and start again
																						if (isLoggingDebug() && isLoggingDebugProcess(processName))
																								logDebugProcess(
																										processName,
																										segmentName,
																										"encountered individual process instance "
																												+ instance
																												+ " with modification time "
																												+ modTime
																												+ " which is greater than the last known process modification time; updating process");

																						// release lock when updating process
																						if (locked) {
																								// Drop the read lock before updating the process and
																								// clear the flag, so neither the finally block below
																								// nor a later branch releases it a second time. The
																								// recursive call acquires its own lock.
																								releaseProcessesReadLock();
																								locked = false;
																						} // if

																						boolean updated = updateProcess(processName);
																						if (!updated) {
																								// instance was not updated, log error and remove it
																								if (isLoggingError()) {
																										Object[] args = { instance, processName, segmentName,
																												Long.toString(modTime),
																												Long.toString(modificationTime),
																												getProcessInfoItemType() };

																										logError(ResourceUtils.getMsgResource(
																												"processManagerServiceUnknownModificationTime",
																												"atg.process.ProcessResources",
																												sResourceBundle, args));
																								} // if

																								// When the process could not be updated, only this
																								// instance is dropped, and the scan continues with
																								// the stale definition.
																								allInstancesIter.remove();
																								continue;
																						} // if

																						// create new set of completed segments
																						Set completedSegments = new HashSet();
																						if (pCompletedSegments != null)
																								completedSegments.addAll(pCompletedSegments);
																						for (int j = 0; j < i; j++) {
																								FilterStates fs = (FilterStates) filterStatesList.get(j);
																								ProcessSegmentKey segment = new ProcessSegmentKey(
																										fs.getProcessName(), fs.getSegmentName());
																								completedSegments.add(segment);
																						} // for

																						// create current segment
																						ProcessSegmentKey currentSegment = new ProcessSegmentKey(
																								processName, segmentName);

																						// create new set including all remaining and current individual instances
																						Set indInstances = new HashSet(allIndividualInstances);
																						if (individualInstances != null)
																								indInstances.addAll(individualInstances);

																						// create new set of collective instances
																						Set collInstances = (collectiveInstances == null ? null : new HashSet(
																								collectiveInstances));

																						// process next messages with updated process info
																						receiveIndividualEventMessage(pEventType, pMessageBean,
																								pMessageId, pMessage, completedSegments, currentSegment,
																								indInstances, collInstances, deletedCreatorIds);
																						// The resumed call has done the remaining work for
																						// this message, so this call stops here. Its finally
																						// blocks still end the transaction, and the lock is
																						// already released.
																						return;
																				} // if

																				context.setProcessInstance(instance);
																				String state = getState(instance);
																				if (individualStates.contains(state)
																						&& (filterResult == Filter.TRUE || filterResult.test(context) == Filter.TRUE)) {
																						Transition transition = getProcessIndividualEventTransition(
																								processName, segmentName, state, pEventType);
																						// if the transition is recurring, create a new recurring individual process
																						// instance with
																						// the same state and use that for the state machine context
																						if (transition.isRecurring()) {
																								// A recurring transition works on a clone in the
																								// same state, leaving the original instance in
																								// place.
																								instance = cloneIndividualInstance(instance, true);
																								context.setProcessInstance(instance);
																						} // if

																						// Read the creator id before the transition. If the
																						// transition reports false, the id is recorded so
																						// that individualInstanceExists does not treat that
																						// creator's instance as still existing.
																						String creatorId = getCreatorId(instance);
																						if (!takeIndividualTransition(transition, context, state, null, 0)) {
																								if (deletedCreatorIds == null)
																										deletedCreatorIds = new HashSet();
																								deletedCreatorIds.add(creatorId);
																						} // if

																				} else if (filterIter.hasNext()) {
																						// filter evaluated as TRUE or MAYBE and still has more filters to go down
																						// instance is not terminated - save it in case the instance evaluates to TRUE on
																						// the next filter
																						if (individualInstances == null)
																								individualInstances = new HashSet();
																						individualInstances.add(instance);
																				} // if

																				allInstancesIter.remove();
																		} // if
																} // for
														} else {
																// Later filters only look at the instances saved by
																// an earlier filter. Matched ones are removed, and
																// the rest wait for the next filter.
																for (Iterator instancesIter = individualInstances.iterator(); instancesIter
																		.hasNext();) {
																		RepositoryItem instance = (RepositoryItem) instancesIter.next();
																		context.setProcessInstance(instance);
																		String state = getState(instance);
																		if (individualStates.contains(state)
																				&& (filterResult == Filter.TRUE || filterResult.test(context) == Filter.TRUE)) {
																				Transition transition = getProcessIndividualEventTransition(
																						processName, segmentName, state, pEventType);
																				// if the transition is recurring, create a new recurring individual process instance
																				// with
																				// the same state and use that for the state machine context
																				if (transition.isRecurring()) {
																						instance = cloneIndividualInstance(instance, true);
																						context.setProcessInstance(instance);
																				} // if

																				String creatorId = getCreatorId(instance);
																				if (!takeIndividualTransition(transition, context, state, null, 0)) {
																						if (deletedCreatorIds == null)
																								deletedCreatorIds = new HashSet();
																						deletedCreatorIds.add(creatorId);
																				} // if

																				instancesIter.remove();
																		} // if
																} // for
														} // if

														// Individual processing for this segment ends once
														// no saved instances remain for later filters.
														if (individualInstances == null || individualInstances.isEmpty())
																haveIndividualInstances = false;
												} // if

												// Labelled block so that a null result from
												// findCollectiveInstances can skip the collective
												// loop. collectiveInstances is then left as an empty
												// set.
												collectiveProcessing: {
												Set collectiveStates;
												if (haveCollectiveInstances && (collectiveStates = filterStates.getCollectiveStates(filter)) != null) {

														// collective states found, get collective instances
														if (collectiveInstances == null) {
																// collective instances have not been found yet for this segment - find them
																collectiveInstances = new HashSet();
																RepositoryItem[] instances = findCollectiveInstances(processName, segmentName);

																if (isLoggingDebug() && isLoggingDebugProcess(processName))
																		logDebugProcess(
																				processName,
																				segmentName,
																				(instances == null ? 0 : instances.length)
																						+ " collective instances found for this segment");

																// No collective instances exist, so collective
																// states are skipped for the remaining filters of
																// this segment.
																if (instances == null) {
																		haveCollectiveInstances = false;
																		break collectiveProcessing;
																} // if

																for (int j = 0; j < instances.length; j++)
																		collectiveInstances.add(instances[j]);
														} // if

														// go through all collective instances found for this segment
														for (Iterator instancesIter = collectiveInstances.iterator(); instancesIter
																.hasNext();) {
																RepositoryItem instance = (RepositoryItem) instancesIter.next();
																if (ProcessUtils.isRemovedItem(instance)) {
																		instancesIter.remove();
																		continue;
																} // if

																long modTime = getModificationTime(instance);
																// A collective instance older than the known process
																// is dropped.
																if (modTime < modificationTime) {
																		// collective process instance is older than the known process
																		// modification time - drop it
																		instancesIter.remove();
																		continue;
																} // if

																if (modTime > modificationTime) {
																		// instance modification time is greater than stored modification time
																		// update the process and do everything again
																		if (isLoggingDebug() && isLoggingDebugProcess(processName))
																				logDebugProcess(
																						processName,
																						segmentName,
																						"encountered collective process instance "
																								+ instance
																								+ " with modification time "
																								+ modTime
																								+ " which is greater than the last known process modification time; updating process");

																		// release lock when updating process
																		if (locked) {
																				releaseProcessesReadLock();
																				locked = false;
																		} // if

																		boolean updated = updateProcess(processName);
																		if (!updated) {
																				// instance was not updated, log error and remove it
																				if (isLoggingError()) {
																						Object[] args = { instance, processName, segmentName,
																								Long.toString(modTime),
																								Long.toString(modificationTime),
																								getProcessInfoItemType() };

																						logError(ResourceUtils.getMsgResource(
																								"processManagerServiceUnknownModificationTime",
																								"atg.process.ProcessResources", sResourceBundle, args));
																				} // if

																				instancesIter.remove();
																				continue;
																		} // if

																		// create new set of completed segments
																		Set completedSegments = new HashSet();
																		if (pCompletedSegments != null)
																				completedSegments.addAll(pCompletedSegments);
																		for (int j = 0; j < i; j++) {
																				FilterStates fs = (FilterStates) filterStatesList.get(j);
																				ProcessSegmentKey segment = new ProcessSegmentKey(
																						fs.getProcessName(), fs.getSegmentName());
																				completedSegments.add(segment);
																		} // for

																		// create current segment
																		ProcessSegmentKey currentSegment = new ProcessSegmentKey(
																				processName, segmentName);

																		// create new set including all remaining and current individual instances
																		Set indInstances = new HashSet(allIndividualInstances);
																		if (individualInstances != null)
																				indInstances.addAll(individualInstances);

																		// create new set of collective instances
																		Set collInstances = new HashSet(collectiveInstances);

																		// process next messages with updated process info
																		receiveIndividualEventMessage(pEventType, pMessageBean, pMessageId,
																				pMessage, completedSegments, currentSegment, indInstances,
																				collInstances, deletedCreatorIds);
																		return;
																} // if

																String state = getState(instance);
																if (collectiveStates.contains(state)) {
																		// the collective process instance has a state that is relevant - test the filter
																		if (filterResult != Filter.TRUE) {
																				RepositoryItem testInstance = createTestIndividualInstance(instance,
																						subject);
																				context.setProcessInstance(testInstance);
																				filterResult = filterResult.test(context);
																		} // if

																		if (filterResult == Filter.TRUE) {
																				// the filter result is now TRUE - run the transition and delete the collective
																				// process
																				// instance from the collective instances set
																				Transition transition = getProcessIndividualEventTransition(
																						processName, segmentName, state, pEventType);

																				// if the transition is recurring, don't worry if a version of the individual process
																				// instance
																				// for this subject already exists for that collective process instance creator -
																				// just spawn off
																				// a new individual process instance
																				boolean recurring = transition.isRecurring();
																				// Spawn a new individual instance only when the
																				// transition is recurring, or when the subject has
																				// no individual instance from this collective
																				// creator other than those whose creator ids are in
																				// deletedCreatorIds.
																				if (recurring
																						|| !individualInstanceExists(subject, deletedCreatorIds,
																								instance.getRepositoryId())) {
																						instance = spawnIndividualInstance(instance, subject,
																								recurring);
																						context.setProcessInstance(instance);
																						takeIndividualTransition(transition, context, state, null, 0);
																				} else {
																						if (isLoggingDebug() && isLoggingDebugProcess(processName))
																								logDebugProcess(processName, segmentName,
																										"individual instance with creator " + instance
																												+ " already exists - not spawning off another one");
																				} // if

																				// Remove the instance once the filter is TRUE,
																				// whether or not an instance was spawned, so that
																				// later filters of this segment do not act on it
																				// again.
																				instancesIter.remove();
																		} // if
																} // if
														} // for

														if (collectiveInstances.isEmpty())
																haveCollectiveInstances = false;
												} // if
												} // collectiveProcessing

												// if all individual/collective instances have been processed, no need to test other filters
												if (!haveIndividualInstances && !haveCollectiveInstances) {

														if (isLoggingDebug() && isLoggingDebugProcess(processName))
																logDebugProcess(processName, segmentName,
																		"no unprocessed instances left for this segment");
														break;
												} // if
										} // while
								} // for
						} catch (Throwable e) {
								// Roll back before anything else. ThreadDeath is rethrown
								// unchanged. Other errors are logged, counted against the message
								// when tracked, and rethrown as a ProcessException.
								rollbackCurrentTransaction(tm);
								if (e instanceof ThreadDeath)
										throw (ThreadDeath) e;

								if (isLoggingError()) {
										Object[] args = { pEventType };
										logError(
												ResourceUtils.getMsgResource("processManagerServiceIndividualEventMessageError",
														"atg.process.ProcessResources", sResourceBundle, args), e);
								} // if

								if (trackMessageDeliveryAttempts(pMessage))
										incrementMessageDeliveryAttempts(pMessageId);

								if (e instanceof ProcessException)
										throw (ProcessException) e;
								throw new ProcessException(e);
						} finally {
								// Release only if still held, since a restart may already have
								// released it.
								if (locked)
										releaseProcessesReadLock();
						} // try
				} catch (TransactionDemarcationException e) {
						throw new ProcessException(e);
				} finally {
						try {
								// The transaction is always ended, even on an early return or
								// exception. Failures while ending it are ignored.
								td.end();
						} catch (TransactionDemarcationException e) {
						} // try
				} // try
		} // receiveIndividualEventMessage

		/**
		 * Receive a global event message, recording the operation with the performance monitor.
		 * 
		 * @param pEventType the type of the incoming message
		 * @param pMessageBean the message bean
		 * @param pMessageId the JMS message id
		 * @param pMessage the JMS message
		 * @exception ProcessException if an error occurred during processing
		 **/
		protected void receiveGlobalEventMessage(String pEventType, Serializable pMessageBean, String pMessageId, Message pMessage)
		        throws ProcessException {
				// The operation name comes from the process-type-specific bundle. Ending the
				// operation in the finally block pairs it with the start even when processing
				// throws.
				String opName = mProcessTypeSpecificResourceBundle.getString("performanceMonitorOpGlobalEvents");
				try {
						PerformanceMonitor.startOperation(opName, pEventType);

						// All resume arguments are null, meaning a fresh start with nothing
						// completed.
						receiveGlobalEventMessage(pEventType, pMessageBean, pMessageId, pMessage, null, null, null, null);
				} finally {
						PerformanceMonitor.endOperation(opName, pEventType, this);
				} // try
		} // receiveGlobalEventMessage
}
