// Stand-in for the client framework's LineConnector: a connector drawn as a vertical line (thick for a
// plural flow).
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.Dimension;
import java.awt.Graphics;

public class LineConnector extends Connector {
  private boolean mThick;
  private int mStatus;
  public LineConnector(SequenceableNode pParent, SequenceableNode pLeft, SequenceableNode pRight) {
    super(pParent, pLeft, pRight);
    setPreferredSize(new Dimension(16, 16));
  }
  public void setThickLine(boolean pThick) { if (mThick != pThick) { mThick = pThick; repaint(); } }
  public void setTraversalStatus(int pStatus) { mStatus = pStatus; }
  public int getTraversalStatus() { return mStatus; }
  public void setPreferredWidth(int pWidth) { setPreferredSize(new Dimension(pWidth, getPreferredSize().height)); }
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(getLineColor());
    int x = getWidth() / 2, w = mThick ? 3 : 1;
    g.fillRect(x - w / 2, 0, w, getHeight());
  }
}
