// Stand-in for the admin client host's DocumentLayout (members the screens call).
package atg.ui.document;

public class DocumentLayout implements java.awt.LayoutManager {
  public void addLayoutComponent(String n, java.awt.Component c) {}
  public void removeLayoutComponent(java.awt.Component c) {}
  public java.awt.Dimension preferredLayoutSize(java.awt.Container c) { return null; }
  public java.awt.Dimension minimumLayoutSize(java.awt.Container c) { return null; }
  public void layoutContainer(java.awt.Container c) {}
  public atg.ui.document.DefaultDocumentConstraints getDefaultDocumentConstraints() { return null; }
}
