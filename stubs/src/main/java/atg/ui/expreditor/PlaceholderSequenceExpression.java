// Stand-in for the client framework's PlaceholderSequenceExpression: a sequence that a template may leave
// as a named blank (a Placeholder) whose value is the expression inside. A named one is written with its
// name in a placeholder="name" attribute of the element it is written into, and read back from it.
package atg.ui.expreditor;

import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlaceholderSequenceExpression extends SequenceExpression implements Placeholder, NodeTemplate {
  private String mPlaceholderName;
  public String getPlaceholderName() { return mPlaceholderName; }
  public void setPlaceholderName(String pName) {
    mPlaceholderName = pName;
    fireExpressionChanged(new ExpressionChangeEvent(this, this, ExpressionChangeEvent.VALUE_CHANGED));
  }
  public Object getPlaceholderValue() { return getNumElements() == 0 ? null : getElement(0); }
  public void setPlaceholderValue(Object pValue) {
    setElements(new Expression[] { (Expression) pValue });
    fireExpressionChanged(new ExpressionChangeEvent(this, this, ExpressionChangeEvent.VALUE_CHANGED));
  }
  public ExpressionType getType() { return getNumElements() == 0 ? ExpressionType.ANY : getElement(0).getType(); }
  public ExpressionType coerceType(ExpressionType pType) { return getNumElements() == 0 ? pType : getElement(0).coerceType(pType); }

  public Node parseNode(Node pNode, DocumentParser pParser) {
    String name = pNode instanceof Element ? ((Element) pNode).getAttribute("placeholder") : "";
    mPlaceholderName = name.length() > 0 ? name : null;
    return pParser.parseChildren(this, pNode) ? pNode : null;
  }
  public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
    if (mPlaceholderName != null && pNode instanceof Element) ((Element) pNode).setAttribute("placeholder", mPlaceholderName);
    pBuilder.buildChildren(this, pNode);
    return pNode;
  }
}
