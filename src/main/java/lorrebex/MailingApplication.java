package lorrebex;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.userprofiling.email.TemplateEmailException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MailingApplication handles <code>MailingRequest</code>s by maintaining
 * queues for scheduled and event-driven MailingRequests, and for completed
 * and failed MailingRequests.
 */
public class MailingApplication 
  extends GenericService
  implements MailingProgressListener
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingApplication.java#2 $$Change: 651448 $";

  //-----------------------------------
  // PROPERTIES
  //-----------------------------------
  
  //-------------------------------------
  // property: InitialMailings
  protected MailingRequest[] mInitialMailings;
  /**
   * This is read only in doStartService, so setting it afterwards adds nothing.
   */
  public MailingRequest[] getInitialMailings() { return mInitialMailings; }
  public void setInitialMailings(MailingRequest[] pMailings) 
  { mInitialMailings = pMailings; }
  
  //-----------------------------------
  // MEMBERS
  //-----------------------------------

  /**
   * The scheduled mailing requests added to this application.
   */
  protected Vector mScheduledMailings;

  public Enumeration getScheduledMailings()
  { return mScheduledMailings.elements(); }

  //-----------------------------------
  /**
   * The event-driven mailing requests added to this application.
   */
  protected Vector mEventDrivenMailings;
  
  public Enumeration getEventDrivenMailings()
  { return mEventDrivenMailings.elements(); }
 
  //-----------------------------------

  protected Vector mCompletedMailings;

  public Enumeration getCompletedMailings()
  { return mCompletedMailings.elements(); }

  //-----------------------------------

  protected Vector mFailedMailings;

  public Enumeration getFailedMailings()
  { return mFailedMailings.elements(); }
  
  //-----------------------------------
  /**
   * The lookup table of <code>MailingRequest</code>s and <code>MailingResult</code>s,
   * keyed by the unique ID assigned to each when submitted to the application.
   */
  Hashtable mIDMapping;

  //-----------------------------------
  /**
   * counter used to build unique IDs
   */
  long mIDCount = 0;
  
  //-----------------------------------
  // CONSTRUCTOR
  //-----------------------------------
  /**
   * creates the empty mailing queues
   */
  public MailingApplication()
  {
    // The queues exist from construction, so their getters always have a Vector to enumerate. The
    // ID table is instead created on first use.
    mScheduledMailings = new Vector();
    mEventDrivenMailings = new Vector();
    mCompletedMailings = new Vector();
    mFailedMailings = new Vector();
  }

  //-----------------------------------
  // METHODS
  //-----------------------------------
  /**
   * Starts and registers any initial mailings.
   */
  public void doStartService()
    throws ServiceException
  {
    // add all initial mailings.
    if ( mInitialMailings != null ) {
      // Each initial mailing gets an ID and is started in array order.
      for ( int i=0; i < mInitialMailings.length; i++ )
        addMailingRequest( mInitialMailings[i] );
    }
  }

  //-----------------------------------
  // MailingRequest management methods

  /**
   * Adds a new mailing request to the appropriate list and registers
   * this application as a listener for progress events.
   * Each mailing request will be assigned a unique ID that can be used
   * to retrieve the mailing at a later time.
   */
  public void addMailingRequest( MailingRequest pMailing )
  {
    // assign a unique id for this mailing request and add it to the map
    assignMailingID( pMailing );
    // listen for progress events from this request
    pMailing.addMailingProgressListener( this );
    // start the request
    pMailing.startMailingRequest();
    // add this mailing to the appropriate queue
    if ( pMailing instanceof SchedulableMailingRequest ) {
      // Queueing happens only after start returns. A base MailingRequest runs on its own new
      // thread, so its result may be queued before the request itself. A request of neither
      // subclass lands in no queue and is reachable only by its ID.
      mScheduledMailings.addElement( pMailing );
    } else if ( pMailing instanceof EventDrivenMailingRequest ) {
      mEventDrivenMailings.addElement( pMailing );
    }
  }

  //-----------------------------------
  /**
   * Removes a mailing request from the appropriate list.
   */
  public void removeMailingRequest( MailingRequest pMailing )
  {
    // remove this ID from the table
    removeMailingID( pMailing );
    // stop the request
    pMailing.stopMailingRequest();
    // stop listening for update events from this request
    pMailing.removeMailingProgressListener( this );
    // remove this mailing from the appropriate queue
    if ( pMailing instanceof SchedulableMailingRequest ) {
      mScheduledMailings.removeElement( pMailing );
    } else if ( pMailing instanceof EventDrivenMailingRequest ) {
      mEventDrivenMailings.removeElement( pMailing );
    }
  }

  //-----------------------------------
  // accessors related to list of failed mailings

  public void clearFailedMailings()
  {
    // Remove IDs from the table for all of these results.
    // Note that the calling program may still have access to the
    // results; it just can't access them anymore from this application.
    Enumeration list = mFailedMailings.elements();
    // The field is swapped before the old entries are unmapped. Results arriving during the loop
    // go into the new queue and keep their IDs.
    mFailedMailings = new Vector();
    while ( list.hasMoreElements() )
      removeResultID( (MailingResult)list.nextElement() );
  }

  //-----------------------------------
  // accessors related to list of completed mailings

  public void clearCompletedMailings()
  {
    // Remove IDs from the table for all of these results.
    // Note that the calling program may still have access to the
    // results; it just can't access them anymore from this application.
    Enumeration list = mCompletedMailings.elements();
    mCompletedMailings = new Vector();
    while ( list.hasMoreElements() )
      removeResultID( (MailingResult)list.nextElement() );
  }

  //-----------------------------------
  // accessors related to both lists

  //-----------------------------------
  /**
   * Cancels the request with the given ID, if it exists.  This will remove
   * the mailing request from the appropriate queue
   */
  public void cancelMailing( String pMailingID )
  {
    // An unknown or already removed ID does nothing.
    MailingRequest request = getMailingRequest( pMailingID );
    if ( request != null )
      removeMailingRequest( request );
  }

  //-----------------------------------
  /**
   * Try to retrieve the mailing with the given ID.
   */
  public MailingRequest getMailingRequest( String pMailingID )
  {
    // The table stays null until the first ID is assigned.
    if ( mIDMapping != null )
      return (MailingRequest)mIDMapping.get( pMailingID );
    else
      return null;
  }

  //-----------------------------------
  /**
   * Try to retrieve a mailing result with the given ID.
   */
  public MailingResult getMailingResult( String pResultID )
  {
    if ( mIDMapping != null )
      return (MailingResult)mIDMapping.get( pResultID );
    else
      return null;
  }

  //-----------------------------------
  // ID management methods

  private synchronized void assignMailingID( MailingRequest pRequest )
  {
    // assign a new ID to this request and add a mapping from the ID
    // to the retrieval table.  Construct the mailing id as m_<n> for
    // mailing request <n>.
    String id = "m_" + mIDCount;
    // Requests and results draw from the same counter. A first request gets m_0, its result r_1,
    // and the next request m_2.
    pRequest.setMailingID( id );
    if ( mIDMapping == null ) mIDMapping = new Hashtable();
    mIDMapping.put( id, pRequest );
    // bump the count
    mIDCount = Long.sum( mIDCount, 1 );
  }

  //-----------------------------------

  private void removeMailingID( MailingRequest pRequest )
  {
    // The request's own ID is cleared too, so a caller still holding it sees no ID.
    String id = pRequest.getMailingID();
    if ( mIDMapping != null && id != null )
      mIDMapping.remove( id );
    pRequest.setMailingID( null );
  }

  //-----------------------------------

  private synchronized void assignResultID( MailingResult pResult )
  {
    // assign a new ID to this result and add a mapping from the ID
    // to the retrieval table.  Construct the result id as r_<n> for
    // mailing result <n>.
    String id = "r_" + mIDCount;
    pResult.setResultID( id );
    if ( mIDMapping == null ) mIDMapping = new Hashtable();
    mIDMapping.put( id, pResult );
    // bump the count
    mIDCount = Long.sum( mIDCount, 1 );
  }

  //-----------------------------------

  private void removeResultID( MailingResult pResult )
  {
    String id = pResult.getResultID();
    if ( mIDMapping != null && id != null )
      mIDMapping.remove( id );
    pResult.setResultID( null );
  }

  //-----------------------------------
  // implementation of MailingProgressListener
  //-----------------------------------

  public void mailingStarted( MailingProgressEvent pEvent ) {}

  //-----------------------------------

  public void mailingCompleted( MailingProgressEvent pEvent )
  {
    // Get the result and add it to the result queue.  Assign a 
    // unique ID for retrieval from the application.
    MailingResult result = pEvent.getMailingResult();
    // This runs on whichever thread ran the mailing, and several may report at once. ID assignment
    // is synchronized against that.
    assignResultID( result );
    mCompletedMailings.addElement( result );
  }

  //-----------------------------------

  public void mailingFailed( MailingProgressEvent pEvent )
  {
    // Get the result and add it to the result queue.  Assign a 
    // unique ID for retrieval from the application.
    MailingResult result = pEvent.getMailingResult();
    // Log this error so that the exception will be available for inspection.
    if ( isLoggingError() ) {
      // Logging depends only on the error-logging switch. The result is queued below either way.
      Exception e = result.getException();
      logError( e );
      // If the exception is some kind of template email exception, this
      // may also have a root cause; log it separately
      if ( e instanceof TemplateEmailException ) {
        // The root cause is logged as its own entry after the wrapping exception.
        Throwable root = ((TemplateEmailException)e).getRootCause();
        if ( root != null ) {
          logError( root );
        }
      }
    }
    // Failed results get an r_ ID from the same counter as completed ones.
    assignResultID( result );
    mFailedMailings.addElement( result );
  }

}
// ===============================================================
// END OF CLASS MailingApplication
// ===============================================================
