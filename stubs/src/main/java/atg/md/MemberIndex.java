// Stand-in for the host's multidimensional API: the position of a member.
package atg.md;

public interface MemberIndex {
  int getHierarchyIndex();
  int getLevelIndex();
  int getMemberIndex();
}
