// Stand-in for the host's multidimensional API: a query over a space.
package atg.md;

public interface Projection {
  String getName();
  ExpressionBuilder getExpressionBuilder();
  void setKeepExpression(Expression pKeepExpression);
  Expression getKeepExpression();
  MemberQuery createMemberQuery(Expression pExpression) throws MDException;
  void addMemberQuery(String pDimensionName, MemberQuery pMemberQuery) throws MDException;
  MemberQuery getMemberQuery(int pDimIndx) throws MDException;
  MemberQuery getMemberQuery(String pDimensionName) throws MDException;
  void removeMemberQuery(int pDimIndx) throws MDException;
  void removeMemberQuery(String pDimensionName) throws MDException;
  String[] getDimensionNames() throws MDException;
  VariableDefinition createVariableDefinition(Expression pExpression) throws MDException;
  void addVariableDefinition(String pVariableName, VariableDefinition pVariableDef) throws MDException;
  VariableDefinition getVariableDefinition(int pVarIndx) throws MDException;
  VariableDefinition getVariableDefinition(String pVariableName) throws MDException;
  void removeVariableDefinition(int pVarIndx) throws MDException;
  void removeVariableDefinition(String pVariableName) throws MDException;
  String[] getVariableNames() throws MDException;
  DimensionQuery createDimensionQuery() throws MDException;
  void addDimensionQuery(String pDimName, DimensionQuery pDimensionQuery) throws MDException;
  DimensionQuery getDimensionQuery(int pDimIndx) throws MDException;
  DimensionQuery getDimensionQuery(String pDimName) throws MDException;
  void removeDimensionQuery(int pDimIndx) throws MDException;
  void removeDimensionQuery(String pDimName) throws MDException;
  String[] getDimensionQueryNames() throws MDException;
}
