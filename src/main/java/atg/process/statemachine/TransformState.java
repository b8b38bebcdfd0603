package atg.process.statemachine;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.definition.Element;
import atg.process.definition.EventWaitElement;
import atg.process.definition.WaitElement;
import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This internal class represents a "dynamic" state of the state machine.
 * While the state machine itself is "static", state transformation
 * is entirely dependent on the "dynamic" state information manipulated
 * by this class. This class is for internal use only.
 */

public class TransformState {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/TransformState.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Resource bundle name.
   **/
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /**
   * Resource bundle for the licensed default locale.
   **/
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  /**
   * Constants for status codes.
   * A status code is associated with each registered branch.
   * The following codes are used:
   * <br>
   *<br>r --- Running
   *<br>w --- Waiting
   *<br>s --- Stopped
   *<br>j --- Jumping
   *<br>t --- Splitting
   *<br>e --- Received an event
   *<br>c --- Completed
   **/
  public static final String RUNNING = "r";
  public static final String WAITING = "w";
  /**
   * RECEIVED_EVENT, COMPLETED and STOPPED branches get IMAGINARY_ELEMENT_ID_SUFFIX in their state
   * ID segment. The other codes leave the element ID unchanged.
   */
  public static final String STOPPED = "s";
  public static final String JUMPING = "j";
  /**
   * getSplittingBranchIds accepts only a branch with this status. accumulateSplittingBranchIds
   * descends only through children that also have it.
   */
  public static final String SPLITTING = "t";
  public static final String RECEIVED_EVENT = "e";
  public static final String COMPLETED = "c";

  //-------------------------------------
  /**
   * Allowed transition types:<br>
   * <br> - An individual event.
   * <br> - A global event.
   * <br> - A timer.
   * <br> - An intermediate processing state.
   */
    static final int TRANSITION_INDIVIDUAL_EVENT = 1;
    static final int TRANSITION_GLOBAL_EVENT = 2;
    static final int TRANSITION_TIMER = 3;
    static final int TRANSITION_INTERMEDIATE_STATE = 4;

  //-------------------------------------
  /**
   * The virtual parent of all branches which have no parent.
   **/

  static final String NULL = "_NULL";

  //-------------------------------------
  /**
   * Suffix appended to element IDs of branches that received an event,
   * completed or stopped. This hint is currently used by generateStateId().
   */

  static final String IMAGINARY_ELEMENT_ID_SUFFIX = "++";
  /**
   * Equals 2, the length of "++".
   */
  static final int IMAGINARY_ELEMENT_ID_SUFFIX_LENGTH = IMAGINARY_ELEMENT_ID_SUFFIX.length();

  //-------------------------------------
  /**
   * Maps string branch IDs to String parent IDs (NULL if the branch
   * has no parent).
   */
  Map mCurrentBranches = new HashMap();

  //-------------------------------------
  /**
   * Maps string branch IDs to the process elements at the end of the
   * each branch.
   */
  Map mCurrentElements = new HashMap();

  //-------------------------------------
  /**
   * Maps string branch IDs to the process element IDs at the end of the
   * each branch (used as a fall-back if the elements themselves are
   * absent from mCurrentElements).
   */
  Map mCurrentElementIds = new HashMap();

  //-------------------------------------
  /**
   * Maps string branch IDs to their Filters.
   */
  Map mCurrentFilters = new HashMap();

  //-------------------------------------
  /**
   * Maps string branch IDs to their status codes.
   */
  Map mStatusTable = new HashMap();

  //-------------------------------------
  /**
   * Maps string branch IDs to their Booleans indicating whether
   * the branch is wait-exclusive.
   */
  Map mExclusiveByWaitTable = new HashMap();

  //-------------------------------------
  /**
   * Maps string branch IDs to their Booleans indicating whether
   * the branch is synchronized.
   */
  Map mSynchronizedTable = new HashMap();

  //-------------------------------------
  /**
   * The state machine associated with this TransformState.
   */
  StateMachine mStateMachine;

  //-------------------------------------
  /**
   * The most recently executed transition
   */
  Transition mCurrentTransition;

  //-------------------------------------
  /**
   * The type of the most recently executed transition
   */
  int mCurrentTransitionType;

