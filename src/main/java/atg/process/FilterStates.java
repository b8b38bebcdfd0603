package atg.process;

import atg.process.filter.Filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A FilterStates organizes, for a specific process and object, the
 * filters that are either in the individual or collective state, and
 * associates filters with the values of their states.
 *
 * @see Filter
 * 
 */
public class FilterStates {
  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------

  /**
   * Revision string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/FilterStates.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // Properties
  //-------------------------------------------------------------------------

  /**
   * The name of the process for the object
   */
  String mProcessName;

  /**
   * The modification time of the object
   */
  long mModificationTime;

  /**
   * The name of the segment that the object belongs to
   */
  String mSegmentName;

  /**
   * All the filters involved
   */
  Set mFilters = new HashSet ();

  /**
   * The filters in the individual state
   */
  Set mIndividualFilters = new HashSet ();

  /**
   * The filters in the collective state
   */
  Set mCollectiveFilters = new HashSet ();

  /**
   * A map from filters to the names of the individual states they are in
   */
  Map mIndividualStates = new HashMap ();

  /**
   * A map from filters to the names of the collective states they are in
   */
  Map mCollectiveStates = new HashMap ();

  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a FilterStates for an object with the specified values of
   * all its relevant properties, and no filters.
   *
   * @param pProcessName the object's process name
   * @param pModificationTime the object's modification time
   * @param pSegmentName the object's segment name
   */
  public FilterStates (String pProcessName, long pModificationTime,
                       String pSegmentName) {
    
    // A new instance has empty filter sets and state maps; filters appear only through the add
    // methods.
    setProcessName (pProcessName);
    setModificationTime (pModificationTime);
    setSegmentName (pSegmentName);
  }

  //-------------------------------------------------------------------------
  // Property accessors
  //-------------------------------------------------------------------------

  /**
   * Returns the process name.
   *
   * @return the process name
   */
  public String getProcessName () {
    return mProcessName;
  }

  /**
   * Sets the process name.
   * 
   * @param pProcessName the value of the process name
   */
  public void setProcessName (String pProcessName) {

    mProcessName = pProcessName;
  }

  /**
   * Returns the modification time.
   * 
   * @return the modification time
   */
  public long getModificationTime () {

    return mModificationTime;
  }

  /**
   * Sets the modification time.
   *
   * @param pModificationTime the value of the modification time
   */
  public void setModificationTime (long pModificationTime) {

    mModificationTime = pModificationTime;
  }

  /**
   * Returns the name of the segment this is associated with.
   * 
   * @return the name of the segment
   */
  public String getSegmentName () {

    return mSegmentName;
  }

  /**
   * Sets the name of the segment this is associated with.
   * 
   * @param pSegmentName the name of the segment
   */
  public void setSegmentName (String pSegmentName) {
    mSegmentName = pSegmentName;
  }

  //-------------------------------------------------------------------------
  // Filter/state info
  //-------------------------------------------------------------------------

  /**
   * Returns all the relevant filters, both individual and collective.
   * 
   * @return the set of all filters
   */
  public Set getFilters () {

    return mFilters;
  }

  /**
   * Returns all the relevant filters.
   * 
   * @param pIndividual whether to get individual filters
   * @param pCollective whether to get collective filters
   * @return the set of filters
   */
  public Set getFilters (boolean pIndividual, boolean pCollective) {

    // Both flags false falls through to the collective set, the same as collective only. The live
    // internal sets are returned, so a caller that modifies them changes this object.
    if (pIndividual && pCollective)
      return mFilters;
    else if (pIndividual)
      return mIndividualFilters;
    else
      return mCollectiveFilters;
  }

  /**
   * Returns the set of individual states that the specified filter
   * is in.
   * 
   * @param pFilter the filter of interest
   * @return the set of individual states that the filter is in
   */
  public Set getIndividualStates (Filter pFilter) {

    // Null for a filter that was never added in an individual state. Callers must check for it
    // before iterating.
    return (Set)mIndividualStates.get (pFilter);
  }

  /**
   * Returns the set of collective states that the specified filter
   * is in.
   * 
   * @param pFilter the filter of interest
   * @return the set of collective states that the filter is in
   */
  public Set getCollectiveStates (Filter pFilter) {

    // Null for a filter with no collective state recorded.
    return (Set)mCollectiveStates.get (pFilter);
  }

  /**
   * Records the fact that the specified filter is in the specified
   * individual state.
   * 
   * @param pFilter the filter of interest
   * @param pState the state it is in
   */
  public void addIndividualState (Filter pFilter, String pState) {

    // A filter may be both individual and collective. mFilters holds the union of the two as long
    // as filters are added only through these methods, since both add to it.
    mFilters.add (pFilter);
    mIndividualFilters.add (pFilter);
    // The state set is created on first use for a filter. Adding the same state again leaves a
    // single entry.
    Set states = (Set)mIndividualStates.get (pFilter);
    if (states == null) {
      states = new HashSet ();
      mIndividualStates.put (pFilter, states);
    }
    // pState is stored as given; a null state would be kept as an element.
    states.add (pState);
  }

  /**
   * Records the fact that the specified filter is in the specified
   * collective state.
   * 
   * @param pFilter the filter of interest
   * @param pState the state it is in
   */
  public void addCollectiveState (Filter pFilter, String pState) {

    // Same bookkeeping as addIndividualState, on the collective side.
    mFilters.add (pFilter);
    mCollectiveFilters.add (pFilter);
    Set states = (Set)mCollectiveStates.get (pFilter);
    if (states == null) {
      states = new HashSet ();
      mCollectiveStates.put (pFilter, states);
    }
    states.add (pState);
  }

  /**
   * Returns a String representation of this object, for debugging.
   * 
   * @return a String representation
   */
  public String toString () {

    // Prints the state maps rather than the filter sets. Every add records a state, so no added
    // filter is missing from the output.
    return "FilterStates[" + getProcessName () + "," +
    getModificationTime () + "," + getSegmentName () + "," +
    mIndividualStates + "," + mCollectiveStates + "]";
  }
}
