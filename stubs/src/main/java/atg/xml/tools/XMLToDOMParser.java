// Stand-in for the host's XML-to-DOM parser.
package atg.xml.tools;

import java.io.IOException;
import java.io.InputStream;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

public interface XMLToDOMParser {
  void setEntityResolver(EntityResolver pResolver);
  /** Parses, validating against the document's DTD if pValidate; errors go to the handler (or are thrown if none). */
  Document parse(InputStream pIn, boolean pValidate, ErrorHandler pHandler) throws IOException, SAXException;
}
