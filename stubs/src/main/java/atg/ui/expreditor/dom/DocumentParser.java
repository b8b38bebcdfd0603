// Stand-in for the client framework's DocumentParser: reads an expression tree from XML. An expression
// that is a NodeTemplate reads itself; else its construct's "xmlTemplate" does; else its children are read
// against the same node (a sequence: all of them, an optional one may be absent; a choice: the token
// alternative whose value is the node's text, else the alternative that matches and reads the most of it, the first
// of those).
package atg.ui.expreditor.dom;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import java.util.HashSet;
import java.util.Set;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentParser extends DefaultExpressionVisitor {
  private Expression mCurrent;
  private Set mConsumed = new HashSet();

  /** Reads pExpression from the content of pElement; the element is kept so an unchanged expression saves as read. */
  public static boolean parseElements(Expression pExpression, Element pElement) {
    boolean ok = new DocumentParser().parseNode(pExpression, pElement) != null;
    pExpression.setSource(pElement);
    return ok;
  }

  public Expression getCurrentExpression() { return mCurrent; }

  public Node parseNode(Expression pExpression, Object pNode) {
    Node node = (Node) pNode;
    if (pExpression instanceof NodeTemplate) return ((NodeTemplate) pExpression).parseNode(node, this);
    Object t = pExpression.getConstruct() == null ? null : pExpression.getConstruct().getAttribute("xmlTemplate");
    if (t instanceof NodeTemplate) {
      Expression old = mCurrent;
      mCurrent = pExpression;
      try { return ((NodeTemplate) t).parseNode(node, this); }
      finally { mCurrent = old; }
    }
    return parseChildren(pExpression, node) ? node : null;
  }

  public boolean parseChildren(Expression pExpression, Node pNode) {
    if (pExpression instanceof ChoiceExpression) {
      ChoiceExpression c = (ChoiceExpression) pExpression;
      String text = pNode.getTextContent().trim();
      for (int i = 0; i < c.getNumElements(); i++)
        if (text.equals(DocumentBuilder.tokenValue(c.getElement(i)))) { c.setChoiceIndex(i); return true; }
      Set start = mConsumed, best = null;
      for (int i = 0; i < c.getNumElements(); i++) {
        mConsumed = new HashSet(start);
        if (c.getElement(i).accept(this, pNode) && (best == null || mConsumed.size() > best.size())) { c.setChoiceIndex(i); best = mConsumed; }
      }
      mConsumed = best == null ? start : best;
      return best != null || c.getNumElements() == 0;
    }
    for (int i = 0; i < pExpression.getNumElements(); i++) {
      Expression e = pExpression.getElement(i);
      Set saved = e instanceof SequenceExpression && ((SequenceExpression) e).isOptional() ? new HashSet(mConsumed) : null;
      if (e.accept(this, pNode)) continue;
      if (saved == null) return false;
      mConsumed = saved;
    }
    return true;
  }

  /** The child elements of pParent named pName not yet read, in order. */
  public java.util.List unreadChildren(Node pParent, String pName) {
    java.util.List l = new java.util.ArrayList();
    for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(pName) && !mConsumed.contains(n)) l.add(n);
    return l;
  }
  /** The first child element of pParent not yet read. */
  public Element firstUnreadChild(Node pParent) {
    for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && !mConsumed.contains(n)) return (Element) n;
    return null;
  }
  public void markRead(Node pNode) { mConsumed.add(pNode); }
  public Set getReadState() { return new HashSet(mConsumed); }
  public void setReadState(Set pState) { mConsumed = pState; }

  public boolean visit(SequenceExpression e, Object p) { return parseNode(e, p) != null; }
  public boolean visit(ChoiceExpression e, Object p) { return parseNode(e, p) != null; }
  public boolean visit(TerminalExpression e, Object p) { return parseNode(e, p) != null; }
}
