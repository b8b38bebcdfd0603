package atg.workflow.process.action;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionImpl;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.LockReleaser;
import atg.userdirectory.User;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowMessage;

import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * CheckInWorkspace checks in all versions of a Workspace while holding a
 * write lock.
 */
public class CheckInWorkspace extends ActionImpl {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/action/CheckInWorkspace.java#2 $$Change: 651448 $";
  
  /**
   * The name of the resource bundle for this package.
   */
  static final String MY_RESOURCE_NAME = "atg.workflow.process.WorkflowProcessResources";
  /**
   * Write lock key of this Action.
   */
  static final String WRITE_LOCK_KEY = "atg.workflow.process.action.CheckInWorkspace"; 
  
  /**
   * The bundle is loaded once, at class initialization, for the licensed default locale. All
   * messages of this action are built from it.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
      MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Members
  //-------------------------------------

  /**
   * The VersionManager for handling versions of data.
   */
  VersionManager mVersionManager;

  /**
   * ClientLockManager to use.
   */
  ClientLockManager mClientLockManager;
  /**
   * The TransactionManager whose current transaction releases the write lock.
   */
  TransactionManager mTransactionManager;

  /**
   * This is the name of the subject property whose String value names the workspace. configure()
   * rejects null.
   */
  String mWorkspacePropertyName;

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
    * Returns the Workspace in the version manager with the name held by the
    * workspacePropertyName property of the ProcessExecutionContext subject.
    *
    * @param pContext Contains context information.
    */
   public Workspace getWorkspace(ProcessExecutionContext pContext)
    throws ProcessException {
     // The subject is read through DynamicBeans, so the property can be any bean or repository
     // property the subject exposes.
     RepositoryItem subject = pContext.getSubject();

     // Get the name of the workspace from the subject.
     String workspaceName = null;
     try {
      // A value that is not a String raises ClassCastException, which is reported as an invalid
      // workspace name, not as a missing property.
      workspaceName = (String)
        DynamicBeans.getPropertyValue(subject, mWorkspacePropertyName);
     }
     catch (PropertyNotFoundException ex) {
        Object[] args = {mWorkspacePropertyName, subject};
        String msg = ResourceUtils.getMsgResource("checkInWorkspaceInvalidWorkspacePropertyName",
                                      MY_RESOURCE_NAME, sResourceBundle, args);
        throw new ProcessException(msg, ex);
      }
      catch (ClassCastException ex) {
        Object[] args = {mWorkspacePropertyName, subject};
        String msg = ResourceUtils.getMsgResource("checkInWorkspaceInvalidWorkspaceName",
                                             MY_RESOURCE_NAME, sResourceBundle, args);
        throw new ProcessException(msg, ex);
      }

      // A property that exists but holds null gets its own message, separate from a property that
      // is missing.
      if (workspaceName == null) {
        Object[] args = {mWorkspacePropertyName, subject};
        String msg = ResourceUtils.getMsgResource("checkInWorkspaceNullWorkspaceName",
                                             MY_RESOURCE_NAME, sResourceBundle, args);
        throw new ProcessException(msg);
      }

      // Get the workspace specified by the workspace name
      Workspace workspace = null;
      try {
        // ClassCastException and VersionException produce the same invalid-workspace message. A
        // lookup that returns null is reported separately below.
        workspace = mVersionManager.getWorkspaceByName(workspaceName);
      }
      catch (ClassCastException ex) {
        Object[] args = {workspaceName, mVersionManager.getURI().toString()};
        String msg = ResourceUtils.getMsgResource(
          "checkInWorkspaceInvalidWorkspace", MY_RESOURCE_NAME,
          sResourceBundle, args);
        throw new ProcessException(msg, ex);
      }
      catch (VersionException ex) {
        Object[] args = {workspaceName, mVersionManager.getURI().toString()};
        String msg = ResourceUtils.getMsgResource(
          "checkInWorkspaceInvalidWorkspace", MY_RESOURCE_NAME,
          sResourceBundle, args);
        throw new ProcessException(msg, ex);
      }

      if (workspace == null) {
        Object[] args = {workspaceName, mVersionManager.getURI().toString()};
        String msg = ResourceUtils.getMsgResource("checkInWorkspaceNullWorkspace",
                                             MY_RESOURCE_NAME, sResourceBundle, args);
        throw new ProcessException(msg);
      }

      return workspace;
    }

