package atg.workflow;

import atg.process.action.ActionException;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.userdirectory.DirectoryPrincipal;

import java.util.Collection;

/**
 * This interface represents a workflow view.  A workflow view determines how 
 * a viewer can see and act on workflow tasks, based on the viewer's access 
 * rights.  A workflow view can be created for a user, for a persona, or as a 
 * "global" view.
 *
 * @see WorkflowViewFactory
 */
public interface WorkflowView 
{
  /** CLASS VERSION **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowView.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////////////
  //-------------------------------------
  // Public Constants

  /** 
   * The OWNERSHIP_ANY flag, used to indicate all tasks should be returned 
   * regardless of the existence of an owner or who the owner is.
   */
  public static final int OWNERSHIP_ANY = 0;
  
  /** 
   * The OWNERSHIP_SELF flag, used to limit the returned tasks to those with the 
   * same owner as the current directory principal.
   */
  public static final int OWNERSHIP_SELF = 1;
  
  /** 
   * The OWNERSHIP_UNOWNED flag, used to limit the returned tasks to those with 
   * a null owner.
   */
  public static final int OWNERSHIP_UNOWNED = 2;
  
  /** 
   * The OWNERSHIP_SELF_OR_UNOWNED flag, used to limit the returned tasks to 
   * those with the same owner as the current directory principal or those with 
   * a null owner.
   */
  public static final int OWNERSHIP_SELF_OR_UNOWNED = 3;


  ///////////////////////////////////////////////////////////////////////////
  // Events Methods:

  /**
   * This method returns a collection of tasks for the supplied subjectId, 
   * filtered by the TaskQueryOptions, AccessRight and ownership arguments.
   *
   * @param pSubjectId The subjectId whose workflow tasks will be returned.
   * @param pOptions The TaskQueryOptions can contain additional search 
   *   filter settings to be applied while determining the result set.
   * @param pAccessMask An AccessRight containing access control flags that 
   *   must be supported by all returned tasks.
   * @param pOwnership The ownership flag determining which tasks are returned:
   *   <dl>
   *   <dt>WorkflowView.OWNERSHIP_ANY
   *   <dd>all tasks should be returned regardless
   *   <dt>WorkflowView.OWNERSHIP_SELF
   *   <dd>only tasks of which we are the current owner should be returned
   *   <dt>WorkflowView.OWNERSHIP_UNOWNED
   *   <dd>only tasks with a null owner should be returned
   *   <dt>WorkflowView.OWNERSHIP_SELF_OR_UNOWNED
   *   <dd>only tasks which either currently belong to us, or which have no 
   *     owner should be returned
   *   </dl>
   * @exception WorkflowException if the method has a problem retrieving the 
   *   list of tasks.
   */
  public Collection getAllTasks (String pSubjectId,
                                 TaskQueryOptions pOptions, 
                                 AccessRight pAccessMask, 
                                 int pOwnership) 
    throws WorkflowException;


  /**
   * This method returns a collection of active tasks, filtered by the 
   * TaskQueryOptions, AccessRight and ownership arguments.
   *
   * @param pOptions The TaskQueryOptions can contain additional search 
   *   filter settings to be applied while determining the result set.
   * @param pAccessMask An AccessRight containing access control flags that 
   *   must be supported by all returned tasks.
   * @param pOwnership The ownership flag determining which tasks are returned:
   *   <dl>
   *   <dt>WorkflowView.OWNERSHIP_ANY
   *   <dd>all tasks should be returned regardless
   *   <dt>WorkflowView.OWNERSHIP_SELF
   *   <dd>only tasks of which we are the current owner should be returned
   *   <dt>WorkflowView.OWNERSHIP_UNOWNED
   *   <dd>only tasks with a null owner should be returned
   *   <dt>WorkflowView.OWNERSHIP_SELF_OR_UNOWNED
   *   <dd>only tasks which either currently belong to us, or which have no 
   *     owner should be returned
   *   </dl>
   * @exception WorkflowException if the method has a problem retrieving the 
   *   list of tasks.
   */
  public Collection getActiveTasks (TaskQueryOptions pOptions, 
                                    AccessRight pAccessMask, 
                                    int pOwnership) 
    throws WorkflowException;
  

