/*
 * Holds a hierarchy's name and the ordered metadata for its levels, both set by the
 * package-private constructor. Level metadata can be reached only by position in that array;
 * lookup by name always throws UnsupportedException.
 */
package atg.reporting.service.md;

import atg.md.HierarchyMetaData;
import atg.md.LevelMetaData;
import atg.md.MDException;
import atg.md.UnsupportedException;

/**
 * Implementation of the HierarchyMetaData interface using datasets.
 */
public class HierarchyMetaDataImpl 
  implements HierarchyMetaData
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/HierarchyMetaDataImpl.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Property: name
  //----------------------------------------------------------------------
  String mName;
  
  void setName(String pName)
  { mName = pName; }
  public String getName()
  { return(mName); }
  
  
  //----------------------------------------------------------------------
  // Property: levelMetaData
  //----------------------------------------------------------------------
  LevelMetaData[] mLevelMetaData;
  
  void setLevelMetaData(LevelMetaData[] pLevelMetaData)
  { mLevelMetaData = pLevelMetaData; }
  /**
   * Returns the stored array itself, so changes a caller makes to it are seen by
   * getLevelMetaData(int) as well.
   */
  public LevelMetaData[] getLevelMetaData()
  { return(mLevelMetaData); }
  

  //----------------------------------------------------------------------
  HierarchyMetaDataImpl(String pName, LevelMetaData[] pLevelMetaData)
  {
    setName(pName);
    setLevelMetaData(pLevelMetaData);
  }

  public LevelMetaData getLevelMetaData(int pLvlIndx)
    throws MDException
  { 
    // Indexes the array directly, so an out-of-range position throws
    // ArrayIndexOutOfBoundsException rather than MDException.
    return(getLevelMetaData()[pLvlIndx]);
  }
 
  // Lookups by name are prohibited.
  public LevelMetaData getLevelMetaData(String pLvlName)
    throws MDException
  { 
    // Levels cannot be referenced by name in a dataset.
    throw(new UnsupportedException());
  }
}
