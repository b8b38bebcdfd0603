// Stand-in for the client framework's CompoundIcon: icons painted on top of each other.
package atg.ui.common;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class CompoundIcon implements Icon {
  private final Icon[] mIcons;
  public CompoundIcon(Icon[] pIcons) { mIcons = pIcons; }
  public int getIconWidth() { int w = 0; for (int i = 0; i < mIcons.length; i++) if (mIcons[i] != null) w = Math.max(w, mIcons[i].getIconWidth()); return w; }
  public int getIconHeight() { int h = 0; for (int i = 0; i < mIcons.length; i++) if (mIcons[i] != null) h = Math.max(h, mIcons[i].getIconHeight()); return h; }
  public void paintIcon(Component c, Graphics g, int x, int y) { for (int i = 0; i < mIcons.length; i++) if (mIcons[i] != null) mIcons[i].paintIcon(c, g, x, y); }
}
