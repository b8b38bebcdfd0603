package atg.scenario.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.scenario.expression.ExpressionWrapperFactory;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**

***
The ProcessWrapperExpressionFilter class wrappers a filter and presents
it as a process expression filter.

@see ExpressionFilter

@version $Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ProcessWrapperExpressionFilter.java#2 $$Change: 651448 $

***/

public class ProcessWrapperExpressionFilter extends atg.process.filter.ExpressionFilter
{

  //----------------------------------------
  //
  // The version of the class.
  //
  //----------------------------------------


  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ProcessWrapperExpressionFilter.java#2 $$Change: 651448 $";


  static final String MY_RESOURCE_NAME =
    "atg.scenario.ScenarioResources";

  /**
   * Loaded once at class initialisation with the licensed default locale; configure takes its
   * error message from it.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());


  //----------------------------------------
  //
  // Member variables
  //
  //----------------------------------------


  // the scenario expression filter that is being wrapped
  ExpressionFilter mScenarioExpressionFilter;


  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------

  public ProcessWrapperExpressionFilter (ExpressionFilter pScenarioExpressionFilter)
  {
    // The wrapped filter is held, not copied: setOperator, setOperands and initialize change it in
    // place, and any other holder of that instance sees the change.
    mScenarioExpressionFilter = pScenarioExpressionFilter;
  } // end of ProcessWrapperExpressionFilter (ExpressionFilter)



  //-------------------------------------
  //
  // Property: scenarioExpressionFilter
  //
  //-------------------------------------

  public ExpressionFilter getScenarioExpressionFilter ()
  {
    return mScenarioExpressionFilter;
  } // end of getScenarioExpressionFilter ()


  //-------------------------------------
  //
  // Method: evaluate (ProcessExecutionContext)
  //
  // This method wraps the process execution context as a scenario
  // execution context and calls evaluate on the wrapped scenario
  // expression filter. The result of this call is wrapped by
  // the filter wrapper and returned.
  //
  //-------------------------------------

  protected atg.process.filter.Filter evaluate (final ProcessExecutionContext pContext)
    throws ProcessException
  {
    try {
      // The scenario filter only understands scenario contexts, so the process context is wrapped
      // before evaluation.
      ScenarioExecutionContext scenarioContext = ExecutionContextWrapperFactory.createScenarioExecutionContext(pContext);
      Filter filter = getScenarioExpressionFilter ().evaluate (scenarioContext);
      // A null result passes through as null.
      if (filter == null)
        return null;

      else if (filter.equals (getScenarioExpressionFilter ())) {
        // An equal result, not only the same instance, keeps this wrapper, so callers can see no
        // change by identity; any other result is wrapped anew by the factory.
        return this;

      }
      return FilterWrapperFactory.createProcessFilter (filter);


    }
    catch (ScenarioException e) {
      // Scenario failures are rethrown as ProcessException with the original as cause and its
      // toString as message, keeping the process-side signature.
      throw new ProcessException (e.toString (), e);
    }
  } // end of evaluate (ProcessExecutionContext)


  //-------------------------------------
  //
  // Method: getSubjectType ()
  // Delegates to wrapped scenario expression filter
  //-------------------------------------

  public String getSubjectType ()
    throws ProcessException
  {
    try {
      // The process-side subject type is the scenario-side profile type.
      return getScenarioExpressionFilter ().getProfileType ();
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of getSubjectType ()


  //-------------------------------------
  //
  // Method: createSubjectQuery (QueryBuilder)
  // Delegates to wrapped scenario expression filter.
  //
  //-------------------------------------

  public Query createSubjectQuery (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException, ProcessException
  {
    try {
      // Subject queries map to profile queries; whatever the wrapped filter returns is passed back
      // unchanged.
      return getScenarioExpressionFilter ().createProfileQuery (pSubjectQueryBuilder);
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of createSubjectQuery (QueryBuilder)


  //-------------------------------------
  //
  // Method: createProcessInstanceQuery (QueryBuilder, QueryBuilder)
  // Delegates to wrapped scenario expression filter.
  //
  //-------------------------------------

  public Query
    createProcessInstanceQuery (QueryBuilder pSubjectQueryBuilder,
                                QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    try {
      // Process-instance queries map to scenario-instance queries, with the two builders passed in
      // the same order.
      return
        getScenarioExpressionFilter ().createScenarioInstanceQuery
        (pSubjectQueryBuilder, pProcessInstanceQueryBuilder);
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of createProcessInstanceQuery (QueryBuilder, QueryBuilder)


  //-------------------------------------
  //
  // Method: getOperator ()
  // Delegates to wrapped scenario expression filter.
  //
  //-------------------------------------

  public String getOperator ()
  {
    return getScenarioExpressionFilter ().getOperator ();
  } // end of getOperator ()


  //-------------------------------------
  //
  // Method: setOperator (String)
  // Delegates to wrapped scenario expression filter.
  //
  //-------------------------------------

  public void setOperator (String pOperator)
  {
    // This changes the wrapped scenario filter itself; the wrapper holds no operator of its own.
    getScenarioExpressionFilter ().setOperator (pOperator);
  } // end of setOperator (String)


  //-------------------------------------
  //
  // Method: getOperands ()
  // Returns an array of expressions which contain the wrapped expression
  // operands.
  //
  //-------------------------------------

  public Expression[] getOperands ()
  {
    // Operands are converted from scenario to process expressions on every call.
    return ExpressionWrapperFactory.createProcessExpressions
      (getScenarioExpressionFilter ().getOperands ());
  } // end of getOperands ()


  //-------------------------------------
  //
  // Method: setOperands (Expression[])
  // Extracts the wrapped expressions and sets the filter operands
  // of the wrapped scenario expression filter.
  //
  //-------------------------------------

  public void setOperands (Expression[] pOperands)
  {
    // Process operands are converted back to scenario expressions before being set on the wrapped
    // filter.
    getScenarioExpressionFilter ().setOperands
      (ExpressionWrapperFactory.createScenarioExpressions
       (pOperands));
  } // end of setOperands (Expression[])


  //-------------------------------------
  //
  // Method: configure (String, Object)
  // This method is not supported. Process wrapper expression
  // filters must be initialized from a filter operator and
  // scenario expression operands.
  //
  //--------------------------------------

  public void configure (String pOperator, Object pConfiguration)
    throws ProcessException, UnsupportedOperationException
  {
    // Always throws, with the operator as the only message argument; this wrapper is set up
    // through initialize with operands instead.
    Object[] args = {pOperator};
    throw new UnsupportedOperationException
      (ResourceUtils.getMsgResource
       ("processWrapperExpressionFilterNonConfigurableFilter",
        MY_RESOURCE_NAME,
        sResourceBundle,
        args));
  } // end of configure (String, Object)


  //-------------------------------------
  //
  // Method: initialize (String, Expression[])
  // Creates wrapped scenario expressions from the specified process
  // expression operands and then calls initialize on the wrapped
  // scenario expression filter.
  //
  //-------------------------------------

  public void initialize (String pOperator, Expression[] pOperands)
    throws ProcessException
  {
    try {
      // Operands are converted first, so the wrapped filter is initialised only with scenario
      // expressions.
      atg.scenario.expression.Expression[] operands =
         ExpressionWrapperFactory.
           createScenarioExpressions (pOperands);
      getScenarioExpressionFilter ().initialize (pOperator, operands);
    }
    catch (ScenarioException e) {
      throw new ProcessException (e.toString (), e);
    }
  } // end of initialize (String, Expression[])


  //-------------------------------------
  //
  // Method: equals (Object)
  // Two ProcessWrapperExpressionFilters are equal if their wrapped
  // scenario expression filters are equal.
  //
  //-------------------------------------

  public boolean equals (Object pObject)
  {
    if (pObject == this)
      return true;

    if (!(pObject instanceof ProcessWrapperExpressionFilter))
      return false;

    ProcessWrapperExpressionFilter other =
      (ProcessWrapperExpressionFilter) pObject;

    // Equality rests on the wrapped filters, so two wrappers around equal filters are equal.
    return
      getScenarioExpressionFilter ().equals
        (other.getScenarioExpressionFilter ());
  } // end of equals (Object)


  //-------------------------------------
  //
  // Method: toString ()
  //
  //-------------------------------------

  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // Prints as (processWrapper x) for a wrapped filter printing x.
    buf.append ("(processWrapper ");
    buf.append (getScenarioExpressionFilter ());
    buf.append (")");

    return buf.toString ();
  } // end of toString ()



} // end of ProcessWrapperExpressionFilter
