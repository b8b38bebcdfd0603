// Stand-in for the host's multidimensional API: the variables of a cell.
package atg.md;

public interface CellMetaData {
  int getNumVariables() throws MDException;
  VariableMetaData[] getVariableMetaData();
  VariableMetaData getVariableMetaData(int pVarIndx) throws MDException;
  VariableMetaData getVariableMetaData(String pVariableName) throws MDException;
}
