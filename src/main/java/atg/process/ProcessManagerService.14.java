package atg.process;

import atg.core.util.DateDoodads;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.dms.BatchTimerMessage;
import atg.process.dms.InstanceTimerMessage;
import atg.process.filter.Filter;
import atg.process.statemachine.Transition;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.xml.DynamicXMLFileCombiner;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import javax.jms.Message;
import javax.transaction.TransactionManager;

/**
 * Receives process-related DMS messages and turns them into state transitions. Every receive
 * method follows the same pattern: begin a transaction, take the processes read lock, and do the
 * work. On any failure it rolls back, logs, counts a delivery attempt and rethrows as a
 * ProcessException.
 */
public class ProcessManagerService extends GenericService
  implements ProcessService, MessageSink, MessageSource, Schedulable, 
  DynamicXMLFileCombiner, ProcessConstants, PDLConstants, ActionConstants
{
  //-------------------------------------
  // class variables
  //-------------------------------------

  /** Resource Bundle for a Process Manager Service */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.process.ProcessResources",LangLicense.getLicensedDefault());


  // incoming DMS messages
  
  /**
   * Receives a global event message of the specified type and tries to apply
   * all the relevant filters. If any filters pass, follows every outgoing arc
   * from the state associated with that filter in the appropriate process
   * segment. For individual "move" arcs, creates a PendingIndividualTransition
   * task and registers it with the pending operation thread. For collective
   * "move" arcs, creates a PendingCollectiveTransition task and registers it
   * with the pending operation thread.
   * 
   * Takes an optional set of segments that have already been processed, used
   * when processing of the message is resumed after a process update. Segments
   * in this set are skipped. For the current segment, individual states that
   * were already completed are skipped and only the given collective instances
   * are considered.
   * 
   * If the modification time of a collective instance is later than the known
   * modification time of its process, updates the process and resumes
   * processing of the message from the current segment.
   * 
   * @param pEventType the type of the global event message that was received
   * @param pMessageBean the global event message bean
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pCompletedSegments the set of completed segments (may be null)
   * @param pCurrentSegment the current segment being processed (may be null)
   * @param pCurrentCompletedIndividualStates the current set of completed
   * individual states (may be null)
   * @param pCurrentCollectiveInstances the current set of collective instances
   * that are migrating with the global event message (may be null)
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveGlobalEventMessage (String pEventType, 
                                            Serializable pMessageBean, 
                                            String pMessageId, Message pMessage,
                                            Set pCompletedSegments, 
                                            ProcessSegmentKey pCurrentSegment,
                                            Set pCurrentCompletedIndividualStates,
                                            Set pCurrentCollectiveInstances) 
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages())
    {
        if (pCompletedSegments == null)
          logDebugMessage("received a global event message " + pMessageBean + 
            " of type " + pEventType);
        else
          logDebugMessage("continuing processing global event message " + 
            pMessageBean + " of type " + pEventType + "; completed segments: " +
            pCompletedSegments + "; current segment: " + pCurrentSegment);
    }
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, 3);
      locked = acquireProcessesReadLock();
      try
      {
        // retrieve the filters for this type of message
        List filterStatesList = getFilterStates(pEventType, Boolean.FALSE);
        if (filterStatesList == null)
        {
          if (isLoggingDebug() && isLoggingDebugMessages())
            logDebugMessage("no process segments registered for type " + 
              pEventType);
          // Returning here still runs the finally block, which releases the read lock and ends the
          // transaction.
          return;
        }
        // create a filter context
        ProcessExecutionContext context = 
          createIndividualExecutionContext(pEventType, pMessageBean, false);
        // iterate over all filter states
        int numFilterStatesElts = filterStatesList.size();
        for (int i = 0; i < numFilterStatesElts; i++)
        {
          FilterStates filterStates = (FilterStates) filterStatesList.get(i);
          String processName = filterStates.getProcessName();
          long modificationTime = filterStates.getModificationTime();
          String segmentName = filterStates.getSegmentName();
          // if recipient of partially-completed global message, retrieve previous results
          Set completedIndividualStates = null, collectiveInstances = null;
          // This turns false once the segment has no collective instances, or all of them have
          // been consumed. After that, the collective states of the remaining filters in this
          // segment are not checked. It is reset for each segment.
          boolean haveCollectiveInstances = true;
          if (pCompletedSegments != null)
          {
            ProcessSegmentKey segment = new ProcessSegmentKey(processName, segmentName);
            if (pCompletedSegments.contains(segment))
            {
              if (isLoggingDebug() && isLoggingDebugProcess(processName))
                logDebugProcess(processName, segmentName, "skipping an already processed segment");
              continue;
            }
            // Only the segment that was interrupted gets the previous individual states and
            // collective instances. Every later segment starts with both set to null.
            if (segment.equals(pCurrentSegment))
            {
              if (isLoggingDebug() && isLoggingDebugProcess(processName))
                logDebugProcess(processName, segmentName, 
                  "processing a partially completed segment; " +
                  "current completed individual states: " + pCurrentCompletedIndividualStates +
                  "; current collective instances: " + pCurrentCollectiveInstances);
              collectiveInstances = pCurrentCollectiveInstances;
              completedIndividualStates = pCurrentCompletedIndividualStates;
            }
          }
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "checking all filters for type " + pEventType);
          // try all filters and handle moves for those that pass
          Set filters = filterStates.getFilters();
          Iterator filterIter = filters.iterator();
          while (filterIter.hasNext())
          {
            Filter filter = (Filter) filterIter.next();
            Filter filterResult = filter.test(context);
            if (isLoggingDebug() && isLoggingDebugProcess(processName))
              logDebugProcess(processName, segmentName, "checking filter " + 
                filter + " - " + ((filterResult == Filter.TRUE) ? "yes" : 
                (filterResult == Filter.FALSE) ? "no" : "maybe"));
            // Only a definite FALSE skips the filter. A "maybe" result still pends individual
            // transitions and passes the result on with them.
            if (filterResult == Filter.FALSE)
              continue;
            // create and pend new individual transtions
            Set individualStates = filterStates.getIndividualStates(filter);
            if (individualStates != null)
            {
              Iterator individualStatesIter = individualStates.iterator();
              while (individualStatesIter.hasNext())
              {
                String state = (String) individualStatesIter.next();
                // When resuming, states already pended for this segment are skipped, so each
                // individual transition is registered once per message.
                if (completedIndividualStates != null && 
                  completedIndividualStates.contains(state))
                  continue;
                Transition transition = 
                  getProcessGlobalEventTransition(processName,
                    segmentName, state, pEventType);
                PendingIndividualTransition individualTransition = 
                  new PendingIndividualTransition(this);
                individualTransition.initialize(pMessageBean,
                  pEventType, processName,
                  segmentName, modificationTime,
                  getServerName().serverName(), state, 
                  transition, filterResult, context);
                registerPendingOperation(individualTransition);
              }
              // These states are recorded only after they have all been pended. They are what a
              // resumed pass uses to skip this filter's individual states.
              if (completedIndividualStates == null)
                completedIndividualStates = new HashSet();
              completedIndividualStates.addAll(individualStates);
            }
            // create and pend new collective transitions
            Set collectiveStates;
            if (haveCollectiveInstances && 
              (collectiveStates = 
                filterStates.getCollectiveStates(filter)) != null)
            {
              // A collective arc needs a definite TRUE. A "maybe" result fails the whole message,
              // because the catch below rolls back, counts a delivery attempt and rethrows.
              if (filterResult != Filter.TRUE)
              {
                Object[] args = { pEventType, segmentName, processName, filter };
                throw new ProcessException 
                  (ResourceUtils.getMsgResource
                    ("processManagerServiceInvalidGlobalEventFilter" ,
                     "atg.process.ProcessResources", sResourceBundle, args));
              }
              // The collective instances are looked up only once per segment and then shared by
              // all of its filters. When resuming, the set that was passed in is used and no
              // lookup is made.
              if (collectiveInstances == null)
              {
                collectiveInstances = new HashSet();
                RepositoryItem[] instances = 
                  findCollectiveInstances(processName, segmentName);
                if (isLoggingDebug() && isLoggingDebugProcess(processName))
                  logDebugProcess(processName, segmentName, 
                    ((instances == null) ? 0 : instances.length) + 
                    " collective instances found " + "for this segment");
                // When no instances are found, collectiveInstances is left as an empty set and not
                // null, but the flag stops any further collective checks for this segment.
                if (instances == null)
                {
                  haveCollectiveInstances = false;
                  continue;
                }
                for (int j = 0; j < instances.length; j++)
                  collectiveInstances.add(instances[j]);
              }
              Iterator instancesIter = collectiveInstances.iterator();
              while (instancesIter.hasNext())
              {
                RepositoryItem instance = (RepositoryItem) instancesIter.next();
                // Removed items are dropped from the shared set so that later filters do not see
                // them.
                if (ProcessUtils.isRemovedItem(instance))
                  instancesIter.remove();
                else
                {
                  // compare modification times of process and collective tasks
                  long modTime = getModificationTime(instance);
                  // An instance older than the in-memory process is skipped and dropped. Only an
                  // instance whose time equals the process modification time can go on to be
                  // transitioned.
                  if (modTime < modificationTime)
                    instancesIter.remove();
                  // the instance is newer than the in-memory process: update the
                  // process and resume processing of this message
                  else if (modTime > modificationTime)
                  {
                    if (isLoggingDebug() && isLoggingDebugProcess(processName))
                      logDebugProcess(processName, segmentName, 
                        "encountered collective process instance " + instance + 
                        " with modification time " + modTime + 
                        " which is greater than the last known " +
                        "process modification time; updating process");
                    // The read lock is given up before updateProcess is called. Clearing the flag
                    // keeps the finally block from releasing it a second time, both when the
                    // update succeeds and when it fails.
                    if (locked)
                    {
                      releaseProcessesReadLock();
                      locked = false;
                    }
                    boolean updated = updateProcess(processName);
                    if (!updated)
                    {
                      if (isLoggingError())
                      {
                        Object[] args = { instance, processName, segmentName, 
                          Long.toString(modTime), Long.toString(modificationTime), 
                          getProcessInfoItemType() };
                        logError(ResourceUtils.getMsgResource
                          ("processManagerServiceUnknownModificationTime" ,
                           "atg.process.ProcessResources", sResourceBundle, args));
                      }
                      // The process could not be updated, so this instance is dropped for this
                      // message instead of being transitioned against an out-of-date definition.
                      // Processing of the other instances goes on.
                      instancesIter.remove();
                    }
                    else
                    {
                      // A resumed pass skips every segment before index i by key, plus any that an
                      // earlier pass already finished. For example, resuming at i = 2 marks
                      // filterStatesList entries 0 and 1 as completed, along with those already in
                      // pCompletedSegments.
                      Set completedSegments = new HashSet();
                      if (pCompletedSegments != null) 
                        completedSegments.addAll(pCompletedSegments);
                      for (int j = 0; j < i; j++)
                      {
                        FilterStates fs = (FilterStates) filterStatesList.get(j);
                        ProcessSegmentKey segment =
                          new ProcessSegmentKey(fs.getProcessName(),
                            fs.getSegmentName());
                        completedSegments.add(segment);
                      }
                      ProcessSegmentKey currentSegment =
                          new ProcessSegmentKey(processName, segmentName);
                      // A copy is passed on. The resumed pass removes entries as it goes, and the
                      // instances already handled or dropped in this pass have already been
                      // removed from collectiveInstances. The instance that triggered the update
                      // is still in the set, so it is looked at again.
                      Set collInstances = new HashSet(collectiveInstances);
                      // completedIndividualStates holds the individual states of the filters
                      // already handled in this segment, so those transitions are not pended
                      // twice. The recursive call begins its own demarcation and takes its own
                      // lock.
                      receiveGlobalEventMessage(pEventType, pMessageBean, pMessageId, pMessage,
                        completedSegments, currentSegment, completedIndividualStates, collInstances);
                      // The rest of the message is handled by the resumed pass, so nothing more
                      // may be done here.
                      return;
                    }
                  }
                  else
                  {
                    // An instance whose state is not one of this filter's collective states stays
                    // in the set, so a later filter in the same segment can still move it.
                    String state = getState(instance);
                    if (collectiveStates.contains(state))
                    {
                      // transition collective instance to new state
                      Transition transition = 
                        getProcessGlobalEventTransition(processName, segmentName, state, pEventType);
                      boolean recurring = transition.isRecurring();
                      // For a recurring arc, the transition and the pending task work on the clone
                      // and not on the instance that was found.
                      if (recurring)
                        instance = cloneCollectiveInstance(instance);
                      ProcessExecutionContext collectiveContext = 
                        createCollectiveExecutionContext(instance, context);
                      CollectiveTransitionInfo ct = 
                        takeCollectiveTransition(transition, collectiveContext, state, null, 0);
                      // A null result means there is nothing to pend. The instance is still
                      // removed from the set, so no other filter in this segment moves it.
                      if (ct != null)
                      {
                        PendingCollectiveTransition collectiveTransition =
                          new PendingCollectiveTransition(this);
                        collectiveTransition.initialize(pMessageBean, pEventType, processName,
                          segmentName, modificationTime, getServerName().serverName(),
                          ct.getState(), ct.getTransition(), instance, context,
                          ct.getInitialStep(), ct.getInitialCount());
                        registerPendingOperation(collectiveTransition);
                      }
                      instancesIter.remove();
                    }
                  }
                }
              }
              // Once every instance has been consumed or dropped, the collective lookups for the
              // remaining filters of this segment are skipped.
              if (collectiveInstances.isEmpty())
                haveCollectiveInstances = false;
            }
          }  
        }
      }
      catch (Throwable t)
      {
        // The rollback comes first, so nothing done for this message is committed, whatever the
        // type of the error.
        rollbackCurrentTransaction(tm);
        // ThreadDeath is rethrown at once, without logging, counting a delivery attempt or
        // wrapping.
        if (t instanceof ThreadDeath)
          throw (ThreadDeath) t;
        if (isLoggingError())
        {
          Object[] args = { pEventType };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceGlobalEventMessageError",
             "atg.process.ProcessResources", sResourceBundle, args), t);
        }
        // The delivery attempt is counted only for messages that are tracked, and only after the
        // rollback.
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if (t instanceof ProcessException)
          throw (ProcessException) t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      // The lock is released only if it is still held. The update path may already have released
      // it.
      if (locked)
        releaseProcessesReadLock();
      try
      {
        // A failure to end the demarcation is swallowed, so it cannot hide the exception already
        // on its way out.
        td.end();
      }
      catch (TransactionDemarcationException tde) { }
    }
  } 
  
  /**
   * Receives an individual timer message and tries to follow the timer arc
   * identified by the process, segment, state, and schedule in the message bean.
   * If the arc is recurring, clones the individual process task associated
   * with this timer and sends off a new version of the same timer message.
   * Takes the transition for the process task.
   * 
   * @param pMessageBean the individual timer message bean that was received
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pDeliveryTime the time at which the message was delivered
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveIndividualTimerMessage (InstanceTimerMessage pMessageBean,
                                                String pMessageId, Message pMessage,
                                                long pDeliveryTime) 
    throws ProcessException
  {
    String processName = pMessageBean.getProcessName();
    String segmentName = pMessageBean.getSegmentName();
    Schedule schedule = pMessageBean.getSchedule();
    
    if (isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, segmentName, 
        "received an individual timer message " + pMessageBean +
        " delivered on " + 
        DateDoodads.dateTimeString(new Date(pDeliveryTime)));
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, 3);
      locked = acquireProcessesReadLock();
      try
      {
        // ensure the process is still running
        if (getProcessStatus(processName, false) != 2)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "process is not running, ignoring individual timer message"); 
          return;
        }
        
        RepositoryItem instance = getIndividualInstance(pMessageBean.getProcessInstanceId());
        if (instance == null)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "instance " + pMessageBean.getProcessInstanceId() + 
              " no longer exists");
          return;
        }
        
        String state = getState(instance);
        // A stale timer, left over after the instance has moved on to another state, is ignored
        // without error, so the message is not failed or retried.
        if (!pMessageBean.getState().equals(state))
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, "instance " + 
              pMessageBean.getProcessInstanceId() + " has moved on to state " + state);
          return;
        }
        
        // find the transition
        Transition transition = getProcessScheduleTransition(pMessageBean);
        
        // perform transition
        if (transition.isRecurring())
        {
          // run the transition on a clone of the instance
          instance = cloneIndividualInstance(instance, true);
          ProcessExecutionContext context = 
            createIndividualExecutionContext(instance, "atg.dss.IndividualTimer", pMessageBean);
          takeIndividualTransition(transition, context, state, schedule, 0);
          
          // send the message for the next timer interval
          sendIndividualTimerMessage(pMessageBean, pDeliveryTime);
        }
        else
        {
          // make appropriate changes when transition is taken
          ProcessExecutionContext context = 
            createIndividualExecutionContext(instance, "atg.dss.IndividualTimer", pMessageBean);
          takeIndividualTransition(transition, context, state, schedule, 0);
        }
      }
      catch (Throwable t)
      {
        rollbackCurrentTransaction(tm);
        if (t instanceof ThreadDeath)
          throw (ThreadDeath) t;
        if (isLoggingError())
        {
          Object[] args = { pMessageBean.toString() };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceIndividualTimerMessageError",
            "atg.process.ProcessResources", sResourceBundle, args), t);
        }
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if (t instanceof ProcessException)
          throw (ProcessException) t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      if (locked)
        releaseProcessesReadLock();
      try
      {
        td.end();
      }
      catch (TransactionDemarcationException tde) { }
    }
  }
  
  /**
   * Receives a collective timer message and tries to follow the timer arc
   * identified by the process, segment, state, and schedule in the message bean.
   * Can be sent due to expiration of a collective timer interval or due to
   * the start of a segment. If the arc is recurring, clones the collective
   * process task associated with this timer and sends off a new version of the
   * same timer message. If the transition is taken, creates a
   * PendingCollectiveTransition task and registers it with the pending
   * operation thread.
   * 
   * @param pMessageBean the collective timer message bean that was received
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pDeliveryTime the time at which the message was delivered
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveCollectiveTimerMessage (InstanceTimerMessage pMessageBean,
                                                String pMessageId, Message pMessage,
                                                long pDeliveryTime) 
    throws ProcessException
  {
    String processName = pMessageBean.getProcessName();
    String segmentName = pMessageBean.getSegmentName();
    Schedule schedule = pMessageBean.getSchedule();
    
    // indicates that this timer message starts the segment
    boolean segmentStart = pMessageBean.isSegmentStart();
    if (isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, segmentName, 
        "received a collective timer message " + pMessageBean +
        " delivered on " + 
        DateDoodads.dateTimeString(new Date(pDeliveryTime)));
    
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, 3);
      // A segment-start message is handled without the processes read lock. Because locked then
      // stays false, the finally block does not release a lock that was never taken.
      if (!segmentStart)
        locked = acquireProcessesReadLock();
      try
      {
        // ensure the process is still running
        if (getProcessStatus(processName, false) != 2)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "process is not running, ignoring collective timer message"); 
          return;
        }
        
        // ensure instance still exits and is unchanged
        RepositoryItem instance = getCollectiveInstance(pMessageBean.getProcessInstanceId());
        if (instance == null)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "instance " + pMessageBean.getProcessInstanceId() + 
              " no longer exists");
          return;
        }
        String state = getState(instance);
        if (!pMessageBean.getState().equals(state))
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "instance " + pMessageBean.getProcessInstanceId() + 
              " has moved on to state " + state);
          return;
        }
        
        if (segmentStart && isLoggingDebug() && isLoggingDebugUpdates())
          logDebugUpdate("starting segment \"" + segmentName + "\" in process " + processName);
        
        // find transition
        Transition transition = getProcessScheduleTransition(pMessageBean);
        boolean recurring = transition.isRecurring();
        if (recurring)
          instance = cloneCollectiveInstance(instance);
        
        // perform transition
        String eventType = "atg.dss.CollectiveTimer";
        ProcessExecutionContextImpl context =
          createCollectiveExecutionContext(instance, eventType, pMessageBean);
        PendingCollectiveTransition collectiveTransition = null;
        CollectiveTransitionInfo ct = 
          takeCollectiveTransition(transition, context, state, schedule, 0);
        if (ct != null)
        {
          collectiveTransition = new PendingCollectiveTransition(this);
          // Here the modification time comes from the process itself, not from a FilterStates
          // entry as it does for global events.
          long modificationTime = getModificationTime(processName);
          // The context is switched to individual mode with no process instance before the pending
          // transition is built from it.
          context.setIndividual(true);
          context.setProcessInstance(null);
          collectiveTransition.initialize(pMessageBean, eventType, processName, segmentName, 
            modificationTime, getServerName().serverName(), ct.getState(), 
            ct.getTransition(), instance, context, ct.getInitialStep(), ct.getInitialCount());
        }
        
        // send the message for the next timer interval
        if (recurring)
          sendCollectiveTimerMessage(pMessageBean, pDeliveryTime);
        
        // register new transition
        if (collectiveTransition != null)
          registerPendingOperation(collectiveTransition);
      }
      catch (Throwable t)
      {
        rollbackCurrentTransaction(tm);
        if (t instanceof ThreadDeath)
          throw (ThreadDeath) t;
        if (isLoggingError())
        {
          Object[] args = { pMessageBean.toString() };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceCollectiveTimerMessageError",
             "atg.process.ProcessResources", sResourceBundle, args), t);
        }
        t.printStackTrace();
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if (t instanceof ProcessException)
          throw (ProcessException) t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      if (locked)
        releaseProcessesReadLock();
      try
      {
        td.end();
      }
      catch (TransactionDemarcationException tde) { }
    }
    // This runs only when the method gets past the finally block without an exception. It is never
    // reached after an early return or a failure.
    if (segmentStart && isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("segment \"" + segmentName + "\" in process " + processName + 
                     " is now running");
  }
  
  /**
   * Receives a batch timer message and tries to follow the timer arc
   * identified by the process, segment, state, and schedule in the message bean.
   * Only the process instance ids contained in the bean are used to determine
   * which tasks to modify, and only those still in the original state are
   * modified. If the arc is recurring, clones the batch and sends off a new
   * version of the same timer message. Takes the transition for the batch.
   * 
   * @param pMessageBean the batch timer message bean that was received
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pDeliveryTime the time at which the message was delivered
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveBatchTimerMessage (BatchTimerMessage pMessageBean, String pMessageId, 
    Message pMessage, long pDeliveryTime) throws ProcessException
  {
    String processName = pMessageBean.getProcessName();
    String segmentName = pMessageBean.getSegmentName();
    Schedule schedule = pMessageBean.getSchedule();
    
    if (isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, segmentName, "received a batch timer message " + pMessageBean +
        " delivered on " + DateDoodads.dateTimeString(new Date(pDeliveryTime)));
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, 3);
      locked = acquireProcessesReadLock();
      try
      {
        // ensure the process is still running
        if (getProcessStatus(processName, false) != 2)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName,
              "process is not running, ignoring batch timer message"); 
          return;
        }
        
        // ensure instances still exist and are unchanged
        String state = pMessageBean.getState();
        String[] batchIds = pMessageBean.getProcessInstanceIds();
        // Only the batch instances still in the message's state are returned. A null result means
        // none are left, and the message is then ignored without error.
        RepositoryItem[] batch = findIndividualInstances(batchIds, state);
        if (batch == null)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName,
              "no instances in the process instance batch left in state " + state);
          return;
        }
        
        // find transition
        Transition transition = getProcessScheduleTransition(pMessageBean);
        
        // perform state transition
        if (transition.isRecurring())
        {
          // For a recurring arc, the transition is taken by the clones, and the found instances
          // keep their state for the next interval.
          batch = cloneBatch(batch, true);
          ProcessExecutionContext[] contexts = createIndividualExecutionContexts
            (batch, "atg.dss.BatchTimer", pMessageBean);
          takeBatchTransition(transition, contexts, state, schedule, 0);
          // The next batch timer message is sent only if takeBatchTransition completed without
          // throwing.
          sendBatchTimerMessage(pMessageBean, pDeliveryTime);
        }
        else
        {
          ProcessExecutionContext[] contexts = 
            createIndividualExecutionContexts(batch, "atg.dss.BatchTimer", pMessageBean);
          takeBatchTransition(transition, contexts, state, schedule, 0);
        }
      }
      catch (Throwable t)
      {
        rollbackCurrentTransaction(tm);
        if (t instanceof ThreadDeath)
          throw (ThreadDeath)t;
        if (isLoggingError())
        {
          Object[] args = { pMessageBean.toString() };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceBatchTimerMessageError", "atg.process.ProcessResources", 
             sResourceBundle, args), t);
        }
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if(t instanceof ProcessException)
          throw (ProcessException)t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      if (locked)
        releaseProcessesReadLock();
      try
      {
        td.end();
      }
      catch(TransactionDemarcationException tde) { }
    }
  }
  
}
