// Stand-in for the host's registry of the web applications it serves: configured names and context roots.
package atg.service.webappregistry;

import atg.nucleus.GenericService;
import java.util.Properties;

public class SimpleWebAppRegistry extends GenericService implements WebAppRegistry {
  Properties mContextRoots = new Properties();

  /** web application name -> context root */
  public void setContextRoots(Properties p) { mContextRoots = p; }
  public Properties getContextRoots() { return mContextRoots; }

  public WebApp getWebAppByName(String pName) {
    final String root = mContextRoots.getProperty(pName);
    return root == null ? null : pProperty -> "context-root".equals(pProperty) ? root : null;
  }
}
