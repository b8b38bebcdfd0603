// Stand-in for the host's multidimensional API: a space that projections are evaluated on.
package atg.md;

public interface Space {
  String getName();
  SpaceMetaData getSpaceMetaData();
  Projection createProjection(String pName) throws MDException;
  Cube project(Projection pProjection) throws MDException;
  void close() throws MDException;
}
