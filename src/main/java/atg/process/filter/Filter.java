package atg.process.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessExecutionContextImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A Filter represents a Boolean expression that matches a set of Subjects
 * within a given context. At a minimum, a Filter is required to
 * be capable of determining whether it matches a Subject within a given
 * context.
 */

public abstract class Filter extends Object
{

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/Filter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle name */
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle */
  
  private static ResourceBundle sResourceBundle = null;

  /**
   * The bundle is loaded on the first call, not in a static initializer. The method is
   * synchronized so that concurrent first calls load it once.
   */
  protected static synchronized ResourceBundle getResourceBundle() {
    if (sResourceBundle == null) {
      sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                 LangLicense.getLicensedDefault());
    }
    return sResourceBundle;
  }

  //=====================================
  // CONSTANTS
  //=====================================

  /** This is the "true" filter */
  public static final Filter TRUE = BooleanFilter.TRUE;

  /** This is the "false" filter */
  public static final Filter FALSE = BooleanFilter.FALSE;

  //=====================================
  // VARIABLES
  //=====================================
  
  private boolean kDebug = false;

  //=====================================
  // PROPERTIES
  //=====================================

  //-----------------------------------
  // property: Cacheable
  //-----------------------------------
  boolean mCacheable = false;
  public boolean isCacheable() {
    return mCacheable;
  }
  public void setCacheable(boolean pCacheable) {
    mCacheable = pCacheable;
  }

  //-----------------------------------
  // property: HashCode
  //-----------------------------------
  int mHashCode = -1;

  //=====================================
  // METHODS
  //=====================================

  /**
   * Constructor.
   */

  public Filter() 
  {
    getResourceBundle();
  } // Filter

  //-------------------------------------
  /**
   * Evaluates the filter within the given context and returns a Filter
   * representing the result of the evaluation. If the filter matches the 
   * given context, a filter representing the true value must be returned. 
   * If the filter does not match the given context, a filter representing the 
   * false value must be returned. If the result of the evaluation cannot be 
   * determined completely using the given context, a filter based upon the 
   * filter that cannot be evaluated must be returned.
   *
   * @param pContext the context within which the filter is to be evaluated.
   *
   * @return A filter representing the result of the evaluation.
   *
   * @throws ProcessException if an application error prevents the evaluation.
   */

  protected abstract Filter evaluate(ProcessExecutionContext pContext) 
    throws ProcessException;

  //-------------------------------------
  /**
   * Evaluates the filter within the given context like evaluate, but for a 
   * cacheable filter looks up and stores the result in the context's 
   * filter cache.
   *
   * @param pContext the context within which the filter is to be evaluated.
   *
   * @return A filter representing the result of the evaluation.
   *
   * @throws ProcessException if an application error prevents the evaluation.
   */

  Filter evaluateWithCaching(ProcessExecutionContext pContext) 
    throws ProcessException
  {
    // Non-cacheable filters bypass the context cache entirely.
    if (! isCacheable())
      return evaluate(pContext);
    // Cacheable filters require a ProcessExecutionContextImpl; any other context type fails this
    // cast with ClassCastException.
    ProcessExecutionContextImpl context = (ProcessExecutionContextImpl)pContext;
    Filter result = context.lookupFilter(this);
    // Lookup and store both use this filter as the key. A null (undetermined) result is stored,
    // but here a null lookup is handled like a miss, so it is evaluated again on the next call.
    if (result == null) {
      result = evaluate(pContext);
      context.cacheFilter(this, result);
      if (kDebug)
        System.out.println("++++ filter evaluated: " + this + ", result = " + result);
    }
    else {
      if (kDebug)
        System.out.println("++++ filter looked up: " + this + ", result = " + result);
    }
    return result;
  } // evaluateWithCaching

  //-------------------------------------
  /**
   * Evaluates the filter within the given context and returns the resulting 
   * filter, or the false filter if the evaluation yields null.
   *
   * @param pContext the context within which the filter is to be evaluated.
   *
   * @return the result of the evaluation, never null.
   *
   * @throws ProcessException if an application error prevents the evaluation.
   */

  public Filter test(ProcessExecutionContext pContext) 
    throws ProcessException
  {
    Filter filter = evaluateWithCaching(pContext);
    // Undetermined is reported as false, so callers of test never see null.
    return (filter == null) ? Filter.FALSE : filter;
  } // test(ProcessExecutionContext)

  //-------------------------------------
  /**
   * Returns the subject type upon which the Filter can be evaluated.  This 
   * indicates the type of subject required to be passed to the Filter during 
   * Filter evaluation.  This method should return null if the Filter can be 
   * evaluated on any type of subject.
   *
   * @return the required subject type for this filter.
   *
   * @throws ProcessException if unable to get the subject type of this filter.
   */

  public String getSubjectType()
    throws ProcessException
  {
    return null;
  } // getSubjectType()

  //-------------------------------------
  /**
   * Creates a Query that matches exactly those subjects in the repository 
   * that (1) satisfy the Filter and (2) can be evaluated by the Filter.  By 
   * default this method throws a ProcessException indicating that no such 
   * Query can be generated.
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
    Object[] args = {this};
    throw new ProcessException(ResourceUtils.getMsgResource("filterCantCreateSubjectQuery", MY_RESOURCE_NAME, getResourceBundle(), args));
  } // createSubjectQuery(QueryBuilder)

  //-------------------------------------
  /**
   * Creates a Query that matches exactly those process instances in the 
   * repository that (1) satisfy the Filter and (2) can be evaluated by the 
   * Filter.  By default this method throws a ProcessException indicating 
   * that no such Query can be generated.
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
    Object[] args = {this};
    throw new ProcessException(ResourceUtils.getMsgResource("filterCantCreateProcessInstanceQuery", MY_RESOURCE_NAME, getResourceBundle(), args));
  } // createProcessInstanceQuery(QueryBuilder, QueryBuilder)
  
  //-------------------------------------
  /**
   * Returns a filter that represents the AND of two filters.
   *
   * @param pFilter1 a filter.
   * @param pFilter2 a filter.
   *
   * @return a filter that represents the AND of two filters.
   */

  public static Filter andFilters(Filter pFilter1, Filter pFilter2) 
  {
    // Constants are resolved first, so this method never wraps TRUE or FALSE in an AndFilter. Each
    // side is then simplified assuming the other is true, and a side that becomes TRUE is
    // redundant. For example, (a&b) and a: a under (a&b) is TRUE, so (a&b) is returned.
    if (pFilter1 == Filter.TRUE)
      return pFilter2;
    if (pFilter2 == Filter.TRUE)
      return pFilter1;
    if (pFilter1 == Filter.FALSE || pFilter2 == Filter.FALSE)
      return Filter.FALSE;
    Filter simplified1 = pFilter1.assumeTrue(pFilter2);
    if (simplified1 == Filter.TRUE)
      return pFilter2;
    if (simplified1 == Filter.FALSE)
      return Filter.FALSE;
    Filter simplified2 = pFilter2.assumeTrue(pFilter1);
    if (simplified2 == Filter.TRUE)
      return pFilter1;
    if (simplified2 == Filter.FALSE)
      return Filter.FALSE;

    // If neither side changed, they are joined as they are. Otherwise the call recurses on an
    // equivalent pair.
    if (simplified1.equals(pFilter1) && simplified2.equals(pFilter2)) {
      return andFiltersFinal(pFilter1, pFilter2);
    }
    else if (! simplified1.equals(pFilter1) && ! simplified2.equals(pFilter2)) {
      // Both sides changed, but only one is replaced. pFilter1 AND (pFilter2 given pFilter1)
      // equals the original, while replacing both at once could drop a condition each relied on
      // the other for.
      return andFilters(pFilter1, simplified2);
    }
    else {
      // Exactly one side changed here, and the other equals its original, so this pair is
      // equivalent to the input.
      return andFilters(simplified1, simplified2);
    }
  }

  //-------------------------------------
  /**
   * Returns a filter that represents the AND of two filters.
   *
   * @param pFilter1 a filter.
   * @param pFilter2 a filter.
   *
   * @return a filter that represents the AND of two filters.
   */

  static Filter andFiltersFinal(Filter pFilter1, Filter pFilter2) 
  {
    // Flattens one level: (a&b) and (c&d) give (a&b&c&d). Children are shared, not copied, and
    // duplicates are kept.
    AndFilter filter = new AndFilter();
    if (pFilter1 instanceof AndFilter) {
      AndFilter filter1 = (AndFilter)pFilter1;
      int numChildFilters1 = filter1.getNumChildFilters();
      for (int i = 0; i < numChildFilters1; i++)
        filter.addChildFilter(filter1.getChildFilter(i));
    }
    else {
      filter.addChildFilter(pFilter1);
    }
    if (pFilter2 instanceof AndFilter) {
      AndFilter filter2 = (AndFilter)pFilter2;
      int numChildFilters2 = filter2.getNumChildFilters();
      for (int i = 0; i < numChildFilters2; i++)
        filter.addChildFilter(filter2.getChildFilter(i));
    }
    else {
      filter.addChildFilter(pFilter2);
    }
    return filter;
  }

  //-------------------------------------
  /**
   * Returns a filter that represents the AND of several filters.
   *
   * @param pFilters an array of filters.
   *
   * @return a filter that represents the AND of several filters.
   */

  public static Filter andFilters(Filter[] pFilters)
  {
    // Folds from the left starting at TRUE, so an empty array gives TRUE. The loop stops at the
    // first FALSE without looking at the rest.
    Filter result = Filter.TRUE;
    for (int i = 0; i < pFilters.length; i++) {
      result = andFilters(result, pFilters[i]);
      if (result == Filter.FALSE)
        break;
    }
    return result;
  }

  //-------------------------------------
  /**
   * Returns a filter that represents the OR of two filters.
   *
   * @param pFilter1 a filter.
   * @param pFilter2 a filter.
   *
   * @return a filter that represents the Or of two filters.
   */

  public static Filter orFilters(Filter pFilter1, Filter pFilter2) 
  {
    // Mirror of andFilters: constants first, then each side is simplified assuming the other is
    // false. A side that becomes FALSE is redundant, and one that becomes TRUE makes the OR TRUE.
    if (pFilter1 == Filter.FALSE)
      return pFilter2;
    if (pFilter2 == Filter.FALSE)
      return pFilter1;
    if (pFilter1 == Filter.TRUE || pFilter2 == Filter.TRUE)
      return Filter.TRUE;
    Filter simplified1 = pFilter1.assumeFalse(pFilter2);
    if (simplified1 == Filter.FALSE)
      return pFilter2;
    if (simplified1 == Filter.TRUE)
      return Filter.TRUE;
    Filter simplified2 = pFilter2.assumeFalse(pFilter1);
    if (simplified2 == Filter.FALSE)
      return pFilter1;
    if (simplified2 == Filter.TRUE)
      return Filter.TRUE;

    if (simplified1.equals(pFilter1) && simplified2.equals(pFilter2)) {
      return orFiltersFinal(pFilter1, pFilter2);
    }
    else if (! simplified1.equals(pFilter1) && ! simplified2.equals(pFilter2)) {
      // As in andFilters, one original operand is kept so that the result stays equivalent.
      return orFilters(pFilter1, simplified2);
    }
    else {
      return orFilters(simplified1, simplified2);
    }
  }

  //-------------------------------------
  /**
   * Returns a filter that represents the OR of two filters.
   *
   * @param pFilter1 a filter.
   * @param pFilter2 a filter.
   *
   * @return a filter that represents the Or of two filters.
   */

  static Filter orFiltersFinal(Filter pFilter1, Filter pFilter2) 
  {
    // Flattens nested OrFilters one level, sharing their children.
    OrFilter filter = new OrFilter();
    if (pFilter1 instanceof OrFilter) {
      OrFilter filter1 = (OrFilter)pFilter1;
      int numChildFilters1 = filter1.getNumChildFilters();
      for (int i = 0; i < numChildFilters1; i++)
        filter.addChildFilter(filter1.getChildFilter(i));
    }
    else {
      filter.addChildFilter(pFilter1);
    }
    if (pFilter2 instanceof OrFilter) {
      OrFilter filter2 = (OrFilter)pFilter2;
      int numChildFilters2 = filter2.getNumChildFilters();
      for (int i = 0; i < numChildFilters2; i++)
        filter.addChildFilter(filter2.getChildFilter(i));
    }
    else {
      filter.addChildFilter(pFilter2);
    }
    return filter;
  }

  //-------------------------------------
  /**
   * Returns a filter that represents the OR of several filters.
   *
   * @param pFilters an array of filters.
   *
   * @return a filter that represents the OR of several filters.
   */

  public static Filter orFilters(Filter[] pFilters)
  {
    // Starts from FALSE, so an empty array gives FALSE. The loop stops at the first TRUE.
    Filter result = Filter.FALSE;
    for (int i = 0; i < pFilters.length; i++) {
      result = orFilters(result, pFilters[i]);
      if (result == Filter.TRUE)
        break;
    }
    return result;
  }

  //-------------------------------------
  /**
   * Creates a Filter that is the logical opposite of the Filter.
   *
   * @return a Filter that is the logical opposite of the Filter.
   */

  public Filter negate() 
  {
    // The default negation wraps this filter; BooleanFilter overrides it to swap the constants.
    return new NotFilter(this);
  } // negate

  //-------------------------------------
  /**
   * Creates a Filter that has the same logical effect as this Filter when the 
   * given Filter is true.
   *
   * @param pTrueFilter the Filter to assume to be true.
   *
   * @return a Filter that has the same logical effect as this Filter when the
   * given Filter is true.
   */

  public Filter assumeTrue(Filter pTrueFilter)
  {
    // When no generic rule applies, the filter is returned unchanged.
    Filter simplified = assumeTrueGeneric(pTrueFilter);
    return (simplified != null) ? simplified : this;
  } // assumeTrue(Filter)

  //-------------------------------------
  /**
   * Creates a Filter that has the same logical effect as this Filter when the 
   * given Filter is true.
   *
   * @param pTrueFilter the Filter to assume to be true.
   *
   * @return a Filter that has the same logical effect as this Filter when the
   * given Filter is true or null if that Filter can't be determined obviously.
   */

  Filter assumeTrueGeneric(Filter pTrueFilter)
  {
    // Rules in order. Assuming TRUE changes nothing. Assuming FALSE is a contradiction, so the
    // result is FALSE. This filter itself assumed true gives TRUE. NOT x true means x is false. An
    // AND is applied one conjunct at a time: this under (a&b) is (this under a) under b. Null
    // means no rule applied and the caller decides.
    if (pTrueFilter == Filter.TRUE)
      return this;
    if (pTrueFilter == Filter.FALSE)
      return Filter.FALSE;
    else if (this.equals(pTrueFilter))
      return Filter.TRUE;
    else if (pTrueFilter instanceof NotFilter) {
      NotFilter filter = (NotFilter)pTrueFilter;
      return assumeFalse(filter.getChildFilter());
    }
    else if (pTrueFilter instanceof AndFilter) {
      AndFilter filter = (AndFilter)pTrueFilter;
      int numChildFilters = filter.getNumChildFilters();
      Filter simplified = this;
      for (int i = 0; i < numChildFilters; i++) {
        Filter childFilter = filter.getChildFilter(i);
        simplified = simplified.assumeTrue(childFilter);
      }
      return simplified;
    }
    return null;
  } // assumeTrueGeneric(Filter)

  //-------------------------------------
  /**
   * Creates a Filter that has the same logical effect as this Filter when the 
   * given Filter is false.
   *
   * @param pFalseFilter the Filter to assume to be false.
   *
   * @return a Filter that has the same logical effect as this Filter when the
   * given Filter is false.
   */

  public Filter assumeFalse(Filter pFalseFilter)
  {
    Filter simplified = assumeFalseGeneric(pFalseFilter);
    return (simplified != null) ? simplified : this;
  }

  //-------------------------------------
  /**
   * Creates a Filter that has the same logical effect as this Filter when the 
   * given Filter is false.
   *
   * @param pFalseFilter the Filter to assume to be false.
   *
   * @return a Filter that has the same logical effect as this Filter when the
   * given Filter is false or null if that Filter can't be determined 
   * obviously.
   */

  Filter assumeFalseGeneric(Filter pFalseFilter)
  {
    // Dual of assumeTrueGeneric. TRUE assumed false is a contradiction giving FALSE, and NOT x
    // false means x is true. An OR assumed false means every disjunct is false, applied one by
    // one.
    if (pFalseFilter == Filter.TRUE)
      return Filter.FALSE;
    if (pFalseFilter == Filter.FALSE)
      return this;
    else if (this.equals(pFalseFilter))
      return Filter.FALSE;
    else if (pFalseFilter instanceof NotFilter) {
      NotFilter filter = (NotFilter)pFalseFilter;
      return assumeTrue(filter.getChildFilter());
    }
    else if (pFalseFilter instanceof OrFilter) {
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
  } // assumeFalseGeneric(Filter)

  //-------------------------------------
  /**
   * Determines whether this Filter implies the given Filter, that is, 
   * whether the given Filter simplifies to true when this Filter is 
   * assumed to be true.
   *
   * @param pFilter the Filter to test for implication.
   *
   * @return true if this Filter implies the given Filter, false otherwise.
   */

  public boolean implies(Filter pFilter)
  {
    // Only as strong as the simplification rules: false means the implication was not shown, not
    // that it fails.
    return pFilter.assumeTrue(this) == Filter.TRUE;
  } // implies(Filter)

  //-------------------------------------
  /**
   * Returns the hashcode for this filter, cached for better performance.
   */

  public int hashCode() 
  {
    // -1 marks "not yet computed"; a string whose hash is -1 is recomputed on every call. The
    // value is taken once from toString and kept, so a filter should be fully built before it is
    // first hashed. Equal filters must print alike for this to agree with equals.
    if (mHashCode == -1) {
      mHashCode = toString().hashCode();
    }
    return mHashCode;
  } // hashCode()

} // class
