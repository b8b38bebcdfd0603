package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.multisite.Site;
import atg.process.ContextParameterProcessor;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.webappregistry.WebApp;
import atg.service.webappregistry.WebAppRegistry;
import atg.userprofiling.email.TemplateEmailException;
import atg.userprofiling.email.TemplateEmailInfo;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Process action that mails a template to the recipients NotifyAction supplies. It tries three
 * sources in order: literal addresses, then profile IDs, then repository items. The first source
 * that is non-null is the only one used.
 */
public class EmailNotify extends NotifyAction {

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/EmailNotify.java#2 $$Change: 651448 $";

  //-------------------------------------
  // My Resources
  //-------------------------------------

  /** The Resource Bundle name  **/
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** The Resource Bundle  **/
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //------------------------------------
  // Context Parameter Names
  //------------------------------------

  /**
   * The parameter name for the message component. This is used to pass
   * the message component to the template.
   */
  public static final String MESSAGE_PARAM_NAME = "message";
  /**
   * The parameter name for the process context component. This is used to pass
   * the context component to the template.
   */
  public static final String CONTEXT_PARAM_NAME = "context";

  //------------------------------------
  // EmailNotify Configuration Parameter Name
  //------------------------------------

  public static final String PARAM_TEMPLATE = "template";

  /**
   * This is the deprecated way to specify the template location.
   * This parameter may look like /<application name>:<relative path>
   * for example /commerce:include/processMessage.jsp .
   * Without a colon it is used as the template location as is.
   */
  public static final String PARAM_SCENARIO_PATH_INFO = "scenarioPathInfo";

  /**
   * This is the name of the web application property that contains the web application context root.
   */
  public static final String CONTEXT_ROOT_WEB_APP_PROPERTY = "context-root";

  /**
   * Configuration parameter for an alternate template.
   */
  public static final String PARAM_ALT_TEMPLATE = "altTemplate";

  /**
   * This is the deprecated way to specify the alternate template location.
   * This parameter may look like /<application name>:<relative path>
   * for example /commerce:include/processMessage.jsp .
   * Without a colon it is used as the template location as is.
   */
  public static final String PARAM_ALT_SCENARIO_PATH_INFO = "altScenarioPathInfo";

  public static final String PARAM_MAILING_NAME = "mailingName";
  public static final String PARAM_MESSAGE_SUBJECT = "messageSubject";
  public static final String PARAM_MESSAGE_FROM = "messageFrom";
  public static final String PARAM_MESSAGE_CC = "messageCc";
  public static final String PARAM_MESSAGE_BCC = "messageBcc";
  public static final String PARAM_MESSAGE_REPLY_TO = "messageReplyTo";
  public static final String PARAM_IGNORE_CONTACT_FATIGUE = "ignoreContactFatigue";

  /**
   * Constant that identifies site context when configuring EmailNotify action for process. 
   * When this is provided as a value for "site" parameter then associated site configuration
   * is built from the context of current site from {@link atg.process.ProcessExecutionContext}
   * while building email info for action execution.
   */
  public static final String SITE_CHOICE_CURRENT_SITE = "currentSite";

  /**
   * Constant that identifies no site context when configuring EmailNotify action for process. 
   * When this is provided as a value for "site" parameter then associated site configuration
   * is cleared when building email info for action execution.
   */
  public static final String SITE_CHOICE_NO_SITE = "noSite";


  //------------------------------------
  // Member values
  //------------------------------------

  /** Default TemplateEmailInfo. **/
  TemplateEmailInfo mDefaultEmailInfo;
  /** Template email sender.  **/
  TemplateEmailSender mEmailSender;
  /** Profile repository. **/
  Repository mProfileRepository;

  /** WebAppRegistry. **/
  WebAppRegistry mWebAppRegistry;

  /** Render template with process subject. **/
  boolean mRenderTemplateWithProcessSubject = false;


  //===========================================
  // Component methods
  //===========================================