  /**
   * This method returns a collection of active tasks for the supplied 
   * workflow subject, filtered by the TaskQueryOptions, AccessRight and 
   * ownership arguments.
   *
   * @param pSubjectId The workflow subject associated with the task list that 
   *   should be returned.
   * @param pOptions The TaskQueryOptions can contain additional search 
   *   filter settings to be applied while determining the result set.
   * @param pAccessMask An AccessRight containing access control flags that 
   *   must be supported by all returned tasks.
   * @param pOwnership The ownership flag determining which tasks are returned:
   *   <dl>
   *   <dt>WorkflowView.OWNERSHIP_ANY
   *   <dd>all tasks should be returned regardless
   *   <dt>WorkflowView.OWNERSHIP_SELF
   *   <dd>only tasks of which we are the current owner should be returned
   *   <dt>WorkflowView.OWNERSHIP_UNOWNED
   *   <dd>only tasks with a null owner should be returned
   *   <dt>WorkflowView.OWNERSHIP_SELF_OR_UNOWNED
   *   <dd>only tasks which either currently belong to us, or which have no 
   *     owner should be returned
   *   </dl>
   * @exception WorkflowException if the method has a problem retrieving the 
   *   list of tasks.
   */
  public Collection getActiveTasks (String pSubjectId,
                                    TaskQueryOptions pOptions, 
                                    AccessRight pAccessMask, 
                                    int pOwnership) 
    throws WorkflowException;


  ///////////////////////////////////////////////////////////////////////////
  // Work Methods:

  /**
   * This method starts the workflow as specified by the process and segment 
   * names for the supplied workflow subject.
   *
   * @param pSubjectId The workflow subject id of the managed subject.
   * @param pProcessName The process name of the workflow to start.
   * @param pSegmentName The segment name of the workflow to start.
   * @param pPriority The priority which should be assigned to the initial task.
   */
  public void startWorkflow (String pSubjectId, 
                             String pProcessName, 
                             String pSegmentName,
                             int pPriority) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           ActionException, 
           UnsupportedOperationException;


  /**
   * This method returns true if a workflow for the supplied processName and 
   * segmentName can be started.
   *
   * @param pProcessName The process name of the workflow.
   * @param pSegmentName The segment name of the workflow.
   */
  public boolean canStartWorkflow (String pProcessName, 
                                   String pSegmentName) 
    throws MissingWorkflowDescriptionException;

 
  /**
   * This method sets the access control list for a workflow task.
   *
   * @param pSubjectId The workflow subject id associated with the currently 
   *   managed subject.
   * @param pProcessName The process name associated with the task for which the 
   *   supplied ACL should apply
   * @param pSegmentName The segment name associated with the task for which the 
   *   supplied ACL should apply
   * @param pTaskElementId The task element id for which the supplied ACL 
   *   should apply
   * @param pAcl The AccessControlList that should be applied to the 
   *   specified task.
   */
  public void setTaskAccessControlList (String pSubjectId, 
                                        String pProcessName,
                                        String pSegmentName, 
                                        String pTaskElementId, 
                                        AccessControlList pAcl) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           UnsupportedOperationException;


  /**
   * This method returns true if the current user's WorkflowView can set the 
   * acl associated with this task.
   *
   * @param pTaskInfo The TaskInfo to check.
   */
  public boolean canSetTaskAccessControlList (TaskInfo pTaskInfo) 
    throws MissingWorkflowDescriptionException;


  /**
   * This method sets the priority of a workflow task.
   *
   * @param pSubjectId The workflow subject id associated with the currently 
   *   managed subject.
   * @param pProcessName The process name associated with the task for which the 
   *   supplied priority should apply
   * @param pSegmentName The segment name associated with the task for which the 
   *   supplied priority should apply
   * @param pTaskElementId The task element id for which the supplied priority 
   *   setting should apply
   * @param pPriority The new priority setting for the specified task.
   */
  public void setTaskPriority (String pSubjectId, 
                               String pProcessName,
                               String pSegmentName, 
                               String pTaskElementId, 
                               int pPriority) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           UnsupportedOperationException;


  /**
   * This method returns true if the current user's WorkflowView can change the 
   * priority of this task.
   *
   * @param pTaskInfo The TaskInfo to check.
   */
  public boolean canSetTaskPriority (TaskInfo pTaskInfo) 
    throws MissingWorkflowDescriptionException;


  /**
   * This method sets the current owner of a workflow task.
   * @param pSubjectId The workflow subject id associated with the currently 
   *   managed subject.
   * @param pProcessName The process name associated with the task for which the 
   *   supplied owner should apply
   * @param pSegmentName The segment name associated with the task for which the 
   *   supplied owner should apply
   * @param pTaskElementId The task element id for which the supplied owner 
   *   setting should apply
   * @param pOwner The DirectoryPrincipal to which the specified task should 
   *   be assigned.
   */
  public void setTaskOwner (String pSubjectId, 
                            String pProcessName,
                            String pSegmentName, 
                            String pTaskElementId, 
                            DirectoryPrincipal pOwner) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           UnsupportedOperationException;


