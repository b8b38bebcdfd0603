package atg.workflow;

import java.sql.Timestamp;
import java.util.Map;

/**
 * This interface is implemented by components which provide abstract
 * access to workflow subjects, allowing the workflow engine to access
 * the subjects as part of service requests.  The component should use
 * subject IDs and types dealt with it in the workflow engine to
 * retrieve or store information about the subject.
 **/
public interface WorkflowSubjectAccess
{
  /**
   * Fields in an interface are implicitly public, static and final, so this constant is inherited
   * by every implementer and cannot be reassigned.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowSubjectAccess.java#2 $$Change: 651448 $";

  /**
   * Get the type of the given subject.
   * @param pSubjectId the ID of the subject
   **/
  String getSubjectType(String pSubjectId);

  /**
   * Get task information (information about a work item and its
   * assignment) for a given subject.  If taskDescriptor has a
   * parentTaskName, this method searches for its parent
   * and adds a TaskAssignment for the parent if it can't find one
   * associated with itself.  This allows non-scoped forms
   * to find their parent's assignment if they have none.
   * @param pSubjectId the ID of the subject
   * @param pTaskDescriptor the TaskDescriptor of the task
   * @returns a TaskInfo object containing information about the task work item and assigned person
   **/
  TaskInfo getTaskInfo(String pSubjectId, TaskDescriptor pTaskDescriptor);

  /**
   * Get task information for all tasks on the given subject's
   * WorkflowDescriptor.  This should not add any tasks to the map
   * and is provided only as an optimization.  Optimally, it will
   * return the per-task TaskInfo objects depending on which objects
   * are already in memory for the WorkflowDescriptor (presumably
   * because the WorkflowDescriptor is normally loaded with the
   * subject).  This doesn't have a retrieval method for
   * WorkflowDescriptors, since the WorkflowManager entry point
   * providing tasks for user forms takes the WorkflowDescriptor as
   * a parameter.
   * @param pSubjectId the ID of the subject
   * @param pWorkflowDescriptor the WorkflowDescriptor of the workflow
   * @returns a Map where the keys are task descriptors and the values
   * TaskInfo objects
   **/
  Map getTaskInfoMap(String pSubjectId,
                     WorkflowDescriptor pWorkflowDescriptor);

  /**
   * Set the access control list for a subject and task.  This may be
   * a simple string containing a comma-delimited list of user
   * IDs which are allowed (or denied) access.
   * @param pSubjectId the ID of the subject
   * @param pTaskDescriptor the TaskDescriptor of the task
   * @param pAccessControlList the access control list
   **/
  void setTaskAccessControlList(String pSubjectId,
				TaskDescriptor pTaskDescriptor,
				String pAccessControlList);

  /**
   * Set the task's priority on its TaskAssignment.
   * @param pSubjectId the ID of the subject
   * @param pTaskDescriptor the TaskDescriptor of the task
   * @param pTaskPriority the priority to set
   **/
  void setTaskPriority(String pSubjectId,
		       TaskDescriptor pTaskDescriptor,
		       int pTaskPriority);

  /**
   * Set the owner on a TaskAssignment for the given subject.  Return
   * true if the user was able to own the task.
   * @param pSubjectId the ID of the subject
   * @param pTaskDescriptor the TaskDescriptor of the task
   * @param pUserId the ID of the user to associate with the task.  If
   * null, then this method should do whatever it must to unassign the task
   * from the user (return it to a pool or throw an exception)
   * @param pTryHarder set to false if do not want a TasksOwnedException thrown if the pUserId's limit has been
   * exceeded or the user already owns the task
   * @param pAssignmentString string to be copied into the TaskAssignment object's
   * assignmentString property, if not null.
   **/
  boolean setTaskOwner(String pSubjectId,
		       TaskDescriptor pTaskDescriptor,
		       String pUserId,
                       boolean pTryHarder,
		       String pAssignmentString);
  /**
   * Record when a user completes their task
   * @param pSubjectId the ID of the subject
   * @param pOutcomeDescriptor the user's recorded outcome for the task item
   * @param pUserId the user who most recently completed the task
   * @param pCompletionTime the time when the task was completed
   **/
  void recordTaskOutcome(String pSubjectId, OutcomeDescriptor pOutcomeDescriptor,
                        String pUserId, Timestamp pCompletionTime);
}
