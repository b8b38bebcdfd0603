package atg.eai.framework.action;

import atg.eai.framework.EAIEnvelope;
import atg.eai.framework.EAIEventSender;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Action used to send outgoing events.
 */
public class SendEvent
  extends OutgoingAction

{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/SendEvent.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Event sender used to send outgoing events
   */
  EAIEventSender mEventSender;


  //-------------------------------------
  /**
   * Configure the event sender used by this action to send events.
   */
  public void configure(Object pConfiguration)
    throws ProcessException
  {
    // Any configuration object other than a SendEventConfiguration fails here with a
    // ClassCastException.
    SendEventConfiguration config = (SendEventConfiguration)pConfiguration;
    mEventSender = config.getEventSender();
    // Checking at configure time lets executeAction use mEventSender without a null test.
    if (mEventSender == null)
      throw new ProcessException("No value for the eventSender property configured for " + getActionName() + " action");
  } // configure


  //-------------------------------------
  protected void executeAction(ProcessExecutionContext ctx)
    throws ProcessException
  {
    // Retrieve the route name
    String route = (String)getParameterValue("route", ctx);

    // Report
    if (mEventSender.isLoggingInfo())
      mEventSender.logInfo("Sending event of type " + ctx.getMessageType() + " to " + route);

    // Get data, unwrapping only if necessary
    Object data = ctx.getMessage();
    // Only the body is kept. A new envelope is built below, so an incoming envelope's route and
    // reply flag are not carried over.
    if (data instanceof EAIEnvelope)
      data = ((EAIEnvelope)data).getBody();

    // Send failures are printed to standard error only and not rethrown, so the process continues.
    try {
      // Construct the EAI envelope
      EAIEnvelope envelope = new EAIEnvelope();

      // Assign message and routing info to the envelope
      envelope.setBody(data);
      envelope.setRoute(route);

      // Don't expect a reply for this message, since the service
      // is fire and forget
      envelope.setNeedsReply(false);

      // Send the event message and don't block to get
      // a reply from the EAI destination
      mEventSender.sendOutgoingMessage(envelope);

    } catch (Exception e) {
      (e).printStackTrace();
    }

  } // executeAction


}
