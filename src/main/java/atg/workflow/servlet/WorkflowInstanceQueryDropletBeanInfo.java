/*
 * Supplies design-time metadata for WorkflowInstanceQueryDroplet: its seven query inputs, its
 * output, empty and error open parameters, and the parameters each of those open parameters
 * receives. All descriptor arrays and the bean descriptor are built once when the class loads, and
 * getBeanDescriptor hands back that single instance every time.
 */
package atg.workflow.servlet;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;

import java.beans.BeanDescriptor;

public class WorkflowInstanceQueryDropletBeanInfo extends DropletBeanInfo
{
  //---------------------------------------------------------------------------
  /**
   * A revision string.
   */

   public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/servlet/WorkflowInstanceQueryDropletBeanInfo.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------

  private static final ParamDescriptor[] sOutputDescriptors = {
    new ParamDescriptor("instances", "Collection of results of the workflow instance query", java.util.Collection.class, false, false) };

  /**
   * Lists errorMessage, which the droplet sets to the ProcessException's toString text just before
   * it renders error.
   */
  private static final ParamDescriptor[] sErrorDescriptors = {
    new ParamDescriptor("errorMessage", "error message for the exception thrown while executing the query", java.lang.String.class, true, false) };

  /**
   * Names match the ParameterName constants the droplet reads. The plural task inputs are typed
   * String[] because the droplet throws a ServletException for any other object type there. Static
   * fields initialize in textual order, so the two nested arrays used here must stay declared
   * above this one.
   */
  private static final ParamDescriptor[] sParamDescriptors = {
    new ParamDescriptor("subjectId", "repository id of the workflow subject whose instances to return", java.lang.String.class, true, false),
    new ParamDescriptor("processName", "name of workflow process whose instances to return", java.lang.String.class, true, false),
    new ParamDescriptor("segmentName", "name of workflow process segment whose instances to return", java.lang.String.class, true, false),
    new ParamDescriptor("taskElementId", "process element id of task where instances must be waiting", java.lang.String.class, true, false),
    new ParamDescriptor("taskElementIds", "process element ids of tasks where instances must be waiting", java.lang.String[].class, true, false),
    new ParamDescriptor("taskName", "name of task where instances must be waiting", java.lang.String.class, true, false),
    new ParamDescriptor("taskNames", "names of tasks where instances must be waiting", java.lang.String[].class, true, false),
    new ParamDescriptor("output", "rendered if query result set is not empty", atg.servlet.DynamoServlet.class, false, true, sOutputDescriptors),
    new ParamDescriptor("empty", "rendered if query result set is empty", atg.servlet.DynamoServlet.class, true, true),
    new ParamDescriptor("error", "rendered if an error occurs while executing the query", atg.servlet.DynamoServlet.class, true, true, sErrorDescriptors)
  };

  /**
   * Built from sParamDescriptors, so it must follow that field; the text names the
   * ProcessInstanceInfo objects that the droplet exposes as instances.
   */
  private static final BeanDescriptor sBeanDescriptor =
    createBeanDescriptor(atg.workflow.servlet.WorkflowInstanceQueryDroplet.class,
      null, "This servlet performs a workflow instance query and renders "
      + "an output for the resulting Collection of ProcessInstanceInfo objects.",
      sParamDescriptors);

  public BeanDescriptor getBeanDescriptor() {
    return sBeanDescriptor;
  }

}
