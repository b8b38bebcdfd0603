// Stand-in for the client framework's TextPattern: fixed text content.
package atg.ui.expreditor.dom;

import org.w3c.dom.Element;

public class TextPattern extends Pattern {
  private String mText;
  public TextPattern(String pText) { mText = pText; }
  public boolean match(Element pElement, DocumentParser pParser) { return mText.equals(pElement.getTextContent().trim()); }
  public void build(Element pElement, DocumentBuilder pBuilder) { pElement.appendChild(pElement.getOwnerDocument().createTextNode(mText)); }
}
