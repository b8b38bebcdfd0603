/* Stand-in for the host's virtual path: a path in a virtual file system, as its name parts. */
package atg.vfs;

public class VirtualPath {
  String[] mNames;

  public VirtualPath(String pPath) {
    String p = pPath.startsWith("/") ? pPath.substring(1) : pPath;
    mNames = p.length() == 0 ? new String[0] : p.split("/");
  }

  /** The parts joined by pSeparator (no leading separator). */
  public String getPath(String pSeparator) { return String.join(pSeparator, mNames); }

  public String toString() { return getPath("/"); }
}
