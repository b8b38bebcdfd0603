package atg.ui.process.view;

import atg.ui.process.common.ProcessUtilities;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.seqeditor.common.SequenceConstants;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.expression.ExpressionView;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;

/**
 * The ProcessSequenceEditor view for expressions (like ExpressionView) but paints loop feedback arcs.
 *
 * @see atg.ui.seqeditor.view.expression.ExpressionView
 * @see atg.ui.process.model.ProcessExpressionNode
 */
public class ProcessExpressionView extends ExpressionView {
  //-------------------------------------
  // static members
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProcessExpressionView.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  //-------------------------------------
  /** Construct a ProcessExpressionView from the specified model */
  public ProcessExpressionView(SequenceEditor pEditor, ProcessExpressionNode pNode) {
    super(pEditor, pNode);
  }

  /** Paint feed back arcs into expression */
  public void paintAdornments(Graphics g) {
    // The base adornments are painted first so the arcs are drawn on top.
    super.paintAdornments(g);

    // Don't paint arcs when editing label
    if(isEditingDetails())
      return;

    ProcessExpressionNode e = (ProcessExpressionNode)getSequenceableNode();
    // Only make arcs if recurring or for first individual only
    boolean recurring = e.isRecurring();
    // getSegmentNode is called only when isFirstIndividual is true. Arcs for the first individual
    // are suppressed when the segment retains after stop.
    boolean firstIndividual = e.isFirstIndividual() && !ProcessUtilities.getSegmentNode(e).getRetainAfterStop();
    if(recurring || firstIndividual) {
      SequenceableView closedView = getClosedView();
      Component closedComp = (Component)closedView;
      // The translation makes the coordinates below relative to the closed view. It is reversed at
      // the end, so there must be no return between the two.
      Point p = ((Component)closedView).getLocation();
      g.translate(p.x, p.y);
      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(SequenceConstants.FOREGROUND_COLOR);

      // The left arc runs 4 pixels left of the view, from 4 above the left port up to 4 above the
      // top. Its control point sits a quarter of the height further out, for example height 40
      // gives ctrlx -14.
      int x = -4;
      int y1 = closedView.getLeftPortHeight() - 4;
      int y2 = -4;
      int ctrlx = x - ((closedComp.getHeight()) / 4);
      int ctrly1 = (y1 + y2) / 2;
      // These two short strokes form the arrow head at the lower end of the left arc.
      g2.drawLine(x, y1, x, y1 - 3);
      g2.drawLine(x, y1, x - 3, y1);
      Shape leftArc = new CubicCurve2D.Float(x,      y1,
                                             ctrlx-0.5f, ctrly1,
                                             ctrlx-0.5f,   y2,
                                             x,      y2);
      // Antialiasing is switched off afterwards rather than restored to its previous value.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.draw(leftArc);

      // Paint right feedback arc only if recurring
      if(recurring) {
        // The right arc runs 2 pixels right of the view, from the top down to 4 above the right
        // port.
        int xr = closedComp.getWidth() + 2;
        int ctrlxr = xr + ((closedComp.getHeight()) / 4);
        int y1r = closedView.getRightPortHeight() - 4;

        g2.setColor(SequenceConstants.FOREGROUND_COLOR);
        // Arrow head at the top of the right arc
        g2.drawLine(xr, y2-2, xr-2, y2);
        g2.drawLine(xr, y2+2, xr-2, y2);
        g2.drawLine(xr, y2, xr-2, y2);
        g2.draw(new CubicCurve2D.Float(xr,     y2,
                                       ctrlxr, y2,
                                       ctrlxr, y1r,
                                       xr,     y1r));
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

      // This undoes the translation above.
      g.translate(-p.x, -p.y);
    }
  } // end of paintAdornments method
} // end of ProcessExpressionView class
