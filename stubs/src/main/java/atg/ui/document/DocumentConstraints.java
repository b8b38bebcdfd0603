// Stand-in for the admin client host's DocumentConstraints (members the screens call).
package atg.ui.document;

public class DocumentConstraints {
  public static Object size(int p0, int p1, int p2, int p3) { return null; }
}
