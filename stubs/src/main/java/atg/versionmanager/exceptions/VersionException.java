/* Stand-in for the host's version manager exception. */
package atg.versionmanager.exceptions;

public class VersionException extends Exception {
  public VersionException(String pMsg) { super(pMsg); }
  public VersionException(String pMsg, Throwable pCause) { super(pMsg, pCause); }
}