  /**
   * Configures the CheckInWorkspace Action.
   *
   * @param pConfiguration The CheckInWorkspaceConfiguration object specifies
   *                       dependencies of this Action.
   *
   * @exception ProcessException::
   *    <br>When property "versionManager" is null.
   *    <br>When property "clientLockManager" is null.
   *    <br>When property "transactionManager" is null.
   *    <br>When property "workspacePropertyName" is null.
   */
  @Override
  public void configure(Object pConfiguration) throws ProcessException {
    // The configuration must be a CheckInWorkspaceConfiguration, otherwise ClassCastException
    // escapes. Dependencies are checked in order, and the first missing one stops configuration;
    // fields read before it keep their new values.
    CheckInWorkspaceConfiguration config = (CheckInWorkspaceConfiguration) pConfiguration;

    mVersionManager = config.getVersionManager();
    if (mVersionManager == null) {
      Object[] args = {getActionName()};
      String msg = ResourceUtils.getMsgResource("checkInWorkspaceNoVersionManager",
                                          MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }

    mClientLockManager = config.getClientLockManager();
    if (mClientLockManager == null) {
      Object[] args = {getActionName()};
      String msg = ResourceUtils.getMsgResource("checkInWorkspaceNoClientLockManager",
                                      MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }

    mTransactionManager = config.getTransactionManager();
    if (mTransactionManager == null) {
      Object[] args = {getActionName()};
      String msg = ResourceUtils.getMsgResource("checkInWorkspaceNoTransactionManager",
                                     MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }

    mWorkspacePropertyName = config.getWorkspacePropertyName();
    if (mWorkspacePropertyName == null) {
      Object[] args = {getActionName()};
      String msg = ResourceUtils.getMsgResource("checkInWorkspaceNoWorkspacePropertyName",
                                       MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }
  } // configure()

  //-------------------------------------
  /**
    * Main Action method that does the check-in of all workspace stuff
    *
    *
    * @param pContext Contains the ActionContext for this Action.
    */
   @Override
  protected void executeAction(ProcessExecutionContext pContext)
    throws ProcessException {
    // The lock is taken before the workspace is looked up and checked. This way the up-to-date
    // check and the check-in happen under the same write lock.
    try {
      //
      // Obtain a write lock for this Action; it is released when the
      // current transaction ends.
      //
      mClientLockManager.acquireWriteLock(WRITE_LOCK_KEY);

      // The releaser is bound to the transaction that is current at this point. The action must
      // therefore run inside the transaction the lock is meant to last for.
      LockReleaser lr = new LockReleaser(
          mClientLockManager, mTransactionManager.getTransaction());
      lr.addWriteLock(WRITE_LOCK_KEY);

      // Get the workspace
      Workspace workspace = getWorkspace(pContext);

      //
      // Check workspace for out-of-date versions
      //
      Set workingVersions = workspace.getWorkingVersions();
      // The check is skipped when there are no working versions.
      if (workingVersions != null) {
        // A single out-of-date working version aborts the whole action before checkInAll, so
        // nothing is checked in.
        for (Iterator wversions = workingVersions.iterator(); wversions
            .hasNext();) {
          WorkingVersion wversion = (WorkingVersion) wversions.next();

          if (! wversion.isUpToDate()) {
            Object[] args = {workspace.getURI().toString()};
            String msg = ResourceUtils.getMsgResource(
              "checkInWorkspaceOutOfDateWorkspace", MY_RESOURCE_NAME,
              sResourceBundle, args);
            throw new VersionConflictException(msg);
          }
        }
      }

      // Check-in all versions in the workspace.
      // The comment for all the versions is built from the workspace URI and
      // the name of this Action.
      String comment = ResourceUtils.getMsgResource(
          "checkInWorkspaceComment", MY_RESOURCE_NAME, sResourceBundle,
      new String[] {workspace.getURI().toString(), getActionName()});

      //
      // Get the user name from the message
      //
      String username = null;
      // The username stays null when the message is not a WorkflowMessage or has no directory
      // user, and checkInAll then receives null.
      Object msg = pContext.getMessage();
      if (msg instanceof WorkflowMessage) {
        WorkflowMessage wmsg = (WorkflowMessage) msg;
        User user = wmsg.getDirectoryUser();
        if (user != null) {
          username = user.getLogin();
        }
      }

      // Every version in the workspace is checked in with the same user and the same comment.
      workspace.checkInAll(username, comment);
    }
    catch (DeadlockException de) {
      throw new ProcessException(de);
    }

    catch (LockManagerException lme) {
      //
      // Release the write lock after a lock manager failure.
      //
      try {
        // If this release itself fails, its exception is thrown and the original lme is not
        // reported.
        mClientLockManager.releaseWriteLock(WRITE_LOCK_KEY);
      }
      catch (LockManagerException e) {
        throw new ProcessException(e);
      }
      throw new ProcessException(lme);
    }
    catch (SystemException se) {
    	throw new ProcessException(se);
	}

    catch (VersionException ve) {
      // Pass along the VersionException.
      throw new ProcessException(ve);
    }
  } // executeAction()

  //-------------------------------------
  public String getActionName() {
    // This name appears in configuration error messages and in the check-in comment.
    return "checkInWorkspace";
  }
} // CheckInWorkspace
