package atg.ui.process.common;

import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.model.SequenceableNode;

import javax.swing.tree.TreeNode;

/**
 * Utilities that are useful in working with Process data.
 */
public class ProcessUtilities {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/common/ProcessUtilities.java#2 $$Change: 651448 $";

  /**
   * Climb up from the specified SequenceableNode until a SegmentNode is found and
   * return that SegmentNode. This is useful for finding a possibly enclosing
   * SegmentNode of an arbitrary sequencable node.
   */
  public static SegmentNode getSegmentNode(SequenceableNode pNode) {
    TreeNode node = pNode;
    // The node itself counts if it is a SegmentNode. A null start, or no SegmentNode above it,
    // gives null.
    while ((node != null) && !(node instanceof SegmentNode))
      node = node.getParent();
    // The cast cannot fail, because the loop ends only on null or a SegmentNode.
    return (SegmentNode)node;
  }
}
