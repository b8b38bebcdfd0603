// Stand-in for the admin client host's DynamoPageEditor (members the screens call).
package atg.ui.document.sgmleditor;

public class DynamoPageEditor {
  public DynamoPageEditor(Object p0) {}
  public void showDocumentEditor(atg.ui.document.model.DocumentTreeObject p0) {}
  public DynamoPageEditor() {}
}
