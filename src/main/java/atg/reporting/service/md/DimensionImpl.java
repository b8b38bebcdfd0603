package atg.reporting.service.md;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.md.Dimension;
import atg.md.DimensionMetaData;
import atg.md.Hierarchy;
import atg.md.Level;
import atg.md.LevelIndex;
import atg.md.MDException;
import atg.md.Member;
import atg.md.MemberIndex;
import atg.md.MemberMetaData;
import atg.md.UnsupportedException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A dimension with exactly one hierarchy holding exactly one level. Its members are distinct
 * values kept in the order first added.
 */
public class DimensionImpl implements Dimension, Serializable {
  //---------------------------------------
  /**
   * Revision information.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DimensionImpl.java#2 $$Change: 651448 $";

  //---------------------------------------
  static final long serialVersionUID = -7021109078683645793L;

  //---------------------------------------
  DimensionMetaData mDimensionMetaData;
  void setDimensionMetaData(DimensionMetaData pDimensionMetaData) { mDimensionMetaData = pDimensionMetaData; }
  public DimensionMetaData getDimensionMetaData() { return mDimensionMetaData; }

  //---------------------------------------
  Collection mMemberCollection = new HashSet();
  /**
   * The collection is the duplicate check for the list. Replacing one without the other lets the
   * two disagree.
   */
  void setMemberCollection(Collection pMemberCollection) { mMemberCollection = pMemberCollection; }
  Collection getMemberCollection() { return mMemberCollection; }

  //---------------------------------------
  List mMemberList = new ArrayList();
  void setMemberList(List pMemberList) { mMemberList = pMemberList; }
  List getMemberList() { return mMemberList; }

  /**
   * Unlike addMember, this appends every element, duplicates included, and leaves the membership
   * collection unchanged.
   */
  void setMembersData(Object[] pMembers) {
    if (pMembers != null)
      getMemberList().addAll(Arrays.asList(pMembers));
  }

  public Object[] getMembersData() {
    return getMemberList().toArray();
  }


  //---------------------------------------
  /**
   * Default Constructor.
   * @param pDimensionMetaData - The metadata describing this dimension.
   * @param pMembers - The current member data for this dimension.
   * @throws MDException -
   */
  public DimensionImpl(DimensionMetaData pDimensionMetaData, Object[] pMembers) throws MDException {
    setDimensionMetaData(pDimensionMetaData);
    // Goes through addMember, so repeats are dropped. Input {a, b, a} gives two members, a then b.
    initMembers(pMembers);
  }//DimensionImpl()

  //---------------------------------------
  void initMembers(Object[] pMembers) throws MDException {
    if (pMembers != null) {
      int l = pMembers.length;

      for (int i = 0; i < l; i++) {
        addMember(pMembers[i]);
      }
    }
  }//initMembers()

  //---------------------------------------
  boolean validMbrIndx(int pMbrIndx) throws MDException {
    // Valid indexes run from 0 to getNumMembers() - 1. With no members, every index is invalid.
    if (pMbrIndx < 0 || pMbrIndx >= getNumMembers())
      return false;
    else
      return true;
  }//validMbrIndx()

