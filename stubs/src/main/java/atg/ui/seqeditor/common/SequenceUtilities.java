// Stand-in for the client framework's SequenceUtilities: drawing helpers of the diagram.
package atg.ui.seqeditor.common;

import java.awt.Color;
import java.awt.Graphics;

public class SequenceUtilities {
  public static void drawVerticalDottedLine(Graphics g, int pX, int pY1, int pY2) {
    for (int y = pY1; y < pY2; y += 4) g.drawLine(pX, y, pX, Math.min(y + 1, pY2));
  }
  /** The right half of a diamond centered at (pX, pY), filled when pSelected. */
  public static void drawDiamondRightHalf(Graphics g, int pX, int pY, Color pColor, boolean pSelected) {
    int h = 8;
    int[] xs = { pX, pX + h, pX };
    int[] ys = { pY - h, pY, pY + h };
    g.setColor(pColor);
    if (pSelected) g.fillPolygon(xs, ys, 3); else g.drawPolygon(xs, ys, 3);
  }
}
