package atg.ui.process.view;

import atg.ui.process.model.ProcessForkNode;
import atg.ui.process.model.ProcessScope;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.ForkPanel;
import atg.ui.seqeditor.view.ViewFactory;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * The ProcessSequenceEditor view for a ProcessForkNode.  The ProcessForkPanel
 * is similar to its parent class in that it handles a <code>ForkNode</code>.
 *
 * @see ForkPanel
 * @see ProcessForkNode
 */
public class ProcessForkPanel extends ForkPanel {
  //-------------------------------------
  // static members
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProcessForkPanel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  //-------------------------------------
  /** Construct a ProcessForkPanel from a ProcessForkNode */
  public ProcessForkPanel(ProcessForkNode pForkNode, ViewFactory pViewFactory) {
    super(pForkNode, pViewFactory);
  }

  /** Draw fork children and then draw synchoronization mark on right side of fork */
  protected void paintChildren(Graphics g) {
    // First let parent paint children
    super.paintChildren(g);

    // Next paint synchronization mark if needed
    ProcessForkNode fork = (ProcessForkNode)getSequenceableNode();
    // The synchronization mark is painted after the children so it sits on top of the branch
    // lines.
    if(fork.isSynchronized()) {
      Graphics2D g2 = (Graphics2D) g;

      // save antialiasing hint
      Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

      // turn on antialiasing
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

      // The mark is centred 14 pixels left of the right edge at the right port height, for example
      // width 200 gives a centre x of 186.
      Ellipse2D ellipse = new Ellipse2D.Float(getWidth() - 14 - DIAMOND_SIZE.width/2,
                                              getRightPortHeight() - DIAMOND_SIZE.height/2,
                                              DIAMOND_SIZE.width,
                                              DIAMOND_SIZE.height);

      // No color is set here, so the fill uses whatever color g currently holds.
      g2.fill(ellipse);

      // restore old hint
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          oldHint);
    }
  }

  /** Paint fork and set thick line and connectors appropriately */
  protected void paintComponent(Graphics g)
  {
    // These flags must be set before super.paintComponent, which draws with them.
    SequenceableNode sn = getSequenceableNode();
    // Left connector and left branch ends use the status before traversal, right ones the status after traversal
    setThickLeftConnector(ProcessScope.isPlural(sn.getPreTraversalStatus()));
    setThickRightConnector(ProcessScope.isPlural(sn.getTraversalInfo().getStatus()));
    // First and last branch
    SequenceableNode sn1 = getSequenceableNodeView(0).getSequenceableNode();
    // This needs at least one branch view. With a single branch, the first and last branch are the
    // same node.
    SequenceableNode sn2 = getSequenceableNodeView(getNumSequenceableNodeViews()-1).getSequenceableNode();
    // Left ends use the status before traversal, and right ends use the status after it.
    setThickTopLeftBranch(ProcessScope.isPlural(sn1.getPreTraversalStatus()));
    setThickBottomLeftBranch(ProcessScope.isPlural(sn2.getPreTraversalStatus()));
    setThickTopRightBranch(ProcessScope.isPlural(sn1.getTraversalInfo().getStatus()));
    setThickBottomRightBranch(ProcessScope.isPlural(sn2.getTraversalInfo().getStatus()));
    super.paintComponent(g);
  } // end of paintComponent method
}
