// Stand-in for the client framework's SequenceableViewImpl: the base of the diagram's views (a panel
// showing one node), with selection/highlight state, ports, outline and a drop target.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.common.SequenceConstants;
import atg.ui.seqeditor.event.DropTarget;
import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.JPanel;

public class SequenceableViewImpl extends JPanel implements SequenceableNodeView, SequenceConstants {
  private SequenceableNode mNode;
  private int mSelected, mHighlighted;
  private DropTarget mDropTarget;

  public SequenceableViewImpl() { setOpaque(false); }
  public SequenceableViewImpl(SequenceableNode pNode) { this(); mNode = pNode; }
  public SequenceableNode getSequenceableNode() { return mNode; }
  public void setSequenceableNode(SequenceableNode pNode) { mNode = pNode; }
  public void graphNodeChanged() { revalidate(); repaint(); }
  public void graphModelChanged() { graphNodeChanged(); }
  public int getLeftPortHeight() { return getPreferredSize().height / 2; }
  public int getRightPortHeight() { return getPreferredSize().height / 2; }
  public int getSelected() { return mSelected; }
  public void setSelected(int pSelected) { mSelected = pSelected; repaint(); }
  public int getHighlighted() { return mHighlighted; }
  public void setHighlighted(int pHighlighted) { mHighlighted = pHighlighted; repaint(); }
  public DropTarget getViewDropTarget() { return mDropTarget; }
  public void setViewDropTarget(DropTarget pTarget) { mDropTarget = pTarget; }
  /** The component mouse listeners go on. */
  public Component getMouseTarget() { return this; }
  public Color getLineColor() { return FOREGROUND_COLOR; }
  public void paintOutline(Graphics g) {
    g.setColor(mSelected != 0 ? Color.blue : mHighlighted != 0 ? Color.orange : getLineColor());
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
  }
  public void paintAdornments(Graphics g) {}
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (mSelected != 0 || mHighlighted != 0) paintOutline(g);
    paintAdornments(g);
  }
}
