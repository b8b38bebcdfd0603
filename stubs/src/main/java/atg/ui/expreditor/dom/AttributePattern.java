// Stand-in for the client framework's AttributePattern: an attribute with a fixed value.
package atg.ui.expreditor.dom;

import org.w3c.dom.Element;

public class AttributePattern extends Pattern {
  private String mName, mValue;
  public AttributePattern(String pName, String pValue) { mName = pName; mValue = pValue; }
  public boolean match(Element pElement, DocumentParser pParser) { return mValue.equals(pElement.getAttribute(mName)); }
  public void build(Element pElement, DocumentBuilder pBuilder) { pElement.setAttribute(mName, mValue); }
}
