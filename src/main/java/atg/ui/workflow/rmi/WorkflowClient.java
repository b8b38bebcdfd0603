package atg.ui.workflow.rmi;

import atg.ui.process.rmi.ProcessClient;
import atg.ui.security.acl.ClientACLEditable;
import atg.workflow.WorkflowException;

/**
 * <p>WorkflowClient is the client-side interface for converting workflow and
 * task ACL strings to and from client-editable ACL states.
 **/

public interface WorkflowClient extends ProcessClient {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/rmi/WorkflowClient.java#2 $$Change: 651448 $";

  /**
   * Same four conversions as WorkflowAgent but without RemoteException, so callers handle only
   * WorkflowException.
   */
  ClientACLEditable convertStringToWorkflowACLState(String pStr)
    throws WorkflowException;

  String convertWorkflowACLStateToString(ClientACLEditable pState)
    throws WorkflowException;

  ClientACLEditable convertStringToTaskACLState(String pStr)
    throws WorkflowException;

  String convertTaskACLStateToString(ClientACLEditable pState)
    throws WorkflowException;
}
