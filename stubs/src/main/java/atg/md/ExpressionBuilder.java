// Stand-in for the host's multidimensional API: the factory of query expressions.
package atg.md;

public interface ExpressionBuilder {
  Expression TSI_HOUR = new TimestampIntervalExpression(4);
  Expression TSI_DAY = new TimestampIntervalExpression(5);
  Expression TSI_WEEK = new TimestampIntervalExpression(6);
  Expression TSI_MONTH = new TimestampIntervalExpression(7);
  Expression TSI_QUARTER = new TimestampIntervalExpression(8);
  Expression TSI_YEAR = new TimestampIntervalExpression(9);

  Expression createLogicalExpression(Expression pLHSExpression, Expression pRHSExpression, int pLogicalOperator) throws MDException;
  Expression createLogicalNotExpression(Expression pExpression) throws MDException;
  Expression createRelationalExpression(Expression pLHSExpression, Expression pRHSExpression, int pRelationOperator) throws MDException;
  Expression createPropertyExpression(String pPropertyName) throws MDException;
  Expression createConstantExpression(Object pValue) throws MDException;
  Expression createAggregateExpression(Expression pExpression, int pAggregate) throws MDException;
  Expression createFunctionExpression(Expression[] pTerms, int pFunctor) throws MDException;
}
