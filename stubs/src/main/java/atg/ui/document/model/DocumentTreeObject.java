// Stand-in for the admin client host's DocumentTreeObject (members the screens call).
package atg.ui.document.model;

public class DocumentTreeObject {
  public atg.ui.document.DocumentRootInfo getDocumentRootInfo() { return null; }
  public java.lang.String getPathname() { return null; }
}