  //-------------------------------------
  /**
   * Registers a new process branch in the state machine.
   * 
   * @param pBranchId the string identifier of the branch.
   * @param pParentId the string identifier of the branch's parent. May be null.
   * @param pBranchFilter the branch filter. May be null (meaning "true").
   * @param pExclusiveByWait true if the new branch is wait-exclusive
   * @param pSynchronized true if the new branch is synchronized
   * 
   * @throws ProcessException if a branch with the given ID
   *         is already registered
   */

  public void registerBranch(String pBranchId,
                             String pParentId,
                             Filter pBranchFilter,
                             boolean pExclusiveByWait,
                             boolean pSynchronized)
    throws ProcessException {

    // Record the new branch in the state machine.
    if (isRegistered(pBranchId)) {
      // The duplicate check runs before any table is written, so a repeated ID leaves the existing
      // branch's entries unchanged.
      Object[] args = {pBranchId};
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateRegisteredBranch",
                                                              MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // A missing parent is stored as the NULL constant, so mCurrentBranches never holds a null
    // value. isRegistered depends on that. getLeafBranchIds matches this exact object by identity.
    String parentId = (pParentId == null) ? NULL : pParentId;
    mCurrentBranches.put(pBranchId, parentId);

    // Remember the branch filter in the state machine.
    Filter filter = (pBranchFilter == null) ? Filter.TRUE : pBranchFilter;
    // Normalizing to Filter.TRUE lets generateStateIdSegment omit the default filter by identity.
    setBranchFilter(pBranchId, filter);

    // Every new branch starts RUNNING. The flag setters store only the canonical Boolean
    // constants.
    setStatus(pBranchId, RUNNING);
    setExclusiveByWait(pBranchId, pExclusiveByWait);
    setSynchronized(pBranchId, pSynchronized);
  }

  //-------------------------------------
  /**
   * Returns true iff a branch with the given ID is currently registered.
   */

  public boolean isRegistered(String pBranchId) {
    // A null value means the ID is not a key, since registration never stores null as a parent.
    return mCurrentBranches.get(pBranchId) != null;
  }

  //-------------------------------------
  /**
   * Unregisters a previously registered process branch in the state
   * machine.
   * This method does not unregister the branch's descendants;
   * see unregisterBranchAndDescendants() for that.
   * 
   * @param pBranchId the string identifier of the branch
   * @throws ProcessException if the branch with the given ID
   *         is not registered
   */

  public void unregisterBranch(String pBranchId)
    throws ProcessException {
    // The check throws before anything is removed, so an unknown ID changes no table.
    if (!isRegistered(pBranchId)) {
      Object[] args = {pBranchId};
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateUnregisteredBranch",
                                                              MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // Once the branch is gone from mCurrentBranches, isRegistered returns false and the branch
    // drops out of child and leaf scans.
    mCurrentBranches.remove(pBranchId);
    mCurrentElements.remove(pBranchId);
    mCurrentElementIds.remove(pBranchId);
    mCurrentFilters.remove(pBranchId);
    mStatusTable.remove(pBranchId);
    mExclusiveByWaitTable.remove(pBranchId);
    mSynchronizedTable.remove(pBranchId);
  }

  //-------------------------------------
  /**
   * Returns the parent of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @return the parent branch's ID if it exists;
   *         otherwise null if there is no parent
   */

  public String getBranchParent(String pBranchId) {
    // An unknown ID also gives null here, and NULL.equals(null) is false. Root branches and
    // unregistered branches therefore both return null.
    String parentId = (String) mCurrentBranches.get(pBranchId);
    if (NULL.equals(parentId)) {
      return null;
    }
    return parentId;
  }

  //-------------------------------------
  /**
   * Returns the direct children of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @return an array of the branch's direct children if there are any;
   *         otherwise null if the branch has no children
   */

  public String[] getBranchChildren(String pBranchId) {
    // Stays null until a match is found, so callers get null rather than an empty array when there
    // are no children.
    List childIdList = null;

    // Go over all currently registered branches
    // and find which branches have the given branch as their parent.
    Set childIdSet = mCurrentBranches.keySet();
    // Scans every registered branch on each call. Result order follows HashMap key iteration.
    Iterator iter = childIdSet.iterator();
    while (iter.hasNext()) {
      String childId = (String) iter.next();
      String parentId = getBranchParent(childId);
      if (parentId != null && parentId.equals(pBranchId)) {
        // Add an ID of a branch which has this parent to the result.
        if (childIdList == null) {
          childIdList = new ArrayList();
        }
        childIdList.add(childId);
      }
    }

    // Convert the result to a String array and return it.
    if (childIdList == null) {
      return null;
    }
    return (String[]) childIdList.toArray(new String[0]);
  }

  //-------------------------------------
  /**
   * Returns an array of siblings of a given branch
   *
   * @param pBranchId the ID of the branch whose siblings are desired
   * @return array of siblings of a given branch
   *         (not including the given branch itself)
   */

  public String[] getSiblingBranches(String pBranchId) {

    // Get Parent
    String parentId = getBranchParent(pBranchId);

    // Return NULL if the given branch has no parent
    if (parentId == null) {
      return null;
    }

    // Return NULL if the given branch is the only child of its parent
    String[] childIds = getBranchChildren(parentId);
    // childIds is never null here. A branch with a non-null parent is a key whose stored parent is
    // parentId, so the scan finds at least the branch itself.
    if (childIds.length == 1) {
      return null;
    }

    // Return all of the given branch's siblings
    String[] siblings = new String[childIds.length - 1];
    // After the given branch is skipped, j runs one behind i. For children [A, B, C] and pBranchId
    // B, A goes to slot 0 and C to slot 1, giving [A, C].
    for (int i = 0, j = 0; i < childIds.length; i++, j++) {
      if (childIds[i].equals(pBranchId)) {
        j--;
      } else {
        siblings[j] = childIds[i];
      }
    }
    return siblings;
  }

  //-------------------------------------
  /**
   * Is a branch a descendant of another given branch?
   *
   * @param pBranchId1 ID of first branch
   * @param pBranchId2 ID of second branch
   * @return true if branch 1 is a descendant of branch 2;
   *         otherwise, false
   */

  public boolean isDescendantBranch(String pBranchId1,
                                    String pBranchId2) {

    // Get parent of first branch
    String parentBranch = getBranchParent(pBranchId1);

    // If parent is NULL, then the child is not a descendant of the parent
    if (parentBranch == null) {
      // Each call climbs one parent, and the walk stops at a root or an unknown ID. A branch is
      // therefore never its own descendant.
      return false;
    }

    // Check if the immediate parent is the second branch.
    if (parentBranch.equals(pBranchId2)) {
      return true;
    }

    // Run through rest of parents.
    return isDescendantBranch(parentBranch,
                              pBranchId2);
  }

  //-------------------------------------
  /**
   * Is a branch an ancestor of another given branch?
   *
   * @param pBranchId1 ID of first branch
   * @param pBranchId2 ID of second branch
   * @return true if branch 1 is an ancestor of branch 2;
   *         otherwise, false
   */

  public boolean isAncestorBranch(String pBranchId1,
                                  String pBranchId2) {
    // Swapped arguments: branch 1 is an ancestor of branch 2 exactly when branch 2 is a descendant
    // of branch 1.
    return isDescendantBranch(pBranchId2, pBranchId1);
  }

  //-------------------------------------
  /**
   * Recursively unregisters a process branch and all its descendant
   * branches in a state machine.
   * For example, if the process state looks like this:
   * <XMP>
   * BranchA
   *   + BranchB
   *       + BranchC
   *           + BranchD  // Leaf branch
   *           + BranchE  // Leaf branch
   *       + BranchF      // Leaf branch
   * </XMP>
   * then calling "unregisterBranchAndDescendants("BranchB")"
   * results in the remaining process state looking like this:
   * <XMP>
   * BranchA              // Leaf branch
   * </XMP>
   * 
   * @param pBranchId the string identifier of the target branch.
   * @throws ProcessException if a branch with the given ID was
   *         not registered.
   */

  public void unregisterBranchAndDescendants(String pBranchId)
    throws ProcessException {
    // Recursively unregister descendants first,
    // then unregister the parent branch.
    unregisterDescendants(pBranchId);
    // unregisterDescendants finds children by their stored parent ID, so it works whether or not
    // pBranchId is registered. If pBranchId is unknown, its descendants are already removed when
    // unregisterBranch throws.
    unregisterBranch(pBranchId);
  }

  //-------------------------------------
  /**
   * Recursively unregisters descendants of a process branch in a state machine.
   * For example, if the process state looks like this:
   * <XMP>
   * BranchA
   *   + BranchB
   *       + BranchC
   *           + BranchD  // Leaf branch
   *           + BranchE  // Leaf branch
   *       + BranchF      // Leaf branch
   * </XMP>
   * then calling "unregisterDescendants("BranchB")"
   * results in the remaining process state looking like this:
   * <XMP>
   * BranchA
   *     + BranchB        // Leaf branch
   * </XMP>
   * 
   * @param pBranchId the string identifier of the target branch.
   * @throws ProcessException if a descendant branch could not be
   *         unregistered.
   */

  public void unregisterDescendants(String pBranchId)
    throws ProcessException {
    // Get the direct children of the given branch.
    String[] childIds = getBranchChildren(pBranchId);
    // The children array is a snapshot, so removals during the loop do not disturb iteration. Each
    // child removes its own subtree before itself.
    if (childIds != null) {
      // Recursively unregister the direct children of the branch.
      for (int i = 0; i < childIds.length; i++) {
        unregisterBranchAndDescendants(childIds[i]);
      }
    }
  }

  //-------------------------------------
  /**
   * Returns a branch's current element.
   * 
   * @param pBranchId the ID of the branch
   * @return the branch's current element if it exists;
   *         otherwise null if the branch has no current element
   */

  public Element getBranchElement(String pBranchId) {
    return (Element) mCurrentElements.get(pBranchId);
  }

  //-------------------------------------
  /**
   * Sets a branch's current element.
   * Does not verify existence of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @param pElement the new current element of the branch
   */

  public void setBranchElement(String pBranchId, Element pElement) {
    // Does not touch mCurrentElementIds. A stored element takes precedence over a stored ID in
    // getBranchElementId.
    mCurrentElements.put(pBranchId, pElement);
  }

  //-------------------------------------
  /**
   * Returns a branch's current element ID.
   * 
   * @param pBranchId the ID of the branch. 
   * @return the current element's ID if there is a current element;
   *         otherwise null if the branch has no current element
   */

  public String getBranchElementId(String pBranchId) {
    // The element object wins. The ID table is read only when no element is stored for the branch.
    Element element = getBranchElement(pBranchId);
    if (element != null) {
      return element.getId();
    } else {
      return (String) mCurrentElementIds.get(pBranchId);
    }
  }

  //-------------------------------------
  /**
   * Sets a branch's current element ID.
   * Quietly removes the corresponding pair (branch->element) from the
   * mCurrentElements table.
   * 
   * @param pBranchId the ID of the branch.
   * @param pElementId the new current element's ID
   */

  public void setBranchElementId(String pBranchId, String pElementId) {
    // The element must be removed, or getBranchElementId would keep returning the old element's ID
    // instead of pElementId.
    mCurrentElements.remove(pBranchId);
    mCurrentElementIds.put(pBranchId, pElementId);
  }

  //-------------------------------------
  /**
   * Returns a branch's filter.
   * 
   * @param pBranchId the ID of the branch
   * @return the branch's filter if it exists;
   *         otherwise null if the branch has no filter
   */

  public Filter getBranchFilter(String pBranchId) {
    return (Filter) mCurrentFilters.get(pBranchId);
  }

  //-------------------------------------
  /**
   * Sets a branch's filter.
   * 
   * @param pBranchId the ID of the branch
   * @param pFilter the new filter of the branch
   */

  public void setBranchFilter(String pBranchId, Filter pFilter) {
    mCurrentFilters.put(pBranchId, pFilter);
  }

  //-------------------------------------
  /**
   * Returns the current status of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @return the current status of the branch.
   *         Currently used status codes are defined as
   *         TransformState constants.
   */

  public String getStatus(String pBranchId) {
    return (String) mStatusTable.get(pBranchId);
  }

  //-------------------------------------
  /**
   * Sets the current status of a branch.
   * Does not verify existence of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @param pStatus the new status of the branch.
   */

  public void setStatus(String pBranchId, String pStatus) {
    mStatusTable.put(pBranchId, pStatus);
  }

  //-------------------------------------
  /**
   * Returns the wait-exclusivity of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @return true if the branch is wait-exclusive
   */

  public boolean isExclusiveByWait(String pBranchId) {
    Object b = mExclusiveByWaitTable.get(pBranchId);
    // Identity comparison works because setExclusiveByWait stores only Boolean.TRUE or
    // Boolean.FALSE. An unknown branch yields null and so false.
    return b == Boolean.TRUE;
  }

  //-------------------------------------
  /**
   * Sets the wait-exclusivity of a branch.
   * Does not verify existence of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @param pExclusiveByWait true if the branch is wait-exclusive
   */

  public void setExclusiveByWait(String pBranchId,
                                 boolean pExclusiveByWait) {
    Boolean b = pExclusiveByWait ? Boolean.TRUE : Boolean.FALSE;
    mExclusiveByWaitTable.put(pBranchId, b);
  }

  //-------------------------------------
  /**
   * Returns the synchronization status of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @return true if the branch is synchronized
   */

  public boolean isSynchronized(String pBranchId) {
    Object b = mSynchronizedTable.get(pBranchId);
    // Same identity rule as isExclusiveByWait. An unknown branch reads as not synchronized.
    return b == Boolean.TRUE;
  }

  //-------------------------------------
  /**
   * Sets the synchronization status of a branch.
   * Does not verify existence of a branch.
   * 
   * @param pBranchId the ID of the branch
   * @param pSynchronized true if the branch is synchronized
   */

  public void setSynchronized(String pBranchId,
                              boolean pSynchronized) {
    Boolean b = pSynchronized ? Boolean.TRUE : Boolean.FALSE;
    mSynchronizedTable.put(pBranchId, b);
  }

  //-------------------------------------
  /**
   * Returns the state machine associated with this TransformState.
   */

  public StateMachine getStateMachine() {
    return mStateMachine;
  }

  //-------------------------------------
  /**
   * Sets the state machine associated with this TransformState.
   */

  public void setStateMachine(StateMachine pStateMachine) {
    mStateMachine = pStateMachine;
  }


  
  //-------------------------------------
  /**
   * Returns the most recently executed transition.
   */

  public Transition getTransition() {
    return mCurrentTransition;
  }

  //-------------------------------------
  /**
   * Sets the most recently executed transition.
   */

  public void setTransition(Transition pTransition) {
    mCurrentTransition = pTransition;
  }

  //-------------------------------------
  /**
   * Returns the most recently executed transition type.
   */

  public int getTransitionType() {
    return mCurrentTransitionType;
  }

  //-------------------------------------
  /**
   * Sets the most recently executed transition type.
   */

  public void setTransitionType(int pTransitionType) {
    mCurrentTransitionType = pTransitionType;
  }


  //-------------------------------------
  /**
   * Creates a shallow copy of this state: the branch, element, element ID, filter,
   * status, wait-exclusivity and synchronization tables, the state
   * machine and the current transition.
   */

  public TransformState copy() {
    // The copy gets its own maps, so registering or unregistering branches on it leaves this
    // state's tables unchanged. Elements and filters are shared objects.
    TransformState copy = new TransformState();
    copy.mCurrentBranches.putAll(mCurrentBranches);
    copy.mCurrentElements.putAll(mCurrentElements);
    copy.mCurrentElementIds.putAll(mCurrentElementIds);
    copy.mCurrentFilters.putAll(mCurrentFilters);
    copy.mStatusTable.putAll(mStatusTable);
    copy.mExclusiveByWaitTable.putAll(mExclusiveByWaitTable);
    copy.mSynchronizedTable.putAll(mSynchronizedTable);
    copy.setStateMachine(this.getStateMachine());
    copy.setTransition(this.getTransition());
    return copy;
  }

  //-------------------------------------
  /**
   * Generates an imaginary element ID for a given element. The generated
   * ID will be a concatenation of the given element ID and the
   * IMAGINARY_ELEMENT_ID_SUFFIX constant.
   * 
   * @param pElementId the element ID to generate the imaginary element
   *        ID from.
   * @return the generated imaginary ID.
   */

  static String generateImaginaryElementId(String pElementId) {
    // For example, "w1" becomes "w1++".
    return pElementId + IMAGINARY_ELEMENT_ID_SUFFIX;
  }

  //-------------------------------------
  /**
   * Generates an identifier of the current state.
   * The resulting String value is a comma-separated sequence of
   * segments, one per leaf branch.
   * Each segment is the ID of the branch's current element, followed
   * by the string representation of the branch filter unless that
   * filter is TRUE. If the branch received an event, completed or
   * stopped, the element ID is appended with a special suffix
   * (IMAGINARY_ELEMENT_ID_SUFFIX).
   * 
   * @return the state identifier string.
   * @throws ProcessException if an exception occurred while
   *         generating the state ID.
   */

  public String generateStateId()
    throws ProcessException {
    String[] branchIds = getLeafBranchIds();
    // getLeafBranchIds returns null, never an empty array, so this is the only empty-state case to
    // handle.
    if (branchIds == null) {
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateNoRegisteredBranches",
                                                              MY_RESOURCE_NAME, sResourceBundle));
    }

    StringBuffer id = new StringBuffer();
    // The last segment is appended outside the loop so no trailing comma appears. With a single
    // leaf the loop does not run. Leaves at "w1" (waiting) and "w2" (completed) give "w1,w2++" in
    // leaf array order.
    int last = branchIds.length - 1;
    for (int i = 0; i < last; ++i) {
      id.append(generateStateIdSegment(branchIds[i]));
      id.append(',');
    }
    id.append(generateStateIdSegment(branchIds[last]));
    return id.toString();
  }