  /**
   * Creates a email info object for sending the email.
   * @param pContext Process execution context
   */
  protected TemplateEmailInfo createTemplateEmailInfo(ProcessExecutionContext pContext) throws ProcessException {
    // Copy the default template email info to allow for O/R and parameter resolution.
    TemplateEmailInfo emailInfo = mDefaultEmailInfo.copy();

    // Set the templates. Resolve parameters if needed.
    String templateName = resolveTemplateURL((String) getParameterValue(PARAM_TEMPLATE, pContext), (String) getParameterValue(PARAM_SCENARIO_PATH_INFO, pContext));
    // The template replaces the copied default only when one of the two template parameters
    // is given.
    if (templateName != null) {
      emailInfo.setTemplateURL(templateName);
    }
    // The alternate template replaces the copied default only when one of the two alt parameters
    // is given.
    String altTemplateName = resolveTemplateURL((String) getParameterValue(PARAM_ALT_TEMPLATE, pContext), (String) getParameterValue(PARAM_ALT_SCENARIO_PATH_INFO, pContext));
    if (altTemplateName != null) {
      emailInfo.setAltTemplateURL(altTemplateName);
    }

    // Add parameter processor.
    ContextParameterProcessor paramProcessor = new ContextParameterProcessor(pContext.getProcessInstance(), pContext.isIndividual(), pContext.getMessageType());
    // The processor is added to this per-execution copy only, so the shared default info never
    // gains processors.
    emailInfo.addParameterProcessor(paramProcessor);

    // Add standard parameters
    Map params = new HashMap();
    // The template sees the triggering message under "message" and the execution context under
    // "context".
    params.put(EmailNotify.MESSAGE_PARAM_NAME, pContext.getMessage());
    emailInfo.setTemplateParameters(params);
    params.put(EmailNotify.CONTEXT_PARAM_NAME, pContext);         

    // Check for overrides in email info impl.
    // Resolve and set.
    if (emailInfo instanceof TemplateEmailInfoImpl) {
      // Overrides apply only to TemplateEmailInfoImpl; other implementations keep every default
      // from the copy. A null parameter leaves the copied default unchanged.
      TemplateEmailInfoImpl emailInfoImpl = (TemplateEmailInfoImpl) emailInfo;
      String mailingNameParam = (String) getParameterValue(PARAM_MAILING_NAME, pContext);
      if (mailingNameParam != null) emailInfoImpl.setMailingName(mailingNameParam);
      String subjectParam = (String) getParameterValue(PARAM_MESSAGE_SUBJECT, pContext);
      if (subjectParam != null) emailInfoImpl.setMessageSubject(subjectParam);
      String fromParam = (String) getParameterValue(PARAM_MESSAGE_FROM, pContext);
      if (fromParam != null) emailInfoImpl.setMessageFrom(fromParam);
      String ccParam = (String) getParameterValue(PARAM_MESSAGE_CC, pContext);
      if (ccParam != null) emailInfoImpl.setMessageCc(ccParam);
      String bccParam = (String) getParameterValue(PARAM_MESSAGE_BCC, pContext);
      if (bccParam != null) emailInfoImpl.setMessageBcc(bccParam);
      String replyToParam = (String) getParameterValue(PARAM_MESSAGE_REPLY_TO, pContext);
      if (replyToParam != null) emailInfoImpl.setMessageReplyTo(replyToParam);
    }

    // Handle site related config
    Object site = getParameterValue("site", pContext);
    // A null site keeps the default's site id. A RepositoryItem gives its repository id.
    // "currentSite" and "noSite" are keywords, and any other string is taken as a site id. Values
    // of other types are ignored.
    if (site != null) {
      if (RepositoryItem.class.isInstance(site)) {
        emailInfo.setSiteId(((RepositoryItem)site).getRepositoryId());
      }
      if (String.class.isInstance(site)) {
        if (SITE_CHOICE_CURRENT_SITE.equals(site)) {
          Site siteContext = pContext.getSite();
          // With no site in the execution context, the default's site id stays.
          if (siteContext != null) {
            emailInfo.setSiteId(siteContext.getId());
          }
        }
        // user explicitly provided no site. Clear site info if we have any
        else if (SITE_CHOICE_NO_SITE.equals(site)) {
          emailInfo.setSiteId(null);
        }
        else {
          emailInfo.setSiteId((String) site);
        }
      }
    }

    //check if we are going to ignore contact fatigue
    Boolean ignoreContactFatigueParam = (Boolean) getParameterValue(PARAM_IGNORE_CONTACT_FATIGUE, pContext);
    // A null parameter keeps the default's contact-fatigue setting.
    if (ignoreContactFatigueParam != null) emailInfo.setIgnoreContactFatigue(ignoreContactFatigueParam);

    return emailInfo;
  }


