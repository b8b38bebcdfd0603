package atg.process.dms;

import java.io.Serializable;

/**
 * This message is sent to indicate that a process has been disabled;
 * it is used internally by ATG Process Framework and not intended for
 * public use.
 */
public class DisableProcessMessage implements Serializable {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/DisableProcessMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: processName
  String mProcessName;
  
  /** The name of the process that was disabled.
   **/
  public String getProcessName() { return mProcessName; }
  public void setProcessName(String pProcessName) 
    { mProcessName = pProcessName; }
  
  //-------------------------------------
  /** Constructor for process-disabled event.
   * @param pProcessName the name of the process that was disabled
   **/  
  public DisableProcessMessage(String pProcessName) {
    // Goes through the setter, so an override of setProcessName in a subclass also runs during
    // construction.
    setProcessName(pProcessName);
  }

  //-------------------------------------
  public String toString() {
    // Only the process name is printed, since it is the only state this message carries.
    return "DisableProcessMessage[" + getProcessName() + "]";
  }
  
}
