package atg.process.api;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A Branch owns an ordered list of BranchElements. Adding or removing an element through this
 * class also sets the element's parent branch and registers it with the segment when one is set.
 * It also keeps the segment contexts in step.
 */
public class Branch extends AttributeContainer {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Branch.java#2 $$Change: 651448 $";

  // Weight type for Branches in a fork
  public static final int WEIGHT_TYPE_FIXED = 0;
  /**
   * setWeightType accepts only these two values and throws for any other int.
   */
  public static final int WEIGHT_TYPE_FLOATING = 1;

  // Weight must be within this range
  public static final double WEIGHT_MAX = 1D;
  /**
   * Both bounds are inclusive, so 0 and 1 are valid weights. WEIGHT_UNSET lies below the range, so
   * once a weight is set, setWeight cannot put it back to unset.
   */
  public static final double WEIGHT_MIN = 0D ;
  // used to indicate a weight is not set
  public static final double WEIGHT_UNSET = -1D;

  // Resource keys
  private static final String INVALID_WEIGHT = "branchInvalidWeight";
  private static final String INVALID_WEIGHT_TYPE = "branchInvalidWeightType";
  private static final String NULL_BRANCH_ELEMENT = "branchNullBranchElement";

  // Component BranchElements
  private List mBranchElements = new LinkedList();
  // Weight  and weight type - defaults
  private double mWeight = WEIGHT_UNSET;
  /**
   * A new branch is unweighted and fixed.
   */
  private int mWeightType = WEIGHT_TYPE_FIXED;

  private Segment mSegment;

  private String mId;

  private boolean mTopLevelBranch = false;
  private Fork mParentFork;
  private boolean mInFork = false;
  private boolean mOtherwise = false;

  /**
   * Sets the InFork flag
   */
  void setInFork(boolean pInFork) 
  { mInFork = pInFork; }

  /**
   * Returns true if branch is in a FORK
   */
  public boolean isInFork() 
  { return mInFork; }
  /**
   * Sets the Otherwise flag
   */
  void setOtherwise(boolean pOtherwise) 
  { mOtherwise = pOtherwise; }

  /**
   * Returns true if branch is the OTHERWISE branch of a FORK
   */
  public boolean isOtherwise() 
  { return mOtherwise; }

  /**
   * Sets the TopLevelBranch flag
   */
  void setTopLevelBranch(boolean pTopLevelBranch) 
  { mTopLevelBranch = pTopLevelBranch; }

  /**
   * Returns true if Branch is a top level branch of a Segment
   */
  public boolean isTopLevelBranch() 
  { return mTopLevelBranch; }  

  /**
   * Sets the ParentFork (i.e the fork this branch
   * belongs to, if any)
   */
  void setParentFork(Fork pParentFork) 
  { mParentFork = pParentFork; }
  
  /**
   * Returns the parent fork of this branch, null if there is no parent fork
   * 
   */
  public Fork getParentFork() 
  { return mParentFork; }  


  /**
   * Sets the Id 
   */
  void setId(String pId) 
  { mId = pId; }

  /**
   * Returns the id of this branch
   * @see #setId
   */
  String getId() 
  { return mId; }



  /**
   * Sets the branch weight for when the branch is part of a Fork.  
   * Weight values are constrained to be between WEIGHT_MIN and WEIGHT_MAX
   * @see #WEIGHT_MIN
   * @see #WEIGHT_MAX
   * @see #getWeight
   * @param pWeight   The new weight.
   * @exception ProcessAPIException if pWeight is out of range.
   */
  public void setWeight(double pWeight) throws ProcessAPIException 
  {
    if ((pWeight < WEIGHT_MIN) || (pWeight > WEIGHT_MAX)) {
      Object[] args = new Object[]{new Double(pWeight), new Double(WEIGHT_MIN),
                                   new Double(WEIGHT_MAX)};
      throw new ProcessAPIException(
        APIUtils.getResource(INVALID_WEIGHT, args));
    }
    mWeight = pWeight;
  }

  /**
   * Returns the branch weight for when the branch is part of a Fork.
   * @see #setWeight
   * @see #WEIGHT_UNSET
   * @return The branch weight, or WEIGHT_UNSET if not set.
   */
  public double getWeight() 
  { return mWeight; }

  /**
   * Sets the fork weight type.
   * @see #WEIGHT_TYPE_FIXED
   * @see #WEIGHT_TYPE_FLOATING
   * @see #getWeightType
   * @param pWeightType  The new weight type.
   * @exception ProcessAPIException if pWeightType is invalid.
   */
  public void setWeightType(int pWeightType) throws ProcessAPIException 
  {
    if ((pWeightType == WEIGHT_TYPE_FLOATING)
            || (pWeightType == WEIGHT_TYPE_FIXED)) {
      mWeightType = pWeightType;
    } else {
      throw new ProcessAPIException(
        APIUtils.getResource(INVALID_WEIGHT_TYPE));
    }
  }

