package atg.scenario.filter;

import atg.core.util.ResourceUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * A filter is used to determine whether a scenario should be executed in
 * response to an event, or can affect a scenario before it is executed.
 **/

public abstract class Filter {

  //-------------------------------------
  // Constants

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/Filter.java#2 $$Change: 651448 $";

  /** Name of resource bundle file **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /** The resource bundle itself **/
  private static ResourceBundle sResourceBundle =  ResourceBundle
    .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** A filter that always evaluates to true **/
  public static final Filter TRUE = BooleanFilter.TRUE;

  /** A filter that always evaluates to false **/
  public static final Filter FALSE = BooleanFilter.FALSE;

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
  protected abstract Filter evaluate(ScenarioExecutionContext pContext)
    throws ScenarioException;

  /**
   * Tests this filter.  Returns the evaluated filter, or FALSE if the
   * evaluation could not be resolved.
   *
   * @param pContext The scenario execution context
   *
   * @returns the evaluated filter, or FALSE
   *
   * @throws ScenarioException if an error occurs during scenario execution
   **/
  public Filter test(ScenarioExecutionContext pContext)
    throws ScenarioException
  {
    // A null from evaluate means the filter could not be resolved, and test treats that as not
    // passing.
    Filter filter = evaluate(pContext);
    if (filter == null) {
      return FALSE;
    }
    return filter;
  }

  /**
   * Returns the name of the profile type to which this filter applies (e.g., "user"),
   * or null if it is unknown.
   *
   * @returns the name of the profile type, or null if it is unknown
   * @throws ScenarioException if there is a conflict in profile type between two subfilters
   */
  public String getProfileType() throws ScenarioException {
    // The base filter reports no profile type; subclasses that know one override this.
    return null;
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
    // Filters that cannot be expressed as a repository query fall through to this default, which
    // always throws.
    Object [] args = { this };
    throw new ScenarioException(ResourceUtils.getMsgResource("filterCantCreateProfileQuery",MY_RESOURCE_NAME,sResourceBundle, args));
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
    Object [] args = { this };
    throw new ScenarioException(ResourceUtils.getMsgResource("filterCantCreateScenarioInstanceQuery",MY_RESOURCE_NAME,sResourceBundle, args));
  }

  /**
   * Returns a filter that is true precisely when both pFilter1 and pFilter2 are
   * true.  It tries to simplify and flatten the expression as much as possible.
   *
   * @param pFilter1 a Filter
   * @param pFilter2 a Filter
   * @returns a filter that is true precisely when both pFilter1 and pFilter2 are
   * true.
   */
  public static Filter andFilters(Filter pFilter1, Filter pFilter2) {
    // Identity checks against the shared constants give quick exits: TRUE is the identity for AND,
    // and FALSE absorbs it.
    if (pFilter1 == TRUE) return pFilter2;
    if (pFilter2 == TRUE) return pFilter1;
    if (pFilter1 == FALSE || pFilter2 == FALSE) return FALSE;
    // we will simplify as much as we can by assuming these filters true where appropriate
    Filter simplified1 = pFilter1.assumeTrue(pFilter2);
    // Under pFilter2, pFilter1 is redundant, so the conjunction is just pFilter2.
    if (simplified1 == TRUE) {
      return pFilter2;
    }
    // pFilter1 contradicts pFilter2, so the conjunction can never hold.
    if (simplified1 == FALSE) {
      return FALSE;
    }
    Filter simplified2 = pFilter2.assumeTrue(pFilter1);
    if (simplified2 == TRUE) {
      return pFilter1;
    }
    if (simplified2 == FALSE) {
      return FALSE;
    }
    // Neither side simplifies the other, so the two are merged into one flattened AndFilter.
    if (simplified1.equals(pFilter1) && simplified2.equals(pFilter2)) {
      return andFiltersFinal(pFilter1, pFilter2);
    }
    // When both sides changed, only simplified2 is kept. Each side was simplified against the
    // other's original form, so keeping both would drop shared conditions. For example, (x&y) and
    // (x&z) simplify to y and z, and y&z would lose x. Recursing on (x&y) and z gives (x&y&z).
    if (!simplified1.equals(pFilter1) && !simplified2.equals(pFilter2)) {
      return andFilters(pFilter1, simplified2);
    }
    // Only one side changed, and the unchanged side still supplies the condition the changed side
    // assumed, so both results can be used.
    return andFilters(simplified1, simplified2);
  }

