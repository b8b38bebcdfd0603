package atg.eai.framework.action;

import atg.eai.framework.EAIEventSender;

/**
 * Configuration for the SendEvent action
 */
public class SendEventConfiguration

{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/SendEventConfiguration.java#2 $$Change: 651448 $";


  //-------------------------------------
  /** The event sender used to connect to remote EAI destinations */
  EAIEventSender mEventSender;


  //-------------------------------------
  // Property: eventSender

  public EAIEventSender getEventSender() { return mEventSender; }
  /**
   * Must be set before SendEvent.configure runs; a null sender there makes configure throw a
   * ProcessException naming the action.
   */
  public void setEventSender(EAIEventSender pEventSender) { mEventSender = pEventSender; }

}
