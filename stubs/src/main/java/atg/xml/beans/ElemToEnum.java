// Stand-in for the host's handler of an element whose text is one of a set of names, each mapped to a value.
package atg.xml.beans;

import java.util.Map;
import org.w3c.dom.Element;

public class ElemToEnum extends ElemHandler {
  final String[] mNames;
  final Object[] mValues;
  public ElemToEnum(String pTagName, String[] pNames, Object[] pValues) { super(pTagName); mNames = pNames; mValues = pValues; }
  public Object getValue(Element pElement, Map<String, ElemHandler> pHandlers) {
    String t = text(pElement);
    for (int i = 0; i < mNames.length; i++) if (mNames[i].equals(t)) return mValues[i];
    throw new IllegalArgumentException("<" + mTagName + ">: unknown value \"" + t + "\"");
  }
}
