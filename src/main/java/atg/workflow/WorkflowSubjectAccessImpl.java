package atg.workflow;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a basic implementation of the WorkflowSubjectAccess interface that 
 * uses the ATG Repository.
 */
public class WorkflowSubjectAccessImpl extends GenericService implements WorkflowSubjectAccess 
{
  /** CLASS VERSION **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowSubjectAccessImpl.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////////////
  //-------------------------------------
  // Constants

  /** 
   * The WorkflowTaskInfo property used to store the name of the workflow 
   * process.
   */
  public static final String PROPERTY_PROCESS_NAME = "processName";

  /** 
   * The WorkflowTaskInfo property used to store the name of the workflow 
   * segment.
   */
  public static final String PROPERTY_SEGMENT_NAME = "segmentName";

  /** 
   * The WorkflowTaskInfo property used to store the task element id.
   */
  public static final String PROPERTY_TASK_ELEMENT_ID = "taskElementId";

  /** 
   * The WorkflowTaskInfo property used to store the access control list 
   * (acl) string.
   */
  public static final String PROPERTY_ACL = "acl";

  /** 
   * The WorkflowTaskInfo property used to store the task priority.
   */
  public static final String PROPERTY_PRIORITY = "priority";

  /** 
   * The WorkflowTaskInfo property used to store the task owner name.
   */
  public static final String PROPERTY_OWNER_NAME = "ownerName";

  /** 
   * The WorkflowTaskInfo property used to store the last actor name.
   */
  public static final String PROPERTY_LAST_ACTOR_NAME = "lastActorName";

  /** 
   * The WorkflowTaskInfo property used to store the last action date.
   */
  public static final String PROPERTY_LAST_ACTION_DATE = "lastActionDate";

  /** 
   * The WorkflowTaskInfo property used to store the last outcome element 
   * id.
   */
  public static final String PROPERTY_LAST_OUTCOME_ELEMENT_ID 
    = "lastOutcomeElementId";

  /** 
   * The default name of the WorkflowTaskInfo property that refers back to the 
   * subject to which the WorkflowTaskInfo applies.
   */
  public static final String PROPERTY_SUBJECT = "subject";


  //-------------------------------------
  // Properties:

  /**
   * This property stores the subject repository.
   */
  MutableRepository mSubjectRepository;
            
  /**
   * This property stores the repository subject type. This is the type of the 
   * subject repository item to which the WorkflowTaskInfo applies
   */
  String mSubjectType;

  /**
   * This property stores the repository type used to hold WorkflowTaskInfo data.
   */
  String mWorkflowTaskInfoType;

  /**
   * This property stores the name of the subject's repository property that 
   * holds the subject's WorkflowTaskInfo's.
   */
  String mSubjectWorkflowTaskInfosProperty;

  /**
   * This property stores the name of the WorkflowTaskInfo's repository property 
   * that holds a reference back to the WorkflowTaskInfo's subject.
   */
  String mWorkflowTaskInfoSubjectProperty = "subject";

  /**
   * This property stores the WorkflowManager service component.
   */
  WorkflowManagerImpl mWorkflowManager;
  

  ///////////////////////////////////////////////////////////////////////////
  // Property accessors:

  //-------------------------------------
  /**
   * returns the subject repository.
   */
  public MutableRepository getSubjectRepository () {
    return mSubjectRepository;
  }

  /**
   * sets the subject repository.
   */
  public void setSubjectRepository (MutableRepository pSubjectRepository) { 
    mSubjectRepository = pSubjectRepository;
  }

  //-------------------------------------
  /**
   * returns the repository subject type.
   */
  public String getSubjectType () {
    return mSubjectType;
  }

  /**
   * sets the repository subject type.
   */
  public void setSubjectType (String pType) { 
    mSubjectType = pType;
  }

  //-------------------------------------
  /**
   * returns the repository type used to hold WorkflowTaskInfo data.
   */
  public String getWorkflowTaskInfoType () {
    return mWorkflowTaskInfoType;
  }

  /**
   * sets the repository type used to hold WorkflowTaskInfo data.
   */
  public void setWorkflowTaskInfoType (String pType) { 
    mWorkflowTaskInfoType = pType;
  }

