// Stand-in for the host's multidimensional API: a hierarchy's name and levels.
package atg.md;

public interface HierarchyMetaData {
  String getName();
  LevelMetaData[] getLevelMetaData();
  LevelMetaData getLevelMetaData(int pLvlIndx) throws MDException;
  LevelMetaData getLevelMetaData(String pLvlName) throws MDException;
}
