package atg.scenario.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.ScenarioConstants;
import atg.service.dynamo.LangLicense;
import atg.service.webappregistry.WebApp;
import atg.service.webappregistry.WebAppRegistry;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

public class RedirectRequest extends atg.process.action.ActionImpl implements ScenarioConstants {
    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/RedirectRequest.java#2 $$Change: 651448 $";

    // -------------------------------------
    // Constants
    // -------------------------------------

    /** Resource bundle name string */
    static final String MY_RESOURCE_NAME =
        "atg.scenario.ScenarioResources";

    /** Resource bundle */
    private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                 LangLicense.getLicensedDefault());


    // Action parmameter names

    /**
     *  The path for redirection.  This is an absolute path to a JSP
     * which should be redirected to.  If this parameter is specified,
     * the scenario path info parameter below should not be used.
     **/
    public static final String PARAM_PATH = "path";

    /**
     *  The path for redirection, either as a plain path or as
     * <web_app_name>:<relative_path>.  In the latter form the web
     * application is looked up in the WebAppRegistry and the path is
     * taken relative to its context root.
     *
     * If this parameter is specified, the regular path parameter should
     * not be specified.
     **/
    public static final String PARAM_SCENARIO_PATH_INFO = "scenarioPathInfo";


    public static final String CONTEXT_ROOT_WEB_APP_PROPERTY =
        "context-root";

    // -------------------------------------
    // Properties
    // -------------------------------------

    WebAppRegistry mWebAppRegistry;

    // -------------------------------------
    // Methods
    // -------------------------------------

    //---------------------------------------------------------------------------
    /** Initialize the action's parameters
     * @throws ProcessException if the operation fails
     **/
    public void initialize(Map pParameters)
        throws ProcessException
    {
        // Both parameters are optional; initialize fails on neither being present.
        storeOptionalParameter(pParameters,
                               PARAM_PATH,
                               String.class);

        storeOptionalParameter(pParameters,
                               PARAM_SCENARIO_PATH_INFO,
                               String.class);

    } // end of initialize()

    //---------------------------------------------------------------------------
    /** Executes the action
     * @throws ProcessException if the operation fails
     **/
    protected void executeAction(ProcessExecutionContext pContext)
        throws ProcessException
    {
        String pathValue = (String)getParameterValue(PARAM_PATH, pContext);
        String scenarioPathInfoValue = (String)getParameterValue(PARAM_SCENARIO_PATH_INFO,
                                                                 pContext);

        // A non-empty scenarioPathInfo overrides path; when it is null or empty, path is used as
        // given.
        if (scenarioPathInfoValue != null &&
            scenarioPathInfoValue.length() > 0)
        {
            // Scenario path info should be in the format
            // <document_root_name>:<relative_http_path> or
            // or <relative_http_path>.

            // If the format is just <relative_http_path>, we take the
            // path info as-is.  Otherwise, we try to resolve the document
            // root name in the WebAppRegistry.

            if (scenarioPathInfoValue.indexOf(":") == -1)
            {
                pathValue = scenarioPathInfoValue;
            }
            else
            {
                String scenarioPropertyName = scenarioPathInfoValue.substring(0,
                                            scenarioPathInfoValue.indexOf(":"));
                // Everything after the first colon, further colons included. For
                // "shop:/cart/view.jsp" with context-root "shop", the target becomes
                // "/shop/cart/view.jsp". Nothing is inserted between root and relative part, so
                // the relative part needs its own leading slash.
                String scenarioPropertyRelativePath = scenarioPathInfoValue.substring(scenarioPathInfoValue.indexOf(":") + ":".length());

                // Lookup uses the text before the first colon; a name with no registered WebApp
                // makes the action throw instead of redirecting.
                WebApp currentWebApp = mWebAppRegistry.getWebAppByName(scenarioPropertyName);

                if (currentWebApp == null)
                {
                    Object [] errorArgs = {scenarioPropertyName,
                                           mWebAppRegistry.getName()};

                    throw new ProcessException(ResourceUtils.getMsgResource("sendEmailCannotFindWebApp",
                                                                            MY_RESOURCE_NAME,
                                                                            sResourceBundle,
                                                                            errorArgs));
                }

                String currentWebAppContextRoot = currentWebApp.getProperty(CONTEXT_ROOT_WEB_APP_PROPERTY);

                // Make sure the context root starts with a slash
                if (!currentWebAppContextRoot.startsWith("/"))
                {
                    // Makes the result an absolute path; a root already starting with "/" is kept
                    // unchanged.
                    currentWebAppContextRoot = "/" + currentWebAppContextRoot;
                }

                pathValue = currentWebAppContextRoot + scenarioPropertyRelativePath;

            }
        }

        DynamoHttpServletRequest currentRequest = pContext.getRequest();
        // This action only works while a request is being served; without a current request or
        // response it throws before any redirect is attempted.
        if (currentRequest == null)
        {
            throw new ProcessException(ResourceUtils.getMsgResource("redirectRequestNoCurrentRequest",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle));
        }
        DynamoHttpServletResponse currentResponse = pContext.getResponse();
        if (currentResponse == null)
        {
            throw new ProcessException(ResourceUtils.getMsgResource("redirectRequestNoCurrentResponse",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle));
        }

        try
        {           
            // Stored before redirecting, so the attribute is set even if sendLocalRedirect then
            // throws.
            currentRequest.setAttribute("scenarioRedirect", pathValue);
            currentResponse.sendLocalRedirect(pathValue, currentRequest);

        }
        catch (IOException ioe)
        {
            // The IOException is kept as the cause.
            throw new ProcessException(ioe.toString(),
                                       ioe);
        }

    } // end of executeAction()



    // -------------------------------------
    /**
     * Configure the action
     **/
    public void configure(Object pConfiguration)
        throws ProcessException
    {
        // The configuration must be a RedirectRequestConfiguration, or the cast throws
        // ClassCastException.
        RedirectRequestConfiguration config =
            (RedirectRequestConfiguration)pConfiguration;

        // configure must succeed before executeAction, which uses the registry without a null
        // check; a null registry is rejected here.
        mWebAppRegistry = config.getWebAppRegistry();
        if (mWebAppRegistry == null)
        {
            Object [] errorArgs = {getActionName()};

            throw new ProcessException(ResourceUtils.getMsgResource("redirectRequestNoWebAppRegistry",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle,
                                                                    errorArgs));
        }
    }

    /*
     * Returns the name of the action.
     */
    public String getActionName() {
        return ("redirect");
    }

} // end of class