  /**
   * Returns the fork weight type.
   * @see #WEIGHT_TYPE_FIXED
   * @see #WEIGHT_TYPE_FLOATING
   * @see #setWeightType
   * @return fork weight type
   */
  public int getWeightType() 
  { return mWeightType; }

  /**
   * Sets the Segment to which the branch belongs.
   */
  void setSegment(Segment pSegment) 
  { mSegment = pSegment; }

  /**
   * Returns the Segment to which the branch belongs, or null if it has
   * not been set.
   * @see #setSegment
   * @return parent segment
   */
  public Segment getSegment() 
  { return mSegment; }

  /**
   * Append a BranchElement to the this Branch
   * @param pElement Branch element to add
   * @exception ProcessAPIException if pElement is null
   */
  public void addBranchElement(BranchElement pElement) 
    throws ProcessAPIException 
  {
    if (pElement == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_BRANCH_ELEMENT));
    }
    mBranchElements.add(pElement);
    // This runs after the element is in the list, because elementAdded looks up the element's
    // position to refresh contexts from there on.
    elementAdded(pElement);
  }

  /**
   * Add a BranchElement at the specified index in the Branch's sequence of 
   * branch elements.
   * @param pIndex Index at which to add the element.
   * @param pElement BranchElement to add
   * @exception ProcessAPIException if pElement is null
   */
  public void addBranchElement(int pIndex, BranchElement pElement) 
    throws ProcessAPIException 
  {
    if (pElement == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_BRANCH_ELEMENT));
    }
    // An index outside 0..size makes the list throw IndexOutOfBoundsException before elementAdded
    // runs, so the element is left unattached.
    mBranchElements.add(pIndex, pElement);
    elementAdded(pElement);
  }

  /**
   * @return the number of elements in the branch
   */
  public int getBranchElementCount() 
  { return mBranchElements.size(); }

  /**
   * Return the BranchElement with index <code>pIndex</code> in the
   * branch's sequence of elements.
   * @param pIndex Index of element to return.
   * @return BranchElement at pIndex
   */
  public BranchElement getBranchElement(int pIndex) {
    return (BranchElement)mBranchElements.get(pIndex);
  }

  /**
   * Remove the BranchElement at <code>pIndex</code>.
   * @param pIndex Index of BranchElement to remove
   * @return the element being removed
   */
  public BranchElement removeBranchElement(int pIndex) 
  {
    BranchElement element = (BranchElement)mBranchElements.remove(pIndex);
    elementRemoved(element);
    // The refresh starts at the removed position, which now holds the following element. When that
    // is at or past the shortened size, e.g. after removing the last element, nothing follows to refresh.
    refreshSegmentContext(pIndex);
    return element;
  }

  /**
   * Remove all BranchElements from this branch
   */
  public void clearBranchElements() 
  {
    for (Iterator iter = mBranchElements.iterator(); iter.hasNext(); ) {
      BranchElement element = (BranchElement) iter.next();
      if (element == null) continue;
      // Each element is detached and has its context cleared before the list is emptied.
      elementRemoved(element);
    }
    mBranchElements.clear();
  }


  /**
   * Replace the current segment context of this branch's BranchElements with
   * the given context information.
   * Iterates through the branch's elements, calling refreshSegmentContext on 
   * each.
   */
  protected void refreshSegmentContext(SegmentContext pContext) 
  {
    if (pContext == null) return;
    Iterator iter = mBranchElements.iterator(); 
    while (iter.hasNext()) {
      BranchElement elem = (BranchElement) iter.next();
      if (elem == null) continue;
      elem.refreshSegmentContext(pContext);
    }
  }

  /**
   * Starting with <code>pStartingElement</code> replace the segment contexts 
   * in the branch's
   * elements with the correct context information.  
   * Does nothing if the element is null or not in this branch.
   */
  protected void refreshSegmentContext(BranchElement pStartingElement) 
  {
    if (pStartingElement == null) return;
    int indexOfElement = mBranchElements.indexOf(pStartingElement);
    // An element not in this branch (index -1) is ignored rather than refreshing from an invalid
    // position.
    if (indexOfElement == -1) return;
    refreshSegmentContext(indexOfElement);
  }

  /**
   * Starting with the branch element at <code>pStartingIndex</code>,
   * replace the segment
   * contexts in the branch's elements with the correct context information.
   * If pStartingIndex == 0 and this branch is in a fork, start with the
   * parent Fork's segment context.
   * For n>0 the starting context is the previous element's context.
   * If no starting context is found, the whole segment's context is
   * refreshed instead.
   */
  protected void refreshSegmentContext(int pStartingIndex) 
  {
    // Without a segment there is no context to derive, so nothing is refreshed.
    if (mSegment == null) return;
    SegmentContext startingContext = null;

    // At index 0, start from the parent fork's context if in a fork
    if (pStartingIndex == 0) {
      if (mInFork && (mParentFork != null)) {              
        startingContext = mParentFork.getSegmentContext();      
      } 
    } else if (pStartingIndex > 0) {
      // An index at or past the end has no element left to refresh.
      if (pStartingIndex >= mBranchElements.size()) return;
      BranchElement previousElement =
        (BranchElement)mBranchElements.get(pStartingIndex - 1);
      if (previousElement != null) {
        startingContext = previousElement.getSegmentContext();
      }
    } 

    // No starting context was found: index 0 outside a fork, a negative index, or a previous
    // element without a context. In that case the whole segment is refreshed instead.
    if (startingContext == null) {
      mSegment.refreshSegmentContext();
      return;
    }

    for (ListIterator iter = mBranchElements.listIterator(pStartingIndex);
         iter.hasNext(); ) {
      BranchElement element = (BranchElement) iter.next();
      // Every following element is refreshed from a copy of its predecessor's context, so no
      // element shares its predecessor's context object.
      element.refreshSegmentContext(startingContext.copy());
      SegmentContext elementContext = element.getSegmentContext();
      if (elementContext != null) startingContext = elementContext;
    }
  }


  /**
   * Clear the current segment context in all of this branch's
   * BranchElements.
   * Iterates through branch's elements an calls clearSegmentContext;
   */
  void clearSegmentContext() 
  {
    for (Iterator iter = mBranchElements.iterator(); iter.hasNext(); ) {
      BranchElement elem = (BranchElement) iter.next();
      if (elem == null) continue;
      elem.clearSegmentContext();
    }
  }

  /**
   * Called when a BranchElement is added.  Associates the element with
   * this branch as well as this branch's parent segment (if any) 
   * and causes this branch 
   * to replace the context for all subsequent branch elements
   */
  void elementAdded(BranchElement pElement)
  {
    pElement.setParentBranch(this);
    if (mSegment != null) {
      mSegment.registerBranchElement(pElement);
    }
    // Parent and registration are set first and the refresh runs last. Its position is found by
    // equals, so if an equal element sits earlier in the list, the refresh starts there and still
    // covers the new one.
    refreshSegmentContext(mBranchElements.indexOf(pElement));
  }

  /**
   * Called when a BranchElement is removed.  Disassociates the element with
   * this branch as well as this branch's parent segment (if any) 
   * and clears the associated segment context
   */
  void elementRemoved(BranchElement pElement)
  {
    // This only detaches the element; removing it from the list is left to the caller.
    pElement.setParentBranch(null);
    pElement.clearSegmentContext();
    if (mSegment != null) {
      mSegment.unregisterBranchElement(pElement);
    }
   }

  /**
   * Two branches are equal when weight, weight type and all BranchElements 
   * are equal.
   */
  public boolean equals(Object pOther) 
  {
    if (pOther == this) return true;
    if (!(pOther instanceof Branch)) return false;
    Branch other = (Branch) pOther;
    // Only weight, weight type and the elements in order are compared; segment, id, fork flags and
    // attributes take no part.
    double weight = other.mWeight;
    int weightType = other.mWeightType;
    List branchElements = other.mBranchElements;
    return ((weight == mWeight) && (weightType == mWeightType) &&
            (branchElements.equals(mBranchElements)));
  }

  /**
   * Hash code is based on weight, weight type and branch elements
   */
  public int hashCode()
  {
    int hash = 23;   
    // The weight is scaled by 1000 and truncated, e.g. 0.5 adds 500 and WEIGHT_UNSET adds -1000.
    hash += (int) (mWeight * 1000);
    hash += mWeightType;
    hash += mBranchElements.hashCode();
    return hash;
  }

  /**
   * Return a string description of the Branch
   */
  public String toString() 
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Branch [");
    if (mWeight != WEIGHT_UNSET) {
      // Weight fields appear only once a weight is set; an unweighted branch prints as "Branch
      // []".
      sb.append(", weight=" + mWeight);
      sb.append(", weightType=" + mWeightType);
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Print out the string rep of this branch tree
   */
  public String printTree() {
    return printTree("");
  }

  /**
   * Print out string rep of this branch tree using given indent as prefix
   */
  public String printTree(String pIndent) 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Branch ->");
    for (Iterator iter = mBranchElements.iterator(); iter.hasNext(); ) {
      BranchElement element = (BranchElement)iter.next();
      sb.append("\n");
      // Each nested level is indented by one more space than this branch.
      sb.append(element.printTree(pIndent + " "));
    }
    return sb.toString();
  }
}

/* ******************************************************************** DOCS *
                             Class Branch

 The Branch class defines a branch within a Segment.  This class is 
 not abstract. 
 <p>
 Branches may be part of a Fork.
 <p>
 <b>Components:</b> <p>
 The component classes of Branch are:<br>
 BranchElement - Behavior definition

 <b>Weight</b> <p>
 Branches may be weighted in a fork.  A weight has a type, either fixed
 or floating.<br>

 <b>Attributes</b> (inherits from AttributeContainer) <p>
 attributes are name-value pairs retrievable by name. Attributes are
 available via AttributeContainer. <p>

 * **********************************************************************/
