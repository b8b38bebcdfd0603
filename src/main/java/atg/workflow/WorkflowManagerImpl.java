package atg.workflow;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.process.ProcessElementInfo;
import atg.process.ProcessException;
import atg.process.ProcessInstanceInfo;
import atg.process.ProcessManager;
import atg.process.ProcessWaitState;
import atg.security.AliasedPersona;
import atg.security.Persona;
import atg.security.User;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.process.WorkflowDefinitionRegistry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The primary workflow system interface.  This provides a global entry-point
 * for accessing the workflow system.
 */
public class WorkflowManagerImpl
  extends GenericService
  implements WorkflowManager
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowManagerImpl.java#2 $$Change: 651448 $";

  /**
   * Name of resource bundle from which to obtain messages
   */
  static final String RESOURCE_NAME = "atg.workflow.WorkflowResources";

  /**
   * Resource bundle from which to obtain messages
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  // property: ProcessManager
  /**
   * Interface to the process manager used by the workflow system.
   */
  ProcessManager mProcessManager;

  // property: UserAuthority
  /**
   * Interface to the userdirectories versoin of the service that handles translations between Persona and DirectoryPrincipal.
   */
  UserDirectoryUserAuthority mUserAuthority;


  // property: DefinitionRegistry
  /**
   * Access object for workflow definitions.
   */
  WorkflowDefinitionRegistry mDefinitionRegistry;


  // property: WorkflowMessageSource
  /**
   * Access for message source to use.
   */
  WorkflowMessageSource mWorkflowMessageSource;


  // property: WorkflowSubjectAccess
  /**
   * Access to workflow subject information.
   */
  WorkflowSubjectAccess mWorkflowSubjectAccess;


  /**
   * Default constructor.
   */
  public WorkflowManagerImpl()
  {
  } // WorkflowManagerImpl()


  //-----------------------------------------------------------------------------
  // method: getAllTasks
  //-----------------------------------------------------------------------------

  /**
   * Returns a collection of task objects representing workflow tasks
   * for a particular subject.  This operates on all workflows in the
   * system, reasonable user interface implementations likely will
   * restrict the call to a particular process and segment.
   *
   * @param pSubjectId Key to use to look up associated subject information
   * @param pQueryOptions Options that control the characteristics of the result collection
   * @return a collection of task objects representing workflow tasks
   **/
  public Collection getAllTasks(String pSubjectId, TaskQueryOptions pQueryOptions)
    throws WorkflowException
  {
    String processName = null;
    String segmentName = null;
    String[] taskElementIds = null;
    Comparator sorter = null;
    // The options are nested. The segment name is read only when a process name is given, and the
    // task ids only when both are given. A segment or ids without a process are ignored.
    if (pQueryOptions != null)
    {
      processName = pQueryOptions.getProcessName();
      if (processName != null)
      {
        segmentName = pQueryOptions.getSegmentName();
        if (segmentName != null)
        {
          taskElementIds = pQueryOptions.getTaskElementIds();
        }
      }

      sorter = pQueryOptions.getSorter();
    }

    ProcessManager pm = getProcessManager();
    List result = new ArrayList();

    try
    {
      // Without a process name, every instance for the subject is used. Otherwise the query is
      // narrowed to that process and segment.
      Collection instances = (processName == null ?
        pm.getProcessInstanceInfos(pSubjectId) :
        pm.getProcessInstanceInfos(pSubjectId, processName,
                                   segmentName));
      if (instances != null) 
      {
        for (Iterator j = instances.iterator(); j.hasNext();)
        {
          ProcessInstanceInfo pii = (ProcessInstanceInfo)j.next();
          WorkflowDescriptor workflow =
            getDefinitionRegistry().getWorkflowDescriptor(pii);
          // The map is keyed by TaskDescriptor. Its values may be null for tasks that have no
          // stored info yet.
          Map taskInfoMap = getTaskInfoMap(pSubjectId, workflow);

          //---------------------------------------------------------------------------
          // Add TaskInfo objects for the selected tasks: all tasks in presentation
          // order if no task element ids were specified.
          //---------------------------------------------------------------------------

          List tasks = null;
          if (taskElementIds == null)
          {
            tasks = workflow.getTasks();
          }
          else
          {
            tasks = new ArrayList();
            // Ids that match no task are logged and skipped. Repeated ids add the same TaskInfo
            // more than once.
            for (int k = 0; k < taskElementIds.length; k++)
            {
              TaskDescriptor task = workflow.getTaskByElementId(taskElementIds[k]);
              if (task != null)
              {
                tasks.add(task);
              }
              else if (isLoggingError())
              {
                Object[] args = { taskElementIds[k] };
                logError(ResourceUtils.getMsgResource("workflowManagerInvalidTaskElementId",
                                               RESOURCE_NAME, sResourceBundle,
                                               args));
              }
            }
          }

          for (Iterator k = tasks.iterator(); k.hasNext();) 
          {
            TaskDescriptor task = (TaskDescriptor)k.next();
            TaskInfo taskInfo = (TaskInfo)taskInfoMap.get(task);
            if (taskInfo == null)
            {
              // The new TaskInfo is stored back in the map. This lets the marking pass below find
              // and activate the same object that was put in the result.
              taskInfo = TaskInfoFactory.createTaskInfo(task, this);
              taskInfo.setSubjectId(pSubjectId);
              taskInfoMap.put(task, taskInfo);
            }
            result.add(taskInfo);
          } // for (each task)

          //---------------------------------------------------------------------------
          // Mark the tasks of the active elements as active.
          //---------------------------------------------------------------------------
          ProcessElementInfo[] pei = pii.getElementInfos();
          // Marking runs after the result is filled and changes objects already in it. An active
          // outcome element marks its owning task, because outcome ids map to tasks.
          for (int k = 0; ((pei != null) && (k < pei.length)); k++)
          {
            TaskDescriptor task = workflow.getTaskByElementId(pei[k].getElementId());
            if (task != null) {
              TaskInfo taskInfo = (TaskInfo)taskInfoMap.get(task);
              // A task that is active but was not selected by taskElementIds has no map entry, so
              // it stays unmarked.
              if (taskInfo != null)
                taskInfo.setActive(true);
            } // if (task found)
          } // for (each element info)
        } // for (each process instance)
      } // if (instances != null)
    } // try
    catch (ProcessException exc)
    {
      // The ProcessException is logged and not rethrown. Tasks gathered before the failure are
      // still sorted and returned.
      if (isLoggingError())
      {
        Object[] args = { pSubjectId };
        logError(ResourceUtils.getMsgResource("workflowManagerSubjectInfoException",
                                       RESOURCE_NAME, sResourceBundle,
                                       args), exc);
      }
    }

    //---------------------------------------------------------------------------
    // Sort the result list according to the passed comparator.
    //---------------------------------------------------------------------------
    if (!result.isEmpty()) 
    {
      // With no sorter, natural ordering is used. Collections.sort then requires the elements to
      // be Comparable.
      if (sorter == null) 
        Collections.sort(result);
      else
        Collections.sort(result, sorter);
    }

    return result;
  } // getAllTasks()


  //-----------------------------------------------------------------------------
  // method: getActiveTasks
  //-----------------------------------------------------------------------------

  /**
   * Returns a collection of task objects for the active tasks.  This operates
   * across all processes and segments in the system.
   *
   * @param pQueryOptions Options that control the characteristics of the result collection
   * @return a collection of task objects for the active tasks
   **/
  public Collection getActiveTasks(TaskQueryOptions pQueryOptions)
    throws WorkflowException
  {
    //---------------------------------------------------------------------------
    // Pull options out of the query options, supplying defaults if they were not provided.
    //---------------------------------------------------------------------------
    String processName = null;
    String segmentName = null;
    String[] taskElementIds = null;
    Comparator sorter = null;
    // The same nesting of options as in getAllTasks applies here.
    if (pQueryOptions != null)
    {
      processName = pQueryOptions.getProcessName();
      if (processName != null)
      {
        segmentName = pQueryOptions.getSegmentName();
        if (segmentName != null)
        {
          taskElementIds = pQueryOptions.getTaskElementIds();
        }
      }

      sorter = pQueryOptions.getSorter();
    }

    ProcessManager pm = getProcessManager();
    List result = new ArrayList();

    try
    {
      //---------------------------------------------------------------------------
      // Compute the collection of ProcessInstanceInfo objects to operate upon.
      //---------------------------------------------------------------------------
      Collection instances = null;
      // There are three query shapes: all instances, one process and segment, or only instances
      // waiting at the wait states of the given tasks.
      if (processName == null)
      {
        instances = pm.getProcessInstanceInfos(true, false);
      }
      else if (taskElementIds == null)
      {
        instances = pm.getProcessInstanceInfos(processName, segmentName, true, false);
      }
      else
      {
        // Unknown task ids are dropped. An unknown segment yields an empty array rather than null.
        ProcessWaitState[] waitStates = getProcessWaitStates(processName, segmentName,
                                                             taskElementIds);
        instances = pm.getProcessInstanceInfos(waitStates, true, false);
      } // else

      addActiveTasks(result, instances);
    } // try
    catch (ProcessException exc)
    {
      // The failure is logged and swallowed, and whatever was collected is returned.
      if (isLoggingError())
      {
        logError(ResourceUtils.getMsgResource("workflowManagerInfoException",
                                       RESOURCE_NAME, sResourceBundle), exc);
      }
    }

    //---------------------------------------------------------------------------
    // Sort the result list according to the passed comparator.
    //---------------------------------------------------------------------------
    if (!result.isEmpty()) 
    {
      if (sorter == null) 
        Collections.sort(result);
      else
        Collections.sort(result, sorter);
    }

    return result;
  } // getActiveTasks(pQueryOptions)


  //-----------------------------------------------------------------------------
  // method: getActiveTasks
  //-----------------------------------------------------------------------------

  /**
   * Returns a collection of task objects for the active tasks of a particular
   * subject.
   *
   * @param pSubjectId Key to use to look up associated subject information
   * @param pQueryOptions Options that control the characteristics of the result collection
   * @return a collection of task objects for the active tasks
   **/
  public Collection getActiveTasks(String pSubjectId, TaskQueryOptions pQueryOptions)
    throws WorkflowException
  {
    //---------------------------------------------------------------------------
    // Pull options out of the query options, supplying defaults if they were not provided.
    //---------------------------------------------------------------------------
    String processName = null;
    String segmentName = null;
    String[] taskElementIds = null;
    Comparator sorter = null;
    if (pQueryOptions != null)
    {
      processName = pQueryOptions.getProcessName();
      if (processName != null)
      {
        segmentName = pQueryOptions.getSegmentName();
        if (segmentName != null)
        {
          taskElementIds = pQueryOptions.getTaskElementIds();
        }
      }

      sorter = pQueryOptions.getSorter();
    }

    ProcessManager pm = getProcessManager();
    List result = new ArrayList();

    try
    {
      Collection instances = null;
      // These are the same three shapes as in getActiveTasks(TaskQueryOptions), restricted to one
      // subject.
      if (processName == null)
      {
        instances = pm.getProcessInstanceInfos(pSubjectId);
      }
      else if (taskElementIds == null)
      {
        instances = pm.getProcessInstanceInfos(pSubjectId, processName, segmentName);
      }
      else
      {
        ProcessWaitState[] waitStates = getProcessWaitStates(processName, segmentName,
                                                             taskElementIds);
        instances = pm.getProcessInstanceInfos(pSubjectId, waitStates);
      } // else

      addActiveTasks(result, instances);
    } // try
    catch (ProcessException exc) 
    {
      // The failure is swallowed, and the caller sees only the tasks collected so far.
      if (isLoggingError())
      {
        Object[] args = { pSubjectId };
        logError(ResourceUtils.getMsgResource("workflowManagerSubjectInfoException",
                                       RESOURCE_NAME, sResourceBundle,
                                       args), exc);
      }
    }

    //---------------------------------------------------------------------------
    // Sort the result list according to the passed comparator.
    //---------------------------------------------------------------------------
    if (!result.isEmpty()) 
    {
      if (sorter == null) 
        Collections.sort(result);
      else
        Collections.sort(result, sorter);
    }

    return result;
  } // getActiveTasks(pSubjectId, pQueryOptions)


  //-----------------------------------------------------------------------------
  // method: getWorkflowDescriptor
  //-----------------------------------------------------------------------------

  /**
   * Returns the descriptor for a particular workflow segment.
   *
   * @param pProcessName The process name of the workflow segment
   * @param pSegmentName The name of the process segment for which this descriptor is being generated
   * @return the descriptor for a particular workflow segment
   **/
  public WorkflowDescriptor getWorkflowDescriptor(String pProcessName, String pSegmentName)
  {
    // There is no null check. A process and segment the registry does not know about return
    // whatever the registry returns.
    return (getDefinitionRegistry().getWorkflowDescriptor(pProcessName, pSegmentName));
  } // getWorkflowDescriptor
  

  //-----------------------------------------------------------------------------
  // method: getWorkflowView(User)
  //-----------------------------------------------------------------------------

  /**
   * Returns a view onto the workflow system for a particular user.  The
   * contents of the view are restricted to those resources for which
   * the user has access.
   *
   * @param pUser user object to use
   * @return a view onto the workflow system for a particular user
   **/
  public WorkflowView getWorkflowView(User pUser) {
    return(WorkflowViewFactory.createWorkflowView(pUser, this));
  }


  //-----------------------------------------------------------------------------
  // method: getWorkflowView(Persona)
  //-----------------------------------------------------------------------------

  /**
   * Returns a view onto the workflow system for a particular persona.  The
   * contents of the view are restricted to those resources for which
   * the persona is the current persona.  This can be used for working with
   * workflow data for users which are not currently logged in.
   *
   * @param pPersona persona object to use
   * @return a view onto the workflow system for a particular persona
   **/
  public WorkflowView getWorkflowView(Persona pPersona) {
    return(WorkflowViewFactory.createWorkflowView(pPersona, this));
  }


  //-----------------------------------------------------------------------------
  // method: getGlobalWorkflowView()
  //-----------------------------------------------------------------------------

  /**
   * Returns a global, uncredentialed view onto the workflow system.  This
   * can be used to access global (as opposed to per-user) information,
   * such as asset monitoring.
   *
   * @return a global, uncredentialled view onto the workflow system
   **/
  public WorkflowView getGlobalWorkflowView() {
    return(WorkflowViewFactory.createGlobalWorkflowView(this));
  }


  //-----------------------------------------------------------------------------
  // method: getProcessManager
  //-----------------------------------------------------------------------------

  /**
   * Returns an interface to the embedded process manager.  The
   * process manager may be used for inspecting and administering the
   * underlying processes that drive the workflow system.
   *
   * @return an interface to the embedded process manager
   **/
  public ProcessManager getProcessManager()
  {
    return mProcessManager;
  } // getProcessManager()


  //-----------------------------------------------------------------------------
  // method: getSubjectType (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Given a subject ID, determine the subject's type name from
   * the subject repository.
   *
   * @param pSubjectId Key to use to look up associated subject information
   * @return the repository item type name for the given subject.
   */
  String getSubjectType(String pSubjectId)
  {
    // The subject-state helpers below only delegate. All per-subject task data is read and written
    // through WorkflowSubjectAccess.
    return getWorkflowSubjectAccess().getSubjectType(pSubjectId);
  } // getSubjectType(property: WorkflowSubjectAccess)


  //-----------------------------------------------------------------------------
  // method: getTaskInfo (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Return a TaskInfo object for the given task descriptor.
   *
   * @param pSubjectId Key to use to look up associated subject information
   * @param pTask task in question
   * @return the info.
   */
  TaskInfo getTaskInfo(String pSubjectId, TaskDescriptor pTask)
  {
    return getWorkflowSubjectAccess().getTaskInfo(pSubjectId, pTask);
  } // getTaskInfo(property: WorkflowSubjectAccess)


  //-----------------------------------------------------------------------------
  // method: getTaskInfoMap (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Return a map containing entries for the tasks in a particular
   * workflow (specified through the WorkflowDescriptor).  Each entry of the
   * map is keyed by a TaskDescriptor and contains a TaskInfo object or null.
   *
   * @param pSubjectId Key to use to look up associated subject information
   * @param pWorkflow Descriptor for the workflow
   * @return the map
   */
  Map getTaskInfoMap(String pSubjectId, WorkflowDescriptor pWorkflow)
  {
    return getWorkflowSubjectAccess().getTaskInfoMap(pSubjectId, pWorkflow);
  } // getTaskInfoMap()


  //-----------------------------------------------------------------------------
  // method: setTaskAccessControlList (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Sets the access controls for the given task descriptor.
   *
   * @param pSubjectId Key to use to set access control for subject information
   * @param pTask Task to set access control for
   * @param pAclString new access control
   */
  void setTaskAccessControlList(String pSubjectId, TaskDescriptor pTask, String pAclString)
  {
    getWorkflowSubjectAccess().setTaskAccessControlList(pSubjectId, pTask, pAclString);
  } // setTaskAccessControlList()


  //-----------------------------------------------------------------------------
  // method: setTaskPriority (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Sets the priority for the given task.
   *
   * @param pSubjectId Key to use to set priority for subject information
   * @param pTask Task to set priority for
   * @param pPriority new priority
   */
  void setTaskPriority(String pSubjectId, TaskDescriptor pTask, int pPriority)
  {
    getWorkflowSubjectAccess().setTaskPriority(pSubjectId, pTask, pPriority);
  } // setTaskPriority()


  //-----------------------------------------------------------------------------
  // method: setTaskOwner (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Sets the task's owner and returns a flag indicating whether the owner was
   * changed.
   *
   * @param pSubjectId Key to use to set owner for subject information
   * @param pTask Task to set owner for
   * @param pOwnerName owner name (Persona) to set
   * @param pEnsureCurrentOwner if true, task owner will be set only if the current owner equals pCurrentOwnerName.
   * @param pCurrentOwnerName expected current owner name (Persona) of the task, only used if pEnsureCurrentOwner is true.
   */
  boolean setTaskOwner(String pSubjectId, TaskDescriptor pTask, String pOwnerName,
                       boolean pEnsureCurrentOwner, String pCurrentOwnerName)
  {
    // The return value comes from WorkflowSubjectAccess. When pEnsureCurrentOwner is true, the
    // owner is set only if the current owner matches pCurrentOwnerName.
    return getWorkflowSubjectAccess().setTaskOwner(pSubjectId, pTask, pOwnerName,
                                                   pEnsureCurrentOwner, pCurrentOwnerName);
  } // setTaskOwner()


  //-----------------------------------------------------------------------------
  // method: recordTaskOutcome (property: WorkflowSubjectAccess)
  //-----------------------------------------------------------------------------

  /**
   * Records an outcome for a task.
   *
   * @param pSubjectId The id of the subject object
   * @param pOutcome The outcome descriptor
   * @param pLastActorName Identifies the party responsible for this transition
   * @param pLastActionDate The date of this transition
   */
  void recordTaskOutcome(String pSubjectId, OutcomeDescriptor pOutcome,
                         String pLastActorName, Timestamp pLastActionDate)
  {
    getWorkflowSubjectAccess().recordTaskOutcome(pSubjectId, pOutcome,
                                                 pLastActorName, pLastActionDate);
  } // recordTaskOutcome()


  /**
   * Given a process name, a segment name and a collection of task element IDs
   * by which a workflow is described, return the collection of ProcessWaitState
   * objects corresponding to the names.
   *
   * @param pProcessName name of the process
   * @param pSegmentName workflow segment
   * @param pTaskElementIds element IDs
   * @return an array of process wait states
   */
  ProcessWaitState[] getProcessWaitStates(String pProcessName, String pSegmentName,
                                          String[] pTaskElementIds)
  {
    // The result is never null. It is empty when the segment is unknown or no id matches.
    List waitStates = new ArrayList();
    WorkflowDescriptor workflow = getWorkflowDescriptor(pProcessName, pSegmentName);
    if (workflow == null) {
      if (isLoggingError())
      {
        Object[] args = { pProcessName, pSegmentName };
        logError(ResourceUtils.getMsgResource("workflowManagerUnknownWorkflowSegment",
                                       RESOURCE_NAME, sResourceBundle,
                                       args));
      }
    }
    else
    {
      // The output order follows pTaskElementIds. Two ids for the same task, such as a task id and
      // one of its outcome ids, add its wait state twice.
      for (int i = 0; i < pTaskElementIds.length; i++) {
        TaskDescriptor task = workflow.getTaskByElementId(pTaskElementIds[i]);
        if (task != null) {
          waitStates.add(task.getWaitState());
        }
        else if (isLoggingError())
        {
          Object[] args = { pTaskElementIds[i] };
          logError(ResourceUtils.getMsgResource("workflowManagerInvalidTaskElementId",
                                         RESOURCE_NAME, sResourceBundle,
                                         args));
        }
      }
    }

    return (ProcessWaitState[]) waitStates.toArray(new ProcessWaitState[waitStates.size()]);
  } // getProcessWaitStates


  //-----------------------------------------------------------------------------
  // method: addActiveTasks
  //-----------------------------------------------------------------------------

  /**
   * Add the active tasks on all process instances in pProcessInstances to the
   * collection pResult.
   *
   * @param pResult result collection to populate
   * @param pProcessInstances collection of process instances
   */
  void addActiveTasks(Collection pResult, Collection pProcessInstances)
  {
    // A null collection adds nothing.
    if (pProcessInstances == null)
      return;

    for (Iterator j = pProcessInstances.iterator(); j.hasNext();) {
      ProcessInstanceInfo pii = (ProcessInstanceInfo)j.next();
      addActiveTasks(pResult, pii);
    }
  } // addActiveTasks(pResult, pProcessInstances)


  //-----------------------------------------------------------------------------
  // method: addActiveTasks
  //-----------------------------------------------------------------------------

  /**
   * Add the active tasks on the process instance pProcessInstance to the
   * collection pResult.
   *
   * @param pResult result collection to populate
   * @param pProcessInstance the process instance
   */
  void addActiveTasks(Collection pResult, ProcessInstanceInfo pProcessInstance)
  {
    WorkflowDescriptor workflow =
      getDefinitionRegistry().getWorkflowDescriptor(pProcessInstance);
    String subjectId = pProcessInstance.getSubjectId();
    Map taskInfoMap = getTaskInfoMap(subjectId, workflow);
    // Several active elements can resolve to one descriptor, such as a task and one of its
    // outcomes. This set keeps each task from being added more than once per instance.
    Set processedTasks = new HashSet();

    ProcessElementInfo[] pei = pProcessInstance.getElementInfos();
    for (int k = 0; ((pei != null) && (k < pei.length)); k++)
    {
      TaskDescriptor task = workflow.getTaskByElementId(pei[k].getElementId());
      if ((task != null) && (!processedTasks.contains(task))) {
        TaskInfo taskInfo = (TaskInfo)taskInfoMap.get(task);
        // A TaskInfo created here is not put back into taskInfoMap. Only the result collection
        // holds it.
        if (taskInfo == null)
        {
          taskInfo = TaskInfoFactory.createTaskInfo(task, this);
          taskInfo.setSubjectId(subjectId);
        }

        // This sets the flag on the object taken from taskInfoMap when one exists.
        taskInfo.setActive(true);
        pResult.add(taskInfo);
      } // if (task found)

      // This runs even when task is null. HashSet accepts null, so the check above is unaffected.
      processedTasks.add(task);
    }
  } // addActiveTasks(pResult, pProcessInstance)


  /**
   * Convert a persona name to a DirectoryPrincipal.
   */
  public DirectoryPrincipal getDirectoryPrincipal(String pPersonaName)
  {
    UserDirectoryUserAuthority udua = getUserDirectoryUserAuthority();
    // The lookup goes from name to Persona, then from Persona to principal. Both steps depend on
    // the configured UserDirectoryUserAuthority.
    return udua.getPrincipalForPersona(udua.getPersona(pPersonaName));
  }

  /**
   * Convert a DirectoryPrincipal to a persona name.
   */
  public String getPersonaName(DirectoryPrincipal pDirectoryPrincipal)
  {
    UserDirectoryUserAuthority udua = getUserDirectoryUserAuthority();
    // Unaliasing makes the returned name that of the underlying persona, not the alias.
    return AliasedPersona.unalias(udua.getPersonaForPrincipal(pDirectoryPrincipal)).getName();
  }


  //---------------------------------------------------------------------------
  // Property accessors
  //---------------------------------------------------------------------------

  /**
   * Sets the interface to the process manager.
   *
   * @param pProcessManager the process manager
   * @see #getProcessManager
   **/
  public void setProcessManager(ProcessManager pProcessManager)
  {
    mProcessManager = pProcessManager;
  } // setProcessManager()


  /**
   * Sets the access object for workflow definitions.
   *
   * @param pDefinitionRegistry component to use to provide unmarshalled
   * workflow definitions to the system.
   **/
  public void setDefinitionRegistry(WorkflowDefinitionRegistry pDefinitionRegistry)
  {
    mDefinitionRegistry = pDefinitionRegistry;
  } // setDefinitionRegistry()

  /**
   * Returns the access object for workflow definitions.
   *
   * @return component to use to provide unmarshalled
   * workflow definitions to the system.
   */
  public WorkflowDefinitionRegistry getDefinitionRegistry()
  { return mDefinitionRegistry; }
  

  /**
   * Sets the access object for message source to use.
   *
   * @param pWorkflowMessageSource message source trigger information
   **/
  public void setWorkflowMessageSource(WorkflowMessageSource pWorkflowMessageSource)
  {
    mWorkflowMessageSource = pWorkflowMessageSource;
  } // setWorkflowMessageSource()

  /**
   * Returns the access object for message source to use.
   *
   * @return message source trigger information
   */
  public WorkflowMessageSource getWorkflowMessageSource()
  { return mWorkflowMessageSource; }
  

  /**
   * Sets the access object for workflow subject information; this implements
   * generic mechanism to track workflow states per subject.
   *
   * @param pWorkflowSubjectAccess workflow subject info access
   **/
  public void setWorkflowSubjectAccess(WorkflowSubjectAccess pWorkflowSubjectAccess)
  {
    mWorkflowSubjectAccess = pWorkflowSubjectAccess;
  } // setWorkflowSubjectAccess()

  /**
   * Returns the access object for workflow subject information; this implements
   * generic mechanism to track workflow states per subject.
   *
   * @return workflow subject info access
   */
  public WorkflowSubjectAccess getWorkflowSubjectAccess()
  { return mWorkflowSubjectAccess; }
  

  /**
   * Sets the userdirectories userAuthority component to use to provide Persona-
   * to-DirectoryPrincipal resolution.
   *
   * @param pUserAuthority userdirectories-based UserOrPersonaAuthority
   */
  public void setUserDirectoryUserAuthority(UserDirectoryUserAuthority pUserAuthority)
  {
    mUserAuthority = pUserAuthority;
  } // setUserDirectoryUserAuthority()

  /**
   * Retrieves the userdirectories userAuthority component to used to provide Persona-
   * to-DirectoryPrincipal resolution.
   *
   * @return userdirectories-based UserOrPersonaAuthority
   */
  public UserDirectoryUserAuthority getUserDirectoryUserAuthority()
  {
    return mUserAuthority;
  }
  
} // WorkflowManagerImpl
