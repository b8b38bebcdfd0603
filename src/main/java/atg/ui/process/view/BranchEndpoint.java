package atg.ui.process.view;

import atg.ui.process.model.ProcessForkNode;
import atg.ui.process.model.ProcessScope;
import atg.ui.seqeditor.common.SequenceUtilities;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.LineView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * The ProcessSequenceEditor graphical element for a branch endpoint in a
 * sequence.  An ellipse is drawn on the endpoint of each branch of an
 * exclusive fork; otherwise the right half of a diamond is drawn when
 * the endpoint is selected or highlighted.
 *
 * @see ProcessForkPanel
 * @see BranchPanel
 * @see atg.ui.seqeditor.view.LineView
 *
 */

public class BranchEndpoint extends LineView {
  //-------------------------------------
  // static member variables
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/BranchEndpoint.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  /** Model */
  private SequenceableNode mBranchNode;
  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructs a <code>BranchEndpoint</code> for the specified
   * <code>BranchNode</code>.
   */
  public BranchEndpoint(SequenceableNode pBranchNode) {
    // preferred size
    setPreferredWidth(ENDPOINT_SIZE.width);
    setPreferredHeight(ENDPOINT_SIZE.height);
    // The node is stored without a null check, and paintComponent reads it on every paint, so a
    // null node fails only when this view is painted.
    setSequenceableNode(pBranchNode);
  } // end of constructor
  //-------------------------------------
  // methods overriding <code>LineView</code>
  //-------------------------------------
  /** Paint endpoint and exclusion mark or selection diamond */
  protected void paintComponent(Graphics g) {
    // set thick flag for drawing line
    setThickLine(ProcessScope.isPlural(
                   mBranchNode.getPreTraversalStatus()));

    // paint as a line
    super.paintComponent(g);

    // paint exclusion mark
    int cy = getHeight() / 2;
    // The instanceof test also covers a parent that is null or not a ProcessForkNode; in both
    // cases the selection diamond is drawn instead of the ellipse.
    SequenceableNode fork = (SequenceableNode)mBranchNode.getParent();
    if(fork instanceof ProcessForkNode
       && ((ProcessForkNode)fork).isExclusive()) {
      // This cast relies on the Graphics that Swing passes to paintComponent being a Graphics2D.
      Graphics2D g2 = (Graphics2D)g;

      // save antialiasing hint
      Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

      // turn on antialiasing
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

      // create ellipse
      Ellipse2D ellipse = new Ellipse2D.Float(0,
                                              cy - DIAMOND_SIZE.height / 2,
                                              DIAMOND_SIZE.width,
                                              DIAMOND_SIZE.height);

      // fill/outline ellipse
      g2.setColor(BACKGROUND_COLOR);
      // The background fill hides the line the superclass painted under the ellipse, and the
      // outline is drawn after it. The ellipse starts at x = 0 and is centred vertically on cy.
      g2.fill(ellipse);
      g2.setColor(getLineColor());
      g2.draw(ellipse);

      // restore old hint
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          oldHint);
    }

    // highlight/select diamond
    else if(getSelected() == 1 || getHighlighted() == 2) {
      // draw right half of diamond
      SequenceUtilities.drawDiamondRightHalf(g, 1, cy, getLineColor(),
                                             getSelected() == 1);
    }
  } // end of paintComponent method

  /**
   * Sets the <CODE>BranchNode</CODE> for this branch endpoint.
   */
  public void setSequenceableNode(SequenceableNode pNode) {
    mBranchNode = pNode;
  }
} // end of BranchEndpoint class
