package atg.ui.scenario.rmi;

import atg.scenario.ScenarioException;
import atg.scenario.xref.XrefItem;
import atg.ui.common.model.ProjectModel;
import atg.ui.process.rmi.ProcessClientImpl;

import java.rmi.RemoteException;

/**
 * This class is the client-side implementation of {@link ScenarioClient}, which
 * forwards its calls to a {@link ScenarioAgent} on the scenario server.
 *
 */
public class ScenarioClientImpl
  extends ProcessClientImpl
  implements ScenarioClient
{
  /** The revision number of this CLASS */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/rmi/ScenarioClientImpl.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------
  // Private members
  //-----------------------------------------------------------------
  private ScenarioAgent mScenarioAgent;
    
  //-----------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------
  public ScenarioClientImpl(ScenarioAgent pScenarioAgent, ProjectModel pModel)
  {
    // The superclass gets the same agent for the process-level calls, and the typed field serves
    // the scenario-specific ones.
    super(pScenarioAgent, pModel);
    mScenarioAgent = pScenarioAgent;
  }
  
  //-----------------------------------------------------------------
  // Calls from the client. These methods just forward the calls to
  // the ScenarioAgent.
  //-----------------------------------------------------------------
  
  public XrefItem[] getXrefItems(String pRefType)
    throws ScenarioException
  {
    // Transport failures go to handleRemoteException; if that returns normally, the caller gets
    // null, so callers must expect null as well as an array.
    try {
      return mScenarioAgent.getXrefItems(pRefType);
    }
    catch (RemoteException exc) {
      handleRemoteException(exc);
      return null;
    }
  }
  
  public XrefItem[] getXrefItems(String[] pRefType)
    throws ScenarioException
  {
    try {
      return mScenarioAgent.getXrefItems(pRefType);
    }
    catch (RemoteException exc) {
      handleRemoteException(exc);
      return null;
    }
  }

  /**
   * On a transport failure that handleRemoteException does not rethrow, this reports false.
   */
  public boolean isUseEventRegistry() {
    try {
      return mScenarioAgent.isUseEventRegistry();
    }
    catch (RemoteException exc) {
      handleRemoteException(exc);
      return false;
    }
  }
  
  /**
   * On a transport failure that handleRemoteException does not rethrow, this returns null.
   */
  public String getRepositoryItemSlotClass() {
    try {
      return mScenarioAgent.getRepositoryItemSlotClass();
    }
    catch (RemoteException exc) {
      handleRemoteException(exc);
      return null;
    }
  }
}
