// Stand-in for the client framework's DocumentLayout: a page layout; here the components are stacked top
// down at their preferred heights, full width (DefaultDocumentConstraints places each at the end).
package atg.ui.document;

public class DocumentLayout extends atg.ui.common.VerticalBarLayout {
  private final DefaultDocumentConstraints mConstraints = new DefaultDocumentConstraints();
  public DefaultDocumentConstraints getDefaultDocumentConstraints() { return mConstraints; }
}
