/*
 * Describes one event for the process configuration: its JMS type, message bean class and bean
 * info, an optional message typer, a message context and scope, and the descriptors of its
 * parameters. Context and scope are each kept in two forms, a string and an int code. Every setter
 * of one form converts the value and stores the other form through the static converters at the
 * end. Those converters throw IllegalArgumentException, with a message from the process resource
 * bundle, for unknown values. Setting the parameter array makes this descriptor the parent of each
 * parameter, so a parameter without its own resource bundle name falls back to this event's bundle
 * chain.
 */
package atg.process.configuration;

import atg.beans.DynamicBeanInfo;
import atg.core.util.ResourceUtils;
import atg.process.dms.MessageConstants;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * The descriptor for an event. <p>
 *
 **/

public class EventDescriptor extends ProcessFeatureDescriptor 
  implements MessageConstants {

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/EventDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  
  //-------------------------------------

  private static ResourceBundle sResourceBundle = 
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Variables
  //-------------------------------------

  String mJMSType;
  String mMessageBeanClassName;
  DynamicBeanInfo mMessageBeanInfo;
  MessageTyperDescriptor mMessageTyper;
  /**
   * The string and int fields below come in pairs, and their initial values already agree (null
   * with CONTEXT_NONE, "individual" with SCOPE_INDIVIDUAL), so a descriptor that never sets them
   * still reads consistently in both forms.
   */
  String mMessageContextString = null;
  int mMessageContext = CONTEXT_NONE;
  String mMessageScopeString = "individual";
  int mMessageScope = SCOPE_INDIVIDUAL;
  /**
   * This descriptor's own flag, used by the overriding isBccExpert and setBccExpert below; it
   * starts false.
   */
  boolean mBccExpert = false;
   
  ProcessFeatureDescriptor[] mEventParameters;

  //---------------------------------------- properties ----------------------------------------

  //-------------------------------------
  // property: JMSType
  //-------------------------------------

  public String getJMSType () {
    return mJMSType;
  } // getJMSType

  public void setJMSType (String pJMSType) {
    mJMSType = pJMSType;
  } // setJMSType
  
  //-------------------------------------
  // property: MessageBeanClassName
  //-------------------------------------

  public String getMessageBeanClassName () {
    return mMessageBeanClassName;
  } // getMessageBeanClassName

  public void setMessageBeanClassName (String pMessageBeanClassName) {
    mMessageBeanClassName = pMessageBeanClassName;
  } // setMessageBeanClassName
  
  //-------------------------------------
  // property: MessageBeanInfo
  //-------------------------------------

  public DynamicBeanInfo getMessageBeanInfo () {
    return mMessageBeanInfo;
  } // getMessageBeanInfo

  public void setMessageBeanInfo (DynamicBeanInfo pMessageBeanInfo) {
    mMessageBeanInfo = pMessageBeanInfo;
  } // setMessageBeanInfo
  
  //-------------------------------------
  // property: MessageTyper
  //-------------------------------------

  public MessageTyperDescriptor getMessageTyper () {
    return mMessageTyper;
  } // getMessageTyper

  public void setMessageTyper (MessageTyperDescriptor pMessageTyper) {
    mMessageTyper = pMessageTyper;
  } // setMessageTyper
  
  //-------------------------------------
  // property: MessageContextString
  //-------------------------------------

  public String getMessageContextString () {
    return mMessageContextString;
  } // getMessageContextString

  public void setMessageContextString (String pMessageContextString) {
    mMessageContextString = pMessageContextString;
    // Converts the string so that getMessageContext agrees with it: null gives CONTEXT_NONE,
    // "request" gives CONTEXT_REQUEST and "session" gives CONTEXT_SESSION; any other string throws
    // IllegalArgumentException.
    mMessageContext = messageContextStringToInt (pMessageContextString);
  } // setMessageContextString

  //-------------------------------------
  // property: MessageContext
  //-------------------------------------

  public int getMessageContext () {
    return mMessageContext;
  } // getMessageContext

  public void setMessageContext (int pMessageContext) {
    mMessageContext = pMessageContext;
    // The reverse conversion keeps getMessageContextString in step; for example, CONTEXT_SESSION
    // stores "session" and CONTEXT_NONE stores null.
    mMessageContextString = messageContextIntToString (pMessageContext);
  } // setMessageContext

  //-------------------------------------
  // property: MessageScopeString
  //-------------------------------------

  public String getMessageScopeString () {
    return mMessageScopeString;
  } // getMessageScopeString

  public void setMessageScopeString (String pMessageScopeString) {
    mMessageScopeString = pMessageScopeString;
    // Unlike the context setter, this one does not accept null: the converter calls equals on the
    // string, so null throws NullPointerException, and an unknown string throws
    // IllegalArgumentException.
    mMessageScope = messageScopeStringToInt (pMessageScopeString);
  } // setMessageScopeString

  //-------------------------------------
  // property: MessageScope
  //-------------------------------------

  public int getMessageScope () {
    return mMessageScope;
  } // getMessageScope

  public void setMessageScope (int pMessageScope) {
    mMessageScope = pMessageScope;
    // For example, SCOPE_GLOBAL stores "global"; codes other than SCOPE_INDIVIDUAL and
    // SCOPE_GLOBAL throw IllegalArgumentException.
    mMessageScopeString = messageScopeIntToString (pMessageScope);
  } // setMessageScope

  //-------------------------------------
  // property: BccExpert
  //-------------------------------------

  @Override
  public boolean isBccExpert () {
    return mBccExpert;
  } // isBccExpert

  @Override
  public void setBccExpert (boolean pExpert) {
    mBccExpert = pExpert;
  } // setBccExpert

  //----------------------------------------
  // property: EventParameters
  //----------------------------------------

  public ProcessFeatureDescriptor[] getEventParameters () {
    return mEventParameters;
  } // getEventParameters

  public void setEventParameters (ProcessFeatureDescriptor[] pEventParameters) {
    mEventParameters = pEventParameters;
    // A null array is stored as is. Otherwise each element must be non-null, and each one gets
    // this descriptor as its parent, so its getResourceBundleName falls back to this event's
    // bundle name when it has none of its own.
    if (mEventParameters != null)
      for (int i = 0; i < mEventParameters.length; ++i)
        mEventParameters[i].setParentDescriptor (this);
  } // setEventParameters

  //---------------------------------------- static methods ----------------------------------------

  static String messageContextIntToString (int pMessageContext) {

    // Maps a context code to the string form used by setMessageContextString. CONTEXT_NONE maps to
    // null, which the reverse converter maps back, so both directions round-trip for the three
    // known codes.
    switch (pMessageContext) {
      case CONTEXT_NONE:
        return null;
      case CONTEXT_REQUEST:
        return "request";
      case CONTEXT_SESSION:
        return "session";
      default:
        {
          // The rejected code becomes the message argument, boxed so it can be passed in the
          // Object array.
          Object args[] = { new Integer (pMessageContext) };
          throw new IllegalArgumentException (ResourceUtils.getMsgResource ("eventDescriptorInvalidMessageContextCode", MY_RESOURCE_NAME, sResourceBundle, args));
        }
    } // switch
  } // messageContextIntToString

  //-------------------------------------

  static int messageContextStringToInt (String pMessageContextString) {

    // Null is checked first, so equals is never called on a null string; the comparisons are case
    // sensitive, so "Session" is rejected.
    if (pMessageContextString == null)
      return CONTEXT_NONE;
      
    else if (pMessageContextString.equals ("request"))
      return CONTEXT_REQUEST;
          
    else if (pMessageContextString.equals ("session"))
      return CONTEXT_SESSION;
          
    else {
      Object args[] = { pMessageContextString };
      throw new IllegalArgumentException (ResourceUtils.getMsgResource ("actionDescriptorInvalidMessageContextString", MY_RESOURCE_NAME, sResourceBundle, args));
    } // else
    
  } // messageContextStringToInt

  //-------------------------------------

  static String messageScopeIntToString (int pMessageScope) {

    switch (pMessageScope) {
      case SCOPE_INDIVIDUAL:
        return "individual";
      case SCOPE_GLOBAL:
        return "global";
      default:
        {
          Object args[] = { new Integer (pMessageScope) };
          throw new IllegalArgumentException (ResourceUtils.getMsgResource ("eventDescriptorInvalidMessageScopeCode", MY_RESOURCE_NAME, sResourceBundle, args));
        }
    } // switch
  } // messageScopeIntToString

  //-------------------------------------

  static int messageScopeStringToInt (String pMessageScopeString) {
  
    // The match is case sensitive; "individual" and "global" are the only strings accepted.
    if (pMessageScopeString.equals ("individual"))
      return SCOPE_INDIVIDUAL;

    else if (pMessageScopeString.equals ("global"))
      return SCOPE_GLOBAL;

    else {
      Object args[] = { pMessageScopeString };
      throw new IllegalArgumentException (ResourceUtils.getMsgResource ("actionDescriptorInvalidMessageScopeString", MY_RESOURCE_NAME, sResourceBundle, args));
    } // else

  } // messageScopeStringToInt

} // EventDescriptor
