package atg.scenario.action;

import atg.process.ProcessExecutionContext;
import atg.scenario.ExecutionContextWrapperFactory;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A process FailedActionInfo that wraps a scenario FailedActionInfo and
 * delegates its calls to it.
 */
public class ProcessWrapperFailedActionInfo extends atg.process.action.FailedActionInfo {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ProcessWrapperFailedActionInfo.java#2 $$Change: 651448 $";

  /**
   * Resource bundle
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once when the class loads, in the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  FailedActionInfo mScenarioFailedActionInfo;
  
  /**
   * Class constructor
   * @param pScenarioFailedActionInfo the scenario failed action to wrap
   */
  public ProcessWrapperFailedActionInfo(FailedActionInfo pScenarioFailedActionInfo) {
    // Null is passed up because each getter reads from the wrapped scenario info instead of the
    // superclass state.
    super((ProcessExecutionContext)null);
    mScenarioFailedActionInfo = pScenarioFailedActionInfo;
  }
  
  /**
   * Gets failed action info.
   * @return the wrapped scenario FailedActionInfo
   */
  public FailedActionInfo getScenarioFailedActionInfo() {
    return mScenarioFailedActionInfo;
  }

  /**
   * Returns the context for the profile execution that caused the exception.
   */
  @Override
  public ProcessExecutionContext getContext() {
    // A new process context wrapper is created on every call.
    return ExecutionContextWrapperFactory.createProcessExecutionContext(getScenarioFailedActionInfo().getContext());
  }

  /**
   * Returns the exception associated with the profile execution.
   */
  @Override
  public Throwable getException() {
    // Returned as stored. It is null when the scenario info was built without an exception.
    return getScenarioFailedActionInfo().getException();
  }

  /**
   * Returns the error message associated with the profile execution.
   */
  @Override
  public String getErrorMessage() {
    return getScenarioFailedActionInfo().getErrorMessage();
  }
}
