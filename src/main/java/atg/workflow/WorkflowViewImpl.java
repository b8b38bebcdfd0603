package atg.workflow;

import atg.core.util.ResourceUtils;
import atg.process.ProcessElementInfo;
import atg.process.ProcessException;
import atg.process.ProcessInstanceInfo;
import atg.process.ProcessManager;
import atg.process.ProcessUtils;
import atg.process.ProcessWaitState;
import atg.process.action.ActionException;
import atg.security.AccessControlList;
import atg.security.AccessRight;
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
 * This is the implementation of the WorkflowView interface.  It adds the ability to retrieve a view "contents,"  which
 * is not exposed via the public interface.  It also adds the ability to perform various tasks on behalf of the
 * particular user for which this view was created.
 *
 */
public class WorkflowViewImpl implements WorkflowView {

  //-------------------------------------
  // constants
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowViewImpl.java#2 $$Change: 651448 $";

  /** Resource name */
  final static String RESOURCE_NAME = "atg.workflow.WorkflowResources";

  /** ResourceBundle for formatting error messages */
  static ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // properties
  //-------------------------------------

  /** Global enablement */
  boolean mGlobal = false;

  //-------------------------------------

  /** Read-only enablement */
  boolean mReadOnly = false;

  //-------------------------------------

  /** User whose credentials this view reflects */
  User mUser;

  //-------------------------------------

  /** Persona whose credentials this view reflects */
  Persona mPersona;

  //-------------------------------------

  /** Directory Principal corresponding to User or Persona */
  DirectoryPrincipal mDirectoryPrincipal;

  //-------------------------------------

  /** Persona name corresponding to User or Persona */
  String mPersonaName;

  //-------------------------------------

  /** ProcessManager component */
  ProcessManager mProcessManager;

  //-------------------------------------

  /** UserAuthority component */
  UserDirectoryUserAuthority mUserAuthority;

  //-------------------------------------

  /** WorkflowDefinitionRegistry component */
  WorkflowDefinitionRegistry mDefinitionRegistry;

  //-------------------------------------

  /** WorkflowManager component */
  WorkflowManagerImpl mWorkflowManager;

  //-------------------------------------

  /** WorkflowMessageSource component */
  WorkflowMessageSource mWorkflowMessageSource;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /** Constructs a non-global WorkflowViewImpl with no associated user or persona */
  public WorkflowViewImpl() {}


  /** "Global" constructor */
  protected WorkflowViewImpl(boolean pGlobal)
  {
    // A global view passes every access check but has no persona name or directory principal. As a
    // result it can never own, claim or release tasks.
    mGlobal = pGlobal;
  }

  //-------------------------------------

  /** User constructor */
  protected WorkflowViewImpl(User pUser)
  {
    // A user view is writable. Its persona and principal are derived lazily from the user's
    // primary persona.
    mUser = pUser;
  }

  //-------------------------------------

  /** Persona constructor */
  protected WorkflowViewImpl(Persona pPersona)
  {
    mPersona = pPersona;
    // A persona view can only read. Starting workflows, firing outcomes, and changing ACLs,
    // priority or owners all throw UnsupportedOperationException.
    mReadOnly = true;
  }

  //-------------------------------------
  // property: contents
  //-------------------------------------

  /** Returns the contents of this view as a String, mainly for debugging/exception messages. */
  public String contentsAsString()
  {
    // Any change to how the registry renders views will change exception and debug messages that
    // use this.
    return getDefinitionRegistry().viewContentsAsString(this);
  }

  //-------------------------------------
  // property: ProcessManager
  //-------------------------------------

  /** Returns the ProcessManager component */
  public ProcessManager getProcessManager()
  {
    return mProcessManager;
  }

  //-------------------------------------

  /** Sets the ProcessManager component */
  public void setProcessManager(ProcessManager pProcessManager)
  {
    mProcessManager = pProcessManager;
  }

  //-------------------------------------
  // property: definition registry
  //-------------------------------------

  /** Sets the WorkflowDefinitionRegistry component */
  public void setDefinitionRegistry(WorkflowDefinitionRegistry pDefinitionRegistry)
  {
    mDefinitionRegistry = pDefinitionRegistry;
  }

  //-------------------------------------

  /** Returns the WorkflowDefinitionRegistry component */
  public WorkflowDefinitionRegistry getDefinitionRegistry()
  {
    return mDefinitionRegistry;
  }

  //-------------------------------------
  // property: workflow manager
  //-------------------------------------

  /** Sets the WorkflowManager component */
  public void setWorkflowManager(WorkflowManagerImpl pWorkflowManager)
  {
    mWorkflowManager = pWorkflowManager;
  }

  //-------------------------------------

  /** Returns the WorkflowManager component */
  public WorkflowManagerImpl getWorkflowManager()
  {
    return mWorkflowManager;
  }

  //-------------------------------------
  // property: workflow message source
  //-------------------------------------

  /** Sets the WorkflowMessageSource component */
  public void setWorkflowMessageSource(WorkflowMessageSource pWorkflowMessageSource)
  {
    mWorkflowMessageSource = pWorkflowMessageSource;
  }

  //-------------------------------------

  /** Returns the WorkflowMessageSource component */
  public WorkflowMessageSource getWorkflowMessageSource()
  {
    return mWorkflowMessageSource;
  }

  //-------------------------------------
  // property: user
  //-------------------------------------

  /** Returns the user associated with this view, or null if the view isn't user-specific */
  public User getUser()
  {
    return mUser;
  }

  //-------------------------------------

  /** Sets user associated with this view, or null if the view isn't user-specific */
  public void setUser(User pUser)
  {
    mUser = pUser;
    // The cached principal and persona name belong to the previous user. They are cleared so they
    // are recomputed for the new one.
    mDirectoryPrincipal = null;
    mPersonaName = null;
  }

  //-------------------------------------
  // property: persona
  //-------------------------------------

