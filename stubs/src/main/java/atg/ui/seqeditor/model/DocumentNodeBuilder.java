// Stand-in for the client framework's DocumentNodeBuilder: writes flow nodes as a definition's XML.
package atg.ui.seqeditor.model;

public interface DocumentNodeBuilder {
  org.w3c.dom.Node buildDocumentNode(org.w3c.dom.Document pDocument, org.w3c.dom.Node pParent, SequenceableNode pNode);
  String getDocTypeSystemId();
}
