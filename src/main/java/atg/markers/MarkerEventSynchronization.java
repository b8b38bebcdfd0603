package atg.markers;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import java.util.Iterator;
import java.util.List;

import javax.transaction.Synchronization;

//--------------------------------------------------------------------------------------------------
//
//  Class:      MarkerEventSynchronization
//
/**
*   This class sends a RepositoryMarkerManager's collected marker events after
*   the DTM transaction has committed.
*
*/
//--------------------------------------------------------------------------------------------------

public class MarkerEventSynchronization
  implements Synchronization
{
//-----------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerEventSynchronization.java#2 $$Change: 651448 $";



///////////////////////////////////////////////////////////////////////////////
//
//     CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////


//-------------------------------------
/**
 * Build a marker event synchronizer for the given marker events.
 * Once the event is triggered later it will send the marker events using the
 * message source.
 */
  public MarkerEventSynchronization(RepositoryMarkerManager pRepositoryMarkerManager,
	  List pAddedMarkerEvents, List pRemovedMarkerEvents,
      List pReplacedMarkerEvents) {

	// Stores the three lists as given, not copies, so anything the caller adds to them before
	// afterCompletion runs is sent as well.
	setRepositoryMarkerManager(pRepositoryMarkerManager);
	setRemovedMarkerEvents(pRemovedMarkerEvents);
	setAddedMarkerEvents(pAddedMarkerEvents);
	setReplacedMarkerEvents(pReplacedMarkerEvents);
  }

//-------------------------------------
  /**
   * The related <tt>RepositoryMarkerManager</tt>.
   */
  //===================================
  // repositoryMarkerManager
  //===================================
  
  protected RepositoryMarkerManager mRepositoryMarkerManager;
  
  /**
   * Sets repositoryMarkerManager 
   * 
   * @beaninfo
   *   description: The associated marker manager.
   *
   **/
  public void setRepositoryMarkerManager(RepositoryMarkerManager pRepositoryMarkerManager) {
    mRepositoryMarkerManager = pRepositoryMarkerManager;
  }

  /**
   * Returns repositoryMarkerManager 
   * 
   **/
  public RepositoryMarkerManager getRepositoryMarkerManager() {
    return mRepositoryMarkerManager;
  }

  //===================================
  // replacedMarkerEvents 
  //===================================
  
  /**
   * the replaced marker events 
   */

  protected List mReplacedMarkerEvents;

  /**
   * Sets replacedMarkerEvents 
   * 
   * @beaninfo
   *   description: the replaced marker events.
   *
   **/
  public void setReplacedMarkerEvents(List pReplacedMarkerEvents) {
    mReplacedMarkerEvents = pReplacedMarkerEvents;
  }

  /**
   * Returns replacedMarkerEvents 
   * 
   **/
  public List getReplacedMarkerEvents() {
    return mReplacedMarkerEvents;
  }

  //===================================
  // removedMarkerEvents 
  //===================================
  
  /**
   * the removed marker events 
   */

  protected List mRemovedMarkerEvents;

  /**
   * Sets removedMarkerEvents 
   * 
   * @beaninfo
   *   description: the removed marker events.
   *
   **/
  public void setRemovedMarkerEvents(List pRemovedMarkerEvents) {
    mRemovedMarkerEvents = pRemovedMarkerEvents;
  }

  /**
   * Returns removedMarkerEvents 
   * 
   **/
  public List getRemovedMarkerEvents() {
    return mRemovedMarkerEvents;
  }

  //===================================
  // addedMarkerEvents 
  //===================================
  
  /**
   * the added marker events 
   */

  protected List mAddedMarkerEvents;
  
  /**
   * Sets addedMarkerEvents 
   * 
   **/
  public void setAddedMarkerEvents(List pAddedMarkerEvents) { 
    mAddedMarkerEvents = pAddedMarkerEvents;
  }
  
  /**
   * Returns addedMarkerEvents 
   * @return List
   **/
  public List getAddedMarkerEvents() { 
    return mAddedMarkerEvents;
  }
//---------------------------------------------------------
  /** {@inheritDoc} */

  public void afterCompletion(int pStatus) {

	RepositoryMarkerManager markerManager = getRepositoryMarkerManager();
    // The manager must be non-null, because it is used before any check. If there is no message
    // source, nothing is sent or logged, whatever the status.
    MarkerMessageSource markerMessageSource = markerManager.getMarkerMessageSource();

    // if there is no marker message source then return

    if(markerMessageSource == null){
      return;
    }
	
    // process the marker events one more time if the transaction committed

	if(pStatus == javax.transaction.Status.STATUS_COMMITTED){    
      // Events are only published for a committed transaction. Any other status falls to the info
      // log below, and those events are dropped with no retry.
      if(markerManager.isLoggingDebug()){
        markerManager.logDebug("MarkerEventSynchronization: processing afterCompletion");
      }
		
      TransactionDemarcation td = new TransactionDemarcation();
      
      try{
        // afterCompletion runs after the original transaction has ended, so all sends below share
        // this one new demarcation. The finally block always ends it.
        td.begin(markerManager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);

        // process removes
        
        if(markerManager.isLoggingDebug()){
          markerManager.logDebug("MarkerEventSynchronization: processing removes");
        }
        // The order is fixed: all removes, then all adds, then all replaces. Receivers see every
        // remove of the transaction before any add.
        List removedMarkers = getRemovedMarkerEvents();
        if(removedMarkers != null && removedMarkers.size() > 0){
          MarkerRemovedEventMessage eventRemove = null;
          
          // iterate through the marker removes
          
          Iterator removedMarkerator = removedMarkers.iterator();
          MarkerData markerData = null;

          // remove messages require a JMSType 
          
          String removeMessageType = markerManager.getRemoveMessageJMSType();

          while(removedMarkerator.hasNext()){
            // Every element must be a MarkerRemovedEventMessage. Any other type throws
            // ClassCastException, which is not caught here, so the remaining events are not sent.
            // The finally block still ends the demarcation.
            eventRemove = (MarkerRemovedEventMessage) removedMarkerator.next();
            
            // if logging, display the id
            
            if(markerManager.isLoggingDebug()){            
               // Marker data is only read for debug logging, so a null getMarkerRemovedData()
               // throws only when debug is on.
               markerData = eventRemove.getMarkerRemovedData();
               markerManager.logDebug("MarkerEventSynchronization: processing event for marker removed. Id is " +
                                      markerData.getMarkerItemId());             
            }
            
            // send the message

            markerMessageSource.sendMarkerEventMessage(eventRemove, removeMessageType);
          }
        }

        // process adds
        
        if(markerManager.isLoggingDebug()){
          markerManager.logDebug("MarkerEventSynchronization: processing adds");
        }
        List addedMarkers = getAddedMarkerEvents();
        // A null or empty list skips this group without affecting the others.
        if(addedMarkers != null && addedMarkers.size() > 0){
          MarkerAddedEventMessage eventAdd = null;

          // iterate through the marker adds
          
          Iterator addedMarkerator = addedMarkers.iterator();
          MarkerData markerData = null;
          
          // add messages require a JMSType
          
          String addMessageType = markerManager.getAddMessageJMSType();
          
          while(addedMarkerator.hasNext()){
            // The same rules apply as for removes: elements must be MarkerAddedEventMessage, and
            // marker data is only read for debug logging.
            eventAdd = (MarkerAddedEventMessage) addedMarkerator.next();
            
            // if logging enabled
            
            if(markerManager.isLoggingDebug()){
               markerData = eventAdd.getMarkerAddedData();
               markerManager.logDebug("MarkerEventSynchronization: processing event for marker add. Id is " +
                                      markerData.getMarkerItemId());             
            }
            
            // send the message

            markerMessageSource.sendMarkerEventMessage(eventAdd, addMessageType);
          }
        }

        // process replaces
        
        if(markerManager.isLoggingDebug()){
          markerManager.logDebug("MarkerEventSynchronization: processing replaced");
        }
        List replacedMarkers = getReplacedMarkerEvents();
        if(replacedMarkers != null && replacedMarkers.size() > 0){
          MarkerReplacedEventMessage eventReplace = null;

          // iterate through the marker replaces

          Iterator replacedMarkerator = replacedMarkers.iterator();
          MarkerData markerData = null;

          // replace messages require a JMSType
          
          String replaceMessageType = markerManager.getReplaceMessageJMSType();

          while(replacedMarkerator.hasNext()){
            // Elements must be MarkerReplacedEventMessage. Only the replaced data's item id is
            // logged, not the added data.
            eventReplace = (MarkerReplacedEventMessage) replacedMarkerator.next();
            
            // if logging enabled
            
            if(markerManager.isLoggingDebug()){
               markerData = eventReplace.getMarkerReplacedData();
               markerManager.logDebug("MarkerEventSynchronization: processing event for marker replace. Id is " +
                                      markerData.getMarkerItemId());             
            }
            
            // send message

            markerMessageSource.sendMarkerEventMessage(eventReplace, replaceMessageType);
          }
        }
        
      }
      catch(TransactionDemarcationException t){
        // A failure to begin the demarcation skips every send. The events are logged as an error
        // and not kept.
        markerManager.logError(t);
      }
      finally{
        try{
          // This runs even when begin failed or a send threw. A failure here is logged and not
          // rethrown.
          td.end();
        }
        catch(TransactionDemarcationException tde){
        	markerManager.logError(tde);
        }
      }
	}
	else{
      if(markerManager.isLoggingInfo()){
        markerManager.logInfo("MarkerEventSynchronization: not processing status of : " + pStatus);
      }
	}
  }

//---------------------------------------------------------
  /** {@inheritDoc} */

  public void beforeCompletion(){
  }
}
