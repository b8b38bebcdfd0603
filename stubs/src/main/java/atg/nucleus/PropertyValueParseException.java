// Stand-in for the host's atg.nucleus.PropertyValueParseException: a property's text value has bad syntax.
package atg.nucleus;

public class PropertyValueParseException extends Exception {
  public PropertyValueParseException(String pMessage) { super(pMessage); }
  public PropertyValueParseException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
