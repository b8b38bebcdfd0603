// Stand-in for the host's atg.servlet.RequestLocale: the locale a page request is served in.
package atg.servlet;

import java.util.Locale;

public class RequestLocale {
  Locale mLocale;

  public RequestLocale() { this(Locale.getDefault()); }

  public RequestLocale(Locale pLocale) { mLocale = pLocale; }

  public Locale getLocale() { return mLocale; }

  public void setLocale(Locale pLocale) { mLocale = pLocale; }
}
