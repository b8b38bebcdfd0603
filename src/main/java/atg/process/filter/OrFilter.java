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
 *  An OrFilter is a CompoundFilter that matches a RepositoryItem if at least
 *  one of the child ItemFilters matches the RepositoryItem.
 **/
public class OrFilter extends CompoundFilter
{

  //---------------------------------------------------------------------------
  // static members

  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/OrFilter.java#2 $$Change: 651448 $";

  /** The name of the resources used for this Filter object. */
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  static private ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------
  // member variables

  // (CompoundFilter has children)

  //-----------------------------------
  // Constructors
  //-----------------------------------

  /** Constructor.  Creates an OrFilter with no children. **/
  public OrFilter()
  {
  }


  /** Constructor.  Creates an OrFilter with the given children. **/
  public OrFilter(List pChildFilters)
  {
    super(pChildFilters);
  }

  //---------------------------------------------------------------------------
  // methods

  /** 
   *  Returns TRUE if any child filter evaluates to TRUE, otherwise...  
   *  Returns null if any of the child filters returns null and none return
   *  true, otherwise...  
   *  Returns FALSE if all child filters return FALSE, otherwise...  
   *  Evaluates each child filter and returns a new OrFilter with the
   *  child filters, skipping any FALSE children filters.  If no child
   *  filter changed, then the parent filter is reused.  If only one child
   *  filter remains, then it is returned instead of a new OrFilter.
   **/
  @Override
  protected Filter evaluate(ProcessExecutionContext pContext) 
    throws ProcessException
  {
    // Children are evaluated in order. The first TRUE returns at once, and later children are not
    // evaluated at all.
    int numFilters = getNumChildFilters();
    boolean changed = false;
    boolean nullChild = false;
    List newFilters = null;
    for (int i = 0; i < numFilters; i++)
    {
      Filter childFilter = getChildFilter(i);
      Filter newChildFilter = childFilter.evaluateWithCaching(pContext);
      if (newChildFilter == Filter.TRUE)
      {
        return Filter.TRUE;
      }
      else if (newChildFilter == null)
      {
        nullChild = true;
      }
      else if (newChildFilter == Filter.FALSE)
      {
        // A FALSE child cannot affect an OR, so it is dropped. Dropping it counts as a change.
        changed = true;
      }
      else
      {
        // Identity, not equals, decides whether a child changed.
        if (newChildFilter != childFilter)
        {
          changed = true;
        }
        if (newFilters == null)
        {
          newFilters = new ArrayList();
        }
        newFilters.add(newChildFilter);
      }
    }
    // If no child was TRUE, one null child makes the whole result undecided. For example, children
    // FALSE and null give null, while FALSE and FALSE give FALSE.
    if (nullChild)
    {
      return null;
    }
    else if ((newFilters == null) || ! changed)
    {
      if (newFilters == null)
      {
        // This branch is also reached by an OrFilter with no children.
        return Filter.FALSE;
      }
      else
      {
        // Every surviving child is unchanged, so the same instance is reused.
        return this;
      }
    }
    else if (newFilters.size() == 1)
    {
      // A single survivor replaces the OR. For example, (a|b|c) where b and c evaluate to FALSE
      // yields a's result.
      return (Filter) newFilters.get(0);
    }
    else
    {
      return new OrFilter(newFilters);
    }
  }

  //-----------------------------------
  // atg.repository.RepositoryItemFilter API
  //-----------------------------------

  /** 
   *  Return a Query representing the disjunction of queries for the child
   *  ItemFilters as returned by the QueryBuilder.
   **/
  @Override
  public Query createSubjectQuery(QueryBuilder pSubjectQueryBuilder) 
    throws RepositoryException, ProcessException
  {
    int numFilters = getNumChildFilters();
    List childQueries = null;
    for (int i = 0; i < numFilters; i++)
    {
      Query childQuery = getChildFilter(i).
        createSubjectQuery(pSubjectQueryBuilder);
      // A null child query means that child adds no constraint, so it is left out of the
      // disjunction.
      if (childQuery == null)
      {
        continue;
      }
      else
      {
        if (childQueries == null)
        {
          childQueries = new ArrayList();
        }
        childQueries.add(childQuery);
      }
    }
    if (childQueries == null)
    {
      // Could be the empty OrFilter, or else all children filters were
      // unconstrained.
      return null;
    }
    if (childQueries.size() == 1)
    {
      // Superfluous OrFilter
      return (Query) childQueries.get(0);
    }
    // Passing a zero-length array makes toArray allocate a Query[] of the right size.
    Query[] queries = (Query[]) childQueries.toArray(new Query[] {});
    return pSubjectQueryBuilder.createOrQuery(queries);
  }

