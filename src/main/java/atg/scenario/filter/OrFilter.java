/*
 * Represents a boolean "or" over child filters held by CompoundFilter and reduces it to simpler
 * forms. evaluate, assumeTrue and assumeFalse walk the children in order, return TRUE as soon as
 * one child becomes TRUE, drop children that become FALSE, and collapse what remains to FALSE, a
 * single child, or a new OrFilter. The two query methods ask each child for a query, skip children
 * that give null, and join the rest with the builder's or-query. Every method reads children only
 * through getNumChildFilters and getChildFilter.
 */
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

***
The OrFilter class is a compound filter that represents a boolean
"or" (i.e. disjunction).

@see Filter

@version $Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/OrFilter.java#2 $$Change: 651448 $

***/

public class OrFilter extends CompoundFilter
{

  //----------------------------------------
  //
  // The version of the class.
  //
  //----------------------------------------


  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/OrFilter.java#2 $$Change: 651448 $";


  static final String MY_RESOURCE_NAME =
    "atg.scenario.ScenarioResources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());


  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------


  public OrFilter ()
  {
  } // end of OrFilter ()


  public OrFilter (List pChildFilters)
  {
    // The list is handed to CompoundFilter, which owns child storage and indexing.
    super (pChildFilters);
  } // end of OrFilter (List)


  // Method: evaluate (ScenarioExecutionContext)
  // Returns a filter equivalent to the scenario filter but with variables
  // that are constant within the execution context evaluated.  Note that
  // this method may return null.

  protected Filter evaluate (ScenarioExecutionContext pContext)
    throws ScenarioException
  {
    int numFilters = getNumChildFilters ();
    // changed records whether any surviving child differs from the original; nullChild records a
    // child whose evaluation gave null.
    boolean changed = false;
    boolean nullChild = false;
    List newFilters = null;

    for (int i = 0; i < numFilters; i++) {

      Filter filter = getChildFilter (i);
      Filter newFilter = filter.evaluate (pContext);

      // One TRUE child makes the whole disjunction true, so later children are not evaluated at
      // all.
      if (newFilter == TRUE)
        return TRUE;

      // A null child is never added to newFilters; it only decides the result when no other child
      // survives.
      if (newFilter == null)
        nullChild = true;

      else if (newFilter == FALSE) {

        // FALSE contributes nothing to a disjunction, so the child is dropped, but the filter must
        // still be rebuilt.
        changed = true;
      }

      else {

        // Identity, not equals, decides whether a child changed.
        if (newFilter != filter)
          changed = true;

        if (newFilters == null)
          newFilters = new ArrayList ();

        newFilters.add (newFilter);
      }
    }

    // With no survivors the result is null if any child was null, otherwise FALSE; zero children
    // also yields FALSE. Example: children [A, B] where A gives FALSE and B gives null returns
    // null; if B also gives FALSE, FALSE. A single survivor is returned without an OrFilter around
    // it.
    if (newFilters == null && nullChild)
      return null;

    else if (newFilters == null && !nullChild)
      return FALSE;

    else if (!changed)
      return this;

    else if (newFilters.size () == 1)
      return (Filter) newFilters.get (0);

    else
      return new OrFilter (newFilters);
  } // end of evaluate (ScenarioExecutionContext)


  //-------------------------------------
  //
  // Method: createProfileQuery (QueryBuilder)
  //
  //-------------------------------------

  public Query createProfileQuery (QueryBuilder pProfileQueryBuilder)
    throws RepositoryException, ScenarioException
  {
    int numFilters = getNumChildFilters ();
    // Stays null until some child produces a query, so null afterwards means no child constrained
    // the profile.
    List childQueries = null;

    for (int i = 0; i < numFilters; i++) {

      Query childQuery = getChildFilter (i).createProfileQuery
        (pProfileQueryBuilder);

      // A null child query adds no constraint, so it is left out of the disjunction.
      if (childQuery != null) {

        if (childQueries == null)
          childQueries = new ArrayList ();

        childQueries.add (childQuery);
      }
    }

    // Example: children giving [q1, null, q2] produce createOrQuery over [q1, q2]; children giving
    // [null, q1] return q1 itself.
    if (childQueries == null)
      return null;
    else if (childQueries.size () == 1)
      return (Query) childQueries.get (0);
    else {

      // Passing a zero-length array lets toArray allocate a Query[] of the right size.
      Query[] queries = (Query[])childQueries.toArray (new Query[0]);

      return pProfileQueryBuilder.createOrQuery (queries);
    }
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
    int numFilters = getNumChildFilters ();
    List childQueries = null;

    for (int i = 0; i < numFilters; i++) {

      // The profile builder is only forwarded to children; the combining below uses the
      // scenario-instance builder.
      Query childQuery = getChildFilter (i).createScenarioInstanceQuery
        (pProfileQueryBuilder, pScenarioInstanceQueryBuilder);

      if (childQuery != null) {

        if (childQueries == null)
          childQueries = new ArrayList ();

        childQueries.add (childQuery);
      }
    }

    if (childQueries == null)
      return null;
    else if (childQueries.size () == 1)
      return (Query) childQueries.get (0);
    else {

      Query[] queries = (Query[])childQueries.toArray (new Query[0]);

      // Built with the scenario-instance builder, matching the queries the children produced with
      // it.
      return pScenarioInstanceQueryBuilder.createOrQuery (queries);
    }
  } // end of createScenarioInstanceQuery (QueryBuilder, QueryBuilder)


