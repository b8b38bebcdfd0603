package atg.workflow;

import java.util.Arrays;
import java.util.Comparator;

/**
 * TaskQueryOptions is an information-hiding class for encoding arguments to
 * task queries.
 */
public class TaskQueryOptions {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/TaskQueryOptions.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  String mProcessName;
  String mSegmentName;
  String[] mTaskElementIds;
  Comparator mSorter;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructor with a sorter
   */
  public TaskQueryOptions(Comparator pSorter) {
    // Leaves the process name, segment name and task element ids null.
    setSorter(pSorter);
  }

  /**
   * Constructor with a process name
   */
  public TaskQueryOptions(String pProcessName) {
    // The segment name, task element ids and sorter stay null.
    setProcessName(pProcessName);
  }

  /**
   * Constructor with a process name and sorter
   */
  public TaskQueryOptions(String pProcessName, Comparator pSorter) {
    // Chains to the process-name constructor so that the name is set before the sorter.
    this(pProcessName);
    setSorter(pSorter);
  }

  /**
   * Constructor with a process and segment name
   */
  public TaskQueryOptions(String pProcessName,
                          String pSegmentName)
  {
    setProcessName(pProcessName);
    setSegmentName(pSegmentName);
  }

  /**
   * Constructor with a process and segment name and sorter
   */
  public TaskQueryOptions(String pProcessName,
                          String pSegmentName,
                          Comparator pSorter)
  {
    this(pProcessName, pSegmentName);
    setSorter(pSorter);
  }

  /**
   * Constructor with process, segment, and single task element id
   */
  public TaskQueryOptions(String pProcessName,
                          String pSegmentName,
                          String pTaskElementId)
  {
    setProcessName(pProcessName);
    setSegmentName(pSegmentName);
    // Wraps the id in a one-element array. A null id gives an array holding null, not a null
    // array.
    setTaskElementIds(new String[] {pTaskElementId});
  }

  /**
   * Constructor with process, segment, single task element id and sorter
   */
  public TaskQueryOptions(String pProcessName,
                          String pSegmentName,
                          String pTaskElementId,
                          Comparator pSorter)
  {
    this(pProcessName, pSegmentName, pTaskElementId);
    setSorter(pSorter);
  }

  /**
   * Constructor that specifies the process, segment, and list of task element
   * ids.
   */
  public TaskQueryOptions(String pProcessName,
                          String pSegmentName,
                          String[] pTaskElementIds)
  {
    setProcessName(pProcessName);
    setSegmentName(pSegmentName);
    // The caller's array is stored as given; later changes to it show through getTaskElementIds.
    setTaskElementIds(pTaskElementIds);
  }

  /**
   * Constructor that specifies the process, segment, and list of element ids
   * and a sorter.
   */
  public TaskQueryOptions(String pProcessName,
                          String pSegmentName,
                          String[] pTaskElementIds,
                          Comparator pSorter)
  {
    this(pProcessName, pSegmentName, pTaskElementIds);
    setSorter(pSorter);
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * Explicitly sets the process name to query
   * @param pProcessName the process name
   */
  public void setProcessName(String pProcessName) {
    mProcessName = pProcessName;
  }

  /**
   * Returns the process name
   */
  public String getProcessName() {
    return mProcessName;
  }

  /**
   * Explicitly sets the segment name to query
   * @param pSegmentName the segment name
   */
  public void setSegmentName(String pSegmentName) {
    mSegmentName = pSegmentName;
  }

  /**
   * Returns the segment name
   */
  public String getSegmentName() {
    return mSegmentName;
  }

  /**
   * Returns an array of task element ids to query, or null
   */
  public String[] getTaskElementIds() {
    return mTaskElementIds;
  }

  /**
   * Sets the array of task element ids to query
   */
  public void setTaskElementIds(String[] pTaskElementIds) {
    // The array is kept by reference and getTaskElementIds returns the same array.
    mTaskElementIds = pTaskElementIds;
  }

  /**
   * Returns the sorter, or null
   */
  public Comparator getSorter() {
    return mSorter;
  }

  /**
   * Sets the sorter
   */
  public void setSorter(Comparator pSorter) {
    mSorter = pSorter;
  }

  //-------------------------------------
  // overloaded java.lang.Object
  //-------------------------------------

  /**
   * Returns a debugging view of task query options
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("TaskQueryOptions[processName=");
    buf.append(getProcessName());
    buf.append(",segmentName=");
    buf.append(getSegmentName());
    buf.append(",taskElementIds=");
    // A null array prints as "null". Otherwise Arrays.asList prints the ids instead of the array's
    // identity.
    if (getTaskElementIds() == null)
      buf.append(getTaskElementIds());
    else
      buf.append(Arrays.asList(getTaskElementIds()));
    buf.append(",sorter=");
    buf.append(getSorter());
    buf.append("]");
    return buf.toString();
  }
}