  /** Returns the persona associated with this view, or null if the view isn't persona-specific */
  public Persona getPersona()
  {
    return mPersona;
  }

  //-------------------------------------
  // property: userAuthority
  //-------------------------------------

  /** Sets UserDirectoryUserAuthority component */
  public void setUserDirectoryUserAuthority(UserDirectoryUserAuthority pUserAuthority)
  {
    mUserAuthority = pUserAuthority;
  }

  //-------------------------------------

  /** Returns UserDirectoryUserAuthority component */
  public UserDirectoryUserAuthority getUserDirectoryUserAuthority()
  {
    return mUserAuthority;
  }

  //-------------------------------------
  // property: personaName
  //-------------------------------------

  /**
   * Returns the name of the persona associated with this view, or null if the view isn't user- or persona-specific.
   *
   * Note that the persona name returned is not an "alias" name.  If an instance of an
   * <code>AliasedPersona</code> was used for the constructor, we "unalias" the persona and
   * return the real name.
   *
   */
  String getPersonaName()
  {
    // a global view can't have a persona name
    if (mGlobal) return null;

    // The name is cached once found. When no persona is available, nothing is cached, so the
    // lookup runs again on every call. setUser clears the cache.
    if (mPersonaName == null) {
      // A user takes precedence over a persona. For a user, the primary persona is resolved
      // through the user authority.
      Persona p = (mUser == null) ? mPersona : mUser.getPrimaryPersona(getUserDirectoryUserAuthority());
      if (p == null) return null;  // this view isn't associated with a persona
      // Owner names set by claimTask and compared in the ownership filters both come from this
      // method. Unaliasing keeps those comparisons on the real name whichever persona form the
      // view was built with.
      p = AliasedPersona.unalias(p);
      mPersonaName = p.getName();
    }

    return mPersonaName;
  }

  //-------------------------------------
  // property: directoryPrincipal
  //-------------------------------------

  /**
   * Returns the DirectoryPrincipal associated with the user in this view.
   */
  public DirectoryPrincipal getDirectoryPrincipal() {
    // a global view can't have a directory principal
    if (mGlobal) return null;

    // The result is cached like the persona name and cleared by setUser. A view with no persona
    // returns null and caches nothing.
    if (mDirectoryPrincipal == null) {
      User user = mUser;
      UserDirectoryUserAuthority udua = getUserDirectoryUserAuthority();
      Persona p = (user == null) ? mPersona : user.getPrimaryPersona(udua);
      if (p == null) return null;  // this view isn't associated with a persona
      mDirectoryPrincipal = udua.getPrincipalForPersona(p);
    }

    return mDirectoryPrincipal;
  }

  //-------------------------------------
  // method: getAllTasks
  //-------------------------------------

