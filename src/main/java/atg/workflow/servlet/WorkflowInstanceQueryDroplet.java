package atg.workflow.servlet;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ParameterName;
import atg.process.ProcessException;
import atg.process.ProcessManager;
import atg.process.ProcessWaitState;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.workflow.TaskDescriptor;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Droplet which queries the set of workflow instances based upon specified input parameters and renders
 * an output, an empty or an error indication depending on the results of the query.  The droplet
 * recognizes the following input parameters:
 *
 *   subjectId      - repository id of the workflow subject whose instances to return
 *   processName    - name of workflow process whose instances to return
 *   segmentName    - name of workflow process segment whose instances to return
 *   taskElementId  - process element id of task where instances must be waiting
 *   taskElementIds - process element ids of tasks where instances must be waiting
 *   taskName       - name of task where instances must be waiting
 *   taskNames      - names of tasks where instances must be waiting
 * <p>
 * @see atg.process.ProcessManager
 * @see atg.process.ProcessWaitState
 */

public class WorkflowInstanceQueryDroplet
  extends DynamoServlet
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/servlet/WorkflowInstanceQueryDroplet.java#2 $$Change: 651448 $";

  //-------------------------------------

  final static String RESOURCE_BUNDLE_NAME =
    "atg.workflow.servlet.WorkflowServletResources";

  /**
   * Loaded once, when the class initializes, with the licensed default locale rather than a
   * request locale. If the bundle is missing, the class fails to load. WorkflowTaskFormSubject
   * loads the same bundle name.
   */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault ());

  //-------------------------------------
  // property: SubjectId

  /**
   * repository id of the workflow subject whose instances to return
   */

  public static final ParameterName SUBJECT_ID =
  	ParameterName.getParameterName ("subjectId");

  //-------------------------------------
  // property: ProcessName

  /**
   * name of workflow process whose instances to return
   */

  public static final ParameterName PROCESS_NAME =
  	ParameterName.getParameterName ("processName");

  //-------------------------------------
  // property: SegmentName

  /**
   * name of workflow process segment whose instances to return
   */

  public static final ParameterName SEGMENT_NAME =
  	ParameterName.getParameterName ("segmentName");

  //-------------------------------------
  // property: TaskElementId

  /**
   * process element id of task where instances must be waiting
   */

  public static final ParameterName TASK_ELEMENT_ID =
    ParameterName.getParameterName ("taskElementId");

  //-------------------------------------
  // property: TaskElementIds

  /**
   * process element ids of tasks where instances must be waiting
   */

  public static final ParameterName TASK_ELEMENT_IDS =
    ParameterName.getParameterName ("taskElementIds");

  //-------------------------------------
  // property: TaskName

  /**
   * name of task where instances must be waiting
   */

  public static final ParameterName TASK_NAME =
  	ParameterName.getParameterName ("taskName");

  //-------------------------------------
  // property: TaskNames

  /**
   * names of tasks where instances must be waiting
   */

  public static final ParameterName TASK_NAMES =
    ParameterName.getParameterName ("taskNames");

  //-------------------------------------
  // constant parameter name

  /**
   * rendering parameter we use when we had results
   */

  public final static ParameterName OUTPUT =
  	ParameterName.getParameterName ("output");

  //-------------------------------------
  // constant parameter name

  /**
   * rendering parameter we use when we had no results
   */

  public final static ParameterName EMPTY =
  	ParameterName.getParameterName ("empty");

  //-------------------------------------
  // constant parameter name

  /**
   * rendering parameter we use when the query failed
   */

  public final static ParameterName ERROR =
	  	ParameterName.getParameterName ("error");

  //-------------------------------------
  // constant parameter name

  /**
   * name of the returned Collection parameter
   */

  public final static String INSTANCES = "instances";

  //-------------------------------------
  // constant parameter name

  /**
   * name of the error message parameter
   */

  public final static String ERROR_MESSAGE = "errorMessage";

  //-------------------------------------
  // property: ProcessManager

  ProcessManager mProcessManager;

  /**
   * ProcessManager used to perform the query
   */

  public ProcessManager getProcessManager ()
  {
    return mProcessManager;
  }

  public void setProcessManager (ProcessManager pProcessManager)
  {
    mProcessManager = pProcessManager;
  }

  //-------------------------------------
  // property: WorkflowManager

  WorkflowManager mWorkflowManager;

  /**
   * WorkflowManager used to resolve input parameters for process and task wait states
   */

  public WorkflowManager getWorkflowManager ()
  {
    return mWorkflowManager;
  }

  public void setWorkflowManager (WorkflowManager pWorkflowManager)
  {
    mWorkflowManager = pWorkflowManager;
  }

  //-------------------------------------

  ProcessWaitState [] getProcessWaitStates
    (DynamoHttpServletRequest pRequest, String pProcessName, String pSegmentName)
      throws ServletException
  {
    // The descriptor is resolved before any task parameter is read. An unknown process or segment
    // therefore throws ServletException even when no task parameter is given.
    WorkflowDescriptor wd = getWorkflowDescriptor (pProcessName, pSegmentName);

    ProcessWaitState [] waitStates = null;

    // Only one task parameter is used, in this order of precedence: taskElementId, taskElementIds,
    // taskName, taskNames. Once one is non-null, the rest are ignored, even if they conflict.
    String taskElementId = pRequest.getParameter (TASK_ELEMENT_ID);
    Object taskElementIdsParam = pRequest.getObjectParameter (TASK_ELEMENT_IDS);
    String taskName = pRequest.getParameter (TASK_NAME);
    Object taskNamesParam = pRequest.getObjectParameter (TASK_NAMES);

    if (taskElementId != null)
    {
      TaskDescriptor td =
        getTaskDescriptorByElementId (taskElementId, wd);

      waitStates = new ProcessWaitState [] { td.getWaitState () };
    }

    else if (taskElementIdsParam != null)
    {
      // The list forms must be a String array. Any other value, such as a single String or a
      // Collection, is rejected, and its toString() text appears in the message.
      if (taskElementIdsParam instanceof String [])
      {
        String [] taskElementIds = (String []) taskElementIdsParam;

        // An empty array leaves waitStates null. The query then falls back to filtering by process
        // and segment instead of matching no instances.
        if (taskElementIds.length > 0)
        {
          waitStates = new ProcessWaitState [taskElementIds.length];
          // Wait states keep the order of the ids. One unknown id fails the whole query rather
          // than being skipped.
          for (int i=0;i < taskElementIds.length;++i)
          {
            TaskDescriptor td =
              getTaskDescriptorByElementId (taskElementIds [i], wd);

            waitStates [i] = td.getWaitState ();
          }
        }
      }
      else
      {
        Object [] args = new Object [] { taskElementIdsParam.toString () };
        throw new ServletException (ResourceUtils.getMsgResource
          ("queryDropletIllegalTaskElementIds", RESOURCE_BUNDLE_NAME,
           sResourceBundle, args));
      }
    }

    else if (taskName != null)
    {
      TaskDescriptor td =
        getTaskDescriptorByName (taskName, wd);

      waitStates = new ProcessWaitState [] { td.getWaitState () };
    }

    else if (taskNamesParam != null)
    {
      if (taskNamesParam instanceof String [])
      {
        String [] taskNames = (String []) taskNamesParam;

        if (taskNames.length > 0)
        {
          waitStates = new ProcessWaitState [taskNames.length];
          for (int i=0;i < taskNames.length;++i)
          {
            TaskDescriptor td =
              getTaskDescriptorByName (taskNames [i], wd);

            waitStates [i] = td.getWaitState ();
          }
        }
      }
      else
      {
        Object [] args = new Object [] { taskNamesParam.toString () };
        throw new ServletException (ResourceUtils.getMsgResource
          ("queryDropletIllegalTaskNames", RESOURCE_BUNDLE_NAME,
           sResourceBundle, args));
      }
    }

    // Null when no task parameter is given or the array is empty. Otherwise the array has one wait
    // state per requested task.
    return waitStates;
  }

  WorkflowDescriptor getWorkflowDescriptor (String pProcessName, String pSegmentName)
    throws ServletException
  {
    WorkflowDescriptor wd =
      getWorkflowManager ().getWorkflowDescriptor (pProcessName, pSegmentName);

    // The message gets both names, so a wrong segment under a valid process can be told apart.
    if (wd == null)
    {
      Object [] args = new Object [] { pProcessName, pSegmentName };
      throw new ServletException (ResourceUtils.getMsgResource
        ("queryDropletUnknownWorkflowSegment", RESOURCE_BUNDLE_NAME,
         sResourceBundle, args));
    }

    return wd;
  }

  TaskDescriptor getTaskDescriptorByElementId
    (String pTaskElementId, WorkflowDescriptor pWorkflowDescriptor)
      throws ServletException
  {
    TaskDescriptor td =
      pWorkflowDescriptor.getTaskByElementId (pTaskElementId);

    // An unknown id becomes a ServletException naming the id, process and segment. It is never
    // returned as null.
    if (td == null)
    {
      Object [] args = new Object []
        { pTaskElementId, pWorkflowDescriptor.getProcessName (),
          pWorkflowDescriptor.getSegmentName () };
      throw new ServletException (ResourceUtils.getMsgResource
        ("queryDropletUnknownTaskElementId", RESOURCE_BUNDLE_NAME,
         sResourceBundle, args));
    }

    return td;
  }

  TaskDescriptor getTaskDescriptorByName
    (String pTaskName, WorkflowDescriptor pWorkflowDescriptor)
      throws ServletException
  {
    TaskDescriptor td =
      pWorkflowDescriptor.getTaskByName (pTaskName);

    // An unknown name becomes a ServletException naming the task, process and segment. It is never
    // returned as null.
    if (td == null)
    {
      Object [] args = new Object []
        { pTaskName, pWorkflowDescriptor.getProcessName (),
          pWorkflowDescriptor.getSegmentName () };
      throw new ServletException (ResourceUtils.getMsgResource
        ("queryDropletUnknownTaskName", RESOURCE_BUNDLE_NAME,
         sResourceBundle, args));
    }

    return td;
  }

  //-------------------------------------

  protected Collection getProcessInstances (DynamoHttpServletRequest pRequest)
    throws ServletException, ProcessException
  {
    String subjectId = pRequest.getParameter (SUBJECT_ID);

    String processName = pRequest.getParameter (PROCESS_NAME);

    // segmentName is read only when processName is present, and wait states are built only when
    // segmentName is present. Task parameters are therefore ignored unless both processName and
    // segmentName are given.
    String segmentName =
      (processName == null) ? null : pRequest.getParameter (SEGMENT_NAME);

    ProcessWaitState [] waitStates =
      (segmentName == null) ? null :
        getProcessWaitStates (pRequest, processName, segmentName);

    if (isLoggingDebug ())
      logDebug ("getting instances: subjectId=" + subjectId +
                ", processName=" + processName + ", segmentName=" + segmentName +
                ", waitStates=" + ((waitStates == null) ? null : Arrays.asList (waitStates)));

    ProcessManager pm = getProcessManager ();

    // The most specific filter wins. With subjectId, wait states take precedence over processName,
    // which in turn takes precedence over subject alone. Without subjectId, the same order
    // applies, ending in an unfiltered query. processName without segmentName passes a null
    // segment.
    if (subjectId != null)
    {
      if (waitStates != null)
        return pm.getProcessInstanceInfos (subjectId, waitStates);

      else if (processName != null)
        return pm.getProcessInstanceInfos (subjectId, processName, segmentName);

      else
        return pm.getProcessInstanceInfos (subjectId);
    }

    else if (waitStates != null)
      return pm.getProcessInstanceInfos (waitStates, true, false);

    else if (processName != null)
      return pm.getProcessInstanceInfos (processName, segmentName, true, false);

    else
      return pm.getProcessInstanceInfos (true, false);
  }

  //-------------------------------------

  /**
   * Logs an error if the ProcessManager or WorkflowManager is not set
   */

  public void doStartService ()
    throws ServiceException
  {
    // Missing managers are only logged, and startup is not stopped.
    if (getProcessManager () == null)
    {
      if (isLoggingError ())
        logError (ResourceUtils.getMsgResource
          ("queryDropletNoProcessManager", RESOURCE_BUNDLE_NAME, sResourceBundle));
    }

    if (getWorkflowManager () == null)
    {
      if (isLoggingError ())
        logError (ResourceUtils.getMsgResource
          ("queryDropletNoWorkflowManager", RESOURCE_BUNDLE_NAME, sResourceBundle));
    }
  }

  //-------------------------------------

  /**
   * Process a workflow instance query request.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   *
   * @exception ServletException if the query parameters could not be resolved
   *   or rendering fails
   * @exception IOException if rendering fails
   */

  public void service (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Collection instances = null;
    try 
    {
      // Only ProcessException renders the error oparam. A ServletException from unknown process,
      // segment or task parameters leaves service() without rendering anything.
      instances = getProcessInstances (pRequest);
    }
    catch (ProcessException e)
    {
      if (isLoggingError ())
        logError (e);
      // errorMessage is set before rendering so that the error oparam can read it.
      pRequest.setParameter (ERROR_MESSAGE, e.toString ());
      pRequest.serviceLocalParameter (ERROR, pRequest, pResponse);
      return;
    }

    // The instances parameter is set only when output is rendered. The empty oparam gets no
    // instances parameter.
    if (instances.isEmpty ())
    {
      // there were no results
      pRequest.serviceLocalParameter (EMPTY, pRequest, pResponse);
    }
    else
    {
      // we produced a Collection of process instances
      pRequest.setParameter (INSTANCES, instances);
      // and send it OUTPUT
      pRequest.serviceLocalParameter (OUTPUT, pRequest, pResponse);
    }
  }
}
