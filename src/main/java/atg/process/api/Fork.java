package atg.process.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class defines a collection of Branches and the characteristics of the Branches grouping.
 */
public class Fork
  extends BranchElement
{
  //--------------------------------------
  // class variables
  //--------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Fork.java#2 $$Change: 651448 $";

  /** Fork regular type resource name. */
  private static final String FORK_TYPE_REGULAR = "forkTypeRegular";

  /** Fork randomized type resource name. */
  private static final String FORK_TYPE_RANDOMIZED = "forkTypeRandomized";

  /** Fork synchronized type resource name. */
  private static final String FORK_TYPE_SYNCHRONIZED = "forkTypeSynchronized";

  /** Fork exclusive type resource name. */
  private static final String FORK_TYPE_EXCLUSIVE = "forkTypeExclusive";

  /** Fork invalid type error resource name. */
  private static final String INVALID_TYPE = "forkInvalidType";

  /** Fork invalid otherwise error resource name. */
  private static final String INVALID_OTHERWISE = "forkInvalidOtherwise";

  /** Fork invalid fork type error resource name. */
  private static final String INVALID_SET_FORK = "forkInvalidSetForkType";

  /** Fork null branch error resource name. */
  private static final String NULL_BRANCH = "forkNullBranch";


  /** Regular fork type */
  public static final int TYPE_REGULAR = 0;

  /** Exclusive fork type */
  public static final int TYPE_EXCLUSIVE = 1;

  /** Synchronized fork type */
  public static final int TYPE_SYNCHRONIZED = 2;

  /** Randomized fork type */
  public static final int TYPE_RANDOMIZED = 3;

  /** Array of fork type values */
  static int[] TYPES =
  {
    TYPE_SYNCHRONIZED,
    TYPE_RANDOMIZED,
    TYPE_EXCLUSIVE,
    TYPE_REGULAR
  };

  //--------------------------------------
  // member variables
  //--------------------------------------
  /** List of branches in fork */
  private List mBranches;

  /** Otherwise branch in fork */
  private Branch mOtherwiseBranch;

  /** Fork type */
  private int mForkType;

  //--------------------------------------
  // properties
  //--------------------------------------

  /**
   * Sets the otherwise branch.
   * @param pOtherwiseBranch otherwise branch
   * @throws ProcessAPIException if the fork type is not TYPE_EXCLUSIVE or TYPE_REGULAR
   */
  public void setOtherwiseBranch(Branch pOtherwiseBranch)
    throws ProcessAPIException
  {
    // An otherwise branch is allowed only for regular and exclusive forks. setForkType applies the
    // same rule from the other side, so neither order of calls reaches that combination.
    if (mForkType == TYPE_RANDOMIZED || mForkType == TYPE_SYNCHRONIZED) {
      throw new ProcessAPIException(APIUtils.getResource(INVALID_OTHERWISE,
                                                        new Integer(mForkType),
                                                        getForkTypeString()));
    }

    // The old otherwise branch is detached from this fork and its segment before it is replaced.
    // Passing null only removes it. branchRemoved and branchAdded both ignore null.
    branchRemoved(mOtherwiseBranch);
    if (mOtherwiseBranch != null) {
      // The flag is cleared so the detached branch no longer reports itself as an otherwise
      // branch.
      mOtherwiseBranch.setOtherwise(false);
    } // end if

    mOtherwiseBranch = pOtherwiseBranch;

    if (mOtherwiseBranch != null) {
      mOtherwiseBranch.setOtherwise(true);
    } // end if
    // This runs after the assignment and the flag, so the new branch joins the fork and segment
    // already marked as otherwise.
    branchAdded(mOtherwiseBranch);
  }

  /**
   * Gets the otherwise branch, null if not defined.
   * @return Branch
   */
  public Branch getOtherwiseBranch()
  {
    return mOtherwiseBranch;
  }

  /**
   * Set the fork type.  The default value is TYPE_REGULAR.
   * @param pForkType one of TYPE_REGULAR, TYPE_EXCLUSIVE, TYPE_SYNCHRONIZED, TYPE_RANDOMIZED
   * @throws IllegalArgumentException if <code>pForkType</code> is not TYPE_REGULAR, TYPE_EXCLUSIVE,
   *         TYPE_SYNCHRONIZED, or TYPE_RANDOMIZED.
   * @throws ProcessAPIException if an otherwise branch is defined and the specified type is
   *         TYPE_RANDOMIZED or TYPE_SYNCHRONIZED.
   */
  public void setForkType(int pForkType)
    throws ProcessAPIException
  {
    // An unknown type throws IllegalArgumentException here, while the constructor throws
    // ProcessAPIException for the same input.
    if (!isValidType(pForkType)) {
      throw new IllegalArgumentException(APIUtils.getResource(INVALID_TYPE, new Integer(pForkType)));
    }

    // The check uses the requested type, but the message reports the current type through
    // getForkTypeString.
    if (mOtherwiseBranch != null &&
        (pForkType == TYPE_RANDOMIZED || pForkType == TYPE_SYNCHRONIZED)) {
      throw new ProcessAPIException(APIUtils.getResource(INVALID_SET_FORK, new Integer(pForkType), getForkTypeString()));
    }
    mForkType = pForkType;
  }

  /**
   * Get fork type.
   * @return int one of TYPE_REGULAR, TYPE_EXCLUSIVE, TYPE_SYNCHRONIZED, TYPE_RANDOMIZED
   */
  public int getForkType()
  {
    return mForkType;
  }

  //--------------------------------------
  // constructors
  //--------------------------------------
  /**
   * Creates a fork with type TYPE_REGULAR.
   */
  public Fork()
  {
    mBranches = new ArrayList(3);
    mForkType = TYPE_REGULAR;
  }

  /**
   * Creates a fork with specified type.
   * @param pForkType one of TYPE_REGULAR, TYPE_EXCLUSIVE, TYPE_SYNCHRONIZED, TYPE_RANDOMIZED
   * @throws ProcessAPIException if <code>pForkType</code> is not TYPE_REGULAR, TYPE_EXCLUSIVE, TYPE_SYNCHRONIZED,
   *         or TYPE_RANDOMIZED.
   */
  public Fork(int pForkType)
    throws ProcessAPIException
  {
    mBranches = new ArrayList(3);

    if (!isValidType(pForkType)) {
      throw new ProcessAPIException(APIUtils.getResource(INVALID_TYPE, new Integer(pForkType)));
    }

    mForkType = pForkType;
  }

  //--------------------------------------
  // member methods
  //--------------------------------------
  /**
   * Adds <code>pBranch</code> to the end of the branch list.
   * @param pBranch branch to add
   * @throws ProcessAPIException if pBranch is null
   */
  public void addBranch(Branch pBranch)
    throws ProcessAPIException
  {
    if (pBranch == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_BRANCH));
    }
    mBranches.add(pBranch);
    branchAdded(pBranch);
  }

  /**
   * Adds <code>pBranch</code> at specified <code>pIndex</code>..
   * @param pIndex index to add
   * @param pBranch branch to add
   * @throws ProcessAPIException if pBranch is null
   */
  public void addBranch(int pIndex,
                        Branch pBranch)
    throws ProcessAPIException
  {
    if (pBranch == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_BRANCH));
    }
    // pIndex must be in 0..getBranchCount(). A bad index throws in List.add before branchAdded, so
    // the branch is not attached.
    mBranches.add(pIndex, pBranch);
    branchAdded(pBranch);
  }

  /**
   * Removes the branch at the specified index.
   * @param pIndex index of branch to remove
   * @return Branch that was removed
   */
  public Branch removeBranch(int pIndex)
  {
    // A bad index throws before branchRemoved. The otherwise branch is not in mBranches and is
    // removed only through setOtherwiseBranch(null).
    Branch branch = (Branch)mBranches.remove(pIndex);
    branchRemoved(branch);
    return branch;
  }

  /**
   * Gets the number of branches in the fork.
   * @return int
   */
  public int getBranchCount()
  {
    return mBranches.size();
  }

  /**
   * Gets the branch at specified index.
   * @param pIndex branc index
   * @return Branch
   */
  public Branch getBranch(int pIndex)
  {
    return (Branch)mBranches.get(pIndex);
  }

  /**
   * Checks to see if the fork is of the regular type.
   * @return boolean
   */
  public boolean isRegular()
  {
    return mForkType == TYPE_REGULAR;
  }

  /**
   * Checks to see if the fork is of the exclusive type.
   * @return boolean
   */
  public boolean isExclusive()
  {
    return mForkType == TYPE_EXCLUSIVE;
  }

  /**
   * Check to see if the fork is of the synchronized type.
   * @return boolean
   */
  public boolean isSynchronized()
  {
    return mForkType == TYPE_SYNCHRONIZED;
  }

  /**
   * Checks to see if the fork is of the randomized type.
   * @return boolean
   */
  public boolean isRandomized()
  {
    return mForkType == TYPE_RANDOMIZED;
  }

  /**
   * Update branch when we perform an operation on the fork.
   * @param pBranch
   */
  void branchAdded(Branch pBranch)
  {
    if (pBranch == null) {
      return;
    }
    // The parent fork and inFork are set even while the fork has no parent branch or segment.
    // Segment registration and the context refresh happen only once both exist.
    pBranch.setParentFork(this);
    pBranch.setInFork(true);
    if (getParentBranch() == null) {
      return;
    }
    Segment segment = getParentBranch().getSegment();
    if (segment == null) {
      return;
    }
    segment.addBranch(pBranch);
    pBranch.refreshSegmentContext(getSegmentContext());
  }

  /**
   * Update branch when we perform an operation on the fork.
   * @param pBranch
   */
  void branchRemoved(Branch pBranch)
  {
    if (pBranch == null) {
      return;
    }
    pBranch.setParentFork(null);
    pBranch.setInFork(false);
    if (getParentBranch() == null) {
      return;
    }
    Segment segment = getParentBranch().getSegment();
    if (segment == null) {
      return;
    }
    // The branch leaves the segment and its context is cleared only when the fork sits under a
    // branch that has a segment.
    segment.removeBranch(pBranch);
    pBranch.clearSegmentContext();
  }

  /**
   * Refresh segment contexts of all branches.
   * @param pContext
   */
  @Override
  protected void refreshSegmentContext(SegmentContext pContext)
  {
    super.refreshSegmentContext(pContext);
    Iterator iter = mBranches.iterator();
    while (iter.hasNext()) {
      // Each branch refreshes its own copy, so one branch's changes do not flow directly into its
      // siblings. The copy is then merged back into pContext. Later copies start from the context
      // already merged, so they see the variables of earlier branches.
      SegmentContext copy = pContext.copy();
      ((Branch)iter.next()).refreshSegmentContext(copy);
      mergeSegmentContexts(pContext, copy);
    }
    if (mOtherwiseBranch != null) {
      SegmentContext copy = pContext.copy();
      mOtherwiseBranch.refreshSegmentContext(copy);
      mergeSegmentContexts(pContext, copy);
    }
  }

  /**
   * Merge segment contexts into one when they resolve back to one branch.
   * <ul>
   *   <li>If upstream events do not match they are set to null.
   *   <li>If subject types do not match they are set to null.
   *   <li>Unique available variables are added into Set.
   * </ul>
   * @param pMainContext target segment context
   * @param pCopyContext other segment context
   */
  protected void mergeSegmentContexts(SegmentContext pMainContext,
                                      SegmentContext pCopyContext)
  {
    // get events
    Event mainContextEvent = pMainContext.getUpstreamEvent();
    Event copyContextEvent = pCopyContext.getUpstreamEvent();
    // Two different non-null events collapse to null. If either side is null, main keeps its
    // value. For example, E1 with E1 stays E1, E1 with E2 becomes null, and null with E2 stays
    // null.
    if (mainContextEvent != null &&
        copyContextEvent != null &&
        !mainContextEvent.equals(copyContextEvent)) {
      pMainContext.setUpstreamEvent(null);
    }

    // subject types
    String mainSubjectType = pMainContext.getSubjectType();
    String copySubjectType = pCopyContext.getSubjectType();
    // Subject types follow the same rule as events: only two different non-null values clear
    // main's type.
    if (mainSubjectType != null &&
        copySubjectType != null &&
        !mainSubjectType.equals(copySubjectType)) {
      pMainContext.setSubjectType(null);
    }

    // available variables
    Set mainAvailableVariables = pMainContext.getAvailableVariables();
    Set copyAvailableVariables = pCopyContext.getAvailableVariables();
    if (mainAvailableVariables == null) {
      // if main is null we set main to copy available variables
      pMainContext.setAvailableVariables(copyAvailableVariables);
    }
    else if (copyAvailableVariables != null) {
      // This takes the union in place in main's set, so the set returned by getAvailableVariables
      // must accept addAll.
      mainAvailableVariables.addAll(copyAvailableVariables);
    }
  }

  /**
   * Clear segment context of all branches.
   */
  @Override
  protected void clearSegmentContext()
  {
    Iterator iter = mBranches.iterator();
    while (iter.hasNext()) {
      ((Branch)iter.next()).clearSegmentContext();
    }
    if (mOtherwiseBranch != null) {
      mOtherwiseBranch.clearSegmentContext();
    }
  }

  /**
   * Checks to see if the <code>pType</code> is a valid fork type.
   * @param pType value to check
   * @return boolean
   */
  static boolean isValidType(int pType)
  {
    for (int i=0; i < TYPES.length; i++) {
      if (pType == TYPES[i]) {
        return true;
      } // end if
    }
    return false;
  }

  /**
   * Gets a string for the fork type.
   * @return String
   */
  String getForkTypeString()
  {
    String ret = null;
    // Any value outside the known cases reads as regular. The constructors and setForkType keep
    // mForkType within TYPES.
    switch (mForkType) {
    case TYPE_EXCLUSIVE:
      ret = APIUtils.getResource(FORK_TYPE_EXCLUSIVE);
      break;
    case TYPE_SYNCHRONIZED:
      ret = APIUtils.getResource(FORK_TYPE_SYNCHRONIZED);
      break;
    case TYPE_RANDOMIZED:
      ret = APIUtils.getResource(FORK_TYPE_RANDOMIZED);
      break;
    default:
      ret = APIUtils.getResource(FORK_TYPE_REGULAR);
    }
    return ret;
  }

  /**
   * Determine equality based on fork type, branches and otherwise branch.
   * @param pOther Other Fork object to compare to
   * @return boolean if <code>pOther</code> is equal
   */
  @Override
  public boolean equals(Object pOther)
  {
    if(pOther == this){
      return true;
    }
    if(!(pOther instanceof Fork)){
      return false;
    }
    Fork other = (Fork)pOther;

    int otherType = other.mForkType;
    List otherBranches = other.mBranches;
    Branch otherOtherwiseBranch = other.mOtherwiseBranch;

    // Branch order matters. The otherwise branch is compared with null taken into account.
    return (otherType == mForkType) &&
           otherBranches.equals(mBranches) &&
           (otherOtherwiseBranch == null ? mOtherwiseBranch == null :  otherOtherwiseBranch.equals(mOtherwiseBranch));
  }

  /**
   * Gets the hashcode for this object based on fork type, branches and
   * otherwise branch
   * @return int hashcode
   */
  @Override
  public int hashCode()
  {
    int hash = 61;
    // Adding 1 keeps TYPE_REGULAR (0) from zeroing the product. Before the list hash, the values
    // are 61 for regular, 122 for exclusive, 183 for synchronized and 244 for randomized.
    hash *= ((mForkType) + 1);
    hash += mBranches.hashCode();
    if (mOtherwiseBranch != null) {
      // A null otherwise branch adds nothing, which matches the null handling in equals.
      hash += mOtherwiseBranch.hashCode();
    }
    return hash;
  }

  /**
   * Gets a string representation of this object
   * @return String
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Fork [");

    // print fork type
    sb.append("forkType=" + mForkType + "(" + getForkTypeString() + ")");

    // print branches
    sb.append(", branches={");
    Iterator iter = mBranches.iterator();
    while (iter.hasNext()) {
      sb.append(iter.next().toString());
      if (iter.hasNext()) {
        sb.append(", ");
      }
    } // end while
    sb.append("}");

    // print otherwise branch
    sb.append(", otherwiseBranch=" + (mOtherwiseBranch == null ?  "null" : mOtherwiseBranch.toString()));

    sb.append(", " + super.toString());
    sb.append("]");

    return sb.toString();
  }

  /**
   * Prints a human readable tree representation of this object.
   * @param pIndent initial indentation string
   * @return String tree representation
   */
  @Override
  public String printTree(String pIndent)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Fork: " + getForkTypeString() + " ->");

    Iterator iter = mBranches.iterator();
    while (iter.hasNext()) {
      Branch branch = (Branch)iter.next();
      sb.append("\n");
      // Child branches are rendered through their own printTree, one space deeper.
      sb.append(branch.printTree(pIndent + " "));
    }
    if (mOtherwiseBranch != null) {
      sb.append("\n");
      sb.append(mOtherwiseBranch.printTree(pIndent + " "));
    }
    return sb.toString();
  }

}
