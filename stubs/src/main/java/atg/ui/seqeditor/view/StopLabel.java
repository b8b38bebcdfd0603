// Stand-in for the client framework's StopLabel: the end mark of a branch.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class StopLabel extends SequenceableViewImpl {
  public static final Dimension DEFAULT_SIZE = new Dimension(24, 24);
  public StopLabel(SequenceableNode pNode) {
    super(pNode);
    setPreferredSize(DEFAULT_SIZE);
  }
  /** The status of the flow that reaches this stop. */
  protected int getTraversalStatus() {
    SequenceableNode n = getSequenceableNode();
    return n == null || n.getTraversalInfo() == null ? 0 : n.getTraversalInfo().getStatus();
  }
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(Color.red);
    g.fillOval(4, 4, getWidth() - 8, getHeight() - 8);
  }
}
