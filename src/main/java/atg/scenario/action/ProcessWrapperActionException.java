package atg.scenario.action;

import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A process ActionException that wraps a scenario ActionException.  The error
 * response and failed action infos are delegated to the wrapped exception,
 * converted between their scenario and process forms.
 */
public class ProcessWrapperActionException extends atg.process.action.ActionException {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ProcessWrapperActionException.java#2 $$Change: 651448 $";


  /**
   * Resource bundle
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once when the class loads, in the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * All error state lives in this wrapped exception; the superclass fields are not used.
   */
  ActionException mScenarioActionException;

  /**
   * Class constructor
   * @param pScenarioActionException the scenario exception to be wrapped
   */
  public ProcessWrapperActionException(ActionException pScenarioActionException) {
    // Null is passed up because every getter reads through to the wrapped exception instead of the
    // superclass state.
    super((atg.process.action.FailedActionInfo[])null);
    mScenarioActionException = pScenarioActionException;
  }

  /**
   * Gets action exception.
   * @return the wrapped scenario ActionException
   */
  public ActionException getScenarioActionException() {
    return mScenarioActionException;
  }

  /**
   * Returns the response to the error.  When an exception is thrown in the
   * performance of an action, Scenario will take appropriate recovery steps.
   * The action itself can request what to do based on its nature.  For any
   * number of reasons, the action can request a specific course of action.
   * The following values can be given.
   * <ul>
   * <li>{@link ActionConstants#ERROR_RESPONSE_DEFAULT ERROR_RESPONSE_DEFAULT} - move the profile involved in the exception to the Error Queue
   * <li>{@link ActionConstants#ERROR_RESPONSE_CONTINUE ERROR_RESPONSE_CONTINUE} - move to the next action as if no exception occurred
   * <li>{@link ActionConstants#ERROR_RESPONSE_DELETE ERROR_RESPONSE_DELETE} - delete the process instance
   * </ul>
   *
   * @return An indication of how Scenario should take future action when 
   *         this ActionException is encountered (one of the ERROR_RESPONSE_xxx 
   *         constants).
   */
  @Override
  public int getErrorResponse() {
    // Converted on each call, so a change made later to the wrapped exception shows up here.
    return ActionWrapperFactory.getProcessActionErrorResponse(getScenarioActionException().getErrorResponse());
  }

  /**
   * Sets the response to the error.  When an exception is thrown in the
   * performance of an action, Scenario will take appropriate recovery steps.
   * The action itself can request what to do based on its nature.  For any
   * number of reasons, the action can request a specific course of action.
   * The following values can be given.
   * <ul>
   * <li>{@link ActionConstants#ERROR_RESPONSE_DEFAULT ERROR_RESPONSE_DEFAULT} - move the profile involved in the exception to the Error Queue
   * <li>{@link ActionConstants#ERROR_RESPONSE_CONTINUE ERROR_RESPONSE_CONTINUE} - move to the next action as if no exception occurred
   * <li>{@link ActionConstants#ERROR_RESPONSE_DELETE ERROR_RESPONSE_DELETE} - delete the process instance
   * </ul>
   *
   * @param pErrorResponse An indication of how Scenario should take future action when
   *                       this ActionException is encountered (one of the ERROR_RESPONSE_xxx 
   *                       constants).
   */
  @Override
  public void setErrorResponse(int pErrorResponse) {
    // The value is converted and written into the wrapped exception, not into this object.
    getScenarioActionException().setErrorResponse(ActionWrapperFactory.getScenarioActionErrorResponse(pErrorResponse));
  }

  /**
   * Returns the failed action infos of the wrapped exception, each wrapped
   * as a process FailedActionInfo.
   *
   * @return The failed profiles and their corresponding contexts for the 
   *         exception.
   */
  @Override
  public atg.process.action.FailedActionInfo[] getFailedActionInfos() {
    // A new array of wrappers is built on every call, so callers do not share one result.
    return ActionWrapperFactory.createProcessFailedActionInfos(getScenarioActionException().getFailedActionInfos());
  }
}
