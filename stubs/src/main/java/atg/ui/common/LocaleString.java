// Stand-in for the admin client host's LocaleString (members the screens call).
package atg.ui.common;

public class LocaleString {
  public LocaleString(atg.ui.common.DevResourceBundle p0, java.lang.String p1) {}
  public LocaleString() {}
}
