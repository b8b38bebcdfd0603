package atg.process;

/**
 * This exception signals that process execution ended up in infinite
 * recursion.
 *
 */
public class InfiniteLoopException extends ProcessException
{
  //--------------------------------------------------------------------------
  // Static 

  /**
   * Revision string.
   **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/InfiniteLoopException.java#2 $$Change: 651448 $";
  
  //--------------------------------------------------------------------------
  // Exception Creation Methods, Including the Mandatory Constructor 

  /**
   * Constructs an InfiniteLoopException with no message or rootCause.
   **/
  public InfiniteLoopException()
  { super();
  }

  /**
   * Constructs a InfiniteLoopException with the specified message, and no 
   * rootCause.
   * @param pString the exception message
   **/
  public InfiniteLoopException(String pString)
  { super(pString);
  }

  /**
   * Constructs a InfiniteLoopException with the specified rootCause, and no
   * message.
   * @param pRootCause the cause, if this a wrapper of another exception
   **/
  public InfiniteLoopException(Throwable pRootCause)
  { super(pRootCause);
  }

  /**
   * Constructs a InfiniteLoopException with the specified message and 
   * rootCause.
   * @param pString the exception message
   * @param pRootCause the cause, if this a wrapper of another exception
   **/
  public InfiniteLoopException(String pString, Throwable pRootCause)
  { super(pString, pRootCause);
  }

  //--------------------------------------------------------------------------
}
