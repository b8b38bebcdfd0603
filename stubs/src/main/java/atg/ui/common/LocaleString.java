// Stand-in for the client framework's LocaleString: a bundle key shown as the text of the current locale.
package atg.ui.common;

public class LocaleString implements java.io.Serializable {
  private final String mBundle, mKey;
  public LocaleString(DevResourceBundle pBundle, String pKey) { mBundle = pBundle.getName(); mKey = pKey; }
  public String getKey() { return mKey; }
  public String toString() { return DevResourceBundle.getBundle(mBundle).getString(mKey); }
}
