package lorrebex;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.service.event.EventChannelListener;
import atg.service.event.EventException;
import atg.service.event.EventHandlerRegistry;
import atg.service.event.GenericEvent;

import java.util.ArrayList;
import java.util.Collection;

//--------------------------------------------------
// EventDrivenMailingRequest class
//--------------------------------------------------
/**
 * An EventDrivenMailingRequest is a MailingRequest that runs in response
 * to events received on a set of event channels.  These events are assumed
 * to be events that contain information about a user profile. 
 * <p>
 * The developer specifies a set of event channels, and optionally the event
 * type (GenericEvent.getType() value) to watch for on those channels.  When
 * a matching event is received, the template email is sent to that event's
 * profile, generically identified as the <i>profile</i> property on the
 * event object.
 */ 
public class EventDrivenMailingRequest 
  extends MailingRequest
  implements EventChannelListener
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/EventDrivenMailingRequest.java#2 $$Change: 651448 $";

  //-----------------------------------
  // PROPERTIES
  //-----------------------------------

  /**
   * names of the event channels this request registers itself on.
   */
  protected String[] mEventChannels;

  /**
   * The array is kept by reference and read again by start and stop. Replace it only while the
   * request is stopped, or channels registered under the old array stay registered.
   */
  public void setEventChannels (String [] pEventChannels)
  { mEventChannels = pEventChannels; }
  public String [] getEventChannels ()
  { return mEventChannels; }



  /** the event type (as a string) that triggers this mailing; if null,
   * every event received triggers it.
   */
  protected String mEventType;

  /**
   * This is compared against the decimal text of GenericEvent.getType(). Null lets every event
   * through.
   */
  public void setEventType(String pEventType)
  { mEventType = pEventType; }
  public String getEventType ()
  { return mEventType; }

   

  /**
   * The registry this request registers itself with as a handler for
   * each of its event channels.
   */
  protected EventHandlerRegistry mEventHandlerRegistry;
  
  public void setEventHandlerRegistry (EventHandlerRegistry pEventHandlerRegistry)
    { mEventHandlerRegistry = pEventHandlerRegistry; }
   
  public  EventHandlerRegistry getEventHandlerRegistry ()
  { return mEventHandlerRegistry; }

  /**
   * a name for this event handler.
   */
  protected String mHandlerName;

  public void setHandlerName (String pHandlerName)
  { mHandlerName = pHandlerName; }
  
  public String getHandlerName ()
  { return mHandlerName; }
  
  //-----------------------------------
  /** 
   * the most recently received event
   */
  protected Object mEvent;

  //-----------------------------------
  // METHODS
  //-----------------------------------
  
  //-----------------------------------
  /** 
   * Invoked when an event arrives on one of the registered channels.
   * Runs the mailing if the event type matches (or no type is configured).
   */


  public synchronized void sendEvent (Object pEvent)
  {
    // getRecipients reads this during the run below. The method is synchronized and the run is
    // synchronous, so a second event waits and cannot replace it mid-send.
    mEvent = pEvent;
    int eventType = 0;
    // Events that are not GenericEvents skip the type filter and always trigger a send.
    if (pEvent instanceof GenericEvent && mEventType != null)
      {
        // --- if a type is associated with this object, then 
        //  it should be compared against the mEventType for this request
        eventType = ((GenericEvent) pEvent).getType();
        if (isLoggingDebug ())
          logDebug("Event type:"+eventType);

        // The match is on text, so a configured type of "7" matches getType() 7, while "07" or "
        // 7" never match.
        if (!mEventType.equals(""+eventType))
          return;
      }
    // This runs on the thread delivering the event, not on a new thread as the base start does.
    runMailingRequest();
  }      
    

    //-----------------------------------
    /**
     * Uses the profile group if one is set; otherwise sends to the
     * <i>profile</i> property of the last received event.
     */
    
    public Collection getRecipients ()
    {
      // First, try the standard behavior.
      if (mProfileGroup != null)
        {
          // With a group set the event is ignored, and the base list also appends any configured
          // addresses.
          return super.getRecipients ();
        }
      
      // No profile group, so look for a profile on the event
      if (mEvent == null)
        return null;
      
      try
        {
          // A profile property that exists but holds null still yields a one-element list
          // containing null.
          Object tmp = DynamicBeans.getPropertyValue (mEvent, "profile");
          Collection results = new ArrayList();
          results.add(tmp);
          return results;
        }
      catch (PropertyNotFoundException pnfe)
        {
          // event has no profile property
          if (isLoggingDebug ())
            logDebug ("Does not log define profile: " + mEvent);
        }
      // runMailingRequest still hands this null to the sender.
      return null;
    }


    //-----------------------------------
    /**
     *   registers this request as handler on each event channel
     */
    public void startMailingRequest ()
    {
      // Check to see if handlers 
      if (mEventHandlerRegistry == null ||
          mEventChannels == null)
        return;
      
      // with this registered as handler,
      // any calls to sendEvent() will execute the template-email-send
      // logic.
 
      for (int i=0; i < mEventChannels.length; i++)
        {
          try
            {
              // A failure is logged and the loop goes on, so the request may end up listening on
              // only some of its channels.
              mEventHandlerRegistry.registerHandler (mEventChannels[i],this);
            }
          catch (EventException ee)
            {
              // registration failed for this channel
              if (isLoggingError ())
                logError (ee);
            }
        }
    }


    //-----------------------------------
    /**
     * unregisters this request from each event channel
     */
    
    public void stopMailingRequest ()
    {
       // Check to see if handlers 
      if (mEventHandlerRegistry == null ||
          mEventChannels == null)
        return;
 
      for (int i=0; i < mEventChannels.length; i++)
        {
          mEventHandlerRegistry.unregisterHandler (mEventChannels[i],this);
        }
    }
}

// ===============================================================
// END OF CLASS EventDrivenMailingRequest
// ===============================================================
