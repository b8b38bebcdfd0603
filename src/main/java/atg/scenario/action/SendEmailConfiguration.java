package atg.scenario.action;

import atg.service.webappregistry.WebAppRegistry;
import atg.userprofiling.email.TemplateEmailInfo;
import atg.userprofiling.email.TemplateEmailSender;

/**
 * This class is used to configure a <code>SendEmail</code> scenario
 * action.
 * 
 * <p>
 * <b>Properties</b>
 * <ul>
 * <li><code>defaultEmailInfo</code> - (required) the default object that specifies
 * details about how to send email messages; it is copied for every message.
 * 
 * <li><code>individualEmailSender</code> - (required) the object used to send scenario
 * mailings for individual scenarios.
 * 
 * <li><code>collectiveEmailSender</code> - (required) the object used to send scenario
 * mailings for collective scenarios.
 * 
 * <li><code>webAppRegistry</code> - (required) a reference to the
 * <code>WebAppRegistry</code> component
 * 
 * <li><code>individualInstancesPropertyName</code> - the property
 * name on the profile where to store the individual scenario instances.
 * If this property is not configured, <code>scenarioInstances</code> is assumed.
 * 
 * </ul>
 * 
 * @see SendEmail
 * 
 */

public class SendEmailConfiguration {
    //-------------------------------------
    /** Class version string **/
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/SendEmailConfiguration.java#2 $$Change: 651448 $";

    //-------------------------------------
    // PROPERTY: defaultEmailInfo
    
    /**
     * Default info passed to email sender.
     */
    TemplateEmailInfo mDefaultEmailInfo;
    
    //-------------------------------------
    // PROPERTY: individualEmailSender
    
    /** 
     * Email sender for individual processes.
     */
    TemplateEmailSender mIndividualEmailSender;
    
    //-------------------------------------
    // PROPERTY: collectiveEmailSender
    
    /** 
     * Email sender for collective processes.
     */
    TemplateEmailSender mCollectiveEmailSender;
    
    //-------------------------------------
    // PROPERTY: individualInstancesPropertyName
    
    /** 
     * Property name on profile to store instances of the scenario.
     */
    String mIndividualInstancesPropertyName;
    
    //-------------------------------------
    // PROPERTY: WebAppRegistry
    
    /** 
     * <code>WebAppRegistry</code> instance.
     */
    WebAppRegistry mWebAppRegistry;
    
    //---------------------------------------------------------------------
    public SendEmailConfiguration() {
    }

    //---------------------------------------------------------------------
    // P R O P E R T I E S
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void setIndividualInstancesPropertyName( String pIndividualInstancesPropertyName ) {
        mIndividualInstancesPropertyName = pIndividualInstancesPropertyName;
    }
    
    //---------------------------------------------------------------------
    public String getIndividualInstancesPropertyName() {
        // May be null, in which case SendEmail.configure uses "scenarioInstances".
        return mIndividualInstancesPropertyName;
    }

    //---------------------------------------------------------------------
    public TemplateEmailInfo getDefaultEmailInfo () {
        // Required. SendEmail.configure throws a ProcessException when this is null. The instance
        // is copied for every message, and per-message settings go on the copy, so it should hold
        // only values shared by all messages.
        return mDefaultEmailInfo;
    }

    //---------------------------------------------------------------------
    public void setDefaultEmailInfo (TemplateEmailInfo pEmailInfo) {
        mDefaultEmailInfo = pEmailInfo;
    }

    //---------------------------------------------------------------------
    public TemplateEmailSender getIndividualEmailSender () {
        // Required. Used when a single context runs, including one-element batches, with one
        // recipient per message.
        return mIndividualEmailSender;
    }

    //---------------------------------------------------------------------
    public void setIndividualEmailSender (TemplateEmailSender pEmailSender) {
        mIndividualEmailSender = pEmailSender;
    }

    //---------------------------------------------------------------------
    public TemplateEmailSender getCollectiveEmailSender () {
        // Required. Used for batches of two or more contexts, where one message is sent to all
        // their subject profiles.
        return mCollectiveEmailSender;
    }

    //---------------------------------------------------------------------
    public void setCollectiveEmailSender (TemplateEmailSender pEmailSender) {
        mCollectiveEmailSender = pEmailSender;
    }

    //---------------------------------------------------------------------
    public void setWebAppRegistry(WebAppRegistry pWebAppRegistry) {
        mWebAppRegistry = pWebAppRegistry;
    }

    //---------------------------------------------------------------------
    public WebAppRegistry getWebAppRegistry() {
        // Required. The web app named before the colon in the scenario path info is looked up
        // here, and its context-root property prefixes the template path.
        return mWebAppRegistry;
    }
}
