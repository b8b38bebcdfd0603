// Stand-in for the host's default XML tools, on the JDK's JAXP (DOM, Transformer, XSLT). Parsers resolve the host's
// "dynamosystemresource:" system ids (XMLFileEntityResolver) unless given another resolver.
package atg.xml.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DefaultXMLToolsFactory implements XMLToolsFactory {
  static final DefaultXMLToolsFactory sInstance = new DefaultXMLToolsFactory();

  public static XMLToolsFactory getInstance() { return sInstance; }

  static DocumentBuilder builder(boolean pValidate) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setValidating(pValidate);
      return f.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) { throw new IllegalStateException(e); }
  }

  public Document createDocument() { return builder(false).newDocument(); }

  public XMLToDOMParser createXMLToDOMParser() {
    return new XMLToDOMParser() {
      EntityResolver mResolver = new atg.xml.XMLFileEntityResolver();
      public void setEntityResolver(EntityResolver pResolver) { mResolver = pResolver; }
      public Document parse(InputStream pIn, boolean pValidate, ErrorHandler pHandler) throws IOException, SAXException {
        DocumentBuilder b = builder(pValidate);
        b.setEntityResolver(mResolver);
        b.setErrorHandler(pHandler != null ? pHandler : new ErrorHandler() {
          public void warning(SAXParseException e) {}
          public void error(SAXParseException e) throws SAXException { throw e; }
          public void fatalError(SAXParseException e) throws SAXException { throw e; }
        });
        return b.parse(pIn);
      }
    };
  }

  public DocumentFormatter createDocumentFormatter() {
    return new DocumentFormatter() {
     public void formatToXML(Document pDoc, OutputStream pOut, String pEncoding, boolean pOmitDeclaration, boolean pIndent,
                             int pIndentAmount) throws IOException {
      formatToXML(pDoc, pOut, pEncoding, pOmitDeclaration, pIndent, pIndentAmount, null, null);
     }
     public void formatToXML(Document pDoc, OutputStream pOut, String pEncoding, boolean pOmitDeclaration, boolean pIndent,
                             int pIndentAmount, String pPublicId, String pSystemId) throws IOException {
      try {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        if (pEncoding != null) t.setOutputProperty(OutputKeys.ENCODING, pEncoding);
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, pOmitDeclaration ? "yes" : "no");
        t.setOutputProperty(OutputKeys.INDENT, pIndent ? "yes" : "no");
        if (pIndent) t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(pIndentAmount));
        if (pSystemId != null) t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, pSystemId);
        if (pPublicId != null) t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, pPublicId);
        t.transform(new DOMSource(pDoc), new StreamResult(pOut));
      }
      catch (javax.xml.transform.TransformerException e) { throw new IOException(e); }
     }
    };
  }

  public XSLProcessor createXSLProcessor() {
    return new XSLProcessor() {
      public Object compileStylesheet(InputSource pSource, String pBaseURI) throws Exception {
        if (pSource.getSystemId() == null) pSource.setSystemId(pBaseURI);
        return TransformerFactory.newInstance().newTemplates(new SAXSource(pSource));
      }
      public Document process(Document pInput, Object pStylesheet, Map pParameters, ErrorListener pErrorListener) throws Exception {
        Transformer t = ((Templates) pStylesheet).newTransformer();
        if (pErrorListener != null) t.setErrorListener(pErrorListener);
        if (pParameters != null) for (Object k : pParameters.keySet()) t.setParameter(k.toString(), pParameters.get(k));
        DOMResult r = new DOMResult();
        t.transform(new DOMSource(pInput), r);
        return (Document) r.getNode();
      }
    };
  }
}
