package atg.process;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.Action;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.dms.DisableProcessMessage;
import atg.process.dms.MigrationUpdateMessage;
import atg.process.dms.ProcessUpdateMessage;
import atg.process.filter.Filter;
import atg.process.statemachine.IntermediateState;
import atg.process.statemachine.State;
import atg.process.statemachine.Transition;
import atg.process.statemachine.TransitionAction;
import atg.process.statemachine.WaitingState;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.registry.DocumentTranslator;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.Translator;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.xml.DynamicXMLFileCombiner;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToolsFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.TransactionManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The ProcessManagerService component runs a state machine for executing
 * processes defined using the process definition language (PDL).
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
	     ActionConstants
{
  //-------------------------------------
  /** Resource bundle. */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle
    ("atg.process.ProcessResources",
     LangLicense.getLicensedDefault());

  //-------------------------------------
  /**
   * XMLToolsFactory used to create DocumentFormatter.
   */
  static final XMLToolsFactory sXMLToolsFactory = 
    DefaultXMLToolsFactory.getInstance();

  //-------------------------------------
  ResourceBundle mProcessTypeSpecificResourceBundle =
    sProcessTypeSpecificResourceBundle;
  //-------------------------------------
  Registry mProcessRegistry;

  //---------------------------------------------------------------------------
  // Reacting to messages
  //---------------------------------------------------------------------------  

  //-------------------------------------
  /**
   * Handle a process update message.
   **/
  protected void receiveProcessUpdateMessage
  (ProcessUpdateMessage pMessageBean) throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages())
      logDebugMessage("received a process update message " + pMessageBean);
    String processName = pMessageBean.getProcessName();
    if (pMessageBean.isTemplate())
      updateTemplateIndividual(processName, true);
    else
      updateProcessIndividual(processName, true);
  }

  //-------------------------------------
  /**
   * Handle a migration update message.
   **/
  protected void receiveMigrationUpdateMessage
  (String pEventType, MigrationUpdateMessage pMessageBean)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages()) {
      logDebugMessage("received a migration update message " + pMessageBean +
		      " of type " + pEventType);
    }
    String migrationInfoId = pMessageBean.getMigrationInfoId();
    String processName = pMessageBean.getProcessName();
    List segmentNames = pMessageBean.getSegmentNames();
    long modificationTime = pMessageBean.getModificationTime();
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, 3);
      // The lock is taken inside the transaction, and the flag records whether it was acquired so
      // the finally block releases only a lock actually held.
      locked = acquireProcessesWriteLock();
      // The existence check runs under the write lock, so a concurrent delete cannot slip in
      // between this check and the update below.
      int status = getProcessStatus(processName, false);
      // If the process doesn't exist at this point, it means that it has
      // been deleted between the time the message was posted and the time we
      // actually got to it, so we're not going to do anything.
      if (status == 0) {
	if (isLoggingDebug() && isLoggingDebugMessages())
	  logDebugMessage("process " + processName + " does not exist, " +
			  "ignoring migration update");
	return;
      }
      ProcessInfo processInfo = getProcessInfo(processName);
      // Only a delete event removes migration info. Every other event type is handled as an
      // update. pEventType must be non-null.
      if (pEventType.equals("atg.dss.MigrationDelete")) {
	removeMigrationInfo(processInfo, modificationTime, segmentNames,
			    migrationInfoId);
	if (isLoggingDebug() && isLoggingDebugMessages()) {
	  logDebugMessage("removed migration info for modification time " +
			  modificationTime + " in segments " + segmentNames +
			  " of process " + processName);
	}
	return;
      }
      // If the migration info item no longer exists, nothing is changed and the message is only
      // logged.
      RepositoryItem migrationInfo = getMigrationInfoItem(migrationInfoId);
      if (migrationInfo != null) {
	int migrationStatus = getMigrationStatus(migrationInfo);
	updateMigrationInfo(processInfo, modificationTime, segmentNames,
			    migrationStatus);
	if (isLoggingDebug() && isLoggingDebugMessages()) {
	  logDebugMessage("updated migration info for modification time " +
			  modificationTime + " in segments " + segmentNames +
			  " of process " +  processName);
	}
	return;
      }
      if (isLoggingDebug() && isLoggingDebugMessages()) {
	logDebugMessage("migration info item with id " + migrationInfoId +
			" does not exist, ignoring migration update");
      }
    }
    catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    }
    finally {
      // The lock is released before the transaction ends, the reverse of the order in which they
      // were acquired.
      if (locked) {
	releaseProcessesWriteLock();
      }
      try {
	// A failure to end the transaction is dropped, so it neither replaces an exception already
	// propagating nor turns an early return into an error.
	td.end();
      }
      catch (TransactionDemarcationException e) {}
    }
  }

  //-------------------------------------
  /**
   * Handle a disable process message: the stored process definition
   * is marked as disabled and written back to the registry.
   **/
  protected void receiveDisableProcessMessage
  (DisableProcessMessage pMessageBean)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages()) {
      logDebugMessage("received a disable process message " + pMessageBean);
    }

    String processName = pMessageBean.getProcessName();

    // Retrieve the process definition document.
    Translator domTranslator = new DocumentTranslator() {
      public static final String CLASS_VERSION =
	"$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

      public Object fromDocument(Document pDocument, Object pContext) {
	return pDocument;
      }
      public void toDocument(Object pObject, Document pDocument,
			     Object pContext) {
      }
    };

    Document dom = null;
    try {
      dom = (Document) mProcessRegistry.getItem(processName, null,
						domTranslator);
    }
    catch (RegistryException e) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceCantReadProcess",
				  "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    // The process must exist.
    if (dom == null) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceUnknownProcess",
				  "atg.process.ProcessResources", sResourceBundle, args));
    }

    // Set the enabled attribute of the process definition to false
    Element processElement = dom.getDocumentElement();
    // The definition is stamped as disabled by the system, with the modification time in epoch
    // milliseconds, for example "1700000000000".
    processElement.setAttribute("enabled", "false");
    processElement.setAttribute("last-modified-by", "system");
    processElement.setAttribute("modified-by-server", "true");
    processElement.setAttribute("modification-time",
				Long.toString(System.currentTimeMillis()));

    // Write the process definition out.
    DocumentFormatter formatter = sXMLToolsFactory.createDocumentFormatter();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    byte[] pdl = null;
    try {
      // Serialising to bytes before the registry write means a formatting failure throws before
      // the stored definition is touched.
      formatter.formatToXML(dom, stream, "UTF-8", false, true,
			    2, null,
			    "dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd");
      pdl = stream.toByteArray();
    }
    catch (Exception e) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceCantWriteProcess",
				  "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    finally {
      try {
	// Closing a ByteArrayOutputStream has no effect, and the empty catch only satisfies the
	// checked IOException.
	stream.close();
      }
      catch (IOException e) {}
    }
    try {
      mProcessRegistry.putItem(processName, pdl);
    }
    catch (RegistryException e) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceCantWriteProcess",
				  "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    // Reached only after the registry write succeeded, because every failure above throws first.
    updateProcess(processName);
  }

  //---------------------------------------------------------------------------
  // State machines
  //---------------------------------------------------------------------------


  //-------------------------------------
  /**
   * Take a transition for an individual process instance.
   * States are set and actions executed as they are encountered.
   * If the target state of the transition is an intermediate state,
   * then the state machine looks for the first transition of that
   * intermediate state with a matching condition.
   * If the target state is a waiting state, then
   * timer messages are posted for the waiting states' schedules.
   * If no transition with a matching condition can be found, the process
   * instance is deleted unless it is to be retained after stop.
   * 
   * @return Whether process instance still exists.
   **/
  boolean takeIndividualTransition
  (Transition pTransition, 
   ProcessExecutionContext pIndividualContext,
   String pOriginatingStateId,
   Schedule pOriginatingSchedule,
   int pNumIntermediateStates)
    throws ProcessException
  {
    RepositoryItem instance =
      pIndividualContext.getProcessInstance();
    String type = getIndividualInstanceType();

    // Check for an infinite loop
    // FIXME This is just an absolute value-based check; we could actually
    // look for a cycle.
    if (pNumIntermediateStates > getMaxConsecutiveIntermediateStates()) {
      // pNumIntermediateStates grows by one per recursive hop through an intermediate state, and
      // the test is strictly greater. With a maximum of 10, a call made with 10 proceeds and one
      // made with 11 throws.
      Integer max = new Integer(getMaxConsecutiveIntermediateStates());
      Object key = pTransition.getTargetState().getId();
      Object[] args = { key, getSegmentName(instance),
			getProcessName(instance), max };
      throw new InfiniteLoopException
	(ResourceUtils.getMsgResource
	 ("processManagerServiceIndividualInfiniteLoop",
	  "atg.process.ProcessResources", sResourceBundle, args));
    }

    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
      logDebugProcess(instance,
		      "process instance " + instance +
		      " taking individual transition " + pTransition.getId() +
		      " to state " + pTransition.getTargetState().getId());
    }
    try {
      // The start and end calls build the same operation name and key (process, segment and target
      // state id joined by "__"), so they pair up even when the body throws or returns early.
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.startOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpIndividualTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId());
      }

      // Execute this transitions actions.
      int numActions = pTransition.getNumTransitionActions();
      for (int i = 0; i < numActions; i++) {
	TransitionAction taction = pTransition.getTransitionAction(i);

	// This action does not get executed unless its filter passes.
	Filter filter = taction.getFilter();
	// The identity test against Filter.TRUE avoids evaluating constant-true filters. The action
	// runs only when test returns exactly Filter.TRUE; FALSE or an undecided result both skip it.
	if ((filter == Filter.TRUE) || (filter.test(pIndividualContext)
					== Filter.TRUE)) {
	  // A false result means the action stopped the instance. The remaining actions are skipped
	  // and the target state is never written.
	  if (!executeAction(taction,
			     pIndividualContext,
			     pOriginatingStateId,
			     pOriginatingSchedule,
			     type)) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "action " + taction.getAction() +
			      " stopped process instance " + instance +
			      "; exiting");
	    }
	    return false;
	  }
	}
      }

      // If the process instance has been removed, exit.
      if (ProcessUtils.isRemovedItem(instance)) {
	return false;
      }

      // Set the state.
      State nextState = pTransition.getTargetState();
      String stateId = nextState.getId();
      // The state is written only after every action has run, so a stop or a removal leaves the
      // instance in its previous state.
      setState(instance, type, stateId);

      // If it was an intermediate state, look for next transition.
      if (nextState instanceof IntermediateState) {
	if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	  logDebugProcess(instance,
			  "process instance " + instance +
			  " reached intermediate target state " + stateId);
	}
	IntermediateState state = (IntermediateState)nextState;
	int numTransitions = state.getNumTransitions();
	// Guards are tried in declaration order and the first returning TRUE wins. The recursive
	// result is returned unchanged, so the outcome reflects the final state reached.
	for (int i = 0; i < numTransitions; i++) {
	  Transition transition = state.getTransition(i);
	  Filter filter = transition.getGuardCondition();
	  if ((filter == Filter.TRUE) || (filter.test(pIndividualContext)
					  == Filter.TRUE)) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "process instance " + instance +
			      " taking transition " + transition.getId() +
			      " with filter " + filter);
	    }
	    return takeIndividualTransition (transition, 
					     pIndividualContext,
					     pOriginatingStateId,
					     pOriginatingSchedule,
					     pNumIntermediateStates+1);
	  }
	}
	// If we get to here, delete the process unless
	// we're supposed to keep it around.
	String processName = getProcessName(instance);
	String segmentName = getSegmentName(instance);
	boolean retainAfterStop = getRetainAfterStop(processName, segmentName);
	if (isLoggingDebug() && isLoggingDebugProcess(processName)) {
	  logDebugProcess(processName, segmentName,
			  "no matching transition found - " +
			  (retainAfterStop ? "retaining" : "deleting") +
			  " process instance " + instance);
	}
	// A retained instance stays in the intermediate state with no outgoing transition taken, and
	// true is returned because it still exists.
	if (!retainAfterStop) {
	  deleteIndividualInstance(instance);
	  return false;
	}
	return true;
      }
      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	logDebugProcess(instance,
			"process instance " + instance +
			" reached waiting target state " + stateId);
      }
      // Otherwise it's a wait state; check to see whether there are any
      // schedules that we need to send timer messages for.
      WaitingState state = (WaitingState)nextState;
      Set schedules = state.getSchedules();
      // A null schedule set means the waiting state posts no timer messages.
      if (schedules != null) {
	String instanceId = instance.getRepositoryId();
	String processName = getProcessName(instance);
	String segmentName = getSegmentName(instance);
	Iterator schedulesIter = schedules.iterator();
	while (schedulesIter.hasNext()) {
	  Schedule schedule = (Schedule)schedulesIter.next();
	  sendIndividualTimerMessage(instanceId, processName, segmentName,
				     stateId, schedule, -1L);
	}
      }
      // The retry count is reset only on reaching a waiting state, never on passing through an
      // intermediate one.
      setNumTransitionRetries(instance, type, 0);
      return true;
    }
    finally {
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.endOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpIndividualTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId(), this);
      }
    }
  }

  //-------------------------------------
  /**
   * Take a transition for a collective process instance.
   * Actions are executed collectively until an individual-only action,
   * or a filter that can't be evaluated collectively, is reached.
   * If the target state of the transition is an
   * intermediate state,
   * then the state machine looks for the first transition of that
   * intermediate state with a matching condition and recursively calls
   * the collective state machine.
   * If the target state is a waiting state, then
   * collective timer messages are posted for the waiting state's
   * schedules.
   * 
   * @return If the process changes to an individual processing state, the
   * object will contain the next state to transition to, and the next
   * action to perform, and whether it is a filter or an action that
   * triggered the change. Otherwise, it is null.
   **/
  CollectiveTransitionInfo takeCollectiveTransition
  (Transition pTransition, ProcessExecutionContext pCollectiveContext,
   String pOriginatingStateId, Schedule pOriginatingSchedule,
   int pNumIntermediateStates)
    throws ProcessException
  {
    RepositoryItem instance = pCollectiveContext.getProcessInstance();
    String type = getCollectiveInstanceType();
    // Read before any setState in this call, so it is the state the transition started from. Every
    // fallback to individual processing derives its parked state from this id and the transition.
    String sourceStateId = getState(instance);

    // Check for an infinite loop
    // FIXME This is just an absolute value-based check; we could actually
    // look for a cycle.
    if (pNumIntermediateStates > getMaxConsecutiveIntermediateStates()) {
      Integer max = new Integer(getMaxConsecutiveIntermediateStates());
      Object key = pTransition.getTargetState().getId();
      Object[] args = { key, getSegmentName(instance),
			getProcessName(instance), max };
      throw new InfiniteLoopException
	(ResourceUtils.getMsgResource
	 ("processManagerServiceCollectiveInfiniteLoop",
	  "atg.process.ProcessResources", sResourceBundle, args));
    }

    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
      logDebugProcess(instance,
		      "process instance " + instance +
		      " taking collective transition " + pTransition.getId() +
		      " to state " + pTransition.getTargetState().getId());
    }
    try {
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.startOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpCollectiveTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId());
      }

      // Execute this transition's actions.
      int numActions = pTransition.getNumTransitionActions();
      if (numActions > 0) {
	for (int i = 0; i < numActions; i++) {
	  TransitionAction taction = pTransition.getTransitionAction(i);
	  Action action = taction.getAction();
	  String actionName = taction.getActionName();
	  int executionPolicy = getActionExecutionPolicy(actionName);
	  // Individual-only actions abort collective execution
	  if (executionPolicy == 0) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "action " + action +
			      " is individual, aborting collective execution" +
			      " for process instance " + instance);
	    }
	    // The instance is parked in a state derived from the source state and this transition. The
	    // returned info carries the action index i so individual processing can resume at this
	    // action; actions before i have already run collectively.
	    String transitionStateId =
	      getProcessTransitionStateId(sourceStateId, pTransition);
	    setState(instance, type, transitionStateId);
	    return new CollectiveTransitionInfo(pTransition,
						transitionStateId,
						1,
						i);
	  }
	  // If the action has a filter, test the filter on the current
	  // collective state of the process. If not satisfied, move on.
	  // If can't evaluate, forge target state of the transition 
	  // and exit.
	  Filter filter = taction.getFilter();
	  if (filter != Filter.TRUE) {
	    // The filter is three-valued here. FALSE skips only this action, TRUE runs it, and any
	    // other result means it cannot be decided without an individual instance, which ends
	    // collective execution at index i.
	    Filter filterResult = filter.test(pCollectiveContext);
	    if (filterResult == Filter.FALSE) {
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of action " + action +
				" is not satisfied for process instance " +
				instance + ", skipping action");
	      }
	      continue;
	    }
	    else if (filterResult != Filter.TRUE) {
	      // FIXME Should forge target state here ?
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of action " + action +
				" can't be evaluated without an individual " +
				"instance, aborting collective execution for " +
				"process instance " + instance);
	      }
	      String transitionStateId =
		getProcessTransitionStateId(sourceStateId, pTransition);
	      setState(instance, type, transitionStateId);
	      return new CollectiveTransitionInfo(pTransition,
						  transitionStateId,
						  1,
						  i);
	    }
	  }
	  if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	    logDebugProcess(instance,
			    "executing action " + action +
			    " on process instance " + instance + " collectively");
	  }
	  // A stopped instance returns null, which is the same value returned after reaching a waiting
	  // state or deleting the instance. Callers can't tell these outcomes apart by the return
	  // value.
	  if (!executeAction(taction,
			     pCollectiveContext,
			     pOriginatingStateId,
			     pOriginatingSchedule,
			     type)) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "action " + action +
			      " stopped process instance " + instance + "; exiting");
	    }
	    return null;
	  }
	}
      }

      // Find the target state.
      State nextState = pTransition.getTargetState();
      String stateId = nextState.getId();

      // If it was an intermediate state, look for the next valid transition.
      if (nextState instanceof IntermediateState) {
	if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	  logDebugProcess(instance,
			  "process instance " + instance +
			  " reached intermediate target state " + stateId);
	}
	IntermediateState state = (IntermediateState)nextState;
	int numTransitions = state.getNumTransitions();
	for (int i = 0; i < numTransitions; i++) {
	  Transition transition = state.getTransition(i);

	  Filter filter = transition.getGuardCondition();
	  // If the transition has a filter, test the filter on the current
	  // collective state of the process. If not satisfied, move on.
	  // If can't evaluate, forge target state of the transition 
	  // and exit.
	  if (filter != Filter.TRUE) {
	    // Same three-valued rule for guards. FALSE tries the next transition, and an undecidable
	    // result stops collective execution with i indexing this intermediate state's transitions.
	    Filter filterResult = filter.test(pCollectiveContext);
	    if (filterResult == Filter.FALSE) {
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of transition " +
				transition.getId()
				+ " is not satisfied "
				+ "for process instance " + instance
				+ ", not taking transition");
	      }
	      continue;
	    }
	    else if (filterResult != Filter.TRUE) {
	      // FIXME Should forge target state here ?
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of transition " +
				transition.getId()
				+ " can't be evaluated without an individual "
				+ "instance, aborting collective execution "
				+ "for process instance " + instance);
	      }
	      String transitionStateId =
		getProcessTransitionStateId(sourceStateId, pTransition);
	      setState(instance, type, transitionStateId);
	      return new CollectiveTransitionInfo(pTransition,
						  transitionStateId,
						  3,
						  i);
	    }
	  }
	  if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	    logDebugProcess(instance,
			    "process instance " + instance +
			    " taking transition " + transition.getId() +
			    " with filter " + filter + " collectively");
	  }
	  // The intermediate state is written before recursing because the nested call reads the
	  // instance's current state as its source; if a later hop falls back to individual
	  // processing, its transition state is derived from this intermediate state rather than the
	  // original one.
	  setState(instance, type, stateId);
	  return takeCollectiveTransition (transition, 
					   pCollectiveContext,
					   pOriginatingStateId,
					   pOriginatingSchedule,
					   pNumIntermediateStates+1);
	}
	// If we get to here, delete the process instance - regardless of
	// the retainAfterStop property.
	if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	  logDebugProcess(instance,
			  "no matching transition found - " +
			  "deleting process instance " + instance);
	}
	deleteCollectiveInstance(instance);
	return null;
      }
      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	logDebugProcess(instance,
			"process instance " + instance + " reached waiting target state "
			+ stateId);
      }
      // Otherwise it's a wait state.
      setState(instance, type, stateId);

      // Check whether there are any schedules that we need to send 
      // timer messages for.
      WaitingState state = (WaitingState)nextState;
      Set schedules = state.getSchedules();
      if (schedules != null) {
	String instanceId = instance.getRepositoryId();
	String processName = getProcessName(instance);
	String segmentName = getSegmentName(instance);
	Iterator schedulesIter = schedules.iterator();
	while (schedulesIter.hasNext()) {
	  Schedule schedule = (Schedule)schedulesIter.next();
	  sendCollectiveTimerMessage(instanceId, processName, segmentName,
				     stateId, schedule, -1L, false
				     );
	}
      }
      // The retry count is reset only when a waiting state is reached, as on the individual path.
      setNumTransitionRetries(instance, type, 0);
      return null;
    }
    finally {
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.endOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpCollectiveTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId(), this);
      }
    }
  }


}
