/*
 * Serializable holder for one setting, the global server name, exposed as a bean property;
 * ProcessManagerConfiguration keeps an array of these.
 */
package atg.process.configuration;

import java.io.Serializable;

/**
 * Specifies the name of the global server.<p>
 *
 **/

public class GlobalServerConfiguration implements Serializable {

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/GlobalServerConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  String mGlobalServerName;

  //---------------------------------------- properties ----------------------------------------

  //-------------------------------------
  // property: GlobalServerName
  //-------------------------------------

  public String getGlobalServerName () { return mGlobalServerName; } // getGlobalServerName

  public void setGlobalServerName (String pGlobalServerName) {
    // The name is stored as given, including null, with no validation.
    mGlobalServerName = pGlobalServerName;
  } // setGlobalServerName

} // GlobalServerConfiguration
