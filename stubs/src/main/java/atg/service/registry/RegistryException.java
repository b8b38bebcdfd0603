// Stand-in for the host's registry error.
package atg.service.registry;

import atg.core.exception.ContainerException;

public class RegistryException extends ContainerException {
  public RegistryException() { super(); }
  public RegistryException(String pMessage) { super(pMessage); }
  public RegistryException(Throwable pCause) { super(pCause); }
  public RegistryException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
