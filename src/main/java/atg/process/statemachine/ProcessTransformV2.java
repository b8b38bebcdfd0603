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

//--------------------------------------------------------------------
/**
 * This is the class which converts process definition segments
 * expressed in terms of branches, conditions, actions, forks, jumps
 * etc. into state machines which are then used by the process engine
 * to actually run processes.
 *
 * This class uses the class TransformState to maintain the state
 * during the conversion.  TransformState maintains a cursor to the
 * current location in the process definition, the set of branches and
 * their associated guard conditions, the state that we are currently
 * creating, the transition that we are creating, and such.
 *
 *  This code handles all the various combinations of conditional branches,
 * actions, forks, etc.  The various situations can be examined in more
 * depth in the javadocs for the routines of this class, especially the
 * various processXXX() methods.
 **/

public final class ProcessTransformV2
  implements ProcessConstants
{
  //-------------------------------------
  /**  
   * Class version string  
   **/
 public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/ProcessTransformV2.java#2 $$Change: 651448 $";
 
  //-------------------------------------
  /**
   * Resource Bundle file name
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  //-------------------------------------
  /**
   * Resource Bundle
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // constants

  public static final int CURRENT_VERSION = 2;  
  public static final int INITIAL_VERSION = 1;  

  /**
   * Id of the initial state. getProcessElementInfos() recognizes that state by its type, not by
   * this id.
   */
  static final String INITIAL_STATE_ID = "start";

  // Branch status codes used in the transform states:
  // "r" running, "w" waiting, "e" event received, "j" jumping,
  // "s" stopped, "c" completed.

  /**
   * Leaf branch statuses whose filters are adjusted when waiting or
   * event branches are processed.
   **/
  static final String[] ADJUST_STATUSES_WAITING =
   {"c"};

  /**
   * Leaf branch statuses whose filters are adjusted when jumping
   * branches are processed.
   **/
  static final String[] ADJUST_STATUSES_JUMPING =
   {"w","c"};

  //-------------------------------------
  /**
   * Debugging flag
   **/
  static final boolean kDebug = false;

  //===================================
  // static methods
  //===================================
  /**
   * Convert passed segment into a state machine.  The segment is
   * first processed by ProcessProcessor, then transformed, and the
   * resulting state machine is processed by StateMachineProcessor.
   * The initial state waits for a delay of one second before the
   * process starts.
   *
   * @param pSegment -- The segment to be turned into
   * a state machine
   * @param pVersion -- The state machine version number
   *
   * @exception ProcessException thrown for any errors.
   *
   **/
  public static StateMachine toStateMachine(Segment pSegment,
                                            int pVersion)
       throws ProcessException
  {
    return toStateMachine(pSegment, pVersion, 1000L); 
  }

  /**
   * Convert passed segment into a state machine, with the passed
   * initial time delay for the transition out of the initial state.
   **/
  public static StateMachine toStateMachine(Segment pSegment,
                                            int pVersion,
                                            long pInitialTimeDelay)
       throws ProcessException
  {
    long startTime = 0;

    ProcessProcessor.processSegment(pSegment, pVersion);

    StateMachine stateMachine = new StateMachine(pSegment.getName());

    // Create InitialState for state machine
    InitialState initState = new InitialState(INITIAL_STATE_ID,
                                              stateMachine);

    TransformState transformState = new TransformState();
    transformState.setStateMachine(stateMachine);

    // Create Transition from InitialState.  The transition is always
    // true and will just cause a timed delay.
    Schedule schedule = new TimeDelaySchedule(pInitialTimeDelay);
    // The initial state's transition becomes the transform state's current transition, so actions
    // at the start of the segment are attached to it.
    createTransition(initState, schedule, false, transformState);

    // Process the code represented by the segment and its associated
    // branch
    processLoop(pSegment, pSegment.getBranch(), transformState);

    // Now process the resulting state machine to optimize it and
    // then store its data pool entries.
    StateMachineProcessor.processStateMachine(stateMachine, pVersion);

    return stateMachine;
    
  }

  //-------------------------------------
  /**
   * Transforms the passed top level branch, starting from the passed
   * transform state, into states and transitions of the state machine.
   * <P>
   * Each transform state that results from processing the branch is
   * handled according to the status of the top level branch.  Completed
   * or stopped states end in an intermediate state.  Jumping states are
   * redirected to their jump targets.  Any other states get a waiting
   * state with one transition per event type or schedule being waited on.
   * Jumping and waiting states then continue recursively on a trimmed
   * copy of the segment's top level branch.
   **/
  static void processLoop(Segment pSegment,
                          Branch pTopLevelBranch,
                          TransformState pTransformState)
       throws ProcessException
  {
    // The top-level branch has no parent and no condition. In every returned state its status is
    // completed, stopped, jumping or waiting; the last of these falls to the final else below.
    TransformState[] transformStates =
      processBranch(pTopLevelBranch,
		    null,	// parent branch id
		    null,	// branch cond
		    false,	// exclusive by wait
		    false,	// synchronized
		    pTransformState);

    for (int i = 0; i < transformStates.length; i++)
    {
      TransformState transformState = transformStates[i];

      String topLevelBranchId = pTopLevelBranch.getId();
      String status = transformState.getStatus(topLevelBranchId);

      // Statuses are compared by reference, so only the status literals used in this class may be
      // stored. An equal string built at run time would not match.
      if ((status == "c") ||
          (status == "s"))
      {
	// Force the creation of an intermediate state
	createIntermediateState(transformState);
      }
      else if (status == "j")
      {
	// Process the jumping branches to remove the jump elements
	// and instead turn each branch into a beginning of a new
	// loop.  When we do this with waits below, we have to do
	// something different for each wait transition, but here
	// we can get by with doing exactly the same thing for
	// all running branches and then creating a new loop.

	TransformState[] transformStates2 = processJumps(transformState, pSegment);
	
	// processJumps() may split the state on jump filters. Each resulting state is then split on
	// the remaining jumping filters before targets are resolved.
	for (int j = 0; j < transformStates2.length; j++)
	{
	  TransformState transformState2 = transformStates2[j];

	  TransformState[] transformStates3 =
	    processFilters(transformState2,
			   "j",
			   ADJUST_STATUSES_JUMPING);

	  for (int k = 0; k < transformStates3.length; k++)
	  {
	    transformState = transformStates3[k];

	    // Now we want to trim each branch and its descendents up
	    // to the target.

	    String[] branchIds = transformState.getLeafBranchIds("j");
	    for (int n = 0; n < branchIds.length; n++)
	    {
	      String branchId = branchIds[n];
	      // Every leaf with jumping status is sitting on its JumpElement, so the cast holds.
	      Element elt = transformState.getBranchElement(branchId);
	      String targetPDLId = ((JumpElement)elt).getTargetPDLId();

	      // Get the branch that surrounds the target PDL Id
	      String targetBranch = getElementBranch(targetPDLId, pSegment);
	      
	      // Restart the target branch at the target and remove
	      // all of its descendants
	      transformState.setBranchElementId(targetBranch, targetPDLId);
	      // The target branch restarts at the target element with a TRUE filter and running
	      // status, and its descendants are dropped. That way trimBranch() below cuts the copied
	      // branch back to start at the target.
	      transformState.setBranchFilter(targetBranch, Filter.TRUE);
	      transformState.setStatus(targetBranch, "r");
	      transformState.unregisterDescendants(targetBranch);
	    }
	    
	    // Force creation of an intermediate state
	    IntermediateState intState = createIntermediateState(transformState);

	    // Now create a transition to get back to the loop
	    if (intState != null)
	    {
	      // The intermediate state's only transition is unconditional. It leads to the state built
	      // from the trimmed branch.
	      createTransition(intState, Filter.TRUE, transformState);

	      // We need to create a new copy of the top level branch rather
	      // then using the current one and then trim off everything that
	      // is before the target.
	      Branch topLevelBranch = pSegment.getBranch();
	      // trimBranch() removes and replaces elements, so it must work on a copy. The segment's
	      // own branch is copied afresh for every path.
	      Branch newTopLevelBranch = (Branch)topLevelBranch.copy();
	      
	      trimBranch(newTopLevelBranch, transformState);
	      
	      // Now process again to create a new state and a new loop
	      // which leads back to this state
	      processLoop(pSegment, newTopLevelBranch, transformState);
	    }
	  }
	}
      }
      else
      {
	// What we now want to do is process all the blocked branch
	// elements to figure out which ones are wait elements and create
	// the appropriate transitions. Those that aren't wait events
	// we want to process as a series of branch execution until we
	// reach the beginning of an event or time wait.  The process
	// of doing that is to keep splitting the branches and their filters
	// until we reach a wait state executing individual actions on
	// each branch.

	TransformState[] transformStates2 =
	  processFilters(transformState, "w",
			 ADJUST_STATUSES_WAITING);

	// For each of these states, create a waiting state and then
	// a transition for each blocking event.

	for (int j = 0; j < transformStates2.length; j++)
	{
	  transformState = transformStates2[j];

	  // A null result means an identical waiting state already exists. The current transition now
	  // targets it and nothing more is built on this path.
	  WaitingState waitState = createWaitingState(transformState);

	  if (waitState != null)
	  {
	    // Get the array of ids of the wait branches grouped by the event
	    // they are waiting on.
	    String[][] branchIdsByEventType =
	      transformState.getWaitingLeafBranchIdsByEventType();

	    // Now make a number of copies of this transform state to
	    // take care of each event type.  Only a single transition
	    // from a state can be taken, so each copy follows one of them.
	    TransformState[] transformStates3 =
		new TransformState[branchIdsByEventType.length];
	    // Copies are taken before the loop below changes anything, so every event group starts
	    // from the same state; the original serves the first group. Only one transition out of a
	    // waiting state fires, so each copy assumes that its own group fired.
	    transformStates3[0] = transformState;
	    for (int k = 1; k < branchIdsByEventType.length; k++)
	    {
	      transformStates3[k] = transformState.copy();
	    }

	    for (int k = 0; k < branchIdsByEventType.length; k++)
	    {
	      transformState = transformStates3[k];

	      String[] branchIds = branchIdsByEventType[k];
	      
	      // All branches in a group wait on the same kind of element, so the first one decides
	      // between an event transition and a time transition.
	      Element element0 = transformState.getBranchElement(branchIds[0]);
	      
	      if (element0 instanceof EventWaitElement)
	      {
		EventWaitElement eventWait = (EventWaitElement)element0;
		String eventType = eventWait.getEventType();
		boolean global = eventWait.isGlobal();
		boolean recurring = eventWait.isRecurring();

		Filter[] eventFilters = new Filter[branchIds.length];

		for (int n = 0; n < branchIds.length; n++)
		{
		  String branchId = branchIds[n];
		  EventWaitElement element =
		      (EventWaitElement)(transformState.getBranchElement(branchId));
		  Filter eventFilter = element.getEventFilter();
		  
		  eventFilters[n] = eventFilter;

		  // Each branch in the group takes its event filter and is marked as having received the
		  // event. The transition guard is the OR of those filters, so it fires when any of them
		  // matches, and processFilters() below splits on which ones did. Example: filters A and B
		  // give the guard A or B.
		  transformState.setBranchFilter(branchId, eventFilter);
		  transformState.setStatus(branchId, "e");
		}
		
		// Now create a single filter from all the branch filters
		Filter filter = Filter.orFilters(eventFilters);
		
		createTransition(waitState, eventType, global, recurring,
				 filter, transformState);
	      }
	      else
	      {
		// For a time wait, only the first branch of the group is marked as fired.
		transformState.setStatus(branchIds[0], "e");

		TimeWaitElement timeWait = (TimeWaitElement)element0;
		Schedule schedule = timeWait.getSchedule();
		boolean recurring = timeWait.isRecurring();
		
		createTransition(waitState, schedule, recurring, transformState);
	      }
	      
	      // Process filters again.

	      TransformState[] transformStates4 =
		processFilters(transformState, "e",
			       ADJUST_STATUSES_WAITING);
	      
	      for (int n = 0; n < transformStates4.length; n++)
	      {
		TransformState transformState2 = transformStates4[n];

		// If any of the branches are in a forked branch
		// state that is exclusive by wait, then remove the others
		processExclusiveByWaitBranches(transformState2);
		
		// We need to create a new copy of the top level branch rather
		// then using the current one and then trim off everything that
		// was executed for the split.
		Branch topLevelBranch = pSegment.getBranch();
		Branch newTopLevelBranch = (Branch)topLevelBranch.copy();
		
		// Cut the copy of the segment's branch down to what remains after this event, then build
		// the next state from it.
		trimBranch(newTopLevelBranch, transformState2);
		
		// Now process again to create a new state and a new loop
		// which leads back to this state
		processLoop(pSegment, newTopLevelBranch, transformState2);
	      }
	    }
	  }
	}
      }
    }

    return;
  }

  
  //-------------------------------------
  /**
   * Process the code in the passed Branch.
   * This processing has the effect of:
   * <UL>
   *  <LE>
   *    adding a branch id registration for the passed branch id
   *  </LE>
   *  <LE>
   *    creating transitions associated with branch elements in branch
   *  </LE>
   * </UL>
   * <P>
   * This is a recursive procedure which is intended to be
   * called only by processLoop().
   *
   * @param pBranch -- The branch to process
   * @param pParentBranchId -- The id of the parent branch
   * @param pBranchFilter -- The conditional filter for this branch
   * @param pExclusiveByWait -- True if the execution of either this branch
   * or any other branch will wait on a EventWaitElement.
   * @param pTransformState -- The current transform state
   *
   * @return List of one or more TransformState instances that
   * represent the possible states following processing of this branch.
   * <P>
   * There are several reasons for returning multiple
   * TransformState instances from a call to this method.
   * These include:
   * <UL>
   * <LE>
   *   A fork in the branch which results in more than one
   *   branch still executing.
   * </LE>
   * <LE>
   *   A fork with some (but not all) forked branches returning.
   * </LE>
   * <LE>
   *   One or more wait, stop or jump elements blocking the branch.
   * </LE>
   * </UL>
   *
   * @exception ProcessException -- if an invalid branch structure
   * was detected.
   *
   **/
  static TransformState[]
    processBranch(Branch pBranch,
		  String pParentBranchId,
		  Filter pBranchFilter,
		  boolean pExclusiveByWait,
		  boolean pSynchronized,
		  TransformState pTransformState)
       throws ProcessException

  {
    return
    processBranch(pBranch, pParentBranchId, pBranchFilter, pExclusiveByWait,
		  pSynchronized, 0, pTransformState);
  }
  
  static TransformState[]
    processBranch(Branch pBranch,
		  String pParentBranchId,
		  Filter pBranchFilter,
		  boolean pExclusiveByWait,
		  boolean pSynchronized,
		  int pStartElementIndex,
		  TransformState pTransformState)
       throws ProcessException

  {
    String branchId = pBranch.getId();

    int numElements = pBranch.getNumElements();

    if (numElements == 0)
    {
      Object[] args = new Object[] {branchId};
      throw new ProcessException
      (ResourceUtils.getMsgResource("processTransformNoElementsInBranch",
				    MY_RESOURCE_NAME,
				    sResourceBundle, args));
    }

    // Now add a registration for the branch id of Branch
    pTransformState.registerBranch(branchId, pParentBranchId, pBranchFilter,
				   pExclusiveByWait, pSynchronized);

    // Keep around a list of branches, since we may split them off
    // as we progress down the element set for the branch.  We start
    // with a single branch which covers this branch.
    List runningStates = new ArrayList();
    runningStates.add(pTransformState);

    // List of states that are no longer running
    List otherStates = null;

    // Now step thru the branch elements and process each of them
    for (int i = pStartElementIndex; i < numElements; i++)
    {
      // A start index of 1 is used for exclusive-by-condition fork branches, whose condition was
      // already tested. The loop stops early once every state has blocked.
      int numRunningStates = runningStates.size();

      // No more running states to process
      if (numRunningStates == 0)
      {
	break;
      }

      Element element = pBranch.getElement(i);
      if (element == null)
      {
	Object[] args = new Object[] {new Integer(i), branchId};
	throw new ProcessException
	(ResourceUtils.getMsgResource("processTransformNullElementInBranch",
				      MY_RESOURCE_NAME,
				      sResourceBundle, args));
      }

      for (int j = 0; j < numRunningStates; j++)
      {
	TransformState transformState = (TransformState)runningStates.get(j);

	// Store the element this is in charge of and its current status
	transformState.setBranchElement(branchId, element);

	if (element instanceof ConditionElement)
	{
	  ConditionElement condition = (ConditionElement)element;

	  Filter filter1 = transformState.getBranchFilter(branchId);
	  Filter filter2 = condition.getFilter();
	  Filter newFilter = Filter.andFilters(filter1, filter2);
	  transformState.setBranchFilter(branchId, newFilter);

	  // A condition that can never hold ends the branch as completed with a FALSE filter.
	  if (newFilter == Filter.FALSE)
	  {
	    transformState.setStatus(branchId, "c");

	    // Remove this running state and decrement value of j to
	    // adjust for the removal
	    runningStates.remove(j);
	    // Removal shifts the next state into slot j, so the count is reduced and j is stepped
	    // back.
	    numRunningStates--;
	    j--;

	    if (otherStates == null)
	    {
	      otherStates = new ArrayList();
	    }
	    otherStates.add(transformState);
	  }
	}
	else if (element instanceof ActionElement)
	{
	  ActionElement action = (ActionElement)element;

	  // The action is guarded by the branch filter current at this element, so later conditions on
	  // the branch do not affect it. It is attached to whatever transition the state is building.
	  TransitionAction taction =
	    new TransitionAction(action.getId(),
				 action.getActionName(),
				 action.getAction(),
				 action.getParameters(),
				 transformState.getBranchFilter(branchId));

	  // Now add the transition action to the set of transition actions
	  // for the current transition.
	  transformState.getTransition().
	      addTransitionAction(taction);
	}
	else if (element instanceof WaitElement)
	{
	  transformState.setStatus(branchId, "w");

	  // Remove this running state and decrement value of j to
	  // adjust for the removal
	  runningStates.remove(j);

	  numRunningStates--;
	  j--;

	  if (otherStates == null)
	  {
	    otherStates = new ArrayList();
	  }
	  otherStates.add(transformState);

	}
	else if (element instanceof StopElement)
	{
	  transformState.setStatus(branchId, "s");

	  // Remove this running state and decrement value of j to
	  // adjust for the removal
	  runningStates.remove(j);
	  numRunningStates--;
	  j--;

	  if (otherStates == null)
	  {
	    otherStates = new ArrayList();
	  }
	  otherStates.add(transformState);
	}
	else if (element instanceof LabelElement)
	{
	  // These are to be ignored
	}
	else if (element instanceof JumpElement)
	{
	  // Set branch to jumping state. Higher level
	  // processing will deal with waits and earlier jumps
	  // so that branch will be handled then.
	    
	  transformState.setStatus(branchId, "j");

	  // Remove this running state and decrement value of j to
	  // adjust for the removal
	  runningStates.remove(j);
	  numRunningStates--;
	  j--;

	  if (otherStates == null)
	  {
	    otherStates = new ArrayList();
	  }
	  otherStates.add(transformState);
	}
	else if (element instanceof Fork)
	{
	  Fork fork = (Fork)element;

	  // If the fork is exclusive by condition and it
	  // has more than one fork branch, then we have to
	  // handle this a little differently than standard forks.

	  TransformState[] newStates;

	  // An exclusive-by-condition fork with a single branch is processed as an ordinary fork.
	  if (fork.isExclusiveByCondition()  && fork.getNumBranches() > 1)
	  {
	    newStates = processExclusiveByConditionFork(fork, branchId,
			                                transformState);
	  }
	  else
	  {
	    newStates = processFork(fork, branchId, transformState);
	  }

	  // Remove this running state and decrement value of j to
	  // adjust for the removal
	  runningStates.remove(j);
	  numRunningStates--;
	  j--;

	  // If we are going to keep processing this branch, then
	  // we need to add the state to the list of running states,
	  // otherwise we need to keep track of the other states.

	  for (int k = 0; k < newStates.length; k++)
	  {
	    // Only states in which the fork left this branch running continue with the next element.
	    // States where it completed, stopped, jumped or waits are set aside.
	    String status = newStates[k].getStatus(branchId);

	    if (status == "r")
	    {
	      runningStates.add(newStates[k]);
	    }
	    else
	    {
	      if (otherStates == null)
	      {
		otherStates = new ArrayList();
	      }
	      otherStates.add(newStates[k]);
	    }
	  }
	}
	else
	{
	  Object[] args = new Object[] {new Integer(i), pBranch,
				        element.getClass().getName()};
	  throw new ProcessException
	  (ResourceUtils.getMsgResource("processTransformUnknownElementType",
					MY_RESOURCE_NAME,
					sResourceBundle, args));
	}
      }
    }

    // Now the branch has been completely processed (or blocked).
    // The states which are still running have reached the end of
    // the branch.

    int numRunningStates = runningStates.size();

    // States still running have passed the last element. Their branch is marked completed and
    // keeps its current filter.
    for (int i = 0; i < numRunningStates; i++)
    {
      TransformState transformState = (TransformState)runningStates.get(i);

      // The branch has ended, so mark its status as such in the
      // branches table.

      transformState.setStatus(branchId, "c");
    }

    // Now add the other states, if we have any
    if (otherStates != null)
    {
      // Running states come first in the result, then the blocked ones in the order they blocked.
      runningStates.addAll(otherStates);
    }

    // Now convert the list of transform states into an array and return
    return (TransformState[])(runningStates.toArray
			      (new TransformState[0]));
  }

  //-------------------------------------
  /**
   * Process the branches of the passed Fork.
   * This processing has the effect of:
   * <UL>
   *  <LE>
   *    adding a branch id registration for each branch in the fork
   *  </LE>
   *  <LE>
   *    processing each branch in the fork
   *  </LE>
   * </UL>
   * <P>
   * Each branch will in turn register their child branches and their
   * parent branch IDs. Thus, we generate a tree of branches which are
   * referenced by their PDL Ids. The top level parent of the
   * hierarchy is the branch which does not have any parent.
   * <P>
   * This is a recursive procedure which is intended to be
   * called only by processBranch().
   *
   * @param pFork -- The fork to process
   * @param pParentBranchId -- The parent branch Id
   * @param pTransformState -- The current transform state
   *
   * @return List of one or more TransformState instances that
   * represent the possible states following processing of this fork.
   *
   * @exception ProcessException -- if an invalid branch structure
   * was detected.
   **/
  static TransformState[]
    processFork(Fork pFork,
		String pParentBranchId,
		TransformState pTransformState)
       throws ProcessException

  {
    int numBranches = pFork.getNumBranches();

    if (numBranches == 0)
    {
      Object[] args = new Object[] {pFork.getId()};
      throw new ProcessException
      (ResourceUtils.getMsgResource("processTransformNoBranchesInFork",
				    MY_RESOURCE_NAME,
				    sResourceBundle, args));
    }

    boolean exclusiveByWait = pFork.isExclusiveByWait();

    // Get the current conditional filter for this branch
    // (which is the parent branch)
    Filter parentFilter = pTransformState.getBranchFilter(pParentBranchId);

    // List of state machine states which result from processing
    // each of the fork branches.
    List transformStates = new ArrayList();
    transformStates.add(pTransformState);

    // Now process each of the fork branches to generate a set of
    // transform states from the cross product of inputs for
    // every branch.

    for (int i = 0; i < numBranches; i++)
    {
      Branch branch = pFork.getBranch(i);

      if (branch == null)
      {
	Object[] args = new Object[] {new Integer(i), pFork.getId()};
	throw new ProcessException
	(ResourceUtils.getMsgResource("processTransformNullBranchInFork",
				      MY_RESOURCE_NAME,
				      sResourceBundle, args));
      }

      // The states form a cross product over the fork branches. Example: if branch 0 yields 2
      // states and branch 1 yields 3 from each of them, the list ends with 2 x 3 = 6 combinations.
      int numTransformStates = transformStates.size();

      for (int j = 0; j < numTransformStates; j++)
      {
	// Always take the head of the list. Results are appended at the tail, and numTransformStates
	// was fixed before this loop, so each pass consumes exactly the states left by the previous
	// fork branch.
	TransformState transformState = (TransformState)transformStates.get(0);

	// Process the branch now.
	TransformState[] transformStates2 =
	    processBranch(branch, pParentBranchId, parentFilter, exclusiveByWait,
			  pFork.isSynchronized(), transformState);

	// Remove the original state.
	transformStates.remove(0);

	// Now just add these new states to the array
	for (int k = 0; k < transformStates2.length; k++)
	{
	  transformStates.add(transformStates2[k]);
	}
      }
    }

    // Now that we've got a list of all possible combinations, we
    // need to convert each one into a state for further processing,
    // based on the statuses of the fork branches.

    List allStatesList = new ArrayList();

    int numTransformStates = transformStates.size();

    // Now consolidate the states that were formed.
    for (int i = 0; i < numTransformStates; i++)
    {
      TransformState transformState = (TransformState)transformStates.get(i);

      // Create various counts
      List stoppedBranches = null;
      List jumpingBranches = null;
      List completedBranches = null;
      List waitingBranches = null;

      int numStopped = 0;
      int numJumping = 0;
      int numCompleted = 0;
      int numWaiting = 0;

      // Any status other than stopped, jumping or completed is counted as waiting.
      for (int j = 0; j < numBranches; j++)
      {
	String branchId = (pFork.getBranch(j)).getId();

	String status =
	  transformState.getStatus(branchId);

	if (status == "s")
	{
	  numStopped++;
	  if (stoppedBranches == null)
	  {
	    stoppedBranches = new ArrayList();
	  }
	  stoppedBranches.add(branchId);
	}
	else if (status == "j")
	{
	  numJumping++;
	  if (jumpingBranches == null)
	  {
	    jumpingBranches = new ArrayList();
	  }
	  jumpingBranches.add(branchId);
	}
	else if (status == "c")
	{
	  numCompleted++;
	  if (completedBranches == null)
	  {
	    completedBranches = new ArrayList();
	  }
	  completedBranches.add(branchId);
	}
	else
	{
	  numWaiting++;
	  if (waitingBranches == null)
	  {
	    waitingBranches = new ArrayList();
	  }
	  waitingBranches.add(branchId);
	}
      }

      // If we have any stopping branches, they always affect
      // the output.

      if (numStopped > 0)
      {
	// Get an array of filters for the stopped branches
	Filter[] stoppedFilters = new Filter[numStopped];

	for (int j = 0; j < numStopped; j++)
	{
	  String branchId = (String)stoppedBranches.get(j);
	  stoppedFilters[j] = transformState.getBranchFilter(branchId);
	}

	// Now create a filter from all the branch filters
	Filter stoppedFilter = Filter.orFilters(stoppedFilters);

	// Now see if the filters for all of the remaining statuses imply
	// this one. If they all do, then we will not continue this
	// branch.
	boolean shouldContinue = false;

	// The stop wins outright only if every other branch's filter implies the stop filter, so that
	// no other branch can go on without the stop also holding. Example: with stop filter A, a
	// completed branch with filter A and B lets the stop win, while one with filter B forces a
	// split. With no other branches, the parent simply stops.
	for (int j = 0; j < numJumping; j++)
	{
	  String branchId = (String)jumpingBranches.get(j);
	  Filter filter = transformState.getBranchFilter(branchId);
	  if (!(filter.implies(stoppedFilter)))
	  {
	    shouldContinue = true;
	    break;
	  }
	}

	if (!shouldContinue)
	{
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    Filter filter = transformState.getBranchFilter(branchId);
	    if (!(filter.implies(stoppedFilter)))
	    {
	      shouldContinue = true;
	      break;
	    }
	  }
	}

	if (!shouldContinue)
	{
	  for (int j = 0; j < numWaiting; j++)
	  {
	    String branchId = (String)waitingBranches.get(j);
	    Filter filter = transformState.getBranchFilter(branchId);
	    if (!(filter.implies(stoppedFilter)))
	    {
	      shouldContinue = true;
	      break;
	    }
	  }
	}

	// If there was no evidence that we should continue, then stop
	// this branch.
	if (!shouldContinue)
	{
	  // Remove all this branches effect since it is stopping
	  // all remaining branches.
	  
	  transformState.setStatus(pParentBranchId, "s");

	  // Stopped branches already lost their descendants when they stopped, so unregisterBranch()
	  // is enough for them. Jumping and waiting branches take their descendants with them.
	  for (int j = 0; j < numStopped; j++)
	  {
	    String branchId = (String)stoppedBranches.get(j);
	    transformState.unregisterBranch(branchId);
	  }
	  for (int j = 0; j < numJumping; j++)
	  {
	    String branchId = (String)jumpingBranches.get(j);
	    transformState.unregisterBranchAndDescendants(branchId);
	  }
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    transformState.unregisterBranch(branchId);
	  }
	  for (int j = 0; j < numWaiting; j++)
	  {
	    String branchId = (String)waitingBranches.get(j);
	    transformState.unregisterBranchAndDescendants(branchId);
	  }

	  allStatesList.add(transformState);

	  // The parent is stopped, so jump and wait handling is skipped for this state.
	  continue;
	}
	else
	{
	  // We are going to have to create a branch so that some
	  // of these stopping branches continue for awhile and
	  // so that some of them stop.  We do this by creating
	  // an intermediate state.

	  IntermediateState intState = createIntermediateState(transformState);

	  // transformState2 takes the stop path and transformState the continue path. The copy must be
	  // taken before either of them is changed.
	  if (intState != null)
	  {
	    // Create a second transform state which is basically a copy
	    // of the original state.
	    TransformState transformState2 = transformState.copy();
	    
	    // Now create a transition for the second state which
	    // continues to stop
	    createTransition(intState, stoppedFilter, transformState2);
	    
	    // Remove all this branches effect since it is stopping
	    // all remaining branches.
	    
	    transformState2.setBranchFilter(pParentBranchId, Filter.TRUE);
	    // The guard tests the stop filter, so the parent's own filter resets to TRUE.
	    transformState2.setStatus(pParentBranchId, "s");
	    
	    for (int j = 0; j < numStopped; j++)
	    {
	      String branchId = (String)stoppedBranches.get(j);
	      // Note that we unregisterBranch() rather than
	      // unregisterBranchAndDescendants() here.
	      // Descendants for a stopped branch were unregistered
	      // when the branch stopped.
	      transformState2.unregisterBranch(branchId);
	    }
	    for (int j = 0; j < numJumping; j++)
	    {
	      String branchId = (String)jumpingBranches.get(j);
	      transformState2.unregisterBranchAndDescendants(branchId);
	    }
	    for (int j = 0; j < numCompleted; j++)
	    {
	      String branchId = (String)completedBranches.get(j);
	      transformState2.unregisterBranch(branchId);
	    }
	    for (int j = 0; j < numWaiting; j++)
	    {
	      String branchId = (String)waitingBranches.get(j);
	      transformState2.unregisterBranchAndDescendants(branchId);
	    }
	    
	    // Now the other transform state is going to continue,
	    // but we need to adjust the filter for the latter states.
	    
	    // The continue state is just the not of the stopping state.
	    Filter continueFilter = stoppedFilter.negate();

	    // Now add a transition which continues processing through the
	    // the stopping state. Adjust the state so that it assumes
	    // that the stopping filter is false, and hence the continue
	    // filter is always true.
	    
	    createTransition(intState, continueFilter, transformState);
	    
	    // On the continue path every other branch is re-evaluated assuming the stop filter is
	    // false. Branches that become FALSE are removed.
	    for (int j = 0; j < numJumping; j++)
	    {
	      String branchId = (String)jumpingBranches.get(j);
	      adjustBranchFilter(branchId, continueFilter, transformState, false);
	    }
	    for (int j = 0; j < numCompleted; j++)
	    {
	      String branchId = (String)completedBranches.get(j);
	      adjustBranchFilter(branchId, continueFilter, transformState, false);
	    }
	    for (int j = 0; j < numWaiting; j++)
	    {
	      String branchId = (String)waitingBranches.get(j);
	      adjustBranchFilter(branchId, continueFilter, transformState, false);
	    }
	    
	    // If the fork is synchronized, the stopped branches are
	    // treated as completed with a FALSE filter; otherwise they
	    // are simply removed.
	    if (pFork.isSynchronized())
	    {
	      // Counting stopped branches as completed with a FALSE filter keeps them in the join of a
	      // synchronized fork.
	      numCompleted += numStopped;
	      
	      for (int j = 0; j < numStopped; j++)
	      {
		String branchId = (String)stoppedBranches.get(j);
		
		transformState.setBranchFilter(branchId, Filter.FALSE);
		transformState.setStatus(branchId, "c");
		
		if (completedBranches == null)
		{
		  completedBranches = new ArrayList();
		}
		
		completedBranches.add(branchId);
	      }
	    }
	    else
	    {
	      for (int j = 0; j < numStopped; j++)
	      {
		String branchId = (String)stoppedBranches.get(j);
		transformState.unregisterBranch(branchId);
	      }
	    }
	    
	    // Only the stop path is added here. transformState falls through to the jump and wait
	    // handling with its narrowed filters.
	    allStatesList.add(transformState2);
	  }
	  else
	  {
	    // The state already exists, so this transform state
	    // is not processed any further.
	    continue;
	  }
	}
      }

      if (numJumping > 0)
      {
	// Get an array of filters for the jumping branches
	Filter[] jumpingFilters = new Filter[numJumping];

	for (int j = 0; j < numJumping; j++)
	{
	  String branchId = (String)jumpingBranches.get(j);
	  jumpingFilters[j] = transformState.getBranchFilter(branchId);
	}

	// Now create a filter from all the branch filters
	Filter jumpingFilter = Filter.orFilters(jumpingFilters);

	// Now see if the filters for all of the remaining statuses imply
	// this one. If any doesn't, then we must continue this
	// branch.
	boolean shouldContinue = false;

	// A TRUE jump filter means the jump always happens, so no split is needed. Stopped branches no
	// longer take part at this point.
	if (jumpingFilter != Filter.TRUE)
	{
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    Filter filter = transformState.getBranchFilter(branchId);
	    if (!(filter.implies(jumpingFilter)))
	    {
	      shouldContinue = true;
	      break;
	    }
	  }

	  if (!shouldContinue)
	  {
	    for (int j = 0; j < numWaiting; j++)
	    {
	      String branchId = (String)waitingBranches.get(j);
	      Filter filter = transformState.getBranchFilter(branchId);
	      if (!(filter.implies(jumpingFilter)))
	      {
		shouldContinue = true;
		break;
	      }
	    }
	  }
	}

	// If there is no evidence that we should continue, then assume
	// the jumpingFilter for all of the branches.
	if (!shouldContinue)
	{
	  // The parent adopts the jump status and filter. Every fork branch is re-evaluated assuming
	  // the jump filter holds.
	  transformState.setStatus(pParentBranchId, "j");
	  transformState.setBranchFilter(pParentBranchId, jumpingFilter);
	  
	  for (int j = 0; j < numJumping; j++)
	  {
	    String branchId = (String)jumpingBranches.get(j);
	    adjustBranchFilter(branchId, jumpingFilter, transformState, false);
	  }
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    adjustBranchFilter(branchId, jumpingFilter, transformState, false);
	  }
	  for (int j = 0; j < numWaiting; j++)
	  {
	    String branchId = (String)waitingBranches.get(j);
	    adjustBranchFilter(branchId, jumpingFilter, transformState, false);
	  }

	  allStatesList.add(transformState);
	  
	  continue;
	}
	else
	{
	  // We aren't sure so create an intermediate state and go
	  // that route.
	  IntermediateState intState = createIntermediateState(transformState);

	  if (intState != null)
	  {
	    // Create a second transform state which is basically a copy
	    // of the original state.
	    TransformState transformState2 = transformState.copy();
	    
	    // Now create a transition from the intermediate state for
	    // the jumping case, guarded by the jumpingFilter.
	    createTransition(intState, jumpingFilter, transformState2);
	    
	    // The guard tests the jump filter, so the parent's own filter resets to TRUE on this path.
	    transformState2.setBranchFilter(pParentBranchId, Filter.TRUE);
	    transformState2.setStatus(pParentBranchId, "j");
	    
	    for (int j = 0; j < numJumping; j++)
	    {
	      String branchId = (String)jumpingBranches.get(j);
	      adjustBranchFilter(branchId, jumpingFilter, transformState2, false);
	    }
	    for (int j = 0; j < numCompleted; j++)
	    {
	      String branchId = (String)completedBranches.get(j);
	      adjustBranchFilter(branchId, jumpingFilter, transformState2, false);
	    }
	    for (int j = 0; j < numWaiting; j++)
	    {
	      String branchId = (String)waitingBranches.get(j);
	      adjustBranchFilter(branchId, jumpingFilter, transformState2, false);
	    }
	    
	    // Now the other transform state is going to continue,
	    // but we need to adjust the filter for the latter states.
	    
	    // The continue state is just the not of the jumping state.
	    
	    Filter continueFilter = jumpingFilter.negate();
	    
	    // Now add a transition which continues processing without
	    // the jump. Adjust the state so that it assumes
	    // that the jumping filter is false, and hence the continue
	    // filter is always true.
	    
	    createTransition(intState, continueFilter, transformState);
	    
	    // On the continue path only completed and waiting branches are re-evaluated; the jumping
	    // branches are handled just below.
	    for (int j = 0; j < numCompleted; j++)
	    {
	      String branchId = (String)completedBranches.get(j);
	      adjustBranchFilter(branchId, continueFilter, transformState, false);
	    }
	    for (int j = 0; j < numWaiting; j++)
	    {
	      String branchId = (String)waitingBranches.get(j);
	      adjustBranchFilter(branchId, continueFilter, transformState, false);
	    }
	    
	    // If the fork is synchronized, the jumping branches are
	    // treated as completed with a FALSE filter; otherwise they
	    // are simply removed.
	    
	    if (pFork.isSynchronized())
	    {
	      numCompleted += numJumping;
	      
	      for (int j = 0; j < numJumping; j++)
	      {
		String branchId = (String)jumpingBranches.get(j);
		
		// In a synchronized fork, a jump that is not taken turns into a completed branch with a
		// FALSE filter, and everything registered below it is dropped.
		transformState.setBranchFilter(branchId, Filter.FALSE);
		transformState.setStatus(branchId, "c");
		
		// Clean out all the registrations of the children below
		// the jump.
		
		transformState.unregisterDescendants(branchId);
		
		if (completedBranches == null)
		{
		  completedBranches = new ArrayList();
		}
		
		completedBranches.add(branchId);
	      }
	    }
	    else
	    {
	      for (int j = 0; j < numJumping; j++)
	      {
		String branchId = (String)jumpingBranches.get(j);
		transformState.unregisterBranchAndDescendants(branchId);
	      }
	    }
	    
	    allStatesList.add(transformState2);
	  }
	  else
	  {
	    // The state already exists, so this transform state
	    // is not processed any further.
	    continue;
	  }
	}
      }

      // Continuing after we have disposed of any stopping and
      // jumping branches

      // Calculate the filter
      if (numWaiting == 0)
      {
	// Simple case of just a list of completed branches.
	Filter[] completedFilters = new Filter[numCompleted];

	for (int j = 0; j < numCompleted; j++)
	{
	  String branchId = (String)completedBranches.get(j);
	  completedFilters[j] = transformState.getBranchFilter(branchId);
	}

	// For a synchronized fork the parent branch filter is the
	// logical AND of the completed filters, otherwise it is the
	// logical OR.  If the result is FALSE, the parent branch
	// is completed.

	Filter completedFilter;

	if (pFork.isSynchronized())
	{
	  // Example with completed filters A and B: a synchronized fork continues the parent under A
	  // and B, any other fork under A or B. A FALSE result means the parent can never continue and
	  // is marked completed; otherwise it stays running.
	  completedFilter = Filter.andFilters(completedFilters);
	}
	else
	{
	  completedFilter = Filter.orFilters(completedFilters);
	}
	transformState.setBranchFilter(pParentBranchId, completedFilter);

	if (completedFilter == Filter.FALSE)
	{
	  transformState.setStatus(pParentBranchId, "c");
	}

	// Now clean up by deleting each branch that ended.
	for (int j = 0; j < numCompleted; j++)
	{
	  String branchId = (String)completedBranches.get(j);
	  transformState.unregisterBranch(branchId);
	}

	allStatesList.add(transformState);

	continue;
      }
      else if ((numCompleted == 0) || pFork.isSynchronized())
      {
	// Simple case of just a list of waiting branches
	// (or a synchronized fork).  In this case result is waiting.

	transformState.setStatus(pParentBranchId, "w");

	// Waiting branches stay registered so they can be resumed. With a synchronized fork, completed
	// branches also stay, to wait for the others.
	allStatesList.add(transformState);

	continue;
      }
      else  // both waiting and completed
      {
	// The parent branch either continues with the completed
	// filter, or a second state is created for the waiting case.

	Filter[] completedFilters = new Filter[numCompleted];

	for (int j = 0; j < numCompleted; j++)
	{
	  String branchId = (String)completedBranches.get(j);
	  completedFilters[j] = transformState.getBranchFilter(branchId);
	}

	// In a fork that is not synchronized, a completed branch continues the parent and the waiting
	// ones are dropped, so the completed filters are ORed.
	Filter completedFilter = Filter.orFilters(completedFilters);

	// This happens if all of the completed filters for this branch
	// were false. Thus, we can treat this as a case where
	// only the waiting branches remain.

	if (completedFilter == Filter.FALSE)
	{
	  transformState.setStatus(pParentBranchId, "w");

	  // Now clean up by deleting each branch that ended.
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    transformState.unregisterBranch(branchId);
	  }

	  allStatesList.add(transformState);

	  continue;
	}

	// In theory, we can still go either way.
	// The result is waiting if any of the waiting branches
	// have a filter which does not imply the completed filter.

	boolean shouldWait = false;
	// Example: completed filter A and a waiting branch with filter A and B. The waiting branch
	// implies A, so whenever it exists the parent continues and no split is needed. A waiting
	// branch with filter B would force a split.
	for (int j = 0; j < numWaiting; j++)
	{
	  String branchId = (String)waitingBranches.get(j);
	  Filter filter = transformState.getBranchFilter(branchId);
	  if (!(filter.implies(completedFilter)))
	  {
	    shouldWait = true;
	    break;
	  }
	}

	// We don't need to split if every waiting filter implies
	// the completed filter.

	if (!shouldWait)
	{
	  transformState.setBranchFilter(pParentBranchId, completedFilter);

	  // Now clean up by deleting each branch that ended.
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    transformState.unregisterBranch(branchId);
	  }

	  // The waiting branches are dropped along with their
	  // descendants.

	  for (int j = 0; j < numWaiting; j++)
	  {
	    String branchId = (String)waitingBranches.get(j);
	    transformState.unregisterBranchAndDescendants(branchId);
	  }

	  allStatesList.add(transformState);

	  continue;
	}

	// We are going to have to create a state that waits
	// and we'll let this path exit.

	IntermediateState intState = createIntermediateState(transformState);

	if (intState != null)
	{
	  // Create a second transform state for the waiting case
	  // before the current one is changed.
	  TransformState transformState2 = transformState.copy();

	  // The current transform state takes the completed path.
	  // First add the transition and then set this branch to be without
	  // those filters

	  createTransition(intState, completedFilter, transformState);
	  // The guard tests the completed filter, so the parent's filter resets to TRUE on this path.
	  transformState.setBranchFilter(pParentBranchId, Filter.TRUE);

	  // now clean up by deleting each branch that ended or is waiting
	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    transformState.unregisterBranch(branchId);
	  }
	  for (int j = 0; j < numWaiting; j++)
	  {
	    String branchId = (String)waitingBranches.get(j);
	    transformState.unregisterBranchAndDescendants(branchId);
	  }

	  // Now the second state takes all the parts that wait.

	  Filter waitingFilter = completedFilter.negate();
	  createTransition(intState, waitingFilter, transformState2);

	  transformState2.setStatus(pParentBranchId, "w");

	  for (int j = 0; j < numCompleted; j++)
	  {
	    String branchId = (String)completedBranches.get(j);
	    transformState2.unregisterBranch(branchId);
	  }
	  for (int j = 0; j < numWaiting; j++)
	  {
	    String branchId = (String)waitingBranches.get(j);
	    // On the waiting path the waiting branches assume the completed filter is false. Any that
	    // become FALSE are removed.
	    adjustBranchFilter(branchId, waitingFilter, transformState2, false);
	  }

	  allStatesList.add(transformState);
	  allStatesList.add(transformState2);
	}
	else
	{
	  // The state already exists, so this transform state
	  // is not processed any further.
	  continue;
	}
      }
    }
      
    // Now convert the list of transform states into an array and return
    return (TransformState[])(allStatesList.toArray(new TransformState[0]));
  }

  //--------------------
  /**
   * This method is quite similar to processFork(), but handles forks
   * which are exclusive by condition.  Each fork branch starts with a
   * condition element, and only the first branch whose condition holds
   * is followed.
   */
  static TransformState[] processExclusiveByConditionFork
    (Fork pFork,
     String pParentBranchId,
     TransformState pTransformState)
       throws ProcessException
  {
    int numBranches = pFork.getNumBranches();

    if (numBranches == 0)
    {
      Object[] args = new Object[] {pFork.getId()};
      throw new ProcessException
      (ResourceUtils.getMsgResource("processTransformNoBranchesInFork",
				    MY_RESOURCE_NAME,
				    sResourceBundle, args));
    }

    // Get the current conditional filter for this branch
    // (which is the parent branch)
    Filter parentFilter = pTransformState.getBranchFilter(pParentBranchId);

    // List of state machine states which result from processing
    // each of the fork branches.
    List transformStates = new ArrayList();

    // We must create an intermediate state, and then add a transition
    // from it for each fork branch.
    IntermediateState intState = createIntermediateState(pTransformState);

    // No transitions are added when the intermediate state already exists. The current transition
    // now points at it, and this path ends here.
    if (intState == null)
    {
      // This happens when we try to create a state which already exists,
      // in which case we must be processing something that is looping.
      // No transform states are returned.
      return new TransformState[0];
    }
    
    // Keep around the cumulative complement of all the processed filters.
    // If there is any remaining part, then it has to go through
    // the original branch.  So we add a transition to that effect
    // right to the original transform state.

    Filter cumulativeFilter = parentFilter;

    // Each branch is guarded by its own condition and by the negation of every earlier one.
    // Example with parent filter P and conditions A then B: branch 0 gets P and A, and branch 1
    // gets P and not A and B. The remainder handled after the loop is (P and not A and not B) or
    // not P. A branch whose guard is FALSE is skipped, but its negated condition still narrows the
    // cumulative filter.
    for (int i = 0; i < numBranches; i++)
    {
      Branch branch = pFork.getBranch(i);
      // Every fork branch must start with a ConditionElement, because the first element is cast
      // without a check.
      String branchId = branch.getId();

      // Get the condition element which starts the branch.

      ConditionElement condition = (ConditionElement)branch.getElement(0);

      // Now the condition filter for this branch is ...

      Filter filter = condition.getFilter();

      // The branch is taken if its condition holds and none of the
      // earlier branch conditions held.

      Filter branchFilter = Filter.andFilters(filter, cumulativeFilter);

      // Calculate the part of the parent filter for which none of the
      // branch conditions processed so far holds.

      cumulativeFilter = Filter.andFilters(cumulativeFilter, filter.negate());

      if (branchFilter != Filter.FALSE)
      {
	// Each taken branch works on its own copy. pTransformState itself is kept for the remainder
	// path after the loop.
	TransformState transformState = pTransformState.copy();

	// The guard already tests this branch's condition. So processBranch() starts at element 1,
	// skipping it, and gets a null branch filter.
	createTransition(intState, branchFilter, transformState);
	
	// Note the 1 is passed as start element index to processBranch()
	// which will cause it to skip over the conditional element.
	TransformState[] branchStates =
	  processBranch(branch, pParentBranchId, null, false,
			pFork.isSynchronized(), 1, transformState);
	
	// Every resulting state folds the child's outcome into the parent branch, because only one
	// child of an exclusive-by-condition fork is ever followed.
	for (int j = 0; j < branchStates.length; j++)
	{
	  TransformState branchState = branchStates[j];
	  
	  transformStates.add(branchState);
	  
	  // We must set the parent branch to be the status of branchId,
	  // the filter for that parent to be the filter of the child,
	  // and then remove the child branch, since we are going to continue
	  // down ONLY ONE of the child branches in exclusive by condition.
	  
	  String status = branchState.getStatus(branchId);
	  Filter finalFilter = branchState.getBranchFilter(branchId);
	  
	  if (status == "s")
	  {
	    branchState.setStatus(pParentBranchId, "s");
	    branchState.setBranchFilter(pParentBranchId, finalFilter);
	    branchState.unregisterBranch(branchId);
	  }
	  else if (status == "j")
	  {
	    // Unlike the stopped and completed cases, the child is left registered here, so it is
	    // still found as a jumping leaf with its JumpElement.
	    branchState.setStatus(pParentBranchId, "j");
	    branchState.setBranchFilter(pParentBranchId, finalFilter);
	  }
	  else if (status == "c")
	  {
	    // The filter for the returned branch is finalFilter, which
	    // becomes the parent filter.  However, if the fork is
	    // synchronized, then this branch cannot finish until all
	    // branches have completed.

	    Filter completedFilter = finalFilter;

	    // If the fork is synchronized,
	    if (pFork.isSynchronized())
	    {
	      // If there are multiple forked branches, then we cannot return
	      // because another branch will end up being blocked, so set the
	      // filter to false and return a completed status.
	      if (numBranches > 1)
	      {
		completedFilter = Filter.FALSE;
	      }
	    }

	    branchState.setBranchFilter(pParentBranchId, completedFilter);

	    if (completedFilter == Filter.FALSE)
	    {
	      branchState.setStatus(pParentBranchId, "c");
	    }	
	    branchState.unregisterBranch(branchId);
	  }
	  else if (status == "w")
	  {
	    branchState.setStatus(pParentBranchId, "w");

	    // If the fork is synchronized, then we need to do some additional
	    // cleanup.
	    if (pFork.isSynchronized())
	    {
	      // For a synchronized fork, each other sibling is registered as completed with a FALSE
	      // filter and placed on its last element. When trimBranch() later walks the copied fork,
	      // it finds these siblings registered with completed status. It then reduces each one to
	      // a single FALSE condition instead of removing it from the fork.
	      for (int k = 0; k < numBranches; k++)
	      {
		Branch child = pFork.getBranch(k);
		String childId = child.getId();

		if (!(childId.equals(branchId)))
		{
		  // Register this branch and make it complete
		  branchState.registerBranch(childId, pParentBranchId,
					     Filter.FALSE, false, true);
		  branchState.setStatus(childId, "c");

		  // Set its element in the transform state to be
		  // the terminating element.
		  int numElements = child.getNumElements();
		  Element lastElement = child.getElement(numElements-1);
		  branchState.setBranchElement(childId, lastElement);
		}
	      }
	    }
	  }
	}
	
	// Once the cumulative filter is FALSE, no later fork branch
	// can be taken.

	if (cumulativeFilter == Filter.FALSE)
	{
	  // Once the cumulative filter is FALSE, every later branch could only get a FALSE guard.
	  break;
	}
      }
    }

    // The remainder is the part for which no fork branch is taken,
    // plus the part where the parent filter does not hold.
    cumulativeFilter = Filter.orFilters(cumulativeFilter, parentFilter.negate());

    // If the remainder is not FALSE, the original transform state
    // completes the fork for it.
    if (cumulativeFilter != Filter.FALSE)
    {
      // The original state takes the remainder, where no condition held or the parent filter
      // itself did not. On that path the fork completes with a FALSE parent filter.
      transformStates.add(pTransformState);
      
      createTransition(intState, cumulativeFilter, pTransformState);

      // Now set the parent to the completed status which completes
      // the fork.
      pTransformState.setBranchFilter(pParentBranchId, Filter.FALSE);
      pTransformState.setStatus(pParentBranchId, "c");
    }
    
    // Now convert the list of transform states into an array and return
    return (TransformState[])(transformStates.toArray(new TransformState[0]));
  }
  
  //--------------------
  /**
   * This method is called to handle the processing of a set of blocked
   * branches when given a list of branches that are jumping and all
   * these branches have identical filters, different filters, or
   * some combination.
   *
   * Jumps whose targets lie in the same branch, or in a branch which
   * is an ancestor of another target's branch, are reduced to the
   * outermost one.  If the filters of the other jumping branches are
   * not all implied by the filter of the outermost ones, an intermediate
   * state is created and the remaining jumps are processed again.
   **/
  static TransformState[] processJumps(TransformState pTransformState,
				       Segment pSegment)
       throws ProcessException
  {
    /**
     * First find all the jumping branches and gather their filters,
     * As we do this, we will do some additional work to eliminate the
     * case of two branches that jump to the same pdl element.
     * We will keep only one of them.  This is complicated by
     * the case when one or both of the branches is an ancestor of the other.
     **/
    
    String[] branchIds = pTransformState.getLeafBranchIds("j");

    // A single jumping leaf needs no reduction.
    if (branchIds.length == 1)
    {
      // This is easy to handle, let the engine take care of it.
      TransformState[] transformStates = new TransformState[1];
      transformStates[0] = pTransformState;
      return transformStates;
    }

    // The following map maps from jump target ids to a list of branch ids.

    // We keep around a list of branches that either are not going to be
    // jumping targets or are otherwise not going to have their filters
    // considered.

    Map outermostBranchMap = new HashMap();
    List otherBranches = null;

    // After this loop, outermostBranchMap holds the jumping branches whose jumps survive, keyed by
    // target PDL id. otherBranches holds the branches dropped because another jump reaches the
    // same branch or an enclosing one.
    for (int i = 0; i < branchIds.length; i++)
    {
      // Getting the branch id by which we know the current branch.
      String branchId = branchIds[i];

      Element element = pTransformState.getBranchElement(branchId);
      String targetPDLId = ((JumpElement)element).getTargetPDLId();

      // Get the branch that surrounds the target PDL Id
      String targetBranchId = getElementBranch(targetPDLId, pSegment);

      // Get the list of branches for this target pdl element id
      List branchesForTarget = (List)(outermostBranchMap.get(targetPDLId));

      // If we found no entry, then we have to consider whether to add
      // one or not.

      if (branchesForTarget == null)
      {
	// This will remain true unless we find that we are
	// a descendant of one of the targets already
	// in the target list.

	boolean addToMap = true;
      
	// Get an iterator for all the target branch ids.
	Set entrySet = outermostBranchMap.entrySet();
	for ( Iterator iter = entrySet.iterator(); iter.hasNext(); )
	{
	  Map.Entry entry = (Map.Entry)(iter.next());
	  String mapTargetPDLId = (String)(entry.getKey());
	  String mapTargetBranchId = getElementBranch(mapTargetPDLId, pSegment);

	  // If the branch ids are the same, we can avoid expense
	  // of ancestor tests.  We need to pick the one with the higher
	  // pdl id.
	  
	  if (targetBranchId.equals(mapTargetBranchId))
	  {
	    // When both targets lie in the same branch, the target with the greater id by
	    // String.compareTo() is kept. As strings, "10" orders below "9". An id equal to an
	    // existing key never reaches this loop, since it is appended to that key's list below.
	    if (otherBranches == null)
	    {
	      otherBranches = new ArrayList();
	    }
	    
	    // Compare pdl ids, the lower one goes to otherBranches,
	    // the higher one stays in the map
	    if (targetPDLId.compareTo(mapTargetPDLId) <= 0)
	    {
	      otherBranches.add(branchId);
	      // We aren't put in the map list, but the
	      // already present map entry is a match for us.
	      addToMap = false;
	    }
	    else
	    {
	      otherBranches.addAll((List)(entry.getValue()));
	      // Removing through the entry-set iterator keeps the iteration valid, and the break below
	      // ends the scan.
	      iter.remove();
	    }
	    
	    break;
	  }

	  // We add no map entry when the currently processed branch
	  // was a descendant of one of the targets in the map, and we
	  // remove the ones in the map when we were an ancestor.
	  // Unrelated target branches are left as they are.

	  if (pTransformState.isDescendantBranch(targetBranchId, mapTargetBranchId))
	  {
	    // The new target lies inside an already mapped target's branch. The outer jump covers it,
	    // so this branch joins the dropped ones.
	    if (otherBranches == null)
	    {
	      otherBranches = new ArrayList();
	    }
	    
	    otherBranches.add(branchId);

	    addToMap = false;
	    break;
	  }
	  
	  // There is no break here: the new target may enclose several mapped targets, and each of
	  // them is dropped in turn.
	  if (pTransformState.isAncestorBranch(targetBranchId, mapTargetBranchId))
	  {
	    if (otherBranches == null)
	    {
	      otherBranches = new ArrayList();
	    }
	    
	    otherBranches.addAll((List)(entry.getValue()));

	    iter.remove();
	    
	  }
	}

	// No map entries and no matches we are the first.

	if (addToMap)
	{
	  List branchIdList = new ArrayList();
	  branchIdList.add(branchId);
	  
	  outermostBranchMap.put(targetPDLId, branchIdList);
	}
      }
      else
      {
	// We found an entry with this target pdl id. so simply add this
	// id to the list
	branchesForTarget.add(branchId);
      }
    }

    // If we have no other branch ids, then no jumps were reduced,
    // so we can let the engine take care of it.

    if (otherBranches == null)
    {
      TransformState[] transformStates = new TransformState[1];
      transformStates[0] = pTransformState;
      return transformStates;
    }
      
    // Now we go through the map we created and gather all the ids
    // and the filters associated with each id.

    List outermostBranches = new ArrayList();
    List outermostFilters = new ArrayList();

    Collection outermostBranchLists = outermostBranchMap.values();
    for ( Iterator iter = outermostBranchLists.iterator(); iter.hasNext(); )
    {
      List branchList = (List)iter.next();
      
      int numBranches = branchList.size();

      for (int i = 0; i < numBranches; i++)
      {
	String branchId = (String)branchList.get(i);
	
	// Get the filter for this branch.
	Filter filter = pTransformState.getBranchFilter(branchId);
	
	outermostBranches.add(branchId);
	outermostFilters.add(filter);
      }
    }

    Filter[] outermostFilterArray = (Filter[])(outermostFilters.toArray(new Filter[0]));
    Filter outermostFilter = Filter.orFilters(outermostFilterArray);

    // Now let get a list of the other branches that are either completed
    // or waiting.

    String[] waitingBranches =
	pTransformState.getLeafBranchIds("w");
    String[] completedBranches =
	pTransformState.getLeafBranchIds("c");

    int numOtherBranches = otherBranches.size();
    int numOutermostBranches = outermostBranches.size();
    int numWaitingBranches = (waitingBranches == null) ? 0 : waitingBranches.length;
    int numCompletedBranches = (completedBranches == null) ? 0 : completedBranches.length;

    // When the outermost filter is TRUE, an outermost jump is always taken and no split is needed.
    // Otherwise, a dropped branch whose filter does not imply it could still run on when no
    // outermost jump happens, and that needs an intermediate state.
    boolean needIntState = false;

    // first test if the filter for any of the 'other' branches does
    // not imply the outermost filter.  If this condition is true,
    // then we need to create an intermediate state, since they
    // can continue to execute without the jump being taken.

    if (outermostFilter != Filter.TRUE)
    {
      for (int i = 0; i < numOtherBranches; i++)
      {
	String branchId = (String)(otherBranches.get(i));

	Filter filter = pTransformState.getBranchFilter(branchId);
	if (!(filter.implies(outermostFilter)))
	{
	  needIntState = true;
	  break;
	}
      }
    }
    
    // If we need to create an intermediate state, we handle this
    // in a separate case. Otherwise, we just proceed
    // onward using the pTransformState we were passed in.

    if (!needIntState)
    {
      // If the other branch has been synchronized, then it is
      // completed with a FALSE filter, otherwise it is removed.

      for (int i = 0; i < numOtherBranches; i++)
      {
	String branchId = (String)(otherBranches.get(i));
	
	// Synchronized branches must stay registered so their fork still sees them, so they become
	// completed with a FALSE filter. Other dropped branches are removed.
	if (pTransformState.isSynchronized(branchId))
	{
	  pTransformState.setStatus(branchId, "c");
	  pTransformState.setBranchFilter(branchId, Filter.FALSE);
	}
	else
	{
	  pTransformState.unregisterBranch(branchId);
	}
      }

      // The remaining branches are re-evaluated assuming an outermost jump happens. Any that
      // become FALSE are removed by adjustBranchFilter().
      for (int i = 0; i < numOutermostBranches; i++)
      {
	adjustBranchFilter((String)(outermostBranches.get(i)), outermostFilter,
			   pTransformState, false);
      }
      
      // the remaining blocking branches all get adjusted.  We don't
      // care if they become false at all.
      for (int i = 0; i < numWaitingBranches; i++)
      {
	adjustBranchFilter(waitingBranches[i], outermostFilter, pTransformState, false);
      }
      for (int i = 0; i < numCompletedBranches; i++)
      {
	adjustBranchFilter(completedBranches[i], outermostFilter, pTransformState, false);
      }

      TransformState[] transformStates = new TransformState[1];
      transformStates[0] = pTransformState;
      return transformStates;
    }
    else
    {
      // We create an intermediate state, and go from there.

      IntermediateState intState = createIntermediateState(pTransformState);

      if (intState == null)
      {
	// This happens when we try to create a state which already exists,
	// in which case we must be processing something that is looping.
	// No transform states are returned.
	return new TransformState[0];
      }

      TransformState transformState2 = pTransformState.copy();

      // pTransformState takes the path where an outermost jump fires. transformState2, copied
      // before any change, takes the path where none does.
      createTransition(intState, outermostFilter, pTransformState);

      for (int i = 0; i < numOtherBranches; i++)
      {
	String branchId = (String)(otherBranches.get(i));
	
	if (pTransformState.isSynchronized(branchId))
	{
	  pTransformState.setStatus(branchId, "c");
	  pTransformState.setBranchFilter(branchId, Filter.FALSE);
	}
	else
	{
	  pTransformState.unregisterBranch(branchId);
	}
      }

      for (int i = 0; i < numOutermostBranches; i++)
      {
	adjustBranchFilter((String)(outermostBranches.get(i)), outermostFilter,
			   pTransformState, false);
      }
      
      // the remaining blocking branches all get adjusted.  We don't
      // care if they become false at all.
      for (int i = 0; i < numWaitingBranches; i++)
      {
	adjustBranchFilter(waitingBranches[i], outermostFilter, pTransformState, false);
      }
      for (int i = 0; i < numCompletedBranches; i++)
      {
	adjustBranchFilter(completedBranches[i], outermostFilter, pTransformState, false);
      }

      // Now the second state covers the case in which none of the
      // outermost jumps is taken.

      Filter negativeFilter = outermostFilter.negate();

      createTransition(intState, negativeFilter, transformState2);

      // On the no-jump path the outermost jumps are dropped. The former other branches are
      // re-evaluated under the negated filter, so some of them may now be the ones that jump.
      for (int i = 0; i < numOutermostBranches; i++)
      {
	String branchId = (String)(outermostBranches.get(i));
	
	if (pTransformState.isSynchronized(branchId))
	{
	  transformState2.setStatus(branchId, "c");
	  transformState2.setBranchFilter(branchId, Filter.FALSE);
	}
	else
	{
	  transformState2.unregisterBranch(branchId);
	}
      }

      for (int i = 0; i < numOtherBranches; i++)
      {
	adjustBranchFilter((String)(otherBranches.get(i)), negativeFilter,
			   transformState2, false);
      }
      
      for (int i = 0; i < numWaitingBranches; i++)
      {
	adjustBranchFilter(waitingBranches[i], negativeFilter, transformState2, false);
      }
      for (int i = 0; i < numCompletedBranches; i++)
      {
	adjustBranchFilter(completedBranches[i], negativeFilter, transformState2, false);
      }

      // Now because that filter processing has changed, we have to
      // go right back to handling the jumps of the second state.

      TransformState[] states = processJumps(transformState2, pSegment);

      // The jump-taken state comes first, followed by every state produced by reducing the no-jump
      // path.
      TransformState[] allStates = new TransformState[states.length + 1];
      allStates[0] = pTransformState;
      System.arraycopy(states, 0, allStates, 1, states.length);
      return allStates;
    }
  }

  //--------------------
  /**
   * Splits the passed transform state on the filters of the leaf
   * branches with the given pProcessStatus, so that each resulting
   * transform state has transitions guarded by those filters.
   * <P>
   * If only a single branch has a non-TRUE filter, the filter is
   * either anded into the guard condition of the current transition
   * or put on a transition from a new intermediate state.  Otherwise
   * an intermediate state is created with one transition for the first
   * filter and one for its negation, and both resulting states are
   * processed again.
   *
   * @param pTransformState -- The current transform state.
   * @param pProcessStatus -- The status of the leaf branches that
   *        are being processed (event, waiting or jumping).
   * @param pAdjustStatuses -- The set of other branch leaf statuses
   *        that would need to be updated
   *
   * @return An array of created transform states.
   *
   * @exception ProcessException if it is given invalid elements
   *
   **/
  static TransformState[]
    processFilters(TransformState pTransformState,
		 String pProcessStatus,
		 String[] pAdjustStatuses)
       throws ProcessException
  {
    // Callers pass the status literals, so reference comparison is enough here.
    boolean receivedEvent = (pProcessStatus == "e");

    // Get a list of all the branches that have a pProcessStatus
    // associated with them.
    String[] branches = pTransformState.getLeafBranchIds(pProcessStatus);
    
    // Now keep track of the first filter where we have to do extra
    // processing.
    int firstFilterIndex = -1;
    Filter firstFilter = null;
    String firstBranchId = null;
    if (branches != null)
    {
      // Branches before firstFilterIndex all have TRUE filters. Each split sets the first non-TRUE
      // filter to TRUE in one state, and in the other state removes that branch or sends it back
      // to waiting. So the recursion ends once no non-TRUE filter of this status is left.
      for (int i = 0; i < branches.length; i++)
      {
	Filter filter = pTransformState.getBranchFilter(branches[i]);
	if (filter != Filter.TRUE)
	{
	  firstFilterIndex = i;
	  firstFilter = filter;
	  firstBranchId = branches[i];
	  break;
	}
      }
    }

    // If all the filters are TRUE, we can just return
    if (firstFilterIndex == -1)
    {
      // This also covers an empty or null branch list.
      TransformState[] transformStates = new TransformState[1];
      transformStates[0] = pTransformState;
      return transformStates;
    }
    
    String[] otherBranches = pTransformState.getLeafBranchIds(pAdjustStatuses);

    // If we have only a single branch, then this filter just needs
    // to be 'anded' with the current guard condition of the transition.
    // However, if the current transition is a schedule (3) or global
    // event (2) transition, or it has actions, then an intermediate
    // state is created instead.

    if (branches.length == 1)
    {
      Transition transition = pTransformState.getTransition();
      int transitionType = pTransformState.getTransitionType();

      // Only an individual event transition (1) or an immediate transition (4) without actions
      // gets the filter folded into its guard. Schedule (3) and global event (2) transitions, and
      // any transition that already carries actions, instead end in a new intermediate state whose
      // outgoing transition carries the filter.
      if ((transitionType == TransformState.TRANSITION_TIMER) ||
	  (transitionType == TransformState.TRANSITION_GLOBAL_EVENT) ||
	  (transition.getNumTransitionActions() != 0))
      {
	IntermediateState intState = createIntermediateState(pTransformState);

	if (intState == null)
	{
	  // This happens when we try to create a state which already exists,
	  // in which case we must be processing something that is looping.
	  // No transform states are returned.
	  return new TransformState[0];
	}

	createTransition(intState, firstFilter, pTransformState);

	pTransformState.setBranchFilter(firstBranchId, Filter.TRUE);
      }
      else
      {
	Filter guardCondition = transition.getGuardCondition();
	// Example: guard G and filter F become G and F. The branch filter is then reset to TRUE, since
	// the guard now tests it.
	Filter newGuardCondition = Filter.andFilters(guardCondition, firstFilter);
	
	transition.setGuardCondition(newGuardCondition);
	
	// We applied the firstFilter to the transition instead, so
	// we must get rid of it here.
	pTransformState.setBranchFilter(firstBranchId, Filter.TRUE);
      }
      
      // The other leaf branches are re-evaluated assuming the first filter holds, since this path
      // is only taken when it does.
      if (otherBranches != null)
      {
	for (int i = 0; i < otherBranches.length; i++)
	{
	  adjustBranchFilter(otherBranches[i], firstFilter,
			     pTransformState, false);
	}
      }

      TransformState[] transformStates = new TransformState[1];
      transformStates[0] = pTransformState;
      return transformStates;
    }
    
    // From here there is more than one branch to deal with.

    // create a single intermediate state for this point which
    // both transitions start from.
    IntermediateState intState = createIntermediateState(pTransformState);

    if (intState == null)
    {
      // This happens when we try to create a state which already exists,
      // in which case we must be processing something that is looping.
      // No transform states are returned.
      return new TransformState[0];
    }

    // Create a second transform state
    TransformState transformState2 = pTransformState.copy();

    // First, make sure that the current state tests for the first
    // conditional, then recalc the set of domains.
    createTransition(intState, firstFilter, pTransformState);

    pTransformState.setBranchFilter(firstBranchId, Filter.TRUE);

    // Later branches of the same status are narrowed by the first filter. With a received event, a
    // branch that becomes FALSE goes back to waiting instead of being removed.
    for (int i = firstFilterIndex + 1; i < branches.length; i++)
    {
      adjustBranchFilter(branches[i], firstFilter, pTransformState, receivedEvent);
    }
    if (otherBranches != null)
    {
      for (int i = 0; i < otherBranches.length; i++)
      {
	adjustBranchFilter(otherBranches[i], firstFilter, pTransformState,
			   false);
      }
    }

    // Now construct the second transition, in which case we set
    // this first filter to be FALSE, then we evaluate the other filters
    // assuming its negation.

    adjustBranchFilter(firstBranchId, Filter.FALSE, transformState2, receivedEvent);

    Filter negativeFilter = firstFilter.negate();

    // Branches before firstFilterIndex have TRUE filters and survive the negation unchanged, so
    // any one of them is enough to keep the second state alive.
    boolean haveBranches = firstFilterIndex > 0;

    for (int i = firstFilterIndex + 1; i < branches.length; i++)
    {
      boolean haveBranch = adjustBranchFilter(branches[i], negativeFilter, transformState2, receivedEvent);
      
      // Remember whether any of the remaining branches is still possible

      haveBranches = haveBranches || haveBranch;
    }

    // If no branch of this status is left on the negated side, no second transition is added and
    // only the first state is split further.
    if (!haveBranches)
    {
      // No branch remains for the second state, so only the
      // first one is processed further.
      return processFilters(pTransformState, pProcessStatus, pAdjustStatuses);
    }

    createTransition(intState, negativeFilter, transformState2);
    if (otherBranches != null)
    {
      for (int i = 0; i < otherBranches.length; i++)
      {
	adjustBranchFilter(otherBranches[i], negativeFilter, transformState2, false);
      }
    }

    // Now these two transform states have independent transitions and
    // each of them is processed further.

    return (TransformState[])
      ArrayCompactor.merge(new TransformState[][]
			   { processFilters(pTransformState, pProcessStatus, pAdjustStatuses),
			     processFilters(transformState2, pProcessStatus, pAdjustStatuses) });
  }

  //--------------------
  /**
   * Adjusts the pBranchId branch filters by assuming that pFilter is
   * true and then evaluating the results
   *
   * @return true if the filter is still non-false
   **/
  static boolean adjustBranchFilter(String pBranchId,
				    Filter pFilter,
				    TransformState pTransformState,
				    boolean pReceivedEvent)
       throws ProcessException
  {
    Filter currentFilter = pTransformState.getBranchFilter(pBranchId);
    // Simplifies the branch filter on the assumption that pFilter holds. A FALSE result means the
    // branch cannot proceed on this path.
    Filter newFilter = currentFilter.assumeTrue(pFilter);
    
    // If the result is false and we received an event, the branch
    // goes back to waiting; otherwise the branch is removed.
    
    if (newFilter == Filter.FALSE)
    {
      // An event branch whose filter fails returns to waiting with a TRUE filter. Any other branch
      // is removed along with ancestors left without children.
      if (pReceivedEvent)
      {
	pTransformState.setStatus(pBranchId, "w");
	pTransformState.setBranchFilter(pBranchId, Filter.TRUE);
      }
      else
      {
	adjustBranchAndAncestorFilters(pBranchId, pTransformState);
      }

      // Say we didn't succeed
      return false;
    }
    else
    {
      // The filter is stored only if assumeTrue() returned a different object.
      if (newFilter != currentFilter)
      {
	pTransformState.setBranchFilter(pBranchId, newFilter);
      }

      return true;
    }
  }

  //----------------
  /**
   * Removes the pBranchId branch, and its ancestors which are left
   * without children, up to the first synchronized branch.  A
   * synchronized branch is not removed but completed with a FALSE
   * filter.
   **/
  static void adjustBranchAndAncestorFilters(String pBranchId,
					     TransformState pTransformState)
       throws ProcessException
  {
    // A synchronized branch is only changed to have a FALSE filter
    // and the completed status.

    if (pTransformState.isSynchronized(pBranchId))
    {
      pTransformState.setStatus(pBranchId, "c");
      pTransformState.setBranchFilter(pBranchId, Filter.FALSE);
    }
    else
    {
      // The parent must be read before the branch is unregistered.
      String parentId = pTransformState.getBranchParent(pBranchId);

      pTransformState.unregisterBranch(pBranchId);

      // Move up to the parent

      if (parentId != null)
      {
	String[] otherChildIds = pTransformState.getBranchChildren(parentId);

	// if there are no other children, then the parent is
	// removed as well.
	if (otherChildIds == null)
	{
	  // A null child list means the parent has no branches left, so it is removed the same way.
	  // The climb stops at a parent that still has children, at a synchronized branch, or at the
	  // top level.
	  adjustBranchAndAncestorFilters(parentId, pTransformState);
	}
      }
    }

    return;
  }

  //---------------------
  /**
   * For each branch that received an event and belongs to a fork that
   * is exclusive by wait, the sibling branches which also received an
   * event or are still waiting are eliminated.
   **/
  static void
    processExclusiveByWaitBranches(TransformState pTransformState)
       throws ProcessException
  {
    String[] branches =
      pTransformState.getLeafBranchIds("e");

    int numBranches = branches.length;

    // Keep around a list of all the branch ids, since we want to delete
    // them if we find that they need to be eliminated.
    List branchList = new ArrayList();
    for (int i = 0; i < numBranches; i++)
    {
      branchList.add(branches[i]);
    }

    // Now do linear searches for branches which are exclusive by wait.
    
    for (int i = 0; i < numBranches; i++)
    {
      String branchId = (String)(branchList.get(i));
      
      // Event branches are visited in the order returned by getLeafBranchIds(). So when siblings
      // of an exclusive-by-wait fork received events together, the first one visited keeps running
      // and the others are eliminated.
      if (pTransformState.isExclusiveByWait(branchId))
      {
	// Now we find all the sibling branches and remove them
	
	String[] siblings = pTransformState.getSiblingBranches(branchId);

	if (siblings == null)
	{
	  // If no siblings found, then we just continue processing.
	  continue;
	}

	for (int j = 0; j < siblings.length; j++)
	{
	  String siblingId = siblings[j];

	  String siblingStatus =
	    pTransformState.getStatus(siblingId);

	  if (siblingStatus == "e")
	  {
	    // Set the filter to FALSE so that the branch is eliminated.
	    
	    adjustBranchFilter(siblingId, Filter.FALSE, pTransformState, false);

	    // Remove this branch from the list
	    branchList.remove(siblingId);
	    numBranches--;
	  }
	  else if (siblingStatus == "w")
	  {
	    // A sibling still waiting is eliminated too. It is not in branchList, so nothing more
	    // needs updating.
	    adjustBranchFilter(siblingId, Filter.FALSE, pTransformState, false);
	  }
	}
      }
    }

    return;
  }

  //-------------------------------------
  /**
   * This method trims a branch and its associated elements
   * of any processing that occurred in the transform state.
   **/
  static void trimBranch(Branch pBranch, TransformState pTransformState)
       throws ProcessException
  {
    String branchId = pBranch.getId();
    String status = pTransformState.getStatus(branchId);
    String currentElementId = pTransformState.getBranchElementId(branchId);

    // Find the current element id and remove all previous elements from
    // the branch.

    Element currentElement = null;
      
    int numElements = pBranch.getNumElements();
    // Elements before the current element are dropped from the front one at a time, so index 0 is
    // always the next candidate.
    for (int i = 0; i < numElements; i++)
    {
      Element element = pBranch.getElement(0);
      String elementId = element.getId();

      if (elementId.equals(currentElementId))
      {
	currentElement = element;
	break;
      }
      
      pBranch.removeElementAt(0);
    }

    // If the status is completed, then the first element becomes a
    // condition which has the filter in the transform state.
    // We then remove the remaining elements in the branch.

    if (status == "c")
    {
      // A completed branch becomes one condition carrying its remaining filter, under the current
      // element's id. Reprocessing the copy re-applies the filter and then completes.
      Filter filter = pTransformState.getBranchFilter(branchId);
      
      ConditionElement condition = new ConditionElement(filter);
      condition.setId(currentElementId);
      pBranch.replaceElementAt(condition, 0);

      // Now remove the rest of the elements in the branch
      
      numElements = pBranch.getNumElements();

      for (int i = 1; i < numElements; i++)
      {
	pBranch.removeElementAt(1);
      }
    }
    else if (status == "e")
    {
      // Set the first element to always be true
      ConditionElement condition = new ConditionElement(Filter.TRUE);
      // The wait that just fired becomes a TRUE condition, so processing of the copy resumes with
      // the element after it.
      condition.setId(currentElementId);
      pBranch.replaceElementAt(condition, 0);
    }
    else if ((currentElement instanceof Fork) &&
	     ((status == "w") ||
	      (status == "j")))
    {
      // if the current element is a fork and it has a
      // wait or jump status, then we must trim
      // each of the child branches.

      Fork fork = (Fork)currentElement;

      int numBranches = fork.getNumBranches();

      for (int i = 0; i < numBranches; i++)
      {
	Branch branch = fork.getBranch(i);

	// If we don't have this branch in the transform state,
	// then we must get rid of it from the fork
	
	if (!(pTransformState.isRegistered(branch.getId())))
	{
	  // Fork branches that are no longer registered were dropped on this path and are cut from the
	  // copied fork. i is stepped back because the next branch shifts into this slot.
	  fork.removeBranchAt(i);

	  numBranches--;
	  i--;
	}
	else
	{
	  trimBranch(branch, pTransformState);
	}
      }

      // A trimmed fork is no longer treated as exclusive by condition.

      if (fork.isExclusiveByCondition())
      {
	// The exclusive choice was already made on this path, so the trimmed fork is processed as an
	// ordinary fork.
	fork.setExclusive(false);
      }
    }
    else if (status == "w")
    {
      // If the current element has a
      // wait status, then we must insert the associated
      // filter
      
      Filter filter = pTransformState.getBranchFilter(branchId);

      if (filter == Filter.TRUE)
      {
	// Do nothing
      }
      else
      {
	// Insert a condition based on the filters
	
	ConditionElement condition = new ConditionElement(filter);
	// A waiting branch keeps its wait element. A narrowed filter is re-inserted in front of it as
	// a condition with id "pre" plus the element id, so it is tested again when the loop restarts.
	condition.setId("pre" + currentElementId);
	
	pBranch.insertElementAt(condition, 0);
      }
    }

    // Now deregister the branch from the state
    pTransformState.unregisterBranch(branchId);

    return;
  }
  
  //===================================
  // utility methods
  //===================================
  /**
   * Creates an intermediate state and makes it the target of the
   * current transition of the transform state.  If the state already
   * exists, the transition targets the existing state and null is
   * returned.
   * @param pTransformState -- The current transform state
   * @returns The created IntermediateState, or null
   * @exception ProcessException indicates some error during state transformation.
   **/
  static IntermediateState createIntermediateState (TransformState pTransformState)
       throws ProcessException
  {
    /** Now attempt to generate a state id.  If we succeed then we
     * are creating a new state, else we will be going to an existing state.
     **/
    StateMachine stateMachine = pTransformState.getStateMachine();
    // State ids come from the transform state, and a state's name is read back as a
    // comma-separated list of element ids. So two transform states that reach the same elements
    // get the same id. Going to the existing state here is what closes loops in the process. It is
    // also what ends the recursion in processLoop(): a null return means the path is already
    // covered.
    String stateId = pTransformState.generateStateId();

    State state = stateMachine.getState(stateId);
    if (state != null)
    {
      // The state has already been created, so we just go to it.
      pTransformState.getTransition().setTargetState(state);
      return null;
    }
    else
    {
      IntermediateState intState = new IntermediateState(stateId, stateMachine);

      pTransformState.getTransition().setTargetState(intState);

      return intState;
    }
  }

  //-------------------------------------
  /**
   * Creates a waiting state.
   * If a state of this name already exists, the current transition
   * targets it and null is returned.
   * Otherwise, it is created and added to the state machine.
   * @exception ProcessException indicates some error during state transformation.
   **/
  static WaitingState createWaitingState (TransformState pTransformState)
       throws ProcessException
  {
    /** Now attempt to generate a state id.  If we succeed then we
     * are creating a new state, else we will be going to an existing state.
     **/
    StateMachine stateMachine = pTransformState.getStateMachine();
    String stateId = pTransformState.generateStateId();

    State state = stateMachine.getState(stateId);
    if (state != null)
    {
      // The state has already been created, so we just go to it.
      pTransformState.getTransition().setTargetState(state);
      return null;
    }
    else
    {
      WaitingState waitState = new WaitingState(stateId, stateMachine);

      pTransformState.getTransition().setTargetState(waitState);

      return waitState;
    }
  }

  // Transition types set on the transform state: 1 individual event,
  // 2 global event, 3 schedule, 4 immediate.

  //--------------------
  /**
   * Create a transition on IntermediateState.
   * Also adds transition to current transformState.
   * @param pSourceState - IntermediateState object
   * @param pGuardCondition - The guard condition
   * @param pTransformState - The transform state that we are trying to add
   * @returns The created transition.
   **/
  static Transition createTransition(IntermediateState pSourceState,
				     Filter pGuardCondition,
				     TransformState pTransformState)
  {
    Transition transition = new Transition(pGuardCondition);

    pSourceState.addTransition(transition);
    pTransformState.setTransition(transition);
    // Type 4 marks an immediate transition. processFilters() may fold later filters into its guard
    // while it has no actions.
    pTransformState.setTransitionType(TransformState.TRANSITION_INTERMEDIATE_STATE);

    return transition;
  }

  //---------------
  /**
   * create a transition on WaitingState when we see an event which
   * fulfills the guard condition.
   * @param pSourceState - WaitingState object
   * @param pGuardCondition - The guard condition
   * @param pEventType - the type of the event that we are waiting upon
   * @param pRecurring - true if we keep waiting after a 'true' guard
   * @return the created transition.
   **/
  static Transition createTransition(WaitingState pSourceState,
				     String pEventType,
				     boolean pGlobal,
				     boolean pRecurring,
				     Filter pGuardCondition,
				     TransformState pTransformState)
  {
    Transition transition = new Transition(pGuardCondition, pRecurring);

    if (pGlobal)
    {
      pSourceState.addGlobalEventTransition(pEventType, transition);
    }
    else
    {
      pSourceState.addIndividualEventTransition(pEventType, transition);
    }

    pTransformState.setTransition(transition);
    // Global event transitions get type 2 and individual ones type 1. processFilters() folds
    // filters only into type 1 or type 4 transitions.
    pTransformState.setTransitionType((pGlobal) ?
				      TransformState.TRANSITION_GLOBAL_EVENT :
				      TransformState.TRANSITION_INDIVIDUAL_EVENT);

    return transition;
  }

  //-------------------
  /**
   * Creates a transition on the Waiting State which is taken
   * according to the given schedule.
   * pSourceState - the WaitingState that we are logically transitioning from
   * pSchedule - the schedule which will cause the state to change
   * pRecurring - true if this transition is recurring
   * 
   * @return the created transition
   **/
  static Transition createTransition(WaitingState pSourceState,
				     Schedule pSchedule, 
				     boolean pRecurring, 
				     TransformState pTransformState)
                                      
  {
    Transition transition = new Transition(pRecurring);

    pSourceState.addScheduleTransition(pSchedule,
			       transition);

    pTransformState.setTransition(transition);
    // Schedule transitions carry no guard, so later filters go onto a transition from a new
    // intermediate state.
    pTransformState.setTransitionType(TransformState.TRANSITION_TIMER);

    return transition;
  }

  //-------------------------------------
  /**
   * Get the branch id associated with the element and just
   * return it.
   *
   * @param pElementId -- The id of the element to find
   * @param pSegment -- The segment to look in.
   **/
  static String getElementBranch(String pElementId, Segment pSegment)
  {
    return pSegment.getElementBranch(pElementId).getId();
  }

  //-------------------------------------
  /** 
   * Given a state which is part of a state machine,
   * return an array of ProcessElementInfo instances representing
   * all the pdl elements associated with this state.
   * <P>
   * In the case of an initial state, this is a single "0" element.
   * Otherwise the state name is a comma delimited list of element ids.
   * An id ending in the imaginary element suffix gets status 1, and
   * any part of an id starting with a parenthesis is dropped.
   **/
  public static ProcessElementInfo[] getProcessElementInfos(State pState)
  {
    // Initial state: pdl id "0" and status 0
    if (pState instanceof InitialState)
    {
      // The initial state is reported as element "0" with status 0, whatever its name.
      return new ProcessElementInfo[] {new ProcessElementInfo(ProcessElementInfo.INITIAL_ELEMENT_ID, ProcessElementInfo.WAITING)};
    }

    String[] elements = StringUtils.splitStringAtCharacter(pState.getName(),',');

    ProcessElementInfo[] elementInfos = new ProcessElementInfo[elements.length];

    for (int i = 0; i < elements.length; i++)
    {
      String elementId = elements[i];

      int elementStatus = ProcessElementInfo.WAITING;

      // An id ending in "++" loses the imaginary element suffix and gets status 1.
      if (elementId.endsWith("++"))
      {
	elementId = elementId.substring(0, elementId.length() - TransformState.IMAGINARY_ELEMENT_ID_SUFFIX_LENGTH);
	elementStatus = ProcessElementInfo.COMPLETED;
      }

      // Example: a state named "3,7(2)" gives ("3", 0) and ("7", 0).
      int paren = elementId.indexOf("(");
      if (paren != -1)
      {
	elementId = elementId.substring(0, paren);
      }

      elementInfos[i] = new ProcessElementInfo(elementId, elementStatus);
    }

    return elementInfos;
  }
  
  // For test --------------------------------------
  public final static void main (String[] pArgs)
  {
    // Test driver: parses a PDL file, by default test/testTransform.pdl, and prints each segment
    // followed by its state machine.
    String filePath = (pArgs.length > 0) ? pArgs[0] : "test/testTransform.pdl";
    File pdlFile = new File(filePath);

    try
    {
      atg.process.definition.Process process = PDLParser.parseTest(pdlFile);
      int numSegments = process.getNumSegments();
      for (int i = 0; i < numSegments; i++)
      {
	Segment segment = process.getSegment(i);
	StateMachine stateMachine = toStateMachine(segment, CURRENT_VERSION);
	System.out.println("");
	System.out.println(segment);
	System.out.println("-->");
	System.out.println(stateMachine);
      }
    }
    catch (FileNotFoundException e)
    {
      System.out.println("error: " + e.toString());
    }
    catch (ProcessException e)
    {
      System.out.println("error: " + e.toString());
    }
  }
} // end ProcessTransformV2 class
