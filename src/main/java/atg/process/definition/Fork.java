package atg.process.definition;

import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A Fork is used to indicate that one or more parallel paths are available to process the subject.
 */
public class Fork
   extends Element {
   // ---------------------------------------
   /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/Fork.java#2 $$Change: 651448 $" */
   public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/Fork.java#2 $$Change: 651448 $";

   static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

   private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
         LangLicense.getLicensedDefault());

   // ---------------------------------------
   List mBranches = null;
   boolean mExclusive = false;
   boolean mSynchronized = false;
   boolean mRandomized = false;

   // ---------------------------------------
   /**
    * Default constructor.
    */
   public Fork() {
   }

   // ---------------------------------------
   /**
    * Constructor.
    */
   public Fork(boolean pExclusive, boolean pSynchronized, boolean pRandomized) {
      setExclusive(pExclusive);
      setSynchronized(pSynchronized);
      setRandomized(pRandomized);
   }

   // ---------------------------------------
   /**
    * Constructor.
    */
   public Fork(String pPDLId, boolean pExclusive, boolean pSynchronized, boolean pRandomized) {
      super(pPDLId);
      setExclusive(pExclusive);
      setSynchronized(pSynchronized);
      setRandomized(pRandomized);
   }

   // ---------------------------------------
   public void addBranch(Branch pBranch) {
      // The list is created lazily. Until then getNumBranches returns 0 and getBranch returns
      // null.
      if (mBranches == null)
         mBranches = new ArrayList();
      mBranches.add(pBranch);
   }

   // ---------------------------------------
   public void removeBranch(Branch pBranch) {
      if (mBranches != null)
         mBranches.remove(pBranch);
   }

   // ---------------------------------------
   public void insertBranchAt(Branch pBranch, int pIndex) {
      if (mBranches == null)
         mBranches = new ArrayList();
      // pIndex must be in 0..size. On a fork without a list, only 0 is valid; any other index
      // throws IndexOutOfBoundsException.
      mBranches.add(pIndex, pBranch);
   }

   // ---------------------------------------
   public void removeBranchAt(int pIndex) {
      // Ignored when no list exists, but an out-of-range index on an existing list throws.
      if (mBranches != null)
         mBranches.remove(pIndex);
   }

   // ---------------------------------------
   public void replaceBranchAt(Branch pBranch, int pIndex) {
      // Does nothing on a fork that has never had a branch, unlike insertBranchAt. Remove followed
      // by add keeps the position and the size.
      if (mBranches != null) {
         mBranches.remove(pIndex);
         mBranches.add(pIndex, pBranch);
      }
   }

   // ---------------------------------------
   public int getNumBranches() {
      if (mBranches == null)
         return 0;
      return mBranches.size();
   }

   // ---------------------------------------
   public Branch getBranch(int pIndex) {
      // Null only when there is no list; an out-of-range index on an existing list throws.
      if (mBranches == null)
         return null;
      return (Branch) mBranches.get(pIndex);
   }

   // ---------------------------------------
   public boolean isExclusive() {
      return mExclusive;
   }

  // ---------------------------------------
  /**
   * If true, subjects processed by this fork follow only one of its branches.
   * <p>
   * See: <code>isExclusiveByWait</code> or <code>isExclusiveByCondition</code>.
   */
   public void setExclusive(boolean pExclusive) {
      mExclusive = pExclusive;
   }

   // ---------------------------------------
   /**
    * Determine if the fork is exclusive and its first branch begins immediately with a WaitElement.
    */
   public boolean isExclusiveByWait() {

      // If the fork is declared explicitly not exclusive, then we can reject at that point.
      if (!isExclusive())
         return false;

      if (getNumBranches() == 0)
         return false;

      // Only the first branch decides; the remaining branches are not examined.
      Branch branch = getBranch(0);
      if (branch.getNumElements() == 0)
         return false;

      Element firstElement = branch.getElement(0);
      return (firstElement instanceof WaitElement);
   }

   // ---------------------------------------
   /**
    * Determine if the fork is exclusive and its first branch begins immediately with a ConditionElement.
    * An exclusive fork with no branches, or whose first branch is empty, also counts as exclusive
    * by condition.
    */
   public boolean isExclusiveByCondition() {

      // If the fork is declared explicitly not exclusive, then we can reject at that point.
      if (!isExclusive())
         return false;

      // An empty fork or an empty first branch counts as exclusive by condition but never by wait.
      // An exclusive fork whose first element is neither kind is neither.
      if (getNumBranches() == 0)
         return true;

      Branch branch = getBranch(0);
      if (branch.getNumElements() == 0)
         return true;

      Element firstElement = branch.getElement(0);
      return (firstElement instanceof ConditionElement);
   }

   // ---------------------------------------
   public boolean isSynchronized() {
      return mSynchronized;
   }

   // ---------------------------------------
   public void setSynchronized(boolean pSynchronized) {
      mSynchronized = pSynchronized;
   }

   // ---------------------------------------
   /**
    * If true, a subject follows one branch of this fork chosen in a random
    * manner weighted by each branch.
    */
   public boolean isRandomized() {
      return mRandomized;
   }

   // ---------------------------------------
   public void setRandomized(boolean pRandomized) {
      mRandomized = pRandomized;
   }

   // ---------------------------------------
   @Override
   public Element copy() {
      // Built with the constructor that takes no PDL id, and initFrom supplies the base state.
      // Each branch goes through its own copy(), so the new fork holds its own branch list.
      Fork copy = new Fork(isExclusive(), isSynchronized(), isRandomized());
      copy.initFrom(this);
      int numBranches = getNumBranches();
      if (numBranches > 0) {
         for (int i = 0; i < numBranches; i++) {
            Branch branch = getBranch(i);
            copy.addBranch((Branch) branch.copy());
         }
      }
      return copy;
   }

   // ---------------------------------------
   @Override
   String toString(String pIndent) {
      StringBuffer buf = new StringBuffer();
      buf.append(pIndent);
      buf.append(getDisplayName());
      buf.append(":");
      if (isExclusive())
         buf.append(" exclusive");
      if (isSynchronized())
         buf.append(" synchronized");
      if (isRandomized())
         buf.append(" randomized");
      buf.append(" fork");
      int numBranches = getNumBranches();
      for (int i = 0; i < numBranches; i++) {
         buf.append("\n");
         // Each nesting level indents its branches by two more spaces.
         buf.append(getBranch(i).toString(pIndent + "  "));
      }
      return buf.toString();
   }

   // ---------------------------------------
}
