// Stand-in for the host's query builder of a repository view.
package atg.repository;

public interface QueryBuilder {
  int EQUALS = 4;
  int NOT_EQUALS = 5;
  int LESS_THAN = 6;
  int GREATER_THAN = 7;
  int LESS_THAN_OR_EQUALS = 8;
  int GREATER_THAN_OR_EQUALS = 9;
  int CONTAINS = 1;
  int STARTS_WITH = 2;
  int ENDS_WITH = 3;

  RepositoryView getRepositoryView();
  QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;
  QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName) throws RepositoryException;
  QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;
  Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperator) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern, int pOperator) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern, int pOperator, boolean pIgnoreCase) throws RepositoryException;
  Query createAndQuery(Query[] pQueries) throws RepositoryException;
  Query createOrQuery(Query[] pQueries) throws RepositoryException;
  Query createNotQuery(Query pQuery) throws RepositoryException;
  Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) throws RepositoryException;
  Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;
  Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;
  Query createIncludesItemQuery(QueryExpression pCollection, Query pItemQuery) throws RepositoryException;
  Query createIsNullQuery(QueryExpression pExpression) throws RepositoryException;
  Query createUnconstrainedQuery() throws RepositoryException;
  Query createIdMatchingQuery(String[] pIds) throws RepositoryException;
}
