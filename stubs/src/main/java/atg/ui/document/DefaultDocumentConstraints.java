// Stand-in for the admin client host's DefaultDocumentConstraints (members the screens call).
package atg.ui.document;

public class DefaultDocumentConstraints {
  public int getConstraintsForOnRight(Object p0, int p1) { return 0; }
  public void getConstraintsForVerticalSpace(Object p0) {}
  public void nextRow() {}
}
