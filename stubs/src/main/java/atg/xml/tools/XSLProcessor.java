// Stand-in for the host's XSL processor.
package atg.xml.tools;

import java.util.Map;
import javax.xml.transform.ErrorListener;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public interface XSLProcessor {
  /** A compiled stylesheet, to pass to process. */
  Object compileStylesheet(InputSource pSource, String pBaseURI) throws Exception;
  Document process(Document pInput, Object pStylesheet, Map pParameters, ErrorListener pErrorListener) throws Exception;
}