  //-------------------------------------
  /**
   * Generates a single segment of the state ID.
   * The resulting string is the concatentation of the branch's
   * current element ID and the filter's string representation.
   * 
   * @param pBranchId the ID of the branch to generate the segment
   *        for. The branch must have a current element ID, or an
   *        exception will be thrown.
   * @return the generated string.
   * @throws ProcessException if the branch has no current element ID.
   */

  String generateStateIdSegment(String pBranchId)
    throws ProcessException {
    String elementId = getBranchElementId(pBranchId);
    // An ID from the fallback table counts, so a branch that has only an element ID still produces
    // a segment.
    if (elementId == null) {
      Object[] args = {pBranchId};
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateNoBranchElement",
                                                              MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // Branches that received an event, completed or stopped
    // get the imaginary element ID.
    String status = getStatus(pBranchId);
    // The suffix marks a branch that is past its element, so its state ID differs from that of a
    // branch still waiting at the same element.
    if (RECEIVED_EVENT.equals(status) || COMPLETED.equals(status) || STOPPED.equals(status)) {
      elementId = generateImaginaryElementId(elementId);
    }

    String idSegment = elementId;

    // Get the branch's filter.
    // If it is a default filter (TRUE),
    // do not append its string representation.
    Filter filter = getBranchFilter(pBranchId);
    // Only the shared Filter.TRUE instance is omitted. Any other filter's text is appended
    // directly, with no separator after the element ID. A null filter set through setBranchFilter
    // would fail here.
    if (filter != Filter.TRUE) {
      idSegment += filter.toString();
    }

    return idSegment;
  }

  //-------------------------------------
  /**
   * Finds leaf branches in the state machine.
   * 
   * @return the array of leaf branches' IDs, or null if there are none.
   */

  public String[] getLeafBranchIds() {
    // Find all parents of registered branches.
    List parentIds = new ArrayList();
    // The NULL check is by identity and works because registerBranch stores that constant itself.
    // List.contains makes both passes quadratic in the number of branches.
    Collection parentIdValues = mCurrentBranches.values();
    Iterator iter = parentIdValues.iterator();
    while (iter.hasNext()) {
      Object parentId = iter.next();
      if (parentId != NULL && !parentIds.contains(parentId)) {
        parentIds.add(parentId);
      }
    }

    // Now go over all the branches again, looking for ones which
    // are not parents of other branches.
    List branchIds = new ArrayList();
    Set branchIdSet = mCurrentBranches.keySet();
    Iterator iter2 = branchIdSet.iterator();
    while (iter2.hasNext()) {
      Object branchId = iter2.next();
      // A leaf is a registered branch that no registered branch names as its parent. Parent IDs
      // that are not keys do no harm, since only keys are tested.
      if (!parentIds.contains(branchId)) {
        branchIds.add(branchId);
      }
    }

    // Convert the result to a String array and return it.
    int numBranches = branchIds.size();
    // Returns null rather than an empty array, as the other leaf queries do.
    if (numBranches == 0) {
      return null;
    }
    return (String[]) branchIds.toArray(new String[0]);
  }

  //-------------------------------------
  /**
   * Finds leaf branches which have the given status.
   * 
   * @param pStatus the status of the desired leaf branches.
   * @return the IDs of the found branches, or null if there are none.
   */

  public String[] getLeafBranchIds(String pStatus) {
    String[] leafBranchIds = getLeafBranchIds();
    if (leafBranchIds == null) {
      return null;
    }
    List branchIdList = null;

    for (int i = 0; i < leafBranchIds.length; i++) {
      String branchId = leafBranchIds[i];
      String branchStatus = getStatus(branchId);
      // A null pStatus matches nothing, and branches with no status entry are skipped.
      if (branchStatus != null && branchStatus.equals(pStatus)) {
        if (branchIdList == null) {
          branchIdList = new ArrayList();
        }
        branchIdList.add(branchId);
      }
    }

    if (branchIdList == null) {
      return null;
    }
    return (String[]) branchIdList.toArray(new String[0]);
  }

  //-------------------------------------
  /**
   * Finds leaf branches which have any of the statuses from a given set.
   * 
   *
   * @param pStatuses the list of statuses of the desired leaf branches.
   * @return the IDs of the found branches, or null if there are none.
   */

  public String[] getLeafBranchIds(String[] pStatuses) {
    String[] leafBranchIds = getLeafBranchIds();
    if (leafBranchIds == null) {
      return null;
    }
    List branchIdList = null;

    for (int i = 0; i < leafBranchIds.length; i++) {
      String branchId = leafBranchIds[i];
      String status = getStatus(branchId);
      int j = 0;
      // The break adds each branch at most once, even if pStatuses repeats a status. pStatuses
      // must not be null. An empty array yields null.
      while (j < pStatuses.length) {
        if (status != null && status.equals(pStatuses[j])) {
          if (branchIdList == null) {
            branchIdList = new ArrayList();
          }
          branchIdList.add(branchId);
          break;
        } else {
          j++;
        }
      }
    }

    if (branchIdList == null) {
      return null;
    }
    return (String[]) branchIdList.toArray(new String[0]);
  }

  //-------------------------------------
  /**
   * Finds waiting leaf branches (i.e., branches having the WAITING
   * status code) and groups them by the types of events they're
   * waiting for.
   * 
   * @return the bidimensional array of leaf branches' IDs:
   *         the first dimension represents the event type;
   *         the second dimension represents the series of branch IDs
   *         waiting for this event type.
   */

  public String[][] getWaitingLeafBranchIdsByEventType()
    throws ProcessException {
    String[] branchIds = getLeafBranchIds(WAITING);

    // Null when no leaf is WAITING. Otherwise every inner array holds at least one ID.
    if (branchIds == null) {
      return null;
    }

    // First, copy the branch IDs to a list - the copy
    // will be used for matching the elements by event type,
    // and the elements for which the event type has been matched
    // will be removed from it, eventually making it empty.
    List branchIdList = new ArrayList();
    for (int i = 0; i < branchIds.length; i++) {
      branchIdList.add(branchIds[i]);
    }

    // Now, go over the list of leaf branches, find the event type for
    // each one, and group them together.
    List byEventTypeIdList = new ArrayList();
    // Each pass removes at least the head, so the loop ends.
    while (!branchIdList.isEmpty()) {
      // Take the head (i.e., the first element) of the list,
      // and find the event type waited by it.
      String branchId = (String) branchIdList.get(0);
      // Throws if a waiting leaf has no element object or its element is not a WaitElement. The
      // grouping then aborts with the exception.
      String eventType = getWaitingLeafBranchEventType(branchId);

      // Add the branch with this event type to the result.
      List eventTypeIdList = new ArrayList();
      eventTypeIdList.add(branchId);
      branchIdList.remove(0);

      // A branch waiting for no particular event type
      // is not grouped with any other branch.
      if (eventType != null) {
        // Now look for other branch IDs that have the same event type.
        // Since we're shrinking the list as we go, we need to keep track
        // of how many more elements the list has left
        // in order to avoid getting arrayindexoutofbounds exceptions.
        int numBranchIds = branchIdList.size();
        for (int i = 0; i < numBranchIds; i++) {
          String branchId2 = (String) branchIdList.get(i);
          String eventType2 = getWaitingLeafBranchEventType(branchId2);

          if (eventType2 != null && eventType2.equals(eventType)) {
            eventTypeIdList.add(branchId2);
            // After remove(i), the next ID shifts into slot i. Decrementing i and numBranchIds
            // re-reads that slot and keeps the bound in range.
            branchIdList.remove(i);
            numBranchIds--;
            i--;
          }
        }
      }

      // Convert the group of branch IDs from List to an array,
      // and add it to the result.
      String[] eventTypeIds = (String[]) eventTypeIdList.toArray(new String[0]);
      byEventTypeIdList.add(eventTypeIds);
    }

    // Convert the final result to a 2D String array and return it.
    return (String[][])
                         byEventTypeIdList.toArray(new String[0][0]);
  }

  //-------------------------------------
  /**
   * Finds the event type that a waiting leaf branch is waiting for.
   * 
   * @param pBranchId the ID of the waiting leaf branch.
   * @return the event type, or null if the wait element specifies none
   * @throws ProcessException if the branch has no current element
   *         or its element is not a WaitElement
   */

  String getWaitingLeafBranchEventType(String pBranchId)
    throws ProcessException {
    Element element = getBranchElement(pBranchId);
    // Only mCurrentElements is consulted. A branch known only through setBranchElementId fails
    // here.
    if (element == null) {
      Object[] args = {pBranchId};
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateNoWaitingLeafBranchElement",
                                                              MY_RESOURCE_NAME, sResourceBundle, args));
    }

