/*
 * Serializable holder for a single setting, the process editor server's name, which
 * ProcessManagerConfiguration holds as one of its parts.
 */
package atg.process.configuration;

import java.io.Serializable;

/**
 * Specifies the configuration of the ProcessEditor Server: its server name.
 * 
 **/

public class ProcessEditorServerConfiguration implements Serializable {

  // -------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ProcessEditorServerConfiguration.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Properties
  // -------------------------------------

  String mProcessEditorServerName;

  // ---------------------------------------- properties ----------------------------------------

  // -------------------------------------
  // property: ProcessEditorServerName
  // -------------------------------------

  public String getProcessEditorServerName() {
    // Returns null until the setter has been called.
    return mProcessEditorServerName;
  } // getProcessEditorServerName

  public void setProcessEditorServerName(String pProcessEditorServerName) {
    // Plain assignment: null is accepted and no check is made on the name.
    mProcessEditorServerName = pProcessEditorServerName;
  } // setProcessEditorServerName

} // ProcessEditorServerConfiguration
