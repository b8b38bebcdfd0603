package atg.reporting.service.md;

import atg.md.LevelMetaData;
import atg.md.MemberMetaData;

/**
 * A concrete implementation of <code>LevelMetaData</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LevelMetaDataImpl.java#2 $$Change: 651448 $
 */
public class LevelMetaDataImpl
  implements LevelMetaData
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LevelMetaDataImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // property: Name
  String mName;
  /**
   * The setters are package-private, so code outside this package can read a level but not rename
   * it or swap its member metadata.
   */
  void setName(String pName) { mName = pName; }
  /**
   * Returns the name of this level.
   * @return The name.
   **/
  public String getName() { return mName; }

  //---------------------------------------------------------------------
  // property: MemberMetaData
  MemberMetaData mMemberMetaData;
  void setMemberMetaData(MemberMetaData pMemberMetaData) { mMemberMetaData = pMemberMetaData; }
  /**
   * Returns the <code>MemberMetaData</code> corresponding to
   * members of this level.
   * @return The member meta data.
   **/
  public MemberMetaData getMemberMetaData() { return mMemberMetaData; }

  //---------------------------------------------------------------------
  // constructor
  LevelMetaDataImpl(String pName, MemberMetaData pMemberMetaData) {
    // Both values are stored as given, with no null check.
    setName(pName);
    setMemberMetaData(pMemberMetaData);
  }

}   // end of class
