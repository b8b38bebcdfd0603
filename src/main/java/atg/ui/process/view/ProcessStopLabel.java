package atg.ui.process.view;

import atg.ui.process.common.ProcessUtilities;
import atg.ui.process.model.ProcessScope;
import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.TraversalInfo;
import atg.ui.seqeditor.view.StopLabel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;

/**
 * In addition to stop labels for StopNode, they also serve as end-of-sequence
 * labels, and in that case they should be marked as the endpoint of
 * any ProcessScopes which end at SegmentNodes with an individually restartable
 * wait.
 *
 */

public class ProcessStopLabel
  extends StopLabel
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProcessStopLabel.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Constructor.
   */
  public ProcessStopLabel( SequenceableNode pNode )
  {
    super( pNode );
  }
  /*ProcessStopLabel*/
  
  /**
   * To identify traversal scopes which end with a non-recurring individual
   * wait, paint an arrowhead with a curve back to the right port.
   */
  public void paintAdornments(Graphics g)
  {
    // The arrowhead is painted only when the node has a ProcessScope, lies in a SegmentNode, that
    // segment does not retain after stop, and the scope has a non-recurring individual wait. In
    // every other case nothing is drawn.
    boolean drawArrowhead = false;
    SequenceableNode node = getSequenceableNode();
    TraversalInfo traversalInfo = node.getTraversalInfo();
    SegmentNode segmentNode = ProcessUtilities.getSegmentNode(node);
    if (traversalInfo instanceof ProcessScope && segmentNode != null)
      drawArrowhead = 
        !(segmentNode.getRetainAfterStop()) 
        && ((ProcessScope) traversalInfo).hasNonRecurringIndividualWait();
    if (drawArrowhead)
    {
      Graphics2D g2 = (Graphics2D) g;
      // Coordinates are relative to this label. The curve runs from just right of the right edge
      // at y -4 back to the right port height less 4. For example, width 20 and height 16 give xr
      // 22 and a control x of 26.
      int xr = getWidth() + 2;
      int ctrlxr = xr + getHeight()/4;
      int y1r = getRightPortHeight() - 4;
      int y2 = -4;

      g2.setColor(FOREGROUND_COLOR);
      // draw arrow head
      g2.drawLine(xr, y2 - 2, xr - 2, y2);
      g2.drawLine(xr, y2 + 2, xr - 2, y2);
      g2.drawLine(xr, y2,     xr - 2, y2);

      // Antialiasing is on only for the curve, then set to off rather than restored, so later
      // painting with this Graphics is unaliased.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.draw(new CubicCurve2D.Float(xr, y2, ctrlxr, y2, ctrlxr, y1r, xr, y1r));
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
  }
  /*paintAdornments*/
  
  /**
   * Draw traversal status and plural listen indicators.
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    SequenceableNode node = getSequenceableNode();
    TraversalInfo traversalInfo = node.getTraversalInfo();
    if (traversalInfo instanceof ProcessScope
        && ProcessScope.isPlural(getTraversalStatus()))
    {
      // draw a double pixel for plural traversal
      g.fillRect(getWidth()/2, getHeight()/2 - 2, 1, 1);
      g.fillRect(getWidth()/2, getHeight()/2 + 2, 1, 1);
    }
  }
  /*paintComponent*/
  
  /**
   * When node is used as an end-of-sequence label,
   * return status based on scope of last node in the sequence.
   */
  protected int getTraversalStatus()
  {
    SequenceableNode node = getSequenceableNode();
    TraversalInfo traversalInfo = node.getTraversalInfo();
    // Outside a ProcessScope the base StopLabel status is used unchanged.
    if (traversalInfo instanceof ProcessScope) {
      ProcessScope scope = (ProcessScope) traversalInfo;
      if (node instanceof SegmentNode) {
        // a segment node: use the status of its scope
        return scope.getStatus();
      }
      else {
        // otherwise use the node's pre-traversal status
        return node.getPreTraversalStatus();
      }
    }
    else
      return super.getTraversalStatus();
  }
  /*getTraversalStatus*/
} /* class ProcessStopLabel */
