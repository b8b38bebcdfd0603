// Stand-in for the host's multidimensional API: a cube of cells indexed by dimension members.
package atg.md;

public interface Cube {
  String getName();
  CubeMetaData getCubeMetaData();
  Cell getCell(int[] pMbrIndx) throws MDException;
  Cell getCell(MemberIndex[] pMbrIndxs) throws MDException;
  Cell getCell(Object[] pMembers) throws MDException;
  Object getVariable(int[] pMbrIndxs, int pVarIndx) throws MDException;
  Object getVariable(int[] pMbrIndxs, String pVariableName) throws MDException;
  Object getVariable(Object[] pMember, int pVarIndx) throws MDException;
  Object getVariable(Object[] pMember, String pVariableName) throws MDException;
  Object getVariable(MemberIndex[] pMbrIndxs, int pVarIndx) throws MDException;
  Object getVariable(MemberIndex[] pMbrIndxs, String pVarName) throws MDException;
  Dimension getDimension(int pDimIndx) throws MDException;
  Dimension getDimension(String pDimensionName) throws MDException;
  Object getVariableArray(int pVarIndx) throws MDException;
  Object getVariableArray(String pVariableName) throws MDException;
  Object getVariableArray(LevelIndex[] pLvlIndxs, int pVarIndx) throws MDException;
  Object getVariableArray(LevelIndex[] pLvlIndxs, String pVarName) throws MDException;
}
