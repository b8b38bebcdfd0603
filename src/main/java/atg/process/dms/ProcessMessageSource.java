package atg.process.dms;

import atg.nucleus.dms.DASMessageSource;

import java.util.Map;

/**
 * Message source for ProcessManager. Used to generate DasMessages
 * during process management transactions (end is complete)
 */
public class ProcessMessageSource extends DASMessageSource {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/ProcessMessageSource.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: disableProcessPortName
  String mDisableProcessPortName = "DisableProcessEvents";
  
  /**
   * Sets the DisableProcessPortName attribute
   * 
   * @param pDisableProcessPortName
   *          the new value for DisableProcessPortName
   */
  public void setDisableProcessPortName(String pDisableProcessPortName) {
    // The port name defaults to "DisableProcessEvents". Changing it changes the port that
    // fireDisableProcessMessage sends on.
    mDisableProcessPortName = pDisableProcessPortName;
  }

  /**
   * Gets the DisableProcessPortName attribute.
   * 
   * @return String
   */
  public String getDisableProcessPortName() {
    return mDisableProcessPortName;
  }

  //---------------------------------------------------------------------------
  // property: processEndPortName
  String mProcessEndPortName = "ProcessEndEvents";

  /**
   * Sets the ProcessEndPortName attribute
   * 
   * @param pProcessEndPortName
   *          the new value for ProcessEndPortName
   */
  public void setProcessEndPortName(String pProcessEndPortName) {
    // The port name defaults to "ProcessEndEvents". Both fireProcessEndMessage overloads send on
    // this port.
    mProcessEndPortName = pProcessEndPortName;
  }

  /**
   * Gets the ProcessEndPortName attribute.
   * 
   * @return String
   */
  public String getProcessEndPortName() {
    return mProcessEndPortName;
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a DisableProcessMessage and sends it
   * 
   * @param pProcessName
   *          the name of the process that was disabled
   **/
  public void fireDisableProcessMessage(String pProcessName) {
    // The JMS type here is fixed. The process-end messages take theirs from the caller.
    DisableProcessMessage msg = new DisableProcessMessage(pProcessName);
    // The port name is read through the getter at send time, so a later setter call affects the
    // next message.
    fireObjectMessage(msg, getDisableProcessPortName(), 
                      "atg.dss.DisableProcess");
  }

  // ---------------------------------------
  /**
   * Creates a ProcessEndMessage and sends it
   * 
   * @param pProcessName
   *          the name of the ended process
   * @param pEndType
   *          end type to determine how the process-end should be handled
   * @param pJMSType
   *          required for JMS events to distinguish event instances;
   *          otherwise, ignored
   **/
  public void fireProcessEndMessage(String pProcessName, int pEndType,
      String pJMSType) {
    // This overload sends no attributes. The message's attributes map stays null.
    ProcessEndMessage msg = new ProcessEndMessage(pProcessName, pEndType);
    fireObjectMessage(msg, getProcessEndPortName(), pJMSType);
  }

  // ---------------------------------------
  /**
   * Creates a ProcessEndMessage and sends it
   * 
   * @param pProcessName
   *          the name of the ended process
   * @param pEndType
   *          end type to determine how the process-end should be handled
   * @param pProcessAttributes
   *          process attributes
   * @param pJMSType
   *          required for JMS events to distinguish event instances;
   *          otherwise, ignored
   **/
  public void fireProcessEndMessage(String pProcessName, int pEndType,
      Map pProcessAttributes, String pJMSType) {

    // The attributes map is passed into the message as is, not copied. Changes made to it before
    // the send is complete may show in what is sent.
    ProcessEndMessage msg =
        new ProcessEndMessage(pProcessName, pEndType, pProcessAttributes);
    fireObjectMessage(msg, getProcessEndPortName(), pJMSType);
  }

}
