// Stand-in for the admin client host's DocumentClient (members the screens call).
package atg.ui.document.model;

public class DocumentClient {
  public atg.ui.document.model.DocumentTreeObject[] getDocumentsForComponent(Object p0) { return null; }
  public boolean hasIndex() { return false; }
  public boolean isIndexAvailable() { return false; }
  public boolean isRebuildingIndex() { return false; }
  public void rebuildIndex() {}
}
