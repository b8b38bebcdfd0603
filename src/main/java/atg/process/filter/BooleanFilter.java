package atg.process.filter;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A constant filter. The constructors are private and only TRUE and FALSE are created here, which
 * lets the package compare results against them with ==.
 */
public class BooleanFilter extends Filter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/BooleanFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle name */
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle */
  
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * The one true filter
   */
  public static final BooleanFilter TRUE = new BooleanFilter(true);

  /**
   * The one false filter
   */
  public static final BooleanFilter FALSE = new BooleanFilter(false);

  /**
   * The value of me
   */
  boolean mValue;

  /**
   * Constructor
   */
  private BooleanFilter() 
  {
  }

  /**
   * Constructor
   * @param pValue - the value of the filter
   */
  private BooleanFilter(final boolean pValue) 
  {
    mValue = pValue;
  }

  // ----------------------------------------
  /**
   * evaluates me
   *
   * @param pContext - The Context where we are
   * @return my value
   */
  protected Filter evaluate(ProcessExecutionContext pContext)
  {
    return mValue? TRUE: FALSE;
  }

  // ----------------------------------------
  /**
   * creates my subject query
   *
   * @param pSubjectQueryBuilder - the generator of the subject query
   * @return the query
   */
  public Query createSubjectQuery(QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException
  {
      // FALSE has no subject query. Its null makes an enclosing AndFilter's query null as well.
      return mValue? pSubjectQueryBuilder.createUnconstrainedQuery(): null;
  }

  // ----------------------------------------
  /**
   * creates my process instance query
   *
   * @param pSubjectQueryBuilder - the generator of a subject query
   * @param pProcessInstanceQueryBuilder - the generator of the process
   *   instance query.
   * @return the query
   */
  public Query createProcessInstanceQuery(QueryBuilder pSubjectQueryBuilder,
                                          QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
      // As with the subject query, FALSE yields null and TRUE an unconstrained query.
      return mValue? pProcessInstanceQueryBuilder.createUnconstrainedQuery(): null;
  }

  // ----------------------------------------
  /**
   * negates the filter
   *
   * @return the negation
   */
  public Filter negate()
  {
    return mValue? FALSE: TRUE;
  }

  // ----------------------------------------
  /**
   * assumes that the given Filter is true
   *
   * @param pTrueFilter - the filter to assume to be true
   * @return a filter that has the same evaluation as this Filter when
   *   the assumption is true.
   */
  public Filter assumeTrue(Filter pTrueFilter)
  {
    // Assuming FALSE to be true is a contradiction, and it collapses to FALSE, as it does in
    // assumeTrueGeneric.
    if (pTrueFilter == FALSE)
      return FALSE;
    else
      return this;
  }

  // ----------------------------------------
  /**
   * assumes that the given Filter is false
   *
   * @param pFalseFilter - the filter to assume to be false
   * @return a filter that has the same evaluation as this Filter when
   *   the assumption is true.
   */
  public Filter assumeFalse(Filter pFalseFilter)
  {
    // Assuming TRUE to be false is likewise a contradiction and gives FALSE.
    if (pFalseFilter == TRUE)
      return FALSE;
    else
      return this;
  }

  // ----------------------------------------
  /**
   * Are the two evaluated forms of these Filters equivalent?
   *
   * @param pObject - another object?
   * @return is this object the same?
   */
  public boolean equals(Object pObject)
  {
    if (pObject == this)
      return true;

    if (!(pObject instanceof BooleanFilter))
      return false;

    BooleanFilter other = (BooleanFilter)pObject;
    // True exactly when both values are the same.
    return (mValue && other.mValue) || (!mValue && !other.mValue);
  }

  // ------------------------------------
  /**
   * returns a string written form
   *
   * @return my string written form
   */
  public String toString()
  {
    return "(" + mValue + ")";
  }

}
