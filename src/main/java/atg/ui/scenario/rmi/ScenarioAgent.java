package atg.ui.scenario.rmi;

import atg.scenario.ScenarioException;
import atg.scenario.xref.XrefItem;
import atg.ui.process.rmi.ProcessAgent;

import java.rmi.RemoteException;

//------------------------------------------------------------------------------
/**
 * The Scenario agent delegates operations to the server for methods requested
 * by the gui.
 */
public interface ScenarioAgent
  extends ProcessAgent {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/rmi/ScenarioAgent.java#2 $$Change: 651448 $";

  /** The name under which this agent can be located in nameserver. */
  public static final String SCENARIO_AGENT =
    "/atg/devtools/ScenarioAgent";

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  //-------------------------------------
  // scenario definition access/administration methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns list of XrefItem for given reference type.
   *
   * @param pReferenceType Reference type used to index cross-reference items
   * @return array of XrefItem otherwise a null
   * @throws RemoteException for remote communications failures
   */
  public XrefItem[] getXrefItems(String pReferenceType)
    throws RemoteException, ScenarioException;

  //-------------------------------------
  /**
   * Returns list of XrefItem for the given reference types.
   *
   * @param pReferenceTypes argument used to index cross-ref items
   * @return array of XrefItem otherwise a null
   * @throws RemoteException for remote communications failures
   */
  public XrefItem[] getXrefItems(String[] pReferenceTypes)
    throws RemoteException, ScenarioException;

  //-------------------------------------
  // ScenarioManager access methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns whether the scenario manager uses the event registry.
   * @throws RemoteException for remote communications failures
   */
  public boolean isUseEventRegistry()
    throws RemoteException;

  //-------------------------------------
  /**
   * Return the slot class of RepositoryItems, if configured,
   * or null.
   */
  public String getRepositoryItemSlotClass() throws RemoteException;

}
