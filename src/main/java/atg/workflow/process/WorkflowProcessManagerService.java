package atg.workflow.process;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessInfo;
import atg.process.ProcessManagerService;
import atg.process.ProcessUtils;
import atg.service.dynamo.LangLicense;

import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A specialized {@link atg.process.ProcessManagerService} for workflows.
 * When the property <code>disallowUpdatesToActiveWorkflows</code> is set,
 * updates to a workflow are only allowed if:
 *
 * <p/>
 * <ul>
 * <li>The workflow can be migrated, or
 * <li>There are no individual instances of the workflow and the superclass
 * allows the update.
 * </ul>
 *
 * <p/>
 * If <code>disallowUpdatesToActiveWorkflows</code> is false, the decision is
 * left to the superclass.
 */
public class WorkflowProcessManagerService extends ProcessManagerService {
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/WorkflowProcessManagerService.java#2 $$Change: 651448 $";

  /**
   * The name of the resource bundle for this package.
   */
  static final String MY_RESOURCE_NAME = "atg.workflow.process.WorkflowProcessResources";
  
  /**
   * Resource bundle
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
      MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // members
  //-------------------------------------

  boolean mDisallowUpdatesToActiveWorkflows = false;

  //-------------------------------------
  /**
   * Sets the value of the <code>disallowUpdatesToActiveWorkflows</code>
   * property.
   *
   * @param pDisallowUpdatesToActiveWorkflows
   */
  public void setDisallowUpdatesToActiveWorkflows(
      boolean pDisallowUpdatesToActiveWorkflows) {
    mDisallowUpdatesToActiveWorkflows = pDisallowUpdatesToActiveWorkflows;
  }

  //-------------------------------------
  /**
   * Gets the value of the <code>disallowUpdatesToActiveWorkflows</code>
   * property.
   *
   * @return The value of the <code>disallowUpdatesToActiveWorkflows</code>
   * property.
   */
  public boolean isDisallowUpdatesToActiveWorkflows() {
    return mDisallowUpdatesToActiveWorkflows;
  }

  //-------------------------------------
  /**
   * Returns the name of the resource bundle for the WorkflowProcessAdmin
   * servlet pipelet.
   *
   * @return The name of the resource bundle for the WorkflowProcessAdmin
   * servlet pipelet.
   */
  protected String getAdminServletResourceName() {
    return "atg.workflow.process.WorkflowProcessAdminResources";
  } // getAdminServletResourceName()

  //-------------------------------------
  /**
   * Returns the name of the resource bundle where process-type specific
   * strings are located.
   *
   * @return The name of the resource bundle where process-type specific
   * strings are located.
   */
  protected String getProcessTypeSpecificResourceName() {
    return "atg.workflow.process.WorkflowSpecificResources";
  } // getProcessTypeSpecificResourceName()

  //-------------------------------------
  /**
   * Decide whether the process should be executed. If
   * <tt>disallowUpdatesToActiveWorkflows</tt> is true, a migratable process
   * is always executed, and a non-migratable process is not executed while
   * it is active. Errors while checking also prevent execution.
   *
   * @param pProcess       The process to be executed.
   * @param pOldProcessInfo Contains information about the old versions of
   *                       this process, if any.
   * @param pProcessName   The name of the process
   * @return <tt>true</tt> if the process should be executed.
   */
  protected boolean shouldExecuteProcess(atg.process.definition.Process pProcess,
      ProcessInfo pOldProcessInfo, String pProcessName) {
    // When the flag is off, none of the checks below run and the superclass alone decides.
    if (isDisallowUpdatesToActiveWorkflows()) {
      // A ProcessException from either check refuses the update rather than propagating to the
      // caller.
      try {
        // Migratability is tested first, so a migratable update is executed even while instances
        // exist, and the superclass is not consulted.
        if (isWorkflowMigratable(pProcess, pOldProcessInfo, pProcessName)) {
          return true;
        }

        else if (isActiveWorkflow(pProcess, pOldProcessInfo, pProcessName)) {
          // Print a warning message, if warnings are enabled
          if (isLoggingWarning()) {
            Object[] args = {pProcessName};
            String msg = ResourceUtils.getMsgResource(
                "disallowUpdatesToActiveWorkflows", MY_RESOURCE_NAME,
            sResourceBundle, args);
            logWarning(msg);
          }

          // Disallow updates
          return false;
        }
      }

      catch (ProcessException exc) {
        // Treat an error as a refusal to execute.
        return false;
      }
    }

    // Reached when the flag is off, or when the workflow is neither migratable nor active. In the
    // second case the superclass still has the final say.
    return super.shouldExecuteProcess(pProcess, pOldProcessInfo, pProcessName);
  } // shouldExecuteProcess()

  //-------------------------------------
  /**
   * Determine whether the process has any individual instances.
   *
   * @param pProcess       The process to be executed.
   * @param pOldProcessInfo Contains information about the old versions of
   *                       this process, if any.
   * @param pProcessName   The name of the process
   * @return <tt>true</tt> if the process has individual instances,
   * <tt>false</tt> otherwise.
   */
  protected boolean isActiveWorkflow(atg.process.definition.Process pProcess,
      ProcessInfo pOldProcessInfo,
      String pProcessName)
      throws ProcessException {
    // Only the process name is used. Any individual instance under that name makes the workflow
    // count as active, whatever the new definition contains.
    return processHasIndividualInstances(pProcessName);
  } // isActiveWorkflow()

  //-------------------------------------
  /**
   * Determine whether the new process is migratable. This works as follows:
   *
   * <ul>
   * <li>Create a Map from the old process to the new one by calling
   * <code>ProcessUtils.isMigratable()</code>.
   * <li>If this Map contains any entries whose value is
   * <code>Boolean.FALSE</code>, this function returns <code>false</code>.
   * </ul>
   *
   * <p/>
   *
   * Note - If there is no old process, <code>true</code> is always returned.
   * Otherwise, if the new process is null, <code>false</code> is returned.
   *
   * @param pProcess       The process to be executed.
   * @param pOldProcessInfo Contains information about the old versions of this
   *                       process, if any.
   * @param pProcessName   The name of the process
   * @return <tt>true</tt> if the process can be migrated, <tt>false</tt>
   * otherwise.
   * @throws ProcessException
   */
  protected boolean isWorkflowMigratable(atg.process.definition.Process pProcess,
      ProcessInfo pOldProcessInfo, String pProcessName)
      throws ProcessException {
    // With no previous definition there is nothing to migrate from, so the update is treated as
    // migratable.
    if (pOldProcessInfo == null || pOldProcessInfo.getProcess() == null) {
      return true;
    }

    // There is an old definition but no new one to migrate it to.
    if (pProcess == null) {
      return false;
    }

    //
    // Determine whether the process is migratable. All values of the
    // returned map, if any, must be true to allow migration.
    //
    Map migratablesegments = ProcessUtils.isMigratable(pOldProcessInfo
        .getProcess().getPDL(), pProcess.getPDL(), pProcessName, this);

    // A null map is treated like an empty one, which means migratable.
    if (migratablesegments != null) {
      for (Iterator iter = migratablesegments.values().iterator(); iter
          .hasNext();) {
        Object val = iter.next();

        // Only Boolean.FALSE blocks migration; TRUE, null or any other value lets it pass. For
        // example, {a=TRUE, b=null} gives true, and {a=TRUE, b=FALSE} gives false.
        if (Boolean.FALSE.equals(val)) {
          return false;
        }
      } // for all migratable segments
    } // there are migratable segments

    return true;
  } // isWorkflowMigratable()
} // WorkflowProcessManagerService
