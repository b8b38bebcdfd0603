package atg.workflow;

/**
 * A WorkflowMessage used to start a workflow.
 */
public class StartWorkflowMessage
  extends WorkflowMessage
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/StartWorkflowMessage.java#2 $$Change: 651448 $";


  /**
   * Constructor
   * @param pSubjectId the subject id of the primary subject
   */
  public StartWorkflowMessage(String pSubjectId) {
    // Only passes the subject id to WorkflowMessage. This message type adds no fields of its own.
    super(pSubjectId);
  }
}
