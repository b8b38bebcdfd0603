package atg.process;

import atg.process.statemachine.StateMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory copy of data about a segment of a process.
 */
public class SegmentInfo {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/SegmentInfo.java#2 $$Change: 651448 $";    

  //-------------------------------------
  // Properties
  //-------------------------------------
  
  //---------------------------------------------
  // property: SegmentName
  String mSegmentName;
  /**
   * @return state-machine segment that this instance represents.
   **/
  public String getSegmentName() { return mSegmentName; }
  /**
   * Set value of segmentName property.
   * @beaninfo bound: true
   * @param pSegmentName new state-machine segment
   **/
  public void setSegmentName(String pSegmentName) {
    mSegmentName = pSegmentName;
  }

  //---------------------------------------------
  // property: Priority
  int mPriority;
  /**
   * @return segment's priority
   **/
  public int getPriority() { return mPriority; }
  /**
   * Set value of priority property.
   * @param pPriority new segment priority value
   **/
  public void setPriority(int pPriority) {
    mPriority = pPriority;
  }

  //---------------------------------------------
  // property: RetainAfterStop
  boolean mRetainAfterStop;
  /**
   * Returns true if state of subject in this segment should be retained when the segment is stopped.
   * @return true if state of subject in this segment should be retained when the segment is stopped
   */
  public boolean getRetainAfterStop() { return mRetainAfterStop; }
  /**
   * Set value of retainAfterStop property.
   * @param pRetainAfterStop new segment retain-after-stop value
   */
  public void setRetainAfterStop(boolean pRetainAfterStop) {
    mRetainAfterStop = pRetainAfterStop;
  }

  //---------------------------------------------
  // property: MigrateSubjects
  boolean mMigrateSubjects = true;
  /**
   * Returns true if subjects should be migrated into this segment.
   * @return true if subjects should be migrated into this segment.
   */
  public boolean getMigrateSubjects() { return mMigrateSubjects; }
  /**
   * Set value of migrateSubjects property.
   * @param pMigrateSubjects new segment migrate-subjects value
   */
  public void setMigrateSubjects(boolean pMigrateSubjects) {
    mMigrateSubjects = pMigrateSubjects;
  }

  //---------------------------------------------
  // property: MigrateFrom
  List mMigrateFrom = new ArrayList();
  /**
   * Returns a list of segment names that subjects can be migrated from to this segment.
   * @return a list of segment names that subjects can be migrated from to this segment.
   */
  public List getMigrateFrom() { return mMigrateFrom; }
  /**
   * Set value of migrateFrom property.
   * @param pMigrateFrom new list of segments subjects can be migrated from
   */
  public void setMigrateFrom(List pMigrateFrom) {
    // Stores the caller's list itself, and the getter returns that same list. Changes made through
    // either reference are shared, and passing null replaces the default empty list.
    mMigrateFrom = pMigrateFrom;
  }

  //---------------------------------------------
  // property: StateMachine
  StateMachine mStateMachine;
  /**
   * @return copy of StateMachine for this segment
   **/
  public StateMachine getStateMachine() { return mStateMachine; }
  /**
   * Set value of stateMachine property.
   * @param pStateMachine new StateMachine for this segment
   **/
  public void setStateMachine(StateMachine pStateMachine) {
    mStateMachine = pStateMachine;
  }

  //---------------------------------------------
  // property: MigrationTimes
  List mMigrationTimes = null;
  /**
   * List of definition modification times for which the segment's state-machine should be migrated
   * @return list of definition modification times for which the segment's state machine should be migrated
   */
  public List getMigrationTimes() { return mMigrationTimes; }
  /**
   * Set value of migrationTimes property
   * @param pMigrationTimes new list of migration dates
   */
  public void setMigrationTimes(List pMigrationTimes) {
    mMigrationTimes = pMigrationTimes;
  }
  /**
   * Adds a new migration time
   * @param pModificationTime modification time of definition whose state machine should be migrated
   */
  public void addMigrationTime(long pModificationTime) {
    // The list is created on first add. Until then it stays null, and the remove and lookup
    // methods below treat null as "no migration times".
    if (mMigrationTimes == null)
      mMigrationTimes = new ArrayList();
    // Boxed so that contains and remove match entries by value. Adding the same time twice keeps
    // two entries.
    mMigrationTimes.add(new Long(pModificationTime));
  }
  /**
   * Removes a migration time
   * @param pModificationTime modification time to remove
   */
  public boolean removeMigrationTime(long pModificationTime) {
    if (mMigrationTimes == null)
      return false;
    // Removes only the first equal entry. If a time was added twice, isMigrationTime stays true
    // until it has been removed twice.
    return mMigrationTimes.remove(new Long(pModificationTime));
  }
  /**
   * Returns true if the definition with the input modification time
   * needs to be migrated.
   * @param pModificationTime modification time of the definition
   * @return true if the definition with the input modification time needs to be migrated
   */
  public boolean isMigrationTime(long pModificationTime) {
    if (mMigrationTimes == null)
      return false;
    return mMigrationTimes.contains(new Long(pModificationTime));
  }

