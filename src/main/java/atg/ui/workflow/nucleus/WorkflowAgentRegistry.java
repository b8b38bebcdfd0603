/*
 * Nucleus service that holds one String array property; the setter stores the given array itself
 * and the getter returns that same array, which is null until set.
 */
package atg.ui.workflow.nucleus;

import atg.nucleus.GenericService;

/**
 * <p>This class lists paths to all WorkflowAgent instances in Nucleus.
 **/

public class WorkflowAgentRegistry extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/nucleus/WorkflowAgentRegistry.java#2 $$Change: 651448 $";

  private String[] mWorkflowAgentPaths;

  public String[] getWorkflowAgentPaths() { return mWorkflowAgentPaths; }
  public void setWorkflowAgentPaths(String[] pWorkflowAgentPaths) { mWorkflowAgentPaths = pWorkflowAgentPaths; }
}
