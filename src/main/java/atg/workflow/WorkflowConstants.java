package atg.workflow;

/**
 *  Defines static constants for the workflow system.
 */
public interface WorkflowConstants
{

  /**
   *  Class version string
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowConstants.java#2 $$Change: 651448 $";


  /**
   * Default workflow segment, "main".
   */
  public static final String DEFAULT_WORKFLOW_SEGMENT = "main";
}
