/*
 * Holds the scenario manager configuration. Setting the global server configuration also turns its
 * list of server names into one GlobalServerConfiguration per name and hands that array to the
 * inherited setter. Both views stay in step only when they are set through this method.
 */
package atg.scenario.configuration;

import atg.process.configuration.GlobalServerConfiguration;
import atg.process.configuration.ProcessManagerConfiguration;

public class ScenarioManagerConfiguration
  extends ProcessManagerConfiguration {
  //-------------------------------------
  // constants
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/configuration/ScenarioManagerConfiguration.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------
  ScenarioGlobalServerConfiguration mGlobalServerConfiguration;

  //-------------------------------------
  // property: GlobalServerConfiguration
  //-------------------------------------
  public void setGlobalServerConfiguration(ScenarioGlobalServerConfiguration pGlobalServerConfiguration) {
    mGlobalServerConfiguration = pGlobalServerConfiguration;

    // Also set up one GlobalServerConfiguration per global server name.
    String[] serverNames = pGlobalServerConfiguration.getGlobalServerNames();
    // A null argument or a null names array throws NullPointerException, and an empty names array
    // gives an empty configurations array.
    GlobalServerConfiguration[] configs = new GlobalServerConfiguration[serverNames.length];
    for(int i = 0; i < configs.length; i++) {
      configs[i] = new GlobalServerConfiguration();
      // Order is kept: names {"a", "b"} give a configuration named "a" at index 0 and one named
      // "b" at index 1.
      configs[i].setGlobalServerName(serverNames[i]);
    }
    setGlobalServerConfigurations(configs);
  }

  public ScenarioGlobalServerConfiguration getGlobalServerConfiguration() {
    return mGlobalServerConfiguration;
  }



}
