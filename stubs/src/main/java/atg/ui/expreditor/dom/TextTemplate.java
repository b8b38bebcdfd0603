// Stand-in for the client framework's mapping of a typed value to the text of the current element.
package atg.ui.expreditor.dom;

import atg.ui.expreditor.Expression;
import atg.ui.expreditor.MutableTerminalExpression;
import org.w3c.dom.Node;

public class TextTemplate implements NodeTemplate {
  public Node parseNode(Node pNode, DocumentParser pParser) {
    Expression e = pParser.getCurrentExpression();
    if (e instanceof MutableTerminalExpression) ((MutableTerminalExpression) e).setValue(pNode.getTextContent().trim());
    return pNode;
  }
  public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
    Object v = pBuilder.getCurrentExpression().getValue();
    if (v != null) pNode.appendChild(pNode.getOwnerDocument().createTextNode(v.toString()));
    return pNode;
  }
}