  //---------------------------------------------
  // property: MigrationStateMachines
  Map mMigrationStateMachines = new HashMap();
  /**
   * Returns a state machine for the input migration time.  This
   * state machine is used to migrate processes to the current
   * state machine.
   * @param pModificationTime definition modification time
   * @return a state machine for the input migration time
   */
  public StateMachine getMigrationStateMachine(long pModificationTime) {
    // Looked up by the Long's value. Returns null when no state machine was set for this time.
    return (StateMachine) mMigrationStateMachines.get(new Long(pModificationTime));
  }
  /**
   * Sets the state machine for the given migration time.  This
   * state machine is used to migrate processes to the current
   * state machine.
   * @param pModificationTime definition modification time
   * @param pStateMachine State machine to set
   */
  public void setMigrationStateMachine(long pModificationTime, StateMachine pStateMachine) {
    // Replaces any state machine already set for the same time.
    mMigrationStateMachines.put(new Long(pModificationTime), pStateMachine);
  }
  /**
   * Removes the state machine for the given migration time.  This
   * state machine is used to migrate processes to the current
   * state machine.
   * @param pModificationTime definition modification time
   * @return State machine removed
   */
  public StateMachine removeMigrationStateMachine(long pModificationTime) {
    return  (StateMachine ) mMigrationStateMachines.remove(new Long(pModificationTime));
  }


  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Creates a new <code>SegmentInfo</code> instance.
   **/
  public SegmentInfo(String pSegmentName,
                     int pPriority,
                     boolean pRetainAfterStop,
                     boolean pMigrateSubjects,
                     List pMigrateFrom,
                     StateMachine pStateMachine) {
    // Goes through the setters, so a null pMigrateFrom leaves migrateFrom null instead of the
    // default empty list.
    setSegmentName(pSegmentName);
    setPriority(pPriority);
    setRetainAfterStop(pRetainAfterStop);
    setMigrateSubjects(pMigrateSubjects);
    setMigrateFrom(pMigrateFrom);
    setStateMachine(pStateMachine);
  }


  //-------------------------------------
  // The following states don't get locked when a process is being created, 
  // or when multiple-state events are being processes.
  //-------------------------------------
  Set mIndividualStates = new HashSet();
  /**
   * Adds an individual state to the list of individual states
   * @param pStateId state to add
   */
  public void addIndividualState(String pStateId) {
    // A set, so adding the same state id twice has no further effect. The state must be added here
    // before addElementInfos is called for it.
    mIndividualStates.add(pStateId);
  }
  /**
   * Returns true if the input state should be locked during single state event processing
   * @param pStateId state to lock
   * @return true if the input state should be locked during single state event processing
   */
  public boolean isIndividualState(String pStateId) {
    return mIndividualStates.contains(pStateId);
  }
  /**
   * Returns a list of all the individual states.
   * @return a list of all the individual states.
   */
  public Set getIndividualStates() { 
    // Returns the live set. Changes made by the caller change isIndividualState, but they do not
    // update the possible-states maps already built by addElementInfos.
    return mIndividualStates; 
  }
  
  //-------------------------------------
  // The following states don't get locked when a process is being created, 
  // or when single-state events are being processes.
  //-------------------------------------
  Set mCollectiveStates = new HashSet();
  /**
   * Adds a state to the list of collective states
   * @param pStateId state
   */
  public void addCollectiveState(String pStateId) {
    mCollectiveStates.add(pStateId);
  }
  /**
   * Returns true if the state should be locked during multiple-state events processing.
   * @param pStateId state to check
   * @return true if the input state should be locked during multiple-state events processing
   */
  public boolean isCollectiveState(String pStateId) {
    return mCollectiveStates.contains(pStateId);
  }
  /**
   * Returns a list of all the collective states.
   * @return a list of all the collective states.
   */
  public Set getCollectiveStates() { 
    return mCollectiveStates; 
  }
  

