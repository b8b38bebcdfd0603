package atg.process.statemachine;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.process.ProcessException;
import atg.process.action.ActionImpl;
import atg.process.action.AssignRandomValue;
import atg.process.definition.ActionElement;
import atg.process.definition.Branch;
import atg.process.definition.ConditionElement;
import atg.process.definition.Element;
import atg.process.definition.ElementAttributeUtils;
import atg.process.definition.EventWaitElement;
import atg.process.definition.Fork;
import atg.process.definition.JumpElement;
import atg.process.definition.Segment;
import atg.process.definition.StopElement;
import atg.process.definition.TimeConditionSchedule;
import atg.process.definition.TimeWaitElement;
import atg.process.definition.WaitElement;
import atg.process.expression.ConstantExpression;
import atg.process.expression.ContextPropertyExpression;
import atg.process.expression.Expression;
import atg.process.filter.AndFilter;
import atg.process.filter.ExpressionFilterImpl;
import atg.process.filter.Filter;
import atg.process.filter.NotFilter;
import atg.process.filter.TimeFilter;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.AbsoluteSchedule;
import atg.service.scheduler.CalendarSchedule;
import atg.service.scheduler.Schedule;
import atg.targeting.schedule.BetweenDatesTargetingSchedule;
import atg.targeting.schedule.BetweenTimesTargetingSchedule;
import atg.targeting.schedule.DateAndTimeTargetingSchedule;
import atg.targeting.schedule.DateTargetingSchedule;
import atg.targeting.schedule.DaysOfMonthTargetingSchedule;
import atg.targeting.schedule.DaysOfWeekTargetingSchedule;
import atg.targeting.schedule.TargetingSchedule;
import atg.targeting.schedule.TargetingScheduleDate;
import atg.targeting.schedule.TargetingScheduleDateAndTime;
import atg.targeting.schedule.TargetingScheduleTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 *
 * This is the class which does some initial AST changes on a process
 * segment as well as tags each element with its unique Id. Synthetic
 * elements created here are annotated with their source element.
 */
