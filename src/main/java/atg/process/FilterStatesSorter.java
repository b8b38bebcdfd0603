package atg.process;

import java.util.Comparator;

/**
 * A FilterStatesSorter sorts FilterStates in decreasing priority
 * order.
 * 
 */
class FilterStatesSorter implements Comparator {

  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------

  /**
   * Revision string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // Properties
  //-------------------------------------------------------------------------

  /**
   * Name of process to sort only for, or null for sorting for all processes.
   */
  String mProcessName = null;

  /**
   * The process manager that created this sorter
   *
   * @see #compare
   */
  ProcessManagerService mProcessManager;

  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a sorter for the specified process manager and for all
   * processes.
   *
   * @param pProcessManager the process manager that created this
   */
  public FilterStatesSorter (ProcessManagerService pProcessManager) {

    mProcessManager = pProcessManager;
  }

  /**
   * Constructs a sorter for the specified process manager and process.
   *
   * @param pProcessName the process name
   * @param pProcessManager the process manager that created this 
   */
  public FilterStatesSorter (String pProcessName,
                             ProcessManagerService pProcessManager) {

    this (pProcessManager);
    mProcessName = pProcessName;
  }

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  /**
   * Compares two FilterStates, which must be for the same object.
   * Returns their relative order: negative for o1 before o2, positive
   * for o1 after o2.  The sorting action is determined by comparing
   * the FilterStates' segment priorities.
   *
   * @param pObject1 the first object to compare
   * @param pObject2 the second object to compare
   * @return the comparison
   */
  public int compare (Object pObject1, Object pObject2) {

    // Both arguments must be FilterStates. A null process name on the first one throws
    // NullPointerException here.
    FilterStates state1 = (FilterStates)pObject1;
    FilterStates state2 = (FilterStates)pObject2;
    String processName1 = state1.getProcessName ();
    String processName2 = state2.getProcessName ();
    // States of different processes compare as equal (0). So do states of any process other than
    // mProcessName when it is set, so only one process's states are ordered by priority.
    if (! processName1.equals (processName2))
      return 0;

    if (mProcessName != null) {
      if (! processName1.equals (mProcessName))
        return 0;
    }
    try {
      String segmentName1 = state1.getSegmentName ();
      String segmentName2 = state2.getSegmentName ();
      SegmentInfo segmentInfo1 = 
        mProcessManager.getSegmentInfo (processName1, segmentName1);
      SegmentInfo segmentInfo2 =
        mProcessManager.getSegmentInfo (processName2, segmentName2);
      // Higher priority comes first. Priority 5 for state1 and 2 for state2 gives 2 - 5 = -3, so
      // state1 sorts before state2.
      return segmentInfo2.getPriority () - segmentInfo1.getPriority ();
    }
    catch (ProcessException e) {
      // A failed segment lookup is logged and treated as equal, so it does not abort the sort.
      if (mProcessManager.isLoggingError ())
        mProcessManager.logError (e);
      return 0;
    }
  }
}
