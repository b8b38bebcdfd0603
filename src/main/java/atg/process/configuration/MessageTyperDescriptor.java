package atg.process.configuration;

import java.io.Serializable;

/**
 * A descriptor for a message typer, identified by its Nucleus name.
 * 
 **/

public class MessageTyperDescriptor implements Serializable {
  // -------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/MessageTyperDescriptor.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Properties
  // -------------------------------------

  String mNucleusName;

  // ---------------------------------------- properties ----------------------------------------

  // -------------------------------------
  // property: NucleusName
  // -------------------------------------

  public String getNucleusName() {
    return mNucleusName;
  } // getNucleusName

  public void setNucleusName(String pNucleusName) {
    // The typer is identified only by this name. No lookup or check happens when the name is set.
    mNucleusName = pNucleusName;
  } // setNucleusName

} // MessageTyperDescriptor
