// Stand-in for the host's registry access-denied error.
package atg.service.registry.secure;

import atg.service.registry.RegistryException;

public class RegistrySecurityException extends RegistryException {
  public RegistrySecurityException(String pMessage) { super(pMessage); }
}