  //---------------------------------------
  /**
   * Returns the total number of members in this dimension. Overrides
   * atg.md.Dimension.getNumMembers().
   * @return int - Total number of members in the dimension.
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public int getNumMembers() throws MDException {
    return getMemberList().size();
  }

  //---------------------------------------
  /**
   * Return the member at the specified index.
   * @param pMbrIndx - The member index.
   * @return Object - the member at the specified index.
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Object getMember(int pMbrIndx) throws MDException {
    if (!validMbrIndx(pMbrIndx))
      throw new MDException(DatasetDomainResources.format("invalidIndex", new Integer(pMbrIndx)));
    else
      return getMemberList().get(pMbrIndx);
  }

  //---------------------------------------
  /**
   * Returns the Member for the specified index.
   * @param pMbrIndx - MemberIndex.
   * @return Member - member.
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Member getMember(MemberIndex pMbrIndx) throws MDException {
    // Only hierarchy 0 and level 0 exist. The message shows the index as "h:l:m", or null when the
    // index itself is null.
    if (pMbrIndx == null || pMbrIndx.getHierarchyIndex() != 0 || pMbrIndx.getLevelIndex() != 0 || pMbrIndx.getMemberIndex() >= getNumMembers()) {
      String str = null;
      if (pMbrIndx != null)
        str = pMbrIndx.getHierarchyIndex() + ":" + pMbrIndx.getLevelIndex() + ":" + pMbrIndx.getMemberIndex();

      throw new MDException(DatasetDomainResources.format("invalidIndex", str));
    }
    else
      return getMembers()[pMbrIndx.getMemberIndex()];
  }

  //---------------------------------------
  transient Member[] mMembers = null;

  /**
   * Return all members in the order as if the participating hierarchies were
   * arranged from left to right.
   * @return Member[]
   * @throws atg.md.MDException -
   */
  public Member[] getMembers() throws MDException {
    // Built once and cached. Members added afterwards do not appear until the field is reset. It
    // is transient, so it is rebuilt after deserialization.
    if (mMembers == null) {
      int numMbrs = getNumMembers();
      Member[] members = new Member[numMbrs];

      for (int i = 0; i < numMbrs; i++) {
        DynamicPropertyDescriptor[] dpds = null;
        Object value = getMember(i);
        // A null member, or one whose properties cannot be introspected, gets a null descriptor
        // array.
        if (value != null) {
          try {
            DynamicBeanInfo dbi = DynamicBeans.getBeanInfo(value);
            dpds = dbi.getPropertyDescriptors();
          } catch (IntrospectionException ie) {};//do nothing - properties can't be found
        }
        // Hierarchies and levels have just a single index.
        MemberMetaData memberMetaData = getDimensionMetaData().getHierarchyMetaData(0).getLevelMetaData(0).getMemberMetaData();
        // Every member shares the metadata of the single level.
        Member member = new MemberImpl(memberMetaData, dpds);
        ((MemberImpl)member).setValue(value);
        members[i] = member;
      }
      mMembers = members;
    }
    return mMembers;
  }//getMembers()