  //===========================================
  // Initialization methods
  //===========================================

  /**
   * Configures the action.
   * @param pConfiguration An instance of EmailNotifyConfiguration.
   **/
  public void configure(Object pConfiguration)
    throws ProcessException
  {
    // Each collaborator is assigned before it is checked. If a later one is missing, the earlier
    // ones stay set, and the first null one raises a ProcessException naming this action.
    EmailNotifyConfiguration config = (EmailNotifyConfiguration) pConfiguration;

    mDefaultEmailInfo = config.getDefaultEmailInfo();
    if (mDefaultEmailInfo == null) {
      // No default e-mail info. Can't configure.
      Object args[] = {getActionName()};

      throw new ProcessException
        (ResourceUtils.getMsgResource("emailNotifyNoDefaultEmailInfo", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    mEmailSender = config.getEmailSender();
    if (mEmailSender == null) {
      // No email sender. Can't configure.
      Object args[] = {getActionName()};

      throw new ProcessException
        (ResourceUtils.getMsgResource("emailNotifyNoEmailSender", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    mProfileRepository = config.getProfileRepository();
    if (mProfileRepository == null) {
      // No profile repository. Can't configure.
      Object args[] = {getActionName()};

      throw new ProcessException
        (ResourceUtils.getMsgResource("emailNotifyNoProfileRepository", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    mWebAppRegistry = config.getWebAppRegistry();
    if (mWebAppRegistry == null) {
      // No WebAppRegistry
      Object args[] = {getActionName()};

      throw new ProcessException
        (ResourceUtils.getMsgResource("emailNotifyNoWebAppRegistry", MY_RESOURCE_NAME, sResourceBundle, args));

    }

    // A primitive flag, so there is nothing to validate; an unset configuration gives false.
    mRenderTemplateWithProcessSubject = config.getRenderTemplateWithProcessSubject();
  }

  /**
   * Initializes the action instance.
   * @param pParameters Action's parameters, all of the email parameters are optional
   **/
  public void initialize(Map pParameters)
    throws ProcessException
  {
    // The superclass runs first so NotifyAction's own parameters are stored. Every email parameter
    // here may be absent.
    super.initialize(pParameters);
    storeOptionalParameter(pParameters, PARAM_TEMPLATE, String.class);
    storeOptionalParameter(pParameters, PARAM_SCENARIO_PATH_INFO, String.class);
    storeOptionalParameter(pParameters, PARAM_ALT_TEMPLATE, String.class);
    storeOptionalParameter(pParameters, PARAM_ALT_SCENARIO_PATH_INFO, String.class);
    storeOptionalParameter(pParameters, PARAM_MAILING_NAME, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_SUBJECT, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_FROM, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_CC, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_BCC, String.class);
    storeOptionalParameter(pParameters, PARAM_MESSAGE_REPLY_TO, String.class);
    storeOptionalParameter(pParameters, PARAM_IGNORE_CONTACT_FATIGUE, Boolean.class);
  }

  //===========================================
  // Action methods
  //===========================================


  /**
   * Infrastructure method. This method is not used.
   * @param pContext A Job execution context.
   */
  protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
    // INTENTIONALLY BLANK
  }

  /**
   * Invoked to execute this action.
   * @param pContext A Job execution context to process.
   */
  public void execute(ProcessExecutionContext pContext) throws ActionException {

    // In render-with-subject mode the info must be a TemplateEmailInfoImpl. Each recipient gets a
    // separate message: the To address is set on the shared info and the process subject is passed
    // as the recipient argument. A ClassCastException from that cast is not one of the caught
    // types.
    try {

      TemplateEmailInfo emailInfo = createTemplateEmailInfo(pContext);
      String[] emailAddresses = getRecipientAddresses(pContext);

      // When the address list is non-null, its non-render branch passes true as the last argument.
      if (emailAddresses != null) {
        // We have e-mail addresses. Just send them the e-mail.
        if(mRenderTemplateWithProcessSubject) {
          for(int i=0; i<emailAddresses.length; i++) {
            ((TemplateEmailInfoImpl)emailInfo).setMessageTo(emailAddresses[i]);
            mEmailSender.sendEmailMessage(emailInfo, new Object[] { pContext.getSubject() }, true, true);
          }
        }//end if
        else {
            // All addresses go in one call with one message.
            mEmailSender.sendEmailMessage(emailInfo, emailAddresses, true, true);
        }//end else
        // Returning here means profile IDs and repository items are never consulted once addresses
        // exist.
        return;
      }

      String[] userIds = getRecipientIds(pContext);
      if (userIds != null) {
        // We have user IDs. Get all profiles, then send the mail.
        List recipients = new ArrayList(userIds.length);

    	// One transient profile makes the last argument false for the whole batch, via
    	// !recipientsTransient.
    	boolean recipientsTransient = false;

    	for (int i = 0; i < userIds.length; i++) {
          RepositoryItem profile = null;

          try {
            String defaultViewName = mProfileRepository.getDefaultViewName();
            // IDs with no profile are skipped silently. A repository failure aborts the whole send
            // and reaches the caller as an ActionException.
            profile = mProfileRepository.getItem(userIds[i],
                                                 defaultViewName);
            if(profile != null) {
              recipients.add(profile);

              if (profile.isTransient()) {
                recipientsTransient = true;
              }
            }//end if
          } catch (RepositoryException e) {
            throw new ProcessException(e);
          }
        }
        
        if(mRenderTemplateWithProcessSubject) {
          // Send individual emails to each recipient
          Iterator recipientIterator = recipients.iterator();
          while(recipientIterator.hasNext()) {
            RepositoryItem recipient = (RepositoryItem)recipientIterator.next();
            ((TemplateEmailInfoImpl)emailInfo).setMessageTo((String)recipient.getPropertyValue(mEmailSender.getEmailAddressPropertyName()));
            mEmailSender.sendEmailMessage(emailInfo, new Object[] { pContext.getSubject() }, true, false);
          }
        }//end if
        else {
          mEmailSender.sendEmailMessage(emailInfo, recipients, true, !recipientsTransient);
        }//end else
          
        return;
      }

      // Null means nothing to send. An empty array still reaches the sender in the non-render
      // branch.
      RepositoryItem[] recipients = getRecipients(pContext);
      if (recipients == null) {
        // No recipients. Nothing to send.
        return;
      }
      if(!mRenderTemplateWithProcessSubject) {
        boolean recipientsTransient = false;

        // The scan stops at the first transient recipient, since one is enough to clear the flag.
        for (int i = 0; i < recipients.length; i++) {
          if (recipients[i].isTransient()) {
            recipientsTransient = true;
            break;
          }
        }

        // Send to e-mailable RepositoryItem recipients.
        mEmailSender.sendEmailMessage(emailInfo, recipients, true, !recipientsTransient);
      }//end if
      else {
        for(int i=0; i<recipients.length; i++) {
          RepositoryItem recipient = recipients[i];
          ((TemplateEmailInfoImpl)emailInfo).setMessageTo((String)recipient.getPropertyValue(mEmailSender.getEmailAddressPropertyName()));
          mEmailSender.sendEmailMessage(emailInfo, new Object[] { pContext.getSubject() }, true, false);
        }
      }//end else

    } catch (TemplateEmailException e) {
      // Both failure types become one FailedActionInfo for this context.
      throw new ActionException(new FailedActionInfo(pContext, e));
    } catch (ProcessException e) {
      throw new ActionException(new FailedActionInfo(pContext, e));
    }

  }

  /**
   * Invoked to execute this action on multiple jobs.
   * @param pContexts A Job array execution context to process.
   */
  public void execute(ProcessExecutionContext[] pContexts) throws ActionException {

    // A single context takes the single-context path, including its flag choices.
    if (pContexts.length == 1) {
      execute(pContexts[0]);
      return;
    }

    try {

      // Requires at least one context; an empty array fails at index 0. Info and recipients come
      // only from the first context, and the other contexts contribute only their subject.
      // Example: with 3 contexts and 2 addresses, render mode sends 6 messages.
      TemplateEmailInfo emailInfo = createTemplateEmailInfo(pContexts[0]);
      String[] emailAddresses = getRecipientAddresses(pContexts[0]);

      if (emailAddresses != null) {
        // We have e-mail addresses. Just send them the e-mail. If necessary
        // send individual emails
        for(int i=0; i<pContexts.length; i++) {
          if(mRenderTemplateWithProcessSubject) {
            for(int t=0; t<emailAddresses.length; t++) {
              ((TemplateEmailInfoImpl)emailInfo).setMessageTo(emailAddresses[t]);
              System.out.println("context subject: " + pContexts[i].getSubject());
              mEmailSender.sendEmailMessage(emailInfo, new Object[] { pContexts[i].getSubject() }, true, false);
            }//end for
          }//end if
          else {
            // Without render mode the same message goes to every address once per context.
            // Example: 3 contexts send it 3 times.
            mEmailSender.sendEmailMessage(emailInfo, emailAddresses, true, true);
          }//end else
        }//end for
        return;
      }

      String[] userIds = getRecipientIds(pContexts[0]);
      if (userIds != null) {
        // We have user IDs. Get all profiles, then send the mail.
        List recipients = new ArrayList(userIds.length);

          boolean recipientsTransient = false;

        for (int i = 0; i < userIds.length; i++) {
          RepositoryItem profile = null;

          try {
            String defaultViewName = mProfileRepository.getDefaultViewName();
            profile = mProfileRepository.getItem(userIds[i],
                                                 defaultViewName);
              // The transient check runs before the null check, so missing profiles never affect
              // the flag.
              if (profile != null && profile.isTransient()) {
                  recipientsTransient = true;
              }
          } catch (RepositoryException e) {
            throw new ProcessException(e);
          }
          if(profile != null)
            recipients.add(profile);
        }

        if(mRenderTemplateWithProcessSubject) {
          // Send individual emails
          for(int i=0; i<pContexts.length; i++) {
            Iterator recipientIterator = recipients.iterator();
            while(recipientIterator.hasNext()) {
              RepositoryItem recipient = (RepositoryItem)recipientIterator.next();
              ((TemplateEmailInfoImpl)emailInfo).setMessageTo((String)recipient.getPropertyValue(mEmailSender.getEmailAddressPropertyName()));
              mEmailSender.sendEmailMessage(emailInfo, new Object[] { pContexts[i].getSubject() }, true, false);
            }//end while
          }//end for
        }//end if
        else {
          for(int i=0; i<pContexts.length; i++) {
              // The whole profile list is sent once per context, with the same info each time.
              mEmailSender.sendEmailMessage(emailInfo, recipients, true, !recipientsTransient);
          }//end for
        }//end else
        return;
      }

      RepositoryItem[] recipients = getRecipients(pContexts[0]);
      if (recipients == null) {
        // No recipients. Nothing to send.
        return;
      }
      if(!mRenderTemplateWithProcessSubject) {
          boolean recipientsTransient = false;

          for (int i = 0; i < recipients.length; i++) {
              if (recipients[i].isTransient()) {
                  recipientsTransient = true;
                  break;
              }
          }

          for (int i = 0; i < pContexts.length; i++) {
              // One send per context, each with the same recipients and flag.
              mEmailSender.sendEmailMessage(emailInfo, recipients, true, !recipientsTransient);
          }
      }//end if
      else {
        for(int i=0; i<pContexts.length; i++) {
          for(int j=0; j<recipients.length; j++) {
            RepositoryItem recipient = recipients[j];
            ((TemplateEmailInfoImpl)emailInfo).setMessageTo((String)recipient.getPropertyValue(mEmailSender.getEmailAddressPropertyName()));
            mEmailSender.sendEmailMessage(emailInfo, new Object[] { pContexts[i].getSubject() }, true, false);
          }//end for
        }//end for
      }//end else

    } catch (TemplateEmailException e) {
      // Every context in the batch is reported as failed, even if sends for earlier contexts had
      // already gone out.
      FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];

      for (int i = 0; i < pContexts.length; i++) {
        infos[i] = new FailedActionInfo(pContexts[i], e);
      }

      throw new ActionException(infos);
    } catch (ProcessException e) {
      FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];

      for (int i = 0; i < pContexts.length; i++) {
        infos[i] = new FailedActionInfo(pContexts[i], e);
      }

      throw new ActionException(infos);
    }


  }

  /**
   * Used as the argument of the configure error messages.
   */
  public String getActionName() {
    return "emailNotify";
  }

  /**
   * Resolves the template URL. Resolves the deprecated scenarioPathInfo parameter.
   */
  private String resolveTemplateURL(String pTemplateName, String pScenarioPathInfo)
    throws ProcessException {

    // No further processing necessary if both parameters are null.
    if (pTemplateName == null && pScenarioPathInfo == null)
      return null;

    // When both are given, scenarioPathInfo wins over the template name.
    String templateName = pTemplateName;
    String scenarioPathInfo = pScenarioPathInfo;

    // Resolve the template name from scenarioPathInfo, if given.
    if (scenarioPathInfo != null) {
      // Without a colon, the value is used as the template path unchanged.
      if (scenarioPathInfo.indexOf(":") == -1) {
        // If a colon is not present, the scenarioPathInfo is interpreted
        // the same as the template parameter value.
        templateName = scenarioPathInfo;
      } else {
        // Otherwise, we need to find the correct web application to satisfy
        // the request, based on the application name prefix. 
        // Parse the applicationName / relative URI pair.
        String applicationName = scenarioPathInfo.substring(0, scenarioPathInfo.indexOf(":"));
        // Splits at the first colon only; the application name keeps any leading slash. Example:
        // "/commerce:include/x.jsp" looks up "/commerce" with relative path "include/x.jsp".
        String relativePath = scenarioPathInfo.substring(scenarioPathInfo.indexOf(":") + ":".length());

        // Get a reference to the WebApp from the registry.
        WebApp currentApp = mWebAppRegistry.getWebAppByName(applicationName);
        // An unknown application name is a configuration error that names the application and the
        // registry.
        if (currentApp == null) {
          Object args[] = {applicationName, mWebAppRegistry.getName()};
          throw new ProcessException(ResourceUtils.getMsgResource("emailNotifyCannotFindWebApp", MY_RESOURCE_NAME, sResourceBundle, args));
        }

        // Get the context root for the application.
        String contextRoot = currentApp.getProperty(CONTEXT_ROOT_WEB_APP_PROPERTY);
        if (null == contextRoot) {
          Object args[] = {applicationName, mWebAppRegistry.getName()};
          throw new ProcessException(ResourceUtils.getMsgResource("emailNotifyCannotFindWebAppContextRoot", MY_RESOURCE_NAME, sResourceBundle, args));
        }
        String SLASH = "/";
        // Only a leading slash is added; no separator goes between root and path. Example: root
        // "shop" with "/x.jsp" gives "/shop/x.jsp", but with "x.jsp" it gives "/shopx.jsp".
        if (!contextRoot.startsWith(SLASH))
          contextRoot = SLASH + contextRoot;

        // Concatenate context root with the relative path
        templateName = contextRoot + relativePath;
      }
    }
    return templateName;
  }

}   // end of class
