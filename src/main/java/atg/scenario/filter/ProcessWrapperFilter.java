package atg.scenario.filter;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**

***
The ProcessWrapperFilter class wrappers a scenario filter as a process filter.

@see Filter

@version $Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ProcessWrapperFilter.java#2 $$Change: 651448 $

***/

public class ProcessWrapperFilter extends atg.process.filter.Filter
{

  //----------------------------------------
  //
  // The version of the class.
  //
  //----------------------------------------


  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ProcessWrapperFilter.java#2 $$Change: 651448 $";


  static final String MY_RESOURCE_NAME =
    "atg.scenario.ScenarioResources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());


  //----------------------------------------
  //
  // Member variables
  //
  //----------------------------------------


  // the scenario filter that is being wrapped
  Filter mScenarioFilter;


  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------

  public ProcessWrapperFilter (Filter pScenarioFilter)
  {
    // The scenario filter is held as given, not copied; every method delegates to it.
    mScenarioFilter = pScenarioFilter;
  } // end of ProcessWrapperFilter (Filter)



  //-------------------------------------
  //
  // Property: scenarioFilter
  //
  //-------------------------------------

  public Filter getScenarioFilter ()
  {
    return mScenarioFilter;
  } // end of getScenarioFilter ()


  //-------------------------------------
  //
  // Method: evaluate (ProcessExecutionContext)
  //
  // This method wraps the process execution context as a scenario
  // execution context and calls evaluate on the wrapped scenario
  // filter. The result of this call is wrapped by
  // the filter wrapper and returned.
  //
  //-------------------------------------

  protected atg.process.filter.Filter evaluate (final ProcessExecutionContext pContext)
    throws ProcessException
  {
    try {

      // Scenario filters evaluate against scenario contexts, so the process context is wrapped
      // first.
      ScenarioExecutionContext scenarioContext = ExecutionContextWrapperFactory.createScenarioExecutionContext(pContext);
      Filter filter = getScenarioFilter ().evaluate (scenarioContext);

      if (filter == null)
        return null;

      else if (filter.equals (getScenarioFilter ())) {
        // An equal result keeps this wrapper, null passes through, and anything else is rewrapped
        // by the factory.
        return this;

      }
      return FilterWrapperFactory.createProcessFilter (filter);


    }
    catch (ScenarioException e) {
      // Scenario failures become ProcessException with the original as cause, matching the
      // process-side signature.
      throw new ProcessException (e.toString (), e);
    }
  } // end of evaluate (ProcessExecutionContext)


  //-------------------------------------
  //
  // Method: getSubjectType ()
  // Delegates to wrapped scenario filter
  //-------------------------------------

  public String getSubjectType ()
    throws ProcessException
  {
    try {
      // The process subject type maps to the scenario profile type.
      return getScenarioFilter ().getProfileType ();
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of getSubjectType ()


  //-------------------------------------
  //
  // Method: createSubjectQuery (QueryBuilder)
  // Delegates to wrapped scenario filter.
  //
  //-------------------------------------

  public Query createSubjectQuery (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException, ProcessException
  {
    try {
      // Subject query maps to profile query; the result passes back unchanged.
      return getScenarioFilter ().createProfileQuery (pSubjectQueryBuilder);
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of createSubjectQuery (QueryBuilder)


  //-------------------------------------
  //
  // Method: createProcessInstanceQuery (QueryBuilder, QueryBuilder)
  // Delegates to wrapped scenario filter.
  //
  //-------------------------------------

  public Query
    createProcessInstanceQuery (QueryBuilder pSubjectQueryBuilder,
                                QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    try {
      // Process-instance query maps to scenario-instance query, with the builders kept in order.
      return
        getScenarioFilter ().createScenarioInstanceQuery
        (pSubjectQueryBuilder, pProcessInstanceQueryBuilder);
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of createProcessInstanceQuery (QueryBuilder, QueryBuilder)


  //-------------------------------------
  //
  // Method: equals (Object)
  // Two ProcessWrapperFilters are equal if their wrapped
  // scenario filters are equal.
  //
  //-------------------------------------

  public boolean equals (Object pObject)
  {
    if (pObject == this)
      return true;

    if (!(pObject instanceof ProcessWrapperFilter))
      return false;

    ProcessWrapperFilter other =
      (ProcessWrapperFilter) pObject;

    // Two wrappers are equal when their wrapped filters are equal.
    return
      getScenarioFilter ().equals
        (other.getScenarioFilter ());
  } // end of equals (Object)


  //-------------------------------------
  //
  // Method: toString ()
  //
  //-------------------------------------

  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // Prints as (processWrapper x), the same form as the expression-filter wrapper.
    buf.append ("(processWrapper ");
    buf.append (getScenarioFilter ());
    buf.append (")");

    return buf.toString ();
  } // end of toString ()



} // end of ProcessWrapperFilter
