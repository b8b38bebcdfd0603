/*
 * Describes WorkflowTaskQueryDroplet to bean introspection. Static ParamDescriptor arrays list its
 * input parameters and its three oparams, and nested arrays name the open parameters each oparam
 * receives. One BeanDescriptor is built from them when the class loads, and getBeanDescriptor
 * hands it back. Static fields initialize in textual order, so each array must sit above the one
 * that refers to it.
 */
package atg.workflow.servlet;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.servlet.DynamoServlet;
import atg.userdirectory.DirectoryPrincipal;

import java.beans.BeanDescriptor;
import java.util.Collection;
import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////
//
// WorkflowTaskQueryDropletBeanInfo
//
////////////////////////////////////////////////////////////////////////////
/** Bean info for WorkflowTaskQueryDroplet
 */
public class
WorkflowTaskQueryDropletBeanInfo
  extends DropletBeanInfo
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/servlet/WorkflowTaskQueryDropletBeanInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // parameter descriptors
  //-------------------------------------
  
  private static final
  ParamDescriptor 
  sOutputDescriptors[] = {
    new ParamDescriptor
    ( WorkflowTaskQueryDroplet.TASKS,
      "Collection of results of the task query",
      Collection.class,
      false,
      false )
  };

  /**
   * The droplet sets this open parameter just before it services error, when getTasks throws a
   * WorkflowException. Its name comes from the droplet's ERROR_MESSAGE constant, as
   * sOutputDescriptors uses TASKS, so the descriptor and the droplet cannot drift apart.
   */
  private static final
  ParamDescriptor 
  sErrorDescriptors[] = {
    new ParamDescriptor
    ( WorkflowTaskQueryDroplet.ERROR_MESSAGE,
      "error message for the exception thrown while executing the query",
      String.class,
      true,
      false )
  };

  /**
   * These names are literals that must be kept matching the droplet's ParameterName strings by
   * hand. The droplet reads activeOnly and accessibleOnly as strings: a missing value means true,
   * and anything but a case-insensitive "true" means false. accessRight must name WRITE or
   * EXECUTE, and ownership must be one of any, self, unowned or selfOrUnowned. Only output, empty
   * and error set the second flag, and these are the three oparams the droplet services.
   */
  private static final
  ParamDescriptor 
  sParamDescriptors[] = {
    new ParamDescriptor
    ( "activeOnly",
      "if true, return only active tasks",
      Boolean.class,
      true,
      false ),
    new ParamDescriptor
    ( "accessibleOnly",
      "if true, return only tasks accessible to a principal",
      Boolean.class,
      true,
      false ),
    new ParamDescriptor
    ( "principal",
      "DirectoryPrincipal whose access rights determine the tasks' accessibility",
      DirectoryPrincipal.class,
      true,
      false ),
    new ParamDescriptor
    ( "accessRight",
      "access right which determines the tasks' accessibility",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "ownership",
      "specifies whether/how tasks are filtered by ownership",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "subjectId",
      "repository id of the workflow subject whose tasks to return",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "processName",
      "name of workflow process whose tasks to return",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "segmentName",
      "name of workflow process segment whose tasks to return",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "taskElementId",
      "process element id of task to return",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "taskElementIds",
      "process element ids of tasks to return",
      String[].class,
      true,
      false ),
    new ParamDescriptor
    ( "taskName",
      "name of task to return",
      String.class,
      true,
      false ),
    new ParamDescriptor
    ( "taskNames",
      "names of tasks to return",
      String[].class,
      true,
      false ),
    new ParamDescriptor
    ( "sorter",
      "Comaparator used to sort tasks returned by the query",
      Comparator.class,
      true,
      false ),
    new ParamDescriptor
    ( "output",
      "rendered if query result set is not empty",
      DynamoServlet.class,
      false,
      true,
      sOutputDescriptors ),
    new ParamDescriptor
    ( "empty",
      "rendered if query result set is empty",
      DynamoServlet.class,
      true,
      true ),
    new ParamDescriptor
    ( "error",
      "rendered if an error occurs while executing the query",
      DynamoServlet.class,
      true,
      true,
      sErrorDescriptors )
  };

  /**
   * Built once from sParamDescriptors, so it must stay below that array. Its description repeats
   * the droplet's class summary.
   */
  private static final
  BeanDescriptor 
  sBeanDescriptor = 
    createBeanDescriptor( WorkflowTaskQueryDroplet.class,
			  null,
			  "This servlet performs a workflow task query and renders an output for the resulting Collection of TaskInfo objects.",
			  sParamDescriptors );

  //-------------------------------------
  /**
   * getBeanDescriptor() method exported for Introspector.
   *
   * @return a BeanDescriptor for this class.
   **/

  public BeanDescriptor
  getBeanDescriptor()
  {
    // Returns the same shared descriptor on every call rather than building a new one.
    return sBeanDescriptor;
  }

}   // end class definition
