package lorrebex;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemGroup;
import atg.userprofiling.email.TemplateEmailInfo;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>MailingRequest</code> class is used as the main wrapper for kicking
 * off a <code>TemplateEmailSender</code> send method.  It combines the
 * delivery method (a TemplateEmailSender and its TemplateEmailInfo) with
 * the recipients to send to.
 * <p>
 * Recipients are the members of <code>mProfileGroup</code> and/or the
 * entries of <code>mEmailAddresses</code>; compound usage is possible where
 * both are non-null.
 * <p>
 * Progress of each run is reported to registered
 * <code>MailingProgressListener</code>s.
 */
public class MailingRequest
  extends GenericService
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingRequest.java#2 $$Change: 651448 $";

  //-----------------------------------
  // MEMBERS
  //-----------------------------------

  /**
   * Listeners notified when a mailing starts, completes or fails.
   */
  Vector mMailingProgressListeners;

  //-----------------------------------
  /**
   * the sender that actually sends out the template mails, and the
   * template information it sends.
   */

  TemplateEmailSender mTemplateEmailSender;
  /**
   * Handed to sendEmailMessage on every run, with this request's cc and bcc when set.
   */
  TemplateEmailInfo mTemplateEmailInfo;

  //-----------------------------------
  // optional group of profiles from repository

  RepositoryItemGroup mProfileGroup;

  //-----------------------------------
  // Modes of setting recipients:
  // -  via email addresses
  // -  via a group of profiles

  /**
   * a List of email addresses to send to
   */
  Collection mEmailAddresses;


  /**
   * address to CC
   */
  String mCc;
  
  
  /**
   * address to BCC
   */
  String mBcc;


  //-----------------------------------
  /**
   * mMailingName is simply useful for human-recognizable name
   */
  String mMailingName;

  //-----------------------------------
  /**
   * mMailingID is useful for caller application to identify and remove
   * the mailing.
   */
  String mMailingID;

  //-----------------------------------
  // METHODS

  public void startMailingRequest()
  {
    // run the mailing on its own thread
    new Thread()
    {
      public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingRequest.java#2 $$Change: 651448 $";
      
      public void run()
      {
        // Runs on the new thread. startMailingRequest returns before any mail goes out, and every
        // progress event for this run fires on that thread.
        runMailingRequest();
      }
    }.start();
  }
  
    //-----------------------------------

  public void stopMailingRequest()
  {
  }

  //-----------------------------------
  /**
   * runs the job on the current thread
   * <b>Sending Code Here</b>
   */
    
  public void runMailingRequest()
  {
    // get a result and run the mailing on this thread
    MailingResult result = new MailingResult( this );
    // tell listeners that this is starting
    fireMailingStarted( new MailingProgressEvent( result ) );
    // register for notification about recipient status
    mTemplateEmailSender.addTemplateEmailListener( result );
    // hand cc and bcc to the email info the mail goes out with
    if ( mTemplateEmailInfo instanceof TemplateEmailInfoImpl ) {
      if ( mCc != null ) ((TemplateEmailInfoImpl) mTemplateEmailInfo).setMessageCc( mCc );
      if ( mBcc != null ) ((TemplateEmailInfoImpl) mTemplateEmailInfo).setMessageBcc( mBcc );
    }
    // go
    try {
      // Recipients are collected only now, so changes to the group or addresses after start still
      // apply. Any exception from the send, checked or unchecked, takes the failure path.
      mTemplateEmailSender.sendEmailMessage( mTemplateEmailInfo, getRecipients(), false, true );
    } catch ( Exception e ) {
      // The exception is stored before listeners are told, so mailingFailed can read it.
      result.setException( e );
      fireMailingFailed( new MailingProgressEvent( result ) );
      mTemplateEmailSender.removeTemplateEmailListener( result );
      return;
    }
    // Notify listeners that this request is complete.
    // [Note that this will get called even if <code>getRecipients()</code> returns
    // <code>null</code>, which may or may not be desired behavior...]
    mTemplateEmailSender.removeTemplateEmailListener( result );
    // The result is unhooked from the sender first, so it gets no more recipient updates once
    // listeners see it as complete.
    fireMailingCompleted( new MailingProgressEvent( result ) );
  }

  //-----------------------------------

  public Collection getRecipients ()
  {
    // We're going to return a collection of recipients here.
    // The collection will initially consist of RepositoryItems,
    // followed by any email addresses.
    Collection recipients = new ArrayList ();
    // get a collection of repositoryitems
    RepositoryItem [] localiterator = null;
    // Group members are read afresh on every call.
    if (mProfileGroup != null)
      localiterator = mProfileGroup.getGroupMembers();
              
    // add all of these
    if (localiterator != null)
      {
        // Profiles come first, then addresses. Nothing is deduplicated, so someone in both gets a
        // profile entry and an address entry.
        for (int i=0; i < localiterator.length; i++)
          recipients.add (localiterator[i]);
      }
              
    if (recipients == null)
      {
        // just return the list as it was before
        if (mEmailAddresses != null)
          recipients = mEmailAddresses;
      }
    else
      {
        // possibly append the list of addresses too
        if (mEmailAddresses != null)
          recipients.addAll(mEmailAddresses);
      }
    // Always a list, never null, and empty when neither a group nor addresses are set.
    return recipients;
  }





  //-----------------------------------
  // ************************************************
  // *********** PROPERTY ACCESSOR METHODS **********
  // ************************************************


  //-----------------------------------
  // TemplateEmailSender
            
  //-----------------------------------

  public TemplateEmailSender getTemplateEmailSender ()
  { return mTemplateEmailSender; }
            
  //-----------------------------------

  public void setTemplateEmailSender (TemplateEmailSender pTemplateEmailSender)
  { mTemplateEmailSender = pTemplateEmailSender; }


  //-----------------------------------
  /**
   * The template information passed to the TemplateEmailSender via the
   * TemplateEmailSender.sendEmailMessage method
   */
  //-----------------------------------
  // TemplateEmailInfo
           
  //-----------------------------------

  public TemplateEmailInfo getTemplateEmailInfo ()
  { return mTemplateEmailInfo; }
            
  //-----------------------------------

  public void setTemplateEmailInfo (TemplateEmailInfo pTemplateEmailInfo)
  {
    mTemplateEmailInfo = pTemplateEmailInfo;
  }


  //-----------------------------------
  // optional group of profiles from repository
             
  //-----------------------------------

  public RepositoryItemGroup getProfileGroup()
  { return mProfileGroup; }
       
               
  //-----------------------------------

  public void setProfileGroup(RepositoryItemGroup pGroup)
  { mProfileGroup = pGroup; }

  //-----------------------------------
  /**
   * a List of email addresses to send to
   */
  //-----------------------------------

  // General getter-setter pair
  public Collection getEmailAddresses ()
  { return mEmailAddresses; }
  
  //-----------------------------------

  public void setEmailAddresses (Collection pEmailAddresses)
  { mEmailAddresses = pEmailAddresses; }
  
  //-----------------------------------
  // Utility set method that takes a String and tokenizes it
  public void setEmailAddresses (String pAddresses)
  {
    // Make a collection of addresses
    mEmailAddresses = new ArrayList();
    // The previous list is discarded even when the new value is null, leaving an empty list rather
    // than null.
    if (isLoggingDebug ())
      {
        logDebug ("pEmailAddresses = " + pAddresses);
      }

    if (pAddresses == null)
      return;
        
    // Splits on whitespace only: "one, two" yields "one," and "two", with the comma kept.
    StringTokenizer st = new StringTokenizer (pAddresses);
    while (st.hasMoreTokens ())
      {
        mEmailAddresses.add (st.nextToken ());
      }
  }

             
  //-----------------------------------
  /**
   * address to CC
   */
  //-----------------------------------

  public String getCc ()
  { return mCc; }
         
  //-----------------------------------

  public void setCc (String pCc)
  { mCc = pCc; }
            
            
  //-----------------------------------
  /**
   * address to BCC
   */
  //-----------------------------------

  public String getBcc ()
  { return mBcc; }

           
  //-----------------------------------

  public void setBcc (String pBcc)
  { mBcc = pBcc; }


  //-----------------------------------
  /**
   * mMailingName is simply useful for human-recognizable name
   */
  //-----------------------------------

  public void setMailingName(String pName)
  { mMailingName = pName; }

  //-----------------------------------
              
  public String getMailingName()
  { return mMailingName; }
            
            
  //-----------------------------------
  /**
   * mMailingID is useful for caller application to identify and remove
   * the mailing.
   */
  //-----------------------------------

  public void setMailingID(String pID)
  { mMailingID = pID; }
            
  //-----------------------------------
  
  public String getMailingID()
  { return mMailingID; }


  //-----------------------------------
  // METHODS
  //-----------------------------------

  //-----------------------------------
  /**
   * a thread or some object should add a listener to get result information
   */
  
  public synchronized void addMailingProgressListener (MailingProgressListener pListener)
  {
    if (mMailingProgressListeners == null)
      mMailingProgressListeners = new Vector ();
      
    // A listener added twice is kept once and so notified once per event.
    if (!mMailingProgressListeners.contains(pListener))
      mMailingProgressListeners.addElement(pListener);
  }
            
  //-----------------------------------
            
  public void removeMailingProgressListener (MailingProgressListener pListener)
  {
    if (mMailingProgressListeners != null)
      mMailingProgressListeners.removeElement(pListener);
  }
            
  //-----------------------------------
  //-----------------------------------
            
  void fireMailingStarted (MailingProgressEvent pEvent)
  {
    // With no listeners this does nothing.
    if (mMailingProgressListeners != null)
      {
        Enumeration e = mMailingProgressListeners.elements();
              
        while (e.hasMoreElements())
          {
            MailingProgressListener ssl = (MailingProgressListener) e.nextElement();
            ssl.mailingStarted(pEvent);
          }
      }
  }

  //-----------------------------------
            
  void fireMailingCompleted (MailingProgressEvent pEvent)
  {
    // The time is stamped before listeners run, so they can read it. It is set even when there are
    // no listeners.
    pEvent.getMailingResult().setWhenCompleted(new Date());
    if (mMailingProgressListeners != null)
      {
        Enumeration e = mMailingProgressListeners.elements();
        while (e.hasMoreElements())
          {
            MailingProgressListener ssl = (MailingProgressListener) e.nextElement();
            ssl.mailingCompleted(pEvent);
          }
      }
  }


  //-----------------------------------
            
  void fireMailingFailed (MailingProgressEvent pEvent)
  {
    // The failure time is stamped before listeners run, even when there are none.
    pEvent.getMailingResult().setWhenFailed(new Date());
    if (mMailingProgressListeners != null)
      {
        Enumeration e = mMailingProgressListeners.elements();
        while (e.hasMoreElements())
          {
            MailingProgressListener ssl = (MailingProgressListener) e.nextElement();
            ssl.mailingFailed(pEvent);
          }
      }
  }
}

// ===============================================================
// END OF CLASS MailingRequest
// ===============================================================
