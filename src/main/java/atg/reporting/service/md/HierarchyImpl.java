/*
 * Models a hierarchy as an array of levels, each holding its own member array. Members are
 * addressed either by level and member position or through a flattened view that lists every
 * level's members in level order. Metadata is fixed by the constructor, while the level array is
 * installed afterwards through setLevels and must be set before any counting or lookup runs.
 * Looking up a level by name is not supported.
 */
package atg.reporting.service.md;

import atg.md.Hierarchy;
import atg.md.HierarchyMetaData;
import atg.md.Level;
import atg.md.MDException;
import atg.md.Member;
import atg.md.MemberIndex;
import atg.md.UnsupportedException;

/**
 * Implementation of the Hierarchy interface using datasets.
 */
public class HierarchyImpl 
  implements Hierarchy
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/HierarchyImpl.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Property: hierarchyMetaData
  //----------------------------------------------------------------------
  HierarchyMetaData mHierarchyMetaData;
  
  void setHierarchyMetaData(HierarchyMetaData pHierarchyMetaData)
  { mHierarchyMetaData = pHierarchyMetaData; }
  public HierarchyMetaData getHierarchyMetaData()
  { return(mHierarchyMetaData); }
  
  
  //----------------------------------------------------------------------
  Level[] mLevels;
  void setLevels(Level[] pLevels)
  { mLevels = pLevels; }
  public Level[] getLevels()
  { return(mLevels); }

  
  //----------------------------------------------------------------------
  HierarchyImpl(HierarchyMetaData pHierarchyMetaData)
  {
    setHierarchyMetaData(pHierarchyMetaData);
  }
  
  //----------------------------------------------------------------------
  public int getNumMembers()
    throws MDException
  { 
    // The total is the sum over levels; for example, levels of 1, 4 and 12 members give 17.
    // getMembers sizes its result array from this count.
    int numLvls = getNumLevels();
    int numMbrs = 0;
    for(int i=0; i<numLvls; i++) {
      numMbrs += getLevel(i).getNumMembers();
    }
    return(numMbrs); 
  }
  
  //----------------------------------------------------------------------
  public Member getMember(MemberIndex pMbrIndx)
    throws MDException
  { 
    // The index's level position picks the level, and its member position picks the member within
    // that level. Out-of-range positions surface as the underlying array's exception.
    return(getLevel(pMbrIndx.getLevelIndex())
	   .getMember(pMbrIndx.getMemberIndex()));
  }
  
  //----------------------------------------------------------------------
  public Member[] getMembers()
    throws MDException
  { 
    int numMbrs = getNumMembers();
    Member[] members = new Member[numMbrs];
    int numLvls = getNumLevels();
    // k runs across all levels so members land contiguously. With levels of 1 and 4 members, level
    // 0 fills slot 0 and level 1 fills slots 1 to 4.
    for(int i=0,k=0; i<numLvls; i++) {
      Level lvl = getLevel(i);
      numMbrs = lvl.getNumMembers();
      for(int j=0; j<numMbrs; j++) {
	members[k++] = lvl.getMember(j);
      }
    }
    return(members);
  }
  
  //----------------------------------------------------------------------
  public MemberIndex createMemberIndex(int pLvlIndx, int pMbrIndx)
    throws MDException
  { 
    // Both positions are checked against their upper bounds before the index is built, and the
    // first MemberIndexImpl argument is always 0. A rejected pair is reported in the form
    // "level:member", for example 2:5.
    if((pLvlIndx < getNumLevels()) 
    && (pMbrIndx < getLevel(pLvlIndx).getNumMembers())) 
    {
      return(new MemberIndexImpl(0, pLvlIndx, pMbrIndx));
    }else{
      String str = pLvlIndx + ":" + pMbrIndx;
      throw(new MDException(DatasetDomainResources.format("invalidIndex", str)));
    }
  }
  
  //----------------------------------------------------------------------
  public int getNumLevels()
    throws MDException
  { 
    return(getLevels().length); 
  }
  
  //----------------------------------------------------------------------
  public Level getLevel(int pLvlIndx)
    throws MDException
  { 
    return(getLevels()[pLvlIndx]);
  }

  //----------------------------------------------------------------------
  public Level getLevel(String pLvlName)
    throws MDException
  { 
    // Levels cannot be referenced by name in a dataset
    throw(new UnsupportedException());
  }
}
