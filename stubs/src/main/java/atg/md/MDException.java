// Stand-in for the host's multidimensional API: the checked exception of the md API.
package atg.md;

public class MDException extends Exception {
  public MDException() { }
  public MDException(String pMsg) { super(pMsg); }
  public MDException(Throwable pCause) { super(pCause); }
}
