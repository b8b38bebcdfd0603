// Stand-in for the client framework's StencilIcons: an icon with a drawn mark (plus sign, check mark).
package atg.ui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class StencilIcons {
  public static Icon createPlusSignIcon(Icon pIcon, Component pComponent) { return mark(pIcon, true); }
  public static Icon createCheckedIcon(Icon pIcon, Component pComponent) { return mark(pIcon, false); }
  private static Icon mark(final Icon pIcon, final boolean pPlus) {
    return new Icon() {
      public int getIconWidth() { return pIcon == null ? 16 : pIcon.getIconWidth(); }
      public int getIconHeight() { return pIcon == null ? 16 : pIcon.getIconHeight(); }
      public void paintIcon(Component c, Graphics g, int x, int y) {
        if (pIcon != null) pIcon.paintIcon(c, g, x, y);
        int w = getIconWidth(), h = getIconHeight();
        g.setColor(pPlus ? Color.blue : new Color(0, 128, 0));
        if (pPlus) { g.drawLine(x + w - 6, y + h - 3, x + w - 2, y + h - 3); g.drawLine(x + w - 4, y + h - 5, x + w - 4, y + h - 1); }
        else { g.drawLine(x + w - 7, y + h - 4, x + w - 5, y + h - 2); g.drawLine(x + w - 5, y + h - 2, x + w - 1, y + h - 6); }
      }
    };
  }
}
