package atg.scenario.filter;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 *
 * This filter evaluates to true if and only if all of its child filters are true.
 * It is represented as the beanshell expression "(<filter1>&<filter2>)".  For example,
 * the filter<br>
 * "(isEventType("dynamo:/atg/commerce/CommerceEvent")&
 *   containsEventKey("dynamo:/atg/commerce/CommerceEvent","profileId"))" <br>
 * evaluates to true if and only if the triggering event is a CommerceEvent and
 * that event contains the key "profileId".
 **/

public class AndFilter extends CompoundFilter {

  //-------------------------------------
  // Constants

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/AndFilter.java#2 $$Change: 651448 $";

  /** Name of resource bundle file **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /** The resource bundle itself **/
  private static ResourceBundle sResourceBundle =  ResourceBundle
    .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------
  // constructors

  /** Create a new AndFilter **/
  public AndFilter() {
  }

  /** Create a new AndFilter, with specified children **/
  public AndFilter(List pChildFilters) {
    super(pChildFilters);
  }

  //---------------------------------------
  // methods

  /**
   * Evaluates this filter.  The evaluate method returns a new filter which has the
   * smallest portions of the original filter removed that logically can be removed.
   * A filter should be returned to the user if and only if the portions of the
   * filter removed were determinable.
   *
   * @param pContext The scenario execution context
   *
   * @returns a Filter, as discussed above
   *
   * @throws ScenarioException if an error occurs during scenario execution
   **/
  protected Filter evaluate(ScenarioExecutionContext pContext) throws ScenarioException
  {
    // Child results fall into three cases. FALSE ends the evaluation, null (unresolved) makes the
    // result null, and anything else is kept as a remaining conjunct. TRUE children are dropped.
    int numFilters = getNumChildFilters();
    boolean changed = false;
    boolean nullChild = false;
    List newFilters = null;
    // Try to resolve as many child filters as we can, skipping ones we can't
    // resolve.
    for (int i = 0; i < numFilters; i++) {
      Filter childFilter = getChildFilter(i);
      Filter newChildFilter = childFilter.evaluate(pContext);
      // A FALSE child decides the conjunction even if an earlier child was unresolved. That is why
      // this check sits outside the nullChild guard, and why the loop keeps evaluating children
      // after a null.
      if (newChildFilter == Filter.FALSE) {
        return Filter.FALSE;
      }
      // Once any child is unresolved the result will be null, so later non-FALSE results are no
      // longer collected.
      if (!nullChild) {
        if (newChildFilter == null) {
          if (!nullChild) {
            nullChild = true;
          }
        }
        else if (newChildFilter == Filter.TRUE) {
          // Dropping a TRUE child counts as a change. For example, (a&TRUE&b) with a and b
          // unchanged comes back as a new (a&b).
          if (!changed) {
            changed = true;
          }
        }
        else {
          // Identity, not equals, decides whether a child changed. A child that returns itself
          // counts as unchanged.
          if (!changed && newChildFilter != childFilter) {
            changed = true;
          }
          if (newFilters == null) {
            newFilters = new ArrayList();
          }
          newFilters.add(newChildFilter);
        }
      }
    }
    // null tells test() that the conjunction could not be resolved, and test() maps it to FALSE.
    if (nullChild) return null;
    // Every child evaluated to TRUE; this also covers a filter with no children.
    if (newFilters == null) return Filter.TRUE;
    // No child was dropped or rewritten, so the original instance is returned rather than a copy.
    if (!changed) return this;
    // A single remaining conjunct is returned on its own instead of wrapped in a one-child
    // AndFilter.
    if (newFilters.size() == 1) {
      return (Filter)newFilters.get(0);
    }
    return new AndFilter(newFilters);
  }

  /**
   * Creates a repository query for the profile type that matches this filter.
   *
   * @param pProfileQueryBuilder is a query builder for the repository item type that
   * corresponds to the profile type.
   *
   * @returns a repository query (atg.repository.Query) for the profile type
   *
   * @throws RepositoryException if an error occurs while creating the repository query
   * @throws ScenarioException if the filter cannot be represented as a profile query
   */
  public Query createProfileQuery(QueryBuilder pProfileQueryBuilder)
    throws RepositoryException, ScenarioException
  {
    // Every child must produce a query. One null child makes the whole result null, just as one
    // false conjunct makes the AND false.
    int numFilters = getNumChildFilters();
    Query[] childQueries = new Query[numFilters];
    for (int i = 0; i < numFilters; i++) {
      Query childQuery = getChildFilter(i).createProfileQuery(pProfileQueryBuilder);
      if (childQuery == null) {
        return null;
      }
      childQueries[i] = childQuery;
    }
    return pProfileQueryBuilder.createAndQuery(childQueries);
  }

