/* Stand-in for the host's virtual file: a file in a virtual file system. */
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;

public interface VirtualFile {
  VirtualPath getVirtualPath();

  InputStream getInputStream() throws IOException;
}
