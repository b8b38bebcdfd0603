package atg.workflow.process.action;

import atg.process.ProcessException;

/** 
 * Exception signalling a version conflict.
 */


public class VersionConflictException extends ProcessException
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/action/VersionConflictException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates an exception with no detail message or root cause.
   */

  public VersionConflictException ()
  {
  }

  //-------------------------------------
  /**
   * Creates an exception with the specified detail message and no
   * root cause.
   */

  public VersionConflictException (String pString)
  {
    // The message is passed to ProcessException unchanged, and no root cause is set.
    super (pString);
  }

  //-------------------------------------
  /**
   * Creates an exception with no detail message and the specified root cause.
   */

  public VersionConflictException (Throwable pRootCause)
  {
    // Use this form when the conflict is detected while handling another failure, so the cause can
    // be passed on with the exception.
    super (pRootCause);
  }

  //-------------------------------------
  /**
   * Creates an exception with the specified detail message and root cause.
   */

  public VersionConflictException (String pString, Throwable pRootCause)
  {
    // The message and root cause both go to ProcessException as given.
    super (pString, pRootCause);
  }
}