  /**
   * Retrieves all the tasks defined in the specified process (or in all processes if no process name is specified),
   * including tasks in which the user may be assigned as the owner.  The results may be further filtered by specifying
   * <code>TaskQueryOptions</code>.  Since this returns not just active tasks (i.e., ones currently assigned to an
   * instance of a process) but ALL possible tasks (as defined in the process definition), the appropriate TaskInfo
   * objects will also be created and returned for each instance of a TaskDescriptor.  The TaskInfo objects
   * will be "set" as being active according to the particular process in question and entry wait states currently
   * entered at the time the method was invoked.
   *
   * @param pSubjectId the id of the process subject
   * @param pQueryOptions the options to use for filtering tasks, or null for no filtering
   * @param pAccessRight the access right the user must have for a task to be included in the collection
   * @param pOwnership the ownership qualifier (0 any, 1 mine, 2 unclaimed, 3 mine or unclaimed)
   *
   * @return a Collection of <code>TaskInfo</code> objects (and their associated <code>TaskDescriptor</code> objects)
   *
   * @throws WorkflowException if an error occurred
   * @see atg.workflow.TaskQueryOptions
   *
   */
  public Collection getAllTasks(String pSubjectId, TaskQueryOptions pQueryOptions,
                                AccessRight pAccessRight, int pOwnership)
    throws WorkflowException
  {
    String processName = null;
    String segmentName = null;
    String[] taskElementIds = null;
    Comparator sorter = null;

    // if we have query options, extract the appropriate values
    if (pQueryOptions != null) {
      processName = pQueryOptions.getProcessName();
      // The segment name is only read when a process name is given, and the element ids are only
      // read when both are given. A segment or ids without a process name are silently ignored.
      if (processName != null) {
        segmentName = pQueryOptions.getSegmentName();
        if (segmentName != null) {
          taskElementIds = pQueryOptions.getTaskElementIds();
        }
      }
      sorter = pQueryOptions.getSorter();
    }

    // get the process manager
    ProcessManager pm = getProcessManager();

    // create a result array list
    java.util.List result = new ArrayList();

    try {
      // get the infos for this subject
      Collection instances = (processName == null)
        ? pm.getProcessInstanceInfos(pSubjectId)
        : pm.getProcessInstanceInfos(pSubjectId, processName, segmentName);

      if (instances != null) {
        for (Iterator j = instances.iterator(); j.hasNext(); ) {
          // get the next process instance info
          ProcessInstanceInfo pii = (ProcessInstanceInfo)j.next();

          // get the process definition associated with this process info
          WorkflowDescriptor workflow = getDefinitionRegistry().getWorkflowDescriptor(pii);

          // get the task info map associated with this subject and workflow
          Map taskInfoMap = getWorkflowManager().getTaskInfoMap(pSubjectId, workflow);

          List tasks = null;
          if (taskElementIds == null) {
            // A global view lists every task defined in the workflow, with no declared-ACL
            // filtering.
            if (mGlobal) tasks = workflow.getTasks();
            else {
              // create the tasks list by using accessible tasks for the view
              Set accessibleTasks = getDefinitionRegistry().getAccessibleTasks(
                this, pii.getProcessName(), pii.getSegmentName(), pAccessRight);
              tasks = new ArrayList(accessibleTasks);
            }
          }
          else {
            // A global view leaves this null. The mGlobal test below short-circuits before
            // contains(), so the null is never dereferenced.
            Set accessibleTasks = (mGlobal == true)
              ? null
              : getDefinitionRegistry().getAccessibleTasks(
                  this, pii.getProcessName(), pii.getSegmentName(), pAccessRight);
            tasks = new ArrayList();
            for (int k = 0; k < taskElementIds.length; k++) {
              TaskDescriptor task = workflow.getTaskByElementId(taskElementIds[k]);
              // One unknown element id fails the whole query with
              // MissingWorkflowDescriptionException, even when the other ids are valid and even
              // for a global view. Ids that are known but not accessible are skipped without
              // error.
              if (task == null) throw new MissingWorkflowDescriptionException(taskElementIds[k]);
              if (mGlobal || accessibleTasks.contains(task))
                tasks.add(task);
            }
          }

          for (Iterator i = tasks.iterator(); i.hasNext(); ) {
            // get the next task info descriptor
            TaskDescriptor task = (TaskDescriptor)i.next();

            // see whether we should include this task
            boolean includeTask = true;
            TaskInfo taskInfo = (TaskInfo)taskInfoMap.get(task);
            // A task with no info yet has no runtime ACL to check, and a global view skips the
            // check entirely.
            if (!mGlobal && taskInfo != null) {
              // if task isn't accessible at runtime, don't include it
              if (!hasRuntimeAccessToTask(taskInfo, pAccessRight)) {
                includeTask = false;
              }
            }
            if (includeTask) {
              // Any ownership value outside 0 to 3 leaves includeTask unchanged, so it behaves
              // like 0 (any owner).
              switch (pOwnership) {
                case OWNERSHIP_ANY: // any owner
  	              includeTask = true;
                  break;
                case OWNERSHIP_UNOWNED: // unclaimed
                  includeTask = taskInfo == null || taskInfo.getOwnerName() == null;
                  break;
                case OWNERSHIP_SELF: // owned by this view
                  // A global view has no persona name, so "mine" never matches there. An info-less
                  // task has no owner, so it is excluded too.
                  if (mGlobal || taskInfo == null) includeTask = false;
                  else {
                    String taskOwnerName = taskInfo.getOwnerName();
                    includeTask = taskOwnerName != null && taskOwnerName.equals(getPersonaName());
                  }
                  break;
                case OWNERSHIP_SELF_OR_UNOWNED: // owned by this view or unclaimed
                  if (taskInfo == null) includeTask = true;
                  else {
                    String taskOwnerName = taskInfo.getOwnerName();
                    // In a global view only unowned tasks pass, because owner comparison needs a
                    // persona name.
                    includeTask = taskOwnerName == null ||
                                  (!mGlobal && taskOwnerName.equals(getPersonaName()));
                  }
                  break;
              }
            }

            // include the task if appropriate
            if (includeTask) {
              // create task info descriptor if necessary
              if (taskInfo == null) {
                taskInfo = TaskInfoFactory.createTaskInfo(task, getWorkflowManager());
                taskInfo.setSubjectId(pSubjectId);
                // The new info is stored back into the shared task info map. The active-marking
                // loop below depends on this, because it only finds infos that are already in the
                // map. Later lookups for the same subject and workflow also see this info.
                taskInfoMap.put(task, taskInfo);
              }

              // add task info to result
              result.add(taskInfo);
            }
          }

          // iterate over the active element infos for this process instance and
          // mark the tasks as being active using information from these element infos
          ProcessElementInfo[] pei = pii.getElementInfos();
          for (int k = 0; pei != null && k < pei.length; k++) {
            TaskDescriptor task = workflow.getTaskByElementId(pei[k].getElementId());
            if (task != null) {
              TaskInfo taskInfo = (TaskInfo)taskInfoMap.get(task);
              // This marks every mapped info whose element is active, including infos that the
              // access or ownership filters above kept out of the result. Because the map is
              // shared, the flag persists on those objects.
              if (taskInfo != null) taskInfo.setActive(true);
            }
          }
        }
      }
    }
    catch (ProcessException exc) {
      // Process-layer failures reach callers only as WorkflowException.
      throw new WorkflowException(exc);
    }

    // sort the result array, if there is one
    if (!result.isEmpty()) {
      // With no sorter, the elements must be mutually Comparable, or sort throws
      // ClassCastException. An empty result skips sorting.
      if (sorter == null) Collections.sort(result);
      else Collections.sort(result, sorter);
    }

    return result;
  }

  //-------------------------------------
  // method: getActiveTasks
  //-------------------------------------

