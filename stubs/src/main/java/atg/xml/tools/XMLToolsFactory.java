// Stand-in for the host's factory of XML tools (DOM parser, documents, formatter, XSL processor).
package atg.xml.tools;

import org.w3c.dom.Document;

public interface XMLToolsFactory {
  XMLToDOMParser createXMLToDOMParser();
  Document createDocument();
  DocumentFormatter createDocumentFormatter();
  XSLProcessor createXSLProcessor();
}
