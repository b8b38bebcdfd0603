/*
 * Holds the three collaborators StartWorkflow needs, the workflow manager, user directory and
 * user-directory authority, as plain settable properties. StartWorkflow.configure reads each one
 * and throws a ProcessException if any is null.
 */
package atg.process.action;

import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.WorkflowManager;

public class StartWorkflowConfiguration
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/StartWorkflowConfiguration.java#2 $$Change: 651448 $";

  /**
   * Fields left unset stay null, which StartWorkflow.configure rejects with a ProcessException.
   */
  WorkflowManager mWorkflowManager;
  UserDirectory mUserDirectory;
  UserDirectoryUserAuthority mUserDirectoryUserAuthority;

  public void setUserDirectoryUserAuthority( UserDirectoryUserAuthority
      pUserDirectoryUserAuthority ) {
    mUserDirectoryUserAuthority = pUserDirectoryUserAuthority;
  }

  public UserDirectoryUserAuthority getUserDirectoryUserAuthority() {
    return mUserDirectoryUserAuthority;
  }

  public void setWorkflowManager( WorkflowManager pWorkflowManager ) {
    mWorkflowManager = pWorkflowManager;
  }

  public WorkflowManager getWorkflowManager() {
    return mWorkflowManager;
  }

  public void setUserDirectory( UserDirectory pUserDirectory ) {
    mUserDirectory = pUserDirectory;
  }

  public UserDirectory getUserDirectory() {
    return mUserDirectory;
  }
}
