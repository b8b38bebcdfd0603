/* Stand-in for the host's description of a virtual file system (the file types it holds). */
package atg.vfs;

import java.io.Serializable;

public class VirtualFileSystemDescriptor implements Serializable {
  String[] mFileTypes;

  public VirtualFileSystemDescriptor(String[] pFileTypes) { mFileTypes = pFileTypes; }

  public String[] getAllFileTypes() { return mFileTypes; }
}