  /**
   * Retrieves the active tasks of all process instances that are in wait states accessible to this view,
   * regardless of subject.  The returned collection can be filtered further by supplying the optional query
   * options and ownership qualification.
   *
   * @param pQueryOptions the options to use for filtering tasks, or null for no filtering
   * @param pAccessRight the access right the user must have for a task to be included in the collection
   * @param pOwnership the ownership qualifier (0 any, 1 mine, 2 unclaimed, 3 mine or unclaimed)
   *
   * @return a Collection of <code>TaskInfo</code> objects (and their associated <code>TaskDescriptor</code> objects)
   *
   * @throws WorkflowException if an error occurred
   * @see atg.workflow.TaskQueryOptions
   */
  public Collection getActiveTasks(TaskQueryOptions pQueryOptions, AccessRight pAccessRight, int pOwnership)
    throws WorkflowException
  {
    String processName = null;
    String segmentName = null;
    String[] taskElementIds = null;
    Comparator sorter = null;

    // if we have query options, extract the appropriate values
    if (pQueryOptions != null) {
      processName = pQueryOptions.getProcessName();
      if (processName != null) {
        segmentName = pQueryOptions.getSegmentName();
        if (segmentName != null) {
          taskElementIds = pQueryOptions.getTaskElementIds();
        }
      }
      sorter = pQueryOptions.getSorter();
    }

    WorkflowDefinitionRegistry registry = getDefinitionRegistry();

    // create a result array list
    java.util.List result = new ArrayList();

    // try to save a bit of time by limiting the process instances retrieved from the
    // process manager ... get the wait states that are visible to this view
    ProcessWaitState[] states = null;
    if (processName == null) {
      // Each branch narrows the accessible wait states to the most specific scope the options
      // give: all processes, one process, or one segment.
      states = registry.getAccessibleWaitStates(this, pAccessRight);
    }
    else if (segmentName == null) {
      states = registry.getAccessibleWaitStates(this, processName, pAccessRight);
    }
    else if (taskElementIds == null) {
      states = registry.getAccessibleWaitStates(this, processName, segmentName, pAccessRight);
    }
    else {
      // When element ids are given, the wait states for those ids are kept only if they also
      // appear among the states accessible to this view. For example, if ids map to states A and B
      // and only B and C are accessible, only B is queried. An empty intersection yields a
      // zero-length array.
      ProcessWaitState[] waitStates = getWorkflowManager().getProcessWaitStates(
        processName, segmentName, taskElementIds);
      ProcessWaitState[] allStates = registry.getAccessibleWaitStates(
        this, processName, segmentName, pAccessRight);
      List stateList = new ArrayList();
      for (int i = 0; i < waitStates.length; i++) {
        boolean contains = ProcessUtils.contains(allStates, waitStates[i]);
        if (contains) stateList.add(waitStates[i]);
      }
      states = (ProcessWaitState[])stateList.toArray(new ProcessWaitState[stateList.size()]);
    }

    try {
      // get the infos for the specified wait states
      Collection instances = getProcessManager().getProcessInstanceInfos(states, true, false);

      // add active work items to result
      this.addActiveTasks(result, instances, pAccessRight, pOwnership);
    }
    catch (ProcessException exc) {
      throw new WorkflowException(exc);
    }

    // sort the result array, if there is one
    if (!result.isEmpty()) {
      if (sorter == null) Collections.sort(result);
      else Collections.sort(result, sorter);
    }

    return result;
  }

  //-------------------------------------
  // method: getActiveTasks
  //-------------------------------------

  /**
   * Returns the active tasks of the process instances for the given subject, subject to filtering by the
   * TaskQueryOptions object (if supplied) and ownership qualification.
   *
   * @param pSubjectId the id of the process subject
   * @param pQueryOptions the options to use for filtering tasks, or null for no filtering
   * @param pAccessRight the access right the user must have for a task to be included in the collection
   * @param pOwnership the ownership qualifier (0 any, 1 mine, 2 unclaimed, 3 mine or unclaimed)
   *
   * @return a Collection of <code>TaskInfo</code> objects (and their associated <code>TaskDescriptor</code> objects)
   *
   * @throws WorkflowException if an error occurred
   * @see atg.workflow.TaskQueryOptions
   */
  public Collection getActiveTasks(String pSubjectId, TaskQueryOptions pQueryOptions,
                                   AccessRight pAccessRight, int pOwnership)
    throws WorkflowException
  {
    String processName = null;
    String segmentName = null;
    String[] taskElementIds = null;
    Comparator sorter = null;

    // if we have query options, extract the appropriate values
    if (pQueryOptions != null) {
      processName = pQueryOptions.getProcessName();
      if (processName != null) {
        segmentName = pQueryOptions.getSegmentName();
        if (segmentName != null) {
          taskElementIds = pQueryOptions.getTaskElementIds();
        }
      }
      sorter = pQueryOptions.getSorter();
    }

    // get the process manager
    ProcessManager pm = getProcessManager();

    // create a result array list
    java.util.List result = new ArrayList();

    try {
      Collection instances = null;

      // Determine which process manager method to call
      // in order to retrieve process instance information. If
      // a process and segment was specified, try to use a method
      // that will reduce the amount of data retrieved.
      if (processName == null) {
        instances = pm.getProcessInstanceInfos(pSubjectId);
      }
      else if (taskElementIds == null) {
        instances = pm.getProcessInstanceInfos(pSubjectId, processName, segmentName);
      }
      else {
        // With element ids, instances are fetched by wait state without an accessibility filter.
        // addActiveTasks applies the declared and runtime ACL checks afterwards.
        ProcessWaitState[] waitStates = getWorkflowManager().getProcessWaitStates(
          processName, segmentName, taskElementIds);
        instances = pm.getProcessInstanceInfos(pSubjectId, waitStates);
      }

      // add active work items to result
      this.addActiveTasks(result, instances, pAccessRight, pOwnership);
    }
    catch (ProcessException exc) {
      throw new WorkflowException(exc);
    }

    // sort the result array, if there is one
    if (!result.isEmpty()) {
      if (sorter == null) Collections.sort(result);
      else Collections.sort(result, sorter);
    }

    return result;
  }

  //-------------------------------------
  // method: startWorkflow
  //-------------------------------------

