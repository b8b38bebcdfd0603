package atg.scenario.filter;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * This filter simply evaluates to true or false.  It is represented as the
 * string "(true)" or "(false)".  Note that static Filter.TRUE and Filter.FALSE
 * objects are provided, and all TRUE filters should be represented by the same
 * Filter.TRUE object.
 **/

public class BooleanFilter extends Filter {

  //-------------------------------------
  // Constants

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/BooleanFilter.java#2 $$Change: 651448 $";

  /** Name of resource bundle file **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /** The resource bundle itself **/
  private static ResourceBundle sResourceBundle =  ResourceBundle
    .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** A BooleanFilter that always evaluates to true **/
  public static final BooleanFilter TRUE = new BooleanFilter(true);

  /** A BooleanFilter that always evaluates to false **/
  public static final BooleanFilter FALSE = new BooleanFilter(false);

  //---------------------------------------
  // variables

  /** The value of this filter **/
  boolean mValue;

  //---------------------------------------
  // constructors

  /**
   * Create a new BooleanFilter that simply evaluates to false
   */
  private BooleanFilter() {
  }

  /**
   * Create a new BooleanFilter with the specified value
   */
  private BooleanFilter(boolean pValue) {
    // Both constructors are private, so TRUE and FALSE are the only instances. Identity tests such
    // as == Filter.TRUE elsewhere depend on this.
    mValue = pValue;
  }

  //---------------------------------------
  // methods

  /**
   * Evaluates this filter
   * <p>
   * @param pContext The scenario execution context.
   * @returns Filter.TRUE or Filter.FALSE, matching the value of this filter
   */
  protected Filter evaluate(ScenarioExecutionContext pContext) {
    // Returns the shared constants rather than this, so callers can compare the result by
    // identity.
    return mValue ? Filter.TRUE : Filter.FALSE;
  }

  /**
   * Creates a repository query for the profile type that matches this filter.
   *
   * @param pProfileQueryBuilder is a query builder for the repository item type that
   * corresponds to the profile type.
   *
   * @returns an unconstrained query if this filter is true, otherwise null
   *
   * @throws RepositoryException if an error occurs while creating the repository query
   */
  public Query createProfileQuery(QueryBuilder pProfileQueryBuilder)
    throws RepositoryException
  {
    // A true filter matches every profile. A false one yields null, which AndFilter passes up as
    // null for the whole conjunction.
    return mValue ? pProfileQueryBuilder.createUnconstrainedQuery() : null;
  }

  /**
   * Creates a repository query for the scenario instance type that matches this filter.
   *
   * @param pProfileQueryBuilder is a query builder for the repository item type that
   * corresponds to the profile type (can be used to search the profile repository).
   * @param pScenarioInstanceQueryBuilder is a query builder for the repository item type
   * that corresponds to the scenario instance type
   *
   * @returns an unconstrained query if this filter is true, otherwise null
   *
   * @throws RepositoryException if an error occurs while creating the repository query
   * @throws ScenarioException if the filter cannot be represented as a scenario instance
   * query
   */
  public Query createScenarioInstanceQuery(QueryBuilder pProfileQueryBuilder,
                                           QueryBuilder pScenarioInstanceQueryBuilder)
    throws RepositoryException, ScenarioException
  {
    // Same rule as the profile query, but built with the scenario instance builder; the profile
    // builder is not used.
    return mValue ? pScenarioInstanceQueryBuilder.createUnconstrainedQuery() : null;
  }

  /**
   * Returns this filter negated.
   * @returns this filter negated.
   */
  public Filter negate() {
    return mValue ? Filter.FALSE : Filter.TRUE;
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
    // Assuming that FALSE holds is a contradiction, so the result collapses to FALSE. Any other
    // assumption leaves a constant unchanged.
    if (pTrueFilter == Filter.FALSE) {
      return Filter.FALSE;
    }
    return this;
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
    // Assuming that TRUE is false is also a contradiction and yields FALSE. The generic step is
    // never consulted for constants.
    if (pFalseFilter == Filter.TRUE) {
      return Filter.FALSE;
    }
    return this;
  }

  /**
   * Returns true iff the argument object is a BooleanFilter equal to this filter.
   **/
  public boolean equals(Object pObject) {
    if (pObject == this) return true;
    if (!(pObject instanceof BooleanFilter)) return false;
    BooleanFilter other = (BooleanFilter)pObject;
    // Two BooleanFilters are equal when their values agree. The identity test above already covers
    // the two shared instances.
    return (mValue && other.mValue) || (!mValue && !other.mValue);
  }

  /**
   * Converts this filter to a string.  The string is simply
   * "(true)" or "(false)".
   * @returns a string description of this filter
   */
  public String toString() {
    // Concatenating the boolean produces "(true)" or "(false)".
    return "(" + mValue + ")";
  }

}
