// Stand-in for the host's multidimensional API: a dimension of a cube.
package atg.md;

public interface Dimension {
  DimensionMetaData getDimensionMetaData();
  int getNumMembers() throws MDException;
  Object getMember(int pMbrIndx) throws MDException;
  Member getMember(MemberIndex pMbrIndx) throws MDException;
  Member[] getMembers() throws MDException;
  MemberIndex createMemberIndex(int pHierIndx, int pLvlIndx, int pMbrIndx) throws MDException;
  int getNumLevels() throws MDException;
  Level getLevel(LevelIndex pLvlIndx) throws MDException;
  Level[] getLevels() throws MDException;
  LevelIndex createLevelIndex(int pHierIndx, int pLvlIndx) throws MDException;
  int getNumHierarchies() throws MDException;
  Hierarchy getHierarchy(int pHierIndx) throws MDException;
  Hierarchy getHierarchy(String pHierName) throws MDException;
  Hierarchy[] getHierarchies() throws MDException;
}
