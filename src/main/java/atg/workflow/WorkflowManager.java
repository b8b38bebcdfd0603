package atg.workflow;

import atg.process.ProcessManager;
import atg.security.Persona;
import atg.security.User;

import java.util.Collection;

/**
 * The primary workflow system interface.  This provides a global entry-point for
 * accessing the workflow system.
 */
public interface WorkflowManager
{
  /**
   * Class version string
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowManager.java#2 $$Change: 651448 $";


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
    throws WorkflowException;


  /**
   * Returns a collection of task objects for the active tasks.  This operates
   * across all processes and segments in the system.
   *
   * @param pQueryOptions Options that control the characteristics of the result collection
   * @return a collection of task objects for the active tasks
   **/
  public Collection getActiveTasks(TaskQueryOptions pQueryOptions)
    throws WorkflowException;


  /**
   * Returns a collection of task objects for the active tasks of a particular
   * subject.
   *
   * @param pSubjectId Key to use to look up associated subject information
   * @param pQueryOptions Options that control the characteristics of the result collection
   * @return a collection of task objects for the active tasks
   **/
  public Collection getActiveTasks(String pSubjectId, TaskQueryOptions pQueryOptions)
    throws WorkflowException;


  /**
   * Returns the descriptor for a particular workflow segment.
   *
   * @param pProcessName The process name of the workflow segment
   * @param pSegmentName The name of the process segment for which this descriptor is being generated
   * @return the descriptor for a particular workflow segment
   **/
  public WorkflowDescriptor getWorkflowDescriptor(String pProcessName, String pSegmentName);


  /**
   * Returns a view onto the workflow system for a particular user.  The
   * contents of the view are restricted to those resources for which
   * the user has access.
   *
   * @param pUser user object to use
   * @return a view onto the workflow system for a particular user
   **/
  public WorkflowView getWorkflowView(User pUser);


  /**
   * Returns a view onto the workflow system for a particular persona.  The
   * contents of the view are restricted to those resources for which
   * the persona is the current persona.  This can be used for working with
   * workflow data for users which are not currently logged in.
   *
   * @param pPersona persona object to use
   * @return a view onto the workflow system for a particular persona
   **/
  public WorkflowView getWorkflowView(Persona pPersona);


  /**
   * Returns a global, uncredentialed view onto the workflow system.  This
   * can be used to access global (as opposed to per-user) information,
   * such as asset monitoring.
   *
   * @return a global, uncredentialled view onto the workflow system
   **/
  public WorkflowView getGlobalWorkflowView();


  /**
   * Returns an interface to the embedded process manager.  The
   * process manager may be used for inspecting and administering the
   * underlying processes that drive the workflow system.
   *
   * @return an interface to the embedded process manager
   **/
  public ProcessManager getProcessManager();
}
