// Stand-in for the host's multidimensional API: a level of a hierarchy.
package atg.md;

public interface Level {
  LevelMetaData getLevelMetaData();
  Member[] getMembers();
  int getNumMembers() throws MDException;
  Member getMember(int pMbrIndx) throws MDException;
}
