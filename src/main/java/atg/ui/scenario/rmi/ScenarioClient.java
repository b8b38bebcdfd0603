package atg.ui.scenario.rmi;

import atg.scenario.ScenarioException;
import atg.scenario.xref.XrefItem;
import atg.ui.process.rmi.ProcessClient;

/**
 * This interface defines the calls that a client may make to the scenario
 * server.
 *
 */
public interface ScenarioClient
  extends ProcessClient
{
  /** The revision number of this CLASS */
  public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/rmi/ScenarioClient.java#2 $$Change: 651448 $";

  /**
   * Neither overload declares RemoteException, so implementations must deal with transport
   * failures themselves.
   */
  public XrefItem[] getXrefItems(String pRefType)
    throws ScenarioException;

  public XrefItem[] getXrefItems(String[] pRefType)
    throws ScenarioException;

  /**
   * This method declares no checked exceptions at all.
   */
  public boolean isUseEventRegistry();

  /**
   * Returns the class name of repository item slot used by the repository associated with the
   * server used by this client session.
   */
  public String getRepositoryItemSlotClass();
}
