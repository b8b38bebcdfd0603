// Stand-in for the host's multidimensional API: the shape of a cube.
package atg.md;

public interface CubeMetaData {
  int getNumDimensions() throws MDException;
  DimensionMetaData[] getDimensionMetaData();
  DimensionMetaData getDimensionMetaData(int pDimIndx) throws MDException;
  DimensionMetaData getDimensionMetaData(String pDimensionName) throws MDException;
  CellMetaData getCellMetaData();
}