  /**
   * Starts the specified process and segment for the given subject identity.  Note that the subject specified need not
   * be "this" view's subject.
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pErrorResponse how to respond to action errors
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified process could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to start the process
   * @throws ActionException if an error occurs while firing action events or a response indicates abort behavior
   * @throws UnsupportedOperationException if "this" view is "read-only"
   *
   */
  public void startWorkflow(String pProcessName, String pSegmentName,
                            String pSubjectId, int pErrorResponse)
    throws MissingWorkflowDescriptionException,
           ActorAccessException,
           ActionException,
           UnsupportedOperationException
  {
    // if view is read-only, don't permit start
    if (mReadOnly) {
      // The read-only check runs before the access check, so a read-only view gets
      // UnsupportedOperationException even without start permission.
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource ("workflowViewUnsupportedReadOnly",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // check access start permission
    if (!canStartWorkflow(pProcessName, pSegmentName)) {
      // if not, we need to throw an exception
      throw new ActorAccessException(pProcessName);
    }

    // get our "user" from the view
    DirectoryPrincipal directoryPrincipal = getDirectoryPrincipal();
    // Only a principal that is a user directory User is passed on. Any other principal, or no
    // principal, sends a null user with the message.
    atg.userdirectory.User user = (directoryPrincipal == null
                                   || !(directoryPrincipal instanceof atg.userdirectory.User))
                                  ? null
                                  : (atg.userdirectory.User)directoryPrincipal;

    // fire start message for specified subject
    getWorkflowMessageSource().fireStartWorkflowMessage(
      pSubjectId, getWorkflowManager().getSubjectType(pSubjectId),
      pProcessName, pSegmentName, user, pErrorResponse);
  }

  //-------------------------------------
  // method: canStartWorkflow
  //-------------------------------------

  /**
   * Returns true if this view has at least "execute" permission for the specified process/segment.
   *
   * @see #hasAccessToWorkflow(String, String, AccessRight)
   */
  public boolean canStartWorkflow(String pProcessName, String pSegmentName)
    throws MissingWorkflowDescriptionException
  {
    return hasAccessToWorkflow(pProcessName, pSegmentName, WorkflowAccessRights.EXECUTE);
  }

  //-------------------------------------
  // method: setTaskAccessControlList
  //-------------------------------------

  /**
   * Sets the access control list associated with the specified task.
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pTaskElementId the element id that identifies a task in the process
   * @param pAcl the access control list to set for the specified task
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified task could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to set the ACL
   * @throws UnsupportedOperationException if "this" view is "read-only"
   */
  public void setTaskAccessControlList(String pProcessName, String pSegmentName, String pSubjectId,
                                       String pTaskElementId, AccessControlList pAcl)
    throws MissingWorkflowDescriptionException, ActorAccessException, UnsupportedOperationException
  {
    // if view is read-only, don't permit set
    if (mReadOnly) {
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource("workflowViewUnsupportedReadOnly",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // get the process definition from the registry
    WorkflowDescriptor workflow = getDefinitionRegistry().getWorkflowDescriptor(pProcessName, pSegmentName);
    if (workflow == null) throw new MissingWorkflowDescriptionException(pProcessName + ':' + pSegmentName);

    // get the specified task ref id
    TaskDescriptor task = workflow.getTaskByElementId(pTaskElementId);
    if (task == null) throw new MissingWorkflowDescriptionException(pTaskElementId);

    // determine whether this view has sufficient access rights to set the task ACL
    if (!hasAccessToTask(pSubjectId, task, TaskAccessRights.WRITE)) {
      // if not, we need to throw an exception
      throw new ActorAccessException(pTaskElementId);
    }

    // The ACL is stored in string form. This is the runtime ACL string that hasRuntimeAccessToTask
    // later evaluates.
    getWorkflowManager().setTaskAccessControlList(pSubjectId, task, pAcl.toString());
  }

  //-------------------------------------
  // method: canSetTaskAccessControlList
  //-------------------------------------

  /**
   * Returns true if this view has at least "write" permission for the specified task.
   *
   * @see #hasAccessToTask(TaskInfo, AccessRight)
   */
  public boolean canSetTaskAccessControlList(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    return hasAccessToTask(pTaskInfo, TaskAccessRights.WRITE);
  }

  //-------------------------------------
  // method: setTaskPriority
  //-------------------------------------

  /**
   * Sets the run-time priority associated with the specified task.
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pTaskElementId the element id that identifies a task in the process
   * @param pPriority the new priority for the task (see the TaskInfo "priority constants")
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified task could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to set the priority
   * @throws UnsupportedOperationException if "this" view is "read-only"
   */
  public void setTaskPriority(String pProcessName, String pSegmentName, String pSubjectId,
                              String pTaskElementId, int pPriority)
    throws MissingWorkflowDescriptionException, ActorAccessException, UnsupportedOperationException
  {
    // if view is read-only, don't permit set
    if (mReadOnly) {
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource("workflowViewUnsupportedReadOnly",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // get the process definition from the registry
    WorkflowDescriptor workflow = getDefinitionRegistry().getWorkflowDescriptor(pProcessName, pSegmentName);
    if (workflow == null) throw new MissingWorkflowDescriptionException(pProcessName + ':' + pSegmentName);

    // get the specified task ref id
    TaskDescriptor task = workflow.getTaskByElementId(pTaskElementId);
    if (task == null) throw new MissingWorkflowDescriptionException(pTaskElementId);

    // determine whether this view has sufficient access rights to set the priority
    if (!hasAccessToTask(pSubjectId, task, TaskAccessRights.WRITE)) {
      // if not, we need to throw an exception
      throw new ActorAccessException(pTaskElementId);
    }

    // set the actual run-time priority of the task
    getWorkflowManager().setTaskPriority(pSubjectId, task, pPriority);
  }

  //-------------------------------------
  // method: canSetTaskPriority
  //-------------------------------------

  /**
   * Returns true if this view has at least "write" permission for the specified task.
   *
   * @see #hasAccessToTask(TaskInfo, AccessRight)
   */
  public boolean canSetTaskPriority(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    return hasAccessToTask(pTaskInfo, TaskAccessRights.WRITE);
  }

  //-------------------------------------
  // method: setTaskOwner
  //-------------------------------------

  /**
   * Sets the owner name to the specified value.
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pTaskElementId the element id that identifies a task in the process
   * @param pOwner the new owner of the task
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified task could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to set the owner
   * @throws UnsupportedOperationException if "this" view is "read-only"
   */
  public void setTaskOwner(String pProcessName, String pSegmentName, String pSubjectId,
                           String pTaskElementId, DirectoryPrincipal pOwner)
    throws MissingWorkflowDescriptionException, ActorAccessException, UnsupportedOperationException
  {
    // A null owner clears the owner name. Otherwise the principal is converted to the persona name
    // that ownership checks compare against.
    setTaskOwnerName(pProcessName, pSegmentName, pSubjectId, pTaskElementId,
                     (pOwner == null) ? null : getWorkflowManager().getPersonaName(pOwner),
                     TaskAccessRights.WRITE, false, null);
  }

  //-------------------------------------
  // method: canSetTaskOwner
  //-------------------------------------

  /**
   * Returns true if this view has at least "write" permission for the specified task.
   *
   * @see #hasAccessToTask(TaskInfo, AccessRight)
   */
  public boolean canSetTaskOwner(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    // in order to be able to set task owners, we must have ACL-based permission for the task *and* the
    // task must be declared as "assignable"
    return pTaskInfo.getTaskDescriptor().isAssignable() &&
           hasAccessToTask(pTaskInfo, TaskAccessRights.WRITE);
  }

  //-------------------------------------
  // method: claimTask
  //-------------------------------------

  /**
   * Claims the specified task for which no one else is currently an owner.
   * If the task is already owned by someone else, an exception is thrown.
   * If you'd like to claim a task already owned by someone else, you can use setTaskOwner() instead.
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pTaskElementId the element id that identifies a task in the process
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified task could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to claim the task
   * @throws UnsupportedOperationException if "this" view is "global" or "read-only"
   */
  public void claimTask(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId)
    throws MissingWorkflowDescriptionException, ActorAccessException, UnsupportedOperationException
  {
    // if we have a global view, don't claim the task
    if (mGlobal) {
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource("workflowViewUnsupportedGlobal",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // Claiming needs only execute rights. It passes true with no expected current owner, and a
    // refusal from the manager surfaces as ActorAccessException.
    setTaskOwnerName(pProcessName, pSegmentName, pSubjectId, pTaskElementId,
                     getPersonaName(), TaskAccessRights.EXECUTE, true, null);
  }

  //-------------------------------------
  // method: canClaimTask
  //-------------------------------------

  /**
   * Returns true if the supplied task does not currently have an owner designated, and the global state of this view is false.
   */
  public boolean canClaimTask(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    // in order to be able to claim a task, the task must be:  global must be off, declared as "assignable", the
    // user must have execute privileges, and the task must not have an owner yet
    return !mGlobal && pTaskInfo.getTaskDescriptor().isAssignable() &&
           hasAccessToTask(pTaskInfo, TaskAccessRights.EXECUTE) &&
           pTaskInfo.getOwnerName() == null;
  }

  //-------------------------------------
  // method: releaseTask
  //-------------------------------------

  /**
   * Releases the specified task by removing the owner assignment.  Unlike "setTaskOwner", this method will
   * only set the task owner to '<code>null</code>' if the view owner principal is current.
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pTaskElementId the element id that identifies a task in the process
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified task could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to release the task
   * @throws UnsupportedOperationException if "this" view is "global" or "read-only"
   */
  public void releaseTask(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId)
    throws MissingWorkflowDescriptionException, ActorAccessException, UnsupportedOperationException
  {
    // if we have a global view, don't release the task
    if (mGlobal) {
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource("workflowViewUnsupportedGlobal",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // Release passes a null new owner together with this view's own persona name as the expected
    // current owner.
    setTaskOwnerName(pProcessName, pSegmentName, pSubjectId, pTaskElementId,
                     null, TaskAccessRights.EXECUTE, true, getPersonaName());
  }

  //-------------------------------------
  // method: canReleaseTask
  //-------------------------------------

  /**
   * Returns true if this view is not global, the supplied task is assignable, this view has execute access to
   * the task, and this view is the current owner of the task.
   *
   * @see #hasAccessToTask(TaskInfo, AccessRight)
   */
  public boolean canReleaseTask(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    // in order to be able to release a task, the task must be:  global must be off, must be declared as
    // "assignable", current user must have execute access, AND current user must be the owner

    if (mGlobal || !pTaskInfo.getTaskDescriptor().isAssignable()) {
      return false;
    }

    String taskOwnerName = pTaskInfo.getOwnerName();
    return taskOwnerName != null && taskOwnerName.equals(getPersonaName()) &&
           hasAccessToTask(pTaskInfo, TaskAccessRights.EXECUTE);
  }

  //-------------------------------------
  // method: fireTaskOutcome
  //-------------------------------------

  /**
   * Fires an outcome (which ends a task).
   *
   * @param pProcessName the name of the process
   * @param pSegmentName the name of the segment
   * @param pSubjectId the id of the process subject
   * @param pOutcomeElementId the element id of the outcome being responded to
   * @param pErrorResponse how to respond to action errors
   *
   * @throws MissingWorkflowDescriptionException if a definition for the specified task could not be found
   * @throws ActorAccessException if the view user doesn't possess permission to complete the task
   * @throws ActionException if an error occurs while firing action events or a response indicates abort behavior
   * @throws UnsupportedOperationException if "this" view is "read-only"
   */
  public void fireTaskOutcome(String pProcessName, String pSegmentName, String pSubjectId,
                              String pOutcomeElementId, int pErrorResponse)
    throws MissingWorkflowDescriptionException, ActorAccessException, ActionException, UnsupportedOperationException
  {
    // if view is read-only, don't permit fire outcome
    if (mReadOnly) {
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource("workflowViewUnsupportedReadOnly",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // get the process definition from the registry
    WorkflowDescriptor workflow = getDefinitionRegistry().getWorkflowDescriptor(pProcessName, pSegmentName);
    if (workflow == null) throw new MissingWorkflowDescriptionException(pProcessName + ':' + pSegmentName);

    // get the specified task for the outcome ref id
    TaskDescriptor task = workflow.getTaskByElementId(pOutcomeElementId);
    if (task == null) throw new MissingWorkflowDescriptionException(pOutcomeElementId);

    // find the outcome descriptor associated with the supplied id
    OutcomeDescriptor outcome = task.getOutcomeByElementId(pOutcomeElementId);
    if (outcome == null) throw new MissingWorkflowDescriptionException(pOutcomeElementId);

    // determine whether this view has sufficient access rights for the task
    if (!hasAccessToTask(pSubjectId, task, TaskAccessRights.EXECUTE)) {
      // if not, we need to throw an exception
      throw new ActorAccessException(task.getTaskElementId());
    }

    // look at ownership information and perform some more checks ...
    // an owned task may only be completed by its owner through a non-global view
    TaskInfo taskInfo = getWorkflowManager().getTaskInfo(pSubjectId, task);
    if (taskInfo != null) {
      String taskOwnerName = taskInfo.getOwnerName();
      if (taskOwnerName != null) {
        // An owned task may only be completed by its owner, so even a global view is refused.
        // Tasks with no info or no owner skip this check.
        if (mGlobal || !taskOwnerName.equals(getPersonaName())) {
          // if we have an owner name and the current user isn't the owner, throw an exception
          throw new ActorAccessException(task.getTaskElementId(),
                             getWorkflowManager().getDirectoryPrincipal(taskOwnerName));
        }
      }
    }

    // get our "user" from the view
    DirectoryPrincipal directoryPrincipal = getDirectoryPrincipal();
    atg.userdirectory.User user = (directoryPrincipal == null
                                      || !(directoryPrincipal instanceof atg.userdirectory.User))
                                  ? null
                                  : (atg.userdirectory.User)directoryPrincipal;

    // fire outcome message for specified subject
    getWorkflowMessageSource().fireTaskOutcomeMessage(
      pSubjectId, getWorkflowManager().getSubjectType(pSubjectId),
      pProcessName, pSegmentName, user, pOutcomeElementId, pErrorResponse);

    // record the performing actor and completion time
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // The timestamp is taken after the message has been fired. It records this view's persona
    // name, which is null for a global view.
    getWorkflowManager().recordTaskOutcome(pSubjectId, outcome, getPersonaName(), now);
  }

  //-------------------------------------
  // method: canFireTaskOutcome
  //-------------------------------------

  /**
   * Returns true if this view has at least "execute" permission for the specified task, and the view's global setting
   * is consistent with the ownership status of the task.
   *
   * @see #hasAccessToTask(TaskInfo, AccessRight)
   */
  public boolean canFireTaskOutcome(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    // we must have at least "EXECUTE" access
    if (!hasAccessToTask(pTaskInfo, TaskAccessRights.EXECUTE)) {
      return false;
    }

    // second, an owned task may only be completed by its owner through a non-global view
    String taskOwnerName = pTaskInfo.getOwnerName();
    if (taskOwnerName != null) {
      // This mirrors the ownership rule in fireTaskOutcome, so a true result here matches what
      // fireTaskOutcome will allow, apart from read-only views.
      if (!mGlobal && taskOwnerName.equals(getPersonaName())) {
        // if we have an owner name and the current user is the owner, return true
        return true;
      }
      else {
        // otherwise, we are the wrong owner and can't fire the task outcome
        return false;
      }
    }

    // we have sufficient credentials and there is no assigned owner, so return true
    return true;
  }

  //-------------------------------------
  // method: hasAccessToWorkflow
  //-------------------------------------

  public boolean hasAccessToWorkflow(String pProcessName, String pSegmentName, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    // if we have a global view, we have permission
    if (mGlobal) return true;

    // Non-global access to a workflow is decided only by the definition registry's declared rules
    // for this view.
    return getDefinitionRegistry().isWorkflowAccessible(this, pProcessName, pSegmentName, pAccessRight);
  }

  //-------------------------------------
  // method: hasAccessToTask
  //-------------------------------------

  public boolean hasAccessToTask(TaskInfo pTaskInfo, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    // if we have a global view, we have permission
    if (mGlobal) return true;

    // look at the declared and runtime ACL's for the task ...
    // get the task descriptor so we have access to the ACL string
    TaskDescriptor task = pTaskInfo.getTaskDescriptor();

    // get the accessible tasks according to the declared ACL
    // get the process definition from the registry
    WorkflowDescriptor workflow = task.getWorkflow();
    // The declared ACL set is checked first. The runtime ACL on the info is only consulted for
    // tasks that pass it.
    Set accessibleTasks = getDefinitionRegistry().getAccessibleTasks(
      this, workflow.getProcessName(), workflow.getSegmentName(), pAccessRight);

    // check for this task in the accessible set
    if (!accessibleTasks.contains(task)) {
      return false;
    }

    // if we get here, then we should check the runtime ACL
    return hasRuntimeAccessToTask(pTaskInfo, pAccessRight);
  }

  //-------------------------------------
  // internal method: hasAccessToTask
  //-------------------------------------

  // this version looks up the task info by subject id; a task without a task info
  // only needs the declared ACL access
  boolean hasAccessToTask(String pSubjectId, TaskDescriptor pTask, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    // if we have a global view, we have permission
    if (mGlobal) return true;

    // look at the declared and runtime ACL's for the task ...
    // get the accessible tasks according to the declared ACL
    // get the process definition from the registry
    WorkflowDescriptor workflow = pTask.getWorkflow();
    Set accessibleTasks = getDefinitionRegistry().getAccessibleTasks(
      this, workflow.getProcessName(), workflow.getSegmentName(), pAccessRight);

    // check for this task in the accessible set
    if (!accessibleTasks.contains(pTask)) {
      return false;
    }

    // get the task info for the specified task
    TaskInfo taskInfo = getWorkflowManager().getTaskInfo(pSubjectId, pTask);
    // With no stored info there is no runtime ACL, so declared access alone is enough.
    if (taskInfo == null) {
      return true;
    }

    // if we get here, then we should check the runtime ACL
    return hasRuntimeAccessToTask(taskInfo, pAccessRight);
  }

  //-------------------------------------
  // internal method: hasRuntimeAccessToTask
  //-------------------------------------

  boolean hasRuntimeAccessToTask(TaskInfo pTaskInfo, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    // if no ACL, then have access
    String aclString = pTaskInfo.getRuntimeAclString();
    // A task with no runtime ACL string places no runtime restriction beyond the declared ACL.
    if (aclString == null) return true;

    // determine whether the view is accessible
    return getDefinitionRegistry().isTaskAccessible(this, aclString, pAccessRight);
  }

  //-------------------------------------
  // internal method: setTaskOwnerName
  //-------------------------------------

  void setTaskOwnerName(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId,
                        String pOwnerName, AccessRight pAccessRight,
                        boolean pEnsureCurrentOwner, String pCurrentOwnerName)
    throws MissingWorkflowDescriptionException, ActorAccessException, UnsupportedOperationException
  {
    // if view is read-only, don't permit set
    if (mReadOnly) {
      throw new UnsupportedOperationException(ResourceUtils.getMsgResource("workflowViewUnsupportedReadOnly",
                                                                                           RESOURCE_NAME, sResourceBundle));
    }

    // get the process definition from the registry
    WorkflowDescriptor workflow = getDefinitionRegistry().getWorkflowDescriptor(pProcessName, pSegmentName);
    if (workflow == null) throw new MissingWorkflowDescriptionException(pProcessName + ':' + pSegmentName);

    // get the specified task ref id
    TaskDescriptor task = workflow.getTaskByElementId(pTaskElementId);
    if (task == null) throw new MissingWorkflowDescriptionException(pTaskElementId);

    // we can't set an owner name if the task isn't assignable
    if (!task.isAssignable()) {
      throw new ActorAccessException(pTaskElementId);
    }

    // validate access control privilege
    if (!hasAccessToTask(pSubjectId, task, pAccessRight)) {
      throw new ActorAccessException(pTaskElementId);
    }

    // finally, let's try to set the task owner name
    if (!getWorkflowManager().setTaskOwner(pSubjectId, task, pOwnerName, pEnsureCurrentOwner, pCurrentOwnerName)) {
      String taskOwnerName = null;
      TaskInfo taskInfo = getWorkflowManager().getTaskInfo(pSubjectId, task);
      if (taskInfo != null) {
        taskOwnerName = taskInfo.getOwnerName();
      }
      throw new ActorAccessException(pTaskElementId, getWorkflowManager().getDirectoryPrincipal(taskOwnerName));
    }
  }

  //-------------------------------------
  // internal method: addActiveTasks
  //-------------------------------------

  void addActiveTasks(Collection pResult, Collection pProcessInstances,
                      AccessRight pAccessRight, int pOwnership) throws WorkflowException
  {
    // A null collection adds nothing to the result rather than failing.
    if (pProcessInstances == null) return;

    for (Iterator i = pProcessInstances.iterator(); i.hasNext(); ) {
      // get the next process instance info
      ProcessInstanceInfo pii = (ProcessInstanceInfo)i.next();

      // get the process definition associated with this process instance info
      WorkflowDescriptor workflow = getDefinitionRegistry().getWorkflowDescriptor(pii);

      // get the task info map associated with this workflow
      String subjectId = pii.getSubjectId();
      Map taskInfoMap = getWorkflowManager().getTaskInfoMap(subjectId, workflow);

      // get the accessible tasks set
      Set accessibleTasks = (mGlobal == true)
        ? null
        : getDefinitionRegistry().getAccessibleTasks(
            this, pii.getProcessName(), pii.getSegmentName(), pAccessRight);

      // create set to track processed tasks (to avoid redundancies)
      Set processedTasks = new HashSet();

      // for each active process element, look for the associated task descriptor and
      // add work items as necessary
      ProcessElementInfo[] pei = pii.getElementInfos();
      for (int k = 0; pei != null && k < pei.length; k++) {
        TaskDescriptor task = workflow.getTaskByElementId(pei[k].getElementId());
        // Several active element infos can resolve to the same task descriptor. Each task is
        // handled once per process instance, so the result holds one info per task per instance.
        // Element ids with no task are skipped.
        if (task != null && !processedTasks.contains(task)) {
          boolean includeTask = true;
          TaskInfo taskInfo = (TaskInfo)taskInfoMap.get(task);
          // A non-global view needs the task in the declared-ACL set. The runtime ACL is only
          // checked when an info already exists, so a task without an info passes on the declared
          // ACL alone.
          if (!mGlobal && accessibleTasks != null) {
            if (!accessibleTasks.contains(task)) {
              includeTask = false;
            }
            else if (taskInfo != null) {
              if (!hasRuntimeAccessToTask(taskInfo, pAccessRight)) {
                includeTask = false;
              }
            }
          }
          if (includeTask) {
            switch (pOwnership) {
              case OWNERSHIP_ANY: // any owner
                includeTask = true;
                break;
              case OWNERSHIP_UNOWNED: // unclaimed
                includeTask = taskInfo == null || taskInfo.getOwnerName() == null;
                break;
              case OWNERSHIP_SELF: // owned by this view
                if (mGlobal || taskInfo == null) includeTask = false;
                else {
                  String taskOwnerName = taskInfo.getOwnerName();
                  includeTask = taskOwnerName != null && taskOwnerName.equals(getPersonaName());
                }
                break;
              case OWNERSHIP_SELF_OR_UNOWNED: // owned by this view or unclaimed
                if (taskInfo == null) includeTask = true;
                else {
                  String taskOwnerName = taskInfo.getOwnerName();
                  includeTask = taskOwnerName == null ||
                                (!mGlobal && taskOwnerName.equals(getPersonaName()));
                }
                break;
            }
          }
          if (includeTask) {
            // create task info descriptor if necessary
            if (taskInfo == null) {
              // Unlike getAllTasks, the created info is not put into the task info map. A later
              // call therefore builds a fresh info for the same task, and any state set on this
              // one is not kept in the map.
              taskInfo = TaskInfoFactory.createTaskInfo(task, getWorkflowManager());
              taskInfo.setSubjectId(subjectId);
            }
            // add task info to result
            taskInfo.setActive(true);
            pResult.add(taskInfo);
          }
          // add the task to the processed set
          processedTasks.add(task);
        }
      }
    }
  }
}
