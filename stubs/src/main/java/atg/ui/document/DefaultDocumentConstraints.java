// Stand-in for the client framework's DefaultDocumentConstraints: where the next component of a
// DocumentLayout goes; every component goes after the ones before (index -1 for Container.add).
package atg.ui.document;

public class DefaultDocumentConstraints {
  public int getConstraintsForOnRight(Object pSize, int pGap) { return -1; }
  /** Rows and vertical spaces: each component already has a row of its own here. */
  public void getConstraintsForVerticalSpace(int pHeight) {}
  public void nextRow() {}
}
