package atg.process.definition;

/**
 * This class provides constants that may be used by a caller of the setAttribute method
 * of Element. These constants document well known attributes and their expected values.
 *
 */
public interface ElementAttributeConstants {

  /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ElementAttributeConstants.java#2 $$Change: 651448 $" */
  public static final String  CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ElementAttributeConstants.java#2 $$Change: 651448 $";

  //--------------------------------------
  // system defined Element Attributes
  //--------------------------------------

  /**
   * Marks a synthetic element as being synthetic and associated with a "family" of synthetic elements.
   * The value of this attribute should be a string containing one of:
   *
   *   FAMILY_IMPLICIT_PDL_ELEMENTS
   *   FAMILY_EMPTY_BRANCHES_AND_FORKS
   *   FAMILY_ABSOLUTE_TIME_WAITS
   *   FAMILY_FIRST_DATE_RANGE_CONDITION
   *   FAMILY_FIRST_TIME_RANGE_CONDITION
   *   FAMILY_RANDOMIZED_FORKS
   *   FAMILY_SAME_EVENT_FORKS
   *   FAMILY_TERMINAL_ACTIONS
   *   FAMILY_EXTRANEOUS_STOPS
   *
   * or any application defined family string.
   *
   */
  public static final String SYNTHETIC_ELEMENT_FAMILY = "syntheticElementFamily";

  /**
   * Marks the type of a synthetic element within its family of synthetic elements.
   */
  public static final String SYNTHETIC_ELEMENT_TYPE = "syntheticElementType";

  /**
   * The pdl id of any synthetic element that should be considered as originating from the
   * element with this pdl id. This attribute is only used if the synthetic element
   * itself cannot be uniquely assigned to an origin element.
   *
   * By passing the originating element as an argument to <code>annotateSyntheticElement</code> it is
   * generally not necessary (and not desirable) to explicitly populate this attribute.
   * The <code>annotateSyntheticElement</code> utility routine annotates the element with
   * the pdlId of the originating element.
   *
   */
  public static final String SYNTHETIC_ORIGINATING_PDL_ID = "syntheticOriginatingPDLId";


  //--------------------------------------
  // A family of elements for when the user omits all conditions.
  //--------------------------------------

  public static final String FAMILY_IMPLICIT_PDL_ELEMENTS = "implicitPDLElements";

  /**
   * When a label with no elements is found by the PDL parser, a branch is added to the process
   * definition with a single "stop" condition. Instances of this family of synthetic elements
   * are marked with the name of the PDL label where the initial branch was found.
   */
  public static final String TYPE_IMPLICIT_TOP_BRANCH = "implicitTopBranch";


  /**
   * When a top level branch is associated with an omitted condition. Instances of this family of
   * synthetic elements are marked with the name of the PDL label where the element was found.
   */
  public static final String TYPE_IMPLICIT_OTHERWISE_CONDITION = "implicitOtherwiseCondition";


  //--------------------------------------
  // A family of elements for empty branches and forks
  //--------------------------------------

  public static final String FAMILY_EMPTY_BRANCHES_AND_FORKS = "emptyBranchesAndForks";

  /**
   * A synthetic element inserted at the top of a branch that is initially empty.
   */
  public static final String TYPE_EMPTY_BRANCH_CONDITION = "emptyBranchCondition";

  /**
   * A synthetic element inserted into a branch of a fork that contains no elements.
   */
  public static final String TYPE_EMPTY_FORK_BRANCH = "emptyForkBranch";

  /**
   * A synthetic element inserted into a fork that is initially empty.
   */
  public static final String TYPE_EMPTY_FORK_CONDITION = "emptyForkCondition";


  //--------------------------------------
  // A family of absolute time wait elements inserted
  // to simulate scheduling and the update interval.
  //--------------------------------------

  public static final String FAMILY_ABSOLUTE_TIME_WAITS = "absoluteTimeWaits";

  /**
   * A synthetic absolute time element that is inserted at the top of an older definition
   * where a scheduling time wait has been implicitly simulated by virtue of the
   * segment scheduling date and the segment update interval.
   */
  public static final String TYPE_BEFORE_ABSOLUTE_TIME_CONDITION = "beforeAbsoluteTimeCondition";



  //--------------------------------------
  // A family of synthetic elements that are added to support
  //  single time-range wait elements. Note that this is different from
  //  the first DateRangeCondition which appears in the segment definition.
  //--------------------------------------

  public static final String FAMILY_FIRST_DATE_RANGE_CONDITION = "firstDateRangeCondition";


  /**
   * A synthetic fork added to the top of the definition when a single time or date range
   * wait element is added for backward compatibility with older scheduling.
   */
  public static final String TYPE_DATE_RANGE_TOP_BRANCH = "dateRangeTopBranch";

  /**
   * A date range Condition inserted at the top of a global fork to route subjects out of the process
   * if they are past the global end condition.
   */

  public static final String TYPE_DATE_RANGE_BEFORE_END_CONDITION = "dateRangeBeforeEndCondition";


  /**
   * The fork inserted when a single time or date range
   * wait element is added for backward compatibility with older scheduling.
   */
  public static final String TYPE_DATE_RANGE_FORK1 = "dateRangeFork1";



  /**
   * The DateRangeCondition that directs incoming subjects to the wait
   * element that corresponds to the "real" time or date range element in the pdl.
   */
  public static final String TYPE_DATE_RANGE_FORK1_BRANCH1 = "dateRangeFork1Branch1";

