// Stand-in for the host's multidimensional API: a level's name and member type.
package atg.md;

public interface LevelMetaData {
  String getName();
  MemberMetaData getMemberMetaData();
}
