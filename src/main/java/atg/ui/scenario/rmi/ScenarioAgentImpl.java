package atg.ui.scenario.rmi;

import atg.process.ProcessException;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioManager;
import atg.scenario.xref.XrefItem;
import atg.ui.process.rmi.ProcessAgentImpl;

import java.rmi.RemoteException;

//--------------------------------------------------------------------------
/**
 * Implementation of the agent to the Scenario Server.
 */
public class ScenarioAgentImpl
  extends ProcessAgentImpl
  implements ScenarioAgent {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/rmi/ScenarioAgentImpl.java#2 $$Change: 651448 $";

  // RemoteObject versioning
  static final long serialVersionUID = -361662480400467952L;

  ///////////////////////////////////////
  // variables
  ///////////////////////////////////////

  /** Save Value that is the fully qualified class name of an
      RepositoryItem ivar that is a slot in dynamic entities. */
  String mRepositoryItemSlotClass = null;

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  //-------------------------------------
  // Constructor(s)
  //-------------------------------------

  //-------------------------------------
  /**
   * Creates a new ScenarioAgentImpl object.
   */
  public ScenarioAgentImpl()
    throws RemoteException {
  }

  //-------------------------------------------------
  /**
   * Returns list of unique cross reference items
   * @return array of XrefItem otherwise a null
   */
  public XrefItem[] getXrefItems (String pReferenceType)
    throws ScenarioException, RemoteException {

    try {

      // The cast assumes the process manager behind this agent is a ScenarioManager; otherwise
      // ClassCastException is thrown.
      return ((ScenarioManager)getProcessManager()).getXrefItems(pReferenceType);
    }
    catch (ProcessException e) {
      // ProcessException is wrapped as ScenarioException so callers see only what ScenarioAgent
      // declares; the original stays attached as the cause.
      throw new ScenarioException (e.toString(), e);
    }
  }

  //-------------------------------------------------
  /**
   * Returns list of unique cross reference items
   * @return array of XrefItem otherwise a null
   */
  public XrefItem[] getXrefItems(String[] pReferenceTypes) 
    throws ScenarioException, RemoteException {

      try {
	  
	  // Same cast and wrapping as the single-type lookup; the whole array goes to the manager in
	  // one call.
	  return ((ScenarioManager)getProcessManager()).getXrefItems(pReferenceTypes);
      }
      catch (ProcessException e) {
	  throw new ScenarioException (e.toString(), e);
      }
  }


  //-------------------------------------------------
  /**Returns whether the scenario manager uses the event registry.
   * @throws RemoteException for remote communications failures
   */  
  public boolean isUseEventRegistry ()
    throws RemoteException {
    
    // Same ScenarioManager cast as the xref lookups, but nothing is wrapped here.
    return ((ScenarioManager)getProcessManager()).isUseEventRegistry();
  }  

  //-------------------------------------
  /**
   * Store value that is the fully qualified class name of an
   * RepositoryItem ivar that is a slot in dynamic entities.
   */
  public void setRepositoryItemSlotClass(String pSlotClassName) {

    // Not part of the ScenarioAgent interface, so only local configuration sets it; remote clients
    // can only read it.
    mRepositoryItemSlotClass = pSlotClassName; 
  }

  //-------------------------------------
  /**
   * Return the slot class of RepositoryItems, if configured,
   * or null.
   */
  public String getRepositoryItemSlotClass () {

    // Null unless set, which the interface documents as not configured.
    return mRepositoryItemSlotClass;
  }

}