  //-------------------------------------
  //
  // Method: assumeTrue (Filter)
  //
  //-------------------------------------

  public Filter assumeTrue (Filter pTrueFilter)
  {
    Filter simplified = assumeTrueGeneric (pTrueFilter);

    // A non-null result from the generic check ends simplification before any child is visited.
    if (simplified != null)
      return simplified;

    int numChildFilters = getNumChildFilters ();
    List newChildFilters = null;

    for (int i = 0; i < numChildFilters; i++) {

      Filter childFilter = getChildFilter (i);
      Filter simplifiedChild = childFilter.assumeTrue (pTrueFilter);

      // Under the assumption this child is certainly true, so the disjunction is.
      if (simplifiedChild == TRUE)
        return TRUE;

      if (simplifiedChild != FALSE) {

        if (newChildFilters == null)
          newChildFilters = new ArrayList ();

        newChildFilters.add (simplifiedChild);
      }
    }

    // Unlike evaluate, a new OrFilter is built even when no child changed, so this is never
    // returned from here.
    if (newChildFilters == null)
      return FALSE;
    else if (newChildFilters.size () == 1)
      return (Filter) newChildFilters.get (0);
    else {

      return new OrFilter (newChildFilters);
    }
  } // end of assumeTrue (Filter)


  //-------------------------------------
  //
  // Method: assumeFalse (Filter)
  //
  //-------------------------------------

  public Filter assumeFalse (Filter pFalseFilter)
  {
    Filter simplified = assumeFalseGeneric (pFalseFilter);

    if (simplified != null)
      return simplified;

    int numChildFilters = getNumChildFilters ();
    List newChildFilters = null;

    for (int i = 0; i < numChildFilters; i++) {

      Filter childFilter = getChildFilter (i);
      Filter simplifiedChild = childFilter.assumeFalse (pFalseFilter);

      // The same reduction as assumeTrue, applied with each child simplified under the false
      // assumption.
      if (simplifiedChild == TRUE)
        return TRUE;

      if (simplifiedChild != FALSE) {

        if (newChildFilters == null)
          newChildFilters = new ArrayList ();

        newChildFilters.add (simplifiedChild);
      }
    }

    if (newChildFilters == null)
      return FALSE;
    else if (newChildFilters.size () == 1)
      return (Filter) newChildFilters.get (0);
    else {

      return new OrFilter (newChildFilters);
    }
  } // end of assumeFalse (Filter)


  //-------------------------------------
  //
  // Method: equals (Object)
  //
  // An OrFilter is only equal to another OrFilter; the rest of
  // the comparison is left to the superclass.
  //
  //-------------------------------------

  public boolean equals (Object pObject)
  {
    if (pObject == this)
      return true;

    // Checked here so an AndFilter or other CompoundFilter with the same children never compares
    // equal.
    if (!(pObject instanceof OrFilter))
      return false;

    return super.equals (pObject);
  } // end of equals (Object)


  //-------------------------------------
  //
  // Method: toString ()
  //
  //-------------------------------------

  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();
    int i, numChildFilters;

    buf.append ("(");
    numChildFilters = getNumChildFilters ();
    // Every child but the last is followed by "|", so children a, b, c give "(a|b|c)" and no
    // children give "()".
    for (i = 0; i < numChildFilters-1; i++) {
      buf.append (getChildFilter (i).toString ());
      buf.append ("|");
    }
    if (numChildFilters > 0) {
      buf.append (getChildFilter (numChildFilters-1).toString ());
    }
    buf.append (")");

    return buf.toString ();
  } // end of toString ()


} // end of class OrFilter
