// Stand-in for the client framework's ElementTemplate: an expression written as one named element (read from
// the next element in order); a terminal's value is its text, other expressions put their children inside.
package atg.ui.expreditor.dom;

import atg.ui.expreditor.Expression;
import atg.ui.expreditor.MutableTerminalExpression;
import atg.ui.expreditor.TerminalExpression;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementTemplate implements NodeTemplate {
  private String mName;
  public ElementTemplate(String pName) { mName = pName; }

  public Node parseNode(Node pNode, DocumentParser pParser) {
    Expression e = pParser.getCurrentExpression();
    Element el = pParser.firstUnreadChild(pNode);
    if (el != null && el.getNodeName().equals(mName)) {
      String text = el.getTextContent().trim();
      if (e instanceof MutableTerminalExpression) TextTemplate.read(e, el);
      else if (e instanceof TerminalExpression) {
        if (!text.equals(String.valueOf(e.getValue()))) return null;
        ((TerminalExpression) e).setReadText(text);
      }
      else if (!pParser.parseChildren(e, el)) return null;
      pParser.markRead(el);
      return el;
    }
    return null;
  }

  public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
    Expression e = pBuilder.getCurrentExpression();
    Element el = (Element) pNode.appendChild(pNode.getOwnerDocument().createElement(mName));
    if (e instanceof MutableTerminalExpression) TextTemplate.write(e, el);
    else if (e instanceof TerminalExpression) {
      Object v = e.getValue();
      if (v != null) el.appendChild(pNode.getOwnerDocument().createTextNode(v.toString()));
    }
    else pBuilder.buildChildren(e, el);
    return el;
  }
}
