package lorrebex;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.MiniRegex;
import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.repository.RepositoryItemGroup;
import atg.service.event.EventHandlerRegistry;
import atg.service.scheduler.Scheduler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.email.HtmlContentProcessor;
import atg.userprofiling.email.TemplateEmailInfo;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Form handler that checks the submitted fields, builds a MailingRequest, ScheduledMailingRequest
 * or event-driven request depending on runWhen, and hands it to the MailingApplication.
 */
public class MailingRequestForm extends GenericFormHandler {
  // -------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingRequestForm.java#2 $$Change: 651448 $";
  
  // -------------------------------------
  // Member variables

  /**
   * The list of demo templates
   */
  String[] mDemoTemplates;

  /**
   * Specifies the email message properties (e.g. templateURL)
   */
  TemplateEmailInfo mEmailInfo = new TemplateEmailInfoImpl();
  
  /**
   * A reference to the MailingApplication component
   */
  MailingApplication mMailingApplication;

  /**
   * A reference to the TemplateEmailSender component
   */
  TemplateEmailSender mTemplateEmailSender;
  
  /**
   * A reference to the event handler registry (used for event-driven mailings)
   */
  EventHandlerRegistry mEventHandlerRegistry;
  
  /**
   * A reference to the Scheduler service
   */
  Scheduler mScheduler;

  /**
   * The URL to redirect to after a user submits the form successfully
   */
  String mSubmitSuccessURL;

  /**
   * The URL to redirect to if the form submission fails
   */
  String mSubmitFailureURL;

  /**
   * The name of the group we will use as the target for this mailing 
   */
  String mProfileGroupName;

  /**
   * The email address(es) the mailing should be sent to
   */
  String mEmailAddresses;
  
  /**
   * The CC addresses the mailing should be sent with
   */
  String mCc;
  
  /**
   * The BCC addresses the mailing should be sent with
   */
  String mBcc;
  
  /**
   * The run style indicator (runNow, scheduled, eventDriven)
   */
  String mRunWhen;
  
  /**
   * The schedule information specified as a string
   */
  String mSchedule;

  /**
   * The URL string that will be the template
   */
  String mTemplateURLString;

  /**
   * The mailing name - alias
   */
  String mMailingName;

  /**
   * The mailing ID - not used
   */
  String mMailingID;
  
  /**
   * Whether the mailing should be sent as plain text
   */
  boolean mSendAsText;
  
  /**
   * Whether the mailing should be sent as HTML
   */
  boolean mSendAsHtml;

  /**
   * The root of the event channel
   */
  String mEventChannelRoot;

  /**
   * The event type that this event-driven mailing will be triggered with
   */
  String mEventType;
  
  /**
   * The event channel "detail" name - that is whatever is put after the event
   * channel root (e.g. /localhost or /remote, etc.)
   */
  String mEventChannelDetail;
  
  /**
   * The name of the event handler (service)
   */
  String mEventHandlerName;
  
  /**
   * A scanner to validate email addresses. This is by no means perfect but
   * it is only used to check properly formatted email addresses.
   */
  MiniRegex mScanner = new MiniRegex(".+@.+");
  
  //-------------------------------------
  // Accessors
  
  /**
   * Sets the MailingApplication component reference
   */
  public void setMailingApplication (MailingApplication pMailingApplication) {
    mMailingApplication = pMailingApplication;
  }

  /**
   * Returns the MailingApplication component reference
   */
  public MailingApplication getMailingApplication () {
    return mMailingApplication;
  }

  /**
   * Sets the EventHandlerRegistry component reference
   */

  public void setEventHandlerRegistry (EventHandlerRegistry pEventHandlerRegistry) {
    mEventHandlerRegistry = pEventHandlerRegistry;
  }

  /**
   * Returns the EventHandlerRegistry component reference
   */
  public EventHandlerRegistry getEventHandlerRegistry () {
    return mEventHandlerRegistry;
  }
  
