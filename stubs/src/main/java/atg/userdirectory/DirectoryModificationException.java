/* Stand-in for the host's exception raised when a user directory change fails. */
package atg.userdirectory;

public class DirectoryModificationException extends Exception {
  public DirectoryModificationException(String pMsg) { super(pMsg); }
  public DirectoryModificationException(String pMsg, Throwable pCause) { super(pMsg, pCause); }
}
