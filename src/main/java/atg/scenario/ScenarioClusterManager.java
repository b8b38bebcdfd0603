package atg.scenario;

import atg.process.ProcessClusterManager;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This class is the client for the ScenarioManager. A singleton instance of this class
 * accepts events from the scenario editor, and forwards them to the ScenarioService running
 * on this same server.
 */
public class ScenarioClusterManager extends ProcessClusterManager
{
  //---------------------------------------------------------------------------
  // CLASS VERSION STRING
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioClusterManager.java#2 $$Change: 651448 $";


  static final String      MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once, at class initialization, in the licensed default locale. If the bundle is
   * missing, getBundle throws and the class fails to initialize.
   */
  static ResourceBundle    sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                      LangLicense.getLicensedDefault());

  /**
   * A shortcut to ProcessClusterManager.getProcessManager.
   *
   * @beaninfo description: A link to the ScenarioManager that
   * is feeding events to this client.
  **/

  public ScenarioManagerService getScenarioManager() {
    // Throws ClassCastException if setProcessManager was given a manager that is not a
    // ScenarioManagerService.
    return (ScenarioManagerService) getProcessManager();
  }

  public void setScenarioManager(ScenarioManagerService pScenarioManager) {
    setProcessManager(pScenarioManager);
  }

  public String getScenarioEditorServerId() {
    // Same value as getProcessEditorServerId.
    return getProcessEditorServerId();
  }
}
