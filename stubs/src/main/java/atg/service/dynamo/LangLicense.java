// Stand-in for the host's licensed-language helper: the locale for messages is the JVM default.
package atg.service.dynamo;

import java.util.Locale;

public class LangLicense {
  public static Locale getLicensedDefault() { return Locale.getDefault(); }
}
