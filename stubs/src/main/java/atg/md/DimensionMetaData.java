// Stand-in for the host's multidimensional API: a dimension's name and type.
package atg.md;

public interface DimensionMetaData {
  String getDimensionName();
  Class getDimensionType();
  HierarchyMetaData getHierarchyMetaData(int pHierIndx) throws MDException;
  HierarchyMetaData getHierarchyMetaData(String pHierName) throws MDException;
  HierarchyMetaData[] getHierarchyMetaData() throws MDException;
}
