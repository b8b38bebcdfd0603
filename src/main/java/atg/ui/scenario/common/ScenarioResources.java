package atg.ui.scenario.common;

import atg.ui.common.DevResourceBundle;
import atg.ui.common.LocaleString;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

//------------------------------------------------------------------------------

/**
 * This class accesses shared string resources. 
 * It reduces the overhead of accessing resources from other packages
 */
public class ScenarioResources
{
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/common/ScenarioResources.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants

  /**
   * The predefined resources for the class. Files must match
   * ScenarioResources_*.properties.
   */
  public static DevResourceBundle BUNDLE = DevResourceBundle
    .getBundle("atg.ui.scenario.common.ScenarioResources");

  //-------------------------------------
  // Public methods

  /**
   * Convenience method to get a String from the predefined resources for the class.
   * Will return null if the key is not found rather than throwing the MissingResourceException.
   * Use the result to provide a default.
   */
  public static final String getString(String pResourceKey)
  {
    // Only MissingResourceException is turned into null; any other failure from the bundle still
    // propagates to the caller.
    try
    {
      return BUNDLE.getString(pResourceKey);
    }
    catch (MissingResourceException mre)
    {
      return null;
    }
  }

  /** Convenience method to get a LocaleString from the predefined resources for the class.
   * Will return null if the key is not found rather than throwing the MissingResourceException.
   * Use the result to provide a default.
   */
  public static final LocaleString getLocaleString(String pResourceKey)
  {
    try
    {
      // A missing key surfacing here as MissingResourceException yields null, so callers must
      // supply their own fallback text.
      return new LocaleString(BUNDLE, pResourceKey);
    }
    catch (MissingResourceException mre)
    {
      return null;
    }
  }

  /**
   * Exposes the plain ResourceBundle behind BUNDLE for APIs that take one, such as
   * XclContext.addBundle.
   */
  public static final ResourceBundle getBundle()
  {
    return BUNDLE.getBundle();
  }

} // end of class