    if (!(element instanceof WaitElement)) {
      Object[] args = {element.getId(), pBranchId};
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateNoWaitingLeafBranchWaitElement",
                                                              MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // Any other WaitElement yields null, which keeps its branch in a group of its own.
    if (element instanceof EventWaitElement) {
      return ((EventWaitElement) element).getEventType();
    } else {
      // Other wait elements do not specify an event type.
      return null;
    }
  }

  //-------------------------------------
  /**
   * Finds the deepest splitting branches that originated from a given
   * "splitting" branch.
   * 
   * @param pBranchId the ID of the splitting branch.
   * @return the IDs of the found branches
   * @throws ProcessException if the given branch is not splitting
   */

  String[] getSplittingBranchIds(String pBranchId)
    throws ProcessException {
    // Check whether the given branch is splitting.
    if (!SPLITTING.equals(getStatus(pBranchId))) {
      // The status check comes first, so a non-splitting start branch never reaches the traversal.
      Object[] args = {pBranchId};
      throw new ProcessException(
                                 ResourceUtils.getMsgResource("transformStateNonSplittingBranch",
                                                              MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // Find all branches originating from this branch,
    // and return their IDs.
    List branchIds = new ArrayList();
    accumulateSplittingBranchIds(pBranchId, branchIds);
    // Never empty, because the traversal always adds at least one ID.
    return (String[]) branchIds.toArray(new String[0]);
  }

  //-------------------------------------
  /**
   * Finds the deepest splitting branches that originated from a given
   * branch, and collects their IDs.
   * 
   * @param pBranchId the ID of the branch to start from.
   * @param pSplittingBranchIds the list that collected branch IDs
   *        will be added to. The list may be empty or not, but
   *        it must not be null.
   */

  void accumulateSplittingBranchIds(String pBranchId,
                                    List pSplittingBranchIds) {
    // This method calls itself recursively for each of the branch's
    // splitting direct descendants. We need to remember whether there
    // were any children that were splitting.
    boolean splittingChildren = false;

    // Look for direct splitting descendants of the current branch.
    String[] childIds = getBranchChildren(pBranchId);
    // Given A(t) with children B(t) and D(r), and B with child C(r), A recurses into B. B has no
    // splitting child and is added. A had one, so the result is [B].
    if (childIds != null) {
      for (int i = 0; i < childIds.length; i++) {
        if (SPLITTING.equals(getStatus(childIds[i]))) {
          // Recursively accumulate the IDs of splitting descendants of
          // this branch.
          accumulateSplittingBranchIds(childIds[i], pSplittingBranchIds);
          splittingChildren = true;
        }
      }
    }

    // If there are no direct splitting descendants of the given
    // branch, add its own ID to the list.
    if (!splittingChildren) {
      // A branch with no splitting children ends the chain. This adds the start branch itself when
      // none of its children split.
      pSplittingBranchIds.add(pBranchId);
    }
  }
}
