package atg.process.dms;

import java.io.Serializable;
import java.util.Map;

/**
 * This message is sent to indicate that a process has ended; it has
 * specific <code>endType</code> semantics.
 */
public class ProcessEndMessage implements Serializable {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/ProcessEndMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** If the process is to be removed **/
  public static final int REMOVE = 1;
  
  /** If the process is to be disabled **/
  public static final int DISABLE = 2;
  
  /** If the process is to disable itself upon completing 
   * application-specific work 
   **/
  public static final int DISABLE_SELF = 3;

  //-------------------------------------
  // Property: processName
  String mProcessName;
  
  /** The name of the process that has ended.
   **/
  public String getProcessName() { return mProcessName; }
  public void setProcessName(String pProcessName) 
    { mProcessName = pProcessName; }
  
  //-------------------------------------
  // Property: endType
  int mEndType;
  
  /** Indicates endtype as defined by the constants in this class; IOW,
      if the end type is REMOVE, then if the process was loaded from
      a file via config-path, it will be removed on this event.
   **/
  public int getEndType() { return mEndType; }
  /**
   * No range check is made. Any int is accepted, including values that match none of REMOVE,
   * DISABLE or DISABLE_SELF.
   */
  public void setEndType(int pEndType) 
    { mEndType = pEndType; }
  
  /** Returns a string representation of the end type.
   **/
  String getEndTypeString() {
    // Maps the end type to the lower-case name used by toString. Any value outside the three
    // constants yields null, which toString prints as "null".
    switch(mEndType) {
      case REMOVE:
        return "remove";
        
      case DISABLE:
        return "disable";
      
      case DISABLE_SELF:
        return "disable_self";
        
      default:
        return null;
    }
  }
  
  //-----------------------------------
  /** Process attributes, as passed from 
   *  process(attributes) call
   */
  Map mProcessAttributes;
  
  /** Sets the attributes Map for the process message.
   * @param pProcessAttributes
   */
  public void setProcessAttributes(Map pProcessAttributes) {
    // The map is stored by reference, not copied. Its keys and values must be serializable for the
    // message to serialize.
    mProcessAttributes = pProcessAttributes;
  }
  
  /** Returns the attributes Map for the process message
   * @return
   */
  public Map getProcessAttributes() {
    return mProcessAttributes;
  }
  
  //-------------------------------------
  /** Constructor for ProcessEndMessage. After creating this message 
   *  it is unmodifiable; IOW, the process has definitively ended.
   * @param pProcessName process name for which this event applies
   * @param pEndType end type that determines how the process is to
   *  be handled, given that it has ended; for example, even though
   *  it is ended, you may choose to just disable it.
   **/
  public ProcessEndMessage(String pProcessName, int pEndType) {
    // This form leaves the attributes map null, so receivers must allow for a message without
    // attributes.
    setProcessName(pProcessName);
    setEndType(pEndType);
  }

  /** Constructor for ProcessEndMessage. After creting this message it
   *  is unmodifiable; IOW, the process has definitively ended.
   * @param pProcessName process name for which this event applies
   * @param pEndType end type that determines how the process is to be
   *  handled, given that it has ended; for example, even though it is
   *  ended, you may choose to just disable it.
   * @param pProcessAttributes - the Map that contains keys and values passed 
   *  in the initial process instantiation call (e.g. 
   *    process(Integer, scope, attributes)
   **/
  public ProcessEndMessage(String pProcessName, int pEndType,
                           Map pProcessAttributes) {
    setProcessName(pProcessName);
    setEndType(pEndType);
    setProcessAttributes(pProcessAttributes);
  }

  //-------------------------------------
  public String toString() {
    // The attributes map is left out. Only the name and the end type name appear.
    return "ProcessEndMessage[" + 
      getProcessName() + 
      "," + getEndTypeString() + "]";
  }
  
}
