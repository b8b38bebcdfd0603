/*
 * Holds one level's metadata, given at construction, and its members, installed afterwards through
 * setMembers. HierarchyImpl counts and flattens members through getNumMembers and getMember, so
 * the member array must be set before either of them is called.
 */
package atg.reporting.service.md;

import atg.md.Level;
import atg.md.LevelMetaData;
import atg.md.MDException;
import atg.md.Member;

/**
 * Implementation of the Level interface using data.
 */
public class LevelImpl 
  implements Level
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LevelImpl.java#2 $$Change: 651448 $";
  
  //----------------------------------------------------------------------
  // Property: levelMetaData
  //----------------------------------------------------------------------
  LevelMetaData mLevelMetaData;

  void setLevelMetaData(LevelMetaData pLevelMetaData)
  { mLevelMetaData = pLevelMetaData; }
  public LevelMetaData getLevelMetaData()
  { return(mLevelMetaData); }
  
  
  //----------------------------------------------------------------------
  // Property: members
  //----------------------------------------------------------------------
  Member[] mMembers;
  
  void setMembers(Member[] pMembers)
  { mMembers = pMembers; }
  /**
   * Returns the stored array itself, so HierarchyImpl and other callers see exactly what
   * setMembers installed.
   */
  public Member[] getMembers()
  { return(mMembers); }
  

  //----------------------------------------------------------------------
  LevelImpl(LevelMetaData pLevelMetaData)
  {
    setLevelMetaData(pLevelMetaData);
  }

  //----------------------------------------------------------------------
  public int getNumMembers()
    throws MDException
  { 
    return(getMembers().length); 
  }
  
  //----------------------------------------------------------------------
  public Member getMember(int pMbrIndx)
    throws MDException
  { 
    // Positions outside 0 to getNumMembers()-1 throw ArrayIndexOutOfBoundsException, not
    // MDException.
    return(getMembers()[pMbrIndx]);
  }
}
