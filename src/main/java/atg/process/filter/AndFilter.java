package atg.process.filter;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * AndFilter is a CompoundFilter whose expression is true
 * only when all its child filters are true.
 */

public class AndFilter 
  extends CompoundFilter 
{

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/AndFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle name */
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle */
  
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  //=====================================
  // METHODS
  //=====================================

  /**
   * Constructor.
   */

  public AndFilter() 
  {
  } // constructor

  //-------------------------------------
  /**
   * Constructor.
   */

  public AndFilter(List pChildFilters) 
  {
    super(pChildFilters);
  } // constructor

  //-------------------------------------
  /**
   * Evaluates the filter within the given context and returns a filter
   * representing the result of the evaluation. If the filter matches the 
   * given context, a filter representing the true value should be returned. 
   * If the filter does not match the given context, a filter representing the 
   * false value should be returned. If the result of the evaluation 
   * cannot be determined completely using the given context, a filter 
   * based upon the filter that cannot be evaluated should be returned.
   *
   * @param pContext the context within which the filter is to be evaluated.
   *
   * @throws ProcessException if an application error prevents the evaluation.
   */

  protected Filter evaluate(ProcessExecutionContext pContext) 
    throws ProcessException
  {
    // Children are evaluated in order, and the first FALSE ends the whole AND, so children after
    // it are never evaluated. TRUE children are dropped and other results are kept. For example,
    // (a&b&c) where a gives TRUE, b gives itself and c gives c2 becomes a new AndFilter of b and
    // c2. With no children the result is TRUE.
    int numFilters = getNumChildFilters();
    boolean changed = false;
    boolean nullChild = false;
    List newFilters = null;
    for (int i = 0; i < numFilters; i++) {
      Filter childFilter = getChildFilter(i);
      Filter newChildFilter = childFilter.evaluateWithCaching(pContext);
      // This check comes before the null test, so a FALSE found after an undetermined child still
      // yields FALSE rather than null.
      if (newChildFilter == Filter.FALSE)
        return Filter.FALSE;
      // Once one child is undetermined, the result can only be null or FALSE. Later children are
      // then only scanned for FALSE, and nothing more is collected.
      if (! nullChild) {
        if (newChildFilter == null) {
          if (! nullChild)
            nullChild = true;
        }
        else if (newChildFilter == Filter.TRUE) {
          // A dropped TRUE child means the surviving list no longer matches this filter's
          // children, so a new filter must be built.
          if (! changed)
            changed = true;
        }
        else {
          // A child that evaluated to a different filter also forces a new filter. If every child
          // returned itself, this filter can be returned as it is.
          if ((! changed) && (newChildFilter != childFilter))
            changed = true;
          if (newFilters == null)
            newFilters = new ArrayList();
          newFilters.add(newChildFilter);
        }
      }
    }

    // Outcomes in priority order: undetermined; all children TRUE; nothing changed (this is
    // returned with no allocation); one survivor, returned bare rather than wrapped in a one-child
    // AND.
    if (nullChild)
      return null;
    else if (newFilters == null)
      return Filter.TRUE;
    else if (! changed)
      return this;
    else if (newFilters.size() == 1)
      return (Filter)newFilters.get(0);
    else
      return new AndFilter(newFilters);
  } // evaluate(ProcessExecutionContext)

  //-------------------------------------
  /**
   * Creates a Query that matches exactly those subjects in the repository 
   * that (1) satisfy the Filter and (2) can be evaluated by the Filter.  The 
   * result is the AND of the child filters' subject queries, or null if any 
   * child returns null.
   *
   * @param pSubjectQueryBuilder the query builder to use to create the return 
   * value.
   * @return the created subject Query.
   * @throws RepositoryException if a repository error occurs while creating 
   * the query.
   * @throws ProcessException if a non-repository error occurs while creating 
   * the query.
   */

  public Query createSubjectQuery(QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException, ProcessException
  {
    int numFilters = getNumChildFilters();
    Query[] childQueries = new Query[numFilters];
    for (int i = 0; i < numFilters; i++) {
      // One child with no query makes the whole AND unqueryable, so null is returned at once and
      // the remaining children are not asked. A FALSE child gives null here too.
      Query childQuery = getChildFilter(i).createSubjectQuery(pSubjectQueryBuilder);
      if (childQuery == null)
        return null;
      else
        childQueries[i] = childQuery;
    }
    return pSubjectQueryBuilder.createAndQuery(childQueries);
  } // createSubjectQuery(QueryBuilder)

  //-------------------------------------
  /**
   * Creates a Query that matches exactly those process instances in the 
   * repository that (1) satisfy the Filter and (2) can be evaluated by the 
   * Filter.  The result is the AND of the child filters' process instance 
   * queries, or null if any child returns null.
   *
   * @param pSubjectQueryBuilder the subject query builder to use when creating 
   * subject queries for process instance queries.
   * @param pProcessInstanceQueryBuilder the process instance query builder to 
   * use to create the return value.
   * @return the created process instance Query.
   * @throws RepositoryException if a repository error occurs while creating 
   * the process instance query.
   * @throws ProcessException if a non-repository error occurs while creating 
   * the process instance query.
   */
  
  public Query createProcessInstanceQuery(QueryBuilder pSubjectQueryBuilder, 
                                          QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    int numFilters = getNumChildFilters();
    Query[] childQueries = new Query[numFilters];
    for (int i = 0; i < numFilters; i++) {
      // Same rule as the subject query: any null child query makes the result null.
      Query childQuery = getChildFilter(i).createProcessInstanceQuery(pSubjectQueryBuilder, pProcessInstanceQueryBuilder);
      if (childQuery == null)
        return null;
      else
        childQueries[i] = childQuery;
    }
    return pProcessInstanceQueryBuilder.createAndQuery(childQueries);
  } // createProcessInstanceQuery(QueryBuilder, QueryBuilder)

  //-------------------------------------
  /**
   * Simplifies the Filter by using the assumption that the given Filter is 
   * true.
   *
   * @param pTrueFilter the Filter to assume to be true.
   *
   * @return a Filter equivalent to the Filter, but simplified using the 
   * assumption that the given Filter is true.
   */

  public Filter assumeTrue(Filter pTrueFilter) 
  {
    // The generic rules take precedence: the assumption is TRUE, FALSE, equal to this filter, a
    // NOT or an AND. Only when none applies are the children simplified one by one.
    Filter simplified = assumeTrueGeneric(pTrueFilter);
    if (simplified != null)
      return simplified;

    int numChildFilters = getNumChildFilters();
    List newChildFilters = null;
    for (int i = 0; i < numChildFilters; i++) {
      Filter childFilter = getChildFilter(i);
      Filter simplifiedChild = childFilter.assumeTrue(pTrueFilter);
      // Under the assumption, one FALSE child makes the AND FALSE. TRUE children are dropped, and
      // if all are dropped the result is TRUE. For example, (a&b) with a assumed true gives b.
      if (simplifiedChild == Filter.FALSE)
        return Filter.FALSE;
      else if (simplifiedChild != Filter.TRUE) {
        if (newChildFilters == null)
          newChildFilters = new ArrayList();
        newChildFilters.add(simplifiedChild);
      }
    }
    if (newChildFilters == null)
      return Filter.TRUE;
    else if (newChildFilters.size() == 1)
      return (Filter)newChildFilters.get(0);
    else 
      return new AndFilter(newChildFilters);
  } // assumeTrue(Filter)

  //-------------------------------------
  /**
   * Simplifies the Filter by using the assumption that the given Filter is 
   * false.
   *
   * @param pFalseFilter the Filter to assume to be false.
   *
   * @return a Filter equivalent to the Filter, but simplified using the 
   * assumption that the given Filter is false.
   */

  public Filter assumeFalse(Filter pFalseFilter) 
  {
    // Same pattern as assumeTrue: each child is simplified on its own under the assumption, and
    // the results are ANDed again.
    Filter simplified = assumeFalseGeneric(pFalseFilter);
    if (simplified != null)
      return simplified;

    int numChildFilters = getNumChildFilters();
    List newChildFilters = null;
    for (int i = 0; i < numChildFilters; i++) {
      Filter childFilter = getChildFilter(i);
      Filter simplifiedChild = childFilter.assumeFalse(pFalseFilter);
      if (simplifiedChild == Filter.FALSE)
        return Filter.FALSE;
      else if (simplifiedChild != Filter.TRUE) {
        if (newChildFilters == null)
          newChildFilters = new ArrayList();
        newChildFilters.add(simplifiedChild);
      }
    }
    if (newChildFilters == null)
      return Filter.TRUE;
    else if (newChildFilters.size() == 1)
      return (Filter)newChildFilters.get(0);
    else 
      return new AndFilter(newChildFilters);
  } // assumeFalse(Filter)

  //-------------------------------------
  /**
   * Returns true if the Object is a Filter that has the same effect as this 
   * Filter.  
   *
   * @return true if this Filter has the same effect as the given Filter.
   */

  public boolean equals(Object pObject) 
  {
    if (pObject == this)
      return true;
    // The type check is needed because the inherited comparison accepts any CompoundFilter.
    // Children must also match in the same order.
    if (! (pObject instanceof AndFilter))
      return false;
    return super.equals(pObject);
  } // equals(Object)

  //-------------------------------------
  /**
   * Returns a representation of the filter as a String.
   *
   * @return the filter as a String.
   */

  public String toString() 
  {
    // Produces "(a&b&c)". The last child is appended outside the loop with no trailing "&". An
    // AndFilter with no children gives "()".
    StringBuffer buf = new StringBuffer();
    buf.append("(");
    int numChildFilters = getNumChildFilters();
    for (int i = 0; i < numChildFilters-1; i++) {
      buf.append(getChildFilter(i).toString());
      buf.append("&");
    }
    if (numChildFilters > 0) {
      buf.append(getChildFilter(numChildFilters-1).toString());
    }
    buf.append(")");
    return buf.toString();
  } // toString()

} // class
