package atg.ui.workflow.model;

import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.TraversalInfo;
import atg.ui.workflow.common.WorkflowResources;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Vector;

//----------------------------------------------------------------------------------------

/**
 *
 * Represents the attributes of a task in a workflow.
 *
 */
public class TaskAttributesNode extends AttributesExpressionNode {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/TaskAttributesNode.java#2 $$Change: 651448 $";
  
  /**
   * Construct a task node.
   */
  public TaskAttributesNode(ProcessTaskContext pTask) {
    super(pTask, "label",
          pTask.getGrammar().getConstruct("task-element"));
    
    setAttribute("atg.workflow.elementType", "task");
    // New tasks start as not assignable, and the value is stored as a Boolean, not a string.
    setAttribute("atg.workflow.assignable", Boolean.FALSE);
  }

  //----------------------------------------
  
  /**
   * Set the name of the task.
   */
  public void setTaskName(String pName) {
    setAttribute("atg.workflow.name", pName);
  }
  
  //----------
  
  /**
   * Get the name of the task.
   */
  public String getTaskName() {
    return (String)getAttribute("atg.workflow.name");
  }

  //----------
  
  /**
   * Return the display text for the node label.
   */
  public String getDisplayName() {
    return getTaskName();
  }
  
  //----------
  
  /**
   * Do validation of this node.
   */
  protected Collection doValidate(TraversalInfo pTraversalInfo) {
    
    // Use the super class validation, but also check the
    // taskSubject attribute
    Collection exceptions = super.doValidate(pTraversalInfo);
    
    WorkflowScope scope = (WorkflowScope)pTraversalInfo;
        
    // A missing or empty subject is allowed; only a non-empty subject must name an asset already
    // declared in the traversal's scope.
    String taskSubject = (String)getAttribute("atg.workflow.taskSubject");

    if (taskSubject != null && taskSubject.length() > 0) {
      if (!scope.getAssetScope().containsAssetName(taskSubject)) {
        // The superclass may return null when it finds no errors, so the collection is created
        // only when needed.
        if (exceptions == null) {
          exceptions = new Vector();
        }

        String msg = MessageFormat.format(WorkflowResources.getString("invalidTaskSubject"), taskSubject);
        exceptions.add(new Exception(msg));
      }
    }

    return exceptions;
  }
}
