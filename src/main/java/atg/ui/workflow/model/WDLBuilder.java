package atg.ui.workflow.model;

import atg.ui.process.model.PDLBuilder;
import atg.ui.seqeditor.model.SequenceableNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

//----------------------------------------------------------------------------------------

/**
 *
 * Used to build the model of a workflow into an XML document.
 * This class overrides PDLBuilder for the relatively few differences in
 * the construction of PDLs and WDLs
 *
 * @see atg.ui.process.model.PDLBuilder
 * @see WDLParser
 *
 */
public class WDLBuilder extends PDLBuilder {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WDLBuilder.java#2 $$Change: 651448 $";
  
  /**
   * Build a document node for a given editor node.
   */
  protected Node doBuildDocumentNode(Document pDocument, 
                                     Node pParent, SequenceableNode pNode) {
    
    // A TaskNode has no WDL element of its own. Its children are written in its place.
    if (pNode instanceof TaskNode) {
      return buildTaskNode(pDocument, pParent, (TaskNode)pNode);
    }
    else {
      return super.doBuildDocumentNode(pDocument, pParent, pNode);
    }
  }

  //----------

  /**
   * Build a WDL node for a given editor TaskNode. The attributes, any
   * elements after them and the fork are appended directly to the parent.
   */
  protected Node buildTaskNode(Document pDocument, 
                               Node pParent, TaskNode pNode) {

    // The attributes node is written first and the fork last, with any elements between them in
    // their order. The parser relies on this order to pair a label with the fork that follows.
    for (int i = 0; i < pNode.getChildCount(); i++) {
      Node child = buildDocumentNode(pDocument, pParent, (SequenceableNode)pNode.getChildAt(i));
      if (child != null) {
        pParent.appendChild(child);
      }
    }

    // Null means there is nothing more to append, because the children were already appended to
    // pParent.
    return null;
  }

  //----------

  /**
   * Generate IDs for the sequence tree.
   */
  protected void generateIds(SequenceableNode pNode, String pPrefix) {
    
    SequenceableNode childNode;
    String childId;
    
    // Top-level IDs have no prefix and nested ones are dotted; the second child under "3" gets
    // "3.2".
    pPrefix = (pPrefix == null) ? "" : pPrefix + ".";
    int index = 0;
    for (int i = 0; i < pNode.getChildCount (); i++) {
      childNode = (SequenceableNode)pNode.getChildAt(i);
      
      childId = pPrefix + Integer.toString(++index);

      if (childNode instanceof TaskNode) {
        // A task's children (attributes, any elements between them and the fork, the fork) take
        // consecutive numbers and the TaskNode itself gets none. For a task of attributes and fork
        // at position 2 under "1", the attributes are "1.2", the fork is "1.3", and the next
        // sibling is "1.4". That is why index is kept apart from i.
        for (int j = 0; j < childNode.getChildCount(); j++) {
          SequenceableNode taskChild = (SequenceableNode)childNode.getChildAt(j);
          if (j > 0) {
            childId = pPrefix + Integer.toString(++index);
          }
          taskChild.setId(childId);
          generateIds(taskChild, childId);
        }
      }
      else {
        childNode.setId(childId);
        generateIds(childNode, childId);
      }
    }
  }
}
