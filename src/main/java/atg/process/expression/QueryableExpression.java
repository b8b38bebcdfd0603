package atg.process.expression;

import atg.process.ProcessException;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;

/**
 *
 * The QueryableExpression interface
 * declares two methods for creating a {@link QueryExpression}:
 * one from the {@link QueryBuilder} of the subject's RepositoryItemDescriptor,
 * and one that additionally gets a QueryBuilder associated with
 * the ProcessInstance RepositoryItemDescriptor.
 *
 **/

public interface QueryableExpression
{
  //-------------------------------------
  /** The Class Version */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/QueryableExpression.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Creates a QueryExpression from a QueryBuilder associated with
   * a subject RepositoryItemDescriptor.
   * @param pSubjectQueryBuilder {@link QueryBuilder} for subject RepositoryItemDescriptor
   * @return QueryExpression
   * @exception RepositoryException on error
   * @exception ProcessException on error
   **/
  public QueryExpression createSubjectQueryExpression (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException, ProcessException;

  //-------------------------------------

  /**
   * Creates a QueryExpression using a QueryBuilder associated with
   * a subject RepositoryItemDescriptor and a QueryBuilder associated
   * with a ProcessInstance RepositoryItemDescriptor.
   *
   * @param pSubjectQueryBuilder
   * @param pProcessInstanceQueryBuilder
   * @return QueryExpression
   * @exception RepositoryException on error
   * @exception ProcessException on error
   */
  public QueryExpression createProcessInstanceQueryExpression
    (QueryBuilder pSubjectQueryBuilder, QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException;

  //-------------------------------------
}
