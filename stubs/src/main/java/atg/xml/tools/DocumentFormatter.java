// Stand-in for the host's DOM document writer.
package atg.xml.tools;

import java.io.IOException;
import java.io.OutputStream;
import org.w3c.dom.Document;

public interface DocumentFormatter {
  /** Writes the document; pIndentAmount spaces per level if pIndent; the DOCTYPE names pPublicId/pSystemId if given. */
  void formatToXML(Document pDocument, OutputStream pOut, String pEncoding, boolean pOmitDeclaration, boolean pIndent,
                   int pIndentAmount, String pPublicId, String pSystemId) throws IOException;
  /** The same without a DOCTYPE. */
  void formatToXML(Document pDocument, OutputStream pOut, String pEncoding, boolean pOmitDeclaration, boolean pIndent,
                   int pIndentAmount) throws IOException;
}
