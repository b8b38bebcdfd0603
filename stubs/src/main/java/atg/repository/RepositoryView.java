// Stand-in for the host's view over one item type: runs queries, returns matching items (null when none).
package atg.repository;

public interface RepositoryView {
  String getViewName();
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  QueryBuilder getQueryBuilder();
  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSort) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStart) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStart, int pEnd) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStart, SortDirectives pSort) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStart, int pEnd, SortDirectives pSort) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException;
  int executeCountQuery(Query pQuery) throws RepositoryException;
}
