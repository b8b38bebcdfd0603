// Stand-in for the client framework's mapping of a typed value to the text of the current element: a
// type="java.lang.X" attribute gives the value's class (Boolean, Integer, Long, Double, Float, Short).
package atg.ui.expreditor.dom;

import atg.ui.expreditor.Expression;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.expreditor.MutableTerminalExpression;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextTemplate implements NodeTemplate {
  public Node parseNode(Node pNode, DocumentParser pParser) {
    read(pParser.getCurrentExpression(), pNode);
    return pNode;
  }
  public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
    write(pBuilder.getCurrentExpression(), pNode);
    return pNode;
  }

  /** Sets a typed-in expression from the element's text (typed by its type attribute). */
  static void read(Expression pExpression, Node pNode) {
    String text = pNode.getTextContent().trim();
    String type = pNode instanceof Element ? ((Element) pNode).getAttribute("type") : "";
    if (pExpression instanceof LiteralExpression && type.length() > 0) ((LiteralExpression) pExpression).setValue(typed(type, text));
    else if (pExpression instanceof MutableTerminalExpression) ((MutableTerminalExpression) pExpression).setValue(text);
  }
  /** Writes the expression's value as the element's text (with its type unless it is a String). */
  static void write(Expression pExpression, Node pNode) {
    Object v = pExpression.getValue();
    if (v == null) return;
    if (!(v instanceof String) && pNode instanceof Element) ((Element) pNode).setAttribute("type", v.getClass().getName());
    pNode.appendChild(pNode.getOwnerDocument().createTextNode(v.toString()));
  }
  public static Object typed(String pType, String pText) {
    try {
      if (pType.equals("java.lang.Boolean")) return Boolean.valueOf(pText);
      if (pType.equals("java.lang.Integer")) return Integer.valueOf(pText);
      if (pType.equals("java.lang.Long")) return Long.valueOf(pText);
      if (pType.equals("java.lang.Double")) return Double.valueOf(pText);
      if (pType.equals("java.lang.Float")) return Float.valueOf(pText);
      if (pType.equals("java.lang.Short")) return Short.valueOf(pText);
    }
    catch (NumberFormatException e) {}
    return pText;
  }
}
