// Stand-in for the client framework's RegistryItemChoiceExpression: a choice among registry items
// (getItemList, Descriptors, kept when validateItem accepts them), one token per item ID; written as
// <constant>ID</constant>.
package atg.ui.expreditor.targeting;

import atg.service.registry.Descriptor;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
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

public class RegistryItemChoiceExpression extends ChoiceExpression implements RefreshableExpression, NodeTemplate {
  protected List getItemList() { return Collections.EMPTY_LIST; }
  protected boolean validateItem(Descriptor pItem) { return true; }
  protected Descriptor getItem(String pID) { return null; }

  public void initialize() { super.initialize(); refresh(); }
  public void refresh() {
    Object current = getValue();
    List tokens = new ArrayList();
    List l = getItemList();
    int index = -1;
    for (int i = 0; i < l.size(); i++) {
      Descriptor d = (Descriptor) l.get(i);
      if (!validateItem(d)) continue;
      if (d.getID().equals(current)) index = tokens.size();
      TokenConstruct t = new TokenConstruct(d.getID());
      tokens.add(t.createExpression(getContext()));
    }
    setElements((Expression[]) tokens.toArray(new Expression[tokens.size()]));
    if (index >= 0) setChoiceIndex(index);
  }
  public Node parseNode(Node pNode, DocumentParser pParser) {
    Element e = pParser.firstUnreadChild(pNode);
    if (e == null || !e.getNodeName().equals("constant")) return null;
    String id = e.getTextContent().trim();
    for (int i = 0; i < getNumElements(); i++)
      if (id.equals(getElement(i).getValue())) { setChoiceIndex(i); pParser.markRead(e); return e; }
    return null;
  }
  public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
    Element e = (Element) pNode.appendChild(pNode.getOwnerDocument().createElement("constant"));
    if (getValue() != null) e.appendChild(pNode.getOwnerDocument().createTextNode(getValue().toString()));
    return e;
  }
}
