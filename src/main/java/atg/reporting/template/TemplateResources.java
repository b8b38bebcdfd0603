package atg.reporting.template;

import atg.core.util.ResourceUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized messages in the bundle named by sResourceBundleName.
 */
public class TemplateResources {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/TemplateResources.java#2 $$Change: 651448 $"; //$NON-NLS-1$
 
  public static final String sResourceBundleName =
    "atg.reporting.template.TemplateResources"; //$NON-NLS-1$

  /**
   * These key strings must match the bundle keys exactly as spelled here.
   */
  public static final String MSG_FREQUENCYFOLDERNAME0 ="freqencyFolderName0"; //$NON-NLS-1$
  public static final String MSG_FREQUENCYFOLDERNAME1 ="freqencyFolderName1"; //$NON-NLS-1$
  public static final String MSG_FREQUENCYFOLDERNAME2 ="freqencyFolderName2"; //$NON-NLS-1$
  public static final String MSG_FREQUENCYFOLDERNAME3 ="freqencyFolderName3"; //$NON-NLS-1$
  public static final String MSG_FREQUENCYFOLDERNAME4 ="freqencyFolderName4"; //$NON-NLS-1$

  /**
   * Returns the formatted value for this resource bundle
   * @param pMsgKey the message key
   * @param pArguments an array of arguments
   * @return message the formatted message String
   */
  public static final String format( String pMsgKey, Object [] pArguments )
  {
    // The bundle is fetched again on every call.
    ResourceBundle bundle =
      ResourceUtils.getBundle( sResourceBundleName );
    // format the message with passed in arguments.
    try {
      String msg =
        ResourceUtils.getMsgResource( pMsgKey, sResourceBundleName, bundle,
                                      pArguments );
      return msg;
    } catch (MissingResourceException mre){
        // A missing key yields fallback text naming the key instead of throwing.
        return "No text found for error code: " + pMsgKey;
    }
  }

  public static final String format( String pMsgKey )
  {
    // Passes a null argument array.
    return format( pMsgKey, null );
  }

  public static final String format( String pMsgKey, Object pArguments )
  {
    // A single argument is wrapped in a one-element array. A null argument therefore becomes an
    // array holding null, not a null array.
    Object [] args = { pArguments };
    return format( pMsgKey, args );
  }
}