  //-------------------------------------
  /**
   * returns the name of the subject's repository property that holds the 
   * subject's WorkflowTaskInfo's.
   */
  public String getSubjectWorkflowTaskInfosProperty () {
    return mSubjectWorkflowTaskInfosProperty;
  }

  /**
   * sets the name of the subject's repository property that holds the subject's 
   * WorkflowTaskInfo's.
   */
  public void setSubjectWorkflowTaskInfosProperty (String pProperty) { 
    mSubjectWorkflowTaskInfosProperty = pProperty;
  }

  //-------------------------------------
  /**
   * returns the name of the WorkflowTaskInfo's repository property that holds a 
   * reference back to the WorkflowTaskInfo's subject.
   */
  public String getWorkflowTaskInfoSubjectProperty () {
    return mWorkflowTaskInfoSubjectProperty;
  }

  /**
   * sets the name of the WorkflowTaskInfo's repository property that holds a 
   * reference back to the WorkflowTaskInfo's subject.
   */
  public void setWorkflowTaskInfoSubjectProperty (String pProperty) { 
    mWorkflowTaskInfoSubjectProperty = pProperty;
  }

  //-------------------------------------
  /**
   * returns the WorkflowManager service component.
   */
  public WorkflowManagerImpl getWorkflowManager () {
    return mWorkflowManager;
  }

