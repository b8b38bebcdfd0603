package atg.workflow.servlet;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ParameterName;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskDescriptor;
import atg.workflow.TaskQueryOptions;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * This servlet performs a workflow task query and renders an output for the
 * resulting Collection of TaskInfo objects. A description of this droplet's
 * service parameters follows. Parameters with default values are optional.
 * <dl>
 * <dd><dl>
 * <dt>activeOnly</dt>
 * <dd>Query option. If <code>true</code> (the default) perform the query by
 * calling a method which returns only active tasks. Otherwise, perform the
 * query by calling a method which returns all tasks.</dd>
 *
 * <dt>accessibleOnly</dt>
 * <dd>Query option. If <code>true</code> (the default) return only tasks
 * accessible to a specified principal.</dd>
 *
 * <dt>principal (optional)</dt>
 * <dd>Query option; this parameter is used only if <code>accessibleOnly</code>
 * is set to <code>true</code>. Specifies a {@link DirectoryPrincipal} whose
 * access rights determine the tasks' accessibility. The
 * specified directory principal is associated with a {@link Persona} and the
 * persona is used to construct a {@link WorkflowView} which is used, in turn,
 * to perform the task query.</dd>
 *
 * <dt>accessRight</dt> <dd>Query option. This parameter is used only if
 * <code>accessibleOnly</code> is set to <code>true</code>. Specifies the
 * {@link AccessRight}, one of the task access rights defined in {@link
 * TaskAccessRights}, which determines the tasks' accessibility. Possible
 * values are the names of <code>TaskAccessRights.WRITE</code> and
 * <code>TaskAccessRights.EXECUTE</code> (case-insensitive match).</dd>
 *
 * <dt>ownership (optional)</dt>
 * <dd>Query option; this parameter is used only if <code>accessibleOnly</code>
 * is set to <code>true</code>. Specifies whether (and how) tasks are filtered
 * by ownership. Possible values are the following (case-insensitive matches):
 * <dl>
 * <dt>any</dt> <dd>return all tasks (default)</dd> <dt>self</dt> <dd>return
 * tasks where the specified principal is the owner</dd>
 * <dt>unowned</dt> <dd>return tasks with no owner</dd>
 * <dt>selfOrUnowned</dt> <dd>return tasks where the specified principal is
 * the owner, or tasks with no owner</dd>
 * </dl>
 * </dl>
 *
 * <dt>subjectId (optional)</dt>
 * <dd>Query option; this parameter is required if <code>activeOnly</code> is
 * set to <code>false</code>. Specifies the repository id of the workflow
 * subject whose tasks to return.</dd>
 *
 * <dt>processName (optional)</dt> <dd>Query option. Specifies the name of a
 * workflow process whose tasks to return.</dd> <dt>segmentName (optional)</dt>
 * <dd>Query option; this parameter is used only if <code>processName</code> is
 * specified. Specifies the segment name of a workflow process whose tasks to
 * return.</dd>
 *
 * <dt>taskElementId (optional)</dt> <dd>Query option; this parameter is used
 * only if <code>processName</code> and <code>segmentName</code> are
 * specified. Specifies the process element id for a task to return.</dd>
 *
 * <dt>taskElementIds (optional)</dt> <dd>Query option; this parameter is used
 * only if <code>processName</code> and <code>segmentName</code> are
 * specified. Specifies an array of process element ids for tasks to return.
 * Ignored if <code>taskElementId</code> is specified.</dd>
 *
 * <dt>taskName (optional)</dt> <dd>Query option; this parameter is used only if
 * <code>processName</code> and <code>segmentName</code> are specified.
 * Specifies the name of a task to return. Ignored if
 * <code>taskElementId</code> or <code>taskElementIds</code> is specified.</dd>
 *
 * <dt>taskNames (optional)</dt> <dd>Query option; this parameter is used only
 * if <code>processName</code> and <code>segmentName</code> are specified.
 * Specifies an array of names of tasks to return. Ignored if
 * <code>taskElementId</code>, <code>taskElementIds</code> or
 * <code>taskName</code> is specified.</dd>
 *
 *
 * <dt>sorter (optional)</dt> <dd>Query option. Specifies a {@link Comparator}
 * used to sort tasks.</dd>
 *
 * <dt>output</dt> <dd>The <code>output</code> servlet bean is rendered if the
 * query result set is not empty. Drop the following open parameters on the
 * servlet element for the <code>output</code> bean parameter:
 * <dl>
 *
 * <dt>tasks</dt> <dd>A Collection of {@link TaskInfo} objects returned from the
 * query.</dd>
 *
 * </dl>
 * </dd>
 * <dt>empty (optional)</dt> <dd>The <code>empty</code> servlet bean is rendered
 * if the query result set is empty.</dd>
 *
 * <dt>error (optional)</dt> <dd>If an error occurs while executing the query
 * the <code>error</code> servlet bean is rendered. Drop the following open
 * parameter on the servlet element for the <code>error</code> bean parameter:
 * <dl>
 *
 * <dt>errorMessage</dt> <dd>The error message for the exception thrown while
 * executing the query.</dd>
 *
 * </dl>
 * </dd>
 *
 * </dl></dl>
 */
