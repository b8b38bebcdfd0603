// Stand-in for the host's unchecked exception base class that carries a source exception.
package atg.core.exception;

public class ContainerRuntimeException extends RuntimeException {
  public ContainerRuntimeException() { super(); }
  public ContainerRuntimeException(String pMessage) { super(pMessage); }
  public ContainerRuntimeException(Throwable pSource) { super(pSource == null ? null : pSource.toString(), pSource); }
  public ContainerRuntimeException(String pMessage, Throwable pSource) { super(pMessage, pSource); }
  public Throwable getSourceException() { return getCause(); }
  public void setSourceException(Throwable pSource) { initCause(pSource); }
}
