// Stand-in for the client framework's ElementPattern: a named child element (unnamed: the current element)
// whose content matches the inner patterns.
package atg.ui.expreditor.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementPattern extends Pattern {
  private String mName;
  private List mPatterns = new ArrayList();
  public ElementPattern() {}
  public ElementPattern(String pName) { mName = pName; }
  public ElementPattern(Pattern pInner) { add(pInner); }
  public void add(Pattern pPattern) { mPatterns.add(pPattern); }
  public String getName() { return mName; }

  /** The element this pattern matched under pParent (the parent itself when unnamed), or null. */
  public Element matchNode(Node pParent, DocumentParser pParser) {
    if (mName == null) return pParent instanceof Element && matchContent((Element) pParent, pParser) ? (Element) pParent : null;
    List candidates = pParser.unreadChildren(pParent, mName);
    for (int i = 0; i < candidates.size(); i++) {
      Element e = (Element) candidates.get(i);
      Set saved = pParser.getReadState();
      pParser.markRead(e);
      if (matchContent(e, pParser)) return e;
      pParser.setReadState(saved);
    }
    return null;
  }
  private boolean matchContent(Element pElement, DocumentParser pParser) {
    for (int i = 0; i < mPatterns.size(); i++)
      if (!((Pattern) mPatterns.get(i)).match(pElement, pParser)) return false;
    return true;
  }
  public boolean match(Element pElement, DocumentParser pParser) { return matchNode(pElement, pParser) != null; }

  public Element buildNode(Node pParent, DocumentBuilder pBuilder) {
    Element e = mName == null ? (Element) pParent : (Element) pParent.appendChild(pParent.getOwnerDocument().createElement(mName));
    for (int i = 0; i < mPatterns.size(); i++) ((Pattern) mPatterns.get(i)).build(e, pBuilder);
    return e;
  }
  public void build(Element pElement, DocumentBuilder pBuilder) { buildNode(pElement, pBuilder); }
}