  /**
   * Creates a repository query for the scenario instance type that matches this filter.
   *
   * @param pProfileQueryBuilder is a query builder for the repository item type that
   * corresponds to the profile type (can be used to search the profile repository).
   * @param pScenarioInstanceQueryBuilder is a query builder for the repository item type
   * that corresponds to the scenario instance type
   *
   * @returns a repository query (atg.repository.Query) for the scenario instance type
   *
   * @throws RepositoryException if an error occurs while creating the repository query
   * @throws ScenarioException if the filter cannot be represented as a scenario instance
   * query
   */
  public Query createScenarioInstanceQuery(QueryBuilder pProfileQueryBuilder,
                                           QueryBuilder pScenarioInstanceQueryBuilder)
    throws RepositoryException, ScenarioException
  {
    // Same rule as createProfileQuery: any child returning null makes the whole result null.
    int numFilters = getNumChildFilters();
    Query[] childQueries = new Query[numFilters];
    for (int i = 0; i < numFilters; i++) {
      Query childQuery = getChildFilter(i).createScenarioInstanceQuery(pProfileQueryBuilder,
                                                                       pScenarioInstanceQueryBuilder);
      if (childQuery == null) {
        return null;
      }
      childQueries[i] = childQuery;
    }
    return pScenarioInstanceQueryBuilder.createAndQuery(childQueries);
  }

  /**
   * Replaces all occurrences of pTrueFilter in this filter and all of its subfilters
   * with Filter.TRUE.  Filters are not allowed to modify themselves in place; if
   * a child filter must be modified then that child filter must be replaced
   * with the modified copy, and only then can the parent filter be modified.
   *
   * @param pTrueFilter the filter to be evaluated as TRUE
   * @returns a new filter, as modified (this filter is not changed)
   */
  public Filter assumeTrue(Filter pTrueFilter) {
    // The generic step handles TRUE/FALSE, equality with the assumed filter, and
    // NotFilter/AndFilter assumptions. A null result means it left the work to the per-child pass
    // below.
    Filter simplified = assumeTrueGeneric(pTrueFilter);
    if (simplified != null) return simplified;
    int numChildFilters = getNumChildFilters();
    List newChildFilters = null;
    for (int i = 0; i < numChildFilters; i++) {
      Filter childFilter = getChildFilter(i);
      // Each child is simplified on its own against the same assumption. A FALSE child makes the
      // conjunction FALSE, and TRUE children are dropped.
      Filter simplifiedChild = childFilter.assumeTrue(pTrueFilter);
      if (simplifiedChild == Filter.FALSE) {
        return Filter.FALSE;
      }
      if (simplifiedChild != Filter.TRUE) {
        if (newChildFilters == null) {
          newChildFilters = new ArrayList();
        }
        newChildFilters.add(simplifiedChild);
      }
    }
    if (newChildFilters == null) {
      return Filter.TRUE;
    }
    if (newChildFilters.size() == 1) {
      return (Filter)(newChildFilters.get(0));
    }
    // A new AndFilter is built even when no child changed, so callers must compare results with
    // equals rather than identity.
    return new AndFilter(newChildFilters);
  }

  /**
   * Replaces all occurrences of pFalseFilter in this filter and all of its subfilters
   * with Filter.FALSE.  Filters are not allowed to modify themselves in place; if
   * a child filter must be modified then that child filter must be replaced
   * with the modified copy, and only then can the parent filter be modified.
   *
   * @param pFalseFilter the filter to be evaluated as FALSE
   * @returns a new filter, as modified (this filter is not changed)
   */
  public Filter assumeFalse(Filter pFalseFilter) {
    Filter simplified = assumeFalseGeneric(pFalseFilter);
    if (simplified != null) return simplified;
    int numChildFilters = getNumChildFilters();
    List newChildFilters = null;
    for (int i = 0; i < numChildFilters; i++) {
      Filter childFilter = getChildFilter(i);
      // Same folding as assumeTrue: a FALSE child makes the conjunction FALSE, and TRUE children
      // are dropped.
      Filter simplifiedChild = childFilter.assumeFalse(pFalseFilter);
      if (simplifiedChild == Filter.FALSE) {
        return Filter.FALSE;
      }
      if (simplifiedChild != Filter.TRUE) {
        if (newChildFilters == null) {
          newChildFilters = new ArrayList();
        }
        newChildFilters.add(simplifiedChild);
      }
    }
    if (newChildFilters == null) {
      return Filter.TRUE;
    }
    if (newChildFilters.size() == 1) {
      return (Filter)(newChildFilters.get(0));
    }
    return new AndFilter(newChildFilters);
  }

  /**
   * Returns true iff the argument object is an AndFilter with child filters
   * equal to the ones in this AndFilter.
   * @param pObject the object to be compared against
   * @returns true iff the argument object is an AndFilter with child filters
   * equal to the ones in this AndFilter.
   */
  public boolean equals(Object pObject) {
    if (pObject == this) return true;
    if (!(pObject instanceof AndFilter)) return false;
    // The instanceof check keeps an AndFilter from equalling a different CompoundFilter kind with
    // the same children, which the superclass check alone would allow.
    return super.equals(pObject);
  }

  /**
   * Converts this filter to a string.  The string is a beanshell expression that
   * takes the form "(<filter1>&<filter2>&...&<filterN>)"
   * @returns a string description of this filter
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("(");
    int numChildFilters = getNumChildFilters();
    // The last child is appended after the loop so that '&' appears only between children. For
    // example, three children give "(a&b&c)".
    for (int i = 0; i < numChildFilters - 1; i++) {
      buf.append(getChildFilter(i).toString());
      buf.append("&");
    }
    if (numChildFilters > 0) {
      buf.append(getChildFilter(numChildFilters - 1).toString());
    }
    buf.append(")");
    return buf.toString();
  }

}
