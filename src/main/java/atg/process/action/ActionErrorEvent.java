package atg.process.action;

/**
 * This acts as an event object that can be passed to an ActionErrorListener.
 * It tells where the exception occurred and which ActionException triggered
 * this event.
 * In the event that the given ActionException is a batch failure, the Failed
 * Action Info methods can be used to isolate the failure(s).
 */
public class ActionErrorEvent {
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/ActionErrorEvent.java#2 $$Change: 651448 $";
  /**
   * The name of the Process that incurred the error
   */
  String mProcessName;

  /**
   * The segment of the process
   */
  String mSegmentName;

  /**
   * An identifier used to specify the action component within the segment
   * in which the failing action occurred.
   */
  String mActionElementId;

  /**
   * The action exception that triggered this event
   */
  ActionException mActionException;

  /**
   * Creates a new <CODE>ActionErrorEvent</CODE> instance.
   *
   * @param pProcessName a <CODE>String</CODE> containing the name of the failing process
   * @param pSegmentName a <CODE>String</CODE> containing the segment name
   * @param pActionElementId a <CODE>String</CODE> containing the identifier of the
   * action element in which the failure occurred
   * @param pActionException an <CODE>ActionException</CODE> object describing the
   * failure
   */
  public ActionErrorEvent (String pProcessName,
                           String pSegmentName,
                           String pActionElementId,
                           ActionException pActionException) {
    // Values are stored as given, with no null checks, so any getter may return null. The
    // exception is kept by reference, so a later setErrorResponse on it shows through
    // getActionException.
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
    mActionElementId = pActionElementId;
    mActionException = pActionException;
  }

  /**
   * Get the name of the Process that incurred the error
   * @return the name of the Process
   */
  public String getProcessName () {
    // The fields are package-private and have no setters, so only code in this package can change
    // them after construction.
    return mProcessName;
  }

  /**
   * Get the segment of the Process, represented as a String
   * @return the name of the Process segment
   */
  public String getSegmentName () {
    return mSegmentName;
  }

  /**
   * Get the identifier of the action element within the segment in which the
   * failure occurred
   * @return the action element identifier
   */
  public String getActionElementId () {
    return mActionElementId;
  }

  /**
   * Get the action exception that generated this event
   * @return the action exception
   */
  public ActionException getActionException () {
    return mActionException;
  }
}
