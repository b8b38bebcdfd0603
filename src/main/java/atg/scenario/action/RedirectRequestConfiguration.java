/*
 * Holds the WebAppRegistry for the redirect action: RedirectRequest.configure casts its
 * configuration object to this class and throws a ProcessException when this getter returns null.
 */
package atg.scenario.action;

import atg.service.webappregistry.WebAppRegistry;

public class RedirectRequestConfiguration {
    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/RedirectRequestConfiguration.java#2 $$Change: 651448 $";

    WebAppRegistry mWebAppRegistry;

    public void setWebAppRegistry(WebAppRegistry pWebAppRegistry)
    {
        mWebAppRegistry = pWebAppRegistry;
    }
    public WebAppRegistry getWebAppRegistry()
    {
        return mWebAppRegistry;
    }

}
