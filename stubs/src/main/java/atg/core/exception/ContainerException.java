// Stand-in for the host's checked exception base class that carries a source (root cause) exception.
package atg.core.exception;

public class ContainerException extends Exception {
  public ContainerException() { super(); }
  public ContainerException(String pMessage) { super(pMessage); }
  public ContainerException(Throwable pSource) { super(pSource == null ? null : pSource.toString(), pSource); }
  public ContainerException(String pMessage, Throwable pSource) { super(pMessage, pSource); }
  public Throwable getSourceException() { return getCause(); }
}
