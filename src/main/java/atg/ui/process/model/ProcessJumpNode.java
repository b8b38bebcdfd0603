package atg.ui.process.model;

import atg.ui.seqeditor.model.JumpNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.TraversalInfo;

import java.util.Collection;
import java.util.Vector;

/**
 * Representation of a jump in the process map.
 */
public class ProcessJumpNode extends JumpNode {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessJumpNode.java#2 $$Change: 651448 $";
  
  
  /**
   * Validate the node and its sub-tree at the specified scope.
   */
  protected Collection doValidate (TraversalInfo  pTraversalInfo) {
    Collection              exceptions;
    String                  id;
    SequenceableNode        target;

    exceptions = super.doValidate (pTraversalInfo);

    // Resolve IDs to nodes if a jump hasn't been made to the actual node yet
    id = getTargetID ();
    target = getTargetNode ();

    // An ID is resolved only once, then cleared, so later validations keep the resolved node. An
    // unknown ID, or a scope that is not a ProcessScope, leaves the target null with the ID gone.
    if (id != null) {
      // Look up the node among the labeled nodes recorded in the scope
      if (pTraversalInfo instanceof ProcessScope) {
        target = (SequenceableNode)
          (((ProcessScope) pTraversalInfo).getLabeledNodes ().get (id));
      }
      else {
        target = null;
      }

      // Clear the target ID and set the resolved node
      setTargetID (null);
      setTargetNode (target);
    }

    return exceptions;
  }

  /**
   * Get the valid targets for this jump node.  These are the labelable
   * children of each of this node's ancestors, other than this node.
   *
   * @return The valid jump targets, or null if there are none
   */
  public SequenceableNode[] getValidTargets () {
    Vector              targets;
    SequenceableNode    parent;

    targets = new Vector ();

    parent = (SequenceableNode) getParent ();
    while (parent != null) {
      int                 numChildren;

      // Add labelable children of this ancestor to targets
      numChildren = parent.getChildCount ();
      for (int i = 0; i < numChildren; i++) {
        SequenceableNode      child;

        child = (SequenceableNode) parent.getChildAt (i);
        // The jump itself is excluded. Because each ancestor is also a child of the next one up,
        // ancestors can themselves be targets.
        if (!child.equals (this) && child.shouldLabel ()) {
          targets.add (child);
        }
      }

      parent = (SequenceableNode) parent.getParent ();
    }

    // It returns null rather than an empty array when nothing qualifies.
    if (targets.isEmpty ()) {
      return null;
    }
    else {
      SequenceableNode[]    retval;

      retval = new SequenceableNode[targets.size ()];
      targets.copyInto (retval);

      return retval;
    }
  }
}
