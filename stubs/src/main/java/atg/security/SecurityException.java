/* Stand-in for the host's security exception: raised when an ACL cannot be parsed or checked. */
package atg.security;

public class SecurityException extends Exception {
  public SecurityException() { super(); }
  public SecurityException(String pMsg) { super(pMsg); }
  public SecurityException(Throwable pCause) { super(pCause); }
  public SecurityException(String pMsg, Throwable pCause) { super(pMsg, pCause); }
}
