// Stand-in for the host's URL escaping helper.
package atg.core.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URLUtils {
  public static String escapeUrlString(String pStr) {
    return pStr == null ? null : URLEncoder.encode(pStr, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
  }
}
