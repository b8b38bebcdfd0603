// Stand-in for the host's multidimensional API: a hierarchy of levels in a dimension.
package atg.md;

public interface Hierarchy {
  HierarchyMetaData getHierarchyMetaData();
  Level[] getLevels();
  int getNumMembers() throws MDException;
  Member getMember(MemberIndex pMbrIndx) throws MDException;
  Member[] getMembers() throws MDException;
  MemberIndex createMemberIndex(int pLvlIndx, int pMbrIndx) throws MDException;
  int getNumLevels() throws MDException;
  Level getLevel(int pLvlIndx) throws MDException;
  Level getLevel(String pLvlName) throws MDException;
}
