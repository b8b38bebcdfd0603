// Stand-in for the host's site context error.
package atg.multisite;

public class SiteContextException extends Exception {
  public SiteContextException(String pMessage) { super(pMessage); }
}
