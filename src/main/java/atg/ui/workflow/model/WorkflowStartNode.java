/*
 * Builds the node for a workflow's start event from the grammar's start-workflow construct and
 * tags it with an element type attribute.
 */
package atg.ui.workflow.model;

import atg.ui.process.task.ProcessTaskContext;

//----------------------------------------------------------------------------------------

/**
 *
 * Represents the start workflow event in a workflow.
 *
 */
public class WorkflowStartNode extends AttributesExpressionNode {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WorkflowStartNode.java#2 $$Change: 651448 $";
  
  /**
   * Construct a start node.
   */
  public WorkflowStartNode(ProcessTaskContext pTask) {
    super(pTask, "event",
          pTask.getGrammar().getConstruct("start-workflow-event-element"));
    
    // Sets the element-type attribute, as outcome and task nodes do with their own values.
    setAttribute("atg.workflow.elementType", "startWorkflow");
  }  
}