  /**
   * Sets the scheduler service 
   */
  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }
  
  /**
   * Gets the scheduler service
   */
  public Scheduler getScheduler() {
    return mScheduler;
  }
  
  /**
   * Sets the demo templates
   */
  public void setDemoTemplates (String[] pTemplateList) {
    mDemoTemplates = pTemplateList;
  }

  /**
   * Returns the demo template list
   */
  public String[] getDemoTemplates () {
    return mDemoTemplates;
  }
  
  /**
   * Returns the TemplateEmailSender that will be used to send the mailing
   */
  public TemplateEmailSender getTemplateEmailSender() {
    return mTemplateEmailSender;
  }

  /**
   * Sets the TemplateEmailSender that will be used to send the mailing
   */
  public void setTemplateEmailSender (TemplateEmailSender pTemplateEmailSender) {
    mTemplateEmailSender = pTemplateEmailSender;
  }
  
  /**
   * Sets the name of the profile group that will be targeted 
   */
  public void setProfileGroupName (String pProfileGroupName) {
    mProfileGroupName = pProfileGroupName;
  }

  /**
   * Returns the name of the profile group that will be targeted
   */
  public String getProfileGroupName () {
    return mProfileGroupName;
  }
  
  /**
   * Sets the Bcc address(es) the mailing will be sent with
   */
  public void setBcc (String pBcc) {
    mBcc = pBcc;
  }

  /**
   * Returns the Bcc address(es) the mailing will be sent with
   */
  public String getBcc () {
    return mBcc;
  }
  
  /**
   * Sets the Cc address the mailing will be sent to 
   */
  public void setCc (String pCc) {
    mCc = pCc;
  }

  /**
   * Returns the Cc address(es) the mailing will be sent to 
   */
  public String getCc () {
    return mCc;
  }
  
  /**
   * Sets the email addresses the mailing will be sent to - notice that either this property OR the profile 
   * group name should be set
   */
  public void setEmailAddresses (String pEmailAddresses) {
    mEmailAddresses = pEmailAddresses;
  }

  /**
   * Returns the email addresses the mailing will be sent to
   */
  public String getEmailAddresses () {
    return mEmailAddresses;
  }
  
  /**
   * Sets the mailing name (alias)
   */
  public void setMailingName (String pMailingName) {
    mMailingName = pMailingName;
  }

  /**
   * Returns the mailing name (alias)
   */
  public String getMailingName () {
    return mMailingName;
  }
  
  /**
   * Sets the email info object that the template email sender will use (e.g. which specifies the template that
   * will be used)
   */
  public void setEmailInfo (TemplateEmailInfo pEmailInfo) {
    mEmailInfo = pEmailInfo;
  }

  /**
   * Gets the email info object that the template email sender will use 
   */
  public TemplateEmailInfo getEmailInfo () {
    return mEmailInfo;
  }
  
  /**
   * Sets the success URL that should be redirected to on a successful submit
   */
  public void setSubmitSuccessURL (String pSubmitSuccessURL) {
    mSubmitSuccessURL = pSubmitSuccessURL;
  }

  /**
   * Returns the success URL that should be redirected to on a successful submit
   */
  public String getSubmitSuccessURL () {
    return mSubmitSuccessURL;
  }

  /**
   * Sets the failure URL that should be redirected to on an unsuccessful submit
   */
  public void setSubmitFailureURL (String pSubmitFailureURL) {
    mSubmitFailureURL = pSubmitFailureURL;
  }

  /**
   * Returns the failure URL that should be redirected to on an unsuccessful submit
   */
  public String getSubmitFailureURL () {
    return mSubmitFailureURL;
  }
  
  /**
   * Sets the runWhen - which should be one of:
   * 
   * runNow (run right away),
   * scheduled (run according to schedule),
   * eventDriven (run each time an event occurs according to the 
   * event subscription parameters - channel/type/handler)
   */
  public void setRunWhen (String pRunWhen) {
    mRunWhen = pRunWhen;
  }

  /**
   * Returns the runWhen value which will be one of:
   * 
   * runNow (run right away),
   * scheduled (run according to schedule),
   * eventDriven (run each time an event occurs according to the 
   * event subscription parameters - channel/type/handler)
   */
  public String getRunWhen () {
    return mRunWhen;
  }
  
  /**
   * Sets the schedule specification as a string
   */
  public void setSchedule (String pSchedule) {
    mSchedule = pSchedule;
  }

  /**
   * Gets the schedule specification
   */
  public String getSchedule () {
    return mSchedule;
  }
  
  /**
   * Sets the template URL string - can alternatively set the URL on the
   * emailInfo object directly
   */
  public void setTemplateURLString (String pTemplateURLString) {
    mTemplateURLString = pTemplateURLString;
  }

  /**
   * Returns template URL string
   */
  public String getTemplateURLString () {
    return mTemplateURLString;
  }
  
  /**
   * Returns true if the mailing should be sent as a plain text message
   */
  public boolean isSendAsText () {
    return mSendAsText;
  }
  
  /**
   * Sets mailing send as text property
   */
  public void setSendAsText (boolean pSendAsText) {
    mSendAsText = pSendAsText;
  }
  
  /**
   * Returns true if the mailing should be sent as a HTML formatted message
   */
  public boolean isSendAsHtml () {
    return mSendAsHtml;
  }
  
  /**
   * Sets the mailing send as HTML formatted message property
   */
  public void setSendAsHtml (boolean pSendAsHtml) {
    mSendAsHtml = pSendAsHtml;
  }
  
  /**
   * Sets the root portion of the event channel that the mailing will listen to.
   */
  public void setEventChannelRoot (String pRoot) {
    mEventChannelRoot = pRoot;
  }
  
  /**
   * Gets the root portion of the event channel listened to.
   */
  public String getEventChannelRoot () {
    return mEventChannelRoot;
  }
  
  /**
   * Sets the detail portion of the event channel (in other words, what is
   * after the root portion of the channel name, e.g. /localhost, /remote/remotehost, etc.)
   */
  public void setEventChannelDetail (String pDetail) {
    mEventChannelDetail = pDetail;
  }

  /**
   * Gets the detail portion of the event channel
   */
  public String getEventChannelDetail () {
    return mEventChannelDetail;
  }

  /**
   * Sets the name of the event handler
   */
  public void setEventHandlerName (String pName) {
    mEventHandlerName = pName;
  }

  /**
   * Gets the name of the event handler
   */
  public String getEventHandlerName () {
    return mEventHandlerName;
  }
  
  /**
   * Sets the event type that this event handler will be listening for
   */
  public void setEventType (String pType) {
    mEventType = pType;
  }

  /**
   * Gets the event type that this event handler will be listening for
   */
  public String getEventType () {
    return mEventType;
  }
  
  //-------------------------------------
  // Handlers
  
  /**
   * Dispatch action -
   * 
   * This method takes the form parameters and creates a mailing request object
   * and adds it to the MailingApplication
   */
  public boolean handleSubmit (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException 
  {    
    // Clears errors left by an earlier submit, so getFormError below reflects only this request.
    resetFormExceptions();
    
    // set default 'runWhen' to runNow in case the user did not choose anything...
    if (mRunWhen == null) {
      // Missing runWhen is treated as runNow for the rest of the method, and the field keeps that
      // value.
      mRunWhen = "runNow";
    }
    
    // --------------------------------------------
    // Validation begins

    // Need either a group name or email addresses, unless the mailing is event-driven
    if (mProfileGroupName == null && mEmailAddresses == null && !(mRunWhen.equals("eventDriven"))) {
      // Event-driven mailings are exempt from the recipient check, since their group stays null.
      addFormException(new DropletException (
              "A Profile Group name or email addresses are not defined (it is required for a non-event driven mailing).", 
              "profileGroupCheckFailed"));
    }

    if (mMailingName == null) {
      addFormException(new DropletException (
        "The name of this mailing was not specified", 
        "mailingNameNotDefined"));
    }

    RepositoryItemGroup group ;
    
    // Event-driven requests never get a profile group; other modes look the group up by name under
    // the UserProfiles registry path.
    if (mRunWhen.equals("eventDriven"))
      group = null;
    else
      group = (RepositoryItemGroup) resolveName("/atg/registry/RepositoryGroups/UserProfiles/" + mProfileGroupName);

    // A template URL may come from the form field or already be set on mEmailInfo; an empty string
    // counts as missing in both places.
    if ((mTemplateURLString == null || mTemplateURLString.equals("")) && (mEmailInfo.getTemplateURL() == null || mEmailInfo.getTemplateURL().equals(""))) {
      addFormException(new DropletException("Template URL was not defined.", "templateURLCheckFailed"));
    }
    
    if (mRunWhen.equals("scheduled") && mSchedule == null) {
      addFormException(new DropletException ("Schedule was not defined.", "scheduleNotDefined"));
    }
    
    if (mRunWhen.equals("eventDriven")) {
      if (mEventHandlerName == null) {
        addFormException (new DropletException ("Event Handler Name was not defined.", "eventHandlerNameNotDefined"));
      }
      
      if (mEventChannelRoot == null) {
        addFormException (new DropletException ("Event Channel was not defined.", "eventChannelRootNotDefined"));
      }
    }
    
    // If the email info object is a TemplateEmailInfoImpl, check the "from" portion of the
    // message
    if (mEmailInfo instanceof TemplateEmailInfoImpl) {
      // The sender address is only checked when the email info is a TemplateEmailInfoImpl; other
      // implementations skip this check.
      String pFromAddress = ((TemplateEmailInfoImpl) mEmailInfo).getMessageFrom();
      
      if (pFromAddress == null || pFromAddress.equals("")) {
        addFormException(new DropletException("Sender's email address was not defined.",
          "emailSenderNotDefined"));
      } 
      else {
        // This only checks the ".+@.+" shape, so "a@b" passes while "@b" and "a@" fail; the domain
        // is not verified.
        if (!mScanner.matches(pFromAddress))
          addFormException(new DropletException ("Invalid email address:" + pFromAddress, "emailSenderInvalid"));        
      }
    }

    // Every validation error above is collected before this point, so the user sees all of them at
    // once. Returning false after the redirect stops further form processing.
    if (getFormError()) {        
      if (mSubmitFailureURL != null) {
        pResponse.sendLocalRedirect (mSubmitFailureURL, pRequest);    
        return false;
      }
      return true;
    }    
    
    // --------------------------------------------
    // Validation over with...let's finally do some work, assuming all is well...
    
    MailingRequest request;
    
    // Any runWhen other than runNow or scheduled falls through to the event-driven branch.
    if (mRunWhen.equals("runNow")) {
      request = new MailingRequest();
    }
    else if (mRunWhen.equals("scheduled")) {
      SchedulableMailingRequest schedulableRequest = new SchedulableMailingRequest();

      try {
        // The schedule string is converted into a Schedule through the bean property; a syntax the
        // converter rejects arrives as IllegalArgumentException.
        DynamicBeans.setPropertyValueFromString (schedulableRequest, "schedule", mSchedule);
      } catch (PropertyNotFoundException e) {
      } catch (IllegalArgumentException e) {
        addFormException(new DropletException ("Schedule syntax invalid", "scheduleSyntaxInvalid"));
        if (mSubmitFailureURL != null) {
          pResponse.sendLocalRedirect (mSubmitFailureURL, pRequest);    
          return false;
        }
        return true;
      }
      
      // startMailingRequest adds no job unless both the scheduler and the schedule are set.
      schedulableRequest.setScheduler (mScheduler);
      
      request = schedulableRequest;
    } 
    else {
      EventDrivenMailingRequest evtRequest = new EventDrivenMailingRequest();

      // set the channel 
      String channelName = mEventChannelRoot;
      // Root and detail are joined without a separator, so the detail must carry its own leading
      // slash. For example, "/root" plus "/localhost" gives "/root/localhost".
      if (mEventChannelDetail != null)
        channelName += mEventChannelDetail;
      
      // The request listens on exactly one channel.
      evtRequest.setEventChannels (new String[] {channelName});
      
      // set the event type
      evtRequest.setEventType (mEventType);
      
      // set handler name and target.
      evtRequest.setHandlerName (mEventHandlerName);
      evtRequest.setEventHandlerRegistry (mEventHandlerRegistry);
      
      request = evtRequest;
    }
    
    // Set properties on the mailing request 
    request.setProfileGroup(group);
    // The same recipient, cc and bcc values are copied whatever the run mode.
    request.setEmailAddresses (mEmailAddresses);
    request.setCc (mCc);
    request.setBcc (mBcc);
    request.setMailingName(mMailingName);

    // If the user has set the template URL on the form then we will use the value on
    // the form parameter - otherwise, we assume we were dealing with an email info object
    // with the template URL already set
    if (mTemplateURLString != null && !mTemplateURLString.equals ("")) 
      mEmailInfo.setTemplateURL (mTemplateURLString);
      
    // set the email sender to use
    request.setTemplateEmailSender(mTemplateEmailSender);

    // pass in the email info object to use when sending email
    request.setTemplateEmailInfo (mEmailInfo);
    
    // if we are using the template email info impl then we have some more bits to set...
    if (mEmailInfo instanceof TemplateEmailInfoImpl) {
      // Each submit gets its own content processor, built from the form's HTML and text flags.
      HtmlContentProcessor contentProcessor = new HtmlContentProcessor();
      TemplateEmailInfoImpl emailInfo = (TemplateEmailInfoImpl) mEmailInfo;
      
      contentProcessor.setSendAsHtml (mSendAsHtml);
      contentProcessor.setSendAsText(mSendAsText);
            
      // We need to explicitly set the subject line in the case of the impl class...
      if (emailInfo.getMessageSubject() == null) {
        // When this check runs, the form's template URL has already been written into mEmailInfo,
        // so a failure here leaves that object changed.
        addFormException (new DropletException (
          "No subject defined for mailing.",
          "subjectCheckFailed"));

        if (mSubmitFailureURL != null) {
          pResponse.sendLocalRedirect (mSubmitFailureURL, pRequest);    
          return false;
        }        
        return true;
      }  
      
      // The processor is attached only after the subject check, on the same email info object the
      // request already holds.
      emailInfo.setContentProcessor (contentProcessor);
    }    
        
    // Put the mailing request in the mailing application
    mMailingApplication.addMailingRequest (request);
    
    if (isLoggingDebug()) {
      logDebug ("Profile Group Name: " + mProfileGroupName);
      logDebug ("Profile Group: " + group);            
      logDebug ("Email Addresses: " + mEmailAddresses);            
      logDebug ("CC: " + mCc);
      logDebug ("BCC: " + mBcc);
      logDebug ("Schedule: " + mSchedule);
      logDebug ("Scheduler: " + mScheduler);
      logDebug ("Run When: " + mRunWhen);
      logDebug ("Template URL:" + mEmailInfo.getTemplateURL());
      if (mEmailInfo instanceof TemplateEmailInfoImpl) {
        logDebug ("Message From:" + ((TemplateEmailInfoImpl) mEmailInfo).getMessageFrom());
        logDebug ("Message Subject:" + ((TemplateEmailInfoImpl) mEmailInfo).getMessageSubject());
        logDebug ("Content Processor:" + ((TemplateEmailInfoImpl) mEmailInfo).getContentProcessor());
      }
      
      logDebug ("Event Handler Registry: " + mEventHandlerRegistry);
      logDebug ("Event Channel Root: " + mEventChannelRoot);
      logDebug ("Event Channel Detail: " + mEventChannelDetail);
      logDebug ("Event Handler Name: " + mEventHandlerName);
    }
    
    // Finally, redirect on success...
    if (mSubmitSuccessURL != null) {
      // The request just queued keeps the old email info object, because handleReset swaps in a
      // new one rather than clearing it. Later submits therefore cannot change a queued mailing.
      handleReset (pRequest, pResponse);      
      pResponse.sendLocalRedirect (mSubmitSuccessURL, pRequest);
      // Returning false stops page processing, because the response is already a redirect.
      return false;
    }
    
    // With no success URL, the form page renders normally and the fields keep their submitted
    // values.
    return true;
  }
  
  /**
   * Clears the form values and replaces the email info with a fresh one
   */
  public boolean handleReset (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException 
  {
    // Only the mailing fields are cleared. The send-as flags, the demo templates, the redirect
    // URLs and the component references keep their values.
    mProfileGroupName = null;
    mEmailAddresses = null;
    mCc = null;
    mBcc = null;
    mRunWhen = null;
    mSchedule = null;
    mTemplateURLString = null;
    // A new instance, not a cleared one, so requests that already hold the previous object are
    // unaffected.
    mEmailInfo = new TemplateEmailInfoImpl();
    mMailingName = null;
    mEventChannelRoot = null;
    mEventChannelDetail = null;
    mEventType = null;
    mEventHandlerName = null;
    
    return true;
  }
  
  
}
