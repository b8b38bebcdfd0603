package atg.process.action;

/**
 * An exception thrown when an error occurs while executing an {@link Action}.
 * This type of exception can store information about any number of process instances
 * for which the action failed.
 */
public class ActionException extends Exception
                              implements ActionConstants
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/ActionException.java#2 $$Change: 651448 $";

  /**
   * The action's requests for how the error should be responded to.
   */
  int mErrorResponse = ERROR_RESPONSE_DEFAULT;

  /**
   * Information about the failed process instances stored in a FailedActionInfo
   */
  FailedActionInfo[] mFailedActionInfos = null;

  /**
   * Initializes an <CODE>ActionException</CODE>
   */
  public ActionException (FailedActionInfo pFailedActionInfo) {
    // A single info is wrapped in a one-element array. A null info gives an array holding null,
    // which getMessage skips.
    mFailedActionInfos = new FailedActionInfo[1];
    mFailedActionInfos[0] = pFailedActionInfo;
  }

  /**
   * Initializes an <CODE>ActionException</CODE> with the specified {@link FailedActionInfo}
   * and an error response.
   */
  public ActionException (FailedActionInfo pFailedActionInfo, int pErrorResponse) {
    this(pFailedActionInfo);
    setErrorResponse(pErrorResponse);
  }

  /**
   * Initializes an <CODE>ActionException</CODE> with the specified 
   * {@link FailedActionInfo} array.
   */
  public ActionException (FailedActionInfo[] pFailedActionInfos) {
    // The array is kept as given, not copied, and may be null; getMessage tolerates a null array.
    mFailedActionInfos = pFailedActionInfos; 
  }

  /**
   * Initializes an <CODE>ActionException</CODE> with the specified 
   * {@link FailedActionInfo} array and an error response.
   */
  public ActionException (FailedActionInfo[] pFailedActionInfos, int pErrorResponse) {
    this(pFailedActionInfos);
    setErrorResponse(pErrorResponse);     
  }

  /**
   * Retrieves the error response associated with this action.  See actionError in
   * {@link ActionErrorController} for specifics.
   * @return this action's error response
   */
  public int getErrorResponse () {
    return mErrorResponse;
  }

  /**
   * Sets an error response from the possible list of error responses.
   * @param pErrorResponse a value representing one of the possible
   * error responses.
   */
  public void setErrorResponse (int pErrorResponse) {
    // Any int is accepted; nothing here checks it against the ERROR_RESPONSE_* values.
    mErrorResponse = pErrorResponse;
  }

  /**
   * Returns all the action infos that are stored within this action exception.
   * @return an array of objects describing each of the failed action infos
   */
  public FailedActionInfo[] getFailedActionInfos () {
    // This returns the stored array itself, so changes made by a caller are seen by this
    // exception.
    return mFailedActionInfos;
  }

  /**
   * Get the Message associated with this error, built from this exception's
   * own message and the error messages of its failed action infos.
   * @return a message indicating why this Exception was thrown
   */
  public String getMessage () {
    // No constructor here passes a message to Exception, so this is null and the text comes from
    // the infos alone.
    String message = super.getMessage();
    StringBuffer buf = new StringBuffer();
    if (message != null) {
      buf.append(message);
    }
    
    FailedActionInfo[] infos = getFailedActionInfos();
    if (infos != null) {
      for (int i = 0; i < infos.length; i++) {
        FailedActionInfo info = infos[i];
        if ((info != null) && (info.getErrorMessage()) != null) {
          // Messages are joined with "; ". For example, infos with messages "a" and "b" give "a;
          // b".
          if (buf.length() > 0) {
            buf.append("; ");
          }
          buf.append(info.getErrorMessage());
        }
      }
    }
    // The result is never null; it is empty when there is nothing to report.
    return buf.toString();
  }
}
