package atg.scenario.action;

import atg.multisite.SiteContextManager;
import atg.scenario.dms.DSSMessageSource;
import atg.targeting.TargetingSourceMap;

/**
 *  Configuration bean for a SlotAction.
 */

public class
  SlotActionConfiguration
{
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/SlotActionConfiguration.java#2 $$Change: 651448 $";

    //-----------------------------------
    /**
     * The TargetingSourceMap object used to convert abstract 'user model attribute
     * names used in targeters into actual attribute values that the targeters use
     * at runtime.
     */
    TargetingSourceMap mTargetingSourceMap;

    /**
     * Flag to indicate whether we should fire a DSS message when
     * slot items are set or loaded.
     */
    private boolean mFireSlotItemsFilledMessage = false;
    
    /**
     * DSSMessageSource instance used to propagate DSS notifications.
     */
    private DSSMessageSource mDSSMessageSource;
    
    /**
     * Optional. When null, SlotAction refuses to run a targeter for an action that names a site.
     */
    private SiteContextManager mSiteContextManager;
    
    //-----------------------------------
    /**
     * Returns the TargetingSourceMap used to resolve abstract user model attribute
     * names used in a slot action.
     */
    public TargetingSourceMap getTargetingSourceMap()
    {
      // Must be non-null when SlotAction.configure reads it, or configuration fails with a
      // ProcessException.
      return mTargetingSourceMap;
    }
    
    /**
     * Sets the TargetingSourceMap to use to resolve abstract user model attribute
     * names used in a slot action.
     */
    public void setTargetingSourceMap(TargetingSourceMap pSourceMap)
    {
      mTargetingSourceMap = pSourceMap;
    }
    
    
    //--------------------------------------------------------------------------
    /**
     * Returns true if we are to fire messages when slot items are set or loaded.
     */
    public boolean
    isFireSlotItemsFilledMessage()
    {
      // Off unless explicitly set, since the field starts false.
      return mFireSlotItemsFilledMessage;
    }

    /**
     * Sets the flag to indicate whether we are to fire a DSS message
     * when slot items are set or loaded.
     */
     public void
     setFireSlotItemsFilledMessage(boolean pFireSlotItemsFilledMessage)
     {
       mFireSlotItemsFilledMessage = pFireSlotItemsFilledMessage;
     }
     
     //--------------------------------------------------------------------------
     /**
      * Returns the DSSMessageSource used to propagate DSS messages.
      */
     public DSSMessageSource
     getDSSMessageSource()
     {
       return mDSSMessageSource;
     }
     
     public void
     setDSSMessageSource(DSSMessageSource pMessageSource)
     {
       mDSSMessageSource = pMessageSource;
     }

     //--------------------------------------
     public void setSiteContextManager(SiteContextManager siteContextManager) {
       mSiteContextManager = siteContextManager;
     }
     
     public SiteContextManager getSiteContextManager() {
       return mSiteContextManager;
     }
}
