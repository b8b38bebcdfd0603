// Stand-in for the host's element handler of its XML-to-bean binder: turns one element (by tag) into a value.
package atg.xml.beans;

import java.util.Map;
import org.w3c.dom.Element;

public abstract class ElemHandler {
  final String mTagName;
  protected ElemHandler(String pTagName) { mTagName = pTagName; }
  public String getTagName() { return mTagName; }
  /** The value of pElement; pHandlers maps tag names to the handlers of child elements. */
  public abstract Object getValue(Element pElement, Map<String, ElemHandler> pHandlers) throws Exception;

  static String text(Element pElement) { return pElement.getTextContent().trim(); }
}
