package atg.markers.bp.scenario;

import atg.markers.bp.BusinessProcessManager;
import atg.markers.scenario.MarkerConfiguration;

/**
 * Scenario configuration component that holds a reference to an BusinessProcessManager
 * component to be used by all actions, filters, and expressions in a scenario.
 *
 */
public
class BusinessProcessScenarioConfiguration
  extends MarkerConfiguration
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/BusinessProcessScenarioConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  protected BusinessProcessManager mBusinessProcessManager;
  
  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * This method sets the value of the businessProcessManager Nucleus
   * component which communicates with the external API of this subsystem.
   */
  public void setBusinessProcessManager
    (BusinessProcessManager pBusinessProcessManager)
  {
    // Shared by every action and filter using this configuration. They fetch it on each call, so
    // replacing it affects all of them from their next run.
    mBusinessProcessManager = pBusinessProcessManager;
  }
    
  /**
   * This method returns the value of the businessProcessManager Nucleus
   * component which communicates with the external API of this subsystem.
   */
  public BusinessProcessManager getBusinessProcessManager()
  {
    return mBusinessProcessManager;
  }

}
