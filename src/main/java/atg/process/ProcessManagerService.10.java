package atg.process;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.registry.MessageRegistry;
import atg.dms.registry.MessageType;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.Action;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.definition.Segment;
import atg.process.filter.Filter;
import atg.process.statemachine.InitialState;
import atg.process.statemachine.IntermediateState;
import atg.process.statemachine.ProcessTransform;
import atg.process.statemachine.State;
import atg.process.statemachine.StateMachine;
import atg.process.statemachine.Transition;
import atg.process.statemachine.TransitionAction;
import atg.process.statemachine.WaitingState;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.xml.DynamicXMLFileCombiner;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.TransactionManager;

/**
 * This Nucleus component controls the execution of business processes.
 * The business processes determine how messages are dispatched
 * to process actions.
 *
 **/

public class ProcessManagerService
  extends GenericService
  implements ProcessService, MessageSink, MessageSource, Schedulable,
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants,
             ActionConstants
{

  //-------------------------------------
  // class members
  //-------------------------------------

  /** the resource bundle for error messages produced by this class */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle
    ("atg.process.ProcessResources",
     LangLicense.getLicensedDefault());

  //-------------------------------------
  // instance members
  //-------------------------------------

  /** the mapping from event type to a list of filter states entries */
  Map mMessageMap = new HashMap ();
  /** the comparator used to sort the filter states */
  Comparator mFilterStatesSorter = new FilterStatesSorter (this);

  //-------------------------------------
  // instance methods
  //-------------------------------------

  /**
   * Deletes the individual and collective pending transitions of the
   * given process segments on the given server.
   **/

  void deletePendingTransitions (String pServerId,
                                 ProcessInfo pProcessInfo,
                                 List pSegmentNames)
    throws ProcessException
    {
      String processName = pProcessInfo.getProcessName ();
      long modificationTime = pProcessInfo.getModificationTime ();

      // A null result means nothing matched. Only transitions with the process's current
      // modification time and the given segments on this server are looked up.
      RepositoryItem [] individual = findIndividualTransitions
        (pServerId, processName, modificationTime, pSegmentNames);

      if (individual != null) {

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess
            (processName, "deleting " + individual.length +
             " individual pending transitions with" +
             " modification time " + modificationTime);

        }

        String type = getIndividualTransitionType ();

        for (int i = 0; i < individual.length; i ++ ) {

          deleteTransition (individual[i], type);

        }

      }

      // Collective transitions are removed after the individual ones. Each kind is deleted with
      // its own item type, looked up once per batch.
      RepositoryItem [] collective = findCollectiveTransitions
        (pServerId, processName, modificationTime, pSegmentNames);

      if (collective != null) {

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess
            (processName, "deleting " + collective.length +
             " collective pending transitions with" +
             " modification time " + modificationTime);

        }

        String type = getCollectiveTransitionType ();

        for (int i = 0; i < collective.length; i ++ ) {

          deleteTransition (collective[i], type);

        }

      }

    } // deletePendingTransitions

  /**
   * Moves the collective instances of the given segments to the new
   * modification time.
   *
   * @return a reference to the pending migration object
   **/

  PendingMigration migrateProcessSegments (ProcessInfo pProcessInfo,
                                           List pSegmentNames,
                                           long pNewModificationTime,
                                           RepositoryItem pMigrationInfo)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();
    long oldModificationTime = pProcessInfo.getModificationTime ();

    if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

      logDebugProcess (processName, "migrating segments " + pSegmentNames);

    }

    // Only collective instances are restamped here, from the old modification time to the new one.
    // The returned PendingMigration carries both times along with the segment names and migration
    // info.
    RepositoryItem[] collectiveInstances = findCollectiveInstances
      (processName, oldModificationTime, pSegmentNames);

    if (collectiveInstances != null) {

      String type = getCollectiveInstanceType ();

      for (int i = 0; i < collectiveInstances.length; i ++) {

        RepositoryItem instance = collectiveInstances[i];
        setModificationTime (instance, type, pNewModificationTime);

      }

    }

    if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

      logDebugProcess (processName, "migrated all collective process" +
                       " instances");

    }

    PendingMigration pendingMigration
      = new PendingMigration (this, processName, pSegmentNames,
                              oldModificationTime, pNewModificationTime,
                              pMigrationInfo);

    return pendingMigration;

  } // migrateProcessSegments

  /**
   * Adds the stored migration infos of the process to its segments,
   * dropping the ones whose items were removed.
   **/

  void createProcessMigrationMaps (ProcessInfo pProcessInfo)
    throws ProcessException {

    Set migrationInfos = pProcessInfo.getMigrationInfos ();

    // A process without migration infos has nothing to add.
    if (migrationInfos == null) return;

    for (Iterator iter = migrationInfos.iterator (); iter.hasNext (); ) {

      RepositoryItem migrationInfo = (RepositoryItem) iter.next ();

      // Removed items are dropped through the iterator from the set returned by getMigrationInfos,
      // and get no state machines.
      if (ProcessUtils.isRemovedItem (migrationInfo)) {

        iter.remove ();
        continue;

      }

      long modificationTime = getModificationTime (migrationInfo);
      List segmentNames = getSegmentNames (migrationInfo);
      int migrationStatus = getMigrationStatus (migrationInfo);
      int stateMachineVersion = getStateMachineVersion (migrationInfo);
      byte[] PDL = getPDL (migrationInfo);

      addMigrationInfoToSegments
        (pProcessInfo, modificationTime, segmentNames, migrationStatus,
         stateMachineVersion, PDL);

    }

  } // createProcessMigrationMaps

  void addMigrationInfo (ProcessInfo pProcessInfo,
                         long pModificationTime,
                         List pSegmentNames,
                         int pMigrationStatus,
                         int pStateMachineVersion,
                         byte[] pPDL,
                         RepositoryItem pMigrationInfo)
    throws ProcessException {

    // The item is added to the process info before the segments are updated, so it stays recorded
    // even if building a segment's state machine throws.
    pProcessInfo.addMigrationInfo (pMigrationInfo);

    addMigrationInfoToSegments
      (pProcessInfo, pModificationTime, pSegmentNames, pMigrationStatus,
       pStateMachineVersion, pPDL);

  } // addMigrationInfo

  /**
   * Builds the state machine of each named segment from the given PDL
   * and registers it, and the migration time if the status is 1, with
   * the segment.
   **/

  void addMigrationInfoToSegments (ProcessInfo pProcessInfo,
                                   long pModificationTime,
                                   List pSegmentNames,
                                   int pMigrationStatus,
                                   int pStateMachineVersion,
                                   byte[] pPDL)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();
    // The PDL is parsed once and shared by all named segments.
    atg.process.definition.Process process = getProcessFromByteArray
      (processName, pPDL);

    int numSegments = pSegmentNames.size ();

    for (int i = 0; i < numSegments; i ++ ) {

      String segmentName = (String) pSegmentNames.get (i);
      SegmentInfo segmentInfo = pProcessInfo.getSegmentInfo (segmentName);

      // Names without segment info are skipped. Every known segment gets a state machine whatever
      // the status. Only status 1 also records the migration time.
      if (segmentInfo == null) continue;

      if (pMigrationStatus == 1) {

        segmentInfo.addMigrationTime (pModificationTime);

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess (processName, "added migration time " +
                           pModificationTime + " to segment " + segmentName);

        }

      }

      Segment segment = process.getSegment (segmentName);
      StateMachine stateMachine = ProcessTransform.toStateMachine
        (segment, pStateMachineVersion, getInitialProcessTimeDelay ());
      // Actions are initialized before the state machine is stored, so a segment never holds a
      // migration state machine whose action initialization failed.
      initializeActions (stateMachine);
      segmentInfo.setMigrationStateMachine (pModificationTime, stateMachine);

      if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

        logDebugProcess (processName, "added state machine for" +
                         " modification time " + pModificationTime +
                         " to segment " + segmentName);

      }

    } // end for (numSegments)

  } // addMigrationInfoToSegments

  /**
   * Removes the migration time from the segments once status is 2, or
   * adds it when status is 1 and it is not there yet.
   **/

  void updateMigrationInfo (ProcessInfo pProcessInfo,
                            long pModificationTime,
                            List pSegmentNames,
                            int pMigrationStatus)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();

    int numSegments = pSegmentNames.size ();

    for (int i = 0; i < numSegments; i ++ ) {

      String segmentName = (String) pSegmentNames.get (i);
      SegmentInfo segmentInfo = pProcessInfo.getSegmentInfo (segmentName);

      if (segmentInfo == null) continue;

      // Each change happens only when needed, so repeating a status is harmless. Statuses other
      // than 1 and 2 change nothing.
      if (pMigrationStatus == 2 &&
          segmentInfo.isMigrationTime (pModificationTime)) {

        segmentInfo.removeMigrationTime (pModificationTime);

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess (processName, "removed migration time " +
                           pModificationTime + " from segment " + segmentName);

        }

      }
      else if (pMigrationStatus == 1 &&
               ! segmentInfo.isMigrationTime (pModificationTime)) {

        segmentInfo.addMigrationTime (pModificationTime);

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess (processName, "added migration time " +
                           pModificationTime + " to segment " + segmentName);

        }

      }

    } // end for (numSegments)

  } // updateMigrationInfo

  void removeMigrationInfo (ProcessInfo pProcessInfo,
                            long pModificationTime,
                            List pSegmentNames,
                            String pMigrationInfoId)
    throws ProcessException {

    // The item is removed from the process info first. Then the migration time and state machine
    // are cleared from each segment.
    pProcessInfo.removeMigrationInfo (pMigrationInfoId);

    removeMigrationInfoFromSegments(pProcessInfo, pModificationTime,
                                    pSegmentNames);

  } // removeMigrationInfo

  void removeMigrationInfoFromSegments (ProcessInfo pProcessInfo,
                                        long pModificationTime,
                                        List pSegmentNames)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();

    int numSegments = pSegmentNames.size ();

    for (int i = 0; i < numSegments; i ++ ) {

      String segmentName = (String) pSegmentNames.get (i);
      SegmentInfo segmentInfo = pProcessInfo.getSegmentInfo (segmentName);

      if (segmentInfo == null) continue;

      // Both removals always run, since each is the first operand. Their results only decide
      // whether to log.
      if (segmentInfo.removeMigrationTime (pModificationTime) &&
          isLoggingDebug () && isLoggingDebugProcess (processName)) {

        logDebugProcess (processName, "removed migration time " +
                         pModificationTime + " from segment " + segmentName);

      }

      if (segmentInfo.removeMigrationStateMachine (pModificationTime) != null &&
          isLoggingDebug () && isLoggingDebugProcess (processName)) {

        logDebugProcess (processName, "removed state machine for" +
                         " modification time " + pModificationTime +
                         " from segment " + segmentName);

      }

    } // end for (numSegments)

  } // removeMigrationInfoFromSegments

  /**
   * Initializes every transition action of the state machine, each
   * within its own transaction demarcation.
   **/

  void initializeActions (StateMachine pStateMachine)
    throws ProcessException {

    List states = pStateMachine.getStates ();
    int numStates = states.size ();

    for (int i = 0; i < numStates; i ++ ) {

      State state = (State) states.get (i);
      List transitions = state.getTransitions ();
      int numTransitions = transitions.size ();

      for (int j = 0; j < numTransitions; j ++ ) {

        Transition transition = (Transition) transitions.get (j);
        int numActions = transition.getNumTransitionActions ();

        for (int k = 0; k < numActions; k ++ ) {

          TransitionAction taction = transition.getTransitionAction (k);

          // Each action is initialized inside its own demarcation, begun with mode 4 on the
          // non-null transaction manager.
          TransactionManager tm = getNonNullTransactionManager ();
          TransactionDemarcation td = new TransactionDemarcation ();

          try {

            td.begin (tm, 4);
            initializeAction (taction);

          }
          catch (TransactionDemarcationException exc) {

            // Only begin can throw this here. Failing to begin aborts initialization of all
            // remaining actions.
            throw new ProcessException (exc);

          }
          finally {

            // end runs even when initializeAction throws. Its own failure is ignored so it cannot
            // replace the exception already in flight. A ProcessException from initializeAction
            // stops the remaining actions.
            try {

              td.end ();

            }
            catch (TransactionDemarcationException exc) {}

          }

        } // end for (numActions)

      } // end (numTransitions)

    } // end for (numStates)

  } // initializeActions

  void initializeAction (TransitionAction pTransitionAction)
    throws ProcessException
    {
      Action action = pTransitionAction.getAction ();

      String actionName = pTransitionAction.getActionName ();
      Map params = pTransitionAction.getParameters ();

      Object config = getActionConfiguration (actionName);

      try { // begin try

        // Configuration, when there is one for the action name, is applied before initialize
        // receives the transition's parameters.
        if (config != null) action.configure (config);
        action.initialize (params);

      } // end try
      catch (Throwable exc) {

        // ThreadDeath is rethrown unchanged so stopping the thread is not turned into a
        // ProcessException. Every other Throwable, errors included, is wrapped with a message
        // naming the action.
        if (exc instanceof ThreadDeath)
          {
            throw (ThreadDeath) exc;
          }

        Object[] args = {
          action.toString ()
        };

        String msg = ResourceUtils.getMsgResource
        ("processManagerServiceCantInitializeAction",
         "atg.process.ProcessResources", sResourceBundle, args);
        throw new ProcessException (msg, exc);

      } // end catch (exc)

    } // initializeAction

  /**
   * Registers the states reachable from the initial state, starting
   * collectively with a test message of the collective timer type.
   **/

  void addProcessStates (String pProcessName,
                         long pModificationTime,
                         String pSegmentName,
                         InitialState pInitialState,
                         SegmentInfo pSegmentInfo)
    throws ProcessException {

    // The walk begins collectively, with the initial state also serving as the originating state.
    // That is the state re-registered as individual when an action has error response 3.
    ProcessExecutionContextImpl collectiveContext
      = new ProcessExecutionContextImpl (false, this);

    collectiveContext.setMessage
      (createTestMessageBean ("atg.dss.CollectiveTimer"));

    addProcessStates (pProcessName, pModificationTime, pSegmentName,
                      pInitialState, pInitialState, true, collectiveContext,
                      pSegmentInfo);

  } // addProcessStates

  /**
   * Registers the given state as collective or individual and walks its
   * transitions, switching to individual once a guard condition or an
   * action cannot be decided collectively.
   **/

  void addProcessStates (String pProcessName,
                         long pModificationTime,
                         String pSegmentName,
                         State pState,
                         State pOriginatingState,
                         boolean pCollective,
                         ProcessExecutionContextImpl pCollectiveContext,
                         SegmentInfo pSegmentInfo)
    throws ProcessException {

    String stateId = pState.getId ();

    // A state is tracked separately as collective and as individual, so it can be walked once in
    // each mode. Returning when it is already known in the current mode stops cycles in the state
    // graph from recursing forever. This includes the walks back to the originating state.
    if (pCollective && pSegmentInfo.isCollectiveState (stateId) ||
        ! pCollective && pSegmentInfo.isIndividualState (stateId))
      return;

    if (pCollective)
      pSegmentInfo.addCollectiveState (stateId);
    else
      pSegmentInfo.addIndividualState (stateId);

    if (pState instanceof WaitingState) {

      WaitingState state = (WaitingState) pState;

      Set individualEventTypes = state.getIndividualEventTypes ();

      if (individualEventTypes != null)
        for (Iterator individualEventTypesIter =
               individualEventTypes.iterator (); individualEventTypesIter
               .hasNext (); ) {
          String eventType = (String) individualEventTypesIter.next ();
          Transition transition
            = state.getIndividualEventTransition (eventType);
          Filter filter = transition.getGuardCondition ();
          addStateFilter (pProcessName, pModificationTime, pSegmentName,
                          eventType, filter, stateId, pCollective);
          State nextState = transition.getTargetState ();
          // Transitions on individual event types always lead to individual states, whatever
          // pCollective is. Their guard filter is still registered under the current mode.
          addProcessStates
            (pProcessName, pModificationTime, pSegmentName, nextState,
             pOriginatingState, false, null, pSegmentInfo);

          if (hasRetryActions (transition, 0)) // no collective event types
            addProcessStates
              (pProcessName, pModificationTime, pSegmentName,
               pOriginatingState, pOriginatingState, false, null, pSegmentInfo);

        } // end for (individualEventTypesIter)

      Set globalEventTypes = state.getGlobalEventTypes ();

      if (globalEventTypes != null)
        for (Iterator globalEventTypesIter =
               globalEventTypes.iterator (); globalEventTypesIter
               .hasNext (); ) {
          String eventType = (String) globalEventTypesIter.next ();
          Transition transition = state.getGlobalEventTransition (eventType);

          // Only a global server registers filters for global event types. Every server still
          // walks on to the target states, so their registration does not depend on this flag.
          if (isGlobalServer ()) {

            Filter filter = transition.getGuardCondition ();
            addStateFilter (pProcessName, pModificationTime, pSegmentName,
                            eventType, filter, stateId, pCollective);

          } // end if (isGlobalServer ())

          boolean nextCollective = pCollective;
          int firstIndividualAction = 0;

          if (nextCollective) {

            // The shared context is reset to a test message of this event type before each use,
            // since recursive calls below may have set another message on it.
            pCollectiveContext.setMessage (createTestMessageBean (eventType));
            firstIndividualAction = findFirstIndividualAction
              (transition, pCollectiveContext);

            // -1 means every action can run collectively, so the target stays collective. Any
            // other index switches it to individual.
            if (firstIndividualAction != -1) nextCollective = false;

          } // end if (nextCollective)

          State nextState = transition.getTargetState ();

          // The context is passed on only while the walk stays collective. Individual branches get
          // null and never test against it.
          addProcessStates
            (pProcessName, pModificationTime, pSegmentName, nextState,
             pOriginatingState, nextCollective,
             (nextCollective ? pCollectiveContext : null), pSegmentInfo);

          if (! nextCollective
              && hasRetryActions (transition, firstIndividualAction))
            addProcessStates
              (pProcessName, pModificationTime, pSegmentName,
               pOriginatingState, pOriginatingState, false, null, pSegmentInfo);

        } // end for (globalEventTypesIter)

      Set schedules = state.getSchedules ();

      if (schedules != null)
        for (Iterator schedulesIter =
               schedules.iterator (); schedulesIter.hasNext (); ) {

          Schedule schedule = (Schedule) schedulesIter.next ();
          Transition transition = state.getScheduleTransition (schedule);

          boolean nextCollective = pCollective;
          int firstIndividualAction = 0;

          if (nextCollective) {

            // Schedule transitions are tested with a collective timer message, the same type the
            // walk starts with.
            pCollectiveContext.setMessage
              (createTestMessageBean ("atg.dss.CollectiveTimer"));
            firstIndividualAction = findFirstIndividualAction
              (transition, pCollectiveContext);

            if (firstIndividualAction != -1) nextCollective = false;

          } // end if (nextCollective)

          State nextState = transition.getTargetState ();

          addProcessStates
            (pProcessName, pModificationTime, pSegmentName,
             nextState, pOriginatingState, nextCollective,
             (nextCollective ? pCollectiveContext : null),  pSegmentInfo);

          if (! nextCollective
              && hasRetryActions (transition, firstIndividualAction))
            addProcessStates
              (pProcessName, pModificationTime, pSegmentName, pOriginatingState,
               pOriginatingState, false, null, pSegmentInfo);

        } // end for (schedulesIter)

    } // end if (instanceof WaitingState)
    else {

      IntermediateState state = (IntermediateState) pState;
      int numTransitions = state.getNumTransitions ();
      boolean collective = pCollective;

      for (int i = 0; i < numTransitions; i ++ ) {

        Transition transition = state.getTransition (i);
        boolean nextCollective = collective;
        int firstIndividualAction = 0;

        if (nextCollective) {

          Filter filter = transition.getGuardCondition ();
          Filter filterResult;

          // The guard is tested against whatever message was last set on the shared collective
          // context. Filter.TRUE is compared by identity and skips the test. A result of neither
          // TRUE nor FALSE means the guard cannot be decided collectively.
          if (filter != Filter.TRUE &&
              (filterResult = filter.test (pCollectiveContext)) != Filter.TRUE &&
              filterResult != Filter.FALSE) {
            // Clearing collective as well sends every later transition of this state down the
            // individual path, not just this one.
            nextCollective = false;
            collective = false;
          }
          else {
            // Reached when the guard is TRUE or tests to TRUE or FALSE. From here only an action
            // can still make this one transition individual.
            firstIndividualAction = findFirstIndividualAction
              (transition, pCollectiveContext);

            if (firstIndividualAction != -1) nextCollective = false;
          }

        } // end if (nextCollective)

        State nextState = transition.getTargetState ();

        addProcessStates (pProcessName, pModificationTime, pSegmentName,
                          nextState, pOriginatingState, nextCollective,
                          (nextCollective ? pCollectiveContext : null),
                          pSegmentInfo);

        // After an undecidable guard, firstIndividualAction is still 0, so every action is checked
        // for error response 3. When one is found past the collective part, the originating state
        // is also registered as individual.
        if (! nextCollective && hasRetryActions (transition, firstIndividualAction))
          addProcessStates
            (pProcessName, pModificationTime, pSegmentName,
             pOriginatingState, pOriginatingState, false, null,
             pSegmentInfo);

      } // end for (numTransitions)

    } // end else (not instanceof WaitingState)

  } // addProcessStates

  /**
   * Returns the index of the first action of the transition that has to
   * run individually, or -1 if all of them can run collectively.
   **/

  int findFirstIndividualAction (Transition pTransition,
                                 ProcessExecutionContext pCollectiveContext)
    throws ProcessException {

    int numActions = pTransition.getNumTransitionActions ();

    for (int i = 0; i < numActions; i ++ ) {

      TransitionAction taction = pTransition.getTransitionAction (i);

      String actionName = taction.getActionName ();
      int executionPolicy = getActionExecutionPolicy (actionName);

      // An execution policy of 0 forces this action out of collective execution. The returned
      // index is where individual execution starts, and later actions are not examined.
      if (executionPolicy == 0)
        return i;

      Filter filter = taction.getFilter ();

      if (filter != Filter.TRUE) {

        Filter filterResult = filter.test (pCollectiveContext);

        // A filter result other than TRUE or FALSE cannot be decided from the test message, so the
        // action has to run individually.
        if (filterResult != Filter.TRUE && filterResult != Filter.FALSE)
          return i;

      }

    } // end for

    // Also returned for a transition with no actions.
    return -1;

  } // findFirstIndividualAction

  /**
   * Tells whether any action from the given index on has error
   * response 3.
   **/

  boolean hasRetryActions (Transition pTransition, int pStartingIndex)
    throws ProcessException {

    int numActions = pTransition.getNumTransitionActions ();

    // A starting index at or past the number of actions checks nothing and yields false.
    for (int i = pStartingIndex; i < numActions; i ++ ) {

      TransitionAction taction = pTransition.getTransitionAction (i);

      String actionName = taction.getActionName ();

      if (getActionErrorResponse (actionName) == 3)
        return true;

    } // end for

    return false;

  } // hasRetryActions

  TestMessageBean createTestMessageBean (String pEventType)
    throws ProcessException {

    MessageRegistry registry = getMessageRegistry ();

    if (registry == null) {

      String msg = ResourceUtils.getMsgResource
        ("processManagerServiceNoMessageRegistry",
         "atg.process.ProcessResources", sResourceBundle);

      throw new ProcessException (msg);

    }

    // An event type unknown to the registry raises a ProcessException rather than yielding a bean,
    // which stops the walk in addProcessStates.
    MessageType messageType = registry.getMessageType (pEventType);

    if (messageType == null) {

      Object[] args = {pEventType};
      String msg = ResourceUtils.getMsgResource
        ("processManagerServiceUnknownEventName",
         "atg.process.ProcessResources", sResourceBundle, args);

      throw new ProcessException (msg);

    }

    TestMessageBean bean = new TestMessageBean
      (pEventType, messageType.getBeanInfo ());

    return bean;

  } // createTestMessageBean

  /**
   * Adds the state with its filter to the filter states entry of the
   * process segment for the given message type, creating the entry
   * when there is none yet.
   **/

  void addStateFilter (String pProcessName,
                       long pModificationTime,
                       String pSegmentName,
                       String pEventType,
                       Filter pFilter,
                       String pState,
                       boolean pCollective)
  {
    if (isLoggingDebug () && isLoggingDebugProcess (pProcessName))
      {
       logDebugProcess
          (pProcessName, pSegmentName, "registering " + (pCollective ?
           "collective" : "individual") +
           " state " + pState + " for message of type " + pEventType +
           " with filter " + pFilter);
      }

    // Each event type maps to a list with one FilterStates per process name, modification time and
    // segment name. The same segment at two modification times therefore gets two entries.
    List filterStatesList = getFilterStates (pEventType, null);

    if (filterStatesList == null) {

      filterStatesList = new ArrayList ();
      mMessageMap.put (pEventType, filterStatesList);

    } // end if

    int numFilterStatesElts = filterStatesList.size ();

    // Linear search for the entry of this process, modification time and segment. A match takes
    // the state and ends the call.
    for (int i = 0; i < numFilterStatesElts; i ++ ) {

      FilterStates filterStates = (FilterStates) filterStatesList.get (i);

      if (filterStates.getProcessName ().equals (pProcessName) &&
          filterStates.getModificationTime () == pModificationTime &&
          filterStates.getSegmentName ().equals (pSegmentName)) {

        if (pCollective)
          filterStates.addCollectiveState (pFilter, pState);
        else
          filterStates.addIndividualState (pFilter, pState);

        return;

      }

    } // end for

    FilterStates filterStates = new FilterStates
      (pProcessName, pModificationTime, pSegmentName);

    if (pCollective)
      filterStates.addCollectiveState (pFilter, pState);
    else
      filterStates.addIndividualState (pFilter, pState);

    // New entries are appended unsorted. sortMessageMap puts the lists in order afterwards.
    filterStatesList.add (filterStates);

  } // addStateFilter

  void sortMessageMap ()
  {
    Set messageMapEntries = mMessageMap.entrySet ();

    for (Iterator iter = messageMapEntries.iterator (); iter.hasNext (); )
      {
        Map.Entry entry = (Map.Entry) iter.next ();
        List filterStatesList = (List) entry.getValue ();

        // Lists of zero or one entry are already in order.
        if (filterStatesList.size () > 1)
          Collections.sort (filterStatesList, mFilterStatesSorter);

      }

  } // sortMessageMap

  void sortMessageMap (String pProcessName)
  {
    Set messageMapEntries = mMessageMap.entrySet ();

    for (Iterator iter = messageMapEntries.iterator (); iter.hasNext (); )
      {
        Map.Entry entry = (Map.Entry) iter.next ();
        List filterStatesList = (List) entry.getValue ();

        // A new sorter is built for the given process name rather than using mFilterStatesSorter.
        if (filterStatesList.size () > 1)
          Collections.sort (filterStatesList,
                            new FilterStatesSorter (pProcessName, this));

      }

  } // sortMessageMap

  public void completeAllPendingTransitions ()
    throws ProcessException {

    completeAllPendingTransitions (null);

  } // completeAllPendingTransitions

}
