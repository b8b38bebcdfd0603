// Stand-in for the client framework's ApplyTemplatesPattern: where the current expression's children go (a
// typed-in value: the element's text).
package atg.ui.expreditor.dom;

import atg.ui.expreditor.Expression;
import atg.ui.expreditor.MutableTerminalExpression;
import org.w3c.dom.Element;

public class ApplyTemplatesPattern extends Pattern {
  public boolean match(Element pElement, DocumentParser pParser) {
    Expression e = pParser.getCurrentExpression();
    if (e instanceof MutableTerminalExpression) { ((MutableTerminalExpression) e).setValue(pElement.getTextContent().trim()); return true; }
    return pParser.parseChildren(e, pElement);
  }
  public void build(Element pElement, DocumentBuilder pBuilder) {
    Expression e = pBuilder.getCurrentExpression();
    if (e instanceof MutableTerminalExpression) {
      if (e.getValue() != null) pElement.appendChild(pElement.getOwnerDocument().createTextNode(e.getValue().toString()));
      return;
    }
    pBuilder.buildChildren(e, pElement);
  }
}
