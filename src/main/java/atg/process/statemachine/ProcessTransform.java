package atg.process.statemachine;

import atg.core.util.ArrayCompactor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.process.ProcessConstants;
import atg.process.ProcessElementInfo;
import atg.process.ProcessException;
import atg.process.definition.ActionElement;
import atg.process.definition.Branch;
import atg.process.definition.ConditionElement;
import atg.process.definition.Element;
import atg.process.definition.EventWaitElement;
import atg.process.definition.Fork;
import atg.process.definition.JumpElement;
import atg.process.definition.LabelElement;
import atg.process.definition.PDLParser;
import atg.process.definition.Segment;
import atg.process.definition.StopElement;
import atg.process.definition.TimeDelaySchedule;
import atg.process.definition.TimeWaitElement;
import atg.process.definition.WaitElement;
import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class transforms dynamic processes, defined using the ATG
 * Process Definition Language, into equivalent
 * <A HREF="atg.process.statemachine.StateMachine.html">StateMachines</A>
 * for execution.
 */
public final class ProcessTransform
  implements ProcessConstants {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/ProcessTransform.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: ResourceBundle

  /** Resource name for user resources */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle for this class */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  /** Current version of state machine */
  public static final int CURRENT_VERSION = 5;

  /** Initial version of state machine */
  public static final int INITIAL_VERSION = 1;

  /** Initial state ID */
  static final String INITIAL_STATE_ID = "start";

  /** Statuses of branches whose filters are adjusted while processing waits. */
  static final String[] ADJUST_STATUSES_WAITING = {
    "c"
  };

  /** Statuses of branches whose filters are adjusted while processing jumps. */
  static final String[] ADJUST_STATUSES_JUMPING = {
    "w",
    "c"
  };

  /** Whether this class should perform debug output */
  static final boolean kDebug = false;

  /**
   * Transforms a Segment into an equivalent StateMachine.
   *
   * @param pSegment a dynamic process segment definition
   *
   * @returns an equivalent state machine
   *
   * @exception ProcessException
   */
  public static StateMachine toStateMachine(Segment pSegment,
                                            int pVersion
                                            ) throws ProcessException {

    // The default delay is 1000 ms before the script starts.
    return toStateMachine(pSegment, pVersion, 1000L);
  } 

  /**
   * Transforms a Segment into an equivalent StateMachine, and specifies
   * the initial delay to use in the transition from the initial state.
   *
   * @param pSegment a dynamic process segment definition
   * @param pInitialTimeDelay number of milliseconds to wait after the
   * process has been started before its script starts execution
   *
   * @returns an equivalent state machine
   *
   * @exception ProcessException
   */
  public static StateMachine toStateMachine(Segment pSegment,
                                            int pVersion,
                                            long pInitialTimeDelay
                                            ) throws ProcessException {

    long start = 0;

    // Perform initial processing of segment in order to set certain segment
    // properties.
    ProcessProcessor.processSegment(pSegment, pVersion);

    // Create a state machine.
    StateMachine stateMachine = new StateMachine(pSegment.getName());

    // Create the initial state.
    InitialState initialState = new InitialState(INITIAL_STATE_ID,
                                                 stateMachine);

    // Create the transform state object.
    TransformState transformState = new TransformState();
    transformState.setStateMachine(stateMachine);

    // Create a scheduled transition leaving the initial state.
    Schedule schedule = new TimeDelaySchedule(pInitialTimeDelay);
    // This transition must exist before processLoop runs. processBranch adds each action to the
    // transform state's pending transition, so actions at the head of the main branch land on the
    // transition leaving the initial state.
    createTransition(initialState, schedule, false, transformState);

    // Process the main branch of the segment.
    if (pVersion >= 3) {
      // Versions 3 and up use this class and lower versions use ProcessTransformV2. The version
      // also reaches the pre- and post-processing steps.
      processLoop(pSegment, pSegment.getBranch(), transformState);
    } else {
      ProcessTransformV2.processLoop(pSegment,
                                     pSegment.getBranch(),
                                     transformState);
    }

    // We should now have a complete state machine graph.  At this point, do
    // some final processing to clean that graph up.
    StateMachineProcessor.processStateMachine(stateMachine, pVersion);

    // Return the created state machine.
    return stateMachine;
  }

  //-------------------------------------
  
  /**
   * Process a branch of the main segment, following the branch until its
   * completion and calling recursively for its descendants.
   *
   * @param pSegment the original segment being processed
   * @param pTopLevelBranch the branch currently being processed
   * @param pTransformState state tracking for the transform process
   *
   * @exception ProcessException
   */
  static void processLoop(Segment pSegment,
                          Branch pTopLevelBranch,
                          TransformState pTransformState
                          ) throws ProcessException {

    // Call processBranch() to process the main branch, which will
    // recursively process its contents and any descendants.
    processBranch(pTopLevelBranch,
                  null,
                  null,
                  false,
                  false,
                  pTransformState);
    
    String mainBranchId = pTopLevelBranch.getId();
    String mainBranchStatus = pTransformState.getStatus(mainBranchId);
    // "c" and "s" end the main branch; only a final intermediate state is made.
    if (mainBranchStatus != "c" &&
        mainBranchStatus != "s") {

      // If the main branch is currently splitting into two or more
      // descendant branches, call processSplits() to handle this.
      if (mainBranchStatus == "t") {
        TransformState[] transformStates = processSplits(pTransformState,
                                                         pSegment);

        // For each of the new transform states returned by processSplits(),
        // trim the main branch and repeat the loop.
        for (int i = 0; i < transformStates.length; i++) {
          TransformState transformState = transformStates[i];

          // Create a copy of the original main branch.
          Branch mainBranch = pSegment.getBranch();
          // trimBranch edits a branch in place: it removes elements, inserts conditions, removes
          // fork branches and clears fork exclusivity. Each continuation therefore trims its own
          // copy of the segment's main branch, never the branch just processed.
          Branch newTopLevelBranch = (Branch)mainBranch.copy();

          // Trim the main branch of the new copy.
          trimBranch(newTopLevelBranch, transformState);

          // Continue processing the main branch.
          processLoop(pSegment, newTopLevelBranch, transformState);
        }

      // If there is a jump, call processJumps() to handle this.
      } else if (mainBranchStatus == "j") {
        TransformState[] transformStates =
          processJumps(pTransformState, pSegment);
        for (int i = 0; i < transformStates.length; i++) {
          TransformState transformState = transformStates[i];

          // Jumping branches are resolved while waiting and completed branches are adjusted.
          TransformState[] transformStates2 =
            processFilters(transformState, "j",
                           ADJUST_STATUSES_JUMPING);
          for (int j = 0; j < transformStates2.length; j++) {
            transformState = transformStates2[j];

            // Create or find an intermediate state.  If it already
            // existed, this transform state needs no further work.
            IntermediateState nextState =
              createIntermediateState(transformState);
            // A null result means the generated state ID already names a state. The pending
            // transition now points at that state, which closes a loop in the graph. Carrying on
            // here would rebuild the same states and the recursion would never end.
            if (nextState == null) {
              continue;
            }

            // Create an unconditional transition leaving that state.
            createTransition(nextState, Filter.TRUE, transformState);

            // For each jump branch, make the branch containing the jump
            // target continue from the target element.
            String[] jumpBranches =
              transformState.getLeafBranchIds("j");
            for (int k = 0; k < jumpBranches.length; k++) {
              String branchId = jumpBranches[k];
              Element element = transformState.getBranchElement(branchId);
              if (element != null) {
                String targetElementId = 
                  ((JumpElement)element).getTargetId();
                String targetBranchId =
                  getElementBranch(targetElementId, pSegment);
                // Execution resumes at the target, so the target branch runs again from that
                // element with a TRUE filter, and its old descendants are dropped.
                transformState.setBranchElementId(targetBranchId,
                                                  targetElementId);
                transformState.setBranchFilter(targetBranchId, Filter.TRUE);
                transformState.setStatus(targetBranchId, "r");
                transformState.unregisterDescendants(targetBranchId);
              }
            }
            
            // Create a copy of the original main branch.
            Branch mainBranch = pSegment.getBranch();
            Branch newTopLevelBranch = (Branch)mainBranch.copy();

            // Trim the main branch of the new copy.
            trimBranch(newTopLevelBranch, transformState);

            // Continue processing the main branch.
            processLoop(pSegment, newTopLevelBranch, transformState);
          }
        }

      // Otherwise the main branch is waiting.
      } else {

        // For each waiting event, create a new transform state with
        // an appropriately extended main branch filter.
        TransformState[] transformStates =
          processFilters(pTransformState,
                         "w",
                         ADJUST_STATUSES_WAITING);
        for (int i = 0; i < transformStates.length; i++) {
          TransformState transformState = transformStates[i];

          // Create or find a waiting state.  If it already existed, this
          // transform state needs no further work.
          WaitingState nextState =
            createWaitingState(transformState);
          // As with intermediate states, null means the pending transition now targets an existing
          // waiting state and this path is finished. This is what lets processLoop stop on
          // processes that loop back.
          if (nextState == null) {
            continue;
          }

          // If there are multiple waiting branches with elements waiting
          // on events of different types, create a copy of the transform state
          // for each event type.
          String[][] branchIdsByEventType =
            transformState.getWaitingLeafBranchIdsByEventType();
          TransformState[] transformStates2 =
            new TransformState[branchIdsByEventType.length];
          // The original state serves the first event-type group and copies serve the rest. This
          // assumes at least one group.
          transformStates2[0] = transformState;
          for (int j = 1; j < branchIdsByEventType.length; j++) {
            transformStates2[j] = transformState.copy();
          }

          // For each event type or schedule, create a matching
          // transition.
          for (int j = 0; j < branchIdsByEventType.length; j++) {
            transformState = transformStates2[j];
            String[] branchIds = branchIdsByEventType[j];

            Element element0 =
              transformState.getBranchElement(branchIds[0]);
            // A group is classified by its first branch; every branch in an event group is cast to
            // EventWaitElement.
            if (element0 instanceof EventWaitElement) {
              EventWaitElement eventWaitElement0 = 
                (EventWaitElement)element0;
              String eventType = eventWaitElement0.getEventType();
              boolean isGlobal = eventWaitElement0.isGlobal();
              boolean isRecurring = eventWaitElement0.isRecurring();
  
              // Extract the event filters from each branch, ORing them
              // together to make up guard condition for the event transition.
              Filter[] eventFilters = new Filter[branchIds.length];
              for (int k = 0; k < branchIds.length; k++) {
                String branchId = branchIds[k];
                EventWaitElement eventWaitElement =
                  (EventWaitElement)
                  transformState.getBranchElement(branchId);
                Filter eventFilter = eventWaitElement.getEventFilter();
                eventFilters[k] = eventFilter;
  
                // Set branch filter to the event filter, and mark the
                // branch as having received the event.
                transformState.setBranchFilter(branchId, eventFilter);
                transformState.setStatus(branchId, "e");
              }
  
              // Create a combined event filter that is true if ANY of
              // the branch filters are true.
              Filter combinedEventFilter = Filter.orFilters(eventFilters);
  
              // Create a new event transition leaving the waiting state.
              createTransition(nextState,
                               eventType, isGlobal, isRecurring,
                               combinedEventFilter,
                               transformState);
  
            // Otherwise the branches are waiting on a time wait element.
            } else {

              // In a schedule group only the first branch is marked as having received its event.
              transformState.setStatus(branchIds[0], "e");

              TimeWaitElement timeWaitElement0 = (TimeWaitElement)element0;
              Schedule schedule = timeWaitElement0.getSchedule();
              boolean isRecurring = timeWaitElement0.isRecurring();

              // Create a scheduled transition leaving the waiting state.
              createTransition(nextState, schedule, isRecurring,
                               transformState);
            }

            // Adjust the branch filters of the branches that received
            // the event.
            TransformState[] transformStates3 =
              processFilters(transformState, "e",
                             ADJUST_STATUSES_WAITING);
            // Event filters are resolved before exclusive-by-wait siblings are removed.
            for (int k = 0; k < transformStates3.length; k++) {
              transformState = transformStates3[k];

              // Remove siblings excluded by branches that are exclusive
              // by wait.
              processExclusiveByWaitBranches(transformState);

              // Create a copy of the original main branch.
              Branch mainBranch = pSegment.getBranch();
              Branch newTopLevelBranch = (Branch)mainBranch.copy();

              // Trim the main branch of the new copy.
              trimBranch(newTopLevelBranch, transformState);

              // Continue processing the main branch.
              processLoop(pSegment, newTopLevelBranch, transformState);
            }
          }
        }
      }

    // If the main branch is completed or stopped, create the final
    // intermediate state.
    } else {
      // Null here only means the final state exists and the pending transition already points at
      // it.
      createIntermediateState(pTransformState);
    }
  }


  /**
   * Processes the contents of a branch, which may end in a fork, in
   * which case it is also processed recursively.
   *
   * @param pBranch a branch within the original segment
   * @param parentBranchId the ID of the parent branch, if any
   * @param parentBranchFilter the initial filter of the branch
   * @param isExclusiveByWait true if pBranch belongs to a fork
   *   that is exclusive by wait
   * @param isSynchronized true if pBranch belongs to a synchronized fork
   * @param pTransformState state tracking for the transform process
   *
   * @exception ProcessException
   */
  static void processBranch(Branch pBranch,
                            String parentBranchId, Filter parentBranchFilter,
                            boolean isExclusiveByWait,
                            boolean isSynchronized,
                            TransformState pTransformState
                            ) throws ProcessException {

    // A branch must contain at least one element.
    String branchId = pBranch.getId();
    int numElements = pBranch.getNumElements();
    // An empty branch is rejected because a branch must contain at least one element; processSplit
    // enforces the same rule for the other branches of a synchronized fork.
    if (numElements == 0) {
      Object[] args = { branchId };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processTransformNoElementsInBranch",
                                      MY_RESOURCE_NAME, sResourceBundle,
                                      args));
    }

    // Register the branch in the transform state.
    pTransformState.
      registerBranch(branchId, parentBranchId, parentBranchFilter,
                     isExclusiveByWait, isSynchronized);
    
    for (int i = 0; i < numElements; i++) {

      // Get the current element.  It had better be non-null.
      Element element = pBranch.getElement(i);
      if (element == null) {
        Object[] args = { new Integer(i), branchId };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processTransformNullElementInBranch",
                                        MY_RESOURCE_NAME, sResourceBundle,
                                        args));
      }

      // Set the current branch element.
      pTransformState.setBranchElement(branchId, element);

      // If it's a condition element, AND its filter into the branch
      // filter; if the result is FALSE, the branch is completed.
      if (element instanceof ConditionElement) {
        ConditionElement conditionElement = (ConditionElement)element;

        Filter branchFilter =
          pTransformState.getBranchFilter(branchId);
        Filter conditionFilter = conditionElement.getFilter();
        Filter combinedFilter =
          Filter.andFilters(branchFilter, conditionFilter);
        pTransformState.setBranchFilter(branchId, combinedFilter);

        // If the combined filter is FALSE, return.
        if (combinedFilter == Filter.FALSE) {
          // A FALSE combined filter means the condition cannot hold on this path. The branch ends
          // as completed, not stopped.
          pTransformState.setStatus(branchId, "c");
          return;
        }

      // If it's an action element, create a transition action from it.
      } else if (element instanceof ActionElement) {
        ActionElement actionElement = (ActionElement)element;

        // The action takes the branch filter as it stands at this point, so a condition earlier in
        // the branch restricts the action and a condition after it does not.
        TransitionAction transitionAction =
          new TransitionAction(actionElement.getId(),
                               actionElement.getActionName(),
                               actionElement.getAction(),
                               actionElement.getParameters(),
                               pTransformState.getBranchFilter(branchId));

        // Add the action to the currently pending transition.
        pTransformState.getTransition().
          addTransitionAction(transitionAction);

      // If it's a wait element, mark the branch as waiting and return.
      } else if (element instanceof WaitElement) {
        pTransformState.setStatus(branchId, "w");
        return;

      // If it's a stop element, return.
      } else if (element instanceof StopElement) {
        pTransformState.setStatus(branchId, "s");
        return;

      // If it's a label element, continue on.
      } else if (element instanceof LabelElement) {

      // If it's a jump, record on the branch that there is a pending
      // jump, and then return.
      } else if (element instanceof JumpElement) {
        pTransformState.setStatus(branchId, "j");
        return;

      // If the element is a fork, process that fork.  Continue with this
      // branch only if it is still running afterwards.
      } else if (element instanceof Fork) {
        Fork fork = (Fork)element;
        processFork(fork, branchId, pTransformState);

        String branchStatus = pTransformState.getStatus(branchId);
        // Only a branch whose status is still "r" after processFork goes on to the element after
        // the fork. Every other status ends this branch's walk here.
        if (branchStatus != "r") {
          return;
        }

      // If the element is none of these, throw a ProcessException stating
      // that it is an unknown element type.
      } else {
        Object[] args = { new Integer(i), pBranch, element.getClass().getName() };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processTransformUnknownElementType",
                                        MY_RESOURCE_NAME, sResourceBundle,
                                        args));
      }
    }

    // If the end of the branch is reached without returning, mark
    // the branch as completed.
    pTransformState.setStatus(branchId, "c");
  }

  //-------------------------------------
  
  /**
   * Processes a fork by processing each of its branches, and then sets
   * the status and filter of the parent branch according to the statuses
   * of the child branches.
   *
   * @param pFork segment element fork to process
   * @param parentBranchId the ID of the branch containing the fork
   * @param pTransformState state tracking for the transform process
   *
   * @exception ProcessException
   */
  static void processFork(Fork pFork,
                          String parentBranchId,
                          TransformState pTransformState
                          ) throws ProcessException {

    // A fork must contain at least one branch.
    int numBranches = pFork.getNumBranches();
    if (numBranches == 0) {
      Object[] args = { pFork.getId() };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processTransformNoBranchesInFork",
                                      MY_RESOURCE_NAME, sResourceBundle,
                                      args));
    }

    // A fork that is exclusive by condition with several branches is
    // split later.
    if (pFork.isExclusiveByCondition() && numBranches > 1) {
      pTransformState.setStatus(parentBranchId, "t");
      return;
    }

    // Child branch IDs, sorted by status.
    List splittingBranches = null;
    List stoppedBranches = null;
    List jumpingBranches = null;
    List completedBranches = null;
    List waitingBranches = null;

    // The counts indicate the sizes of their corresponding lists.
    int numSplittingBranches = 0;
    int numStoppedBranches = 0;
    int numJumpingBranches = 0;
    int numCompletedBranches = 0;
    int numWaitingBranches = 0;

    Filter mainBranchFilter = pTransformState.getBranchFilter(parentBranchId);
    for (int i = 0; i < numBranches; i++) {

      // Get the current branch.  We have to have a non-null branch.
      Branch branch = pFork.getBranch(i);
      if (branch == null) {
        Object[] args = { new Integer(i), pFork.getId() };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processTransformNullBranchInFork",
                                        MY_RESOURCE_NAME, sResourceBundle,
                                        args));
      }

      // Traverse the current branch.
      processBranch(branch, parentBranchId, mainBranchFilter,
                    pFork.isExclusiveByWait(),
                    pFork.isSynchronized(),
                    pTransformState);
      String branchId = branch.getId();
      String branchStatus = pTransformState.getStatus(branchId);

      // Statuses are compared by reference, so each status must be stored as one of these literal
      // strings. An equal string built at run time would fall through to the waiting case.
      if (branchStatus == "t") {
        ++numSplittingBranches;
        if (splittingBranches == null) {
          splittingBranches = new ArrayList();
        }
        splittingBranches.add(branchId);
      } else if (branchStatus == "s") {
        ++numStoppedBranches;
        if (stoppedBranches == null) {
          stoppedBranches = new ArrayList();
        }
        stoppedBranches.add(branchId);
      } else if (branchStatus == "j") {
        ++numJumpingBranches;
        if (jumpingBranches == null) {
          jumpingBranches = new ArrayList();
        }
        jumpingBranches.add(branchId);
      } else if (branchStatus == "c") {
        ++numCompletedBranches;
        if (completedBranches == null) {
          completedBranches = new ArrayList();
        }
        completedBranches.add(branchId);
      // Otherwise, the branch is waiting.
      } else {
        ++numWaitingBranches;
        if (waitingBranches == null) {
          waitingBranches = new ArrayList();
        }
        waitingBranches.add(branchId);
      }
    }

    // If any child branch is splitting, the parent branch is splitting.
    if (numSplittingBranches > 0) {
      pTransformState.setStatus(parentBranchId, "t");
      return;
    }

    // If any child branches were stopped:
    if (numStoppedBranches > 0) {

      // Combine all the branch filters of the stopped branches
      // into a single filter.
      Filter[] stoppedFilters =
        new Filter[numStoppedBranches];
      for (int i = 0; i < numStoppedBranches; i++) {
        String branchId = (String)stoppedBranches.get(i);
        stoppedFilters[i] =
          pTransformState.getBranchFilter(branchId);
      }
      Filter stoppedFilter =
        Filter.orFilters(stoppedFilters);

      // Check each jumping, completed or waiting branch, to determine
      // whether its filter implies the stopped filter.
      boolean shouldContinue = false;
      for (int i = 0; i < numJumpingBranches; i++) {
        String branchId = (String)jumpingBranches.get(i);
        Filter branchFilter =
          pTransformState.getBranchFilter(branchId);
        // The parent stops only if every surviving child's filter implies the OR of the stopped
        // filters, that is, wherever another child would go on, some child has stopped. One
        // counterexample sends the parent to split. For example, with stopped filter A, a
        // completed child with A∧B still lets the parent stop with filter A, but a completed child
        // with TRUE forces a split.
        if (!branchFilter.implies(stoppedFilter)) {
          shouldContinue = true;
          break;
        }
      }
      if (!shouldContinue) {
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          Filter branchFilter =
            pTransformState.getBranchFilter(branchId);
          if (!branchFilter.implies(stoppedFilter)) {
            shouldContinue = true;
            break;
          }
        }
      }
      if (!shouldContinue) {
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          Filter branchFilter =
            pTransformState.getBranchFilter(branchId);
          if (!branchFilter.implies(stoppedFilter)) {
            shouldContinue = true;
            break;
          }
        }
      }

      // If every branch implies the stopped filter, make the main branch
      // stopped, and unregister all child branches.
      if (!shouldContinue) {
        pTransformState.setStatus(parentBranchId, "s");
        pTransformState.setBranchFilter(parentBranchId, stoppedFilter);
        for (int i = 0; i < numStoppedBranches; i++) {
          String branchId = (String)stoppedBranches.get(i);
          pTransformState.unregisterBranch(branchId);
        }
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          pTransformState.unregisterBranchAndDescendants(branchId);
        }
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          pTransformState.unregisterBranch(branchId);
        }
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          pTransformState.unregisterBranchAndDescendants(branchId);
        }
        return;
      }

      // Otherwise, the main branch must be split.
      pTransformState.setStatus(parentBranchId, "t");
      return;
    }

    // If any child branches are jumping:
    if (numJumpingBranches > 0) {

      // Combine all the branch filters of the jumping branches
      // into a single filter.
      Filter[] jumpingFilters =
        new Filter[numJumpingBranches];
      for (int i = 0; i < numJumpingBranches; i++) {
        String branchId = (String)jumpingBranches.get(i);
        jumpingFilters[i] =
          pTransformState.getBranchFilter(branchId);
      }
      Filter jumpingFilter =
        Filter.orFilters(jumpingFilters);

      // Check each completed and waiting branch, to see whether its
      // filter implies the jumping filter.
      boolean shouldContinue = false;
      // A TRUE jumping filter is implied by every filter, so the checks are skipped and the parent
      // always jumps.
      if (jumpingFilter != Filter.TRUE) {
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          Filter branchFilter =
            pTransformState.getBranchFilter(branchId);
          if (!branchFilter.implies(jumpingFilter)) {
            shouldContinue = true;
            break;
          }
        }
        if (!shouldContinue) {
          for (int i = 0; i < numWaitingBranches; i++) {
            String branchId = (String)waitingBranches.get(i);
            Filter branchFilter =
              pTransformState.getBranchFilter(branchId);
            if (!branchFilter.implies(jumpingFilter)) {
              shouldContinue = true;
              break;
            }
          }
        }
      }

      // If so, mark the main branch as jumping, and adjust the child
      // branch filters.
      if (!shouldContinue) {
        pTransformState.setStatus(parentBranchId, "j");
        pTransformState.setBranchFilter(parentBranchId, jumpingFilter);
      
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          adjustBranchFilter(branchId, jumpingFilter, pTransformState, false);
        }
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          adjustBranchFilter(branchId, jumpingFilter, pTransformState, false);
        }
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          adjustBranchFilter(branchId, jumpingFilter, pTransformState, false);
        }

      // Otherwise, the main branch must be split.
      } else {
        pTransformState.setStatus(parentBranchId, "t");
      }

    // If no child branches are waiting, combine the completed branches'
    // filters into the parent branch filter, and unregister them.
    } else if (numWaitingBranches == 0) {
      Filter[] completedFilters =
        new Filter[numCompletedBranches];
      for (int i = 0; i < numCompletedBranches; i++) {
        String branchId = (String)completedBranches.get(i);
        completedFilters[i] =
          pTransformState.getBranchFilter(branchId);
      }
      // A synchronized fork needs every child done, so completed filters are ANDed; otherwise any
      // one child suffices and they are ORed. For children with A and B, synchronized gives A∧B
      // and otherwise A∨B.
      Filter combinedFilter =
        (pFork.isSynchronized())
             ? Filter.andFilters(completedFilters)
             : Filter.orFilters(completedFilters);
      pTransformState.setBranchFilter(parentBranchId, combinedFilter);
      // A non-FALSE result leaves the parent status unchanged. processBranch goes on past the fork
      // only if that status is still "r", now under the combined filter.
      if (combinedFilter == Filter.FALSE) {
        pTransformState.setStatus(parentBranchId, "c");
      }
      for (int i = 0; i < numCompletedBranches; i++) {
        String branchId = (String)completedBranches.get(i);
        pTransformState.unregisterBranch(branchId);
      }

    // If any branches are completed, and the fork is not
    // synchronized:
    } else if ((numCompletedBranches != 0) 
        && !pFork.isSynchronized()) {

      // Combine all the completed branch filters together.
      Filter[] completedFilters =
        new Filter[numCompletedBranches];
      for (int i = 0; i < numCompletedBranches; i++) {
        String branchId = (String)completedBranches.get(i);
        completedFilters[i] =
          pTransformState.getBranchFilter(branchId);
      }
      Filter completionFilter = Filter.orFilters(completedFilters);
      if (completionFilter != Filter.FALSE) {

        // For each waiting branch, see whether its branch filter implies
        // the completion filter.
        boolean shouldWait = false;
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          Filter branchFilter =
            pTransformState.getBranchFilter(branchId);
          // If every waiting child's filter implies the completion filter, completion happens
          // wherever a waiting child could go on. The parent then continues at once and the
          // waiting children are dropped. Otherwise the two cases need a split.
          if (!branchFilter.implies(completionFilter)) {
            shouldWait = true;
            break;
          }
        }

        // If so, the main branch continues with the completion filter,
        // and all child branches are unregistered.
        if (!shouldWait) {
          pTransformState.setBranchFilter(parentBranchId, completionFilter);
          for (int i = 0; i < numCompletedBranches; i++) {
            String branchId = (String)completedBranches.get(i);
            pTransformState.unregisterBranch(branchId);
          }
          for (int i = 0; i < numWaitingBranches; i++) {
            String branchId = (String)waitingBranches.get(i);
            pTransformState.unregisterBranchAndDescendants(branchId);
          }
          return;
        }

        // Otherwise, the main branch must be split.
        pTransformState.setStatus(parentBranchId, "t");
        return;
      }

      // The completed branches can never complete, so the main branch
      // waits on the remaining branches.
      pTransformState.setStatus(parentBranchId, "w");
      for (int i = 0; i < numCompletedBranches; i++) {
        String branchId = (String)completedBranches.get(i);
        pTransformState.unregisterBranch(branchId);
      }

    // Otherwise, the main branch waits on its child branches.
    } else {
      pTransformState.setStatus(parentBranchId, "w");
    }
  }

  //-------------------------------------
  
  /**
   * Splits each splitting branch of the transform state in turn,
   * returning the resulting transform states.
   *
   * @param pTransformState state tracking for the transform process
   * @param pSegment the segment being transformed
   *
   * @exception ProcessException
   */
  static TransformState[] processSplits(TransformState pTransformState,
                                        Segment pSegment
                                        ) throws ProcessException {

    // Get all the splitting branch IDs.
    String mainBranchId = pSegment.getBranch().getId();
    String[] splittingBranchIds =
      pTransformState.getSplittingBranchIds(mainBranchId);

    // Process each splitting branch in turn, creating a new list of
    // transform states to handle.
    // Start off the list with the single transform state.
    List transformStateList = new ArrayList();
    transformStateList.add(pTransformState);
    for (int i = 0; i < splittingBranchIds.length; i++) {
      int transformStateCount = transformStateList.size();

      // If there are no transform states left to process, we're done.
      if (transformStateCount == 0) {
        break;
      }

      // For each transform state in the list, split its current branch,
      // replacing the original transform state with the new states.
      for (int j = 0; j < transformStateCount; j++) {
        TransformState currentTransformState =
          (TransformState)transformStateList.get(j);
        TransformState[] newTransformStates =
          processSplit(currentTransformState, splittingBranchIds[i], pSegment);
        // Removing the state at index j shifts the rest down, so j is stepped back to visit the
        // same index again. The count is lowered so the states appended at the end are not split a
        // second time on the same branch ID in this pass. For example, [A] split into A1 and A2
        // becomes [A1, A2], and only the next branch ID is applied to both.
        transformStateList.remove(currentTransformState);
        --transformStateCount;
        --j;

        // Add the new transform states.
        for (int k = 0; k < newTransformStates.length; k++) {
          transformStateList.add(newTransformStates[k]);
        }
      }
    }

    // Return the final list of computed transform states.
    TransformState[] result =
      (TransformState[])transformStateList.toArray(new TransformState[0]);
    return result;
  }


  /**
   * Splits a branch whose current element is a fork, creating a
   * transform state for each case that must be handled separately.
   *
   * @param pTransformState state tracking for the transform process
   * @param pParentBranchId ID of splitting branch to split
   * @param pSegment the segment being transformed
   *
   * @exception ProcessException
   */
  static TransformState[] processSplit(TransformState pTransformState,
                                       String pParentBranchId,
                                       Segment pSegment
                                       ) throws ProcessException {

    // Obtain the fork element associated with the current branch
    // that is splitting.
    Element element = pTransformState.getBranchElement(pParentBranchId);
    if (!(element instanceof Fork)) {
      Object[] args = { element.getId(), pParentBranchId };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processTransformNonForkSplittingElement",
                                      MY_RESOURCE_NAME, sResourceBundle,
                                      args));
    }
    Fork fork = (Fork)element;

    // A fork must have at least one branch.
    int numBranches = fork.getNumBranches();
    if (numBranches == 0) {
      Object[] args = { fork.getId() };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processTransformNoBranchesInFork",
                                      MY_RESOURCE_NAME, sResourceBundle,
                                      args));
    }

    // The transform states produced by the split.
    List transformStateList = new ArrayList();

    // If the fork is exclusive by condition:
    if (fork.isExclusiveByCondition()) {

      // Keep track of the main branch filter.
      Filter mainBranchFilter =
        pTransformState.getBranchFilter(pParentBranchId);

      // Create an intermediate state from which all the new transitions
      // leave.  A return value of null indicates that the intermediate
      // state already exists.
      IntermediateState mainState =
        createIntermediateState(pTransformState);
      if (mainState == null) {
        return new TransformState[0];
      }

      // Territory not yet claimed by a previous branch.
      Filter priorFilter = mainBranchFilter;

      // For each branch of the fork, compute the combined branch filter.
      for (int i = 0; i < numBranches; i++) {
        Branch branch = fork.getBranch(i);
        String branchId = branch.getId();
        // Precondition: every branch of an exclusive-by-condition fork starts with a
        // ConditionElement, otherwise this cast fails.
        ConditionElement conditionElement =
          (ConditionElement)branch.getElement(0);
        Filter conditionFilter = conditionElement.getFilter();
        // Earlier branches win where conditions overlap. For main filter M and conditions A then
        // B: the first branch gets A∧M and prior becomes M∧¬A. The second branch gets B∧M∧¬A and
        // prior becomes M∧¬A∧¬B.
        Filter branchFilter =
          Filter.andFilters(conditionFilter, priorFilter);

        // Extend the prior filter with the NEGATIVE of the current condition
        // filter.
        priorFilter = Filter.andFilters(priorFilter,
                                        conditionFilter.negate());

        // Don't create a branch if the combined filter is FALSE.
        if (branchFilter != Filter.FALSE) {
          TransformState transformStateClone = pTransformState.copy();
          createTransition(mainState,
                           branchFilter,
                           transformStateClone);

          // Register the matching branch with no filter.
          transformStateClone.
            registerBranch(branchId, pParentBranchId, null, false,
                           fork.isSynchronized());

          // If there are more elements in the current branch, we'll set the
          // current branch element to the element after the condition.
          if (branch.getNumElements() > 1) {
            Element nextElement = branch.getElement(1);
            transformStateClone.setBranchElement(branchId, nextElement);

          // Otherwise, the branch is completed at the condition element.
          } else {
            transformStateClone.setStatus(branchId, "c");
            transformStateClone.setBranchElement(branchId, conditionElement);
          }

          // If fork is synchronized, register all the other branches as
          // completed with FALSE filters.
          if (fork.isSynchronized()) {
            // In a synchronized fork, the branches not taken are registered as completed with
            // FALSE filters and placed at their first element. trimBranch then reduces each one to
            // a single FALSE condition that carries that element's ID.
            for (int j = 0; j < numBranches; j++) {
              Branch otherBranch = fork.getBranch(j);
              String otherBranchId = otherBranch.getId();
              if (otherBranchId.equals(branchId)) {
                continue;
              }
              transformStateClone.registerBranch(otherBranchId, pParentBranchId,
                                                 Filter.FALSE, false, true);
              transformStateClone.setStatus(otherBranchId, "c");
              int otherNumElements = otherBranch.getNumElements();
              if (otherNumElements == 0) {
                Object[] args = { otherBranchId };
                throw new ProcessException
                  (ResourceUtils.getMsgResource("processTransformNoElementsInBranch",
                                                MY_RESOURCE_NAME, sResourceBundle,
                                                args));
              }
              Element firstElement = otherBranch.getElement(0);
              transformStateClone.setBranchElement(otherBranchId, firstElement);
            }
          }

          transformStateList.add(transformStateClone);

          // If there is no territory left, we can stop processing.
          if (priorFilter == Filter.FALSE) {
            break;
          }
        }
      }

      // Whatever territory is left means that no branch was entered.
      Filter remainingFilter =
        Filter.orFilters(priorFilter, mainBranchFilter.negate());
      if (remainingFilter != Filter.FALSE) {
        createTransition(mainState,
                         remainingFilter,
                         pTransformState);

        // Set the status of the main branch to completed, and its
        // filter to FALSE.
        pTransformState.setBranchFilter(pParentBranchId, Filter.FALSE);
        pTransformState.setStatus(pParentBranchId, "c");

        // Add the main transform state to the list.
        transformStateList.add(pTransformState);
      }

    // If the fork is not exclusive:
    } else {

      List stoppedBranches = null;
      List jumpingBranches = null;
      List completedBranches = null;
      List waitingBranches = null;
      int numStoppedBranches = 0;
      int numJumpingBranches = 0;
      int numCompletedBranches = 0;
      int numWaitingBranches = 0;

      // Sort the branches of the fork by status.
      for (int i = 0; i < numBranches; i++) {
        String branchId = fork.getBranch(i).getId();
        String branchStatus = pTransformState.getStatus(branchId);

        if (branchStatus == "s") {
          ++numStoppedBranches;
          if (stoppedBranches == null) {
            stoppedBranches = new ArrayList();
          }
          stoppedBranches.add(branchId);
        } else if (branchStatus == "j") {
          ++numJumpingBranches;
          if (jumpingBranches == null) {
            jumpingBranches = new ArrayList();
          }
          jumpingBranches.add(branchId);
        } else if (branchStatus == "c") {
          ++numCompletedBranches;
          if (completedBranches == null) {
            completedBranches = new ArrayList();
          }
          completedBranches.add(branchId);
        } else {
          ++numWaitingBranches;
          if (waitingBranches == null) {
            waitingBranches = new ArrayList();
          }
          waitingBranches.add(branchId);
        }
      }

      // Handle stopped branches.
      if (numStoppedBranches > 0) {
        Filter[] stoppedFilters =
          new Filter[numStoppedBranches];
        for (int i = 0; i < numStoppedBranches; i++) {
          String branchId = (String)stoppedBranches.get(i);
          stoppedFilters[i] =
            pTransformState.getBranchFilter(branchId);
        }
        Filter stoppedFilter = Filter.orFilters(stoppedFilters);

        // Check whether every other branch implies the stopped filter.
        boolean sameSpaceNeeded = false;
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          Filter branchFilter =
            pTransformState.getBranchFilter(branchId);
          if (!branchFilter.implies(stoppedFilter)) {
            sameSpaceNeeded = true;
            break;
          }
        }
        if (!sameSpaceNeeded) {
          for (int i = 0; i < numCompletedBranches; i++) {
            String branchId = (String)completedBranches.get(i);
            Filter branchFilter =
              pTransformState.getBranchFilter(branchId);
            if (!branchFilter.implies(stoppedFilter)) {
              sameSpaceNeeded = true;
              break;
            }
          }
        }
        if (!sameSpaceNeeded) {
          for (int i = 0; i < numWaitingBranches; i++) {
            String branchId = (String)waitingBranches.get(i);
            Filter branchFilter =
              pTransformState.getBranchFilter(branchId);
            if (!branchFilter.implies(stoppedFilter)) {
              sameSpaceNeeded = true;
              break;
            }
          }
        }
        // When every other child implies the stopped filter, no intermediate state is needed and
        // this state is returned as stopped.
        if (!sameSpaceNeeded) {
          // Mark the main branch as stopped, and set its filter to the
          // stopped branch filter.
          pTransformState.setStatus(pParentBranchId, "s");
          pTransformState.setBranchFilter(pParentBranchId, stoppedFilter);

          // Unregister all the stopped, completed, jumping, and waiting branches.
          for (int i = 0; i < numStoppedBranches; i++) {
            String branchId = (String)stoppedBranches.get(i);
            pTransformState.unregisterBranch(branchId);
          }
          for (int i = 0; i < numJumpingBranches; i++) {
            String branchId = (String)jumpingBranches.get(i);
            pTransformState.unregisterBranchAndDescendants(branchId);
          }
          for (int i = 0; i < numCompletedBranches; i++) {
            String branchId = (String)completedBranches.get(i);
            pTransformState.unregisterBranch(branchId);
          }
          for (int i = 0; i < numWaitingBranches; i++) {
            String branchId = (String)waitingBranches.get(i);
            pTransformState.unregisterBranchAndDescendants(branchId);
          }
          transformStateList.add(pTransformState);
          return (TransformState[])transformStateList.toArray(new TransformState[0]);
        }

        // Create an intermediate state from which both cases leave.
        IntermediateState mainState =
          createIntermediateState(pTransformState);
        // Null means the pending transition already targets an existing state. The states gathered
        // so far are returned, which at this point is none.
        if (mainState == null) {
          return (TransformState[])transformStateList.toArray(new TransformState[0]);
        }

        // Create a copy of the transform state for the stopped case.
        TransformState transformStateClone = pTransformState.copy();
        createTransition(mainState,
                         stoppedFilter,
                         transformStateClone);

        // Mark the main branch as stopped, and set its filter to TRUE.
        transformStateClone.setBranchFilter(pParentBranchId, Filter.TRUE);
        transformStateClone.setStatus(pParentBranchId, "s");

        // Unregister all the stopped branches.
        for (int i = 0; i < numStoppedBranches; i++) {
          String branchId = (String)stoppedBranches.get(i);
          transformStateClone.unregisterBranch(branchId);
        }

        // Unregister all the jumping branches (including their descendants).
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          transformStateClone.
            unregisterBranchAndDescendants(branchId);
        }

        // Unregister all the completed branches.
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          transformStateClone.
            unregisterBranch(branchId);
        }

        // Unregister all the waiting branches (including their descendants).
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          transformStateClone.
            unregisterBranchAndDescendants(branchId);
        }

        // Now create a transition on the continuation condition.
        Filter remainingFilter = stoppedFilter.negate();
        createTransition(mainState,
                         remainingFilter,
                         pTransformState);

        // Adjust the other branch filters to the continuation condition.
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          adjustBranchFilter(branchId, remainingFilter, pTransformState, false);
        }
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          adjustBranchFilter(branchId, remainingFilter, pTransformState, false);
        }
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          adjustBranchFilter(branchId, remainingFilter, pTransformState, false);
        }

        // In a synchronized fork, the stopped branches become completed
        // branches with FALSE filters; otherwise they are unregistered.
        if (fork.isSynchronized()) {
          // Stopped children of a synchronized fork are counted as completed with FALSE filters,
          // so they enter the completion filter computed below.
          numCompletedBranches += numStoppedBranches;
          for (int i = 0; i < numStoppedBranches; i++) {
            String branchId = (String)stoppedBranches.get(i);
            pTransformState.setBranchFilter(branchId, Filter.FALSE);
            pTransformState.setStatus(branchId, "c");
            if (completedBranches == null) {
              completedBranches = new ArrayList();
            }
            completedBranches.add(branchId);
          }
        } else {
          for (int i = 0; i < numStoppedBranches; i++) {
            String branchId = (String)stoppedBranches.get(i);
            pTransformState.unregisterBranch(branchId);
          }
        }

        // Also add the stopped transform clone to our list of transform
        // states to process next.
        transformStateList.add(transformStateClone);
      }

      // Handle jumping branches.
      if (numJumpingBranches > 0) {
        Filter[] jumpingFilters =
          new Filter[numJumpingBranches];
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          jumpingFilters[i] =
            pTransformState.getBranchFilter(branchId);
        }
        Filter jumpingFilter = Filter.orFilters(jumpingFilters);

        // Check whether every completed and waiting branch implies the
        // jumping filter.
        boolean sameSpaceNeeded = false;
        if (jumpingFilter != Filter.TRUE) {
          for (int i = 0; i < numCompletedBranches; i++) {
            String branchId = (String)completedBranches.get(i);
            Filter branchFilter =
              pTransformState.getBranchFilter(branchId);
            if (!branchFilter.implies(jumpingFilter)) {
              sameSpaceNeeded = true;
              break;
            }
          }
          if (!sameSpaceNeeded) {
            for (int i = 0; i < numWaitingBranches; i++) {
              String branchId = (String)waitingBranches.get(i);
              Filter branchFilter =
                pTransformState.getBranchFilter(branchId);
              if (!branchFilter.implies(jumpingFilter)) {
                sameSpaceNeeded = true;
                break;
              }
            }
          }
        }
        if (!sameSpaceNeeded) {
          pTransformState.setStatus(pParentBranchId, "j");
          pTransformState.setBranchFilter(pParentBranchId, jumpingFilter);
          for (int i = 0; i < numJumpingBranches; i++) {
            String branchId = (String)jumpingBranches.get(i);
            adjustBranchFilter(branchId, jumpingFilter, pTransformState, false);
          }
          for (int i = 0; i < numCompletedBranches; i++) {
            String branchId = (String)completedBranches.get(i);
            adjustBranchFilter(branchId, jumpingFilter, pTransformState, false);
          }
          for (int i = 0; i < numWaitingBranches; i++) {
            String branchId = (String)waitingBranches.get(i);
            adjustBranchFilter(branchId, jumpingFilter, pTransformState, false);
          }
          transformStateList.add(pTransformState);
          return (TransformState[])transformStateList.toArray(new TransformState[0]);
        }

        // Create an intermediate state from which both cases leave.
        IntermediateState mainState =
          createIntermediateState(pTransformState);
        // The states returned may already include the stopped clone added above.
        if (mainState == null) {
          return (TransformState[])transformStateList.toArray(new TransformState[0]);
        }

        // Create a copy of the transform state for the jumping case.
        TransformState transformStateClone = pTransformState.copy();
        createTransition(mainState,
                         jumpingFilter,
                         transformStateClone);
        transformStateClone.setBranchFilter(pParentBranchId, Filter.TRUE);
        transformStateClone.setStatus(pParentBranchId, "j");
        for (int i = 0; i < numJumpingBranches; i++) {
          String branchId = (String)jumpingBranches.get(i);
          adjustBranchFilter(branchId, jumpingFilter, transformStateClone, false);
        }
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          adjustBranchFilter(branchId, jumpingFilter, transformStateClone, false);
        }
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          adjustBranchFilter(branchId, jumpingFilter, transformStateClone, false);
        }

        // Now create a transition on the continuation condition.
        Filter remainingFilter = jumpingFilter.negate();
        createTransition(mainState,
                         remainingFilter,
                         pTransformState);
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          adjustBranchFilter(branchId, remainingFilter, pTransformState, false);
        }
        for (int i = 0; i < numWaitingBranches; i++) {
          String branchId = (String)waitingBranches.get(i);
          adjustBranchFilter(branchId, remainingFilter, pTransformState, false);
        }

        // In a synchronized fork, the jumping branches become completed
        // branches with FALSE filters; otherwise they are unregistered.
        if (fork.isSynchronized()) {
          numCompletedBranches += numJumpingBranches;
          for (int i = 0; i < numJumpingBranches; i++) {
            String branchId = (String)jumpingBranches.get(i);
            pTransformState.setBranchFilter(branchId, Filter.FALSE);
            pTransformState.setStatus(branchId, "c");
            // A jumping child of a synchronized fork keeps only itself, completed with FALSE; its
            // own descendants no longer matter.
            pTransformState.unregisterDescendants(branchId);
            if (completedBranches == null) {
              completedBranches = new ArrayList();
            }
            completedBranches.add(branchId);
          }
        } else {
          for (int i = 0; i < numJumpingBranches; i++) {
            String branchId = (String)jumpingBranches.get(i);
            pTransformState.unregisterBranchAndDescendants(branchId);
          }
        }

        transformStateList.add(transformStateClone);
      }

      // If no branches are waiting, the fork is completed.
      if (numWaitingBranches == 0) {
        Filter[] completedFilters =
          new Filter[numCompletedBranches];
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          completedFilters[i] =
            pTransformState.getBranchFilter(branchId);
        }
        Filter combinedFilter =
          (fork.isSynchronized())
               ? Filter.andFilters(completedFilters)
               : Filter.orFilters(completedFilters);
        pTransformState.setBranchFilter(pParentBranchId, combinedFilter);
        // "r" makes the block at the end of this method move the parent past the fork. A FALSE
        // filter leaves it completed.
        String newStatus = (combinedFilter == Filter.FALSE) ? "c" : "r";
        pTransformState.setStatus(pParentBranchId, newStatus);
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          pTransformState.unregisterBranch(branchId);
        }
        transformStateList.add(pTransformState);

      // If some branches are completed, and the fork is not synchronized:
      } else if ((numCompletedBranches != 0) && !fork.isSynchronized()) {
        Filter[] completedFilters =
          new Filter[numCompletedBranches];
        for (int i = 0; i < numCompletedBranches; i++) {
          String branchId = (String)completedBranches.get(i);
          completedFilters[i] =
            pTransformState.getBranchFilter(branchId);
        }
        Filter completionFilter = Filter.orFilters(completedFilters);
        if (completionFilter != Filter.FALSE) {

          // Check whether every waiting branch implies the completion
          // filter.
          boolean shouldWait = false;
          for (int i = 0; i < numWaitingBranches; i++) {
            String branchId = (String)waitingBranches.get(i);
            Filter branchFilter =
              pTransformState.getBranchFilter(branchId);
            if (!branchFilter.implies(completionFilter)) {
              shouldWait = true;
              break;
            }
          }

          if (!shouldWait) {
            pTransformState.setBranchFilter(pParentBranchId, completionFilter);
            pTransformState.setStatus(pParentBranchId, "r");
            for (int i = 0; i < numCompletedBranches; i++) {
              String branchId = (String)completedBranches.get(i);
              pTransformState.unregisterBranch(branchId);
            }
            for (int i = 0; i < numWaitingBranches; i++) {
              String branchId = (String)waitingBranches.get(i);
              pTransformState.unregisterBranchAndDescendants(branchId);
            }
            transformStateList.add(pTransformState);
          } else {

            // Split into a continuing case and a waiting case.
            IntermediateState mainState =
              createIntermediateState(pTransformState);
            if (mainState == null) {
              return (TransformState[])transformStateList.toArray(new TransformState[0]);
            }
            // The clone is taken before the continuing case edits this state, so it still has
            // every completed and waiting child registered.
            TransformState transformStateClone = pTransformState.copy();
            createTransition(mainState, completionFilter, pTransformState);
            pTransformState.setBranchFilter(pParentBranchId, Filter.TRUE);
            pTransformState.setStatus(pParentBranchId, "r");
            for (int i = 0; i < numCompletedBranches; i++) {
              String branchId = (String)completedBranches.get(i);
              pTransformState.unregisterBranch(branchId);
            }
            for (int i = 0; i < numWaitingBranches; i++) {
              String branchId = (String)waitingBranches.get(i);
              pTransformState.unregisterBranchAndDescendants(branchId);
            }

            // The waiting copy covers ¬C, where C is the completion filter. Its completed children
            // cannot complete there and are dropped, and the waiting children's filters are
            // simplified under ¬C.
            Filter waitingFilter = completionFilter.negate();
            createTransition(mainState, waitingFilter, transformStateClone);
            transformStateClone.setStatus(pParentBranchId, "w");
            for (int i = 0; i < numCompletedBranches; i++) {
              String branchId = (String)completedBranches.get(i);
              transformStateClone.unregisterBranch(branchId);
            }
            for (int i = 0; i < numWaitingBranches; i++) {
              String branchId = (String)waitingBranches.get(i);
              adjustBranchFilter(branchId, waitingFilter, transformStateClone, false);
            }
            transformStateList.add(pTransformState);
            transformStateList.add(transformStateClone);
          }
        } else {
          pTransformState.setStatus(pParentBranchId, "w");
          for (int i = 0; i < numCompletedBranches; i++) {
            String branchId = (String)completedBranches.get(i);
            pTransformState.unregisterBranch(branchId);
          }
          transformStateList.add(pTransformState);
        }

      // Otherwise, the main branch waits.
      } else {
        pTransformState.setStatus(pParentBranchId, "w");
        transformStateList.add(pTransformState);
      }

      // If the main branch continues, move it past the fork.
      String branchStatus = pTransformState.getStatus(pParentBranchId);
      if (branchStatus == "r") {
        // The fork is looked up by ID in the segment's untrimmed branch. When the fork is the last
        // element, the main branch completes.
        Element nextElement = getNextBranchElement(fork, pSegment);
        if (nextElement != null) {
          pTransformState.setBranchElement(pParentBranchId, nextElement);
        } else {
          pTransformState.setStatus(pParentBranchId, "c");
        }
      }
    }
   
    // Return the final set of transform states.
    TransformState[] result =
      (TransformState[])transformStateList.toArray(new TransformState[0]);
    return result;
  }

  //-------------------------------------
  
  /**
   * Processes branches that are jumping, separating the jumps whose
   * targets are outermost from the others, and splitting the transform
   * state if their territories overlap.
   *
   * @param pTransformState state tracking for the transform process
   * @param pSegment the segment being transformed
   *
   * @exception ProcessException
   */
  static TransformState[] processJumps(TransformState pTransformState,
                                       Segment pSegment
                                       ) throws ProcessException {

    // Get all the jumping branch IDs.
    String[] jumpingBranchIds =
      pTransformState.getLeafBranchIds("j");
    
    // Nothing to do if there's only one jumping branch.
    TransformState[] result;
    // A single jump cannot conflict with another, so no split is needed. With no jumping branch,
    // otherBranches stays null and the single state is returned further down.
    if (jumpingBranchIds.length == 1) {
      result = new TransformState[1];
      result[0] = pTransformState;
      return result;
    }

    // Map each outermost jump target element to the branches jumping to
    // it; all other jumping branches are collected in otherBranches.
    List otherBranches = null;
    // Invariant: the target branches of the keys are pairwise distinct, and none is an ancestor of
    // another. Each key maps to every jumping branch that targets that element.
    Map outermostBranchMap = new HashMap();
    for (int i = 0; i < jumpingBranchIds.length; i++) {
      String branchId = jumpingBranchIds[i];

      Element element = pTransformState.getBranchElement(branchId);
      String targetElementId = ((JumpElement)element).getTargetId();

      // Compute the branch ID of the target branch.
      String targetBranchId =
        getElementBranch(targetElementId, pSegment);

      // If there are branches targeting the same element, add the
      // current branch to the list.
      List branchesForTarget = (List)outermostBranchMap.get(targetElementId);
      if (branchesForTarget != null) {
        branchesForTarget.add(branchId);

      // Otherwise, compare with the targets already in the map.
      } else {

        boolean addToMap = true;
        Set entrySet = outermostBranchMap.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry)iterator.next();
          String otherTargetElementId = (String)entry.getKey();
          String otherTargetBranchId =
            getElementBranch(otherTargetElementId, pSegment);

          // If both targets are in the same branch, keep the one with the
          // greater element ID in the map, as ProcessTransformV2 does.
          if (targetBranchId.equals(otherTargetBranchId)) {
            if (otherBranches == null) {
              otherBranches = new ArrayList();
            }
            // Of two targets in the same branch, the one with the lexicographically greater ID is
            // kept. For example, of "10" and "9", "9" is kept because "10" < "9" as strings. The
            // other jumps join otherBranches.
            if (targetElementId.compareTo(otherTargetElementId) <= 0) {
              otherBranches.add(branchId);
              addToMap = false;
            } else {
              otherBranches.addAll((List)entry.getValue());
              iterator.remove();
            }
            // The map never holds two keys in the same target branch, so once a same-branch match
            // is resolved no other entry needs checking.
            break;
          }

          // If the new target branch is a descendant of an existing target
          // branch, the current branch is not outermost.
          else if (pTransformState.isDescendantBranch(targetBranchId,
                                                      otherTargetBranchId)) {
            if (otherBranches == null) {
              otherBranches = new ArrayList();
            }
            otherBranches.add(branchId);
            addToMap = false;
            break;
          }

          // Otherwise, if the new target branch is an ancestor, the
          // branches targeting the existing target are not outermost.
          else if (pTransformState.isAncestorBranch(targetBranchId,
                                                    otherTargetBranchId)) {
            if (otherBranches == null) {
              otherBranches = new ArrayList();
            }
            otherBranches.addAll((List)entry.getValue());
            iterator.remove();
            // Use continue, not break: the new target may be an ancestor of several mapped
            // targets, and all of them must be dropped. Iterator.remove keeps the iteration valid
            // while entries are removed.
            continue;
          }
        }

        if (addToMap) {
          List branchIdList = new ArrayList();
          branchIdList.add(branchId);
          outermostBranchMap.put(targetElementId, branchIdList);
        }
      }
    }

    // If all jumping branches are outermost, return the single transform
    // state.
    if (otherBranches == null) {
      result = new TransformState[1];
      result[0] = pTransformState;
      return result;
    }

    // Compute the list of outermost branches from the map, and accumulate the
    // corresponding filters.
    List outermostBranches = new ArrayList();
    List outermostFilters = new ArrayList();
    Collection outermostBranchLists = outermostBranchMap.values();
    Iterator iterator = outermostBranchLists.iterator();
    while (iterator.hasNext()) {
      List branchList = (List)iterator.next();
      int count = branchList.size();
      for (int i = 0; i < count; i++) {
        String branchId = (String)branchList.get(i);
        Filter filter = pTransformState.getBranchFilter(branchId);
        outermostBranches.add(branchId);
        outermostFilters.add(filter);
      }
    }
    Filter[] jumpFilters = (Filter[])outermostFilters.toArray(new Filter[0]);
    Filter outermostFilter = Filter.orFilters(jumpFilters);

    String[] waitingBranches = pTransformState.getLeafBranchIds("w");
    String[] completedBranches = pTransformState.getLeafBranchIds("c");

    // A split is needed if any other jumping branch's filter doesn't
    // imply the outermost filter.
    boolean fullSpace = false;
    int numOtherBranches = otherBranches.size();
    int numOutermostBranches = outermostBranches.size();
    int numWaitingBranches =
      (waitingBranches == null) ? 0 : waitingBranches.length;
    int numCompletedBranches =
      (completedBranches == null) ? 0 : completedBranches.length;
    // A TRUE outermost filter is implied by every filter, so no split is needed.
    if (outermostFilter != Filter.TRUE) {
      for (int i = 0; i < numOtherBranches; i++) {
        String branchId = (String)otherBranches.get(i);
        Filter filter = pTransformState.getBranchFilter(branchId);
        if (!filter.implies(outermostFilter)) {
          fullSpace = true;
          break;
        }
      }
    }

    // If no split is needed, mark the other jumping branches as completed
    // with FALSE filters, and adjust the remaining branch filters.
    if (!fullSpace) {
      // Wherever one of the other jumps would fire, an outermost jump fires too. The other jumps
      // therefore end as completed with FALSE filters.
      for (int i = 0; i < numOtherBranches; i++) {
        String branchId = (String)otherBranches.get(i);
        pTransformState.setStatus(branchId, "c");
        pTransformState.setBranchFilter(branchId, Filter.FALSE);
      }

      for (int i = 0; i < numOutermostBranches; i++) {
        String branchId = (String)outermostBranches.get(i);
        adjustBranchFilter(branchId, outermostFilter, pTransformState, false);
      }
      for (int i = 0; i < numWaitingBranches; i++) {
        String branchId = waitingBranches[i];
        adjustBranchFilter(branchId, outermostFilter, pTransformState, false);
      }
      for (int i = 0; i < numCompletedBranches; i++) {
        String branchId = completedBranches[i];
        adjustBranchFilter(branchId, outermostFilter, pTransformState, false);
      }

      // Return the original transform state.
      result = new TransformState[1];
      result[0] = pTransformState;
      return result;
    }

    // Otherwise, split the current territory into two non-intersecting
    // sets, leaving a common intermediate state.
    IntermediateState nextState =
      createIntermediateState(pTransformState);
    if (nextState == null) {
      return new TransformState[0];
    }

    // Create a copy of the transform state to handle the negative of
    // the outermost filter.
    TransformState transformState2 = pTransformState.copy();

    // Create a transition on the outermost jump condition.
    createTransition(nextState, outermostFilter, pTransformState);

    // For each other jump branch, either set its filter to FALSE and
    // status to completed (in synchronized mode), or unregister it.
    for (int i = 0; i < numOtherBranches; i++) {
      String branchId = (String)otherBranches.get(i);
      // Synchronized jumps stay registered, completed with FALSE, so they still count with their
      // siblings; the rest are removed.
      if (pTransformState.isSynchronized(branchId)) {
        pTransformState.setStatus(branchId, "c");
        pTransformState.setBranchFilter(branchId, Filter.FALSE);
      } else {
        pTransformState.unregisterBranch(branchId);
      }
    }

    // Adjust the outermost, waiting and completed branch filters to the
    // outermost filter.
    for (int i = 0; i < numOutermostBranches; i++) {
      String branchId = (String)outermostBranches.get(i);
      adjustBranchFilter(branchId, outermostFilter, pTransformState, false);
    }
    for (int i = 0; i < numWaitingBranches; i++) {
      String branchId = waitingBranches[i];
      adjustBranchFilter(branchId, outermostFilter, pTransformState, false);
    }
    for (int i = 0; i < numCompletedBranches; i++) {
      String branchId = completedBranches[i];
      adjustBranchFilter(branchId, outermostFilter, pTransformState, false);
    }

    // Now create a transition on the second half of the split.
    Filter secondFilter = outermostFilter.negate();
    createTransition(nextState, secondFilter, transformState2);

    // For each outermost jump branch, either set its filter to FALSE (in
    // synchronized mode) or unregister it.
    for (int i = 0; i < numOutermostBranches; i++) {
      String branchId = (String)outermostBranches.get(i);
      if (pTransformState.isSynchronized(branchId)) {
        transformState2.setStatus(branchId, "c");
        transformState2.setBranchFilter(branchId, Filter.FALSE);
      } else {
        transformState2.unregisterBranch(branchId);
      }
    }

    // Adjust the other, waiting and completed branch filters to the
    // second filter.
    for (int i = 0; i < numOtherBranches; i++) {
      String branchId = (String)otherBranches.get(i);
      adjustBranchFilter(branchId, secondFilter, transformState2, false);
    }
    for (int i = 0; i < numWaitingBranches; i++) {
      String branchId = waitingBranches[i];
      adjustBranchFilter(branchId, secondFilter, transformState2, false);
    }
    for (int i = 0; i < numCompletedBranches; i++) {
      String branchId = completedBranches[i];
      adjustBranchFilter(branchId, secondFilter, transformState2, false);
    }

    // Call processJumps() recursively on the secondary transform state.
    TransformState[] states = processJumps(transformState2, pSegment);

    // Create an array of the transform states provided by the secondary
    // call, together with the main transform state.
    TransformState[] allStates = new TransformState[states.length + 1];
    allStates[0] = pTransformState;
    System.arraycopy(states, 0, allStates, 1, states.length);
    return allStates;
  }

  //-------------------------------------
  
  /**
   * Resolves the filters of the branches with the specified status,
   * splitting the transform state on the first filter that isn't TRUE,
   * and adjusting the filters of the other branches accordingly.
   *
   * @param pTransformState state tracking for the transform process
   * @param pProcessStatus status of branches to process in this call
   * @param pAdjustStatuses statuses of other branches to adjust
   *
   * @exception ProcessException
   */
  static TransformState[] processFilters(TransformState pTransformState,
                                         String pProcessStatus,
                                         String[] pAdjustStatuses
                                         ) throws ProcessException {

    // Track whether we're processing branches that received an event.
    boolean processEvents = (pProcessStatus == "e");

    // Get the branches with the status of interest.
    String[] branches = pTransformState.getLeafBranchIds(pProcessStatus);

    // Find the earliest branch whose filter is not TRUE, if any.
    int branchIndex = -1;
    Filter branchFilter = null;
    String branchId = null;
    if (branches != null) {
      for (int i = 0; i < branches.length; i++) {
        Filter filter = pTransformState.getBranchFilter(branches[i]);
        // Only the first non-TRUE branch is resolved per call. The positive copy sets it to TRUE
        // and the negative copy turns it FALSE, so each recursion level has one branch fewer to
        // resolve and the recursion ends when all are TRUE.
        if (filter != Filter.TRUE) {
          branchIndex = i;
          branchFilter = filter;
          branchId = branches[i];
          break;
        }
      }
    }

    // If all the filters are TRUE, return the original transform state.
    if (branchIndex == -1) {
      TransformState[] result = new TransformState[1];
      result[0] = pTransformState;
      return result;
    }

    // Collect the other branches that may be affected by this filter.
    String[] otherBranches = pTransformState.getLeafBranchIds(pAdjustStatuses);

    // Special case if there is only a single branch.
    if (branches.length == 1) {
      Transition currentTransition = pTransformState.getTransition();
      int transitionType = pTransformState.getTransitionType();

      // If the current transition has no actions and is not a scheduled
      // or global event transition, add the filter to its guard condition.
      if ((transitionType != TransformState.TRANSITION_TIMER) &&
          (transitionType != TransformState.TRANSITION_GLOBAL_EVENT) &&
          (currentTransition.getNumTransitionActions() == 0)) {
        Filter guardCondition = currentTransition.getGuardCondition();
        Filter newGuardCondition =
          Filter.andFilters(guardCondition, branchFilter);
        currentTransition.setGuardCondition(newGuardCondition);
        pTransformState.setBranchFilter(branchId, Filter.TRUE);

      // Otherwise, create an intermediate state with a transition on the
      // filter.
      } else {
        IntermediateState nextState =
          createIntermediateState(pTransformState);
        if (nextState == null) {
          return new TransformState[0];
        }
        createTransition(nextState, branchFilter, pTransformState);
        pTransformState.setBranchFilter(branchId, Filter.TRUE);
      }

      if (otherBranches != null) {
        for (int i = 0; i < otherBranches.length; i++) {
          adjustBranchFilter(otherBranches[i], branchFilter,
                             pTransformState, false);
        }
      }

      TransformState[] result = new TransformState[1];
      result[0] = pTransformState;
      return result;
    }

    // Split into a transform state for the branch filter and one for
    // its negative, both leaving the same intermediate state.
    IntermediateState nextState =
      createIntermediateState(pTransformState);
    if (nextState == null) {
      return new TransformState[0];
    }
    TransformState transformState2 = pTransformState.copy();

    // The filter moves into the new transition's guard, so the branch filter becomes TRUE. The
    // later branches and the other branches are then simplified on the assumption that it holds.
    createTransition(nextState, branchFilter, pTransformState);
    pTransformState.setBranchFilter(branchId, Filter.TRUE);

    // Branches before branchIndex already have TRUE filters and need no adjustment.
    for (int i = branchIndex + 1; i < branches.length; i++) {
      adjustBranchFilter(branches[i], branchFilter,
                         pTransformState, processEvents);
    }
    if (otherBranches != null) {
      for (int i = 0; i < otherBranches.length; i++) {
        adjustBranchFilter(otherBranches[i], branchFilter,
                           pTransformState, false);
      }
    }

    // In the negative case, the branch's filter is FALSE.
    adjustBranchFilter(branchId, Filter.FALSE, transformState2, processEvents);

    Filter secondFilter = branchFilter.negate();
    // Branches before branchIndex all had TRUE filters, so they survive unchanged in the negative
    // copy. If there are none and no later branch survives its adjustment, the negative territory
    // has no branch left to act on.
    boolean haveBranches = (branchIndex > 0);
    for (int i = branchIndex + 1; i < branches.length; i++) {
      boolean haveBranch = adjustBranchFilter(branches[i], secondFilter,
                                              transformState2, processEvents);
      haveBranches = haveBranches || haveBranch;
    }

    // If no branches remain in the negative case, continue with the
    // original transform state only.
    if (!haveBranches) {
      // The negative copy is dropped without a transition. Only the positive copy, which already
      // has its transition from nextState, is resolved further.
      return processFilters(pTransformState, pProcessStatus, pAdjustStatuses);
    }

    createTransition(nextState, secondFilter, transformState2);
    if (otherBranches != null) {
      for (int i = 0; i < otherBranches.length; i++) {
        adjustBranchFilter(otherBranches[i], secondFilter,
                           transformState2, false);
      }
    }

    // Process the remaining filters of both transform states.
    return (TransformState[])ArrayCompactor.merge(new TransformState[][] {
      processFilters(pTransformState, pProcessStatus, pAdjustStatuses),
      processFilters(transformState2, pProcessStatus, pAdjustStatuses)
    });
  }

  //-------------------------------------
  
  /**
   * Adjusts the filter of a specified branch and its descendants by
   * assuming that a specified filter is true.
   *
   * @param pBranchId the ID of the branch
   * @param pFilter filter assumed to be true
   * @param pTransformState state tracking for the transform process
   * @param pReceivedEvent true if the branch received an event
   * @returns true if the branch remains, and false otherwise
   *
   * @exception ProcessException
   */
  static boolean adjustBranchFilter(String pBranchId,
                                    Filter pFilter,
                                    TransformState pTransformState,
                                    boolean pReceivedEvent)
    throws ProcessException {

    // Do a depth-first traversal of the branch and its descendants.    
    String[] branchIds = pTransformState.getBranchChildren(pBranchId);
    // Children are adjusted first. A child whose filter becomes FALSE can unregister itself, and,
    // once no children are left, its parent through adjustBranchAndAncestorFilters. This branch
    // must then be skipped.
    if (branchIds != null) {
      for (int i = 0; i < branchIds.length; i++) {
        adjustBranchFilter(branchIds[i], pFilter, pTransformState,
                           pReceivedEvent);
      }

      // The branch may have been unregistered while adjusting its
      // children.
      if (!pTransformState.isRegistered(pBranchId)) {
        return false;
      }
    }

    // Adjust the current branch.
    Filter branchFilter = pTransformState.getBranchFilter(pBranchId);
    // The branch filter is rewritten on the assumption that pFilter holds.
    Filter newFilter = branchFilter.assumeTrue(pFilter);

    // If the new filter is FALSE, the branch either goes back to waiting
    // or is completed.
    if (newFilter == Filter.FALSE) {
      // An event branch whose filter becomes FALSE goes back to waiting with a TRUE filter instead
      // of being removed, so it can still receive the event later.
      if (pReceivedEvent) {
        pTransformState.setStatus(pBranchId, "w");
        pTransformState.setBranchFilter(pBranchId, Filter.TRUE);
      } else {
        adjustBranchAndAncestorFilters(pBranchId, pTransformState);
      }
      return false;
    }

    // Otherwise, replace the filter with the new filter, and return true.
    if (newFilter != branchFilter) {
      pTransformState.setBranchFilter(pBranchId, newFilter);
    }
    return true;
  }

  //-------------------------------------
  
  /**
   * Marks a branch as completed with a FALSE filter if it is synchronized
   * or has no parent; otherwise unregisters it, and continues with the
   * parent if it has no children left.
   *
   * @param pBranchId the ID of the starting branch
   * @param pTransformState state tracking for the transform process
   *
   * @exception ProcessException
   */
  static void adjustBranchAndAncestorFilters(String pBranchId,
                                             TransformState pTransformState
                                             )
    throws ProcessException {

    // If the branch is synchronized, set its status and filter, and return.
    if (pTransformState.isSynchronized(pBranchId)) {
      // A synchronized branch stays registered, completed with a FALSE filter, so it is still
      // counted with its synchronized siblings.
      pTransformState.setStatus(pBranchId, "c");
      pTransformState.setBranchFilter(pBranchId, Filter.FALSE);
      return;
    }

    String parentBranchId = pTransformState.getBranchParent(pBranchId);

    // If we've reached the top, then mark the main branch as completed.
    if (parentBranchId == null) {
      // The top-level branch is never unregistered; it ends completed with a FALSE filter.
      pTransformState.setStatus(pBranchId, "c");
      pTransformState.setBranchFilter(pBranchId, Filter.FALSE);

    } else {
      // Otherwise, unregister the branch, and if the parent branch has no
      // other children, continue with the parent.
      pTransformState.unregisterBranch(pBranchId);
      String[] otherChildBranchIds =
        pTransformState.getBranchChildren(parentBranchId);
      // A null children list means the parent has no registered children left. Removal then climbs
      // the tree until it reaches a branch that has other children, a synchronized branch, or the
      // main branch.
      if (otherChildBranchIds == null) {
        adjustBranchAndAncestorFilters(parentBranchId, pTransformState);
      }
    }
  }

  //-------------------------------------
  
  /**
   * For each branch that received an event and is exclusive by wait,
   * removes its sibling branches that received an event or are waiting.
   *
   * @param pTransformState state tracking for the transform process
   *
   * @exception ProcessException
   */
  static void processExclusiveByWaitBranches(TransformState pTransformState)
    throws ProcessException {

      // A branch that received an event and is exclusive by wait forces its waiting and event
      // siblings to FALSE. Siblings that had received an event are also taken off the list so they
      // are not handled in turn.
      String[] branchIds =
        pTransformState.getLeafBranchIds("e");

      int numBranches = branchIds.length;
      List branchList = new ArrayList();

      // Fill the list with the elements of the array.
      for (int i = 0; i < numBranches; i++) {
        branchList.add(branchIds[i]);
      }

      for (int i = 0; i < numBranches; i++) {
        String branchId = (String)branchList.get(i);
        if (pTransformState.isExclusiveByWait(branchId)) {
          String[] siblingBranchIds =
            pTransformState.getSiblingBranches(branchId);
          if (siblingBranchIds != null) {
            for (int j = 0; j < siblingBranchIds.length; j++) {
              String siblingBranchId = siblingBranchIds[j];
              String siblingBranchStatus =
                pTransformState.getStatus(siblingBranchId);

              // If the sibling also received an event, remove it and
              // don't process it further.
              if (siblingBranchStatus == "e") {
                adjustBranchFilter(siblingBranchId, Filter.FALSE,
                                   pTransformState, false);
                branchList.remove(siblingBranchId);
                --numBranches;
              } else if (siblingBranchStatus == "w") {
                adjustBranchFilter(siblingBranchId, Filter.FALSE,
                                   pTransformState, false);
              }
            }
          }
        }
      }
  }

  //-------------------------------------
  
  /**
   * Trims the contents of a branch, removing all elements up to the
   * current branch element, inserting a substitute condition element
   * if necessary, and removing any descendant branches that are not
   * registered in the transform state.
   *
   * @param pBranch segment branch to be trimmed
   * @param pTransformState state tracking for the transform process
   *
   * @exception ProcessException
   */
  static void trimBranch(Branch pBranch, TransformState pTransformState)
    throws ProcessException {

    // Find the current branch ID, its status, and its branch element.
    String branchId = pBranch.getId();
    String branchStatus = pTransformState.getStatus(branchId);
    String branchElementId = pTransformState.getBranchElementId(branchId);
    Element branchElement = null;
    
    // Remove elements from the head of the branch until 
    // reaching the element associated with the transform state.
    int count = pBranch.getNumElements();
    // Head elements are removed until the current element is reached. If its ID is not found, the
    // branch ends up empty and branchElement stays null, which leads to the else branch below.
    for (int j = 0; j < count; j++) {
      Element element = pBranch.getElement(0);
      String elementId = element.getId();
      if (elementId.equals(branchElementId)) {
        branchElement = element;
        break;
      }
      pBranch.removeElementAt(0);
    }

    // If the current element is a fork and the branch is waiting, jumping
    // or splitting, keep the fork, but remove any branches that are no
    // longer registered.
    if ((branchElement instanceof Fork) &&
      ((branchStatus == "w") ||
         (branchStatus == "j") ||
         (branchStatus == "t"))) {
      Fork fork = (Fork)branchElement;
      int numBranches = fork.getNumBranches();
      boolean waitForExclusive = fork.isExclusiveByWait();

      // Remove unregistered branches, and trim the others.
      for (int i = 0; i < numBranches; i++) {
        Branch branch = fork.getBranch(i);
        if (!pTransformState.isRegistered(branch.getId())) {
          // Removing index i shifts the later branches down, so i and numBranches are stepped
          // back.
          fork.removeBranchAt(i);
          --numBranches;
          --i;
        } else {
          trimBranch(branch, pTransformState);
        }
      }

      // If the fork is exclusive by condition, either move the first
      // branch's condition in front of the fork, or make the fork
      // non-exclusive.
      if (fork.isExclusiveByCondition()) {
        // If the fork is exclusive by wait and more than one branch remains, the first branch's
        // condition moves in front of the fork and every branch loses its first element. This
        // requires each branch to still start with a ConditionElement. With a single branch left,
        // or without exclusivity by wait, the fork simply stops being exclusive.
        if (waitForExclusive && (numBranches != 1)) {
          ConditionElement conditionElement =
            (ConditionElement)fork.getBranch(0).getElement(0);
          // The "pre" prefix keeps the inserted condition's ID apart from the ID of the element it
          // precedes. The completed and event cases reuse the element ID because that element is
          // removed.
          conditionElement.setId("pre" + branchElementId);
          pBranch.insertElementAt(conditionElement, 0);
          for (int i = 0; i < numBranches; i++) {
            Branch branch = fork.getBranch(i);
            branch.removeElementAt(0);
          }
        } else {
          fork.setExclusive(false);
        }
      }

    // Otherwise, replace the branch contents as needed with a condition
    // element whose filter is the branch filter.
    } else {

      // Compute the branch's filter, and create a condition element.
      Filter branchFilter = pTransformState.getBranchFilter(branchId);
      ConditionElement conditionElement =
        new ConditionElement(branchFilter);

      // If the branch is completed, replace all elements with the
      // condition element.
      if (branchStatus == "c") {
        int numElements = pBranch.getNumElements();
        for (int i = 0; i < numElements; i++) {
          pBranch.removeElementAt(0);
        }
        conditionElement.setId(branchElementId);
        pBranch.addElement(conditionElement);

      // If the branch is stopped, replace all elements with the condition
      // element, if it's not TRUE, followed by a stop element.
      } else if (branchStatus == "s") {
        int numElements = pBranch.getNumElements();
        for (int i = 0; i < numElements; i++) {
          pBranch.removeElementAt(0);
        }
        if (branchFilter != Filter.TRUE) {
          conditionElement.setId("pre" + branchElementId);
          pBranch.addElement(conditionElement);
        }
        // Append the stop element on the end.
        StopElement stopElement = new StopElement();
        stopElement.setId(branchElementId);
        pBranch.addElement(stopElement);

      // If the branch received an event, replace the wait element with
      // the condition element, unless it is TRUE and other elements
      // remain.
      } else if (branchStatus == "e") {
        // The head element is the wait element located above.
        pBranch.removeElementAt(0);

        // A TRUE condition is kept only when nothing else remains, since processBranch rejects an
        // empty branch.
        if ((branchFilter != Filter.TRUE) ||
          (pBranch.getNumElements() == 0)) {
          conditionElement.setId(branchElementId);
          pBranch.insertElementAt(conditionElement, 0);
        }

      // Otherwise, if the branch's current filter is conditional,
      // add a condition element.
      } else if (branchFilter != Filter.TRUE) {
        conditionElement.setId("pre" + branchElementId);
        pBranch.insertElementAt(conditionElement, 0);
      }
    }

    // Unregister the branch from the transform state.
    pTransformState.unregisterBranch(branchId);
  }

  //-------------------------------------
  
  /**
   * Creates an intermediate state whose ID is generated from the
   * transform state, and makes it the target of the current transition.
   *
   * @param pTransformState state tracking for the transform process
   *
   * @returns an intermediate state, or null if one with that state ID
   *   already exists
   *
   * @exception ProcessException
   */
  static IntermediateState createIntermediateState
      (TransformState pTransformState) throws ProcessException {

    StateMachine stateMachine = pTransformState.getStateMachine();
    // Two transform states that generate the same ID share one state in the graph.
    String stateId = pTransformState.generateStateId();

    // If a state already exists with that state ID, set the current transition
    // to the existing state, return null.
    State intermediateState = stateMachine.getState(stateId);
    if (intermediateState != null) {

      // If an existing state was found but it isn't an intermediate state,
      // throw a ProcessException indicating mismatched states.
      if (!(intermediateState instanceof IntermediateState)) {
        Object[] args = { stateId };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processTransformNonIntermediateExistingState",
                                        MY_RESOURCE_NAME, sResourceBundle,
                                        args));
      }
      // The pending transition targets the existing state even though null is returned.
      pTransformState.getTransition().setTargetState(intermediateState);
      return null;
    }

    // Having established that no state exists with this state ID, create
    // a new intermediate state.
    intermediateState = new IntermediateState(stateId, stateMachine);

    // Set the transition target state to the newly created state.
    pTransformState.getTransition().setTargetState(intermediateState);

    // Return the newly created intermediate state.
    return (IntermediateState)intermediateState;
  }

  //-------------------------------------
  
  /**
   * Creates a waiting state whose ID is generated from the transform
   * state, and makes it the target of the current transition.
   *
   * @param pTransformState state tracking for the transform process
   *
   * @returns a waiting state, or null if one with that state ID
   *   already exists
   *
   * @exception ProcessException
   */
  static WaitingState createWaitingState(TransformState pTransformState)
    throws ProcessException {

    StateMachine stateMachine = pTransformState.getStateMachine();
    String stateId = pTransformState.generateStateId();

    // If a state already exists with that state ID, set the current transition
    // to the existing state, and return null.
    State waitingState = stateMachine.getState(stateId);
    if (waitingState != null) {

      // If an existing state was found but it isn't a waiting state,
      // throw a ProcessException indicating mismatched states.
      if (!(waitingState instanceof WaitingState)) {
        Object[] args = { stateId };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processTransformNonWaitingExistingState",
                                        MY_RESOURCE_NAME, sResourceBundle,
                                        args));
      }
      pTransformState.getTransition().setTargetState(waitingState);
      return null;
    }

    // Having established that no state exists with this state ID, create
    // a new waiting state.
    waitingState = new WaitingState(stateId, stateMachine);

    // Set the transition target state to the newly created state.
    pTransformState.getTransition().setTargetState(waitingState);

    // Return the newly created waiting state.
    return (WaitingState)waitingState;
  }

  //-------------------------------------
  
  /**
   * Creates a new transition with the specified source state and guard
   * condition.
   *
   * @param pSourceState source state for the transition
   *
   * @returns the newly created transition
   */
  static Transition createTransition(IntermediateState pSourceState,
                                     Filter pGuardCondition,
                                     TransformState pTransformState) {

    // Create transition with the specified guard condition, and add
    // it to the transitions from the specified source state.
    Transition transition = new Transition(pGuardCondition);
    pSourceState.addTransition(transition);

    // Set the transition and transition type in the transform state.
    pTransformState.setTransition(transition);
    // processFilters may fold later filters into the guard of types 4 and 1, but not of types 2
    // and 3.
    pTransformState.setTransitionType(TransformState.TRANSITION_INTERMEDIATE_STATE);

    // Return the newly created transition.
    return transition;
  }

  //-------------------------------------
  
  /**
   * Creates a new transition with the specified source state, event type,
   * and guard condition.
   *
   * @param pSourceState source state for the transition
   *
   * @returns the newly created transition
   */
  static Transition createTransition(WaitingState pSourceState,
                                     String pEventType, boolean pGlobal,
                                     boolean pRecurring,
                                     Filter pGuardCondition,
                                     TransformState pTransformState) {

    // Create transition with the specified event type and guard condition,
    // and add it to the transitions from the specified waiting state.
    Transition transition =
      new Transition(pGuardCondition, pRecurring);
    if (pGlobal) {
      pSourceState.addGlobalEventTransition(pEventType, transition);
    } else {
      pSourceState.addIndividualEventTransition(pEventType, transition);
    }

    // Set the transition and transition type in the transform state.
    pTransformState.setTransition(transition);
    pTransformState.setTransitionType
      ((pGlobal) ? TransformState.TRANSITION_GLOBAL_EVENT : TransformState.TRANSITION_INDIVIDUAL_EVENT);

    // Return the newly created transition.
    return transition;
  }

  //-------------------------------------
  
  /**
   * Creates a new transition with the specified source state and schedule.
   *
   * @param pSourceState source state for the transition
   *
   * @returns the newly created transition
   */
  static Transition createTransition(WaitingState pSourceState,
                                     Schedule pSchedule, boolean pRecurring,
                                     TransformState pTransformState) {

    // Create transition with the specified schedule, and add it to the
    // transitions from the specified waiting state.
    Transition transition = new Transition(pRecurring);
    pSourceState.addScheduleTransition(pSchedule, transition);

    // Set the transition and transition type in the transform state.
    pTransformState.setTransition(transition);
    // Type 3 marks a scheduled transition, whose guard processFilters never extends.
    pTransformState.setTransitionType(TransformState.TRANSITION_TIMER);

    // Return the newly created transition.
    return transition;
  }

  //-------------------------------------
  
  /**
   * Returns the branch ID of the branch containing an element with
   * a specified ID.
   *
   * @param pElementId an element ID
   * @param pSegment a segment being transformed
   *
   * @returns a branch ID for pElementId
   */
  static String getElementBranch(String pElementId, Segment pSegment) {
    // Precondition: the element is in the segment.
    Branch branch = pSegment.getElementBranch(pElementId);
    return branch.getId();
  }

  //-------------------------------------
  
  /**
   * Returns the branch element following a specified element
   * in a specified segment.
   *
   * @param pElement an element in pSegment
   * @param pSegment a segment containing pElement
   *
   * @returns the branch element, or null if none exists
   *
   * @exception ProcessException
   */
  static Element getNextBranchElement(Element pElement, Segment pSegment)
    throws ProcessException {

    // Get the branch of the specified element.
    String elementId = pElement.getId();
    Branch branch = pSegment.getElementBranch(elementId);

    // Look through the branch elements until we find one that is equivalent
    // to the target based on ID.
    int numElements = branch.getNumElements();
    // Elements are matched by ID, so an element taken from a trimmed copy is still found in the
    // original segment.
    for (int i = 0; i < numElements; i++) {
      Element element = branch.getElement(i);
      if (element.getId().equals(elementId)) {
        if (i < numElements - 1) {
          return branch.getElement(i + 1);
        }
        return null;
      }
    }

    // The element was not found in its branch.
    Object[] args = { elementId, branch.getId() };
    throw new ProcessException
      (ResourceUtils.getMsgResource("processTransformElementNotInBranch",
                                    MY_RESOURCE_NAME, sResourceBundle, args));
  }

  //-------------------------------------

  /**
   * Returns the contents of the specified state's ID, parsed as
   * a set of ProcessElementInfo objects.<p>
   *
   * If the state is the initial state, a single ProcessElementInfo
   * object is returned with an element ID of 0.
   *
   * @param pState a state in a state machine
   *
   * @return an array of process element IDs associated with the specified
   * state
   */
  public static ProcessElementInfo[] getProcessElementInfos(State pState) {
    if (pState instanceof InitialState) {
      // The initial state has no element IDs in its name, so it always yields one entry with
      // element ID "0" and status 0.
      return new ProcessElementInfo[] { new ProcessElementInfo(ProcessElementInfo.INITIAL_ELEMENT_ID, ProcessElementInfo.WAITING) };
    }

    // Parse the state ID components, separated by commas.
    String[] components = StringUtils.splitStringAtCharacter
      (pState.getName(), ',');

    // Parse each component into a ProcessElementInfo object.
    int componentCount = components.length;
    ProcessElementInfo[] elementInfos =
      new ProcessElementInfo[componentCount];
    for (int i = 0; i < componentCount; i++) {
      String component = components[i];
      String elementId = component;
      int elementStatus = ProcessElementInfo.WAITING;

      // If the component ends in "++", trim those characters and use
      // element status 1.
      if (elementId.endsWith("++")) {
        // The characters cut off come from the suffix length constant, so it must match the "++"
        // tested above. For example, the component "9(2)++" loses "++", then "(2)", giving element
        // ID "9" with status 1.
        elementId = elementId.substring
          (0, elementId.length() -
           TransformState.IMAGINARY_ELEMENT_ID_SUFFIX_LENGTH);
        elementStatus = ProcessElementInfo.COMPLETED;
      }

      // Strip anything from an opening parenthesis on, to extract the
      // element ID.
      int index = elementId.indexOf("(");
      if (index != -1) {
        elementId = elementId.substring(0, index);
      }
      elementInfos[i] = new ProcessElementInfo(elementId, elementStatus);
    }

    // Having created the process element info array, return it.
    return elementInfos;
  }

  //-------------------------------------------------------------------------
  // Main.
  //-------------------------------------------------------------------------

  /**
   * Transforms a Process Definition Language script and prints the
   * resulting state machines
   */
  public final static void main(String[] pArgs) {

    // Use the specified process file, or a default one included in the
    // test directory.
    String testFileName = (pArgs.length > 0)
      ? pArgs[0] : "test/testTransform.pdl";
    File testFile = new File(testFileName);

    // Use the specified version, assuming the current version if not
    // specified.
    int version = (pArgs.length > 1)
      ? Integer.valueOf(pArgs[1]).intValue() : CURRENT_VERSION;

    try {

      // Parse the process from the test file.
      atg.process.definition.Process process = PDLParser.parseTest(testFile);

      // Transform each segment in the process.
      int count = process.getNumSegments();
      for (int i = 0; i < count; i++) {
        Segment segment = process.getSegment(i);
        StateMachine stateMachine = toStateMachine(segment, version);

        // Print out each segment, and the state machine computed from it.
        System.out.println("");
        System.out.println(segment);
        System.out.println("-->");
        System.out.println(stateMachine);
      }

    } catch (FileNotFoundException fnfe) {
      System.out.println("error: " + fnfe.toString());
      fnfe.printStackTrace();
    } catch (ProcessException te) {
      System.out.println("error: " + te.toString());
      te.printStackTrace();
    }
  }
}
