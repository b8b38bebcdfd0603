// Stand-in for the host's error of a dynamic bean property that does not exist.
package atg.beans;

public class PropertyNotFoundException extends java.beans.IntrospectionException {
  public PropertyNotFoundException(String pMessage) { super(pMessage); }
}
