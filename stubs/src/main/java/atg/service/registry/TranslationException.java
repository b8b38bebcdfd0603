// Stand-in for the host's registry translation error.
package atg.service.registry;

public class TranslationException extends RegistryException {
  public TranslationException(String pMessage) { super(pMessage); }
  public TranslationException(Throwable pCause) { super(pCause); }
  public TranslationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
