// Stand-in for the host's multidimensional API: an operation an implementation does not support.
package atg.md;

public class UnsupportedException extends MDException {
  public UnsupportedException() { }
  public UnsupportedException(String pMsg) { super(pMsg); }
}
