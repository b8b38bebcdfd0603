// Stand-in for the admin client host's CompoundIcon (members the screens call).
package atg.ui.common;

public class CompoundIcon implements javax.swing.Icon {
  public int getIconWidth() { return 0; }
  public int getIconHeight() { return 0; }
  public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {}
  public CompoundIcon(javax.swing.Icon[] p0) {}
  public CompoundIcon() {}
}
