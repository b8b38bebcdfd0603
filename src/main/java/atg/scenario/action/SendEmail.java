package atg.scenario.action;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.Site;
import atg.process.ContextParameterProcessor;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessExecutionContextImpl;
import atg.process.action.ActionException;
import atg.process.action.ActionImpl;
import atg.process.action.FailedActionInfo;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.webappregistry.WebApp;
import atg.service.webappregistry.WebAppRegistry;
import atg.userprofiling.email.TemplateEmailException;
import atg.userprofiling.email.TemplateEmailInfo;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *
 * This scenario action sends an email.  The email content is generated
 * from an ATG template (typically a JSP).  The following parameters are
 * available for this action:
 * <ul>
 * <li><code>template</code> -- the path to the email template
 * <li><code>altTemplate</code> -- the path to the plain text version of the email template
 * <li><code>scenarioPathInfo</code> -- web application qualified scenario context root;
 *     the template is relative to the scenario context root.
 * <li><code>altScenarioPathInfo</code> -- web application qualified scenario context root;
 *     the plain text template is relative to the scenario context root.
 * <li><code>attachments</code> -- comma-delimited paths of files to attach.
 * <li><code>mailingName</code> -- the mailing name to associate with this message.
 * <li><code>messageSubject</code> -- override the subject of the email message from the
 *     one specified in TemplateEmailInfo.
 * <li><code>messageFrom</code> -- override the sender of the email message from the
 *     one specified in TemplateEmailInfo.
 * <li><code>messageCc</code> -- override the Cc list of the email message from the
 *     one specified in TemplateEmailInfo.
 * <li><code>messageBcc</code> -- override the Bcc list of the email message from the
 *     one specified in TemplateEmailInfo.
 * <li><code>messageReplyTo</code> -- override the Reply-To list of the email message from the
 *     one specified in TemplateEmailInfo.
 * <li><code>persist</code> -- whether the sent messages are persisted;
 *     it's true by default.
 * <li><code>site</code> -- the site to associate with this message.
 *     <P>The value provided for this option can either be a Site ID in a string or
 *     it can be a <code>RepositoryItem</code>.  Two special values can be used, however.
 *     <ul>
 *     <li><code>currentSite</code> means that the site of the execution context
 *         is used
 *     <li><code>noSite</code> means that this message is not associated with any
 *         site.
 *     </ul>
 * <li><code>ignoreContactFatigue</code> -- if true, don't perform contact-fatigue checks 
 *     on the profiles for which the action generates messages.
 * </ul>
 * The scenario message is passed to the template as the <code>message</code> parameter.
 *
 */

public class SendEmail extends ActionImpl {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/SendEmail.java#2 $$Change: 651448 $";

  //----------------------------------------
  // constants

