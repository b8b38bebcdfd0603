package atg.process.action;

import atg.process.ProcessExecutionContext;

import java.io.Serializable;

/**
 * Describes one execution context whose action failed, carrying the cause and its message.
 * ActionException receives one of these per affected context.
 */
public class FailedActionInfo
    implements Serializable {

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  /** Class version string       **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/FailedActionInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member values
  //-------------------------------------

  ProcessExecutionContext mContext;
  /**
   * Null when constructed without an exception.
   */
  Throwable mException;
  /**
   * Null when built from the context alone.
   */
  String mErrorMessage;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Constructs a new FailedActionInfo.
   * @param  pContext     process execution context that failed.
   */
  public FailedActionInfo(ProcessExecutionContext pContext) {
    mContext = pContext;
  }

  /**
   * Constructs a new FailedActionInfo.
   * @param  pContext     process execution context that failed.
   * @param  pErrorMessage    error message.
   */
  public FailedActionInfo(ProcessExecutionContext pContext, String pErrorMessage) {
    this(pContext);
    mErrorMessage = pErrorMessage;
  }

  /**
   * Constructs a new FailedActionInfo.
   * @param  pContext     process execution context that failed.
   * @param  pException exception instance responsible for failure.
   */
  public FailedActionInfo(ProcessExecutionContext pContext, Throwable pException) {
    // The message is taken from the exception at construction. A null exception throws a
    // NullPointerException here.
    this(pContext, pException.getMessage());
    mException = pException;
  }

  //-------------------------------------
  // Accessor methods
  //-------------------------------------

  /**
   * Getter for the process execution context instance.
   * @return ProcessExecutionContext instance.
   */
  public ProcessExecutionContext getContext() {
    return mContext;
  }

  /**
   * Getter for the exception that was thrown.
   * @return Exception that was thrown.
   */
  public Throwable getException() {
    return mException;
  }

  /**
   * Getter for the error message.
   * @return Error message.
   */
  public String getErrorMessage() {
    return mErrorMessage;
  }


}   // end of class
