package atg.ui.process.common;

import atg.ui.common.DevResourceBundle;
import atg.ui.common.LocaleString;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to the string resources for the ecom process editor.
 * Requires a resource bundle called
 * atg.ui.process.common.ProcessResources in the CLASSPATH.
 *
 * @see atg.ui.process.common.ProcessConstants
 */
public class ProcessResources {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/common/ProcessResources.java#2 $$Change: 651448 $";

  /**
   * The ecom process resource bundle.
   */
  public static DevResourceBundle BUNDLE =
  DevResourceBundle.getBundle("atg.ui.process.common.ProcessResources");

  /**
   * Returns the String value for the specified name in the process
   * resource bundle, or null if the name does not exist in the bundle.
   *
   * @param pResourceKey the resource name.
   * @return the resource value or null if the name does not exist in
   *         the bundle.
   */
  public static final String getString(String pResourceKey) {
    try {
      // A missing key gives null instead of an exception, so callers must check for null.
      return BUNDLE.getString(pResourceKey);
    }
    catch (MissingResourceException mre) {
      return null;
    }
  }

  /**
   * Returns a LocaleString value for the specified name in the process
   * resource bundle, or null if the name does not exist in the bundle.
   *
   * @param pResourceKey the resource name.
   * @return the resource value or null if the name does not exist in
   *         the bundle.
   */
  public static final LocaleString getLocaleString(String pResourceKey) {
    try {
      // If the key is missing and building the LocaleString throws MissingResourceException, null
      // is returned.
      return new LocaleString(BUNDLE, pResourceKey);
    }
    catch (MissingResourceException mre) {
      return null;
    }
  }


  /**
   * Returns the ecom process ResourceBundle.
   *
   * @return the ecom process ResourceBundle.
   * @see #getString(String)
   * @see #getLocaleString(String)
   */
  public static final ResourceBundle getBundle() {
    // This returns the plain ResourceBundle held by the DevResourceBundle, for callers that need
    // the standard type.
    return BUNDLE.getBundle();
  }
}
