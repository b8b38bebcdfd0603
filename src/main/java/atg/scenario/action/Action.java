package atg.scenario.action;

import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;

import java.util.Map;

/**
 * An interface to be implemented by all scenario actions.
 */
public interface Action {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/Action.java#2 $$Change: 651448 $";

  /**
   * Initialize the object.  This method is called by the scenario engine after
   * the action has been configured.  The parameters given should be used to 
   * throw a ScenarioException if inappropriate are specified.  No additional
   * initialization can or should be performed that takes place at other than
   * the specific server instance.
   *
   * @param pParameters  A map of name/value pairs specified for this action.
   *
   * @exception atg.scenario.ScenarioException
   */
  public void initialize(Map pParameters)
  throws ScenarioException;

  /**
   * Execute the action given the context of the process being executed
   *
   * @param pContext  The context of the process being executed.
   *
   * @exception atg.scenario.action.ActionException
   */
  public void execute(ScenarioExecutionContext pContext)
  throws ActionException;

  /**
   * Execute the action given the contexts of several processes being executed
   * collectively.
   *
   * @param pContexts  The contexts of the processes being executed collectively.
   *
   * @exception atg.scenario.action.ActionException
   */
  public void execute(ScenarioExecutionContext[] pContexts)
  throws ActionException;

}
