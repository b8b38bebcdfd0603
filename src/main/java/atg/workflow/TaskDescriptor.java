package atg.workflow;

import atg.process.ProcessElementInfo;
import atg.process.ProcessWaitState;
import atg.security.AccessControlList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a task manipulated by this workflow.  A task defines a complete
 * user interaction.  Tasks can contain multiple outcomes, and outcomes are
 * contained within a single task.  Tasks reference other process elements
 * using wait element ids.
 */
public class TaskDescriptor
  extends ElementDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/TaskDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  WorkflowDescriptor mWorkflow;
  String mTaskElementId;
  /**
   * Null means this task type defines no ACL. TaskInfo returns this value when no runtime ACL
   * string is set.
   */
  AccessControlList mAcl                = null;
  int mPriority                         = 0;
  boolean mAssignable;
  /**
   * The list keeps insertion order, which also sets each outcome's presentation ordinal. The two
   * maps index the same outcomes. If a later outcome has a duplicate id or name, it replaces the
   * earlier map entry, while both stay in the list.
   */
  List mOutcomes                        = new ArrayList();
  Map mOutcomesById                     = new HashMap();
  Map mOutcomesByName                   = new HashMap();
  List mWaitElementIds                  = new ArrayList();
  /**
   * Built lazily by getWaitState and reset to null whenever a wait element id is added.
   */
  ProcessWaitState mWaitState           = null;

  /**
   * The default subject for tasks.
   */
  AssetDescriptor mSubject              = null;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a TaskDescriptor with the given element id and name.
   */
  public TaskDescriptor(WorkflowDescriptor pWorkflow,
                        String pTaskElementId,
                        String pName)
  {
    super(pName);
    mWorkflow = pWorkflow;
    mTaskElementId = pTaskElementId;
  }

  //-------------------------------------
  // property: Workflow
  //-------------------------------------

  /**
   * Gets the WorkflowDescriptor containing this task.
   * @beaninfo description: The WorkflowDescriptor containing this task
   */
  public WorkflowDescriptor getWorkflow() {
    return mWorkflow;
  }

  //-------------------------------------
  // property: TaskElementId
  //-------------------------------------

  /**
   * Gets the element id of this task.  The element id is used to correlate
   * the process definition to the task definition.
   * @beaninfo description: The process definition element id for this task
   */
  public String getTaskElementId() {
    return mTaskElementId;
  }

  public void setTaskElementId(String pTaskElementId) {
    // If the id changes after this task has been put in a hash-based collection, it is left under
    // the old hash.
    mTaskElementId = pTaskElementId;
  }

  //-------------------------------------
  // property: AccessControlList
  //-------------------------------------

  /**
   * Defaults to null.
   * @beaninfo description: The access control list for tasks of this type
   */
  public AccessControlList getAccessControlList() {
    return mAcl;
  }

  /**
   * Sets the AccessControlList property.
   * @see atg.workflow.TaskAccessRights
   * @see #getAccessControlList
   */
  public void setAccessControlList(AccessControlList pAcl) {
    mAcl = pAcl;
  }

  //-------------------------------------
  // property: Priority
  //-------------------------------------

  /**
   * Gets the default priority for a task.  The priority can be modified on a
   * per-task basis.
   * @beaninfo description: The default priority for tasks of this type
   */
  public int getPriority() {
    return mPriority;
  }

  /**
   * Sets the default priority.
   * @see #getPriority
   */
  public void setPriority(int pPriority) {
    mPriority = pPriority;
  }

  //-------------------------------------
  // property: Assignable
  //-------------------------------------

  /**
   * Gets the flag that determines whether a task is assignable.
   * @beaninfo description: Whether this task is assignable
   */
  public boolean isAssignable() {
    return mAssignable;
  }

  /**
   * Sets the Assignable property.
   * @see #isAssignable
   */
  public void setAssignable(boolean pAssignable) {
    mAssignable = pAssignable;
  }

  //-------------------------------------
  // property: Outcome descriptors
  //-------------------------------------

  /**
   * Adds an outcome to this task and registers its element id with the
   * parent workflow.
   */
  public void addOutcome(OutcomeDescriptor pOutcome) {
    // The ordinal is the list size before the add, so the first outcome gets 0 and the third gets
    // 2.
    pOutcome.setPresentationOrdinal(mOutcomes.size());
    mOutcomes.add(pOutcome);
    // A task without a workflow still records the outcome locally but registers nothing upward.
    if (mWorkflow != null)
      mWorkflow.addTaskElementId(this, pOutcome.getOutcomeElementId());
    mOutcomesById.put(pOutcome.getOutcomeElementId(), pOutcome);
    mOutcomesByName.put(pOutcome.getName(), pOutcome);
  }

  /**
   * Returns the outcomes for this task.
   * @beaninfo description: The descriptors of outcomes for this task
   */
  public List getOutcomes() {
    // Read-only view, so changes must go through addOutcome, which keeps the maps and ordinals in
    // step.
    return Collections.unmodifiableList(mOutcomes);
  }

  /**
   * Gets the outcome descriptor with the given element id.
   */
  public OutcomeDescriptor getOutcomeByElementId(String pOutcomeElementId) {
    return (OutcomeDescriptor)mOutcomesById.get(pOutcomeElementId);
  }

  /**
   * Gets the outcome descriptor with the given name.
   */
  public OutcomeDescriptor getOutcomeByName(String pName) {
    return (OutcomeDescriptor)mOutcomesByName.get(pName);
  }

  //-------------------------------------
  // property: WaitElementId
  //-------------------------------------

  /**
   * Adds a new wait element id for this task and registers it with the
   * parent workflow.
   */
  public void addWaitElementId(String pElementId) {
    mWaitElementIds.add(pElementId);
    if (mWorkflow != null)
      mWorkflow.addTaskElementId(this, pElementId);
    // Drops the cached wait state so the next getWaitState includes the new id.
    mWaitState = null;
  }

  /**
   * Gets a list of wait element ids.
   * @beaninfo description: A list of wait element ids for this task
   */
  public List getWaitElementIds() {
    return Collections.unmodifiableList(mWaitElementIds);
  }

  /**
   * Returns a wait state describing this task.
   */
  public ProcessWaitState getWaitState() {
    if (mWaitState == null) {
      // Builds one ProcessElementInfo per wait element id, in insertion order. With no ids, the
      // array is empty. mWorkflow must be non-null here to supply the process and segment names.
      ProcessElementInfo[] pei = new ProcessElementInfo[mWaitElementIds.size()];
      for (int i = 0; i < mWaitElementIds.size(); i++)
        pei[i] = new ProcessElementInfo((String)mWaitElementIds.get(i), 0);
      mWaitState = new ProcessWaitState(mWorkflow.getProcessName(),
                                        mWorkflow.getSegmentName(),
                                        pei);
    }

    return mWaitState;
  }

  //-------------------------------------
  // property: Subject
  //-------------------------------------

  /**
   * Gets the default subject for this task.
   * @beaninfo description: The default subject for this task
   */
  public AssetDescriptor getSubject() {
    return mSubject;
  }

  /**
   * Sets the Subject property
   * @see #getSubject
   */
  public void setSubject(AssetDescriptor pSubject) {
    mSubject = pSubject;
  }

  //-------------------------------------
  // overloaded java.lang.Object
  //-------------------------------------

  /**
   * Tests two task descriptors for equality.  Two task descriptors are equal
   * if their task element ids are equal and their parent workflows are equal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof TaskDescriptor))
      return false;

    TaskDescriptor td = (TaskDescriptor)o;

    // This side's element id and workflow must be non-null, or a NullPointerException is thrown.
    return mTaskElementId.equals(td.mTaskElementId)
      &&   mWorkflow.equals(td.mWorkflow);
  }

  /**
   * Returns the hash code of the TaskElementId field.
   */
  public int hashCode() {
    // Equal tasks share an element id, so this agrees with equals.
    return mTaskElementId.hashCode();
  }

  /**
   * Returns a debugging view of this task descriptor.
   */
  public String toString() {
    return new StringBuffer()
      .append("[TaskDescriptor: ")          .append(getTaskElementId())
      .append(", name=")                    .append(getName())
      .append(", acl=")                     .append(getAccessControlList() == null ? "null" : getAccessControlList().toString())
      .append(", priority=")                .append(getPriority())
      .append(", assignable=")              .append(isAssignable())
      .append(", outcomes=")                .append(getOutcomes())
      .append(", waitElementIds=")          .append(getWaitElementIds())
      .append(", subject=")                 .append(getSubject())
      .append(']')
      .toString();
  }
}
