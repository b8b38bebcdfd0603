// Stand-in for the client framework's DocumentNodeParser: makes flow nodes from a definition's XML.
package atg.ui.seqeditor.model;

public interface DocumentNodeParser {
  SequenceableNode parseDocumentNode(org.w3c.dom.Element pElement, SequenceableNode pParent);
}
