/*
 * Turns message keys into readable text from the resource bundle named by sResourceBundleName.
 * Both the key-only and the single-argument overloads pass through to the array form, which looks
 * up the bundle on each call and formats the key with the arguments. A key missing from the bundle
 * returns fallback text naming the key instead of throwing, so logging calls that use these
 * messages do not fail.
 */
package atg.reporting.service;

import atg.core.util.ResourceUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

//-----------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------
/**
 * This contains localized messages for the chart template scheduler.
 */

public class TemplateResources
 {
//-----------------------------------------------------------------------------------------
// Class memebers
//-----------------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/TemplateResources.java#2 $$Change: 651448 $";

    /**
     * Names the bundle containing resources.
     */

    public final static String sResourceBundleName = "atg.reporting.service.TemplateResources";


//-----------------------------------------------------------------------------------------
// Message keys
//-----------------------------------------------------------------------------------------

    public final static String MSG_SCHEDULERSERVICESTARTED        = "scheduleServiceStarted";
    /**
     * These values are the bundle keys themselves. ChartTemplateScheduler passes the same strings
     * as literals, so renaming a key means changing it here, in that class and in the bundle.
     */
    public final static String MSG_SCHEDULERSERVICESTOPPED        = "scheduleServiceStopped";
    public final static String MSG_SCHEDULING                     = "scheduling";
    public final static String MSG_SCHEDULEDJOB                   = "scheduledJob";
    public final static String MSG_MISSINGTEMPLATEREGISTRY        = "missingTemplateRegistry";
    public final static String MSG_MISSINGCHARTREGISTRY           = "missingChartRegistry";
    public final static String MSG_MISSINGTEMPLATE                = "missingTemplate";

//-----------------------------------------------------------------------------------------
// Methods used to format messages
//-----------------------------------------------------------------------------------------

   /**
    * Formats the specified message.
    */

    public final static String format(String pMsgKey, Object[] pArguments)
       {
        ResourceBundle bundle = ResourceUtils.getBundle(sResourceBundleName);

        try        
           {
            // The key-only overload reaches this call with a null argument array.
            String msg = ResourceUtils.getMsgResource(pMsgKey, sResourceBundleName, bundle, pArguments);
            return msg;
           }

        catch (MissingResourceException mre)
           {
            // Only MissingResourceException is caught. The fallback text names the key, so a gap
            // in the bundle shows up in the log output.
            return  "No text found for error code: " + pMsgKey;
           }
       }

   /**
    * Formats the specified message.
    */

    public final static String format(String pMsgKey)
       {
        return format(pMsgKey, null);
       }

   /**
    * Formats the specified message.
    */

    public final static String format(String pMsgKey, Object pArguments)
       {
        // Wraps the single argument in a one-element array, so a null argument becomes {null}
        // rather than a null array. For example, format("scheduling", path) supplies path as the
        // only argument.
        Object[] args = new Object[] {pArguments};
        return format(pMsgKey, args);
       }
 }