  /** 
   *  Return a Query representing the disjunction of processInstance
   *  queries for the child ItemFilters as returned by the
   *  QueryBuilder.
   **/
  @Override
  public Query createProcessInstanceQuery(QueryBuilder pSubjectQueryBuilder,
                                  QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    int numFilters = getNumChildFilters();
    List childQueries = null;
    for (int i = 0; i < numFilters; i++)
    {
      Query childQuery = getChildFilter(i).
        createProcessInstanceQuery(pSubjectQueryBuilder,
                                   pProcessInstanceQueryBuilder);
      // The same rules apply as for subject queries: null children are skipped, and one survivor
      // is returned alone.
      if (childQuery == null)
      {
        continue;
      }
      else
      {
        if (childQueries == null)
        {
          childQueries = new ArrayList();
        }
        childQueries.add(childQuery);
      }
    }
    if (childQueries == null)
    {
      // Could be the empty OrFilter, or else all children filters were
      // unconstrained.
      return null;
    }
    if (childQueries.size() == 1)
    {
      // Superfluous OrFilter
      return (Query) childQueries.get(0);
    }
    Query[] queries = (Query[]) childQueries.toArray(new Query[] {});
    return pProcessInstanceQueryBuilder.createOrQuery(queries);
  }

  //---------------------------------------------------------------------------
  // Compiler review methods

  /**
   *  Return a filter that is the result of assuming that
   *  pTrueFilter can be known to be true.
   **/
  @Override
  public Filter assumeTrue(Filter pTrueFilter)
  {
    Filter simplified = assumeTrueGeneric(pTrueFilter);
    if (simplified != null)
    {
      return simplified;
    }

    int numChildFilters = getNumChildFilters();
    List newChildFilters = null;
    for (int i = 0; i < numChildFilters; i++)
    {
      Filter childFilter = getChildFilter(i);
      Filter simplifiedChild = childFilter.assumeTrue(pTrueFilter);
      // One child known to be TRUE makes the whole OR TRUE. Children known to be FALSE are
      // dropped.
      if (simplifiedChild == Filter.TRUE)
      {
        return Filter.TRUE;
      }
      else if (simplifiedChild == Filter.FALSE)
      {
        continue;
      }
      if (newChildFilters == null)
      {
        newChildFilters = new ArrayList();
      }
      newChildFilters.add(simplifiedChild);
    }
    // All children were FALSE, or there were none, so the OR is FALSE.
    if (newChildFilters == null)
    {
      return Filter.FALSE;
    }
    else if (newChildFilters.size() == 1)
    {
      return (Filter) newChildFilters.get(0);
    }
    else
    {
      // Unlike evaluate, a new OrFilter is built here even when no child changed.
      return new OrFilter(newChildFilters);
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
    if (simplified != null)
    {
      return simplified;
    }

    int numChildFilters = getNumChildFilters();
    List newChildFilters = null;
    for (int i = 0; i < numChildFilters; i++)
    {
      Filter childFilter = getChildFilter(i);
      Filter simplifiedChild = childFilter.assumeFalse(pFalseFilter);
      if (simplifiedChild == Filter.TRUE)
      {
        return Filter.TRUE;
      }
      else if (simplifiedChild == Filter.FALSE)
      {
        continue;
      }
      if (newChildFilters == null)
      {
        newChildFilters = new ArrayList();
      }
      newChildFilters.add(simplifiedChild);
    }
    if (newChildFilters == null)
    {
      return Filter.FALSE;
    }
    else if (newChildFilters.size() == 1)
    {
      return (Filter) newChildFilters.get(0);
    }
    else
    {
      return new OrFilter(newChildFilters);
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

    if (! (pObject instanceof OrFilter))
    {
      return false;
    }
    // The OrFilter check comes first, so another compound filter type with the same children is
    // not equal. Comparing the children is left to CompoundFilter.
    return super.equals(pObject);
  }

  /** Return a String representation of this object. **/
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();  
    buf.append("(");  
    int numChildFilters = getNumChildFilters();
    // The last child is appended outside the loop to avoid a trailing separator; a, b, c give
    // "(a|b|c)". An OrFilter with no children gives "()".
    for (int i = 0; i < numChildFilters-1; i++)
    {
      buf.append(getChildFilter(i).toString());
      buf.append("|");
    }
    if (numChildFilters > 0)
    {
      buf.append(getChildFilter(numChildFilters-1).toString());
    }
    buf.append(")");
    return buf.toString();
  }

}
