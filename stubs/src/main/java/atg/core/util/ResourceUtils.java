// Stand-in for the host's resource bundle helper: loads bundles and formats a keyed message with its arguments.
package atg.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtils {
  public static ResourceBundle getBundle(String pName) { return ResourceBundle.getBundle(pName); }
  public static ResourceBundle getBundle(String pName, Locale pLocale) { return ResourceBundle.getBundle(pName, pLocale); }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pBundleName, pBundle, (Object[]) null);
  }
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object pArg) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg });
  }
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object pArg1, Object pArg2) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg1, pArg2 });
  }
  /** Looks the key up (throwing MissingResourceException when absent) and formats the arguments into it. */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object[] pArgs) {
    ResourceBundle bundle = pBundle != null ? pBundle : ResourceBundle.getBundle(pBundleName);
    String pattern = bundle.getString(pKey);
    return (pArgs == null || pArgs.length == 0) ? pattern : MessageFormat.format(pattern, pArgs);
  }
}
