// Stand-in for the admin client host's StencilIcons (members the screens call).
package atg.ui.common;

public class StencilIcons {
  public static javax.swing.Icon createCheckedIcon(javax.swing.Icon p0, javax.swing.DefaultListCellRenderer p1) { return null; }
  public static javax.swing.Icon createPlusSignIcon(javax.swing.Icon p0, javax.swing.DefaultListCellRenderer p1) { return null; }
}
