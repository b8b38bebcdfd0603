// Stand-in for the admin client host's DocumentPicker (members the screens call).
package atg.ui.document;

public class DocumentPicker {
  public static atg.ui.document.model.DocumentTreeObject getDocument(Object p0, java.lang.String p1, java.lang.String p2, atg.ui.document.UnnamedAppRootFilter p3) { return null; }
}
