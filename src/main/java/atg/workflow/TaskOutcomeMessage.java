package atg.workflow;

/**
 * A TaskOutcomeMessage is a WorkflowMessage that also provides the outcome
 * element id for a user completing a task.
 */
public class TaskOutcomeMessage
  extends WorkflowMessage
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/TaskOutcomeMessage.java#2 $$Change: 651448 $";


  /**
   * Null until setOutcomeElementId is called, in which case toStringProperties prints
   * "outcomeElementId=null".
   */
  String mOutcomeElementId;

  /**
   * Constructor
   * @param pSubjectId the subject id of the primary subject
   */
  public TaskOutcomeMessage(String pSubjectId) {
    super(pSubjectId);
  }

  /**
   * Sets the selected outcome element id
   */
  public void setOutcomeElementId(String pOutcomeElementId) {
    mOutcomeElementId = pOutcomeElementId;
  }

  /**
   * Returns the selected outcome element id
   */
  public String getOutcomeElementId() {
    return mOutcomeElementId;
  }


  /**
   * Returns the properties of this message as a string.
   */
  protected String toStringProperties() {
    return super.toStringProperties() + ",outcomeElementId=" + getOutcomeElementId();
  }
}
