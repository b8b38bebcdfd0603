package atg.ui.workflow.rmi;

import atg.ui.common.model.ProjectModel;
import atg.ui.process.rmi.ProcessClientImpl;
import atg.ui.security.acl.ClientACLEditable;
import atg.workflow.WorkflowException;

import java.rmi.RemoteException;

/**
 * Client-side wrapper for the workflow agent. The four ACL conversions below forward to the agent
 * and pass any RemoteException to handleRemoteException.
 */
public class WorkflowClientImpl
  extends ProcessClientImpl
  implements WorkflowClient
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/rmi/WorkflowClientImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * An reference to the agent that is the server-side proxy to the local
   * process manager.
   */
  private WorkflowAgent mWorkflowAgent;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Creates an instance of WorkflowClientImpl.
   * @param pWorkflowAgent the remote process manager proxy
   * @param pModel the client model
   */
  public
  WorkflowClientImpl (WorkflowAgent  pWorkflowAgent,
                      ProjectModel  pModel)
  {
    super (pWorkflowAgent, pModel);

    // The same agent is passed to the superclass. This field keeps it typed as WorkflowAgent so
    // the ACL calls below need no cast.
    mWorkflowAgent = pWorkflowAgent;
  }

  //-------------------------------------
  // Other Methods
  //-------------------------------------
  /**
   * Converts the String representation of embeded ACL state,
   * used in some XML formats to save ACL data as part of the
   * workflow model, to workflow ACL instance editable by the
   * client.
   * 
   * @param pStr String representation of workflow  embedded ACL data.
   * @return the editable ACL state
   * @throws WorkflowException
   */
   public ClientACLEditable convertStringToWorkflowACLState(String pStr) 
     throws WorkflowException
   {
     try {
       return mWorkflowAgent.convertStringToWorkflowACLState(pStr);
     } catch (RemoteException e) {
      // RemoteException is not declared by this method, so it goes to the base class handler
      // instead of propagating.
      handleRemoteException(e);
    }
    // Reached only if handleRemoteException returns normally, in which case the caller gets null
    // instead of ACL state.
    return null;
   }
   
   /**
    * Converts the client ACL editable into a String
    * representation, to be embedded into the workflow
    * data model.
    * 
    * @param pState An editable workflow ACL state
    * @return the string representation of that state
    * @throws WorkflowException
    */
   public String convertWorkflowACLStateToString
     (ClientACLEditable pState)
     throws WorkflowException
   {
     try {
       return mWorkflowAgent.convertWorkflowACLStateToString(pState);
     } catch (RemoteException e) {
         handleRemoteException(e);
     }
     // Null whenever handleRemoteException returns without throwing.
     return null;
   }
   
   /**
    * Converts the String representation of embeded ACL state,
    * used in some XML formats to save ACL data as part of a
    * task wf model, to task ACL instance editable by the
    * client.
    * 
    * @param pStr String representation of task embedded ACL data.
    * @return the editable ACL state
    * @throws WorkflowException
    */
    public ClientACLEditable convertStringToTaskACLState(String pStr) 
      throws WorkflowException
    {
      try {
        return mWorkflowAgent.convertStringToTaskACLState(pStr);
      } catch (RemoteException e) {
       handleRemoteException(e);
     }
     // Same routing as the workflow ACL conversion, but for task-level ACL data.
     return null;
    }
    
    /**
     * Converts the client ACL editable into a String
     * representation, to be embedded into a task wf
     * data model.
     * 
     * @param pState An editable task ACL state
     * @return the string representation of that state
     * @throws WorkflowException
     */
    public String convertTaskACLStateToString
      (ClientACLEditable pState)
      throws WorkflowException
    {
      try {
        return mWorkflowAgent.convertTaskACLStateToString(pState);
      } catch (RemoteException e) {
          handleRemoteException(e);
      }
      // Null whenever handleRemoteException returns without throwing.
      return null;
    }
}
