package atg.workflow;

import atg.security.AccessControlList;
import atg.userdirectory.DirectoryPrincipal;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * TaskInfo contains runtime information about a task associated with a
 * particular subject.  The access control list and priority defined by the
 * TaskDescriptor can be overridden at runtime.
 */
public class TaskInfo
  implements Serializable, Comparable
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/TaskInfo.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  TaskDescriptor mTaskDescriptor;
  String mSubjectId;
  boolean mActive                      = false;
  String mRuntimeAclString;
  int mPriority                        = 0;
  String mOwnerName;
  DirectoryPrincipal mOwner;
  String mLastActorName;
  DirectoryPrincipal mLastActor;
  Timestamp mLastActionDate;
  String mLastOutcomeElementId;

  /**
   * The workflow manager
   */
  WorkflowManagerImpl mWorkflowManager;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a TaskInfo instance with the priority of the given
   * TaskDescriptor.
   */
  public TaskInfo(TaskDescriptor pTaskDescriptor) {
    mTaskDescriptor = pTaskDescriptor;
    // The priority is copied once, so later changes to the descriptor's priority do not reach this
    // instance. pTaskDescriptor must be non-null.
    mPriority = pTaskDescriptor.getPriority();
  }

  /**
   * Returns the workflow manager in use
   */
  WorkflowManagerImpl getWorkflowManager() {
    return mWorkflowManager;
  }

  /**
   * Sets the workflow manager to use
   */
  void setWorkflowManager(WorkflowManagerImpl pWorkflowManager) {
    // Must be set before a runtime ACL, owner or last actor is resolved, because those calls go
    // through the manager. TaskInfoFactory sets it.
    mWorkflowManager = pWorkflowManager;
  }

  //-------------------------------------
  // property: TaskDescriptor
  //-------------------------------------

  /**
   * The TaskDescriptor for the task instance
   */
  public TaskDescriptor getTaskDescriptor() {
    return mTaskDescriptor;
  }

  /**
   * Sets the TaskDescriptor for the task instance
   */
  public void setTaskDescriptor(TaskDescriptor pTaskDescriptor) {
    mTaskDescriptor = pTaskDescriptor;
  }

  //-------------------------------------
  // property: SubjectId
  //-------------------------------------

  /**
   * Returns the subject id of this task
   */
  public String getSubjectId() {
    return mSubjectId;
  }

  /**
   * Sets the subject id for this task
   */
  public void setSubjectId(String pSubjectId) {
    mSubjectId = pSubjectId;
  }

  //-------------------------------------
  // property: Active
  //-------------------------------------

  /**
   * Returns whether this task is an executable, enabled instance
   */
  public boolean isActive() {
    return mActive;
  }

  /**
   * Sets an executable status for this task
   */
  public void setActive(boolean pActive) {
    mActive = pActive;
  }

  //-------------------------------------
  // property: RuntimeAclString
  //-------------------------------------

  /**
   * Gets an optional runtime ACL string for this task, or null if no runtime
   * ACL has been set.
   */
  public String getRuntimeAclString() {
    return mRuntimeAclString;
  }

  /**
   * Sets the runtime ACL string for this task
   */
  public void setRuntimeAclString(String pRuntimeAclString) {
    mRuntimeAclString = pRuntimeAclString;
  }

  public AccessControlList getRuntimeAccessControlList() {
    if (mRuntimeAclString == null)
      return null;
    // The string is parsed again on every call and the result is not kept. A null manager throws
    // NullPointerException here.
    return getWorkflowManager().getDefinitionRegistry().parseTaskAccessControlList(mRuntimeAclString);
  }

  /**
   * Returns the access control list in use by this task, based on either
   * the runtime or default ACL
   */
  public AccessControlList getAccessControlList() {
    AccessControlList runtimeAcl = getRuntimeAccessControlList();
    // A runtime ACL replaces the descriptor's ACL entirely; the two are never merged.
    if (runtimeAcl != null)
      return runtimeAcl;
    else
      return getTaskDescriptor().getAccessControlList();
  }

  //-------------------------------------
  // property: Priority
  //-------------------------------------

  /**
   * Gets the priority of this task instance.  The priority is defaulted from
   * the task descriptor definition, but can be overridden at runtime.
   */
  public int getPriority() {
    return mPriority;
  }

  /**
   * Sets an override priority for this task instance
   */
  public void setPriority(int pPriority) {
    mPriority = pPriority;
  }

  //-------------------------------------
  // property: OwnerName
  //-------------------------------------

  /**
   * Returns the name of the owner of this task.
   */
  public String getOwnerName() {
    return mOwnerName;
  }

  /**
   * Sets the name of the task owner
   */
  public void setOwnerName(String pOwnerName) {
    mOwnerName = pOwnerName;
    // Clears the cached principal so the next getOwner looks up the new name.
    mOwner = null;
  }

  /**
   * Gets the task owner, if the referenced DirectoryPrincipal exists.
   */
  public DirectoryPrincipal getOwner() {
    // Only a non-null lookup result is kept, so a name with no principal is looked up again on
    // every call.
    if (mOwner == null && mOwnerName != null)
      mOwner = getWorkflowManager().getDirectoryPrincipal(mOwnerName);

    return mOwner;
  }

  //-------------------------------------
  // property: LastActorName
  //-------------------------------------

  /**
   * Returns the name of the last person to take action on this task
   */
  public String getLastActorName() {
    return mLastActorName;
  }

  /**
   * Sets the last person to operate on this task
   */
  public void setLastActorName(String pLastActorName) {
    mLastActorName = pLastActorName;
    // Clears the cached principal so the next getLastActor looks up the new name.
    mLastActor = null;
  }

  /**
   * Gets the last actor, if the referenced DirectoryPrincipal exists.
   */
  public DirectoryPrincipal getLastActor() {
    // As with getOwner, a null lookup result is not cached and the lookup repeats on each call.
    if (mLastActor == null && mLastActorName != null)
      mLastActor = getWorkflowManager().getDirectoryPrincipal(mLastActorName);

    return mLastActor;
  }

  //-------------------------------------
  // property: LastActionDate
  //-------------------------------------

  /**
   * Returns the date of the last update to this task
   */
  public Timestamp getLastActionDate() {
    return mLastActionDate;
  }

  /**
   * Sets the date of the last operation on this task
   */
  public void setLastActionDate(Timestamp pLastActionDate) {
    mLastActionDate = pLastActionDate;
  }

  //-------------------------------------
  // property: ActionTaken
  //-------------------------------------

  /**
   * Synonym for get/setLastActionDate() != null.  True if the task action has
   * been taken.
   */
  public boolean isActionTaken() {
    // Derived only from the date, so setting the date to null makes the action count as not taken.
    return mLastActionDate != null;
  }

  //-------------------------------------
  // property: LastOutcomeElementId
  //-------------------------------------

  /**
   * Returns the last performed outcome element id for this task
   */
  public String getLastOutcomeElementId() {
    return mLastOutcomeElementId;
  }

  /**
   * Sets the last outcome element id
   */
  public void setLastOutcomeElementId(String pLastOutcomeElementId) {
    mLastOutcomeElementId = pLastOutcomeElementId;
  }

  //-------------------------------------
  // interface: Comparable
  //-------------------------------------

  /**
   * Compares this task info to another task info by comparing their process
   * names, segment names, subject ids, and task descriptors.
   */
  public int compareTo(Object o) {
    TaskInfo other = (TaskInfo)o;
    WorkflowDescriptor wd1 = getTaskDescriptor().getWorkflow();
    WorkflowDescriptor wd2 = other.getTaskDescriptor().getWorkflow();
    int result;

    // Orders by process name, then segment name, then subject id, then the descriptors'
    // presentation ordinals. The names and the subject id must be non-null. Two tasks that match
    // on all three sort by ordinal, for example 0 before 2.
    if ((result = wd1.getProcessName().compareTo(wd2.getProcessName())) == 0
    &&  (result = wd1.getSegmentName().compareTo(wd2.getSegmentName())) == 0
    &&  (result = getSubjectId().compareTo(other.getSubjectId()))       == 0)
      return getTaskDescriptor().compareTo(other.getTaskDescriptor());
    else
      return result;
  }

  //-------------------------------------
  // overloaded java.lang.Object methods
  //-------------------------------------

  /**
   * Returns debugging information about this task info
   */
  public String toString() {
    // Calls the resolving getters, so a set runtime ACL string, owner name or last actor name
    // needs the manager. Those calls can also look up and cache principals.
    return new StringBuffer()
      .append("[TaskInfo: task=")    .append(getTaskDescriptor())
      .append(", subjectId=")        .append(getSubjectId())
      .append(", active=")           .append(isActive())
      .append(", runtimeAcl=")       .append(getRuntimeAccessControlList())
      .append(", priority=")         .append(getPriority())
      .append(", owner=")            .append(getOwner())
      .append(", lastActor=")        .append(getLastActor())
      .append(", lastActionDate=")   .append(getLastActionDate())
      .append(", lastOutcomeElementId=").append(getLastOutcomeElementId())
      .append("]")
      .toString();
  }
}
