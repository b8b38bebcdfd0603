// Stand-in for the host's checked repository exception.
package atg.repository;

public class RepositoryException extends Exception {
  public RepositoryException() {}
  public RepositoryException(String pMsg) { super(pMsg); }
  public RepositoryException(Throwable pCause) { super(pCause); }
  public RepositoryException(String pMsg, Throwable pCause) { super(pMsg, pCause); }
  public Throwable getSourceException() { return getCause(); }
}
