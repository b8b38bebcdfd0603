// Stand-in for the client framework's ComponentChoiceExpression: a choice among server components
// (getComponentList, ComponentTreeObjects, kept when validateComponent accepts them), one token per
// component path; INVALID_TOKEN when there is none. Written as <constant>path</constant>.
package atg.ui.expreditor.targeting;

import atg.ui.component.model.ComponentTreeObject;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.RefreshableExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentChoiceExpression extends ChoiceExpression implements RefreshableExpression, NodeTemplate {
  public static final TokenConstruct INVALID_TOKEN = new TokenConstruct("?");
  static { INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class); }

  protected List getComponentList() { return Collections.EMPTY_LIST; }
  protected boolean validateComponent(ComponentTreeObject pComponent) { return true; }

  public void initialize() { super.initialize(); refresh(); }

  /** Lists the components again, keeping the current one chosen if it is still there. */
  public void refresh() {
    Object current = getValue();
    List tokens = new ArrayList();
    List l = getComponentList();
    int index = -1;
    for (int i = 0; i < l.size(); i++) {
      ComponentTreeObject c = (ComponentTreeObject) l.get(i);
      if (!validateComponent(c)) continue;
      if (c.getPathname().equals(current)) index = tokens.size();
      tokens.add(new TokenConstruct(c.getPathname()).createExpression(getContext()));
    }
    if (tokens.isEmpty()) tokens.add(INVALID_TOKEN.createExpression(getContext()));
    setElements((Expression[]) tokens.toArray(new Expression[tokens.size()]));
    if (index >= 0 || tokens.size() == 1) super.setChoiceIndex(Math.max(index, 0));
  }
  /** Chooses the component at pPath; false when it is not offered. */
  public boolean setComponentPath(String pPath) {
    for (int i = 0; i < getNumElements(); i++)
      if (pPath.equals(getElement(i).getValue())) { setChoiceIndex(i); return true; }
    return false;
  }
  public ExpressionType getType() { return new ClassType(String.class); }

  public Node parseNode(Node pNode, DocumentParser pParser) {
    Element e = pParser.firstUnreadChild(pNode);
    if (e == null || !e.getNodeName().equals("constant") || !setComponentPath(e.getTextContent().trim())) return null;
    pParser.markRead(e);
    return e;
  }
  public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
    Element e = (Element) pNode.appendChild(pNode.getOwnerDocument().createElement("constant"));
    Object v = getCurrentChoice() == null || getCurrentChoice().getConstruct() == INVALID_TOKEN ? null : getValue();
    if (v != null) e.appendChild(pNode.getOwnerDocument().createTextNode(v.toString()));
    return e;
  }
}
