/*
 * Carries the name of a slot whose items have been filled, plus a site id, as a DAS message;
 * DSSMessageSource builds and fires it only while its fireSlotItemsFilledMessage flag is true,
 * taking the slot name from the slot's service configuration.
 */
package atg.scenario.dms;

import atg.multisite.SiteContextManager;
import atg.multisite.annotation.SiteId;
import atg.nucleus.dms.DASMessage;

/**
 * This message encapsulates the DAS description of a slot whose items have been filled.
 *
 */
public class SlotItemsFilledMessage extends DASMessage
{
  private static final long serialVersionUID = -2943035925167325768L;

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/SlotItemsFilledMessage.java#2 $$Change: 651448 $";

  private String mSlotName;
  private String mSiteId;

  public SlotItemsFilledMessage ()
  {
	  setSiteIdFromSiteContext();
  }

  public String getSlotName ()
  {
    return mSlotName;
  }

  public void setSlotName ( String pSlotName )
  {
    mSlotName = pSlotName;
  }

  public void setSiteId ( String pSiteId )
  {
	  mSiteId = pSiteId;
  }

  @SiteId
  public String getSiteId ()
  {
	  return mSiteId;
  }

  protected void setSiteIdFromSiteContext()
  {
	  // Called from the constructor, so a subclass overriding this changes how every new message
	  // picks its site id; the base version takes whatever site is current on the creating thread.
	  mSiteId = SiteContextManager.getCurrentSiteId();
  }

  public String toString()
  {
    return "SlotItemsFilledMessage["
         + "slotName="
         + getSlotName()
         + ",siteId="
         + getSiteId()
         + "]";
  }
}
