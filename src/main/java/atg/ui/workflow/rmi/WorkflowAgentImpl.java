/*
 * Server-side object that converts between an ACL's string form and a ClientACLEditable state.
 * Each method first requires the injected workflow manager to be a WorkflowManagerImpl and takes
 * its definition registry. It then builds a fresh GenericSecuredObject bound to either the
 * workflow or the task security context. Parsing goes through the registry, and the result is
 * wrapped in an ACLStateImpl; the reverse path rebuilds the ACL with ACLUtils and returns its
 * toString.
 */
package atg.ui.workflow.rmi;

import atg.security.AccessControlList;
import atg.security.GenericSecuredObject;
import atg.security.SecurityContext;
import atg.ui.process.rmi.ProcessAgentImpl;
import atg.ui.security.acl.ACLStateImpl;
import atg.ui.security.acl.ACLUtils;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.workflow.common.WorkflowResources;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowManagerImpl;
import atg.workflow.process.WorkflowDefinitionRegistry;

import java.rmi.RemoteException;

/**
 * <p>WorkflowAgentImpl is the server-side implementation of the remote
 * WorkflowAgent interface. It converts workflow and task ACL strings to and
 * from client-editable ACL states.
 **/

public class WorkflowAgentImpl
  extends ProcessAgentImpl implements WorkflowAgent {
  static final long serialVersionUID = -361552480407467952L;

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/rmi/WorkflowAgentImpl.java#2 $$Change: 651448 $";

  /**
   * Must be set through setWorkflowManager before any conversion; every method needs it to be a
   * WorkflowManagerImpl.
   */
  private WorkflowManager mWorkflowManager;

  public WorkflowAgentImpl() throws RemoteException {
  }

  public void setWorkflowManager(WorkflowManager pWorkflowManager) {
    mWorkflowManager = pWorkflowManager;
  }

  public WorkflowManager getWorkflowManager() {
    return mWorkflowManager;
  }

  public ClientACLEditable convertStringToWorkflowACLState(String pStr)
    throws WorkflowException, RemoteException {
    WorkflowDefinitionRegistry registry = null;
    // instanceof is false for null too, so an unset manager ends in this same WorkflowException;
    // the cast below depends on this check.
    if (!(mWorkflowManager instanceof WorkflowManagerImpl)) 
      throw(new WorkflowException(WorkflowResources.getString("noAccessToDefinitionRegistry")));
    
    registry =
      ((WorkflowManagerImpl) mWorkflowManager).getDefinitionRegistry();
    GenericSecuredObject secObj = new GenericSecuredObject();
    // The same context object goes both to the secured object and to the parser, so the parsed ACL
    // and its holder share one context.
    SecurityContext context = registry.getWorkflowSecurityContext();
    secObj.setSecurityContext(context);
    try {
      secObj.unsecuredSetAccessControlList
        (registry.parseAccessControlList(pStr, context));
    } catch (atg.security.SecurityException se) {
      // Only a resource message is carried; the original SecurityException is not attached to the
      // new exception.
      throw(new WorkflowException(WorkflowResources.getString("cantSetACL")));
    }
    // The wrapped secured object, with null as the first ACLStateImpl argument, is what the caller
    // gets to edit.
    return (ClientACLEditable) new ACLStateImpl(null, secObj);
  }

  public String convertWorkflowACLStateToString(ClientACLEditable pState)
    throws WorkflowException, RemoteException {

    WorkflowDefinitionRegistry registry = null;
    if (!(mWorkflowManager instanceof WorkflowManagerImpl)) 
      throw(new WorkflowException(WorkflowResources.getString("noAccessToDefinitionRegistry")));
    
    registry =
      ((WorkflowManagerImpl) mWorkflowManager).getDefinitionRegistry();
    GenericSecuredObject secObj = new GenericSecuredObject();
    secObj.setSecurityContext(registry.getWorkflowSecurityContext());
    // The cast requires pState to be an ACLStateImpl, so any other ClientACLEditable
    // implementation fails here with ClassCastException.
    AccessControlList acl = ACLUtils.createACL
      (secObj, (ACLStateImpl) pState);
    // A null ACL from createACL becomes a null string rather than an exception.
    if (acl != null) return acl.toString(); else return null;
  }

  public ClientACLEditable convertStringToTaskACLState(String pStr)
    throws WorkflowException, RemoteException {
    WorkflowDefinitionRegistry registry = null;
    if (!(mWorkflowManager instanceof WorkflowManagerImpl)) 
      throw(new WorkflowException(WorkflowResources.getString("noAccessToDefinitionRegistry")));
    
    registry =
      ((WorkflowManagerImpl) mWorkflowManager).getDefinitionRegistry();
    GenericSecuredObject secObj = new GenericSecuredObject();
    // The only difference from the workflow variant is the task security context, so a change to
    // parsing belongs in both methods.
    SecurityContext context = registry.getTaskSecurityContext();
    secObj.setSecurityContext(context);
    try {
      secObj.unsecuredSetAccessControlList
        (registry.parseAccessControlList(pStr, context));
    } catch (atg.security.SecurityException se) {
      throw(new WorkflowException(WorkflowResources.getString("cantSetACL")));
    }
    return (ClientACLEditable) new ACLStateImpl(null, secObj);
  }

  public String convertTaskACLStateToString(ClientACLEditable pState)
    throws WorkflowException, RemoteException {

    WorkflowDefinitionRegistry registry = null;
    if (!(mWorkflowManager instanceof WorkflowManagerImpl)) 
      throw(new WorkflowException(WorkflowResources.getString("noAccessToDefinitionRegistry")));
    
    registry =
      ((WorkflowManagerImpl) mWorkflowManager).getDefinitionRegistry();
    GenericSecuredObject secObj = new GenericSecuredObject();
    // A state from convertStringToTaskACLState is turned back into a string under the same task
    // context it was parsed with.
    secObj.setSecurityContext(registry.getTaskSecurityContext());
    AccessControlList acl = ACLUtils.createACL
      (secObj, (ACLStateImpl) pState);
    if (acl != null) return acl.toString(); else return null;
  }
}