  /**
   * This is a helper method for andFilters.  It returns exactly what andFilters
   * should return, in the case where the two filters don't get any simpler due
   * to the other.
   *
   * @param pFilter1 a filter
   * @param pFilter2 another filter
   * @returns a single filter which is true precisely when both pFilter1 and pFilter2
   * are true.
   */
  static Filter andFiltersFinal(Filter pFilter1, Filter pFilter2) {
    AndFilter filter = new AndFilter();
    // The children of an AndFilter operand are added one by one so nested ANDs come out flat. For
    // example, (a&b) with c gives (a&b&c).
    if (pFilter1 instanceof AndFilter) {
      AndFilter filter1 = (AndFilter)pFilter1;
      int numChildFilters1 = filter1.getNumChildFilters();
      for (int i = 0; i < numChildFilters1; i++) {
        filter.addChildFilter(filter1.getChildFilter(i));
      }
    }
    else {
      filter.addChildFilter(pFilter1);
    }
    if (pFilter2 instanceof AndFilter) {
      AndFilter filter2 = (AndFilter)pFilter2;
      int numChildFilters2 = filter2.getNumChildFilters();
      for (int i = 0; i < numChildFilters2; i++) {
        filter.addChildFilter(filter2.getChildFilter(i));
      }
    }
    else {
      filter.addChildFilter(pFilter2);
    }
    return filter;
  }

  /**
   * Returns a filter that is true precisely when all of the filters in the pFilters
   * array are true.
   *
   * @param pFilters an array of filters
   * @returns a single filter that is true precisely when all of pFilters are true.
   */
  public static Filter andFilters(Filter[] pFilters) {
    // The fold starts from TRUE, the identity for AND, so an empty array yields TRUE. It stops at
    // the first FALSE.
    Filter result = TRUE;
    for (int i = 0; i < pFilters.length; i++) {
      Filter filter = pFilters[i];
      result = andFilters(result, filter);
      if (result == FALSE) break;
    }
    return result;
  }

  /**
   * Returns a filter that is true precisely when pFilter1 or pFilter2 is true.  It
   * tries to flatten OrFilter subfilters, and it simplifies filters that are
   * subfilters of the given filters.
   *
   * @param pFilter1 a filter
   * @param pFilter2 a filter
   * @returns a filter that is true precisely when pFilter1 or pFilter2 is true.
   */
  public static Filter orFilters(Filter pFilter1, Filter pFilter2) {
    // This mirrors andFilters: FALSE is the identity for OR, and TRUE absorbs it.
    if (pFilter1 == FALSE) return pFilter2;
    if (pFilter2 == FALSE) return pFilter1;
    if (pFilter1 == TRUE || pFilter2 == TRUE) return TRUE;
    // we will simplify as much as we can by assuming these filters false where appropriate
    Filter simplified1 = pFilter1.assumeFalse(pFilter2);
    // Whenever pFilter2 is false, pFilter1 is false too. pFilter1 therefore adds nothing, and the
    // disjunction is just pFilter2.
    if (simplified1 == FALSE) {
      return pFilter2;
    }
    // pFilter1 holds whenever pFilter2 is false, so one of the two is always true.
    if (simplified1 == TRUE) {
      return TRUE;
    }
    Filter simplified2 = pFilter2.assumeFalse(pFilter1);
    if (simplified2 == FALSE) {
      return pFilter1;
    }
    if (simplified2 == TRUE) {
      return TRUE;
    }
    if (simplified1.equals(pFilter1) && simplified2.equals(pFilter2)) {
      return orFiltersFinal(pFilter1, pFilter2);
    }
    // As in andFilters, when both sides changed only simplified2 is kept, because each was
    // simplified against the other's original form.
    if (!simplified1.equals(pFilter1) && !simplified2.equals(pFilter2)) {
      return orFilters(pFilter1, simplified2);
    }
    return orFilters(simplified1, simplified2);
  }

  /**
   * This is a helper method for orFilters.  It returns exactly what orFilters
   * should return, in the case where the two filters don't get any simpler due
   * to the other.
   *
   * @param pFilter1 a filter
   * @param pFilter2 another filter
   * @returns a single filter which is true precisely when either pFilter1 or
   * pFilter2 is true.
   */
  static Filter orFiltersFinal(Filter pFilter1, Filter pFilter2) {
    OrFilter filter = new OrFilter();
    // The children of an OrFilter operand are added one by one so nested ORs come out flat.
    if (pFilter1 instanceof OrFilter) {
      OrFilter filter1 = (OrFilter)pFilter1;
      int numChildFilters1 = filter1.getNumChildFilters();
      for (int i = 0; i < numChildFilters1; i++) {
        filter.addChildFilter(filter1.getChildFilter(i));
      }
    }
    else {
      filter.addChildFilter(pFilter1);
    }
    if (pFilter2 instanceof OrFilter) {
      OrFilter filter2 = (OrFilter)pFilter2;
      int numChildFilters2 = filter2.getNumChildFilters();
      for (int i = 0; i < numChildFilters2; i++) {
        filter.addChildFilter(filter2.getChildFilter(i));
      }
    }
    else {
      filter.addChildFilter(pFilter2);
    }
    return filter;
  }

