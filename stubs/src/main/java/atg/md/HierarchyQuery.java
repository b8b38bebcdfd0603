// Stand-in for the host's multidimensional API: the level queries and relationships of one hierarchy.
package atg.md;

public interface HierarchyQuery {
  ExpressionBuilder getExpressionBuilder();
  void setKeepExpression(Expression pKeepExpression);
  Expression getKeepExpression();
  MemberQuery createMemberQuery(Expression pExpression) throws MDException;
  void addMemberQuery(String pLvlName, MemberQuery pMemberQuery) throws MDException;
  MemberQuery getMemberQuery(int pLvlIndx) throws MDException;
  MemberQuery getMemberQuery(String pLvlName) throws MDException;
  void removeMemberQuery(int pLvlIndx) throws MDException;
  void removeMemberQuery(String pLvlName) throws MDException;
  String[] getLevelNames() throws MDException;
  Relationship createRelationship(int pType, Expression pExpression) throws MDException;
  void addRelationship(String pRelName, Relationship pRelationship) throws MDException;
  Relationship getRelationship(int pRelIndx) throws MDException;
  Relationship getRelationship(String pRelName) throws MDException;
  void removeRelationship(int pRelIndx) throws MDException;
  void removeRelationship(String pRelName) throws MDException;
  String[] getRelationshipNames() throws MDException;
}
