// Stand-in for the client framework's PatternTemplate: an expression's XML given by an ElementPattern.
package atg.ui.expreditor.dom;

import org.w3c.dom.Node;

public class PatternTemplate implements NodeTemplate {
  private ElementPattern mPattern;
  public PatternTemplate(ElementPattern pPattern) { mPattern = pPattern; }
  public Node parseNode(Node pNode, DocumentParser pParser) { return mPattern.matchNode(pNode, pParser); }
  public Node buildNode(Node pNode, DocumentBuilder pBuilder) { return mPattern.buildNode(pNode, pBuilder); }
}
