package atg.process;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.dms.ProcessMessageSource;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * The ProcessUpdateTrigger is a component which can be configured to send
 * certain messages (currently process end messages) when certain template
 * update events occur. Template update events (add, remove, etc) come from
 * the process manager component referenced by the ProcessUpdateTrigger's
 * "ProcessManager" property. Messages are sent via the component referenced
 * by the ProcessUpdateTrigger's "ProcessMessageSource" property.
 * <p>
 * The trigger sends process end messages when certain process
 * update events occur if its "SendProcessEndMessages" property is set to
 * true. If configured to send process end messages, the trigger will send
 * messages with the type given by its "ProcessEndMessageType" property.
 */
public class ProcessUpdateTrigger
  extends GenericService
  implements ProcessUpdateListener
{
  //-----------------------------------
  // Class version string
  public static String CLASS_VERSION =
  "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessUpdateTrigger.java#2 $$Change: 651448 $";


  //-----------------------------------
  // Constants
  //-----------------------------------
  /**
   * Name of resource bundle we use for finding my resources
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /**
   * The resource bundle
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-----------------------------------
  // Member Variables
  //-----------------------------------

  /**
   * The process manager we're listening to
   */
  ProcessService mProcessManager;

  /**
   * The message source we're sending to
   */
  ProcessMessageSource mProcessMessageSource;

  /**
   * Should we send process end messages?
   */
  boolean mSendProcessEndMessages = false;

  /**
   * The message type used for process end messages
   */
  String mProcessEndMessageType;

  //-----------------------------------
  // Properties
  //-----------------------------------

  /**
   * @return  the ProcessManager from which we get template update events
   */
  public ProcessService getProcessManager() {
    return mProcessManager;
  }

  /**
   * @param pProcessManager  the ProcessManager from which we get template
   * update events
   */
  public void setProcessManager(ProcessService pProcessManager) {
    mProcessManager = pProcessManager;
  }

  /**
   * @return  the ProcessMessageSource to which we send notifications
   */
  public ProcessMessageSource getProcessMessageSource() {
    return mProcessMessageSource;
  }

  /**
   * @param pProcessMessageSource  the ProcessMessageSource to which we send
   * notifications
   */
  public void setProcessMessageSource(ProcessMessageSource pProcessMessageSource) {
    mProcessMessageSource = pProcessMessageSource;
  }

  /**
   * @return true if we should send process end messages
   */
  public boolean getSendProcessEndMessages() {
    return mSendProcessEndMessages;
  }

  /**
   * @param pSendProcessEndMessages true if we should send process end messages
   */
  public void setSendProcessEndMessages(boolean pSendProcessEndMessages) {
    mSendProcessEndMessages = pSendProcessEndMessages;
  }

  /**
   * @return  the message type we'll specify when sending a process end message
   */
  public String getProcessEndMessageType() {
    return mProcessEndMessageType;
  }

  /**
   * @param pProcessEndMessageType  the message type we'll specify when sending
   * a process end message
   */
  public void setProcessEndMessageType(String pProcessEndMessageType) {
    mProcessEndMessageType = pProcessEndMessageType;
  }

  //-----------------------------------
  // Method definitions
  //-----------------------------------

  /**
   *  Start the service
   */
  public void doStartService() throws ServiceException {
    // Do we have the arguments we need?  If not, log an error msg and return
    if (getProcessMessageSource() == null) {
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource("processUpdateTriggerNoProcessMessageSource",
                                              MY_RESOURCE_NAME, sResourceBundle));
      }
      // Returning instead of throwing leaves the service started but never registered as a
      // listener, so it sends no messages; the two checks below behave the same way.
      return;
    }

    if (getProcessManager() == null) {
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource("processUpdateTriggerNoProcessManager",
                                              MY_RESOURCE_NAME, sResourceBundle));
      }
      return;
    }

    // If we're configured to send process end messages, but didn't get the
    // process end message type, log an error and return
    if (getSendProcessEndMessages() && getProcessEndMessageType() == null) {
      // The end message type is required only when sending end messages is enabled.
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource("processUpdateTriggerNoProcessEndMessageType",
                                              MY_RESOURCE_NAME, sResourceBundle));
      }
      return;
    }

    // Listen to our process manager
    getProcessManager().addProcessUpdateListener(this);
  }

  /**
   * Stop the service - we aren't listening any more
   */
  public void doStopService() throws ServiceException {
    // This runs even if doStartService returned before adding the listener, so it skips the
    // removal when the process manager property is not set.
    if (getProcessManager() != null)
      getProcessManager().removeProcessUpdateListener(this);
  }

  /**
   * Receive a ProcessUpdateEvent, and potentially send a process end message
   *
   * @param pProcessUpdateEvent  the event to which we might respond by sending a
   * message
   */
  public void processUpdate(ProcessUpdateEvent pProcessUpdateEvent) {
    // The send flag is read on each event, so changing it takes effect without a restart; events
    // are ignored unless the process manager reports it is the process editor server.
    if (getSendProcessEndMessages() && getProcessManager().isProcessEditorServer()) {
      // Map the update type to a process end type, or -1 if it is not an
      // end update
      int actionType;
      int typeNum = pProcessUpdateEvent.getUpdateType();
      // Maps REMOVE (2) to 1, DISABLE (6) to 2 and DISABLE_SELF (7) to 3; every other type gives
      // -1 and no message. This is the same set isEndType accepts.
      switch (typeNum) {
      case ProcessUpdateEvent.REMOVE:
        actionType = 1;
        break;
      case ProcessUpdateEvent.DISABLE:
        actionType = 2;
        break;
      case ProcessUpdateEvent.DISABLE_SELF:
        actionType = 3;
        break;
        
      default:
        // No op for anything else:
        actionType = -1;
        break;
      }

      if (actionType != -1) {
        String processName = pProcessUpdateEvent.getProcessName();
        Map processAttributes = pProcessUpdateEvent.getProcessAttributes();
        // The attributes may be null when the event was built without them; they are passed on
        // unchanged along with the configured message type.
        getProcessMessageSource().fireProcessEndMessage(processName, actionType,
                                                        processAttributes,
                                                        getProcessEndMessageType());
      }
    }
  }
}
