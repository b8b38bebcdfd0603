// Stand-in for the host's handler of an element whose text is a single value of a type (String, Integer, Boolean...).
package atg.xml.beans;

import atg.beans.DynamicPropertyConverterImpl;
import java.util.Map;
import org.w3c.dom.Element;

public class ElemToAtom extends ElemHandler {
  final Class mType;
  public ElemToAtom(String pTagName, Class pType) { super(pTagName); mType = pType; }
  public Object getValue(Element pElement, Map<String, ElemHandler> pHandlers) {
    return DynamicPropertyConverterImpl.CONVERTER.convertValue(mType, text(pElement));
  }
}
