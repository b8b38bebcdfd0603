/*
 * Identifies a level by two integers: the position of its hierarchy and the position of the level
 * within that hierarchy. Both are set by the package-private constructor, and the setters are
 * package-private as well, so only classes in this package can change them. No range check is
 * applied, so any value, including a negative one, is stored as given.
 */
package atg.reporting.service.md;

import atg.md.LevelIndex;

/**
 * Implementation of the LevelIndex interface.
 */
public class LevelIndexImpl 
  implements LevelIndex
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LevelIndexImpl.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Property: hierarchyIndex
  //----------------------------------------------------------------------
  int mHierarchyIndex;
  
  void setHierarchyIndex(int pHierarchyIndex)
  { mHierarchyIndex = pHierarchyIndex; }
  public int getHierarchyIndex()
  { return(mHierarchyIndex); }


  //----------------------------------------------------------------------
  // Property: levelIndex
  //----------------------------------------------------------------------
  int mLevelIndex;
  
  void setLevelIndex(int pLevelIndex)
  { mLevelIndex = pLevelIndex; }
  public int getLevelIndex()
  { return(mLevelIndex); }


  //----------------------------------------------------------------------
  // End of properties.
  //----------------------------------------------------------------------


  //----------------------------------------------------------------------
  LevelIndexImpl(int pHierIndx, int pLvlIndx)
  {
    setHierarchyIndex(pHierIndx);
    setLevelIndex(pLvlIndx);
  }
  
  //----------------------------------------------------------------------
  // Render tree coordinate pair as "{hierarchyIndex:levelIndex}".
  //----------------------------------------------------------------------
  public String toString()
  { 
    // For hierarchy 0 and level 3, this returns {0:3}.
    return("{" + getHierarchyIndex() + ":" + getLevelIndex() + "}");
  }
}
