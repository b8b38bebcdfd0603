/*
 * Shows a trap node as an opaque label whose icon switches to a selected icon while the selection
 * value is nonzero. It has no drop target, ignores highlighting, draws no adornments and repaints
 * on every node or model change. Both ports sit at half the preferred height.
 */
package atg.ui.process.view;

import atg.ui.process.common.ProcessConstants;
import atg.ui.seqeditor.common.SequenceConstants;
import atg.ui.seqeditor.event.DropTarget;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.SequenceableView;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Viewer for a TrapNode
 *
 */
public class TrapLabel
extends JLabel
implements SequenceableView, SequenceConstants
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/TrapLabel.java#2 $$Change: 651448 $";

  // Statics
  //-------------------------------------
  public static final Icon ICON = (Icon) ProcessConstants.PROCESS_ICONS.getElement("TrapIcon");
  /**
   * Both icons are looked up once, when the class is initialised, from the process icon set.
   */
  public static final Icon SELECTED_ICON = (Icon) ProcessConstants.PROCESS_ICONS.getElement("TrapSelectedIcon");

  // Members
  //-------------------------------------
  private int mSelected;
  private SequenceableNode mNode;

  /**
   * Constructor.
   * @param pNode the TrapNode for this view
   */
  public TrapLabel(SequenceableNode pNode)
  {
    mNode = pNode;
    setOpaque(true);
    setBackground(BACKGROUND_COLOR);
    setIcon(ICON);
  }
  /*TrapLabel*/
  
  /**
   * Set the selection status of the label
   * @param pSelected selection status
   */
  public void setSelected(int pSelected)
  {
    // mSelected starts at 0, which matches the ICON set in the constructor, so the icon changes
    // only when the selection value actually changes.
    if (mSelected != pSelected)
    {
      mSelected = pSelected;
      // Any nonzero value counts as selected, so 1 and 2 both show SELECTED_ICON.
      setIcon(mSelected != 0? SELECTED_ICON : ICON);
    }
  }
  /*setSelected*/

  public int getSelected()
  {
    return mSelected;
  }
  /*getSelected*/

  public void setHighlighted(int pHighlighted)
  {
    // Intentional no-op
  }
  /*setHighlighted*/

  public void paintOutline(Graphics g)
  {
    // Subtracting one keeps the right and bottom edges inside the component's bounds.
    g.drawRect(0, 0, getWidth()-1, getHeight()-1);
  }
  /*paintOutline*/
  
  public void paintAdornments(Graphics g)
  {
    // Intentional no-op
  }
  /*paintAdornments*/

  public int getLeftPortHeight()
  {
    // Integer division rounds down, so a preferred height of 21 gives 10. The left and right
    // values are equal, so connectors meet the label at the same height on both sides.
    return getPreferredSize().height/2;
  }
  /*getLeftPortHeight*/

  public int getRightPortHeight()
  {
    return getPreferredSize().height/2;
  }
  /*getRightPortHeight*/

  public DropTarget getViewDropTarget()
  {
    // Returning null gives this view no drop target.
    return null;
  }
  /*getViewDropTarget*/

  public SequenceableNode getSequenceableNode()
  {
    return mNode;
  }
  /*getSequenceableNode*/

  public void graphNodeChanged()
  {
    repaint();
  }
  /*graphNodeChanged*/

  public void graphModelChanged()
  {
    repaint();
  }
  /*graphModelChanged*/
} /* TrapLabel */
