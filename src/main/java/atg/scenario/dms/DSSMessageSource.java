package atg.scenario.dms;

import atg.process.dms.ProcessMessageSource;
import atg.scenario.targeting.Slot;

public class DSSMessageSource extends ProcessMessageSource
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/DSSMessageSource.java#2 $$Change: 651448 $";

  /**
   * Default port name. A configured value replaces it through the setter, and each fire reads the
   * current name, so a change applies to the next message.
   */
  String mSlotItemRequestPortName = "SlotItemRequest";

  /**
   * Set the port this component fires SlotItemRequest DAS messages on.
   * 
   * @param pSlotItemRequestPortName the name of the port used for SlotItemRequestMessages
   **/
  public void setSlotItemRequestPortName ( String pSlotItemRequestPortName )
  {
    mSlotItemRequestPortName = pSlotItemRequestPortName;
  }

  /**
   * Gets the port this component fires SlotItemRequest DAS messages on.
   * 
   * @return the name of the port used for SlotItemRequestMessages
   **/
  public String getSlotItemRequestPortName ()
  {
    return mSlotItemRequestPortName;
  }

  String mSlotItemsFilledPortName = "SlotItemsFilled";
  
  /**
   * Gets the port name for SlotItemsFilledMessages.
   * 
   * @return the name of the port used for SlotItemsFilledMessages
   **/
  public String getSlotItemsFilledPortName()
  {
    return mSlotItemsFilledPortName;
  }

  /**
   * Sets the port name for SlotItemsFilledMessages.
   * 
   * @param pSlotItemsFilledPortName port to send SlotItemsFilledMessages out on
   **/
  public void setSlotItemsFilledPortName(String pSlotItemsFilledPortName)
  {
    mSlotItemsFilledPortName = pSlotItemsFilledPortName;
  }

  /**
   * Fires the SlotItemRequestMessage via DAS. 
   * @param pSlot slot object that relates to this message
   */
  public void fireSlotItemRequestMessage ( Slot pSlot )
  {
    SlotItemRequestMessage objmsg = new SlotItemRequestMessage();
    // The slot name sent is the slot's service name from its service configuration. pSlot and its
    // configuration must not be null here.
    objmsg.setSlotName(pSlot.getServiceConfiguration().getServiceName());
    
    fireObjectMessage (  
           objmsg,
           getSlotItemRequestPortName(),
           "atg.dss.SlotItemRequest" );
  }

  /**
   * Fires the SlotItemsFilledMessage message via DAS.
   *
   * @param pSlot slot object that relates to this message
   */
  public void fireSlotItemsFilledMessage ( Slot pSlot )
  {
    // When the flag is off this returns before the slot is read, so nothing is sent and pSlot is
    // never dereferenced.
    if(!isFireSlotItemsFilledMessage()) {
    	if(isLoggingDebug()) {
    		logDebug("fireSlotItemsFilledMessage falg value is " + isFireSlotItemsFilledMessage());
    		logDebug("Message is not fired.");
    	}
    	return;
    }
    
    if(isLoggingDebug()) {
		logDebug("fireSlotItemsFilledMessage falg value is " + isFireSlotItemsFilledMessage());
	}
    // Only this message is gated by the flag. fireSlotItemRequestMessage has no such switch and
    // always sends.
    SlotItemsFilledMessage objmsg = new SlotItemsFilledMessage();
    // Uses the same slot name source as the request message, so a request and its filled message
    // name the same slot.
    objmsg.setSlotName(pSlot.getServiceConfiguration().getServiceName());
    
    fireObjectMessage (  
           objmsg,
           getSlotItemsFilledPortName(),
           "atg.dss.SlotItemsFilled" );
  }
  
  /**
   * Skip firing slot item filled message if this flag is false.
   */
  boolean mFireSlotItemsFilledMessage = true;
  
  /**
   * @return whether the slot item filled DAS message is fired
   */
  public boolean isFireSlotItemsFilledMessage() {
		return mFireSlotItemsFilledMessage;
	}

  /**
   * @param pFireSlotItemsFilledMessage whether to fire the slot item filled DAS message
   */
  public void setFireSlotItemsFilledMessage(boolean pFireSlotItemsFilledMessage) {
		this.mFireSlotItemsFilledMessage = pFireSlotItemsFilledMessage;
	}
}
