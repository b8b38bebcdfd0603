/* Stand-in for the host's virtual file system journal: entries recording file changes. */
package atg.vfs.journal;

import atg.vfs.VirtualPath;

public class Journal {
  public static final int ADD = 1;
  public static final int UPDATE = 2;
  public static final int UPDATE_MODIFIED = 3;
  public static final int DELETE = 4;
  public static final int RENAME = 5;

  /** One change: the file's path and the operation. */
  public static class Entry {
    VirtualPath mPath;
    int mOperation;

    public Entry(VirtualPath pPath, int pOperation) {
      mPath = pPath;
      mOperation = pOperation;
    }

    public VirtualPath getVirtualPath() { return mPath; }

    public int getOperation() { return mOperation; }
  }
}
