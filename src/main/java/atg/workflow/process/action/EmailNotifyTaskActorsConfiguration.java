package atg.workflow.process.action;

import atg.process.action.EmailNotifyConfiguration;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.WorkflowManager;

/**
 * EmailNotifyTaskActorsConfiguration is a configuration class for {@link 
 * EmailNotifyTaskActors} {@link atg.process.action.Action}s.
 */
public class EmailNotifyTaskActorsConfiguration extends EmailNotifyConfiguration {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/action/EmailNotifyTaskActorsConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------

  WorkflowManager mWorkflowManager;
  /**
   * This authority maps the task ACL personae to directory principals.
   */
  UserDirectoryUserAuthority mUserDirectoryUserAuthority;

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the value of the workflowManager property.
   *
   * @return Returns the value of the workflowManager property.
   */
  public WorkflowManager getWorkflowManager() {
    // Values are returned as set. Null is rejected only in EmailNotifyTaskActors.configure().
    return mWorkflowManager;
  }

  //-------------------------------------
  /**
   * Sets the value of the workflowManager property.
   *
   * @param pWorkflowManager Value of the workflowManager property.
   */
  public void setWorkflowManager(WorkflowManager pWorkflowManager) {
    mWorkflowManager = pWorkflowManager;
  }

  //-------------------------------------
  /**
   * Returns the value of the userDirectoryUserAuthority property.
   *
   * @return Returns the value of the userDirectoryUserAuthority property.
   */
  public UserDirectoryUserAuthority getUserDirectoryUserAuthority() {
    return mUserDirectoryUserAuthority;
  }

  //-------------------------------------
  /**
   * Sets the value of the userDirectoryUserAuthority property.
   *
   * @param pAuthority Value of the userDirectoryUserAuthority property.
   */
  public void setUserDirectoryUserAuthority(UserDirectoryUserAuthority pAuthority) {
    // No check is made here, so null is accepted until the action is configured.
    mUserDirectoryUserAuthority = pAuthority;
  }
} // EmailNotifyTaskActorsConfiguration
