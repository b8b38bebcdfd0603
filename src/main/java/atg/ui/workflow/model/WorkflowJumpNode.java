/*
 * Collects the nodes a jump may target by walking from the jump's parent up to the root and
 * gathering, at each level, the children that take labels. A task stands in through its attributes
 * node. The result is an array, or null when nothing qualifies.
 */
package atg.ui.workflow.model;

import atg.ui.process.model.ProcessJumpNode;
import atg.ui.seqeditor.model.SequenceableNode;

import java.util.Vector;

//----------------------------------------------------------------------------------------

/**
 *
 * Represents a workflow jump.
 *
 */
public class WorkflowJumpNode extends ProcessJumpNode {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WorkflowJumpNode.java#2 $$Change: 651448 $";

  /**
   * Get an array of the valid targets in this node's scope.
   */
  public SequenceableNode[] getValidTargets() {
    Vector targets = new Vector();
          
    SequenceableNode parent = (SequenceableNode)getParent();
    
    while (parent != null) {
      
      int numChildren = parent.getChildCount();
            
      for (int i = 0; i < numChildren; i++) {
        SequenceableNode child = (SequenceableNode)parent.getChildAt(i);
                
        // Disallow target at self
        if (child.equals(this))
          continue;
        
        // A task is targeted through its attributes node
        if (child instanceof TaskNode) {
          // A task's attributes node is its first child, so that node is offered in place of the
          // task.
          child = (SequenceableNode)child.getChildAt(0);
          if (!targets.contains(child)) {
            targets.add(child);
          }
        }
        else if (child.shouldLabel()){
          targets.add(child);
        }
      }
      
      // Climbing a level adds the enclosing branch's children, so nearer levels come first in the
      // result.
      parent = (SequenceableNode)parent.getParent();
    }
            
    if (targets.isEmpty()) {
      return null;
    }
    else {
      SequenceableNode[] retval = new SequenceableNode[targets.size()];
      targets.copyInto(retval);
      return retval;
    }
  }  
}
