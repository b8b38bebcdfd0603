package atg.process.filter;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *  This filter will match if its child filter does not match.
 **/
public class NotFilter extends Filter
{

  //---------------------------------------------------------------------------
  // static members

  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/NotFilter.java#2 $$Change: 651448 $";

  /** The name of the resources used for this Filter object. */
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  static private ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------
  // member variables

  Filter mChildFilter;

  //-----------------------------------
  // Constructors
  //-----------------------------------
  public NotFilter(Filter pChildFilter)
  {
    // The child is kept as given. Every method below dereferences it, so a NotFilter needs a
    // non-null child.
    mChildFilter = pChildFilter;
  }

  //-----------------------------------
  // Property accessors
  //-----------------------------------

  /** 
   *  Return the child filter.
   **/
  public Filter getChildFilter() 
  { 
    return mChildFilter; 
  }

  //---------------------------------------------------------------------------
  // Methods

  /** 
   *  Returns null if unable to evaluate the child filter.  Otherwise, returns
   *  FALSE if the child filter is true, TRUE if the child filter is false, or
   *  the negation of the evaluated child filter.
   **/
  @Override
  protected Filter evaluate(ProcessExecutionContext pContext) 
    throws ProcessException
  {
    Filter childFilter = getChildFilter();
    Filter newChildFilter = childFilter.evaluateWithCaching(pContext);
    if (childFilter == Filter.TRUE)
    {
      return Filter.FALSE;
    }
    else if (childFilter == Filter.FALSE)
    {
      return Filter.TRUE;
    }
    else if (childFilter == null)
    {
      return null;
    }
    else if (newChildFilter == childFilter)
    {
      // An unchanged child returns this same instance rather than a new wrapper. OrFilter.evaluate
      // compares children by identity, so this lets it see that nothing changed.
      return this;
    }
    else if (newChildFilter == null)
    {
      // If the child cannot be evaluated, the negation stays undecided as well.
      return null;
    }
    else
    {
      // The child negates itself so it can simplify. For example, a NotFilter child hands back its
      // own child instead of a double negation.
      return newChildFilter.negate();
    }
  }


  /** Return the same thing that the child filter returns. **/
  @Override
  public String getSubjectType() throws ProcessException
  {
    return getChildFilter().getSubjectType();
  }

  //-----------------------------------
  // atg.repository.RepositoryItemFilter API
  //-----------------------------------

  /** 
   *  Return a Query representing the negation of the query for the child
   *  filter as returned by the QueryBuilder.
   **/
  @Override
  public Query createSubjectQuery(QueryBuilder pSubjectQueryBuilder) 
    throws RepositoryException, ProcessException
  {
    Query childQuery = getChildFilter().createSubjectQuery(pSubjectQueryBuilder);
    // A null child query means the child places no constraint. In that case an unconstrained query
    // is returned instead of a NOT query.
    if (childQuery == null)
    {
      return pSubjectQueryBuilder.createUnconstrainedQuery();
    }
    else
    {
      return pSubjectQueryBuilder.createNotQuery(childQuery);
    }
  }

  /** 
   *  Return a Query representing the negation of the processInstance query for
   *  the child filter as returned by the QueryBuilder.
   **/
  @Override
  public Query createProcessInstanceQuery(QueryBuilder pSubjectQueryBuilder,
                                  QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    Query childQuery = getChildFilter().
        createProcessInstanceQuery(pSubjectQueryBuilder,
                                   pProcessInstanceQueryBuilder);
    if (childQuery == null)
    {
      return pProcessInstanceQueryBuilder.createUnconstrainedQuery();
    }
    else
    {
      return pProcessInstanceQueryBuilder.createNotQuery(childQuery);
    }
  }

  //---------------------------------------------------------------------------
  // Compiler review methods

  /** 
   *  Return the child filter.
   **/
  @Override
  public Filter negate()
  {
    // Double negation collapses. Negating (!x) yields x itself, not a new filter.
    return getChildFilter();
  }


  /**
   *  Return a filter that is the result of assuming that
   *  pTrueFilter can be known to be true.
   **/
  @Override
  public Filter assumeTrue(Filter pTrueFilter)
  {
    // The generic simplification wins when it applies. The child is simplified only when it
    // returns null.
    Filter simplified = assumeTrueGeneric(pTrueFilter);
    if (simplified != null) return simplified;

    Filter childFilter = getChildFilter();
    Filter simplifiedChild = childFilter.assumeTrue(pTrueFilter);
    // A child that reduces to a constant flips to the opposite constant.
    if (simplifiedChild == Filter.TRUE)
    {
      return Filter.FALSE;
    }
    else if (simplifiedChild == Filter.FALSE)
    {
      return Filter.TRUE;
    }
    else if (simplifiedChild == childFilter)
    {
      // The same identity rule as in evaluate applies: no change returns this.
      return this;
    }
    else
    {
      return new NotFilter(simplifiedChild);
    }
  }


  /**
   *  Return a filter that is the result of assuming that
   *  pFalseFilter can be known to be false.
   **/
  @Override
  public Filter assumeFalse(Filter pFalseFilter)
  {
    Filter simplified = assumeFalseGeneric(pFalseFilter);
    if (simplified != null) return simplified;

    Filter childFilter = getChildFilter();
    Filter simplifiedChild = childFilter.assumeFalse(pFalseFilter);
    if (simplifiedChild == Filter.TRUE)
    {
      return Filter.FALSE;
    }
    else if (simplifiedChild == Filter.FALSE)
    {
      return Filter.TRUE;
    }
    else if (simplifiedChild == childFilter)
    {
      return this;
    }
    else
    {
      return new NotFilter(simplifiedChild);
    }
  }

  //---------------------------------------------------------------------------
  // other Object methods

  /** Return true if this object is equal to pObject, false otherwise. **/
  @Override
  public boolean equals(Object pObject)
  {
    if (pObject == this)
    {
      return true;
    }

    if (! (pObject instanceof NotFilter))
    {
      return false;
    }
    NotFilter other = (NotFilter) pObject;
    // Equality follows the child, so two separately built NotFilters over equal children are
    // equal.
    return getChildFilter().equals(other.getChildFilter());
  }

  /** Return a String representation of this object. **/
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();  
    // Output wraps the child, e.g. "(!(subjectType user))".
    buf.append("(!");  
    buf.append(getChildFilter().toString());
    buf.append(")");
    return buf.toString();
  }

}
