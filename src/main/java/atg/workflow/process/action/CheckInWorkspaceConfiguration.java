package atg.workflow.process.action;

import atg.service.lockmanager.ClientLockManager;
import atg.versionmanager.VersionManager;

import javax.transaction.TransactionManager;

/**
 * CheckInWorkspaceConfiguration contains the configuration information
 * of {@link CheckInWorkspace} Actions.
 */
public class CheckInWorkspaceConfiguration {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/action/CheckInWorkspaceConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------

  VersionManager mVersionManager;

  /**
   * CheckInWorkspace acquires its write lock from this manager. CheckInWorkspace.configure()
   * rejects null.
   */
  ClientLockManager mClientLockManager;

  /**
   * This supplies the transaction the write lock is released with. CheckInWorkspace.configure()
   * rejects null.
   */
  TransactionManager mTransactionManager;

  /**
   * This is the subject property whose String value names the workspace to check in.
   * CheckInWorkspace.configure() rejects null.
   */
  String mWorkspacePropertyName;

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the value of the versionManager property.
   *
   * @return Returns the value of the versionManager property.
   */
  public VersionManager getVersionManager() {
    // Getters return the value exactly as set. Null is rejected only when
    // CheckInWorkspace.configure() reads it.
    return mVersionManager;
  }

  //-------------------------------------
  /**
   * Sets the value of the versionManager property.
   *
   * @param pVersionManager Value of the versionManager property.
   */
  public void setVersionManager(VersionManager pVersionManager) {
    // Setters accept null without checks. Missing values surface when the action is configured,
    // not when they are set.
    mVersionManager = pVersionManager;
  }

  //-------------------------------------
  /**
   * Returns the value of the clientLockManager property.
   *
   * @return Returns the value of the clientLockManager property.
   */
  public ClientLockManager getClientLockManager() {
    return mClientLockManager;
  }

  //-------------------------------------
  /**
    * Sets the value of the clientLockManager property.
    *
    * @param pClientLockManager Value of the clientLockManager property.
    */
  public void setClientLockManager(ClientLockManager pClientLockManager) {
    mClientLockManager = pClientLockManager;
  }

  //-------------------------------------
  /**
    * Returns the value of the transactionManager property.
    *
    * @return Returns the value of the transactionManager property.
    */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  /**
    * Sets the value of the transactionManager property.
    *
    * @param pTransactionManager Value of the transactionManager property.
    */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  //-------------------------------------
  /**
    * Returns the value of the workspacePropertyName property.
    *
    * @return Returns the value of the workspacePropertyName property.
    */
  public String getWorkspacePropertyName() {
    return mWorkspacePropertyName;
  }

  //-------------------------------------
  /**
    * Sets the value of the workspacePropertyName property.
    *
    * @param pWorkspacePropertyName Value of the workspacePropertyName property.
    */
  public void setWorkspacePropertyName(String pWorkspacePropertyName) {
    mWorkspacePropertyName = pWorkspacePropertyName;
  }
} // CheckInWorkspaceConfiguration
