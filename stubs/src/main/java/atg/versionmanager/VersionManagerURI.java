/* Stand-in for the host's version manager URI (a plain string form). */
package atg.versionmanager;

public class VersionManagerURI {
  String mURI;

  public VersionManagerURI(String pURI) { mURI = pURI; }

  public String getURIString() { return mURI; }

  public boolean equals(Object pOther) {
    return pOther instanceof VersionManagerURI && ((VersionManagerURI) pOther).mURI.equals(mURI);
  }

  public int hashCode() { return mURI.hashCode(); }

  public String toString() { return mURI; }
}
