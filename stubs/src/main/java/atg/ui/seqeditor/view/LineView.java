// Stand-in for the client framework's LineView: a short line or end point drawn inside a diagram.
package atg.ui.seqeditor.view;

import java.awt.Dimension;
import java.awt.Graphics;

public class LineView extends SequenceableViewImpl {
  public static final Dimension ENDPOINT_SIZE = new Dimension(12, 12);
  public static final Dimension DIAMOND_SIZE = new Dimension(16, 16);
  private boolean mThick;
  public void setThickLine(boolean pThick) { if (mThick != pThick) { mThick = pThick; repaint(); } }
  public boolean isThickLine() { return mThick; }
  public void setPreferredWidth(int pWidth) { setPreferredSize(new Dimension(pWidth, getPreferredSize().height)); }
  public void setPreferredHeight(int pHeight) { setPreferredSize(new Dimension(getPreferredSize().width, pHeight)); }
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(getLineColor());
    int x = getWidth() / 2, w = mThick ? 3 : 1;
    g.fillRect(x - w / 2, 0, w, getHeight());
  }
}