  /**
   * sets the WorkflowManager service component.
   */
  public void setWorkflowManager (WorkflowManagerImpl pWorkflowManager) { 
    mWorkflowManager = pWorkflowManager;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Internal Methods:

  /**
   * This method retrieves the RepositoryItem managed by the 
   * WorkflowSubjectAccess for a specific subject id.
   *
   * @param pSubjectId The workflow subject id
   */
  RepositoryItem getSubject (String pSubjectId) {
    MutableRepository repository = getSubjectRepository();
    RepositoryItem subject = null;
    try {
      // Both a missing item and a repository error come back as null, so callers cannot tell the
      // two apart; the error is only logged.
      subject = repository.getItem (pSubjectId, getSubjectType());
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError (e);
    }
    return subject;
  }


  /**
   * This method retrieves the WorkflowTaskInfo item associated with a specific 
   * workflow task.
   *
   * @param pSubject A RepositoryItem representing the managed subject.
   * @param pTask The TaskDescriptor used to find the corresponding 
   *   WorkflowTaskInfo 
   */
  RepositoryItem getWorkflowTaskInfo (RepositoryItem pSubject, 
                                      TaskDescriptor pTask)
  {
    // Expects the subject's task-info property to hold a Set of WorkflowTaskInfo items; the set is
    // scanned linearly on every lookup.
    Set workflowTaskInfos = (Set) pSubject.getPropertyValue 
      (getSubjectWorkflowTaskInfosProperty());

    String processName = pTask.getWorkflow().getProcessName();
    String segmentName = pTask.getWorkflow().getSegmentName();
    String taskElementId = pTask.getTaskElementId();
    Iterator i = workflowTaskInfos.iterator();
    while (i.hasNext()) {
      RepositoryItem wti = (RepositoryItem) i.next();
      // The descriptor's values sit on the left of equals, so a stored null property just fails to
      // match instead of throwing. Only the first item matching all three keys is returned.
      if (processName.equals (wti.getPropertyValue (PROPERTY_PROCESS_NAME)) &&
          segmentName.equals (wti.getPropertyValue (PROPERTY_SEGMENT_NAME)) &&
          taskElementId.equals (wti.getPropertyValue 
                                (PROPERTY_TASK_ELEMENT_ID)))
      {
        return wti;
      }
    }
    return null;
  }

  /**
   * This method adds a new WorkflowTaskInfo item to the back end repository 
   * with the supplied state information.
   *
   * @param pSubject A RepositoryItem representing the managed subject.
   * @param pTaskInfo The TaskInfo whose state should be stored.
   */
  void addWorkflowTaskInfo (RepositoryItem pSubject, TaskInfo pTaskInfo) {
    MutableRepository repository = getSubjectRepository();
    WorkflowDescriptor workflow 
      = pTaskInfo.getTaskDescriptor().getWorkflow();
    try {
      // All state fields are copied from the TaskInfo, so a freshly made TaskInfo carrying a
      // single changed value also stores its defaults for the others.
      MutableRepositoryItem wti = repository.createItem 
        (getWorkflowTaskInfoType());
      wti.setPropertyValue (PROPERTY_PROCESS_NAME, 
                            workflow.getProcessName());
      wti.setPropertyValue (PROPERTY_SEGMENT_NAME, 
                            workflow.getSegmentName());
      wti.setPropertyValue (PROPERTY_TASK_ELEMENT_ID, 
                            pTaskInfo.getTaskDescriptor().getTaskElementId());
      wti.setPropertyValue (PROPERTY_ACL, pTaskInfo.getRuntimeAclString());
      // Priority is stored boxed; createTaskInfo reads it back as an Integer.
      wti.setPropertyValue (PROPERTY_PRIORITY, 
                            new Integer (pTaskInfo.getPriority()));
      wti.setPropertyValue (PROPERTY_OWNER_NAME, pTaskInfo.getOwnerName());
      wti.setPropertyValue (PROPERTY_LAST_ACTOR_NAME, 
                            pTaskInfo.getLastActorName());
      wti.setPropertyValue (PROPERTY_LAST_ACTION_DATE, 
                            pTaskInfo.getLastActionDate());
      wti.setPropertyValue (PROPERTY_LAST_OUTCOME_ELEMENT_ID, 
                            pTaskInfo.getLastOutcomeElementId());
      // The back-reference must be set, because createTaskInfo takes the subject id from this
      // property and dereferences it without a null check.
      wti.setPropertyValue (getWorkflowTaskInfoSubjectProperty(), pSubject);
      // A transient subject is not yet in the repository, so its own set is changed in place. A
      // persistent subject has to be fetched for update, changed and written back with updateItem
      // for the new item to be saved.
      if (pSubject.isTransient()) {
        Set workflowTaskInfos = (Set) pSubject.getPropertyValue 
          (getSubjectWorkflowTaskInfosProperty());
        workflowTaskInfos.add (wti);
      } else {
        MutableRepositoryItem mutableSubject = repository.getItemForUpdate 
          (pSubject.getRepositoryId(), getSubjectType());
        Set workflowTaskInfos = (Set) mutableSubject.getPropertyValue 
          (getSubjectWorkflowTaskInfosProperty());
        workflowTaskInfos.add (wti);
        repository.updateItem (mutableSubject);
      }
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError (e);
    }
  }


  /**
   * This method instantiates a new TaskInfo object with state information based 
   * on the supplied WorkflowTaskInfo item.
   *
   * @param pWorkflowTaskInfo The WorkflowTaskInfo item that holds task state 
   *   information.
   * @param pTask The TaskDescriptor for which the TaskInfo is created.
   */
  TaskInfo createTaskInfo (RepositoryItem pWorkflowTaskInfo, 
                           TaskDescriptor pTask) 
  {
    // The factory supplies the defaults; every stored field below then overwrites them.
    TaskInfo taskInfo = TaskInfoFactory.createTaskInfo (pTask, 
                                                       getWorkflowManager());

    taskInfo.setRuntimeAclString 
      ((String) pWorkflowTaskInfo.getPropertyValue (PROPERTY_ACL));
    Integer priority = (Integer) pWorkflowTaskInfo.getPropertyValue 
      (PROPERTY_PRIORITY);
    // A null stored priority leaves the factory's default priority in place rather than unboxing
    // null.
    if (priority != null)
      taskInfo.setPriority (priority);
    taskInfo.setOwnerName 
      ((String) pWorkflowTaskInfo.getPropertyValue (PROPERTY_OWNER_NAME));
    taskInfo.setLastActorName 
      ((String) pWorkflowTaskInfo.getPropertyValue (PROPERTY_LAST_ACTOR_NAME));
    taskInfo.setLastActionDate 
      ((Timestamp) pWorkflowTaskInfo.getPropertyValue 
       (PROPERTY_LAST_ACTION_DATE));
    taskInfo.setLastOutcomeElementId 
      ((String) pWorkflowTaskInfo.getPropertyValue 
       (PROPERTY_LAST_OUTCOME_ELEMENT_ID));

    // The subject id comes from the stored back-reference, not from the caller.
    taskInfo.setSubjectId 
      (((RepositoryItem)pWorkflowTaskInfo.getPropertyValue 
        (getWorkflowTaskInfoSubjectProperty())).getRepositoryId());
    return taskInfo;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Implementation Methods:

  /**
   * This method is responsible for retrieving the subject type for a 
   * workflow subject.  This implementation returns the item descriptor name 
   * of the subject's repository item.
   *
   * @param pSubjectId The workflow subject id associated with the managed 
   *   subject object for which the subject type should be returned.
   * @return the subject type, or null if the subject cannot be found.
   */
  public String getSubjectType (String pSubjectId) {
    try {
      // getSubject already turns repository errors into null, so the catch here only covers
      // getItemDescriptor.
      RepositoryItem subject = getSubject (pSubjectId);
      if (subject == null)
        return null;
      return subject.getItemDescriptor().getItemDescriptorName();
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError (e);
    }
    return null;
  }


  /**
   * This method is responsible for retrieving the TaskInfo associated with a 
   * specific workflow task and subject.
   *
   * @param pSubjectId The workflow subject id.  If the subject or its 
   *   WorkflowTaskInfo for the task cannot be found, null is returned.
   * @param pTask The TaskDescriptor used to find the corresponding 
   *   WorkflowTaskInfo
   */
  public TaskInfo getTaskInfo (String pSubjectId, TaskDescriptor pTask) {
    RepositoryItem subject = getSubject (pSubjectId);
    if (subject == null)
      return null;
    RepositoryItem wti = getWorkflowTaskInfo (subject, pTask);
    if (wti != null)
      return createTaskInfo (wti, pTask);
    return null;
  }


  /**
   * This method is responsible for retrieving a map of TaskDescriptor to 
   * TaskInfo pairs associated with tasks from a specific workflow and subject.
   *
   * @param pSubjectId The workflow subject id
   * @param pWorkflow The workflow whose TaskDescriptor/TaskInfo's (for the 
   *   supplied subjectId) should be returned.
   */
  public Map getTaskInfoMap (String pSubjectId, WorkflowDescriptor pWorkflow) {
    RepositoryItem subject = getSubject (pSubjectId);
    if (subject == null)
      return Collections.EMPTY_MAP;

    Set workflowTaskInfos = (Set) subject.getPropertyValue 
      (getSubjectWorkflowTaskInfosProperty());
    if (workflowTaskInfos == null)
      return Collections.EMPTY_MAP;

    Map result = new HashMap();
    String processName = pWorkflow.getProcessName();
    String segmentName = pWorkflow.getSegmentName();
    Iterator i = workflowTaskInfos.iterator();
    while (i.hasNext()) {
      RepositoryItem wti = (RepositoryItem) i.next();
      // Only process and segment are compared; each match is then resolved to a task by its
      // element id.
      if (processName.equals (wti.getPropertyValue (PROPERTY_PROCESS_NAME)) &&
          segmentName.equals (wti.getPropertyValue (PROPERTY_SEGMENT_NAME)))
      {
        TaskDescriptor task = pWorkflow.getTaskByElementId 
          ((String) wti.getPropertyValue (PROPERTY_TASK_ELEMENT_ID));
        // A stored element id that no longer names a task in this workflow returns null and is
        // skipped. Keys are TaskDescriptors, so two stored items for the same task leave only the
        // last one seen.
        if (task != null)
          result.put (task, createTaskInfo (wti, task));
      }
    }
    return result;
  }


  /**
   * This method is responsible for changing the access control list (ACL) 
   * string associated with a workflow task.
   *
   * @param pSubjectId The workflow subject id.  If the task is not already 
   *   tracked for the subject, a WorkflowTaskInfo will be added.
   * @param pTask The TaskDescriptor to which the supplied ACL string should 
   *   apply
   * @param pAclString The new runtime ACL string settings for the specified 
   *   task.
   */
  public void setTaskAccessControlList (String pSubjectId,
                                        TaskDescriptor pTask, 
                                        String pAclString) 
  {
    RepositoryItem subject = getSubject (pSubjectId);
    if (subject == null)
      return;
    RepositoryItem wti = getWorkflowTaskInfo (subject, pTask);
    if (wti != null) {
      boolean transientWti = wti.isTransient();
      MutableRepository repository = getSubjectRepository();
      try {
        // A transient item is edited in place and needs no update call. A persistent one must be
        // fetched as a mutable copy and written back with updateItem.
        MutableRepositoryItem mutableWti = transientWti
          ? (MutableRepositoryItem) wti
          : repository.getItemForUpdate (wti.getRepositoryId(), 
                                         getWorkflowTaskInfoType());
        mutableWti.setPropertyValue (PROPERTY_ACL, pAclString);
        if (! transientWti)
          repository.updateItem (mutableWti);
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError (e);
      }
    } else {
      // No stored record yet, so one is created that holds the new ACL and factory defaults for
      // every other field.
      TaskInfo taskInfo = TaskInfoFactory.createTaskInfo 
        (pTask, getWorkflowManager());
      taskInfo.setRuntimeAclString (pAclString);
      addWorkflowTaskInfo (subject, taskInfo);
    }
  }


  /**
   * This method is responsible for setting the priority for a workflow task.
   *
   * @param pSubjectId The workflow subject id.  If the task is not already 
   *   tracked for the subject, a WorkflowTaskInfo will be added.
   * @param pTask The TaskDescriptor associated with the task for which the 
   *   supplied priority should apply
   * @param pPriority The new priority setting for the specified task.
   */
  public void setTaskPriority (String pSubjectId, 
                               TaskDescriptor pTask, 
                               int pPriority) 
  {
    RepositoryItem subject = getSubject (pSubjectId);
    if (subject == null)
      return;
    RepositoryItem wti = getWorkflowTaskInfo (subject, pTask);
    if (wti != null) {
      boolean transientWti = wti.isTransient();
      MutableRepository repository = getSubjectRepository();
      try {
        MutableRepositoryItem mutableWti = transientWti
          ? (MutableRepositoryItem) wti
          : repository.getItemForUpdate (wti.getRepositoryId(), 
                                         getWorkflowTaskInfoType());
        mutableWti.setPropertyValue (PROPERTY_PRIORITY, 
                                     new Integer (pPriority));
        if (! transientWti)
          repository.updateItem (mutableWti);
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError (e);
      }
    } else {
      // No stored record yet, so one is created that holds this priority and factory defaults for
      // every other field.
      TaskInfo taskInfo = TaskInfoFactory.createTaskInfo 
        (pTask, getWorkflowManager());
      taskInfo.setPriority (pPriority);
      addWorkflowTaskInfo (subject, taskInfo);
    }
  }


  /**
   * This method is responsible for setting the owner for a workflow task.
   *
   * @param pSubjectId The workflow subject id.  If the task is not already 
   *   tracked for the subject, a WorkflowTaskInfo will be added.
   * @param pTask The TaskDescriptor associated with the task for which the 
   *   supplied ownerName should apply
   * @param pOwnerName The owner to which the specified task should be assigned.
   * @param pEnsureCurrentOwner If this parameter is set to true then the 
   *   task's current owner must match pCurrentOwnerName for the new owner 
   *   to be applied.
   * @param pCurrentOwnerName The current owner of the specified task.
   * @return false if the subject cannot be found, the current owner does 
   *   not match or the stored task record cannot be updated, true otherwise.
   */
  public boolean setTaskOwner (String pSubjectId,
                               TaskDescriptor pTask, 
                               String pOwnerName, 
                               boolean pEnsureCurrentOwner, 
                               String pCurrentOwnerName) 
  {
    RepositoryItem subject = getSubject (pSubjectId);
    if (subject == null)
      return false;
    RepositoryItem wti = getWorkflowTaskInfo (subject, pTask);
    if (wti != null) {
      boolean transientWti = wti.isTransient();
      MutableRepository repository = getSubjectRepository();
      try {
        MutableRepositoryItem mutableWti = transientWti
          ? (MutableRepositoryItem) wti
          : repository.getItemForUpdate (wti.getRepositoryId(), 
                                         getWorkflowTaskInfoType());
        // The owner is read from the item being updated, so the check and the write act on the
        // same copy.
        if (pEnsureCurrentOwner) {
          Object currentValue =
            mutableWti.getPropertyValue (PROPERTY_OWNER_NAME);
          // The owner changes only when both values are null or both are equal. With
          // pCurrentOwnerName "ownerA", a stored null owner fails, and so does a stored "ownerB".
          // With pCurrentOwnerName null, a stored "ownerA" fails.
          if ((currentValue != null || pCurrentOwnerName != null) &&
              (currentValue == null || pCurrentOwnerName == null ||
               ! currentValue.equals (pCurrentOwnerName)))
          {
            return false;
          }
        }
        mutableWti.setPropertyValue (PROPERTY_OWNER_NAME, pOwnerName);
        if (! transientWti)
          repository.updateItem (mutableWti);
        return true;
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError (e);
        return false;
      }
    } else {
      // With no stored record the task is treated as unowned, so a non-null expected owner cannot
      // match.
      if (pEnsureCurrentOwner && pCurrentOwnerName != null)
        return false;
      TaskInfo taskInfo = TaskInfoFactory.createTaskInfo 
        (pTask, getWorkflowManager());
      taskInfo.setOwnerName (pOwnerName);
      addWorkflowTaskInfo (subject, taskInfo);
    }
    return true;
  }


  /**
   * This method records the last outcome fired for a workflow task and some 
   * additional information about the circumstances surrounding the outcome.
   *
   * @param pSubjectId The workflow subject id.  If the task is not already 
   *   tracked for the subject, a WorkflowTaskInfo will be added.
   * @param pOutcome The OutcomeDescriptor identifying the outcome that was 
   *   fired off for a workflow task
   * @param pLastActorName The user or process name that fired off the 
   *   specified outcome for the corresponding workflow task.
   * @param pLastActionDate The date when the specified outcome was fired off 
   *   for a workflow task.
   */
  public void recordTaskOutcome (String pSubjectId,
                                 OutcomeDescriptor pOutcome, 
                                 String pLastActorName, 
                                 Timestamp pLastActionDate) 
  {
    RepositoryItem subject = getSubject (pSubjectId);
    if (subject == null)
      return;
    // The task record is found through the outcome's task, so outcomes of one task share a single
    // record.
    RepositoryItem wti = getWorkflowTaskInfo (subject, pOutcome.getTask());
    if (wti != null) {
      boolean transientWti = wti.isTransient();
      MutableRepository repository = getSubjectRepository();
      try {
        MutableRepositoryItem mutableWti = transientWti
          ? (MutableRepositoryItem) wti
          : repository.getItemForUpdate (wti.getRepositoryId(), 
                                         getWorkflowTaskInfoType());
        mutableWti.setPropertyValue (PROPERTY_LAST_ACTOR_NAME, pLastActorName);
        mutableWti.setPropertyValue (PROPERTY_LAST_ACTION_DATE, 
                                     pLastActionDate);
        mutableWti.setPropertyValue (PROPERTY_LAST_OUTCOME_ELEMENT_ID, 
                                     pOutcome.getOutcomeElementId());
        if (! transientWti)
          repository.updateItem (mutableWti);
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError (e);
      }
    } else {
      // No stored record yet, so one is created that holds the outcome details and factory
      // defaults for ACL, priority and owner.
      TaskInfo taskInfo = TaskInfoFactory.createTaskInfo 
        (pOutcome.getTask(), getWorkflowManager());
      taskInfo.setLastActorName (pLastActorName);
      taskInfo.setLastActionDate (pLastActionDate);
      taskInfo.setLastOutcomeElementId (pOutcome.getOutcomeElementId());
      addWorkflowTaskInfo (subject, taskInfo);
    }
  }


} // WorkflowSubjectAccessImpl
