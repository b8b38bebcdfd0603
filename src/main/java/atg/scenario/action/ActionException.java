package atg.scenario.action;

/**
 * Exception thrown by action implementations.  Actions throw this exceptions
 * to indicate an error situation; Scenario will take action by sending the
 * profiles idenfified in this ActionException to the scenario Error Queue.
 */
public class ActionException extends Exception
  implements ActionConstants {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ActionException.java#2 $$Change: 651448 $";

  /**
   * The default stays in place unless a constructor that takes a response, or the setter, replaces
   * it.
   */
  int mErrorResponse = ERROR_RESPONSE_DEFAULT;
  /**
   * Always an array, even for one failed profile, so readers handle a single shape.
   */
  FailedActionInfo[] mFailedActionInfos = null;

  /**
   * Create a new action exception given the profiles whose processes'
   * execution failed.  When Scenario makes a collective call to an action,
   * these are the profiles that will be sent to the Error Queue.  If the
   * original call was made with a single profile then this is the profile
   * that will go to the Error Queue.
   *
   * @param pFailedActionInfo - Information on the profile and action resulting
   * in the exception.
   */
  public ActionException(FailedActionInfo pFailedActionInfo) {
    // A single failure becomes a one-element array. Callers see the same form whether the call was
    // individual or collective.
    mFailedActionInfos = new FailedActionInfo[1];
    mFailedActionInfos[0] = pFailedActionInfo;
  }

  /**
   * Create a new action exception given the profiles whose processes'
   * execution failed, along with whether the action recommends that
   * the process instances be deleted or not.
   *
   * @param pFailedActionInfo - Information on the profile and action resulting
   * in the exception.
   * @param pErrorResponse - Error response to indicate whether the profiles
   * should be sent to the Error Queue or not.
   */
  public ActionException(FailedActionInfo pFailedActionInfo, int pErrorResponse) {
    // Chained so the array is built first and the error response is applied on top of it.
    this(pFailedActionInfo);
    setErrorResponse(pErrorResponse);
  }

  /**
   * Create a new action exception given the profiles whose processes'
   * execution failed.  When Scenario makes a collective call to an action,
   * these are the profiles that will be sent to the Error Queue.
   *
   * @param pFailedActionInfos - Array of information about profiles whose
   * processes' execution failed and how they failed.
   */
  public ActionException(FailedActionInfo[] pFailedActionInfos) {
    // The array is kept as given, not copied. A null array is allowed, and getFailedActionInfos
    // then returns null.
    mFailedActionInfos = pFailedActionInfos;
  }

  /**
   * Create a new action exception given the profiles whose processes'
   * execution failed, along with whether the action recommends that
   * the process instances be deleted or not.
   *
   * @param pFailedActionInfos - Array of information about profiles whose
   * processes' execution failed and how they failed.
   * @param pErrorResponse - Error response to indicate whether the profiles
   * should be sent to the Error Queue or not.
   */
  public ActionException(FailedActionInfo[] pFailedActionInfos, int pErrorResponse) {
    this(pFailedActionInfos);
    setErrorResponse(pErrorResponse);
  }

  /**
   * Get the error response (whether or not to move the profile to the 
   * Error Queue or to delete the associated process instance).
   *
   * @return  An indication of how Scenario should take future action when
   *          this ActionException is encountered (one of the ERROR_RESPONSE_xxx
   *          constants).
   */
  public int getErrorResponse() {
    return mErrorResponse;
  }

  /**
   * Set the error response (whether or not to move the profile to the 
   * Error Queue or to delete the associated process instance).
   *
   * @param pErrorResponse  An indication of how Scenario should take future
   *                        action when this ActionException is encountered
   *                        (one of the ERROR_RESPONSE_xxx constants).
   */
  public void setErrorResponse(int pErrorResponse) {
    // There is no range check. A value outside the ERROR_RESPONSE constants is kept here and
    // becomes the default when converted to a process response.
    mErrorResponse = pErrorResponse;
  }

  /**
   * Get the array of profiles and exceptions which caused the exception on
   * in that profiles execution.
   *
   * @return  The array of profiles and exceptions which caused the exception on
   *          that profile being executed.
   */
  public FailedActionInfo[] getFailedActionInfos() {
    // This returns the stored array itself, so changes a caller makes to it show up in this
    // exception.
    return mFailedActionInfos;
  }
}