public class ProcessProcessor
  extends ElementAttributeUtils
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/ProcessProcessor.java#2 $$Change: 651448 $";

  // ---------------------------------------
  /** Resource file name **/
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  //-------------------------------------
  /** Cache of localized resources **/
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  //-------------------------------------
  /**
   * Index of first element in a branch.
   */
  static final int ID_START_INDEX = 1;

  /**
   * Separator used between levels of an PDL ID hierarchy.
   */
  static final char ID_SEPARATOR = '.';

  /**
   * Postfix used for synthetic Pdl Ids.
   */
  static final char SYNTHETIC_ID_POSTFIX = 's';

  /**
   * Id used for the top-level branch of the process.
   */
  static final String TOP_BRANCH_ID = "0" + SYNTHETIC_ID_POSTFIX;

  /**
   * Name of the context variable (of type double) used for holding
   * random values.
   */
  static final String DOUBLE_CONTEXT_NAME = "contextDoubles";

  /**
   * Used for naming random variables.
   */
  static final String RANDOM_VARIABLE_NAME = "randomVariable";

  /**
   * Separator for random variable IDs.  The "." of process element ids
   * is not legal for variable names.
   */
  static final String RANDOM_VARIABLE_SEPARATOR = "_";

  //-------------------------------------
  /**
   * This is the driver function which is responsible for Adding all the new
   * elements in the Segment to enable fast functioning of it. This function
   * calls all the other processors in one shot and then does the
   * registration of all the elements. A the end of this call each element
   * Id is unique in the segment.
   *
   * @param pSegment Input segment
   * @param pVersion Its the version of the current segment which is used for
   * any backward compatible work.
   * @throws atg.process.ProcessException
   * This is the exception which comes when there is any problem in the
   * definition or processing of the segment.
   */
  public static void processSegment(Segment pSegment,
                                    int pVersion)
    throws ProcessException
  {
    // This must run before every rewrite. It records each jump target as an Element, and each
    // later pass that puts a new element in front of a target, or replaces it, moves the map entry
    // so the jumps land on the new element.
    Map jumpTargets = processJumpElements(pSegment);
    processEmptyBranchesAndForks(pSegment);
    processAbsoluteTimeWaitElements(pSegment, jumpTargets);
    processFirstTimeConditionElement(pSegment, jumpTargets);
    processRandomizedForks(pSegment, jumpTargets);
    // Later passes apply only to segments of the version shown or newer.
    if (pVersion >= 3) {
      processSameEventForks(pSegment, jumpTargets,pVersion);
    }
    if (pVersion >= 4) {
      processTerminalActions(pSegment);
    }
    if (pVersion >= 2) {
      processStopElements(pSegment, pVersion);
    }
    // Ids are assigned only after all rewrites so that synthetic elements get ids too.
    // Registration and the jump target ids depend on these ids, so the last three steps must keep
    // this order.
    assignElementIds(pSegment);
    registerElements(pSegment);
    if (pVersion >= 3) {
      assignJumpTargetIds(pSegment, jumpTargets);
    }
  }

  //-------------------------------------
  /**
   *
   *This is the function which finds all the jump element from the children
   * of the Branch and register there target PDLId's so that later at the
   * time of registration they can get the exact location of the targetIsd
   * in the segment.
   *
   * @param pSegment Input Pdl segment
   * @return a map Containing all the jump elements.
   * @throws atg.process.ProcessException
   * This is the exception which comes when there is any problem in the
   * definition or processing of the segment.
   */
  static Map processJumpElements(Segment pSegment)
    throws ProcessException
  {
    // Keys are target elements and values are lists of the PDL ids of the jumps to them. Keying by
    // element lets later passes move jumps to inserted elements.
    Map jumpTargets = new HashMap();
    if (pSegment == null) {
      return jumpTargets;
    }
    Branch topBranch = pSegment.getBranch();
    Map jumpElements = new HashMap();
    findJumpElements(topBranch, jumpElements);
    Set jumps = jumpElements.entrySet();
    for (Iterator iter = jumps.iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      String targetPDLId = (String) entry.getKey();
      Branch targetBranch = findJumpTargetBranch(topBranch, targetPDLId);
      if (targetBranch == null) {
        Object[] args = {
          targetPDLId};
        throw new ProcessException(ResourceUtils.getMsgResource(
          "processProcessorUnknownJumpTarget", MY_RESOURCE_NAME,
          sResourceBundle, args));
      }
      List jumpPDLIds = (List) entry.getValue();
      // verifyJumpElements removes entries from the list it is given, so it works on a copy and
      // the map keeps the full list. Every jump to a target must lie inside the target's branch or
      // in forks nested in it. Otherwise the first jump left over is reported.
      List jumpPDLIdsCopy = new ArrayList(jumpPDLIds);
      verifyJumpElements(targetBranch, jumpPDLIdsCopy);
      if (!jumpPDLIdsCopy.isEmpty()) {
        Object[] args = {
          jumpPDLIdsCopy.get(0), targetPDLId};
        throw new ProcessException(ResourceUtils.getMsgResource(
          "processProcessorIllegalJumpElement", MY_RESOURCE_NAME,
          sResourceBundle, args));
      }

      // findJumpTargetBranch returned the branch that directly holds the target, so the search
      // here does not need to enter forks.
      Element target = findJumpTarget(targetBranch, targetPDLId);
      if (target == null) {
        // Shouldn't happen.
        Object[] args = {
          targetPDLId};
        throw new ProcessException(ResourceUtils.getMsgResource(
          "processProcessorUnknownJumpTarget", MY_RESOURCE_NAME,
          sResourceBundle, args));
      }
      jumpTargets.put(target, jumpPDLIds);
    }
    return jumpTargets;
  }

  //-------------------------------------
  /**
   * Jump Elements refer to the PDL Id of the target element to which they
   * are jumping. The function below collects the PDL Ids of all the jump
   * elements in the branch, keyed by their target PDL Id.
   *
   * @param pBranch Input branch
   * @param pJumpElements Output Map of the jump elements
   */
  static void findJumpElements(Branch pBranch,
                               Map pJumpElements)
  {
    if (pBranch == null) {
      return;
    }
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      if (element instanceof JumpElement) {
        JumpElement jump = (JumpElement) element;
        String targetPDLId = jump.getTargetPDLId();
        // Several jumps to the same target share one list.
        List jumpPDLIds = (List) pJumpElements.get(targetPDLId);
        if (jumpPDLIds == null) {
          jumpPDLIds = new ArrayList();
          pJumpElements.put(targetPDLId, jumpPDLIds);
        }
        jumpPDLIds.add(jump.getPDLId());
      }
      else if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          findJumpElements(branch, pJumpElements);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function finds out the branch of a particular element Id.
   *
   * @param pBranch Input branch
   * @param pTargetPDLId Target Id branch needed for
   * @return resultant branch
   */
  static Branch findJumpTargetBranch(Branch pBranch,
                                     String pTargetPDLId)
  {
    if (pBranch == null) {
      return null;
    }
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      // The target id must not be null. A match at this level is returned before the fork is
      // searched, and the first match in depth-first order wins.
      if (pTargetPDLId.equals(element.getPDLId())) {
        return pBranch;
      }

      // recursively search within forks
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          Branch result = findJumpTargetBranch(branch, pTargetPDLId);
          if (result != null) {
            return result;
          }
        }
      }
    }
    return null;
  }

  //-------------------------------------
  /**
   * This function finds a jump target within a given branch.
   *
   * @param pBranch Input branch
   * @param pTargetPDLId Target PdlId
   * @return Target Element
   */
  static Element findJumpTarget(Branch pBranch,
                                String pTargetPDLId)
  {
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      if (pTargetPDLId.equals(element.getPDLId())) {
        return element;
      }
    }
    return null;
  }

  //-------------------------------------
  /**
   * This function removes from the list the PDL Ids of all jump elements
   * found within the given branch or the forks inside it. Jump elements
   * left in the list are not located within the branch.
   *
   * @param pBranch the input branch to be verified.
   * @param pJumpPDLIds The result set of the jump elements
   */
  static void verifyJumpElements(Branch pBranch,
                                 List pJumpPDLIds)
  {
    if (pBranch == null) {
      return;
    }
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      // Each element removes at most one matching entry from the list.
      pJumpPDLIds.remove(element.getPDLId());
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          verifyJumpElements(branch, pJumpPDLIds);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function adds a true condition to all empty branches and a branch
   * with a true condition to all empty forks of the segment.
   *
   * @param pSegment Input level segment
   */
  static void processEmptyBranchesAndForks(Segment pSegment)
  {
    if (pSegment == null) {
      return;
    }
    processEmptyBranchesAndForks(pSegment.getBranch());
  }

  //-------------------------------------
  /**
   * This function adds a true condition element to an empty branch. For a
   * non-empty branch, each empty fork in it gets a new branch with a true
   * condition element and the branches of the other forks are processed
   * recursively.
   *
   * @param pBranch Input branch to be simplified
   */
  static void processEmptyBranchesAndForks(Branch pBranch)
  {
    if (pBranch == null) {
      return;
    }
    int numElements = pBranch.getNumElements();
    // An empty branch gets a TRUE condition so later passes can read element 0 of any branch.
    // numElements was read before the add, so the new element is not visited.
    if (numElements == 0) {
      ConditionElement condition = new ConditionElement(Filter.TRUE);
      annotateSyntheticElement(condition, pBranch, "emptyBranchesAndForks",
                               "emptyBranchCondition");
      pBranch.addElement(condition);
    }
    else {
      for (int i = 0; i < numElements; ++i) {
        Element element = pBranch.getElement(i);
        if (element instanceof Fork) {
          Fork fork = (Fork) element;
          int numBranches = fork.getNumBranches();
          // A new branch is added only to an empty fork. Its branch already holds a condition, so
          // it is not processed further.
          if (numBranches == 0) {
            Branch branch = new Branch();
            annotateSyntheticElement(branch, fork, "emptyBranchesAndForks",
                                     "emptyForkBranch");
            ConditionElement condition = new ConditionElement(Filter.TRUE);
            annotateSyntheticElement(condition, fork, "emptyBranchesAndForks",
                                     "emptyForkCondition");
            branch.addElement(condition);
            fork.addBranch(branch);
          }
          else {
            for (int j = 0; j < numBranches; ++j) {
              processEmptyBranchesAndForks(fork.getBranch(j));
            }
          }
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function inserts before each absolute time wait that does not
   * fire if past a condition that the current time is still before the
   * time of the wait.
   *
   * @param pSegment Segment of PDL.
   * @param pJumpTargets In-coming jumpTargets.
   */
  static void processAbsoluteTimeWaitElements(Segment pSegment,
                                              Map pJumpTargets)
  {
    if (pSegment == null) {
      return;
    }
    processAbsoluteTimeWaitElements(pSegment.getBranch(), pJumpTargets);
  }

  //-------------------------------------
  /**
   * This function inserts before each absolute time wait of the branch
   * that does not fire if past a condition that the current time is still
   * before the time of the wait. Forks are processed recursively, and jump
   * targets pointing to the wait are moved to the new condition.
   *
   * @param pBranch Branch to be processed.
   * @param pJumpTargets In-coming jump targets.
   */
  static void processAbsoluteTimeWaitElements(Branch pBranch,
                                              Map pJumpTargets)
  {
    if (pBranch == null) {
      return;
    }
    int numElements = pBranch.getNumElements();
    int icur = 0;
    // The loop runs once per original element (i) but reads at icur, which also counts the
    // conditions inserted so far. Each insertion bumps icur past the new element so the wait
    // itself is not seen twice. For example, a wait at index 2 gets a condition at 2, moves to 3,
    // and icur goes to 3 before the loop moves on to 4.
    for (int i = 0; i < numElements; ++i, ++icur) {
      Element element = pBranch.getElement(icur);
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          processAbsoluteTimeWaitElements(branch, pJumpTargets);
        }
      }
      else if (element instanceof TimeWaitElement) {
        TimeWaitElement timeWait = (TimeWaitElement) element;

        // Now check weather the time wait is of type Absolute.
        if (!timeWait.getFireIfPast()) {
          Schedule schedule = timeWait.getSchedule();
          if (schedule instanceof AbsoluteSchedule) {
            // The absolute schedule's next job time is the wait's fire time and ends the "before"
            // window.
            long time = schedule.getNextJobTime(-1);
            Date date = new Date(time);
            Element condition = createBeforeTimeCondition(date);
            annotateSyntheticElement(condition, element,
                                     "absoluteTimeWaits",
                                     "beforeAbsoluteTimeCondition");
            pBranch.insertElementAt(condition, icur);
            ++icur;
            // Jumps aimed at the wait move to the new condition, so a jump also checks that the
            // time has not passed.
            Object jumpElements = pJumpTargets.remove(element);
            if (jumpElements != null) {
              pJumpTargets.put(condition, jumpElements);
            }
          }
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function creates a time based condition which is true before the
   * given date.
   *
   * @param pDate Date on which this condition has to be set to false.
   * @return ConditonElement.
   */
  static ConditionElement createBeforeTimeCondition(Date pDate)
  {
    TargetingScheduleDate date = new TargetingScheduleDate(pDate);
    TargetingScheduleTime time = new TargetingScheduleTime(pDate);
    TargetingScheduleDateAndTime dateAndTime =
      new TargetingScheduleDateAndTime(date, time);
    TargetingSchedule schedule =
      new BetweenDatesTargetingSchedule(null, dateAndTime);
    Filter filter = new TimeFilter(schedule);
    return new ConditionElement(filter);
  }

  //-------------------------------------
  /**
   * This function replaces a time condition at the start of the segment by
   * time waits, conditions and forks which let the rest of the process run
   * within the time window of the condition.
   *
   * @param pSegment Segment of Pdl.
   * @param pJumpTargets In-coming jump targes.
   */
  static void processFirstTimeConditionElement(Segment pSegment,
                                               Map pJumpTargets)
  {
    if (pSegment == null) {
      return;
    }
    Branch topBranch = pSegment.getBranch();
    // processEmptyBranchesAndForks has already run, so the top branch has at least one element.
    Element firstElement = topBranch.getElement(0);
    if (!(firstElement instanceof ConditionElement)) {
      return;
    }
    ConditionElement timeCondition = (ConditionElement) firstElement;
    Filter filter = timeCondition.getFilter();
    if (!(filter instanceof TimeFilter)) {
      return;
    }
    TargetingSchedule schedule = ((TimeFilter) filter).getTargetingSchedule();
    if (schedule == null) {
      return;
    }

    Branch newTopBranch = null;
    if (schedule instanceof BetweenDatesTargetingSchedule) {
      // Between dates schedule.
      BetweenDatesTargetingSchedule betweenDates =
        (BetweenDatesTargetingSchedule) schedule;
      TargetingScheduleDateAndTime t1 = betweenDates.getStartTime();
      TargetingScheduleDateAndTime t2 = betweenDates.getEndTime();
      if ((t1 == null) || (t2 == null)) {
        // No complete time window, so leave the condition as it is.
        return;
      }

      // Remove current condition.
      topBranch.removeElementAt(0);

      // Make a new top level branch with a condition that we're still
      // before the end of the time window.
      newTopBranch = new Branch();
      annotateSyntheticElement(newTopBranch, firstElement,
                               "firstDateRangeCondition",
                               "dateRangeTopBranch");
      // The end uses 23:59 and the start 00:00 when no time is given, so a date range includes the
      // whole of both days.
      ConditionElement beforeEndCondition = createBeforeTimeCondition(t2, false);
      annotateSyntheticElement(beforeEndCondition, firstElement,
                               "firstDateRangeCondition",
                               "dateRangeBeforeEndCondition");
      newTopBranch.addElement(beforeEndCondition);

      // Create a fork that waits until the beginning of the time window.
      Fork startFork = new Fork();
      annotateSyntheticElement(startFork, firstElement,
                               "firstDateRangeCondition", "dateRangeFork1");

      // Fork branch 1 - If we're before the start of the time window,
      // wait until it starts.
      Branch startBranch = new Branch();
      annotateSyntheticElement(startBranch, firstElement,
                               "firstDateRangeCondition", "dateRangeFork1Branch1");
      ConditionElement beforeStartCondition = createBeforeTimeCondition(t1, true);
      annotateSyntheticElement(beforeStartCondition, firstElement,
                               "firstDateRangeCondition",
                               "dateRangeBeforeStartCondition");
      startBranch.addElement(beforeStartCondition);
      TimeWaitElement startTimeWait = createTimeWait(false, t1, true);
      annotateSyntheticElement(startTimeWait, firstElement,
                               "firstDateRangeCondition",
                               "dateRangeStartTimeWait");
      startBranch.addElement(startTimeWait);
      startFork.addBranch(startBranch);

      // Fork branch 2 - Test if we're already past the start of the
      // time window.
      Branch afterStartBranch = new Branch();
      annotateSyntheticElement(afterStartBranch, firstElement,
                               "firstDateRangeCondition", "dateRangeFork1Branch2");
      // When the start is already past, this branch passes at once, so the fork does not hold up
      // the process.
      ConditionElement afterStartCondition =
        createNegatedCondition(beforeStartCondition);
      annotateSyntheticElement(afterStartCondition, firstElement,
                               "firstDateRangeCondition",
                               "dateRangeAfterStartCondition");
      afterStartBranch.addElement(afterStartCondition);
      startFork.addBranch(afterStartBranch);
      newTopBranch.addElement(startFork);

      // End fork - continue with the old top branch, and wait until the
      // end of the time window.
      Fork endFork = new Fork();
      annotateSyntheticElement(endFork, firstElement,
                               "firstDateRangeCondition", "dateRangeFork2");
      endFork.addBranch(topBranch);
      Branch endBranch = new Branch();
      annotateSyntheticElement(endBranch, firstElement,
                               "firstDateRangeCondition",
                               "dateRangeFork2Branch2");
      TimeWaitElement endTimeWait = createTimeWait(false, t2, false);
      annotateSyntheticElement(endTimeWait, firstElement,
                               "firstDateRangeCondition", "dateRangeEndTimeWait");
      endBranch.addElement(endTimeWait);
      endFork.addBranch(endBranch);
      newTopBranch.addElement(endFork);

      // Update jump targets.
      Object jumpElements = pJumpTargets.remove(firstElement);
      if (jumpElements != null) {
        pJumpTargets.put(beforeEndCondition, jumpElements);
      }
    }
    else {
      // Not a between dates schedule.
      DateTargetingSchedule date = null;
      BetweenTimesTargetingSchedule betweenTimes = null;
      // Any schedule not handled above must be a BetweenTimesTargetingSchedule, or the cast throws
      // ClassCastException.
      if (schedule instanceof DateAndTimeTargetingSchedule) {
        DateAndTimeTargetingSchedule s = (DateAndTimeTargetingSchedule) schedule;
        date = s.getDateSchedule();
        betweenTimes = (BetweenTimesTargetingSchedule) s.getTimeSchedule();
      }
      else if (schedule instanceof DateTargetingSchedule) {
        date = (DateTargetingSchedule) schedule;
      }
      else {
        betweenTimes = (BetweenTimesTargetingSchedule) schedule;
      }

      TargetingScheduleTime t1 = null;
      TargetingScheduleTime t2 = null;
      // Without a time range, t1 and t2 stay null, and the waits fall back to 00:00 and 23:59.
      if (betweenTimes != null) {
        t1 = betweenTimes.getStartTime();
        t2 = betweenTimes.getEndTime();
      }

      // Remove current condition.
      topBranch.removeElementAt(0);

      // Create new top branch that waits until start of time window before
      // continuing with the old top branch.
      newTopBranch = new Branch();
      annotateSyntheticElement(newTopBranch, firstElement,
                               "firstTimeRangeCondition", "timeRangeTopBranch");
      // A null date is not an instance of anything, so it takes the days-of-month overload, which
      // then makes a daily wait.
      TimeWaitElement wait1 = date instanceof DaysOfWeekTargetingSchedule ?
                              createTimeWait(true,
                                             (DaysOfWeekTargetingSchedule) date, t1, true) :
                              createTimeWait(true,
                                             (DaysOfMonthTargetingSchedule) date, t1, true);
      // The start wait's schedule is wrapped together with the original targeting schedule of the
      // condition.
      wait1.setSchedule(new TimeConditionSchedule(wait1.getSchedule(), schedule));
      annotateSyntheticElement(wait1, firstElement,
                               "firstTimeRangeCondition", "timeRangeStartTimeWait");
      newTopBranch.addElement(wait1);
      Fork timeFork = new Fork();
      annotateSyntheticElement(timeFork, firstElement,
                               "firstTimeRangeCondition", "timeRangeFork1");
      timeFork.addBranch(topBranch);
      Branch endTimeBranch = new Branch();
      annotateSyntheticElement(endTimeBranch, firstElement,
                               "firstTimeRangeCondition",
                               "timeRangeFork1Branch2");
      TimeWaitElement endWait = createTimeWait(false, t2, false);
      annotateSyntheticElement(endWait, firstElement,
                               "firstTimeRangeCondition", "timeRangeEndTimeWait");
      endTimeBranch.addElement(endWait);
      timeFork.addBranch(endTimeBranch);
      newTopBranch.addElement(timeFork);

      // Update jump targets.
      Object jumpElements = pJumpTargets.remove(firstElement);
      if (jumpElements != null) {
        pJumpTargets.put(wait1, jumpElements);
      }
    }

    pSegment.setBranch(newTopBranch);
  }

  //-------------------------------------
  /**
   * This function is the condition element generator till a particular time
   *
   *
   * @param pDateAndTime input element
   * @param pStartOfDay whether the start or the end of the day is used if
   * the input has no time.
   * @return CondtionElement
   */
  static ConditionElement createBeforeTimeCondition(
    TargetingScheduleDateAndTime pDateAndTime, boolean pStartOfDay)
  {
    // This changes the caller's object. A date without a time gets 00:00 or 23:59 written into it,
    // so later calls with the same object, such as createTimeWait(false, t1, true), see that time.
    TargetingScheduleTime time = pDateAndTime.getTime();
    if (time == null) {
      int hour = pStartOfDay ? 0 : 23;
      int minute = pStartOfDay ? 0 : 59;
      pDateAndTime.setTime(new TargetingScheduleTime(hour, minute));
    }
    TargetingSchedule schedule =
      new BetweenDatesTargetingSchedule(null, pDateAndTime);
    Filter filter = new TimeFilter(schedule);
    return new ConditionElement(filter);
  }

  //-------------------------------------
  /**
   * Creates a condition which is the negation of the given condition.
   *
   * @param pCondition Input condition
   * @return Negative condition
   */
  static ConditionElement createNegatedCondition(ConditionElement pCondition)
  {
    return new ConditionElement(new NotFilter(pCondition.getFilter()));
  }

  //-------------------------------------
  /**
   * Creates a time wait for an absolute date and time.
   *
   * @param pRecurring Is rescheduled ?
   * @param pDateAndTime Input date and time
   * @param pStartOfDay Whether the start or the end of the day is used if
   * there is no time.
   * @return A time wait element.
   */
  static TimeWaitElement createTimeWait(boolean pRecurring,
                                        TargetingScheduleDateAndTime pDateAndTime,
                                        boolean pStartOfDay)
  {
    TargetingScheduleDate date = pDateAndTime.getDate();
    TargetingScheduleTime time = pDateAndTime.getTime();
    int hour = time != null ? time.getHour() : pStartOfDay ? 0 : 23;
    int minute = time != null ? time.getMinute() : pStartOfDay ? 0 : 59;
    // GregorianCalendar takes a zero-based month and uses the default time zone, so
    // date.getMonth() is read as a month from 0 to 11.
    Calendar calendar = new GregorianCalendar(date.getYear(), date.getMonth(),
                                              date.getDate(), hour, minute);
    Schedule schedule = new AbsoluteSchedule(calendar.getTime().getTime());
    return new TimeWaitElement(pRecurring, false, schedule);
  }

  //-------------------------------------
  /**
   * This function creates a daily time wait for the given time, or for the
   * start or the end of a day if there is no time.
   * @param pRecurring Whether the wait recurs
   * @param pTime Time
   * @param pStartOfDay Weather this is start of day
   * @return Time Wait element
   */
  static TimeWaitElement createTimeWait(boolean pRecurring,
                                        TargetingScheduleTime pTime,
                                        boolean pStartOfDay)
  {
    int hour = pTime != null ? pTime.getHour() : pStartOfDay ? 0 : 23;
    int minute = pTime != null ? pTime.getMinute() : pStartOfDay ? 0 : 59;
    // For example, no time at the start of the day gives "* * . . 0 0", and at the end of the day
    // "* * . . 23 59".
    String calendarString = "* * . . " + hour + " " + minute;
    Schedule schedule = new CalendarSchedule(calendarString);
    return new TimeWaitElement(pRecurring, false, schedule);
  }

  //-------------------------------------
  /**
   * Creates a calendar time wait for the first selected day of the week
   * and its occurrence in the month, at the given time.
   *
   * @param pRecurring Whether the wait recurs
   * @param pDate Days of week schedule, or null for a daily wait
   * @param pTime Time, or null to use the start or end of the day
   * @param pStartOfDay Whether the start or the end of the day is used if
   *            there is no time
   * @return Time Wait element
   */

  static TimeWaitElement createTimeWait(boolean pRecurring,
                                        DaysOfWeekTargetingSchedule pDate,
                                        TargetingScheduleTime pTime,
                                        boolean pStartOfDay)
  {
    if (pDate == null) {
      // Only time-based schedule.
      return createTimeWait(pRecurring, pTime, pStartOfDay);
    }
    int hour = pTime != null ? pTime.getHour() : pStartOfDay ? 0 : 23;
    int minute = pTime != null ? pTime.getMinute() : pStartOfDay ? 0 : 59;
    boolean[] daysOfWeek = pDate.getDaysOfWeek();
    int weekday = 1;
    // Index 0 is never read. Only the first selected day is used, and if none is selected the
    // weekday stays 1.
    for (int i = 1; i < daysOfWeek.length; ++i) {
      if (daysOfWeek[i]) {
        weekday = i;
        break;
      }
    }
    int occur = pDate.getOccurrence();
    String occurrence = "*";
    // Map the occurrence in the month to the calendar schedule's
    // zero-based occurrence; any other value means every occurrence.
    switch (occur) {
      case 2:
        occurrence = "0";
        break;
      case 3:
        occurrence = "1";
        break;
      case 4:
        occurrence = "2";
        break;
      case 5:
        occurrence = "3";
        break;
    }
    // For example, weekday 3, occurrence 3 and 9:30 give "* . 3 1 9 30".
    String calendarString = "* . " + weekday + " " + occurrence + " " +
      hour + " " + minute;
    Schedule schedule = new CalendarSchedule(calendarString);
    return new TimeWaitElement(pRecurring, false, schedule);
  }

  //-------------------------------------
  /**
   *
   * Creates a calendar time wait for the first selected day of the month,
   * at the given time.
   *
   * @param pRecurring Whether the wait recurs
   * @param pDate Days of month schedule, or null for a daily wait
   * @param pTime Time, or null to use the start or end of the day
   * @param pStartOfDay Whether the start or the end of the day is used if
   *            there is no time
   * @return Time Wait element
   */
  static TimeWaitElement createTimeWait(boolean pRecurring,
                                        DaysOfMonthTargetingSchedule pDate,
                                        TargetingScheduleTime pTime,
                                        boolean pStartOfDay)
  {
    if (pDate == null) {
      // Only time-based schedule.
      return createTimeWait(pRecurring, pTime, pStartOfDay);
    }
    int hour = pTime != null ? pTime.getHour() : pStartOfDay ? 0 : 23;
    int minute = pTime != null ? pTime.getMinute() : pStartOfDay ? 0 : 59;
    boolean[] daysOfMonth = pDate.getDaysOfMonth();
    int day = 1;
    // Index 0 is never read. Only the first selected day is used, and if none is selected the day
    // stays 1.
    for (int i = 1; i < daysOfMonth.length; ++i) {
      if (daysOfMonth[i]) {
        day = i; // Use the first selected day of month
        break;
      }
    }
    // For example, day 15 with no time at the end of the day gives "* 15 . . 23 59".
    String calendarString = "* " + day + " . . " + hour + " " + minute;
    Schedule schedule = new CalendarSchedule(calendarString);
    return new TimeWaitElement(pRecurring, false, schedule);
  }

  //-------------------------------------
  /**
   * This walks through
   * everything
   * looking for a randomized fork elements and changing them all to be
   * normal forks with conditions that configure the proper distribution
   *
   * @param pSegment The default root-level Pdl segment
   * @throws ProcessException if the random value action cannot be created.
   * @param pJumpTargets Pass in all the jump targets to be handled.
   */
  static void processRandomizedForks(Segment pSegment,
                                     Map pJumpTargets) throws ProcessException
  {
    if (pSegment == null) {
      return;
    }
    processRandomizedForks(pSegment.getBranch(), pJumpTargets);
  }

  //-------------------------------------
  /**
   * This function replaces the randomized forks of a branch by an action
   * assigning a random value followed by a normal fork whose branches test
   * the random value against their weights.
   *
   * @param pBranch Input Pdl branch
   * @throws ProcessException if the random value action cannot be created.
   * @param pJumpTargets Input jumptarget
   */
  static void processRandomizedForks(Branch pBranch,
                                     Map pJumpTargets) throws ProcessException
  {
    if (pBranch == null) {
      return;
    }
    int numElements = pBranch.getNumElements();
    int icur = 0;
    for (int i = 0; i < numElements; ++i, ++icur) {
      Element element = pBranch.getElement(icur);
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          // Inner forks are converted first. The outer weight condition is then inserted at index
          // 0 of each branch, ahead of any action added for an inner fork.
          Branch branch = fork.getBranch(j);
          processRandomizedForks(branch, pJumpTargets);
        }
        if (fork.isRandomized()) {
          // For example, fork id 3.2 gives the variable randomVariable3_2 in contextDoubles.
          String uniqueId =
            StringUtils.replace(fork.getPDLId(), ".", RANDOM_VARIABLE_SEPARATOR);
          Expression variable = new ContextPropertyExpression(new String[] {
            DOUBLE_CONTEXT_NAME, RANDOM_VARIABLE_NAME + uniqueId});
          Element action = createAssignRandomValueAction(variable);
          annotateSyntheticElement(action, fork, "randomizedForks",
                                   "assignRandomValueAction");
          pBranch.insertElementAt(action, icur);
          ++icur;
          // The branch weights become consecutive half-open ranges of the random value. The last
          // branch always ends at 1.0, so the ranges reach the end even if the weights do not sum
          // to 1. For example, weights 0.2, 0.3, 0.5 give [0, 0.2), [0.2, 0.5) and [0.5, 1.0), and
          // a zero weight gives an empty range.
          double startValue = 0.0;
          for (int j = 0; j < numBranches; ++j) {
            Branch branch = fork.getBranch(j);
            double weight = branch.getWeight();
            double endValue = (j == (numBranches - 1)) ? 1.0 : startValue +
              weight;
            Element condition = createWeightCondition(variable, startValue,
              endValue);
            annotateSyntheticElement(condition, fork, "randomizedForks",
                                     "randomValueCondition");
            branch.insertElementAt(condition, 0);
            // Clearing the weight and the randomized flag leaves an ordinary fork, so the fork is
            // not converted again.
            branch.setWeight(-1);
            startValue = endValue;
          }
          fork.setRandomized(false);
          // Jumps to the fork now go to the assign action, so every jump draws a new random value
          // before the branch conditions are tested.
          Object jumpElements = pJumpTargets.remove(fork);
          if (jumpElements != null) {
            pJumpTargets.put(action, jumpElements);
          }
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function
   * The assign random value action
   *
   * @param pExpression Expression which has to be run on it.
   * @return Action Element
   * @throws ProcessException Exception cast in case of an invalid entry.
   */
  static ActionElement createAssignRandomValueAction(Expression pExpression)
    throws ProcessException
  {
    ActionImpl action = new AssignRandomValue();
    Map params = new HashMap();
    // The action writes the random value to the expression given as "modified".
    params.put("modified", pExpression);
    return new ActionElement(action.getActionName(), action, params, false);
  }

  //-------------------------------------
  /**
   *   returns a condition element with a filter which tests that the given
   *   value is >= the start and < the end.
   * @param pExpression Expression
   * @param pStartValue Start Value
   * @param pEndValue End value
   * @return Condition Element
   */
  static ConditionElement createWeightCondition(Expression pExpression,
                                                double pStartValue,
                                                double pEndValue)
  {
    Filter filter;
    // Equal bounds make an empty range, which is always false. The full range [0, 1) is always
    // true, so no comparison is built.
    if (pStartValue == pEndValue) {
      filter = Filter.FALSE;
    }
    else if ((pStartValue == 0.0) && (pEndValue == 1.0)) {
      filter = Filter.TRUE;
    }
    else {
      Filter startFilter = null;
      // A bound at 0.0 or at 1.0 needs no comparison and is left out.
      if (pStartValue != 0.0) {
        Expression expr = new ConstantExpression(new Double(pStartValue));
        Expression[] exprs = new Expression[] {pExpression, expr};
        // value >= start
        startFilter = new ExpressionFilterImpl(10, exprs);
      }
      Filter endFilter = null;
      if (pEndValue != 1.0) {
        Expression expr = new ConstantExpression(new Double(pEndValue));
        Expression[] exprs = new Expression[] {pExpression, expr};
        // value < end
        endFilter = new ExpressionFilterImpl(7, exprs);
      }

      if (startFilter == null) {
        filter = endFilter;
      }
      else if (endFilter == null) {
        filter = startFilter;
      }
      else {
        AndFilter af = new AndFilter();
        af.addChildFilter(startFilter);
        af.addChildFilter(endFilter);
        filter = af;
      }

      // Only the newly built comparison filters are marked cacheable, never Filter.TRUE or
      // Filter.FALSE.
      filter.setCacheable(true);
    }

    return new ConditionElement(filter);
  }

  //-------------------------------------
  /**
   * This function looks for forks with more than two branches which all
   * start with event waits for the same type of event. Such a fork is
   * preceded by a single event wait with the combined filter, and the event
   * waits of its branches are replaced by conditions.
   *
   * @param pSegment Segment of Pdl.
   * @throws ProcessException if the filters cannot be processed.
   * @param pJumpTargets In-coming jump targets.
   * @param pVersion Version of the segment.
   */
  static void processSameEventForks(Segment pSegment,
                                    Map pJumpTargets,int pVersion)
    throws ProcessException
  {
    if (pSegment == null) {
      return;
    }
    processSameEventForks(pSegment.getBranch(), pJumpTargets,pVersion);
  }

  //-------------------------------------
  /**
   * This function is the middle part of the detection of same Event Waits
   * All most equivalent event waits are replaced by a single wait.
   *
   * @param pBranch In-coming Pdl branch
   * @throws ProcessException if the filters cannot be processed.
   * @param pJumpTargets In-coming jump Targets.
   * @param pVersion Version of the segment.
   */
  static void processSameEventForks(Branch pBranch,
                                    Map pJumpTargets,int pVersion)
    throws ProcessException
  {
    if (pBranch == null) {
      return;
    }

    int numElements = pBranch.getNumElements();
    int icur = 0;
    for (int i = 0; i < numElements; ++i, ++icur) {
      Element element = pBranch.getElement(icur);
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          processSameEventForks(branch, pJumpTargets,pVersion);
        }
        // Only forks with more than two branches are considered.
        if (numBranches > 2) {
          boolean doTransform = true;
          String eventType = null;
          boolean recurring = false;
          boolean global = false;
          Filter[] filters = new Filter[numBranches];
          for (int j = 0; j < numBranches; ++j) {
            Branch branch = fork.getBranch(j);
            // Reading element 0 relies on processEmptyBranchesAndForks having left no branch
            // empty.
            Element firstElement = branch.getElement(0);
            if (!(firstElement instanceof EventWaitElement)) {
              doTransform = false;
              break;
            }

            // Check if this event is same. If so continue working on it.
            // If not drop the flag and break.
            EventWaitElement event = (EventWaitElement) firstElement;
            if (eventType == null) {
              eventType = event.getEventType();
              // The event type and the recurring flag must match across branches. The global flag
              // is taken from the first branch only.
              recurring = event.isRecurring();
              global = event.isGlobal();
            }
            else if (!eventType.equals(event.getEventType()) ||
                     (recurring != event.isRecurring())) {
              doTransform = false;
              break;
            }
            // An event wait that is a jump target is not merged, because it would be replaced by a
            // condition or removed.
            if (pJumpTargets.containsKey(firstElement)) {
              doTransform = false;
              break;
            }
            // Branches may hold further waits after the first event wait only in an exclusive
            // fork. The first element of the branch itself is skipped by starting at index 1.
            if (fork.isExclusive() || !containsWaitElement(branch, 1)) {
              filters[j] = ((EventWaitElement)
                            firstElement).getEventFilter();
            }
            else {
              // Unless the fork is exclusive, a branch must not contain
              // further waits after its first event wait.
              doTransform = false;
              break;
            }
          }
          if (doTransform) {
            // Wait for the common event with the combined filter before
            // the fork, and replace the event waits of the branches by
            // conditions.
            Filter filter = Filter.orFilters(filters);
            Element event =
              new EventWaitElement(recurring, eventType, filter, global);
            annotateSyntheticElement(event, pBranch, "sameEventForks",
                                     "commonEventWait");
            pBranch.insertElementAt(event, icur);
            ++icur;
            // Only version 5 and later segments may have the fork itself removed.
            boolean eliminateFork = pVersion >= 5;
            for (int j = 0; j < numBranches; ++j) {
              Branch branch = fork.getBranch(j);
              // This is checked before any first element is removed. A single branch with more
              // than one element keeps the fork.
              if (eliminateFork && (branch.getNumElements() > 1)) {
                eliminateFork = false;
              }
              // A branch whose event filter is TRUE and which has more elements loses its event
              // wait entirely. If that wait is its only element, it becomes a TRUE condition so
              // the branch does not become empty.
              if ((filters[j] == Filter.TRUE) && (branch.getNumElements() > 1)) {
                // Remove the first element since it doesn't do anything.
                branch.removeElementAt(0);
              }
              else {
                Element condition = new ConditionElement(filters[j]);
                annotateSyntheticElement(condition, branch.getElement(0),
                                         "sameEventForks",
                                         "commonEventCondition");
                // The condition takes over the attributes of the event wait it replaces.
                condition.copyAttributesFrom(branch.getElement(0));
                branch.replaceElementAt(condition, 0);
              }
            }
            if (eliminateFork) {
              // Every branch holds only a single element, so the fork
              // is removed.
              pBranch.removeElementAt(icur);
              --icur;
            }
            // Jumps to the fork now go to the shared event wait, which now comes first.
            Object jumpElements = pJumpTargets.remove(fork);
            if (jumpElements != null) {
              pJumpTargets.put(event, jumpElements);
            }
          }
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This travses through the branch until it finds a wait element
   *
   * @param pBranch Input branch of Pdl
   * @param pStartIndex start index to search from.
   * @return true if wait element is found.
   */
  static boolean containsWaitElement(Branch pBranch, int pStartIndex)
  {
    // Check all the elements from the start index.
    int numElements = pBranch.getNumElements();
    // Nested fork branches are searched from index 0.
    for (int i = pStartIndex; i < numElements; ++i) {
      Element element = pBranch.getElement(i);

      // If a Wait is found, return immediately.
      if (element instanceof WaitElement) {
        return true;
      }

      // Check recursively inside forks.
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          if (containsWaitElement(branch, 0)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  //-------------------------------------
  /**
   * This function
   * walks through the Pdl and inserts a stop when it finds a Terminal action
   * element.

   * @param pSegment Segment of Pdl
   * @throws ProcessException Illegal elements in the Pdl
   */
  static void processTerminalActions(Segment pSegment)
    throws ProcessException
  {
    if (pSegment == null) {
      return;
    }
    processTerminalActions(pSegment.getBranch());
  }

  //-------------------------------------
  /**
   * This function inserts a stop in a branch after a terminal action.
   *
   * @param pBranch Input branch on Pdl
   * @throws ProcessException Error in case of an illegal type in the element.
   */
  static void processTerminalActions(Branch pBranch)
    throws ProcessException
  {
    if (pBranch == null) {
      return;
    }
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      if (element instanceof ActionElement) {
        ActionElement action = (ActionElement) element;
        // The stop goes right after the terminal action. The break leaves later elements and forks
        // of this branch unprocessed.
        if (action.isTerminal()) {
          StopElement stop = new StopElement();
          annotateSyntheticElement(stop, action, "terminalActions",
                                   "afterTerminalActionStop");
          pBranch.insertElementAt(stop, i + 1);

          // Ignore remaining elements in the branch.
          break;
        }
      }
      else if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          processTerminalActions(branch);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * Removes extraneous fork branches which only lead to a stop.
   */
  static void processStopElements(Segment pSegment, int pVersion)
    throws ProcessException
  {
    if (pSegment == null) {
      return;
    }
    processStopElements(pSegment.getBranch(), pVersion);
  }

  //-------------------------------------
  static void processStopElements(Branch pBranch, int pVersion)
    throws ProcessException
  {
    if (pBranch == null) {
      return;
    }

    int numElements = pBranch.getNumElements();
    int icur = 0;
    for (int i = 0; i < numElements; ++i, ++icur) {
      Element element = pBranch.getElement(icur);
      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          processStopElements(branch, pVersion);
        }

        // Synchronized and exclusive Forks are not checked for extraneous
        // stops.
        if (!fork.isSynchronized() && !fork.isExclusive()) {
          // From version 3 on, stop branches are removed only when implied by the continuing
          // conditions. Older versions remove every stop-only branch and guard the fork with the
          // negated stop conditions.
          if (pVersion >= 3) {
            Map stopFilters = new HashMap();
            List continueFilters = new ArrayList();
            for (int j = 0; j < numBranches; ++j) {
              Branch branch = fork.getBranch(j);
              getConditionFilter(branch, stopFilters, continueFilters);
            }

            if (!stopFilters.isEmpty()) {
              // If all of the branches are only conditions and stops, then
              // remove them all and just leave a stop.
              if (continueFilters.isEmpty()) {
                // Every branch only stops, so the whole fork is replaced by one stop.
                Element stop = new StopElement();
                annotateSyntheticElement(stop, fork,
                                         "extraneousStops", "allStopForkStop");
                pBranch.replaceElementAt(stop, icur);
              }

              // Remove the stop branches whose conditions exclude the
              // conditions of all the continuing branches.
              else {
                Filter continueFilter = Filter.orFilters((Filter[])
                  continueFilters.toArray(new Filter[0]));
                Filter notContinueFilter = continueFilter.negate();
                for (Iterator iter = stopFilters.entrySet().iterator();
                     iter.hasNext();) {
                  Map.Entry entry = (Map.Entry) iter.next();
                  Branch branch = (Branch) entry.getKey();
                  Filter stopFilter = (Filter) entry.getValue();
                  // A stop branch is dropped only if its condition implies that no continuing
                  // branch's condition holds, that is, whenever it would stop, no other branch
                  // would continue.
                  if (stopFilter.implies(notContinueFilter)) {
                    fork.removeBranch(branch);
                  }
                }
              }
            }
          }
          else {
            // Check each of the branches for extraneous stops.
            List stopBranches = null;
            Filter stopFilter = Filter.FALSE;
            for (int j = 0; j < numBranches; ++j) {
              Branch branch = fork.getBranch(j);
              Filter filter = getStopOnConditionFilter(branch);
              if (filter != null) {
                if (stopBranches == null) {
                  stopBranches = new ArrayList();
                }
                stopBranches.add(branch);
                stopFilter = Filter.orFilters(stopFilter, filter);
              }
            }

            if (stopBranches != null) {
              // Remove the branches which contain only conditions and a
              // stop element. If all of the branches in the fork were of
              // that kind, collapse the fork into a stop.
              int numStopBranches = stopBranches.size();
              for (int j = 0; j < numStopBranches; ++j) {
                fork.removeBranch((Branch) stopBranches.get(j));
              }
              // Every branch was a stop branch, so the emptied fork is replaced by a stop.
              if (numStopBranches == numBranches) {
                Element stop = new StopElement();
                annotateSyntheticElement(stop, fork, "extraneousStops",
                                         "allStopForkStop");
                pBranch.replaceElementAt(stop, icur);
              }

              // Otherwise put a condition that none of the stop conditions
              // holds before the fork.
              else if (stopFilter != Filter.FALSE) {
                Filter filter = stopFilter.negate();
                ConditionElement condition = new ConditionElement(filter);
                annotateSyntheticElement(condition, fork, "extraneousStops",
                                         "nonStopCondition");
                pBranch.insertElementAt(condition, icur);
                // Skip past the inserted condition so the fork keeps its place in the count.
                ++icur;
              }
            }
          }
        }
      }
    }
  }

  //-------------------------------------
  /**
   * Collects the combined condition filter of the leading conditions of a
   * branch, as a stop filter if a stop follows them and as a continue
   * filter otherwise.
   */
  static void getConditionFilter(Branch pBranch, Map pStopFilters,
                                 List pContinueFilters)
    throws ProcessException
  {
    if (pBranch == null) {
      return;
    }
    // Leading conditions and condition-only forks are ANDed. A branch ending without a stop, or
    // reaching any other element, counts as continuing.
    Filter currentFilter = Filter.TRUE;
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      if (element instanceof ConditionElement) {
        Filter filter = ((ConditionElement) element).getFilter();
        currentFilter = Filter.andFilters(currentFilter, filter);
      }
      else if (element instanceof Fork) {
        Filter filter = getConditionOnlyForkFilter((Fork) element);
        if (filter == null) {
          pContinueFilters.add(currentFilter);
          return;
        }
        currentFilter = Filter.andFilters(currentFilter, filter);
      }
      else if (element instanceof StopElement) {
        // The map is keyed by branch so that the branch can be removed from the fork later.
        pStopFilters.put(pBranch, currentFilter);
        return;
      }
      else {
        pContinueFilters.add(currentFilter);
        return;
      }
    }
    pContinueFilters.add(currentFilter);
  }

  //-------------------------------------
  /**
   * Returns the combined condition filter of a branch which consists only
   * of conditions and condition-only forks followed by a stop, or null for
   * any other branch.
   *
   * @param pBranch Input branch to be analyzed
   * @return Filter
   * @throws ProcessException
   *            For some illegal operations on the branch.
   */
  static Filter getStopOnConditionFilter(Branch pBranch)
    throws ProcessException
  {
    if (pBranch == null) {
      return null;
    }
    Filter stopFilter = Filter.TRUE;
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      if (element instanceof ConditionElement) {
        Filter filter = ((ConditionElement) element).getFilter();
        stopFilter = Filter.andFilters(stopFilter, filter);
      }
      else if (element instanceof Fork) {
        Filter filter = getConditionOnlyForkFilter((Fork) element);
        if (filter == null) {
          return null;
        }
        stopFilter = Filter.andFilters(stopFilter, filter);
      }
      else if (element instanceof StopElement) {
        return stopFilter;
      }
      else {
        return null;
      }
    }
    // A branch that runs out of elements without a stop is not a stop branch.
    return null;
  }

  //-------------------------------------
  /**
   * This method checks weather a particular fork has only condition
   * elements in its branches. If so it returns the combined filter, and
   * otherwise it returns null.
   *
   * @param pFork Input Fork object.
   * @return new filter or null if not present
   * @throws ProcessException if the filters cannot be combined
   */
  static Filter getConditionOnlyForkFilter(Fork pFork)
    throws ProcessException
  {
    if (pFork == null) {
      return null;
    }
    // The result is the OR over branches of the AND of each branch's conditions. An empty fork
    // gives FALSE, and a branch with no elements gives TRUE.
    Filter forkFilter = Filter.FALSE;
    int numBranches = pFork.getNumBranches();
    for (int i = 0; i < numBranches; ++i) {
      Branch branch = pFork.getBranch(i);
      Filter branchFilter = Filter.TRUE;
      int numElements = branch.getNumElements();
      for (int j = 0; j < numElements; ++j) {
        Element element = branch.getElement(j);
        if (element instanceof ConditionElement) {
          Filter filter = ((ConditionElement) element).getFilter();
          branchFilter = Filter.andFilters(branchFilter, filter);
        }
        else if (element instanceof Fork) {
          Filter filter = getConditionOnlyForkFilter((Fork) element);
          if (filter == null) {
            return null;
          }
          branchFilter = Filter.andFilters(branchFilter, filter);
        }
        else {
          return null;
        }
      }
      forkFilter = Filter.orFilters(forkFilter, branchFilter);
    }
    return forkFilter;
  }

  //-------------------------------------
  /**
   * This function tags all the elements in the Process definition with
   * their respective unique Ids. Elements without a PDL Id get a synthetic
   * one.
   *
   * @param pSegment Input segment
   */
  static void assignElementIds(Segment pSegment)
  {
    // The segment must not be null here, unlike in the earlier passes.
    Branch topBranch = pSegment.getBranch();
    topBranch.setId(TOP_BRANCH_ID);
    assignElementIds(topBranch, "");
  }

  //-------------------------------------
  /**
   * This is the routne which does a depth wise pdl tagging of different
   * pdlEids to all elements and sub elements. Each elements are tagged one
   * over the other and recursively.
   *
   * @param pBranch Branch of Pdl
   * @param pBranchPrefix Prefix on the branch being encountered.
   */
  static void assignElementIds(Branch pBranch, String pBranchPrefix)
  {
    // The counter advances only for elements without a PDL id, so synthetic numbering skips
    // elements that have one. For example, two unnamed top elements get 1s and 2s, and an unnamed
    // first branch of fork 2s gets 2s.1s, with elements 2s.1s.1s and so on.
    int syntheticElementId = ID_START_INDEX;
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      String elementId = element.getPDLId();
      if (elementId == null) {
        elementId = pBranchPrefix + syntheticElementId +
          SYNTHETIC_ID_POSTFIX;
        ++syntheticElementId;
      }
      element.setId(elementId);

      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        // Branch numbering restarts at 1 for each fork.
        int syntheticBranchId = ID_START_INDEX;
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          String branchId = branch.getPDLId();
          if (branchId == null) {
            branchId = elementId + ID_SEPARATOR + syntheticBranchId +
              SYNTHETIC_ID_POSTFIX;
            ++syntheticBranchId;
          }
          branch.setId(branchId);
          assignElementIds(branch, branchId + ID_SEPARATOR);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function does the automatic registration of elements in a
   * particular segment.
   *
   * @param pSegment Segmentof Pdl.
   */
  static void registerElements(Segment pSegment)
  {
    registerElements(pSegment.getBranch(), pSegment);
  }

  //-------------------------------------
  /**
   * This function runs through the entire set of elements in a branch
   * (depth first) and registers them with the segment.
   *
   *
   * @param pBranch The input branch which needs to be registered
   * @param pSegment The segment where the registration has to be done.
   */
  static void registerElements(Branch pBranch, Segment pSegment)
  {
    int numElements = pBranch.getNumElements();
    for (int i = 0; i < numElements; ++i) {
      Element element = pBranch.getElement(i);
      // Each element is registered with the branch that holds it, in depth-first order.
      pSegment.addElement(element, pBranch);

      if (element instanceof Fork) {
        Fork fork = (Fork) element;
        int numBranches = fork.getNumBranches();
        for (int j = 0; j < numBranches; ++j) {
          Branch branch = fork.getBranch(j);
          registerElements(branch, pSegment);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This function is one of the terminal function which assign jump targets
   * IDs to elements which need to jump from one place to other.
   *
   * @param pSegment Input Segment
   * @param pJumpTargets Jump Targets
   */
  static void assignJumpTargetIds(Segment pSegment, Map pJumpTargets)
  {
    // With no jumps, there is nothing to assign.
    if ((pSegment == null) || pJumpTargets.isEmpty()) {
      return;
    }

    for (Iterator iter = pJumpTargets.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      Element target = (Element) entry.getKey();
      List jumpPDLIds = (List) entry.getValue();
      // The target may be a synthetic element, so its id comes from assignElementIds.
      String targetId = target.getId();
      int numJumpElements = jumpPDLIds.size();
      for (int i = 0; i < numJumpElements; ++i) {
        String jumpPDLId = (String) jumpPDLIds.get(i);
        // Jump elements keep their PDL id as their id, and they must already be registered for
        // this lookup.
        JumpElement jump =
          (JumpElement) pSegment.getElement(jumpPDLId);
        jump.setTargetId(targetId);
      }
    }
  }
}
