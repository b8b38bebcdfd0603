package atg.scenario.configuration;

import atg.process.configuration.GlobalServerConfiguration;

/**
 * An object used to store the names of global servers.
 */
public class ScenarioGlobalServerConfiguration extends GlobalServerConfiguration {
  //-------------------------------------
  // constants
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/configuration/ScenarioGlobalServerConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * The names of the global servers.
   */
  String[] mGlobalServerNames;

  /**
   * Get global server names.
   * @return the value of mGlobalServerNames
   */
  public String[] getGlobalServerNames() {
    // Returns the stored array itself, so changes made by a caller show up in this configuration.
    return mGlobalServerNames;
  }

  /**
   * Set global server names.
   * @param pGlobalServerNames the global server names
   */
  public void setGlobalServerNames(String[] pGlobalServerNames) {
    // Keeps the caller's array as given. A null value here makes
    // ScenarioManagerConfiguration.setGlobalServerConfiguration fail.
    mGlobalServerNames = pGlobalServerNames;
  }

}
