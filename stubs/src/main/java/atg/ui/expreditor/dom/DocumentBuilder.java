// Stand-in for the client framework's DocumentBuilder: writes an expression tree as XML, the mirror of
// DocumentParser. An expression read from XML and not changed since is written back as read (unless a value
// it was read with, computed from the diagram, has changed). An optional sequence left out writes nothing; a
// chosen token alternative that carries a value writes it as text.
package atg.ui.expreditor.dom;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TokenConstruct;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DocumentBuilder extends DefaultExpressionVisitor {
  private Expression mCurrent;

  public static void buildElements(Expression pExpression, Element pElement) {
    Element source = pExpression.getSource();
    if (source != null && !pExpression.isChanged() && !stale(pExpression)) {
      NamedNodeMap attrs = source.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
        if (!pElement.hasAttribute(attrs.item(i).getNodeName()))
          pElement.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
      for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling())
        pElement.appendChild(pElement.getOwnerDocument().importNode(n, true));
      return;
    }
    new DocumentBuilder().buildNode(pExpression, pElement);
  }

  /** Whether a terminal below (current choices) no longer has the value it was read with. */
  static boolean stale(Expression pExpression) {
    final boolean[] found = new boolean[1];
    pExpression.accept(new DefaultExpressionVisitor() {
      public boolean visit(TerminalExpression e, Object p) { if (e.isStale()) found[0] = true; return !found[0]; }
    }, null);
    return found[0];
  }

  /** The value of a token alternative that carries one and has no xmlTemplate (e.g. a repository's path), else null. */
  static String tokenValue(Expression pAlternative) {
    Construct k = pAlternative == null ? null : pAlternative.getConstruct();
    return k instanceof TokenConstruct && k.getAttribute("xmlTemplate") == null ? ((TokenConstruct) k).getValue() : null;
  }

  public Expression getCurrentExpression() { return mCurrent; }

  public Node buildNode(Expression pExpression, Object pNode) {
    Node node = (Node) pNode;
    if (pExpression instanceof NodeTemplate) return ((NodeTemplate) pExpression).buildNode(node, this);
    Object t = pExpression.getConstruct() == null ? null : pExpression.getConstruct().getAttribute("xmlTemplate");
    if (t instanceof NodeTemplate) {
      Expression old = mCurrent;
      mCurrent = pExpression;
      try { return ((NodeTemplate) t).buildNode(node, this); }
      finally { mCurrent = old; }
    }
    buildChildren(pExpression, node);
    return node;
  }

  public void buildChildren(Expression pExpression, Node pNode) {
    if (pExpression instanceof ChoiceExpression) {
      Expression c = ((ChoiceExpression) pExpression).getCurrentChoice();
      if (tokenValue(c) != null) pNode.appendChild(pNode.getOwnerDocument().createTextNode(tokenValue(c)));
      else if (c != null) c.accept(this, pNode);
      return;
    }
    for (int i = 0; i < pExpression.getNumElements(); i++) pExpression.getElement(i).accept(this, pNode);
  }

  public boolean visit(SequenceExpression e, Object p) { if (!e.isLeftOut()) buildNode(e, p); return true; }
  public boolean visit(ChoiceExpression e, Object p) { buildNode(e, p); return true; }
  public boolean visit(TerminalExpression e, Object p) { buildNode(e, p); return true; }
}
