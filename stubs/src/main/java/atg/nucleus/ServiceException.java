// Stand-in for the host's atg.nucleus.ServiceException: a component failed to start, stop or act.
package atg.nucleus;

public class ServiceException extends Exception {
  public ServiceException() { super(); }
  public ServiceException(String pMessage) { super(pMessage); }
  public ServiceException(Throwable pCause) { super(pCause); }
  public ServiceException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  public Throwable getSourceException() { return getCause(); }
}
