/* Stand-in for the host's virtual file helpers. */
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;

public class VirtualFileUtils {
  public static byte[] readBytes(VirtualFile pFile) throws IOException {
    try (InputStream in = pFile.getInputStream()) {
      return in.readAllBytes();
    }
  }
}
