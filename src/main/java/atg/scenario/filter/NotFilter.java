package atg.scenario.filter;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**

***
The NotFilter class is the class for filter from scenario
options which represent a boolean "not" (negation).

@see Filter

@version $Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/NotFilter.java#2 $$Change: 651448 $

***/

public class NotFilter extends Filter
{

  //----------------------------------------
  //
  // The version of the class.
  //
  //----------------------------------------


  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/NotFilter.java#2 $$Change: 651448 $";


  static final String MY_RESOURCE_NAME =
    "atg.scenario.ScenarioResources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());


  //----------------------------------------
  //
  // Member variables
  //
  //----------------------------------------


  // the child filter
  Filter mChildFilter;


  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------

  public NotFilter (Filter pChildFilter)
  {
    // The child is stored as given and shared, not copied; negate hands this same instance back.
    mChildFilter = pChildFilter;
  } // end of NotFilter (Filter)



  //-------------------------------------
  //
  // Property: childFilter
  //
  //-------------------------------------

  public Filter getChildFilter ()
  {
    return mChildFilter;
  } // end of getChildFilter ()


  // Method: evaluate (ScenarioExecutionContext)
  // Returns a filter equivalent to the scenario filter but with variables
  // that are constant within the execution context evaluated.  Note that
  // this method may return null.

  protected Filter evaluate (ScenarioExecutionContext pContext)
    throws ScenarioException
  {
    Filter childFilter = getChildFilter ();
    Filter newChildFilter = childFilter.evaluate (pContext);

    if (childFilter == TRUE)
      return FALSE;

    if (childFilter == FALSE)
      return TRUE;

    if (childFilter == null)
      return null;

    // When evaluating the child left the same instance, this NotFilter is returned unchanged, so
    // callers can detect no change by identity.
    if (newChildFilter == childFilter)
      return this;

    // A null from the child's evaluation propagates as null, leaving nothing to negate.
    if (newChildFilter == null)
      return null;

    // Negation is handed to the evaluated child so it can simplify itself; a NotFilter child, for
    // example, returns its own child, turning !!x into x.
    return newChildFilter.negate ();
  } // end of evaluate (ScenarioExecutionContext)


  //-------------------------------------
  //
  // Method: getProfileType ()
  //
  //-------------------------------------

  public String getProfileType ()
    throws ScenarioException
  {
    // The negation constrains the same profiles as its child, so the type comes straight from it.
    return getChildFilter ().getProfileType ();
  } // end of getProfileType ()


  //-------------------------------------
  //
  // Method: createProfileQuery (QueryBuilder)
  //
  //-------------------------------------

  public Query createProfileQuery (QueryBuilder pProfileQueryBuilder)
    throws RepositoryException, ScenarioException
  {
    Query childQuery
      = getChildFilter ().createProfileQuery (pProfileQueryBuilder);

    // A child that produces no query yields the builder's unconstrained query rather than a
    // not-query wrapped around null.
    if (childQuery == null) {
      return pProfileQueryBuilder.createUnconstrainedQuery ();
    }

    return pProfileQueryBuilder.createNotQuery (childQuery);
  } // end of createProfileQuery (QueryBuilder)


  //-------------------------------------
  //
  // Method: createScenarioInstanceQuery (QueryBuilder, QueryBuilder)
  //
  //-------------------------------------

  public Query
    createScenarioInstanceQuery (QueryBuilder pProfileQueryBuilder,
                                 QueryBuilder pScenarioInstanceQueryBuilder)
    throws RepositoryException, ScenarioException
  {
    Query childQuery
      = getChildFilter ().createScenarioInstanceQuery
        (pProfileQueryBuilder, pScenarioInstanceQueryBuilder);

    // Same rule as the profile query, using the scenario-instance builder.
    if (childQuery == null) {
      return pScenarioInstanceQueryBuilder.createUnconstrainedQuery ();
    }

    return pScenarioInstanceQueryBuilder.createNotQuery (childQuery);
  } // end of createScenarioInstanceQuery (QueryBuilder, QueryBuilder)


  //-------------------------------------
  //
  // Method: negate ()
  //
  // Simplifies negation of this filter.  It does this by looking at
  // the child filter.
  //
  //-------------------------------------

  public Filter negate ()
  {
    // Double negation: the negation of !x is x itself, returned without copying.
    return getChildFilter ();
  } // end of negate ()


  //-------------------------------------
  //
  // Method: assumeTrue (Filter)
  //
  //-------------------------------------

  public Filter assumeTrue (Filter pTrueFilter)
  {
    // The generic check has first say, and a non-null result is final; only otherwise is the
    // assumption pushed into the child.
    Filter simplified = assumeTrueGeneric (pTrueFilter);

    if (simplified != null)
      return simplified;

    Filter childFilter = getChildFilter ();
    Filter simplifiedChild = childFilter.assumeTrue (pTrueFilter);

    // A child that collapses to a constant makes this filter the opposite constant.
    if (simplifiedChild == TRUE)
      return FALSE;

    if (simplifiedChild == FALSE)
      return TRUE;

    // An identical simplified child means the assumption changed nothing, so this instance is
    // kept; otherwise a new NotFilter wraps the simpler child.
    if (simplifiedChild == childFilter)
      return this;

    return new NotFilter (simplifiedChild);
  } // end of assumeTrue (Filter)


  //-------------------------------------
  //
  // Method: assumeFalse (Filter)
  //
  //-------------------------------------

  public Filter assumeFalse (Filter pFalseFilter)
  {
    // Mirrors assumeTrue, pushing the false assumption into the child with the same collapse
    // rules.
    Filter simplified = assumeFalseGeneric (pFalseFilter);

    if (simplified != null)
      return simplified;

    Filter childFilter = getChildFilter ();
    Filter simplifiedChild = childFilter.assumeFalse (pFalseFilter);

    if (simplifiedChild == TRUE)
      return FALSE;

    if (simplifiedChild == FALSE)
      return TRUE;

    if (simplifiedChild == childFilter)
      return this;

    return new NotFilter (simplifiedChild);
  } // end of assumeFalse (Filter)


  //-------------------------------------
  //
  // Method: equals (Object)
  //
  // Two NotFilter's are equal if their child filters are
  // equal.
  //
  //-------------------------------------

  public boolean equals (Object pObject)
  {
    if (pObject == this)
      return true;

    if (!(pObject instanceof NotFilter))
      return false;

    NotFilter other = (NotFilter) pObject;

    // Equality is structural on the child, e.g. a (!a) equals another (!a) built separately.
    return getChildFilter ().equals (other.getChildFilter ());
  } // end of equals (Object)


  //-------------------------------------
  //
  // Method: toString ()
  //
  //-------------------------------------

  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // Prints as "(!" plus the child plus ")", e.g. (!x) for a child printing x.
    buf.append ("(!");
    buf.append (getChildFilter ().toString ());
    buf.append (")");

    return buf.toString ();
  } // end of toString ()


} // end of class NotFilter
