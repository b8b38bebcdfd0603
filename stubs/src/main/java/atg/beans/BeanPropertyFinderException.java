// Stand-in for the host's error of a bean-property item finder.
package atg.beans;

public class BeanPropertyFinderException extends atg.core.exception.ContainerException {
  public BeanPropertyFinderException(String pMessage) { super(pMessage); }
  public BeanPropertyFinderException(Throwable pCause) { super(pCause); }
}