  /**
   * Returns a filter that is true precisely when one of the filters in
   * the pFilters array is true.
   *
   * @param pFilters an array of filters
   * @returns a filter that is true precisely when one of the filters in
   * the pFilters array is true.
   */
  public static Filter orFilters(Filter[] pFilters) {
    // The fold starts from FALSE, so an empty array yields FALSE. It stops at the first TRUE.
    Filter result = FALSE;
    for (int i = 0; i < pFilters.length; i++) {
      Filter filter = pFilters[i];
      result = orFilters(result, filter);
      if (result == TRUE) break;
    }
    return result;
  }

  /**
   * Returns this filter negated.
   * @returns this filter negated.
   */
  public Filter negate() {
    // This wraps the filter rather than rewriting it; BooleanFilter overrides this to flip the
    // constant instead.
    return new NotFilter(this);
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
    Filter simplified = assumeTrueGeneric(pTrueFilter);
    if (simplified != null) return simplified;
    return this;
  }

  /**
   * Replaces all occurrences of pTrueFilter in this filter and all of its subfilters
   * with Filter.TRUE, for the part of assumeTrue that is generic for all Filter
   * types.  Filters are not allowed to modify themselves in place; if
   * a child filter must be modified then that child filter must be replaced
   * with the modified copy, and only then can the parent filter be modified.
   *
   * @param pTrueFilter the filter to be evaluated as TRUE
   * @returns a new filter, as modified (this filter is not changed), or null
   * if the assumeTrue call has not yet been resolved
   */
  Filter assumeTrueGeneric(Filter pTrueFilter) {
    // Order matters: the constant checks run before equals, so an assumption of TRUE or FALSE
    // never reaches the structural cases.
    if (pTrueFilter == TRUE) return this;
    if (pTrueFilter == FALSE) return FALSE;
    if (equals(pTrueFilter)) return TRUE;
    // Assuming NOT(c) is true is the same as assuming c is false.
    if (pTrueFilter instanceof NotFilter) {
      NotFilter filter = (NotFilter)pTrueFilter;
      return assumeFalse(filter.getChildFilter());
    }
    // Assuming an AND is true means assuming each of its children true, applied one after another
    // to the running result.
    if (pTrueFilter instanceof AndFilter) {
      AndFilter filter = (AndFilter)pTrueFilter;
      int numChildFilters = filter.getNumChildFilters();
      Filter simplified = this;
      for (int i = 0; i < numChildFilters; i++) {
        Filter childFilter = filter.getChildFilter(i);
        simplified = simplified.assumeTrue(childFilter);
      }
      return simplified;
    }
    // null signals that no generic rule applied; the caller then does its own work or returns
    // this.
    return null;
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
    return this;
  }

  /**
   * Replaces all occurrences of pFalseFilter in this filter and all of its subfilters
   * with Filter.FALSE, for the part of assumeFalse that is generic for all Filter
   * types.  Filters are not allowed to modify themselves in place; if
   * a child filter must be modified then that child filter must be replaced
   * with the modified copy, and only then can the parent filter be modified.
   *
   * @param pFalseFilter the filter to be evaluated as FALSE
   * @returns a new filter, as modified (this filter is not changed), or null
   * if the assumeFalse call has not yet been resolved
   */
  Filter assumeFalseGeneric(Filter pFalseFilter) {
    // Assuming TRUE is false is a contradiction, so the result is FALSE.
    if (pFalseFilter == TRUE) return FALSE;
    if (pFalseFilter == FALSE) return this;
    if (equals(pFalseFilter)) return FALSE;
    if (pFalseFilter instanceof NotFilter) {
      NotFilter filter = (NotFilter)pFalseFilter;
      return assumeTrue(filter.getChildFilter());
    }
    // Assuming an OR is false means assuming each of its children false, one after another.
    if (pFalseFilter instanceof OrFilter) {
      OrFilter filter = (OrFilter)pFalseFilter;
      int numChildFilters = filter.getNumChildFilters();
      Filter simplified = this;
      for (int i = 0; i < numChildFilters; i++) {
        Filter childFilter = filter.getChildFilter(i);
        simplified = simplified.assumeFalse(childFilter);
      }
      return simplified;
    }
    return null;
  }

  /**
   * Returns true iff this filter implies the given filter.  A filter X implies
   * a filter Y iff it is the case that Y is true whenever X is.  It can return
   * true if this filter equals the given filter.
   *
   * @param pFilter the filter to compare against
   * @returns true iff this filter implies the given filter.
   */
  public boolean implies(Filter pFilter) {
    // Y counts as implied when assuming this filter true reduces Y to TRUE. A false result only
    // means the simplification could not prove it.
    return pFilter.assumeTrue(this) == TRUE;
  }

}
