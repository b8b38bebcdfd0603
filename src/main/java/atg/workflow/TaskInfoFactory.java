/*
 * Builds TaskInfo instances that take their priority from the given TaskDescriptor and come
 * already linked to a workflow manager.
 */
package atg.workflow;

/**
 * Factory class for TaskInfo instances
 */
public class TaskInfoFactory {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/TaskInfoFactory.java#2 $$Change: 651448 $";


  public static TaskInfo createTaskInfo(TaskDescriptor pTaskDescriptor,
                                        WorkflowManagerImpl pWorkflowManager)
  {
    TaskInfo taskInfo = new TaskInfo(pTaskDescriptor);
    // TaskInfo resolves owner and last-actor names and parses its runtime ACL string through this
    // manager, so it must be set.
    taskInfo.setWorkflowManager(pWorkflowManager);
    return taskInfo;
  }
}
