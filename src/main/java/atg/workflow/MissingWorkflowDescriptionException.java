/*
 * A WorkflowException subtype with only a no-argument constructor and a message constructor, each
 * passing straight to the superclass.
 */
package atg.workflow;

public class MissingWorkflowDescriptionException
  extends WorkflowException
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/MissingWorkflowDescriptionException.java#2 $$Change: 651448 $";


  public MissingWorkflowDescriptionException() {
    super();
  }

  public MissingWorkflowDescriptionException(String pMessage) {
    super(pMessage);
  }
}
