/*
 * Carries a slot name and a site id as a DAS message; DSSMessageSource builds one, sets the slot
 * name from the slot's service name, and fires it on its slot item request port.
 */
package atg.scenario.dms;

import atg.multisite.SiteContextManager;
import atg.multisite.annotation.SiteId;
import atg.nucleus.dms.DASMessage;

public class SlotItemRequestMessage extends DASMessage
{
  private static final long serialVersionUID = 2798263343230528123L;

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/SlotItemRequestMessage.java#2 $$Change: 651448 $";

  private String mSlotName;
  private String mSiteId;

  public SlotItemRequestMessage ()
  {
	  // Captures the site current at construction, so the id reflects the context of the creating
	  // thread; setSiteId can replace it later.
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
	  mSiteId = SiteContextManager.getCurrentSiteId();
  }

  public String toString()
  {
    return "SlotItemRequestMessage["
         + "slotName="
         + getSlotName()
         + ",siteId="
         + getSiteId()
         + "]";
  }
}
