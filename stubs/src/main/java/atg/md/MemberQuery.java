// Stand-in for the host's multidimensional API: the member expression of one dimension or level.
package atg.md;

public interface MemberQuery {
  Expression getMemberQueryExpression();
  ExpressionBuilder getExpressionBuilder();
  void setKeepExpression(Expression pKeepExpression);
  Expression getKeepExpression();
}
