package atg.ui.workflow.model;

import atg.ui.expreditor.Construct;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.ProcessJumpNode;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.task.ProcessTaskContext;

//----------------------------------------------------------------------------------------

/**
 *
 * Creates the nodes of different types that are used in the workflow model
 * and editor.
 *
 */
public class WorkflowNodeFactory extends ProcessNodeFactory {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WorkflowNodeFactory.java#2 $$Change: 651448 $";
  
  /**
   * Construct a node factory, associated with a given task.
   */
  public WorkflowNodeFactory(ProcessTaskContext pTask) {
    super(pTask);
  }
  
  //----------------------------------------
  
  /**
   * Create a workflow jump node.
   */
  public ProcessJumpNode createJumpNode(String pTarget) {
    WorkflowJumpNode node = new WorkflowJumpNode();
    // The target ID is stored as given and is not checked against existing nodes.
    node.setTargetID(pTarget);
    return node;
  }

  //----------

  /**
   * Create a workflow expression node.
   */
  protected ProcessExpressionNode createProcessExpressionNode(ProcessTaskContext pTask,
                                                               String pElementType,
                                                               Construct pConstruct) {
    // Overridden so that workflow expressions get asset-declaration validation and a workflow
    // expression context.
    return new WorkflowExpressionNode(pTask, pElementType, pConstruct);
  }

  //----------------------------------------
  
  /**
   * Create an outcome node.
   */
  public OutcomeNode createOutcomeNode() {
    // The default name comes from the task's resource strings under "defaultOutcomeName".
    return createOutcomeNode(getTask().getResourceString("defaultOutcomeName"));
  }
  
  //----------
  
  /**
   * Create an outcome node with a given name.
   */
  public OutcomeNode createOutcomeNode(String pName) {
    OutcomeNode node = new OutcomeNode(getTask());
    node.setOutcomeName(pName);
    return node;
  }

  //----------
  
  /**
   * Create a start node.
   */
  public WorkflowStartNode createStartNode() {
    
    WorkflowStartNode node = new WorkflowStartNode(getTask());
    return node;
  }

  //----------
  
  /**
   * Create a task node.
   */
  public TaskNode createTaskNode() {
    
    // Created empty. WDLParser adds it to the tree and then parses the label and fork into it.
    TaskNode node = new TaskNode();
    return node;
  }
  
  //----------
  
  /**
   * Create a task attributes node.
   */
  public TaskAttributesNode createTaskAttributesNode() {
    // The default name comes from the task's resource strings under "defaultTaskName".
    return createTaskAttributesNode(getTask().getResourceString("defaultTaskName"));
  }
  
  //----------
  
  /**
   * Create a task attributes node with the given name.
   */
  public TaskAttributesNode createTaskAttributesNode(String pName) {
    TaskAttributesNode node = new TaskAttributesNode(getTask());
    // The constructor has already set elementType to "task" and assignable to false; only the name
    // is added here.
    node.setTaskName(pName);
    return node;
  }
}
