package atg.scenario.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import atg.scenario.expression.ExpressionWrapperFactory;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Wraps a scenario Action so that it can be used as a process Action.  Calls
 * are delegated to the wrapped scenario action, with parameters, contexts and
 * exceptions converted between their scenario and process forms.
 */
public class ProcessWrapperAction implements atg.process.action.Action {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ProcessWrapperAction.java#2 $$Change: 651448 $";


  /**
   * Resource bundle
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once when the class loads, in the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * The wrapped scenario action.
   */

  Action mScenarioAction;

  /**
   * Class constructor
   * @param pScenarioAction the ScenarioAction to wrap
   */
  public ProcessWrapperAction(Action pScenarioAction) {
    // No null check is made. A null action makes every later call throw NullPointerException.
    mScenarioAction = pScenarioAction;
  }

  /**
   * Gets action.
   * @return ScenarioAction
   */
  public Action getScenarioAction() {
    return mScenarioAction;
  }

  /**
   * Configure the action with a configuration object.  Always throws
   * UnsupportedOperationException, as wrapped scenario actions are not
   * configurable.
   * 
   * @param pConfiguration - Configuration object.
   * 
   * @exception atg.process.ProcessException
   */
  public void configure(Object pConfiguration) 
  throws ProcessException, UnsupportedOperationException {
    // Configure always fails. The message names the wrapped action's class.
    Object[] args = new Object[] {
      getScenarioAction().getClass().getName()
    };
    // This is unchecked, so it is thrown even though the signature also declares ProcessException.
    throw new UnsupportedOperationException(ResourceUtils.getMsgResource("processWrapperActionNonConfigurableAction",
                                                                         MY_RESOURCE_NAME, 
                                                                         sResourceBundle, 
                                                                         args));
  }

  /**
   * Initialize the object.  This method is called by the scenario engine after
   * the action has been configured.  The parameters given should be used to 
   * throw a ProcessException if inappropriate are specified.  No additional
   * initialization can or should be performed that takes place at other than
   * the specific server instance.
   *
   * @param pParameters  A map of name/value pairs specified for this action.
   *
   * @exception atg.process.ProcessException
   */
  public void initialize(Map pParameters)
  throws ProcessException {
    try {
      // Process expressions are converted to scenario expressions before the wrapped action sees
      // them.
      Map scenarioParameters = ExpressionWrapperFactory.createScenarioExpressions(pParameters);
      getScenarioAction().initialize(scenarioParameters);
    }
    catch (ScenarioException e) {
      // The ScenarioException is kept as the cause, and its string form becomes the message.
      throw new ProcessException (e.toString(), e);
    }
  }

  /**
   * Execute the action given the context of the process being executed
   *
   * @param pContext  The context of the process being executed.
   *
   * @exception atg.process.action.ActionException
   */
  public void execute(ProcessExecutionContext pContext)
  throws atg.process.action.ActionException {
    try {
      // A new scenario context wrapper is made for each call.
      ScenarioExecutionContext scenarioContext = ExecutionContextWrapperFactory.createScenarioExecutionContext(pContext);
      getScenarioAction().execute(scenarioContext);
    }
    catch (ActionException e) {
      // The scenario exception is wrapped so that the process engine reads the error response and
      // failures in process form.
      atg.process.action.ActionException processActionException = ActionWrapperFactory.createProcessActionException(e);
      throw processActionException;
    }
  }

  /**
   * Execute the action given the contexts of several processes being executed
   * collectively.
   *
   * @param pContexts  The contexts of the processes being executed collectively.
   *
   * @exception atg.process.action.ActionException
   */
  public void execute(ProcessExecutionContext[] pContexts)
  throws atg.process.action.ActionException {
    try {
      // The whole array is converted before the wrapped action runs collectively.
      ScenarioExecutionContext[] scenarioContexts = ExecutionContextWrapperFactory.createScenarioExecutionContexts(pContexts);
      getScenarioAction().execute(scenarioContexts);
    }
    catch (ActionException e) {
      atg.process.action.ActionException processActionException =  ActionWrapperFactory.createProcessActionException(e);
      throw processActionException;
    }
  }

}
