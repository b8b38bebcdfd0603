// Stand-in for the client framework's ApplyTemplatesPattern: where the current expression's children go.
package atg.ui.expreditor.dom;

import org.w3c.dom.Element;

public class ApplyTemplatesPattern extends Pattern {
  public boolean match(Element pElement, DocumentParser pParser) {
    return pParser.parseChildren(pParser.getCurrentExpression(), pElement);
  }
  public void build(Element pElement, DocumentBuilder pBuilder) {
    pBuilder.buildChildren(pBuilder.getCurrentExpression(), pElement);
  }
}
