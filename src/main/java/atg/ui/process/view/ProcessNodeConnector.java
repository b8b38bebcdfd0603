package atg.ui.process.view;

import atg.ui.process.model.ProcessScope;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.LineConnector;

import java.awt.Graphics;

/**
 * The ProcessSequenceEditor base component for a connector in a sequence editor.
 * The component appears as a line which is drawn thick when the traversal
 * status is plural.
 *
 * @see atg.ui.seqeditor.view.LineConnector
 */
public class ProcessNodeConnector extends LineConnector{
  //-------------------------------------
  // static members
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProcessNodeConnector.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  //-------------------------------------
  public ProcessNodeConnector(SequenceableNode pParentNode,
                              SequenceableNode pLeftNode,
                              SequenceableNode pRightNode) {
    super(pParentNode, pLeftNode, pRightNode);
  }

  /** Paint a connector based on the traversal status */
  protected void paintComponent(Graphics g) {
    // We access the left node's runtime info if we have a left node, otherwise we access the parent's pre-state
    int status = getLeftNode() != null ? getLeftNode().getTraversalInfo().getStatus() : getParentNode().getPreTraversalStatus();
    // Without a left node, which is the case at the start of a sequence, the parent's
    // pre-traversal status is used. Status and thickness are set before the superclass paints with
    // them.
    setTraversalStatus(status);
    // The line is thick only when the status is plural.
    setThickLine(ProcessScope.isPlural(status));
    super.paintComponent(g);
  }
} // end of ProcessNodeConnector class
