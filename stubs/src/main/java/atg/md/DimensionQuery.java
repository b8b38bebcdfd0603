// Stand-in for the host's multidimensional API: the hierarchy queries of one dimension.
package atg.md;

public interface DimensionQuery {
  ExpressionBuilder getExpressionBuilder();
  void setKeepExpression(Expression pKeepExpression);
  Expression getKeepExpression();
  HierarchyQuery createHierarchyQuery() throws MDException;
  void addHierarchyQuery(String pHierName, HierarchyQuery pHierarchyQuery) throws MDException;
  HierarchyQuery getHierarchyQuery(int pHierIndx) throws MDException;
  HierarchyQuery getHierarchyQuery(String pHierName) throws MDException;
  void removeHierarchyQuery(int pHierIndx) throws MDException;
  void removeHierarchyQuery(String pHierName) throws MDException;
  String[] getHierarchyNames() throws MDException;
}
