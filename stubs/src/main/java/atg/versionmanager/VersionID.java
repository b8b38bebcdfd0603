/* Stand-in for the host's version id: a version number on a development line. */
package atg.versionmanager;

public class VersionID {
  int mVersion;

  public VersionID(int pVersion) { mVersion = pVersion; }

  public int getVersion() { return mVersion; }

  public String getVersionAsString() { return String.valueOf(mVersion); }

  public String toString() { return getVersionAsString(); }
}
