// Stand-in for the host's lock manager exception.
package atg.service.lockmanager;

public class LockManagerException extends Exception {
  public LockManagerException(String pMsg) { super(pMsg); }
  public LockManagerException(String pMsg, Throwable pCause) { super(pMsg, pCause); }
}
