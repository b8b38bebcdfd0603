package atg.workflow;

import atg.core.exception.ContainerException;

/**
 *  Base class for exceptions thrown by the workflow system.
 */
public class WorkflowException
  extends ContainerException
{

  /**
   *  Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowException.java#2 $$Change: 651448 $";


  /**
   *  Construct a workflow exception.
   */
  public WorkflowException()
  {
    // All four constructors pass straight to ContainerException, so message and root-cause
    // handling are defined there.
    super();
  }


  /**
   *  Construct a workflow exception.
   *
   *  @param pString The exception message
   */
  public WorkflowException(String pString)
  {
    super(pString);
  }


  /**
   *  Construct a workflow exception with a contained exception.
   *
   *  @param pRootCause The exception contained by this exception
   */
  public WorkflowException(Throwable pRootCause)
  {
    super(pRootCause);
  }


  /**
   *  Construct an exception with a message and a contained exception.
   *
   *  @param pString The new exception's message
   *  @param pRootCause The contained exception
   */
  public WorkflowException(String pString, Throwable pRootCause)
  {
    super(pString, pRootCause);
  }
}
