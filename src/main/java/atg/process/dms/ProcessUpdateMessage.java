package atg.process.dms;

import java.io.Serializable;
import java.util.Map;

/**
 * This message is sent to indicate that a process has been added, 
 * updated, or deleted. It is used internally by ATG Process Framework
 * and not intended for public use.
 */
public class ProcessUpdateMessage implements Serializable {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/ProcessUpdateMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: processName
  String mProcessName;
  
  /** The name of the process where a change occurred.
   **/
  public String getProcessName() { return mProcessName; }
  /**
   * No check is made that the name is non-null.
   */
  public void setProcessName(String pProcessName) 
    { mProcessName = pProcessName; }
  
  //-------------------------------------
  // Property: template
  boolean mTemplate = false;

  /** True if the process is a template (IOW, statically configured)
   **/
  public boolean isTemplate() { return mTemplate; }
  /**
   * template defaults to false. Only the constructor or this setter change it.
   */
  public void setTemplate(boolean pTemplate) 
    { mTemplate = pTemplate; }

  //-----------------------------------
  /** Process attributes, as passed from 
   *  process(attributes) call
   */
  Map mProcessAttributes = null;
  
  /** Sets the attributes Map for the process message.
   * @param pProcessAttributes
   */
  public void setProcessAttributes(Map pProcessAttributes) {
    // The map is stored by reference, not copied. It must hold serializable entries for the
    // attribute state to travel with the message.
    mProcessAttributes = pProcessAttributes;
  }
  
  /** Returns the attributes Map for the process message
   * @return
   */
  public Map getProcessAttributes() {
    return mProcessAttributes;
  }
  
  
  //-------------------------------------
  /** Constructor for ProcessUpdateMessage.
   * @param pProcessName the name of the process that was updated
   * @param pTemplate flag indicating if the process is a template
   *   (and therefore is disabled when updated)
   **/
  public ProcessUpdateMessage(String pProcessName, boolean pTemplate) {
    // This form leaves processAttributes null, so receivers must handle a message without
    // attributes.
    setProcessName(pProcessName);
    setTemplate(pTemplate);
  }

  /** Constructor for ProcessUpdateMessage with processAttributes.
   * @param pProcessName the name of the process that was updated
   * @param pTemplate flag indicating if the process is a template
   *   (and therefore is disabled when updated)
   * @param pProcessAttributes the map of Strings (attribute names), and 
   *   process-specific values. This allows the source JVM to pass the state 
   *   of the attributes to the target JVM that processes the DMS message.
   **/
  public ProcessUpdateMessage(String pProcessName, boolean pTemplate, 
                              Map pProcessAttributes) {
    setProcessName(pProcessName);
    setTemplate(pTemplate);
    setProcessAttributes(pProcessAttributes);
  }
  //-------------------------------------
  public String toString() {
    // Only the process name appears. Messages that differ in the template flag or attributes print
    // the same.
    return "ProcessUpdateMessage[" + 
                                    getProcessName() + "]";
  }
  
}
