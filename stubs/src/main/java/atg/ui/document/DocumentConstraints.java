// Stand-in for the client framework's DocumentConstraints: size hints for DocumentLayout (columns, width,
// height, flags).
package atg.ui.document;

import java.awt.Dimension;

public class DocumentConstraints {
  public static Dimension size(int pColumns, int pWidth, int pHeight, int pFlags) { return new Dimension(pWidth, pHeight); }
}
