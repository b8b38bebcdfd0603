package atg.process.action;

import atg.repository.Repository;
import atg.service.webappregistry.WebAppRegistry;
import atg.userprofiling.email.TemplateEmailInfo;
import atg.userprofiling.email.TemplateEmailSender;

/**
 * Bean holding the collaborators EmailNotify.configure reads. Default email info, sender, profile
 * repository and web app registry must all be non-null, or configure throws. The render flag is
 * optional and defaults to false.
 */
public class EmailNotifyConfiguration {

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/EmailNotifyConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member values
  //-------------------------------------

  /** Default TemplateEmailInfo. **/
  TemplateEmailInfo mDefaultEmailInfo;
  /** Template email sender.  **/
  TemplateEmailSender mEmailSender;
  /** Profile repository. **/
  Repository mProfileRepository;

  /** WebAppRegistry. **/
  WebAppRegistry mWebAppRegistry;

  /** Render template with process subject. **/
  boolean mRenderTemplateWithProcessSubject;

  //-------------------------------------
  // Accessor methods
  //-------------------------------------

  /**
   * Getter for the default email info object.
   * @return  Default TemplateEmailInfo.
   */
  public TemplateEmailInfo getDefaultEmailInfo() {
    return mDefaultEmailInfo;
  }
  /**
   * Setter for the default template email info object.
   * This parameter is required.
   * @param pEmailInfo New default EmailInfo.
   */
  public void setDefaultEmailInfo(TemplateEmailInfo pEmailInfo) {
    // The object is stored as given. EmailNotify copies it before each use, so per-execution
    // changes do not reach it.
    mDefaultEmailInfo = pEmailInfo;
  }

  /**
   * Getter for the email sender object.
   * @return  TemplateEmailSender.
   */
  public TemplateEmailSender getEmailSender() {
    return mEmailSender;
  }
  /**
   * Setter for the email sender object.
   * This parameter is required.
   * @param pEmailSender New TemplateEmailSender.
   */
  public void setEmailSender(TemplateEmailSender pEmailSender) {
    mEmailSender = pEmailSender;
  }

  /**
   * Getter for the profile repository object.
   * @return  ProfileRepository.
   */
  public Repository getProfileRepository() {
    return mProfileRepository;
  }
  /**
   * Setter for the profile repository object.
   * This parameter is required.
   * @param pRepository New Profile Repository.
   */
  public void setProfileRepository(Repository pRepository) {
    mProfileRepository = pRepository;
  }

  /**
   * Setter for the WebAppRegistry.
   * @param pWebAppRegistry New WebAppRegistry.
   */
  public void setWebAppRegistry(WebAppRegistry pWebAppRegistry) {
    mWebAppRegistry = pWebAppRegistry;
  }

  /**
   * Getter for the WebAppRegistry.
   * @return WebAppRegistry.
   */
  public WebAppRegistry getWebAppRegistry() {
    return mWebAppRegistry;
  }

  /**
   * Sets render template with process subject. Render emails with the process subject
   */
  public void setRenderTemplateWithProcessSubject(boolean pRenderTemplateWithProcessSubject) {
    // When true, EmailNotify sends one message per recipient, rendered with the process subject.
    // That mode requires the default email info to be a TemplateEmailInfoImpl.
    mRenderTemplateWithProcessSubject=pRenderTemplateWithProcessSubject;
  }

  /**
   * Gets render template with process subject
   */
  public boolean getRenderTemplateWithProcessSubject() {
    return mRenderTemplateWithProcessSubject;
  }

}   // end of class
