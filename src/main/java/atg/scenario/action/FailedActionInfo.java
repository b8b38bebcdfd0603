package atg.scenario.action;

import atg.scenario.ScenarioExecutionContext;

import java.io.Serializable;

/**
 * Encapsulates information associated with a profile and its process 
 * currently being executed that resulted in an exception to be thrown.
 */
 
public class FailedActionInfo implements Serializable {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/FailedActionInfo.java#2 $$Change: 651448 $";

  /**
   * These fields are set by the constructors only; there are no setters.
   */
  ScenarioExecutionContext mContext;
  Throwable mException;
  String mErrorMessage;
  
  /**
   * Create a FailedActionInfo without providing error message or exception.
   *
   * @param pContext The ScenarioExecutionContext for the process associated with the profile.
   */
  public FailedActionInfo(ScenarioExecutionContext pContext) {
    // With this constructor, both the error message and the exception stay null.
    mContext = pContext;
  }

  /**
   * Create a FailedActionInfo given the exception associated with this profile's 
   * process execution.
   *
   * @param pContext The ScenarioExecutionContext for the process associated with the profile.
   * @param pErrorMessage The error message describing the FailedActionInfo.
   */
  public FailedActionInfo(ScenarioExecutionContext pContext, String pErrorMessage) {
    this(pContext);
    mErrorMessage = pErrorMessage;
  }

  /**
   * Create a FailedActionInfo given the exception associated with this profile's 
   * process execution.
   *
   * @param pContext The ScenarioExecutionContext for the process associated with the profile.
   * @param pException The exception associated with the FailedActionInfo.
   */
  public FailedActionInfo(ScenarioExecutionContext pContext, Throwable pException) {
    // pException must be non-null. Its message, which may itself be null, becomes the error
    // message.
    this(pContext, pException.getMessage());
    // Assigned after chaining, so both the message and the exception are kept.
    mException = pException;
  }

  /**
   * Get the ScenarioExecutionContext for this profile that encountered the exception.
   *
   * @return The context for this profile that encountered the exception in the action.
   */
  public ScenarioExecutionContext getContext() {
    return mContext;
  }

  /**
   * Get the exception associated with this profile's execution.
   *
   * @return The exception associated with this profile's execution.
   */
  public Throwable getException() {
    return mException;
  }

  /**
   * Get the error message associate with this profile's execution.
   *
   * @return The error message associate with this profile's execution.
   */
  public String getErrorMessage() {
    return mErrorMessage;
  }
}