public class
WorkflowTaskQueryDroplet
  extends DynamoServlet
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/servlet/WorkflowTaskQueryDroplet.java#2 $$Change: 651448 $";


  //-------------------------------------
  // resource bundle stuff...
  //-------------------------------------

  static final String RESOURCE_BUNDLE_NAME = "atg.workflow.servlet.WorkflowServletResources";
  /**
   * Loaded once when the class initializes, using the licensed default locale, so every error
   * message is in that locale whatever the request's locale is.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
                                          RESOURCE_BUNDLE_NAME,
                                          LangLicense.getLicensedDefault ());

  //-------------------------------------
  // component names...   
  //-------------------------------------

  static final ComponentName USER_DIRECTORY_USER_AUTHORITY_PATH = ComponentName.getComponentName( "/atg/dynamo/security/UserAuthority" );

  //-------------------------------------
  // param names...
  //-------------------------------------

  public static final
  ParameterName ACTIVE_ONLY = ParameterName.getParameterName( "activeOnly" );

  /**
   * The parameter names below must stay in step with the string literals in
   * WorkflowTaskQueryDropletBeanInfo, which repeats them rather than using these constants.
   */
  public static final
  ParameterName ACCESSIBLE_ONLY = ParameterName.getParameterName( "accessibleOnly" );

  public static final
  ParameterName PRINCIPAL = ParameterName.getParameterName( "principal" );

  public static final
  ParameterName ACCESS_RIGHT = ParameterName.getParameterName( "accessRight" );

  public static final
  ParameterName OWNERSHIP = ParameterName.getParameterName( "ownership" );

  public static final
  ParameterName SUBJECT_ID = ParameterName.getParameterName( "subjectId" );

  public static final
  ParameterName PROCESS_NAME = ParameterName.getParameterName( "processName" );

  public static final
  ParameterName SEGMENT_NAME = ParameterName.getParameterName( "segmentName" );

  public static final
  ParameterName TASK_ELEMENT_ID = ParameterName.getParameterName( "taskElementId" );

  public static final
  ParameterName TASK_ELEMENT_IDS = ParameterName.getParameterName( "taskElementIds" );

  public static final
  ParameterName TASK_NAME = ParameterName.getParameterName( "taskName" );

  public static final
  ParameterName TASK_NAMES = ParameterName.getParameterName( "taskNames" );

  public static final
  ParameterName SORTER = ParameterName.getParameterName( "sorter" );

  //-------------------------------------
  // oparam names...
  //-------------------------------------

  public static final
  ParameterName OUTPUT = ParameterName.getParameterName( "output" );

  public static final
  ParameterName EMPTY = ParameterName.getParameterName( "empty" );

  public static final
  ParameterName ERROR = ParameterName.getParameterName( "error" );

  //-------------------------------------
  // open param names...
  //-------------------------------------

  public static final String TASKS = "tasks";

  /**
   * Set only before the error oparam is serviced.
   */
  public static final String ERROR_MESSAGE = "errorMessage";

  //-------------------------------------
  // query argument constants...
  //-------------------------------------

  // value for activeOnly and accessibleOnly
  static final String VALUE_TRUE = "true";
  // values for accessRight
  static final String VALUE_WRITE = TaskAccessRights.WRITE.getName();
  /**
   * The accessRight parameter is compared case-insensitively against these names, so the accepted
   * spellings follow TaskAccessRights.
   */
  static final String VALUE_EXECUTE = TaskAccessRights.EXECUTE.getName();
  // values for ownership
  static final String VALUE_ANY = "any";
  static final String VALUE_SELF = "self";
  static final String VALUE_UNOWNED = "unowned";
  static final String VALUE_SELF_OR_UNOWNED = "selfOrUnowned";


  //-------------------------------------
  // properties...
  //-------------------------------------
  WorkflowManager mWorkflowManager;
  /**
   * Resolved on every request that omits the principal parameter, so the component can be swapped
   * without restarting this droplet.
   */
  String mWorkflowViewPath;
  UserDirectoryUserAuthority mUserDirectoryUserAuthority;

  /**
   A property for accessing a WorkflowManager.
   (must be loaded via configuration file or setWorkflowManager())
   **/
  public WorkflowManager
  getWorkflowManager ()
  {
    return mWorkflowManager;
  }  
  /** Set the WorkflowManager property **/
  public void
  setWorkflowManager (WorkflowManager pWorkflowManager)
  {
    mWorkflowManager = pWorkflowManager;
  }

  /**
   A property for specifying the path of a WorkflowView component. 
   (must be loaded via configuration file or setWorkflowViewPath())
   **/
  public String
  getWorkflowViewPath ()
  {
    return mWorkflowViewPath;
  }  
  /** Set the WorkflowViewPath property **/
  public void
  setWorkflowViewPath (String pWorkflowViewPath)
  {
    mWorkflowViewPath = pWorkflowViewPath;
  }

  /**
   A property for accessing the 'User Directory User Authority' component.
   (optionally loaded via configuration file or setUserDirectoryUserAuthority())
   **/
  public UserDirectoryUserAuthority
  getUserDirectoryUserAuthority ()
  {
    return mUserDirectoryUserAuthority;
  }  
  /** Set the UserDirectoryUserAuthority property **/
  public void
  setUserDirectoryUserAuthority (UserDirectoryUserAuthority pUserAuthority)
  {
    mUserDirectoryUserAuthority = pUserAuthority;
  }


  //-------------------------------------
  // queries...
  //-------------------------------------

  //-------------------------------------
  /**
   * If the PRINCIPAL parameter is specified, return a WorkflowView
   * for this principal's persona; otherwise, resolve the 
   * workflowViewPath component as a WorkflowView and return it.
   **/

  WorkflowView
  getWorkflowView (DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    Object principalParam = pRequest.getObjectParameter (PRINCIPAL);
    if (principalParam == null) {
      // With no principal, the configured view component decides accessibility. A null result and
      // a component of the wrong type fail with different messages.
      Object view = pRequest.resolveName (getWorkflowViewPath());
      if (view == null) {
	Object[] args = {getWorkflowViewPath()};
	throw new ServletException 
	  (ResourceUtils.getMsgResource ("queryDropletInvalidWorkflowViewPath", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
      }
      if (! (view instanceof WorkflowView)) {
	Object[] args = {getWorkflowViewPath(), view.toString()};
	throw new ServletException
	  (ResourceUtils.getMsgResource ("queryDropletInvalidWorkflowView", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
      }
      return (WorkflowView) view;
    }
    else if (principalParam instanceof DirectoryPrincipal) {
      DirectoryPrincipal principal = (DirectoryPrincipal) principalParam;
      // The user authority is the configured one or the default resolved in doStartService.
      Persona persona = getUserDirectoryUserAuthority().getPersonaForPrincipal (principal);
      if (persona == null) {
	Object[] args = {principal.toString()};
	throw new ServletException
	  (ResourceUtils.getMsgResource ("queryDropletNoPersonaForPrincipal", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
      }
      return getWorkflowManager().getWorkflowView (persona);
    }
    else {
      Object[] args = {principalParam.toString()};
      throw new ServletException
	(ResourceUtils.getMsgResource ("queryDropletIllegalPrincipal", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
    }
  }

  //-------------------------------------
  /**
   * Return the AccessRight specified by the ACCESS_RIGHT
   * parameter (case-insensitive).
   **/
  AccessRight
  getAccessRight (DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    // A missing accessRight is an error and has no default, so callers must pass it whenever
    // accessibleOnly is true.
    String accessRightParam = pRequest.getParameter (ACCESS_RIGHT);
    if (accessRightParam == null) {
      throw new ServletException 
	(ResourceUtils.getMsgResource ("qeryDropletNoAccessRight", RESOURCE_BUNDLE_NAME, sResourceBundle));
    }
    if (accessRightParam.equalsIgnoreCase (VALUE_WRITE)) {
      return TaskAccessRights.WRITE;
    }
    else if (accessRightParam.equalsIgnoreCase (VALUE_EXECUTE)) {
      return TaskAccessRights.EXECUTE;
    }
    else {
      Object[] args = {accessRightParam};
      throw new ServletException
	(ResourceUtils.getMsgResource ("queryDropletIllegalAccessRight", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
    }
  }

  //-------------------------------------
  /**
   * Return the ownership constant specified by the OWNERSHIP parameter.
   **/
  int
  getOwnership (DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    String ownershipParam = pRequest.getParameter (OWNERSHIP);
    if (ownershipParam == null  ||  ownershipParam.equalsIgnoreCase (VALUE_ANY)) {
      // The returned codes are passed unchanged as the ownership argument of the WorkflowView
      // queries. A missing value means any, and an unknown value fails rather than widening the
      // result.
      return 0; // any
    }
    else if (ownershipParam.equalsIgnoreCase (VALUE_SELF)) {
      return 1; // self
    }
    else if (ownershipParam.equalsIgnoreCase (VALUE_UNOWNED)) {
      return 2; // unowned
    }
    else if (ownershipParam.equalsIgnoreCase (VALUE_SELF_OR_UNOWNED)) {
      return 3; // self or unowned
    }
    else {
      Object[] args = {ownershipParam};
      throw new ServletException 
        (ResourceUtils.getMsgResource ("queryDropletIllegalOwnership", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
    }
  }

  //-------------------------------------
  /**
   * Return {@link TaskQueryOptions} constructed from envParams
   * or null if no arguments are defined.
   **/

  TaskQueryOptions
  getTaskQueryOptions (DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    // Note that most of these options have no effect if PROCESS_NAME is null
    // (as it is in the default case).  If neither PROCESS_NAME nor SORTER
    // is specified, no options have been specified and null is returned.
    //
    String segmentName = null;
    String[] taskElementIds = null;
    String processName = pRequest.getParameter (PROCESS_NAME);
    Object sorterParam = pRequest.getObjectParameter (SORTER);
    // Null options reach the query methods unchanged. A sorter on its own is enough to build
    // options, with every other field null.
    if (processName == null  &&  sorterParam == null) {
      // return null if no arguments are defined
      return null;
    }
    if (processName != null) {
      // segmentName is read only under a processName, so a segment given without a process is
      // dropped.
      segmentName = pRequest.getParameter (SEGMENT_NAME);
      if (segmentName != null) {
	// determine the set of task element ids...
	String taskElementId = pRequest.getParameter (TASK_ELEMENT_ID);
	Object taskElementIdsParam = pRequest.getObjectParameter (TASK_ELEMENT_IDS);
	String taskName = pRequest.getParameter (TASK_NAME);
	Object taskNamesParam = pRequest.getObjectParameter (TASK_NAMES);
	// Precedence is taskElementId, then taskElementIds, then taskName, then taskNames. Only the
	// first one present is used, even if it turns out empty.
	if (taskElementId != null) {
	  taskElementIds = new String[1];
	  taskElementIds[0] = taskElementId;
	}
	else if (taskElementIdsParam != null) {
	  // Only a real String[] is accepted. A List or other Collection of ids is rejected.
	  if (! (taskElementIdsParam instanceof String[])) {
	    Object[] args = {taskElementIdsParam.toString()};
	    throw new ServletException
	      (ResourceUtils.getMsgResource ("queryDropletIllegalTaskElementIds", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
	  }
	  String[] elementIds = (String[]) taskElementIdsParam;
	  // An empty array leaves the ids null, meaning no element filter. It does not fall through to
	  // taskName or taskNames.
	  if (elementIds.length > 0) {
	    taskElementIds = elementIds;
	  }
	}
	else if (taskName != null) {
	  // Names need the segment's descriptor to become element ids. An unknown process or segment
	  // fails here, before any query runs.
	  WorkflowDescriptor wd = getWorkflowDescriptor (processName, segmentName);
	  taskElementIds = new String[1];
	  taskElementIds[0] = getTaskElementId (taskName, wd);
	}
	else if (taskNamesParam != null) {
	  if (! (taskNamesParam instanceof String[])) {
	    Object[] args = {taskNamesParam.toString()};
	    throw new ServletException
	      (ResourceUtils.getMsgResource ("queryDropletIllegalTaskNames", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
	  }
	  String[] taskNames = (String[]) taskNamesParam;
	  if (taskNames.length > 0) {
	    // The descriptor is fetched once for all names. One unknown name aborts the whole query
	    // rather than skipping that name.
	    WorkflowDescriptor wd = getWorkflowDescriptor (processName, segmentName);
	    taskElementIds = new String[taskNames.length];
	    for  (int i = 0;  i < taskNames.length;  i++) {
	      taskElementIds[i] = getTaskElementId (taskNames[i], wd);
	    }
	  }
	}
      }
    }
    Comparator sorter = null;
    if (sorterParam != null) {
      if (! (sorterParam instanceof Comparator)) {
	Object[] args = {sorterParam.toString()};
	throw new ServletException 
	  (ResourceUtils.getMsgResource ("queryDropletIllegalSorter", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
      }
      sorter = (Comparator) sorterParam;
    }
    // processName may be set while segmentName and taskElementIds are null, which restricts by
    // process only.
    return new TaskQueryOptions (processName, segmentName, taskElementIds, sorter);
  }

  //-------------------------------------
  /**
   * Return the WorkflowDescriptor identified by the specified
   * process name and segment name.
   **/

  WorkflowDescriptor
  getWorkflowDescriptor (String pProcessName,
			 String pSegmentName)
    throws ServletException
  {
    // Null from the manager is turned into a ServletException, so callers never see a null
    // descriptor.
    WorkflowDescriptor wd = getWorkflowManager().getWorkflowDescriptor (pProcessName, pSegmentName);
    if (wd == null) {
      Object[] args = {pProcessName, pSegmentName};
      throw new ServletException
	(ResourceUtils.getMsgResource ("queryDropletUnknownWorkflowSegment", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
    }
    return wd;
  }

  //-------------------------------------
  /**
   * Return the process element id of the task of the specified
   * name which is part of the process identified by the specified
   * {@link WorkflowDescriptor}.
   **/

  String
  getTaskElementId (String pTaskName,
		    WorkflowDescriptor pWorkflowDescriptor)
    throws ServletException
  {
    TaskDescriptor td = pWorkflowDescriptor.getTaskByName (pTaskName);
    if (td == null) {
      Object[] args = {pTaskName, pWorkflowDescriptor.getProcessName(), pWorkflowDescriptor.getSegmentName()};
      throw new ServletException
	(ResourceUtils.getMsgResource ("queryDropletUnknownTaskName", RESOURCE_BUNDLE_NAME, sResourceBundle, args));
    }
    // A name maps to exactly one element id. Duplicate names in taskNames produce duplicate ids.
    return td.getTaskElementId();
  }

  //-------------------------------------
  /**
   * Return a Collection of {@link TaskInfo} objects which match
   * parameters specified in the specified request.
   **/

  protected
  Collection
  getTasks (DynamoHttpServletRequest pRequest)
    throws ServletException, WorkflowException
  {
    // get activeOnly...
    String activeOnlyParam = pRequest.getParameter (ACTIVE_ONLY);
    // Only "true" in any case counts as true. A missing value defaults to true, and any other text
    // such as "yes" or "1" means false.
    boolean activeOnly = activeOnlyParam == null ? true : activeOnlyParam.equalsIgnoreCase (VALUE_TRUE);
    // get accessibleOnly...
    String accessibleOnlyParam = pRequest.getParameter (ACCESSIBLE_ONLY);
    boolean accessibleOnly = accessibleOnlyParam == null ? true : accessibleOnlyParam.equalsIgnoreCase (VALUE_TRUE);
    // get subjectId...
    String subjectId = pRequest.getParameter (SUBJECT_ID);
    // get queryOptions...
    TaskQueryOptions queryOptions = getTaskQueryOptions (pRequest);
    // Options are built before the debug line, so their errors surface even with debug logging
    // off.
    if (isLoggingDebug()) {
      logDebug ("getting tasks: activeOnly=" + activeOnly + 
		", accessibleOnly=" + accessibleOnly + ", subjectId=" + subjectId + ", queryOptions=" + queryOptions);
    }
    // perform query...
    if (accessibleOnly) {
      // View, access right and ownership are all resolved before subjectId is checked. A bad
      // principal, accessRight or ownership fails first even when subjectId is missing.
      WorkflowView view = getWorkflowView (pRequest);
      AccessRight accessRight = getAccessRight (pRequest);
      int ownership = getOwnership (pRequest);
      if (! activeOnly) {
	// Querying all tasks, not just active ones, always needs a subject. The same rule holds in the
	// non-accessible branch.
	if (subjectId == null) {
	  throw new ServletException
	    (ResourceUtils.getMsgResource ("queryDropletNoSubjectIdForAllTasks", RESOURCE_BUNDLE_NAME, sResourceBundle));
	}
	return view.getAllTasks (subjectId, queryOptions, accessRight, ownership);
      }
      else if (subjectId != null) {
	return view.getActiveTasks (subjectId, queryOptions, accessRight, ownership);
      }
      else {
	return view.getActiveTasks (queryOptions, accessRight, ownership);
      }
    }
    else {
      // Without accessibleOnly, principal, accessRight and ownership are never read, so invalid
      // values there cause no error.
      if (! activeOnly) {
	if (subjectId == null) {
	  throw new ServletException
	    (ResourceUtils.getMsgResource ("queryDropletNoSubjectIdForAllTasks", RESOURCE_BUNDLE_NAME, sResourceBundle));
	}
	return getWorkflowManager().getAllTasks (subjectId, queryOptions);
      }
      else if (subjectId != null) {
	return getWorkflowManager().getActiveTasks (subjectId, queryOptions);
      }
      else {
	return getWorkflowManager().getActiveTasks (queryOptions);
      }
    }
  }

  //-------------------------------------
  /**
   *
   * Validate that the workflow manager and the workflow view path have
   * been set, and resolve the default user authority if none is set.
   *
   **/

  public void
  doStartService()
    throws ServiceException
  {
    // Missing configuration is only logged, and the service still starts. A null manager or view
    // path fails later, on the requests that need it.
    if (getWorkflowManager() == null) {
      if (isLoggingError()) {
	logError (ResourceUtils.getMsgResource ("queryDropletNoWorkflowManager", RESOURCE_BUNDLE_NAME, sResourceBundle));
      }
    }
    if (getWorkflowViewPath() == null) {
      if (isLoggingError()) {
	logError (ResourceUtils.getMsgResource ("queryDropletNoWorkflowViewPath", RESOURCE_BUNDLE_NAME, sResourceBundle));
      }
    }
    if (getUserDirectoryUserAuthority() == null) {
      // The default authority is resolved only when none was configured, so a configured one
      // always wins.
      Object userAuthority = resolveName (USER_DIRECTORY_USER_AUTHORITY_PATH);
      setUserDirectoryUserAuthority ((UserDirectoryUserAuthority) userAuthority);
    }
  }

  //-------------------------------------
  /**
   * This method performs the task query, sets the parameter
   * <code>tasks</code> and services the <code>output</code>,
   * <code>empty</code> or <code>error</code> oparam.
   *
   **/

  public void
  service
    (DynamoHttpServletRequest  pRequest,
     DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Collection tasks = null;

    // Only WorkflowException renders the error oparam. Parameter problems raise ServletException,
    // which propagates out of service without rendering error.
    try
    {
      // if we don't successfully execute the query, the 'error'
      // oparam will be serviced.  If the query succeeds, but the
      // query result is empty, then the 'empty' oparam will be
      // serviced.  Otherwise, the 'output' oparam will be serviced.
      //
      tasks = getTasks (pRequest);
    }
    catch (WorkflowException e) 
    {
      if (isLoggingError()) {
	logError (e);
      }
      // toString() puts the exception class name in front of the message.
      pRequest.setParameter (ERROR_MESSAGE, e.toString());
      pRequest.serviceLocalParameter (ERROR, pRequest, pResponse);
      return;
    }
    
    // The query returned zero tasks.
    //
    if (tasks.isEmpty()) 
    {
      // The tasks parameter is not set here, so the empty oparam cannot read it.
      pRequest.serviceLocalParameter (EMPTY, pRequest, pResponse);
    }

    // The query returned at least one task. 
    //
    else
    {
      // tasks is set only when there is at least one result, just before output renders.
      pRequest.setParameter (TASKS, tasks);
      pRequest.serviceLocalParameter (OUTPUT, pRequest, pResponse);
    }
  }

}   // end class definition
