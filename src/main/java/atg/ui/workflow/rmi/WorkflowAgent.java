/*
 * Remote interface that adds four ACL conversions to ProcessAgent, one pair for workflows and one
 * for tasks. In each pair, one method turns an ACL string into a ClientACLEditable state and the
 * other turns a state back into a string. Each method can fail with WorkflowException or
 * RemoteException.
 */
package atg.ui.workflow.rmi;

import atg.ui.process.rmi.ProcessAgent;
import atg.ui.security.acl.ClientACLEditable;
import atg.workflow.WorkflowException;

import java.rmi.RemoteException;

public interface WorkflowAgent extends ProcessAgent {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/rmi/WorkflowAgent.java#2 $$Change: 651448 $";

  ClientACLEditable convertStringToWorkflowACLState(String pStr)
    throws WorkflowException, RemoteException;

  String convertWorkflowACLStateToString(ClientACLEditable pState)
    throws WorkflowException, RemoteException;

  ClientACLEditable convertStringToTaskACLState(String pStr)
    throws WorkflowException, RemoteException;

  String convertTaskACLStateToString(ClientACLEditable pState)
    throws WorkflowException, RemoteException;
}