  //---------------------------------------
  /**
   * Create and return an atg.md.MemberIndex of the specified type
   * and indices.
   * @param pHierIndx - Hierarchy index.
   * @param pLvlIndx - Level index.
   * @param pMbrIndx - Member index.
   * @return MemberIndex
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public MemberIndex createMemberIndex(int pHierIndx, int pLvlIndx, int pMbrIndx) throws MDException {
    // Only upper bounds are checked here. getHierarchy rejects any hierarchy index other than 0,
    // negatives included.
    if (pHierIndx >= getNumHierarchies() || pLvlIndx >= getHierarchy(pHierIndx).getNumLevels() || pMbrIndx >= getHierarchy(pHierIndx).getLevel(pLvlIndx).getNumMembers()) {
      String str = pHierIndx + ":" + pLvlIndx + ":" + pMbrIndx;
      throw new MDException(DatasetDomainResources.format("invalidIndex", str));
    }
    else
      return new MemberIndexImpl(pHierIndx, pLvlIndx, pMbrIndx);
  }

  //---------------------------------------
  /**
   * Returns the total number of levels in the dimension.
   * Overrides atg.md.Dimension.getNumLevels().
   * @return int - total number of levels in the dimension.
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public int getNumLevels() throws MDException {
    // Fixed at one level, matching the single hierarchy.
    return 1;
  }

  //---------------------------------------
  /**
   * Returns a level based on the specified level index.
   * Overrides atg.md.Dimension.getLevel().
   * @param pLvlIndx - the level index
   * @return Level - the level for the specified index.
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Level getLevel(LevelIndex pLvlIndx) throws MDException {
    if (pLvlIndx == null || pLvlIndx.getHierarchyIndex() != 0 || pLvlIndx.getLevelIndex() != 0) {
      String str = null;
      if (pLvlIndx != null)
        str = pLvlIndx.getHierarchyIndex() + ":" + pLvlIndx.getLevelIndex();

      throw new MDException(DatasetDomainResources.format("invalidIndex", str));
    }
    else
      return getLevels()[0];
  }

  //---------------------------------------
  transient Level[] mLevels = null;

  /**
   * Returns an array containing all levels participating in this dimension
   * arranged in order from most general to most specific dimension levels.
   * Overrides atg.md.Dimension.getLevels().
   * @return Level[] - array of levels
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Level[] getLevels() throws MDException {
    // Wraps the cached members, so it sees the member array as it was when getMembers first ran.
    if (mLevels == null) {
      Level[] levels = new Level[1];
      Level level = new LevelImpl(getDimensionMetaData().getHierarchyMetaData(0).getLevelMetaData(0));
      ((LevelImpl)level).setMembers(getMembers());
      levels[0] = level;
      mLevels = levels;
    }
    return mLevels;
  }//getLevels()

  //---------------------------------------
  /**
   * Create and return an atg.md.LevelIndex of the specified type and indices.
   * @param pHierIndx - hierarchy index
   * @param pLvlIndx - level index
   * @return LevelIndex
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public LevelIndex createLevelIndex(int pHierIndx, int pLvlIndx) throws MDException {
    if (pHierIndx >= getNumHierarchies() || pLvlIndx >= getHierarchy(pHierIndx).getNumLevels()) {
      String str = pHierIndx + ":" + pLvlIndx;
      throw new MDException(DatasetDomainResources.format("invalidIndex", str));
    }
    else
      return new LevelIndexImpl(pHierIndx, pLvlIndx);
  }

  //---------------------------------------
  /**
   * Obtain the total number of hierarchies in the dimension.
   * Overrides atg.md.Dimension.getNumHierarchies().
   * @return int -  total number of hierarchies in the dimension.
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public int getNumHierarchies() throws MDException {
    return 1;
  }//getNumHierarchies()

  //---------------------------------------
  /**
   * Obtain the hierarchy based on the specified hierarchy index.
   * Overrides atg.md.Dimension.getHierarchy().
   * @param pHierIndx - hierarchy index
   * @return Hierarchy - hierarchy
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Hierarchy getHierarchy(int pHierIndx) throws MDException {
    // Index 0 is the only hierarchy. Building it also builds the levels and the members.
    if (pHierIndx == 0) {
      return getHierarchies()[pHierIndx];
    }
    else {
      String str = new Integer(pHierIndx).toString();
      throw new MDException(DatasetDomainResources.format("invalidIndex", str));
    }
  }//getHierarchy(int)

  //---------------------------------------
  /**
   * Obtain the hierarchy based on the specified hierarchy name.
   * @param pHierName - hierarchy name
   * @return Hierarchy - hierarchy
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Hierarchy getHierarchy(String pHierName) throws MDException {
    throw new  UnsupportedException();
  }//getHierarchy(String)

  //---------------------------------------
  transient Hierarchy[] mHierarchies = null;

  /**
   * Obtain the hierarchies making up this dimension.
   * @return Hierarchy[]
   * @throws atg.md.MDException - if an error occurs during the processing of the request.
   */
  public Hierarchy[] getHierarchies() throws MDException {
    if (mHierarchies == null) {
      Hierarchy[] hierarchies = new Hierarchy[1];
      Hierarchy hierarchy = new HierarchyImpl(getDimensionMetaData().getHierarchyMetaData(0));
      ((HierarchyImpl)hierarchy).setLevels(getLevels());
      hierarchies[0] = hierarchy;
      mHierarchies = hierarchies;
    }
    return mHierarchies;
  }//getHierarchies()


  //---------------------------------------
  void addMember(Object pMember) throws MDException {
    // Membership uses equals and hashCode of the value. Two distinct but equal objects count as
    // one member, and a null value is kept at most once.
    if (!getMemberCollection().contains(pMember)) {
      getMemberList().add(pMember);
      getMemberCollection().add(pMember);
    }
  }

  //---------------------------------------
  /**
   * Overrides toString() method of Object.
   * @return String - string version of this object.
   */
  @Override
  public String toString() {
    // Produces "[name]" followed by the members joined by ";", for example "[dim]a;b". An
    // MDException ends the loop silently and returns whatever was built so far.
    StringBuffer buff = new StringBuffer();
    buff.append("[" + getDimensionMetaData() + "]");

    try {
      for (int i = 0; i < getNumMembers(); i++) {
        buff.append(getMember(i));

        if (i < getNumMembers() - 1)
          buff.append(";");
      }//for
    }//try
    catch (MDException mde) {}

    return buff.toString();
  }//toString()


}//class
