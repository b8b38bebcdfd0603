/*
 * Exception for the process API, thrown by FilterConditionClause and Fork when a null filter or
 * branch is added or a fork type is not allowed; every constructor hands its arguments to
 * ProcessException.
 */
package atg.process.api;

import atg.process.ProcessException;

/**
 * The exception for the process API.
 */
public class ProcessAPIException
  extends ProcessException
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ProcessAPIException.java#2 $$Change: 651448 $";

  //-------------------------------------
  public ProcessAPIException()
  {
  }

  //-------------------------------------
  public ProcessAPIException(String pString)
  {
    // The message goes to ProcessException unchanged.
    super(pString);
  }

  //-------------------------------------
  public ProcessAPIException(Throwable pRootCause)
  {
    // The root cause is passed on so the underlying failure stays attached.
    super(pRootCause);
  }

  //-------------------------------------
  public ProcessAPIException(String pString, Throwable pRootCause)
  {
    // Keeps both the message and the root cause.
    super(pString, pRootCause);
  }
}
