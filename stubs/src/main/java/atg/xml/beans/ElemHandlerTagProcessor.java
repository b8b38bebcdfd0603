// Stand-in for the host's XML-to-bean tag processor: parses a document and turns its root element into a bean
// through the handler of its tag (a later handler of the same tag replaces an earlier one).
package atg.xml.beans;

import atg.xml.XMLFileEntityResolver;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ElemHandlerTagProcessor {
  final Map<String, ElemHandler> mHandlers = new HashMap<>();

  public ElemHandlerTagProcessor(ElemHandler[] pHandlers) {
    if (pHandlers != null) for (ElemHandler h : pHandlers) mHandlers.put(h.getTagName(), h);
  }

  public Object parse(InputStream pIn) throws IOException, SAXException {
    try {
      DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      b.setEntityResolver(new XMLFileEntityResolver());
      Element root = b.parse(pIn).getDocumentElement();
      ElemHandler h = mHandlers.get(root.getTagName());
      if (h == null) throw new SAXException("No handler for <" + root.getTagName() + ">");
      return h.getValue(root, mHandlers);
    }
    catch (IOException | SAXException e) { throw e; }
    catch (Exception e) {
      Exception cause = e instanceof java.lang.reflect.InvocationTargetException && e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      throw new SAXException(cause.toString(), cause);
    }
  }
}
