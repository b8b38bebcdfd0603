// Stand-in for the admin client host's DocumentListCellRenderer (members the screens call).
package atg.ui.document;

public class DocumentListCellRenderer extends javax.swing.DefaultListCellRenderer {
  public DocumentListCellRenderer(boolean p0) {}
  public DocumentListCellRenderer() {}
}
