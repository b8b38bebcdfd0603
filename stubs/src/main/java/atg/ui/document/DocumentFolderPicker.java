// Stand-in for the admin client host's DocumentFolderPicker (members the screens call).
package atg.ui.document;

public class DocumentFolderPicker {
  public static atg.ui.document.model.DocumentTreeObject getDocument(Object p0, java.lang.String p1, java.lang.String p2) { return null; }
}
