// Stand-in for the host's entity resolver: "dynamosystemresource:/path" system ids are read from the class path
// (an unknown one resolves to an empty document so that non-validating parses go on); others are left to the parser.
package atg.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLFileEntityResolver implements EntityResolver {
  public static final String PREFIX = "dynamosystemresource:";

  public InputSource resolveEntity(String pPublicId, String pSystemId) throws SAXException, IOException {
    if (pSystemId == null || !pSystemId.startsWith(PREFIX)) return null;
    String path = pSystemId.substring(PREFIX.length());
    while (path.startsWith("/")) path = path.substring(1);
    InputStream in = XMLFileEntityResolver.class.getClassLoader().getResourceAsStream(path);
    InputSource src = in != null ? new InputSource(in) : new InputSource(new StringReader(""));
    src.setSystemId(pSystemId);
    src.setPublicId(pPublicId);
    return src;
  }
}
