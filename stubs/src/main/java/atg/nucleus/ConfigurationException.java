// Stand-in for the host's atg.nucleus.ConfigurationException: a component's configuration cannot be read or set.
package atg.nucleus;

public class ConfigurationException extends Exception {
  public ConfigurationException(String pMessage) { super(pMessage); }
  public ConfigurationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
