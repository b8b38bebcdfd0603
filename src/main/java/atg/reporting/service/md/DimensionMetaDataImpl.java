package atg.reporting.service.md;

import atg.md.DimensionMetaData;
import atg.md.HierarchyMetaData;
import atg.md.LevelMetaData;
import atg.md.MDException;
import atg.md.MemberMetaData;
import atg.md.UnsupportedException;

import java.io.Serializable;

/**
 * <p>This class defines the layout of a Dimension. Each Dimension is formed
 * by a series of Hierarchies; each Hierarchy is formed by a series of Levels;
 * and each Level is formed by a series of Members. To facilitate comparison
 * and identification, each of these components has a name associated with it.</p>
 */

public class DimensionMetaDataImpl implements DimensionMetaData, Serializable {
  //---------------------------------------
  /**
   * Revision information.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DimensionMetaDataImpl.java#2 $$Change: 651448 $";

  //---------------------------------------
  static final long serialVersionUID = -493939368092872553L;

  //---------------------------------------
  String mDimensionName;
  void setDimensionName(String pDimensionName) { mDimensionName = pDimensionName; }
  public String getDimensionName() { return mDimensionName; }

  //---------------------------------------
  Class mDimensionType;
  void setDimensionType(Class pDimensionType) { mDimensionType = pDimensionType; }
  public Class getDimensionType() { return mDimensionType; }

  //---------------------------------------
  /**
   * Default constructor.
   * @param pDimensionName - the name of the dimension
   * @param pDimensionType - the metatype of the dimension
   */
  public DimensionMetaDataImpl(String pDimensionName, Class pDimensionType) throws MDException {
    setDimensionName(pDimensionName);

    // A null type defaults to Object, so the member metadata always has a type.
    if (pDimensionType == null)
      setDimensionType(Object.class);
    else
      setDimensionType(pDimensionType);
  }//DimensionMetaDataImpl()

  //---------------------------------------
  /**
   * Obtain hierarchy metadata by index, if present.
   * Overrides atg.md.DimensionMetaData.getHierarchyMetaData().
   * @param pHierIndx - hierarchy index
   * @return HierarchyMetaData
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public HierarchyMetaData getHierarchyMetaData(int pHierIndx) throws MDException {
    // Only index 0 exists. Any other index throws ArrayIndexOutOfBoundsException rather than
    // MDException.
    return getHierarchyMetaData()[pHierIndx];
  }

  //---------------------------------------
  /**
   * Obtain hierarchy metadata by name, if present.
   * Overrides atg.md.DimensionMetaData.getHierarchyMetaData().
   * @param pHierName - hierarchy name
   * @return HierarchyMetaData
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public HierarchyMetaData getHierarchyMetaData(String pHierName) throws MDException {
    throw new  UnsupportedException();
  }//getHierarchyMetaData(String)

  //---------------------------------------
  transient HierarchyMetaData[] mHierarchyMetaData = null;

  /**
   * Obtain hierarchy metadata, if present.
   * @return HierarchyMetaData[]
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public HierarchyMetaData[] getHierarchyMetaData() throws MDException {
    // Built once, with one hierarchy and one level, both unnamed. The member type is the dimension
    // type. The field is transient, so it is rebuilt after deserialization.
    if (mHierarchyMetaData == null) {
      MemberMetaData mbrMetaData = new MemberMetaDataImpl(getDimensionType(), null);
      LevelMetaData[] lvlMetaDatas = new LevelMetaData[1];
      LevelMetaData lvlMetaData = new LevelMetaDataImpl(null, mbrMetaData);
      lvlMetaDatas[0] = lvlMetaData;
      HierarchyMetaData[] hierarchyMetaDatas = new HierarchyMetaData[1];
      HierarchyMetaData hierarchyMetaData = new HierarchyMetaDataImpl(null, lvlMetaDatas);
      hierarchyMetaDatas[0] = hierarchyMetaData;
      mHierarchyMetaData = hierarchyMetaDatas;
    }
    return mHierarchyMetaData;
  }//getHierarchyMetaData()


  //---------------------------------------
  @Override
  public String toString() {
    // Returns the dimension name as given, which may be null.
    return getDimensionName();
  }//toString()

}//class DimensionMetaDataImpl
