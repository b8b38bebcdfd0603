package atg.process;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.nucleus.GenericService;
import atg.process.action.Action;
import atg.process.action.ActionConstants;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.process.definition.PDLConstants;
import atg.process.filter.Filter;
import atg.process.statemachine.IntermediateState;
import atg.process.statemachine.State;
import atg.process.statemachine.Transition;
import atg.process.statemachine.TransitionAction;
import atg.process.statemachine.WaitingState;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.xml.DynamicXMLFileCombiner;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Error responses from actions are handled as 1 continue, 2 delete, 3 retry and 4 abort. Any other
 * value lets the instance go on.
 */
public class ProcessManagerService
  extends GenericService
  implements ProcessService,
           MessageSink,
           MessageSource,
           Schedulable,
           DynamicXMLFileCombiner,
           ProcessConstants,
           PDLConstants,
           ActionConstants {
  /**
   * This bundle holds the messages for this class.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(
      "atg.process.ProcessResources",
      LangLicense.getLicensedDefault());

  /**
   * This bundle holds the performance monitor operation names for this class.
   */
  ResourceBundle mProcessTypeSpecificResourceBundle = sProcessTypeSpecificResourceBundle;


  //--------------------------------------------------------------------------
  // action methods
  //--------------------------------------------------------------------------

  /**
   * Takes a transition on the specified batch of individual process instances.
   * All actions of the transition are performed on the process instances
   * that pass each action's filter.  Process instances for which an action
   * fails are deleted, set back for a retry, or aborted, and take no further
   * part in the transition.  The remaining process instances are then set to
   * the target state of the transition.  If that is a waiting state, a timer
   * message is sent for each of its schedules.  If it is an intermediate
   * state, the batch is split by the guard conditions of the transitions
   * leading from that state, and this method is called recursively on each
   * sub-batch with its transition.  Process instances matching no transition
   * are deleted unless they are to be retained after stopping.
   */
  void takeBatchTransition(Transition pTransition,
            ProcessExecutionContext[] pIndividualContexts,
            String pOriginatingStateId,
            Schedule pOriginatingSchedule,
            int pNumIntermediateStates)
  throws ProcessException {
    // First, we check to see that we haven't already reached the maximum
    // number of consecutive intermediate states.
    if (pNumIntermediateStates > getMaxConsecutiveIntermediateStates()) {
      // The batch must not be empty, since its first instance supplies the names for the message.
      // Each recursive call raises the count by one. With a maximum of 10, the call that arrives
      // with 11 throws before running any action.
      RepositoryItem instance = pIndividualContexts[0].getProcessInstance();
      Object[] args = {
        pTransition.getTargetState().getId(),
        getSegmentName(instance),
        getProcessName(instance),
        new Integer(getMaxConsecutiveIntermediateStates())};

      throw new InfiniteLoopException(ResourceUtils.getMsgResource(
        "processManagerServiceBatchInfiniteLoop",
        "atg.process.ProcessResources",
        sResourceBundle, args));
    }

    // Next, log the action being taken.
    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
      logDebugProcess(pIndividualContexts,
        "process instance batch of size " + pIndividualContexts.length +
        " taking batch transition " + pTransition.getId() + " to state " +
        pTransition.getTargetState().getId());
    }

    // Now each transition action is applied to the process instances
    // that pass its filter.
    ProcessExecutionContext[] contexts = pIndividualContexts;

    int numActions = pTransition.getNumTransitionActions();

    for (int i = 0; i < numActions; i++) {
      TransitionAction taction = pTransition.getTransitionAction(i);
      Filter filter = taction.getFilter();
      // A null result is treated as no instance passing the filter, so the action is skipped.
      ProcessExecutionContext[] filtered = filterBatch(contexts, filter);

      if (filtered != null) {
        if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
          logDebugProcess(pIndividualContexts, "executing action " +
          taction.getAction() +
          " on a batch of " + filtered.length + " process instances");
        }
        // The result of executeAction is the set of individual process
        // instances that were deleted, set back for a retry, or aborted,
        // or null if all of them may continue.
        ProcessExecutionContext[] failed =
        executeAction(taction, filtered,
              pOriginatingStateId,
              pOriginatingSchedule);

        if (failed != null) {
          // Later actions are filtered against the shrinking batch, not the original one. For
          // example, if 2 of 5 instances fail, the next action sees only the other 3. A null
          // result means none remain, and the transition ends without setting any state.
          contexts = (ProcessExecutionContext[])
          ProcessUtils.difference(contexts, failed);

          if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
            logDebugProcess(pIndividualContexts, "action " +
          taction.getAction() +
          " stopped " + failed.length +
          " process instances in the batch, " +
          "leaving " + (contexts == null ? 0 : contexts.length) +
          " process instances");
          }


          if (contexts == null) {
            return;
          }
        }
      }
    }

    // At this point, the transition actions have been applied, and the
    // remaining process instances are set to the target state.
    State nextState = pTransition.getTargetState();
    String stateId = nextState.getId();
    // The state is set before the split and before any timer message. Unmatched instances that are
    // retained therefore stay in the intermediate state, and recursive calls start from instances
    // already in this state.
    setBatchState(contexts, stateId);

    if (nextState instanceof IntermediateState) {
      if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
        logDebugProcess(pIndividualContexts,
          "process instance batch reached intermediate target state " +
          stateId);
      }

      IntermediateState state = (IntermediateState)nextState;

      // Split the batch by the guard conditions of the transitions leading
      // from the intermediate state.
      Filter[] filters = state.getGuardConditions();
      // The result has one entry per transition, in the same order as the filters, plus a last
      // entry for instances that match none. A null entry means no instance went that way.
      ProcessExecutionContext[][] batches = filterBatch(contexts, filters);

      int numTransitions = state.getNumTransitions();

      for (int i = 0; i < numTransitions; i++) {
        Transition transition = state.getTransition(i);
        if (batches[i] != null) {
          if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
            logDebugProcess(pIndividualContexts,
              "process instance sub-batch of size " + batches[i].length +
              " taking transition " + transition.getId() + " with filter " +
              filters[i]);
          }
          // The originating state and schedule pass down unchanged. A retry in a later transition
          // sends the instance back to the waiting state the batch started from, not to an
          // intermediate state.
          takeBatchTransition(transition, batches[i],
                pOriginatingStateId,
                pOriginatingSchedule,
                pNumIntermediateStates + 1);
        }
      }

      // The last sub-batch holds the process instances for which no
      // transition matched; they are deleted unless they are to be
      // retained after stopping.
      ProcessExecutionContext[] lastBatch = batches[numTransitions];

      if (lastBatch != null) {
        // The retain setting is read for the first instance's process and segment and applied to
        // the whole sub-batch.
        RepositoryItem instance = lastBatch[0].getProcessInstance();
        String processName = getProcessName(instance);
        String segmentName = getSegmentName(instance);
        boolean retainAfterStop = getRetainAfterStop(processName, segmentName);

        if (isLoggingDebug() && isLoggingDebugProcess(processName)) {
          logDebugProcess(processName, segmentName,
            "no matching transition found for process instance sub-batch of size " +
            lastBatch.length + " - " + (retainAfterStop ? "retaining" : "deleting") +
            " process instances");
        }

        if (!retainAfterStop) {
          deleteBatch(lastBatch);
        }
      }
    } else {
      if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
        logDebugProcess(pIndividualContexts,
          "process instance batch of size " + contexts.length +
          " reached waiting target state " + stateId);
      }

      // Any target state that is not intermediate must be a waiting state, or this cast throws.
      WaitingState state = (WaitingState)nextState;

      // Send a timer message for each schedule of the waiting state.
      Set schedules = state.getSchedules();
      if (schedules != null) {
        RepositoryItem instance = contexts[0].getProcessInstance();
        String processName = getProcessName(instance);
        String segmentName = getSegmentName(instance);
        Iterator schedulesIter = schedules.iterator();

        while (schedulesIter.hasNext()) {
          Schedule schedule = (Schedule)schedulesIter.next();

          sendBatchTimerMessage(contexts, processName, segmentName,
                stateId, schedule, -1);
        }
      }

      // Furthermore, now that we have finally reached a waiting state,
      // the retry count of those individual process instances is reset
      // to zero.
      setNumTransitionRetries(contexts, 0);
    }
  }

  /**
   * Executes a single action on a single process instance.  Returns true
   * if the process instance may go on with the transition, or false if it
   * was deleted, set back to the originating state for a retry, or aborted.
   * A process instance that has reached the maximum number of transition
   * retries is deleted instead of being retried.
   */

  boolean executeAction(TransitionAction pTransitionAction,
            ProcessExecutionContext pContext,
            String pOriginatingStateId,
            Schedule pOriginatingSchedule,
            String pType)
  throws ProcessException {

    Action action = pTransitionAction.getAction();
    String actionName = pTransitionAction.getActionName();
    RepositoryItem instance = pContext.getProcessInstance();
    String instanceId = instance.getRepositoryId();
    String processName = getProcessName(instance);
    String segmentName = getSegmentName(instance);

    if (isLoggingDebug() && isLoggingDebugProcess(pContext)) {
      logDebugProcess(pContext,
        "executing action " + action + " on process instance " + instance);
    }

    try {
      notifyExecuteAction(pContext, action);

      // The operation name is process, segment and action joined by two underscores, for example
      // "P__S__A". The finally block must build the same name to close this operation.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation(
          mProcessTypeSpecificResourceBundle.getString(
            "performanceMonitorOpActions"),
          processName + "__" +
          segmentName + "__" +
          action.toString());
      }

      action.execute(pContext);

      return true;
    } catch (ActionException pException) {
      int errorResponse = pException.getErrorResponse();

      // Zero means the action gave no response. The configured one is written back into the
      // exception, so the error event carries it.
      if (errorResponse == 0) {
        // No error response was given by the action, so the one configured
        // for the action is used.
        errorResponse = getActionErrorResponse(actionName);
        pException.setErrorResponse(errorResponse);
      }

      // The event is sent before the response is acted on. Whatever response the exception holds
      // after sending is the one used.
      sendActionErrorEvent(processName, segmentName,
           pTransitionAction, pException);

      // The error response is read again after the error event was sent.
      errorResponse = pException.getErrorResponse();
      Throwable exception = null;
      String errorMessage = null;
      FailedActionInfo[] failedActions = pException.getFailedActionInfos();
      // Only the first failed-action info is looked at for a single instance. The error message is
      // read only when that info has no exception.
      if (failedActions != null && failedActions.length > 0) {
        exception = failedActions[0].getException();
        if (exception == null)
          errorMessage = failedActions[0].getErrorMessage();
      }

      // Any value other than 1 to 4, including a configured 0, falls to the default. It lets the
      // instance continue without logging.
      switch (errorResponse) {
        // continue
        case 1:

          if (isLoggingError()) {
        if (exception != null) {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionContinue",
            "atg.process.ProcessResources",
            sResourceBundle, args), exception);
        }
        else if (errorMessage != null) {
          Object[] args = {action, instanceId, errorMessage};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionContinueWithError",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
        else {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionContinue",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
          }
          // Continue lets the instance go on with the transition although the action failed. The
          // failure is only logged.
          return true;

        // delete
        case 2:

          if (isLoggingError()) {
        if (exception != null) {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionDelete",
            "atg.process.ProcessResources",
            sResourceBundle, args), exception);
        }
        else if (errorMessage != null) {
          Object[] args = {action, instanceId, errorMessage};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionDeleteWithError",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
        else {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionDelete",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
          }

          // pType must not be null. Any type other than the individual type is treated as
          // collective.
          if (pType.equals(getIndividualInstanceType())) {
            deleteIndividualInstance(instance);
          }
          else {
            deleteCollectiveInstance(instance);
          }

          // The deleted process instance does not go on with the transition.
          return false;

        // retry
        case 3:
          int maxNumRetries = getMaxNumTransitionRetries();
          int numRetries = getNumTransitionRetries(instance);

          if (numRetries >= maxNumRetries) {
        if (isLoggingError()) {
          // The count is checked before it is raised, so an instance gets at most the maximum
          // number of retries. With a maximum of 3, failures at counts 0, 1 and 2 retry and raise
          // the count to 1, 2 and 3. The next failure, at count 3, deletes the instance.
          if (exception != null) {
            Object[] args = {
              action,
              instanceId,
              new Integer(maxNumRetries)};

            logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryMax",
              "atg.process.ProcessResources",
              sResourceBundle, args), exception);
          }
          else if (errorMessage != null) {
            Object[] args = {
              action,
              instanceId,
              errorMessage,
              new Integer(maxNumRetries)};

            logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryMaxWithError",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
          else {
            Object[] args = {
              action,
              instanceId,
              new Integer(maxNumRetries)};

            logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryMax",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
        }

            if (pType.equals(getIndividualInstanceType())) {
          deleteIndividualInstance(instance);
        }
        else {
          deleteCollectiveInstance(instance);
        }

            return false;
          }
          else {
        if (isLoggingWarning()) {
          if (exception != null) {
            Object[] args = {action, instanceId};
            logWarning(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetry",
              "atg.process.ProcessResources",
              sResourceBundle, args), exception);
          }
          else if (errorMessage != null) {
            Object[] args = {action, instanceId, errorMessage};
            logWarning(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryWithError",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
          else {
            Object[] args = {action, instanceId};
            logWarning(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetry",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
        }

            // The instance goes back to its originating state with its count raised by one. Counts
            // return to zero only when a batch reaches a waiting state.
            setState(instance, pType, pOriginatingStateId);
            setNumTransitionRetries(instance, pType, numRetries + 1);

            // Without an originating schedule no timer message is sent, and the instance waits in
            // its originating state for another event.
            if (pOriginatingSchedule != null) {
          if (pType.equals(getIndividualInstanceType())) {
            sendIndividualTimerMessage(instanceId, processName, segmentName,
               pOriginatingStateId, pOriginatingSchedule,
               -1L);
          }
          else {
            sendCollectiveTimerMessage(instanceId, processName, segmentName,
               pOriginatingStateId, pOriginatingSchedule,
               -1L, false);
          }
        }

            return false;
          }

        // abort
        case 4:

          // Abort does not delete the instance, change its state or log anything. The instance
          // only leaves the transition.
          return false;

        default:

          return true;
      }
    } finally {
      // This runs on every return, including the failure paths, so each started operation is
      // ended.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation(
          mProcessTypeSpecificResourceBundle.getString(
            "performanceMonitorOpActions"),
          processName + "__" + segmentName + "__" + action.toString(),
          this);
      }
    }
  }

  /**
   * Executes a single action on a batch of individual process instances.
   * Returns the process instances for which the action failed and which
   * were deleted, set back for a retry, or aborted, or null if all process
   * instances in the batch may go on with the transition.
   */
  ProcessExecutionContext[] executeAction(TransitionAction pTransitionAction,
                      ProcessExecutionContext[] pIndividualContexts,
                      String pOriginatingStateId,
                      Schedule pOriginatingSchedule)
  throws ProcessException {
    Action action = pTransitionAction.getAction();
    String actionName = pTransitionAction.getActionName();
    // The process and segment names come from the first instance. They are used for the error
    // event and for the timer message of every retried instance, so a batch must share them.
    RepositoryItem firstInstance =
      pIndividualContexts[0].getProcessInstance();
    String processName = getProcessName(firstInstance);
    String segmentName = getSegmentName(firstInstance);

    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
      logDebugProcess(pIndividualContexts, "executing action " + action +
          " on a process instance batch of size " + pIndividualContexts.length);
    }

    notifyExecuteAction(pIndividualContexts, action);
    try {
      action.execute(pIndividualContexts);

      return null;
    }
    catch (ActionException pException) {
      int errorResponse = pException.getErrorResponse();

      if (errorResponse == 0) {
        // No error response was given by the action, so the one configured
        // for the action is used.
        errorResponse = getActionErrorResponse(actionName);
        pException.setErrorResponse(errorResponse);
      }

      sendActionErrorEvent(processName, segmentName,
               pTransitionAction, pException);

      // The error response is read again after the error event was sent.
      errorResponse = pException.getErrorResponse();
      FailedActionInfo[] failedActions = pException.getFailedActionInfos();

      switch (errorResponse) {
        // continue
        case 1:
          // Continue, delete and retry all read the length of the failed-action array. A batch
          // failure must therefore carry failed-action infos.
          for (int i=0; i< failedActions.length; i++) {
          Throwable exception = failedActions[i].getException();
            String errorMessage = (exception != null) ? null :
              failedActions[i].getErrorMessage();
          ProcessExecutionContext context = 
            failedActions[i].getContext();
        String instanceId = context.getProcessInstance().getRepositoryId();

            if (isLoggingError()) {
            if (exception != null) {
              Object[] args = {action, instanceId}; 
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionContinue",
                "atg.process.ProcessResources",
                sResourceBundle, args), exception);
            }
            else if (errorMessage != null) {
              Object[] args = {action, instanceId, errorMessage};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionContinueWithError",
                "atg.process.ProcessResources",
                sResourceBundle, args));
            }
            else {
              Object[] args = {action, instanceId};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionContinue",
                "atg.process.ProcessResources",
                sResourceBundle, args));
            }
            }
          }
          // Null lets every instance go on, including those whose action failed.
          return null;

        // delete
        case 2:
          ProcessExecutionContext[] deletes =
            new ProcessExecutionContext[failedActions.length];
          for (int i=0; i< failedActions.length; i++) {
          Throwable exception = failedActions[i].getException();
            String errorMessage = (exception != null) ? null :
              failedActions[i].getErrorMessage();
          ProcessExecutionContext context = 
            failedActions[i].getContext();
        String instanceId = context.getProcessInstance().getRepositoryId();
            if (isLoggingError()) {
            if (exception != null) {
              Object[] args = {action, instanceId};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionDelete",
                "atg.process.ProcessResources",
                sResourceBundle, args), exception);
            }
            else if (errorMessage != null) {
              Object[] args = {action, instanceId, errorMessage};  
              logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionDeleteWithError",
              "atg.process.ProcessResources",
              sResourceBundle, args));
            }
            else {
              Object[] args = {action, instanceId};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionDelete",
                "atg.process.ProcessResources",
                sResourceBundle, args));
            }
            }
          deletes[i] = context;
          }
          // The instances are deleted here and also returned, so the caller drops them from the
          // batch before setting the target state.
          deleteBatch(deletes);
          return deletes;

        // retry
        case 3:
          // Every failed instance is returned, whether it was retried or deleted at the maximum,
          // so the caller drops all of them from the batch.
          ProcessExecutionContext[] retries = new ProcessExecutionContext[failedActions.length];
          // The batch path always uses the individual instance type when setting state and retry
          // counts.
          String type = getIndividualInstanceType();
          // Only instances that are actually retried are collected here. Those deleted at the
          // maximum get no timer message. The list is created only on the first retry, so it stays
          // null if every instance was deleted.
          List continuingRetries = null;
          int maxNumRetries = getMaxNumTransitionRetries();
          for (int i=0; i< failedActions.length; i++) {
            Throwable exception = failedActions[i].getException();
            String errorMessage = (exception != null) ? null :
              failedActions[i].getErrorMessage();
            ProcessExecutionContext context = 
              failedActions[i].getContext();
            RepositoryItem instance = context.getProcessInstance() ;;
        String instanceId = instance.getRepositoryId();
        int numRetries = getNumTransitionRetries(instance);
            if (numRetries >= maxNumRetries) {
            if (isLoggingError()) {
              if (exception != null) {
                Object[] args = {
                    action,
                    instanceId,
                    new Integer(maxNumRetries)};

                logError(ResourceUtils.getMsgResource(
                  "processManagerServiceActionRetryMax",
                  "atg.process.ProcessResources",
                  sResourceBundle, args), exception);
              }
              else if (errorMessage != null) {
                Object[] args = {
                  action,
                  instanceId,
                  errorMessage,
                  new Integer(maxNumRetries)};
                logError(ResourceUtils.getMsgResource(
                  "processManagerServiceActionRetryMaxWithError",
                  "atg.process.ProcessResources",
                  sResourceBundle, args));
              }
              else {
                Object[] args = {
                  action,
                  instanceId,
                  new Integer(maxNumRetries)};

                logError(ResourceUtils.getMsgResource(
                  "processManagerServiceActionRetryMax",
                  "atg.process.ProcessResources",
                  sResourceBundle, args));
              }
            }
              deleteIndividualInstance(instance);
            }
            else {
              if (isLoggingError()) {
                if (exception != null) {
                  Object[] args = {action, instanceId};
                  logError(ResourceUtils.getMsgResource(
                    "processManagerServiceActionRetry",
                    "atg.process.ProcessResources",
                    sResourceBundle, args), exception);
                }
                else if (errorMessage != null) {
                  Object[] args = {action, instanceId, errorMessage};
                  logError(ResourceUtils.getMsgResource(
                    "processManagerServiceActionRetryWithError",
                    "atg.process.ProcessResources",
                    sResourceBundle, args));
                }
                else {
                  Object[] args = {action, instanceId};
                  logError(ResourceUtils.getMsgResource(
                    "processManagerServiceActionRetry",
                    "atg.process.ProcessResources",
                    sResourceBundle, args));
                }
              }

              setState(instance, type, pOriginatingStateId);
              setNumTransitionRetries(instance, type, numRetries + 1);
          if (continuingRetries == null)
            continuingRetries = new ArrayList();
          continuingRetries.add(context);
            }
        retries[i] = context;
          }
          // One batch timer message covers all retried instances. It is sent only when the
          // originating state had a schedule and at least one instance was retried.
          if (pOriginatingSchedule != null && continuingRetries != null) {
        ProcessExecutionContext[] contexts = 
          (ProcessExecutionContext[]) continuingRetries.toArray(new ProcessExecutionContext[0]);
        contexts[0].getProcessInstance();
        sendBatchTimerMessage(contexts, processName, segmentName,
               pOriginatingStateId, pOriginatingSchedule,
               -1);
          }
          return retries;

        // abort
        case 4:
          // Aborted instances are returned so the caller drops them from the batch. They are not
          // deleted, moved or logged.
          ProcessExecutionContext[] aborts = new ProcessExecutionContext[failedActions.length];
          for (int i=0; i< failedActions.length; i++) {
            aborts[i] = failedActions[i].getContext();
          }
          return aborts;

        default:
          return null;
      }
    }
  }

}
