// Stand-in for the client framework's DevResourceBundle: a ResourceBundle by base name (a missing bundle
// gives keys back as text).
package atg.ui.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DevResourceBundle {
  private final String mName;
  private final ResourceBundle mBundle;
  private DevResourceBundle(String pName, ResourceBundle pBundle) { mName = pName; mBundle = pBundle; }

  public static DevResourceBundle getBundle(String pName) {
    ResourceBundle b;
    try { b = ResourceBundle.getBundle(pName); }
    catch (MissingResourceException e) { b = null; }
    return new DevResourceBundle(pName, b);
  }
  public String getName() { return mName; }
  public ResourceBundle getBundle() { return mBundle; }
  /** The text for pKey, or null when this bundle lacks it. */
  public String lookup(String pKey) {
    if (mBundle == null) return null;
    try { return mBundle.getString(pKey); }
    catch (MissingResourceException e) { return null; }
  }
  /** The text for pKey; a bundle that lacks it throws MissingResourceException (as ResourceBundle does), a
   *  missing bundle gives the key. */
  public String getString(String pKey) {
    if (mBundle == null) return pKey;
    return mBundle.getString(pKey);
  }
}
