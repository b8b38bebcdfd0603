package atg.ui.process.rmi;

/**
 * An exception thrown by ProcessAgent/ProcessClient when an attempt is made to
 * maintain consistent state while the process source code has been updated by
 * another author.
 */
public class ProcessConsistencyViolationException extends Exception
{
  /**
   * Class version string, kept as a public static field.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/rmi/ProcessConsistencyViolationException.java#2 $$Change: 651448 $";

  /**
   * Name of the other author. Null when the no-argument constructor is used.
   */
  String mInterveningAuthor;

  public ProcessConsistencyViolationException()
  {
  }

  /**
   * The string becomes the author name, not the exception message, so getMessage() returns null.
   */
  public ProcessConsistencyViolationException(String pString)
  {
    mInterveningAuthor = pString;
  }

  public String getInterveningAuthor()
  {
    return mInterveningAuthor;
  }
}
