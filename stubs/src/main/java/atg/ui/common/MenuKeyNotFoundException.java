// Stand-in for the client framework's MenuKeyNotFoundException.
package atg.ui.common;

public class MenuKeyNotFoundException extends Exception {
  public MenuKeyNotFoundException(String pKey) { super(pKey); }
}