  /**
   * A date range Condition inserted at the top of a global fork to route subjects back out of the global
   * branch if they are before the global start condition.
   */

  public static final String TYPE_DATE_RANGE_BEFORE_START_CONDITION = "dateRangeBeforeStartCondition";


  /**
   * A wait element that delays a subject until the start of the global time range, if the subject
   * has arrived early.
   */

  public static final String TYPE_DATE_RANGE_START_TIME_WAIT = "dateRangeStartTimeWait";


   /**
    * The secondary branch of the first fork resumes the subject at the first element after
    * the original date/time range element.
    */
  public static final String TYPE_DATE_RANGE_FORK1_BRANCH2 = "dateRangeFork1Branch2";


  /**
   * A date range condition that routes the subject past the date range wait element, if the subject
   * has arrived too late during the date range.
   */
  public static final String TYPE_DATE_RANGE_AFTER_START_CONDITION = "dateRangeAfterStartCondition";


  /**
   * The second fork added to handle the case where the subject may be in the middle of a
   * date-time range when arriving at the top of the segment.
   */
  public static final String TYPE_DATE_RANGE_FORK2 = "dateRangeFork2";


  /**
   * The secondary branch of the date/time range fork that delays subjects
   * that arrive during the range until the end of the range
   */
  public static final String TYPE_DATE_RANGE_FORK2_BRANCH2 = "dateRangeFork2Branch2";

  /**
   * A list of elements copied into the segment of incoming mid branch subjects that
   * delay them until the end of the range.
   */
  public static final String TYPE_DATE_RANGE_END_TIME_WAIT = "dateRangeEndTimeWait";



  //--------------------------------------
  // A family of synthetic elements added when a time
  // range wait element is invoked into the main segment.
  //--------------------------------------

  public static final String FAMILY_FIRST_TIME_RANGE_CONDITION = "firstTimeRangeCondition";

  /**
   * A synthetic fork added to the top of the definition when a single time or date range
   * wait element is added for backward compatibility with older scheduling.
   */
  public static final String TYPE_TIME_RANGE_TOP_BRANCH = "timeRangeTopBranch";


  /**
   * A synthetic wait added to the top of the definition when a single time
   * wait element is added for backward compatibility with older scheduling.
   */
  public static final String TYPE_TIME_RANGE_START_TIME_WAIT = "timeRangeStartTimeWait";


  /**
   * The fork inserted when a single time
   * wait element is added for backward compatibility with older scheduling.
   */
  public static final String TYPE_TIME_RANGE_FORK1 = "timeRangeFork1";


   /**
    * The secondary branch of the first fork resumes the subject at the first element after
    * the original time range element.
    */
  public static final String TYPE_TIME_RANGE_FORK1_BRANCH2 = "timeRangeFork1Branch2";


  /**
   * A synthetic absolute time wait that defers the subject until the end of the time
   * range wait element.
   */
  public static final String TYPE_TIME_RANGE_END_TIME_WAIT = "timeRangeEndTimeWait";


  //--------------------------------------
  // A family of forks that have been randomized
  //--------------------------------------

  public static final String FAMILY_RANDOMIZED_FORKS = "randomizedForks";

  /**
   * A synthetic action element inserted just before a randomized fork
   * that assigns a random value to the subject.
   */
  public static final String TYPE_ASSIGN_RANDOM_VALUE_ACTION = "assignRandomValueAction";

  /**
   * The synthetic condition elements at the top of a randomized fork that are based on the computed random value.
   */
  public static final String TYPE_RANDOM_VALUE_CONDITION = "randomValueCondition";


  //--------------------------------------
  // A family of forks that have been created in order to
  // design around event waits that occur more than once
  // within a segment.
  //
  //--------------------------------------

  public static final String FAMILY_SAME_EVENT_FORKS = "sameEventForks";



  /**
   * A synthetic wait element that is copied into multiple forks so that each branch can
   * filter and move the incoming subjects to the correct branch without the need to handle recurring events.
   */
  public static final String TYPE_COMMON_EVENT_WAIT = "commonEventWait";

  /**
   * A synthetic condition element that is used to direct the subject to the appropriate
   * copy of the duplicated wait element.
   */
  public static final String TYPE_COMMON_EVENT_CONDITION = "commonEventCondition";



  //--------------------------------------
  // A family of actions that have been marked as "terminal".
  // In some cases, the conditions after them may be unreachable
  // because of an immediately terminal action.
  //--------------------------------------

  public static final String FAMILY_TERMINAL_ACTIONS = "terminalActions";

  /**
   * A synthetic StopElement that has been added after an action
   * that has been marked "terminal".
   */
  public static final String TYPE_AFTER_TERMINAL_ACTION_STOP = "afterTerminalActionStop";



  //--------------------------------------
  // A family of stop elements that are determined to be
  // extraneous because they are either at the top level or
  // because they immediately follow a terminal action
  // or because they fall at the end of an otherwise unterminated
  // segment.
  //--------------------------------------

  public static final String FAMILY_EXTRANEOUS_STOPS = "extraneousStops";

   /**
    * A synthetic StopElement that replaces a top level stop element in
    * the case where the segment has an absolute time wait at the top.
    */
  public static final String TYPE_ALL_STOP_FORK_STOP = "allStopForkStop";


    /**
     * A condition element that replaces a top level stop element that immediately follows
     * a large condition element in the top branch.
     */
  public static final String TYPE_NON_STOP_CONDITION = "nonStopCondition";




}
