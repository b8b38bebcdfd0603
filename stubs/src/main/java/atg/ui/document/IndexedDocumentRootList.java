// Stand-in for the admin client host's IndexedDocumentRootList (members the screens call).
package atg.ui.document;

public class IndexedDocumentRootList extends javax.swing.JList {
  public IndexedDocumentRootList(atg.ui.common.model.ProjectModel p0) {}
  public atg.ui.document.DocumentRootInfo getSelectedRootInfo() { return null; }
  public IndexedDocumentRootList() {}
}
