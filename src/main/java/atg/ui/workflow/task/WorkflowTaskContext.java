/*
 * Narrows the process task context to workflow types, exposing the workflow node factory and
 * workflow client; WorkflowTask implements it by casting the inherited factory and client.
 */
package atg.ui.workflow.task;

import atg.ui.process.task.ProcessTaskContext;
import atg.ui.workflow.model.WorkflowNodeFactory;
import atg.ui.workflow.rmi.WorkflowClient;

public interface
WorkflowTaskContext
  extends ProcessTaskContext
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/task/WorkflowTaskContext.java#2 $$Change: 651448 $";

  WorkflowNodeFactory
  getWorkflowNodeFactory();
  
  WorkflowClient
  getWorkflowClient();
}
