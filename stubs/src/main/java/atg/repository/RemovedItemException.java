// Stand-in for the host's exception thrown when a property of a removed item is read or written.
package atg.repository;

public class RemovedItemException extends RuntimeException {
  public RemovedItemException(String pMsg) { super(pMsg); }
}