  /**
   * This method returns true if the current user's WorkflowView can change the 
   * ownership of this task.
   * @param pTaskInfo The TaskInfo to check.
   */
  public boolean canSetTaskOwner (TaskInfo pTaskInfo) 
    throws MissingWorkflowDescriptionException;


  /**
   * This method should be called when a user wishes to set themselves as the 
   * owner of a task.
   * @param pSubjectId The workflow subject id associated with the currently 
   *   managed subject.
   * @param pProcessName The process name associated with the task to claim
   * @param pSegmentName The segment name associated with the task to claim
   * @param pTaskElementId The task element id of the task to claim
   */
  public void claimTask (String pSubjectId, 
                         String pProcessName,
                         String pSegmentName, 
                         String pTaskElementId) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           UnsupportedOperationException;


  /**
   * This method returns true if the current user's WorkflowView can set 
   * themselves as the owner of this task.
   *
   * @param pTaskInfo The TaskInfo to check.
   */
  public boolean canClaimTask (TaskInfo pTaskInfo) 
    throws MissingWorkflowDescriptionException;

    
  /**
   * This method should be called when a user wishes to remove themselves as the 
   * owner of a task.
   *
   * @param pSubjectId The workflow subject id associated with the currently 
   *   managed subject.
   * @param pProcessName The process name associated with the task to release
   * @param pSegmentName The segment name associated with the task to release
   * @param pTaskElementId The task element id that should be released by the 
   *   current user.
   */
  public void releaseTask (String pSubjectId, 
                           String pProcessName,
                           String pSegmentName, 
                           String pTaskElementId) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           UnsupportedOperationException;


  /**
   * This method returns true if the current user's WorkflowView can remove 
   * themselves as the owner of this task.
   *
   * @param pTaskInfo The TaskInfo to check.
   */
  public boolean canReleaseTask (TaskInfo pTaskInfo) 
    throws MissingWorkflowDescriptionException;


  /**
   * This method fires an outcome for a workflow task on behalf of the 
   * current actor.
   *
   * @param pSubjectId The workflow subject id associated with the currently 
   *   managed subject.
   * @param pProcessName The process name associated with the task for which the 
   *   supplied outcome should apply
   * @param pSegmentName The segment name associated with the task for which the 
   *   supplied outcome should apply
   * @param pTaskElementId The task element id for which the supplied outcome 
   *   should apply.
   * @param pOutcome The outcome the actor is providing.
   */
  public void fireTaskOutcome (String pSubjectId, 
                               String pProcessName,
                               String pSegmentName, 
                               String pTaskElementId, 
                               int pOutcome) 
    throws MissingWorkflowDescriptionException,
           ActorAccessException, 
           ActionException, 
           UnsupportedOperationException;


  /**
   * This method returns true if the current user's WorkflowView can fire off an 
   * outcome for this task.
   *
   * @param pTaskInfo The TaskInfo to check.
   */
  public boolean canFireTaskOutcome (TaskInfo pTaskInfo) 
    throws MissingWorkflowDescriptionException;

 
  /**
   * This method returns true if the current user has at least the requested 
   * access rights to the workflow for the supplied processName and 
   * segmentName.
   *
   * @param pProcessName The process name of the workflow
   * @param pSegmentName The segment name of the workflow
   * @param pAccessMask The AccessRight to check for.
   */
  public boolean hasAccessToWorkflow (String pProcessName,
                                      String pSegmentName, 
                                      AccessRight pAccessMask) 
    throws MissingWorkflowDescriptionException;


  /**
   * This method returns true if the current user has at least the requested 
   * access rights to the supplied task.
   *
   * @param pTaskInfo The TaskInfo to which the specified AccessRight 
   *   should be compared.
   * @param pAccessMask The AccessRight to check for.
   */
  public boolean hasAccessToTask (TaskInfo pTaskInfo,
                                  AccessRight pAccessMask) 
    throws MissingWorkflowDescriptionException;

  
  /**
   * Returns the directory principal of this workflow view.
   *
   * @return a DirectoryPrincipal for the current workflow viewer
   */
  public DirectoryPrincipal getDirectoryPrincipal() ;


} // WorkflowView
