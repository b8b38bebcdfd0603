package atg.reporting.service.md;

import atg.md.MemberIndex;

/**
 * A concrete implementation of <code>MemberIndex</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberIndexImpl.java#2 $$Change: 651448 $
 */
public class MemberIndexImpl
  implements MemberIndex
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberIndexImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // property: HierarchyIndex (int)
  int mHierarchyIndex;
  void setHierarchyIndex(int pHierarchyIndex) { mHierarchyIndex = pHierarchyIndex; }
  /**
   * Returns the zero-based hierarchy index of the member in the
   * current projection.
   * @return Hierarchy index.
   **/
  public int getHierarchyIndex() { return mHierarchyIndex; }

  //---------------------------------------------------------------------
  // property: LevelIndex
  int mLevelIndex;
  void setLevelIndex(int pLevelIndex) { mLevelIndex = pLevelIndex; }
  /**
   * Returns the zero-based level index of the member in the
   * current projection.
   * @return Level index.
   **/
  public int getLevelIndex() { return mLevelIndex; }

  //---------------------------------------------------------------------
  // property: MemberIndex
  int mMemberIndex;
  void setMemberIndex(int pMemberIndex) { mMemberIndex = pMemberIndex; }
  /**
   * Returns the zero-based member index of the member in the
   * current projection.
   * @return Member index.
   **/
  public int getMemberIndex() { return mMemberIndex; }

  //---------------------------------------------------------------------
  // constructors
  MemberIndexImpl(int pHierIndx, int pLvlIndx, int pMbrIndx) {
    // All three indexes are stored without range checks, so negative values are kept as given.
    setHierarchyIndex(pHierIndx);
    setLevelIndex(pLvlIndx);
    setMemberIndex(pMbrIndx);
  }

  public String toString() {
    // The format is {hierarchy:level:member}. For example, hierarchy 0, level 2 and member 5 print
    // as {0:2:5}.
    return "{" + getHierarchyIndex() + ":" + getLevelIndex() + ":" + getMemberIndex() + "}";
  }

}   // end of class
