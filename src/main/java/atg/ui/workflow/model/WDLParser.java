package atg.ui.workflow.model;

import atg.ui.process.model.PDLParser;
import atg.ui.seqeditor.model.SequenceableNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

//----------------------------------------------------------------------------------------

/**
 *
 * Used to create a model of a workflow from an XML document.
 * This class overrides PDLParser for the relatively few differences in
 * the construction of PDLs and WDLs
 *
 * @see atg.ui.process.model.PDLParser
 * @see WDLBuilder
 */
public class WDLParser extends PDLParser {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WDLParser.java#2 $$Change: 651448 $";
  
  /**
   * The first two labels of a task need special handling. This field holds
   * the node for the first element and is used to detect a pair of two
   * adjacent labels.
   *
   * @see #parseLabelElement
   */
  private TaskNode mPendingTaskNode;

  //----------------------------------------

  /**
   * Construct a parser with the given factory.
   */
  public WDLParser(WorkflowNodeFactory pFactory,
                   Object pProgressBarOwner) {
    super(pFactory, pProgressBarOwner);
  }
  
  //----------------------------------------

  /**
   * Elements between a task's label and its fork (e.g. an action notifying the task's actors) are
   * parsed into the task, so they stay between the two.
   */
  public SequenceableNode parseDocumentNode(Element pElement,
                                            SequenceableNode pParent) {
    if (mPendingTaskNode != null && pParent == mPendingTaskNode.getParent()) {
      pParent = mPendingTaskNode;
    }
    return super.parseDocumentNode(pElement, pParent);
  }

  //----------
    
  /**
   * Parse an "event" element.
   */
  protected SequenceableNode parseEventElement(Element pElement,
                                               SequenceableNode pParent) {
    String name = null;
    NodeList nameNodeList = pElement.getElementsByTagName("event-name");
    // Only the first "event-name" descendant is read, and only if its first child is a text node.
    // Otherwise name stays null and the generic event parsing applies.
    Node nameNode = nameNodeList.item(0);

    if (nameNode != null) {
      Node child = nameNode.getFirstChild();
      if (child instanceof Text) {
        name = ((Text)child).getData();
      }
    }

    // The constant comes first, so a null name simply falls through to the superclass.
    if ("atg.workflow.StartWorkflow".equals(name)) {
      return parseStartElement(pElement);
    }
    else if ("atg.workflow.TaskOutcome".equals(name)) {
      return parseOutcomeElement(pElement);
    }
    else {
      return super.parseEventElement(pElement, pParent);
    }
  }
  
  //----------
  
  /**
   * Parse a "fork" element.
   */
  protected SequenceableNode parseForkElement(Element pElement, 
                                              SequenceableNode pParent) {
    // A fork following a task's two labels becomes part of that task. The pending node is cleared
    // first so that later forks are parsed normally.
    if (mPendingTaskNode != null) {      
      TaskNode taskNode = mPendingTaskNode;
      mPendingTaskNode = null;
      
      parseDocumentNode(pElement, taskNode);

      // Null because the fork's contents were parsed into the task node and nothing is added to
      // pParent.
      return null;
    }
    else {
      return super.parseForkElement(pElement, pParent);
    }
  }
  
  //----------
  
  /**
   * Parse a "label" element.
   */
  protected SequenceableNode parseLabelElement(Element pElement, 
                                               SequenceableNode pParent) {
    // The first label of a pair creates the TaskNode, attaches it to the parent here and parses
    // the label's contents into it, so null is returned.
    if (mPendingTaskNode == null) {
      mPendingTaskNode = getWorkflowNodeFactory().createTaskNode();
      pParent.add(mPendingTaskNode);

      parseDocumentNode(pElement, mPendingTaskNode);
     
      return null;
    }
    else {
      // The second label yields the attributes node. mPendingTaskNode stays set so that the
      // following fork is claimed by the task.
      return getWorkflowNodeFactory().createTaskAttributesNode();
    }
  }
  
  //----------
  
  /**
   * Return the factory as a WorkflowNodeFactory.
   */
  public final WorkflowNodeFactory getWorkflowNodeFactory() {
    // The constructor only accepts a WorkflowNodeFactory, and this cast depends on that.
    return (WorkflowNodeFactory)getNodeFactory();
  }
  
  //----------
  
  /**
   * Parse a "task outcome event" element, given the current context.
   */
  protected SequenceableNode parseOutcomeElement(Element pElement) {
    // The element's contents are not read here; the outcome gets the default name from the task's
    // resources.
    return getWorkflowNodeFactory().createOutcomeNode();
  }  
  
  //----------
  
  /**
   * Parse a "start" element, given the current context.
   */
  protected SequenceableNode parseStartElement(Element pElement) {
    return getWorkflowNodeFactory().createStartNode();
  }
}
