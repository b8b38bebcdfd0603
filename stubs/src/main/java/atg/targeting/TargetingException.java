// Stands in for the host's targeting exception.
package atg.targeting;

public class TargetingException extends Exception
{
  public TargetingException() { super(); }
  public TargetingException(String pMessage) { super(pMessage); }
  public TargetingException(Throwable pCause) { super(pCause); }
  public TargetingException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