  //-------------------------------------
  // Maps state ids to arrays of ProcessElementInfo.  
  //-------------------------------------
  Map mElementInfos = new HashMap();
  /**
   * Sets the element infos for the given state.  The element 
   * info describe what states transitions should be made by
   * processed that are in the given state.
   * @param pStateId state machine state
   * @param pElementInfos list of element infos
   */
  public void addElementInfos(String pStateId, ProcessElementInfo[] pElementInfos) {
    // Whether the state is individual or collective is read now. States classified after this call
    // are never indexed under these element infos. Calling this again for the same state replaces
    // the array here, but the entries added from the earlier array remain in the reverse maps.
    mElementInfos.put(pStateId, pElementInfos);

    // If there's an individual state with these elementInfos, set up the 
    // mapping of individual states for each elementInfo
    // state.
    if (isIndividualState(pStateId)) {
      // pElementInfos must be non-null when the state is individual or collective. Otherwise
      // reading its length fails.
      for (int i=0; i<pElementInfos.length; i++) {
        // Builds the reverse index: element info to the set of individual states whose arrays
        // contain it.
        Set stateIds = (Set)mPossibleIndividualStates.get(pElementInfos[i]); 
        if (stateIds == null) {
          stateIds = new HashSet();
          mPossibleIndividualStates.put(pElementInfos[i], stateIds);
        }
        stateIds.add(pStateId);
      }
    }

    // If there's a collective state with these elementInfos, set up the 
    // mapping of collective states for each elementInfo
    // state.
    if (isCollectiveState(pStateId)) {
      for (int i=0; i<pElementInfos.length; i++) {
        Set stateIds = (Set)mPossibleCollectiveStates.get(pElementInfos[i]); 
        if (stateIds == null) {
          stateIds = new HashSet();
          mPossibleCollectiveStates.put(pElementInfos[i], stateIds);
        }
        stateIds.add(pStateId);
      }
    }
  }
  /**
   * Returns the process element infos for the given state
   * @param pStateId state to return info for
   * @return the process element infos for the given state
   */
  public ProcessElementInfo[] getElementInfos(String pStateId) {
    return (ProcessElementInfo[])mElementInfos.get(pStateId);
  }

  //-------------------------------------
  // Maps elementInfos to a set of states that use it that may require 
  // locking during single-state event processing
  //-------------------------------------
  Map mPossibleIndividualStates = new HashMap();
  /** 
   * Returns the set of single-state state ids applicable to the given 
   * process element info
   * @param pElementInfo process element info
   * @return the set of single-state state ids applicable to the given 
   * process element info 
   */
  public Set getPossibleIndividualStates(ProcessElementInfo pElementInfo) { 
    // Returns the stored set itself, or null when no individual state uses this element info.
    return (Set)mPossibleIndividualStates.get(pElementInfo); 
  }
  /** 
   * Returns the set of single-state state ids applicable to ALL of
   * the given process element infos.
   * @param pElementInfos process element infos
   * @return the set of single-state state ids applicable to the
   * given process element info 
   */
  public Set getPossibleIndividualStates(ProcessElementInfo[] pElementInfos) {
    // Null is the single result for "no common state": no infos, a missing entry, or an empty
    // intersection.
    if (pElementInfos == null || pElementInfos.length == 0)
      return null;

    // With one element the stored set is returned uncopied. Only the multi-element path returns a
    // fresh set.
    if (pElementInfos.length == 1)
      return getPossibleIndividualStates(pElementInfos[0]);

    Set states = getPossibleIndividualStates(pElementInfos[0]);
    if (states == null) 
      return null;

    // Copied so that retainAll does not shrink the set stored in the map.
    states = new HashSet(states);
    for (int i=1; i<pElementInfos.length; i++) {
      Set states2 = getPossibleIndividualStates(pElementInfos[i]);
      // Any element info with no individual state makes the intersection empty.
      if (states2 == null) 
        return null;
      states.retainAll(states2);
      // Intersection example: {A,B} with {B,C} gives {B}, and {A} with {C} gives null rather than
      // an empty set.
      if (states.size() == 0)
        return null;
    }

    return states;
  }

  //-------------------------------------
  // Maps elementInfos to a set of states that use it that may require 
  // locking during time-dependent event processing
  //-------------------------------------
  Map mPossibleCollectiveStates = new HashMap();
  /**
   * Returns a set of state ids of states applicable for time-dependent events processing
   * @param pElementInfo process element info
   * @return set of state ids of states applicable for time-dependent events processing
   */
  public Set getPossibleCollectiveStates(ProcessElementInfo pElementInfo) {
    // Returns the stored set itself, or null when no collective state uses this element info.
    return (Set)mPossibleCollectiveStates.get(pElementInfo);
  }
  /** 
   * Returns the set of collective state ids applicable to ALL of
   * the given process element infos.
   * @param pElementInfos process element infos
   * @return the set of collective state ids applicable to the given 
   * process element info 
   */
  public Set getPossibleCollectiveStates(ProcessElementInfo[] pElementInfos) {
    // Same rules as the individual-state version: null for no infos, a missing entry or an empty
    // intersection, and the stored set uncopied for a single element.
    if (pElementInfos == null || pElementInfos.length == 0)
      return null;

    if (pElementInfos.length == 1)
      return getPossibleCollectiveStates(pElementInfos[0]);

    Set states = getPossibleCollectiveStates(pElementInfos[0]);
    if (states == null) 
      return null;

    // Copied so that retainAll does not alter the stored set.
    states = new HashSet(states);
    for (int i=1; i<pElementInfos.length; i++) {
      Set states2 = getPossibleCollectiveStates(pElementInfos[i]);
      if (states2 == null) 
        return null;
      states.retainAll(states2);
      if (states.size() == 0)
        return null;
    }

    return states;
  }

}