  /** The resource bundle name containing all error messages **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /** The resource bundle **/
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME,
                              LangLicense.getLicensedDefault());

  public static final String MESSAGE_PARAM_NAME = "message";
  public static final String CONTEXT_PARAM_NAME = "context";

  public static final String PARAM_TEMPLATE = "template";
  public static final String PARAM_ATTACHMENTS = "attachments";
  public static final String PARAM_SCENARIO_PATH_INFO = "scenarioPathInfo";
  public static final String PARAM_PERSIST = "persist";

  /** <code>WebApp</code> property that contains the web app's context root **/
  public static final String CONTEXT_ROOT_WEB_APP_PROPERTY = "context-root";

  /**
   * Default name for the scenario instances individual property.
   **/
  public static final String DEFAULT_IND_INSTANCE_PROP_NAME = "scenarioInstances";

  public static final String PARAM_ALT_TEMPLATE = "altTemplate";
  public static final String PARAM_ALT_SCENARIO_PATH_INFO = "altScenarioPathInfo";
  public static final String PARAM_MAILING_NAME = "mailingName";
  public static final String PARAM_MESSAGE_SUBJECT = "messageSubject";
  public static final String PARAM_MESSAGE_FROM = "messageFrom";
  public static final String PARAM_MESSAGE_CC = "messageCc";
  public static final String PARAM_MESSAGE_BCC = "messageBcc";
  public static final String PARAM_MESSAGE_REPLY_TO = "messageReplyTo";
  public static final String PARAM_IGNORE_CONTACT_FATIGUE = "ignoreContactFatigue";
  public static final String PARAM_SITE = "site";
  public static final String PARAM_SITEID = "siteId";

  /**
   * Selector for the <code>PARAM_SITE</code> action parameter to
   * specify that the current site should be used.
   */
  public static final String SITE_CHOICE_CURRENT_SITE = "currentSite";

  /**
   * Selector for the <code>PARAM_SITE</code> action parameter to
   * specify that No Site should be used.
   */
  public static final String SITE_CHOICE_NO_SITE = "noSite";

  //----------------------------------------
  /** Default info passed to email sender **/
  TemplateEmailInfo mDefaultEmailInfo;

  /** Email sender for individual processes **/
  TemplateEmailSender mIndividualEmailSender;

  /** Email sender for collective processes **/
  TemplateEmailSender mCollectiveEmailSender;

  /** <code>WebAppRegistry</code> instance **/
  WebAppRegistry mWebAppRegistry;

  /** Property name on profile to store instances of the scenario **/
  String mIndividualInstancesPropertyName;

  //----------------------------------------
  // Methods

  //-----------------------------------------------------------------------
  /**
   * Creates an instance of <code>TemplateEmailInfo</code> based on the
   * given <code>ProcessExecutionContext</code>.
   * @param pContext the <code>ProcessExecutionContext</code>
   * @return A new instance of <code>TemplateEmailInfo</code>
   */
  protected TemplateEmailInfo createTemplateEmailInfo(ProcessExecutionContext pContext)
       throws ProcessException {
    // copy the default instance
    TemplateEmailInfo emailInfo = (TemplateEmailInfo)mDefaultEmailInfo.copy();

    // The batch execution id is taken only from a ProcessExecutionContextImpl. If there is none,
    // the copy keeps whatever id the default carries.
    if(pContext instanceof ProcessExecutionContextImpl) {
      String strBatchExecutionId = 
        ((ProcessExecutionContextImpl)pContext).getBatchExecutionId();
      if(strBatchExecutionId != null)
        emailInfo.setBatchExecutionId(strBatchExecutionId);
    }

    // template name -- evaluate both parts
    String templateName = resolveTemplateURL((String)getParameterValue(PARAM_TEMPLATE, pContext),
					     (String)getParameterValue(PARAM_SCENARIO_PATH_INFO, pContext));

    if (templateName != null)
      emailInfo.setTemplateURL(templateName);

    // alt template name -- evaluate both parts
    String altTemplateName = resolveTemplateURL((String)getParameterValue(PARAM_ALT_TEMPLATE, pContext),
						(String)getParameterValue(PARAM_ALT_SCENARIO_PATH_INFO, pContext));

    if (altTemplateName != null)
      emailInfo.setAltTemplateURL(altTemplateName);

    // attachment(s) (comma-delimited path(s))
    String attachmentsParam = (String)getParameterValue(PARAM_ATTACHMENTS, pContext);
    if (attachmentsParam != null) {

      // For example, "a.pdf,b.pdf" gives two attachments. Each piece becomes a File as it stands,
      // so the paths are resolved by java.io.File.
      String[] attachments = StringUtils.splitStringAtCharacter(attachmentsParam, ',');

      // convert to file 
      File[] messageAttachments = new File[attachments.length];
      for (int ii = 0; ii < attachments.length; ii++)
	messageAttachments[ii] = new File(attachments[ii]);

      emailInfo.setMessageAttachments(messageAttachments);
    }

    Map params = new HashMap();
    // The scenario message reaches the template under the name "message".
    params.put(MESSAGE_PARAM_NAME, pContext.getMessage());

    ContextParameterProcessor paramProcessor =
      new ContextParameterProcessor(pContext.getProcessInstance(),
				    pContext.isIndividual(),
				    pContext.getMessageType());

    // The processor is bound to this context's process instance, individual flag and message type.
    emailInfo.addParameterProcessor(paramProcessor);
    emailInfo.setTemplateParameters(params);

    // The header overrides are applied only when the copy is a TemplateEmailInfoImpl. For any
    // other implementation they are skipped without error.
    if(emailInfo instanceof TemplateEmailInfoImpl) {
      TemplateEmailInfoImpl emailInfoImpl = (TemplateEmailInfoImpl)emailInfo;

      // The following are optional parameters for setting general header attributes 

      // mailing name
      String mailingNameParam = (String)getParameterValue(PARAM_MAILING_NAME, pContext);
      if (mailingNameParam != null)
	emailInfoImpl.setMailingName(mailingNameParam);

      // subject
      String subjectParam = (String)getParameterValue(PARAM_MESSAGE_SUBJECT, pContext);
      if (subjectParam != null)
	emailInfoImpl.setMessageSubject(subjectParam);

      // from
      String fromParam = (String)getParameterValue(PARAM_MESSAGE_FROM, pContext);
      if (fromParam != null)
	emailInfoImpl.setMessageFrom(fromParam);

      // Cc
      String ccParam = (String)getParameterValue(PARAM_MESSAGE_CC, pContext);
      if (ccParam != null)
	emailInfoImpl.setMessageCc(ccParam);

      // Bcc
      String bccParam = (String)getParameterValue(PARAM_MESSAGE_BCC, pContext);
      if (bccParam != null)
	emailInfoImpl.setMessageBcc(bccParam);

      // Reply-To
      String replyToParam = (String)getParameterValue(PARAM_MESSAGE_REPLY_TO, pContext);
      if (replyToParam != null)
	emailInfoImpl.setMessageReplyTo(replyToParam);
    }

    // site to associate with message
    Object site = getParameterValue(PARAM_SITE, pContext);
    if (site != null) {
      // A RepositoryItem supplies its repository id. A String is checked against the two selectors
      // and is otherwise taken as a site id. Other types leave the default site id unchanged.
      if (RepositoryItem.class.isInstance(site)) {
	emailInfo.setSiteId(((RepositoryItem)site).getRepositoryId());
      }
      if (String.class.isInstance(site)) {
	if(SITE_CHOICE_CURRENT_SITE.equals(site)) {
	  Site siteContext = pContext.getSite();
	  // With "currentSite" but no site on the context, the site id copied from the default info is
	  // kept.
	  if (siteContext != null) {
	    emailInfo.setSiteId(siteContext.getId());
	  }
	} else if(SITE_CHOICE_NO_SITE.equals(site)) {
	  // This clears the site id even when the default info carries one.
	  emailInfo.setSiteId(null);
	} else {
	  emailInfo.setSiteId((String)site);
	}
      }
    }

    // ignoreContactFatigue -- skip contact-fatigue checks when set
    Boolean ignoreContactFatigueParam = 
      (Boolean)getParameterValue(PARAM_IGNORE_CONTACT_FATIGUE, pContext);
    // When the parameter is absent, the setting copied from the default info stays in force.
    if (ignoreContactFatigueParam != null)
      emailInfo.setIgnoreContactFatigue(ignoreContactFatigueParam.booleanValue());

    // return newly created instance
    return emailInfo;
  }

  //-----------------------------------------------------------------------
  /**
   *
   * This method will resolve the template URL either through the evaluation
   * of the scenario path info, or through the parameter's given value.
   *
   * @throws ProcessException if there is a configuration error.
   */
  private String resolveTemplateURL(String pTemplateName, String pScenarioPathInfo)
    throws ProcessException {

    // With neither part set the result is null, and the caller then leaves the template URL (or alt
    // template URL) of the default info unchanged.
    if (pTemplateName == null && pScenarioPathInfo == null)
      return null;

    String templateName = pTemplateName;

    // scenario path info -- evaluate the web app context root qualifier, and
    // append the path to the template
    String scenarioPathInfo = pScenarioPathInfo;
    // When both are given, the scenario path info wins over the template parameter.
    if (scenarioPathInfo != null) {

      // Without a colon, the whole path info replaces any template parameter and is used as is,
      // relative to the current web app.
      if (scenarioPathInfo.indexOf(":") == -1) {
	// the path info in this case is just the template name
	// relative to the current web app
	templateName = scenarioPathInfo;
      }
      else {
	// path info is formatted as path webAppName:pathRelativeToContext
	String applicationName = scenarioPathInfo.substring(0, scenarioPathInfo.indexOf(":"));
	// Only the first colon splits, so later colons stay in the relative path. For
	// "shop:/mail/welcome.jsp" the app name is "shop" and the relative path is
	// "/mail/welcome.jsp".
	String relativePath = scenarioPathInfo.substring(scenarioPathInfo.indexOf(":") + ":".length());
          
	WebApp currentApp = mWebAppRegistry.getWebAppByName(applicationName);

	// An unknown web app name fails the whole action, rather than falling back to the plain
	// template parameter.
	if (currentApp == null) {
	  Object[] args = {
	    applicationName,
	    mWebAppRegistry.getName()
	  };
	  throw new ProcessException(ResourceUtils.getMsgResource("sendEmailCannotFindWebApp", 
								  MY_RESOURCE_NAME, 
								  sResourceBundle,
								  args));
	}

	// The context root is made absolute below, so a root configured without a leading slash still
	// yields a server-absolute template path.
	String contextRoot = currentApp.getProperty(CONTEXT_ROOT_WEB_APP_PROPERTY);

	String SLASH = "/";

	// Make sure template names are absolute to the server context root
	if (!contextRoot.startsWith(SLASH))
	  contextRoot = SLASH + contextRoot;

	// qualify the relative path with the web app's context root
	templateName = contextRoot + relativePath;
      }
    }

    return templateName;
  }

  //-----------------------------------------------------------------------
  // Interface methods
  //-----------------------------------------------------------------------

  //-----------------------------------------------------------------------
  /**
   * Called to configure each action.  Any errors are reported as a
   * ProcessException.
   * @param pConfiguration the configuration object
   * @exception ProcessException if an error occurs
   */
  public void configure(Object pConfiguration) throws ProcessException {
    // The configuration must be a SendEmailConfiguration. The four components below are required,
    // and the first missing one aborts configuration with a ProcessException.
    SendEmailConfiguration config = (SendEmailConfiguration) pConfiguration;
    mDefaultEmailInfo = config.getDefaultEmailInfo();
    if (mDefaultEmailInfo == null) {
      Object[] args = {
        getActionName()
      };
      throw new ProcessException(ResourceUtils.getMsgResource("sendEmailNoDefaultEmailInfo", MY_RESOURCE_NAME,
          sResourceBundle, args));
    }
    mIndividualEmailSender = config.getIndividualEmailSender();
    if (mIndividualEmailSender == null) {
      Object[] args = {
        getActionName()
      };
      throw new ProcessException(ResourceUtils.getMsgResource("sendEmailNoIndividualEmailSender",
          MY_RESOURCE_NAME, sResourceBundle, args));
    }
    mCollectiveEmailSender = config.getCollectiveEmailSender();
    if (mCollectiveEmailSender == null) {
      Object[] args = {
        getActionName()
      };
      throw new ProcessException(ResourceUtils.getMsgResource("sendEmailNoCollectiveEmailSender",
          MY_RESOURCE_NAME, sResourceBundle, args));
    }
    mWebAppRegistry = config.getWebAppRegistry();
    if (mWebAppRegistry == null) {
      Object[] args = {
        getActionName()
      };
      throw new ProcessException(ResourceUtils.getMsgResource("sendEmailNoWebAppRegistry", MY_RESOURCE_NAME,
          sResourceBundle, args));
    }
    mIndividualInstancesPropertyName = config.getIndividualInstancesPropertyName();
    // An unset property name falls back to "scenarioInstances".
    if (mIndividualInstancesPropertyName == null) {
      mIndividualInstancesPropertyName = DEFAULT_IND_INSTANCE_PROP_NAME;
    }
  }

  //-----------------------------------------------------------------------
  /**
   * Stores the optional parameters of this action along with their
   * expected types.
   * @param pParameters the parameters of this action
   * @exception ProcessException if there are errors in the initialization
   */
  public void initialize(Map pParameters) throws ProcessException {
    storeOptionalParameter(pParameters, PARAM_TEMPLATE, String.class);
    storeOptionalParameter(pParameters, PARAM_ATTACHMENTS, String.class);
    storeOptionalParameter(pParameters, PARAM_SCENARIO_PATH_INFO, String.class);
    storeOptionalParameter(pParameters, PARAM_PERSIST, Boolean.class);
    storeOptionalParameter(pParameters, PARAM_ALT_TEMPLATE, String.class);
    storeOptionalParameter(pParameters, PARAM_ALT_SCENARIO_PATH_INFO, String.class);
    // Registered without a type because the value may be either a site id string or a
    // RepositoryItem.
    storeOptionalParameter(pParameters, PARAM_SITE, (Class)null);

    // The following are optional parameters for setting general header attributes 
    storeOptionalParameter(pParameters, PARAM_MAILING_NAME, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_SUBJECT, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_FROM, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_CC, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_BCC, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_REPLY_TO, String.class);
    storeOptionalParameter(pParameters, PARAM_IGNORE_CONTACT_FATIGUE, Boolean.class);
  }

  //-----------------------------------------------------------------------
  /**
   * Does nothing; both <code>execute</code> methods are overridden directly.
   *
   * @param pContext context in which to execute
   * @exception ProcessException if an error occurs during execution
   */
  protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
  }

  //-----------------------------------------------------------------------
  /**
   * Sends the email to the subject profile of a single context.
   *
   * @param pContext context in which to execute
   * @exception ActionException if an error occurs during execution
   */
  public void execute(ProcessExecutionContext pContext)
       throws ActionException {
    try {
      // store default parameters and send message
      TemplateEmailInfo emailInfo = createTemplateEmailInfo(pContext);

      // Now that the context is created, send the message to the profile
      RepositoryItem profile = pContext.getSubject();

      // wrap the profile in a list parameter
      List recipients = new ArrayList();
      recipients.add(profile);

      // Persisting is on unless the parameter explicitly says false.
      boolean persistFlag = true;
      // override the persistFlag if we receive the parameter.
      Boolean persistParam = (Boolean)getParameterValue(PARAM_PERSIST, pContext);
      if(persistParam != null)
        persistFlag = persistParam.booleanValue();

      // A transient profile is never persisted, even when the persist parameter is true.
      mIndividualEmailSender.sendEmailMessage(emailInfo,
          recipients, true, (!profile.isTransient() && persistFlag));

    } catch (TemplateEmailException e) {
      // wrap exception in a FailedActionInfo
      throw new ActionException(new FailedActionInfo(pContext, e));
    } catch (ProcessException e) {
      // wrap exception in a FailedActionInfo
      throw new ActionException(new FailedActionInfo(pContext, e));
    }
  }

  //-----------------------------------------------------------------------
  /**
   * Sends one email to the subject profiles of all given contexts.
   *
   * @param pContexts contexts in which to execute
   * @exception ActionException if an error occurs during execution
   */
  public void execute(ProcessExecutionContext[] pContexts)
    throws ActionException {
    if (pContexts.length == 1) {
      // A one-element batch goes through the single-context path, so it uses the individual sender
      // and the transient-profile check.
      execute(pContexts[0]);
    } else {
      try {

        // A single info built from the first context serves the whole batch, so its message, site,
        // overrides and persist setting apply to every recipient.
        TemplateEmailInfo emailInfo =
          createTemplateEmailInfo(pContexts[0]); // pick first context
                                                 // to create email info

        // Now that the context is created, send the message to the profiles
        RepositoryItem[] recipients = new RepositoryItem[pContexts.length];
        for (int i = 0; i < pContexts.length; i++)
          recipients[i] = pContexts[i].getSubject();

	boolean persistFlag = true;
	// override the persistFlag if we receive the parameter.
	Boolean persistParam = (Boolean)getParameterValue(PARAM_PERSIST, pContexts[0]);
	if(persistParam != null)
	  persistFlag = persistParam.booleanValue();

        // This path applies the persist flag as given, without checking whether the recipient
        // profiles are transient.
        mCollectiveEmailSender.sendEmailMessage(emailInfo, recipients, true, persistFlag);

      } catch (TemplateEmailException e) {
        // One send covers all recipients, so a failure marks every context as failed, each with
        // the same exception.
        FailedActionInfo [] infos = new FailedActionInfo[pContexts.length];
        // the whole batch is reported as failed
        for (int i = 0; i < pContexts.length; i ++ ) {
          infos[i] = new FailedActionInfo(pContexts[i], e);
        }

        throw new ActionException(infos);

      } catch (ProcessException e) {
        FailedActionInfo [] infos = new FailedActionInfo[pContexts.length];
        for (int i = 0; i < pContexts.length; i ++ ) {
          infos[i] = new FailedActionInfo(pContexts[i], e);
        }

        throw new ActionException(infos);
      }
    }
  }

  //-----------------------------------------------------------------------
  /**
   * Returns the descriptive name of this action
   * @return the descriptive name of this action
   */
  public String getActionName() {
    return "sendEmail";
  }


}
