// Stand-in for the host's multidimensional API: the position of a level.
package atg.md;

public interface LevelIndex {
  int getHierarchyIndex();
  int getLevelIndex();
}
