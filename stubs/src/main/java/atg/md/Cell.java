// Stand-in for the host's multidimensional API: one cell of a cube.
package atg.md;

public interface Cell {
  CellMetaData getCellMetaData();
  Object[] getVariables();
  Object getVariable(int pVarIndx) throws MDException;
  Object getVariable(String pVariableName) throws MDException;
}
