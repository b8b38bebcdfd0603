package atg.ui.workflow.model;

import atg.ui.process.task.ProcessTaskContext;

//----------------------------------------------------------------------------------------

/**
 *
 * Represents the outcome of a task.
 *
 */
public class OutcomeNode extends AttributesExpressionNode {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/OutcomeNode.java#2 $$Change: 651448 $";
  
  /**
   * Construct an outcome node.
   */
  public OutcomeNode(ProcessTaskContext pTask) {
    super(pTask, "event",
          pTask.getGrammar().getConstruct("outcome-event-element"));

    // This elementType value tells an outcome apart from "task" and "startWorkflow" nodes, which
    // share the same attribute.
    setAttribute("atg.workflow.elementType", "outcome");
  }
  
  //----------------------------------------
  
  /**
   * Set the name of the outcome.
   */
  public void setOutcomeName(String pName) {
    setAttribute("atg.workflow.name", pName);
  }
  
  //----------
  
  /**
   * Get the name of the outcome.
   */
  public String getOutcomeName() {
    // The cast assumes the name was stored as a String, as setOutcomeName does.
    return (String)getAttribute("atg.workflow.name");
  }

  //----------
  
  /**
   * Return the display text for the node label.
   */
  public String getDisplayName() {
    return getOutcomeName();
  }
}
