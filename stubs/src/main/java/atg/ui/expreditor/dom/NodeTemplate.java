// Stand-in for the client framework's NodeTemplate: maps one expression to and from XML. parseNode gets
// the XML node the expression lives under and answers the node it matched (null: no match); buildNode
// gets the node to write under and answers the node it wrote.
package atg.ui.expreditor.dom;

import org.w3c.dom.Node;

public interface NodeTemplate {
  Node parseNode(Node pNode, DocumentParser pParser);
  Node buildNode(Node pNode, DocumentBuilder pBuilder);
}
