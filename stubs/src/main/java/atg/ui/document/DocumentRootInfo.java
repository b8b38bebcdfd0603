// Stand-in for the admin client host's DocumentRootInfo (members the screens call).
package atg.ui.document;

public class DocumentRootInfo {
  public atg.ui.document.model.DocumentClient getDocumentClient() { return null; }
  public java.lang.String getWebAppName() { return null; }
}
