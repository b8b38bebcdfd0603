package atg.ui.reporting;

import atg.ui.common.DevResourceBundle;

import java.util.MissingResourceException;

/**
 * This class provides the resource bundle for the reporting framework.
 */
public class ReportingResources {

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/ReportingResources.java#2 $$Change: 651448 $";

  /** Resource bundle for ReportingResources. */
  protected static DevResourceBundle sResourceBundle =
    DevResourceBundle.getBundle("atg.ui.reporting.ReportingResources");

  //-------------------------------------
  // Public Methods
  //-------------------------------------

  /**
   * Returns the locale specific String for the specified key.
   * @param pLookupKey a key into the resource bundle.
   * @return a String value for that resource, or if not found, null.
   */
  public static final String getString(String pLookupKey) {
    // Missing keys come back as null instead of throwing. This lets callers probe numbered keys
    // and stop at the first absent one, but every caller must check for null.
    try {
      return sResourceBundle.getString(pLookupKey);
    } catch (MissingResourceException mre) {
      return null;
    }
  }

  /**
   * Returns the resource bundle for the reporting framework.
   * @return the resource bundle for the reporting framework.
   */
  public static final DevResourceBundle getBundle () {
    // The bundle is loaded once, when the class is initialized, and shared by every caller.
    return sResourceBundle;
  }
}
