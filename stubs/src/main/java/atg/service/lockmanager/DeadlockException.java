// Stand-in for the host's exception for a lock that cannot be granted without deadlock (or in time).
package atg.service.lockmanager;

public class DeadlockException extends LockManagerException {
  public DeadlockException(String pMsg) { super(pMsg); }
}
