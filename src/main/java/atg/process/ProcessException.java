package atg.process;

import atg.core.exception.ContainerException;

/**
 * This class represents an exception thrown by the DSS.
 *
 */
public class ProcessException extends ContainerException
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessException.java#2 $$Change: 651448 $";

 /**
  * Creates a new exception then calls its superclass constructor.
  */
  public ProcessException() {
    // Constructors that take no error code leave it at 0.
    super();
  }

  //----------------------------------------------------------------------------------------------
  int mErrorCode = 0;

  /**
   * Sets the error code associated with this exception.
   * @param pErrorCode the error code
   */
  public void setErrorCode(int pErrorCode) {
    // The error code can also be set or changed after construction, so it is not fixed by the
    // constructor chosen.
    mErrorCode = pErrorCode;
  }

  /**
   * Gets the error code associated with this exception.
   * @return the error code
   */
  public int getErrorCode() { return mErrorCode; }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception an error code
   * <P>
   * @param pErrorCode the errorCode.
   */
  public ProcessException(int pErrorCode) {
    super();
    // Only the error code is recorded here; there is no message or root cause.
    mErrorCode = pErrorCode;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception a description
   * <P>
   * @param str a string describing the error.
   */
  public ProcessException(String str)
  {
    super(str);
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception a description and an error code
   * <P>
   * @param str a string describing the error.
   * @param pErrorCode the errorCode.
   */
  public ProcessException(String str,int pErrorCode)
  {
    // The message and root cause, where given, are handled by ContainerException; this class
    // stores only the integer code.
    super(str);
    mErrorCode = pErrorCode;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception a root cause
   * <P>
   * @param pRootCause Root cause for this exception
   */
  public ProcessException(Throwable pRootCause)
  {
    super(pRootCause);
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception a root cause and an error code
   * <P>
   * @param pRootCause Root cause for this exception
   * @param pErrorCode the errorCode.
   */
  public ProcessException(Throwable pRootCause, int pErrorCode)
  {
    // The root cause is passed to the superclass unchanged and the code is kept beside it.
    super(pRootCause);
    mErrorCode = pErrorCode;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception a description and a root cause
   * <P>
   * @param str A description of this exception
   * @param pRootCause Root cause for this exception
   */
  public ProcessException(String str, Throwable pRootCause)
  {
    super(str, pRootCause);
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a new exception with the specified information.  This form of the
   * constructor lets you give this exception a description, a root cause, and it's code.
   * <P>
   * @param str A description of this exception
   * @param pRootCause Root cause for this exception
   * @param pErrorCode the errorCode.
   */
  public ProcessException(String str, Throwable pRootCause, int pErrorCode)
  {
    // This is the only form that sets a description, a root cause and a code together.
    super(str, pRootCause);
    mErrorCode = pErrorCode;
  }

}
