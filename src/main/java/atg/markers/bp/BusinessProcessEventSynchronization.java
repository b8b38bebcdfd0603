package atg.markers.bp;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.markers.MarkerMessageSource;

import javax.transaction.Synchronization;

/**
 * This is a synchronization which can be registered with a transaction
 * for a business process event. This synchronization will generate the
 * event in the event that the transaction commits.
 *
 *
 */
public class BusinessProcessEventSynchronization
  implements Synchronization
{
  //-----------------------------------
  /**
   * The class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessEventSynchronization.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Instance Members
  //-----------------------------------

  /**
   * The business process event
   */
  protected BusinessProcessEventMessage mBusinessProcessEvent;
  /**
   * The business process event type
   */
  protected String mBusinessProcessEventType;
  /**
   * The business process manager
   */
  protected BusinessProcessManager mBusinessProcessManager;

  //-----------------------------------
  // Constructors
  //-----------------------------------

  /**
   * Create a new synchronization with the business process manager, the business
   * process event, and the business process event type.
   */
  public BusinessProcessEventSynchronization(
    BusinessProcessManager pBusinessProcessManager,
    BusinessProcessEventMessage pBusinessProcessEvent,
    String pBusinessProcessEventType)
    {
      // The manager must be non-null. afterCompletion dereferences it before it checks anything
      // else.
      setBusinessProcessManager(pBusinessProcessManager);
      setBusinessProcessEvent(pBusinessProcessEvent);
      setBusinessProcessEventType(pBusinessProcessEventType);
    } // end constructor, with event and name

  //-----------------------------------
  // properties
  //-----------------------------------

  /**
   * Set the business process event
   */
  public void setBusinessProcessEvent(
    BusinessProcessEventMessage pBusinessProcessEvent)
  {
    mBusinessProcessEvent = pBusinessProcessEvent;
  }

  /**
   * Get the business process event
   */
  public BusinessProcessEventMessage getBusinessProcessEvent()
  {
    return mBusinessProcessEvent;
  }

  /**
   * Set the business process event name
   */
  public void setBusinessProcessEventType(
    String pBusinessProcessEventType)
  {
    mBusinessProcessEventType = pBusinessProcessEventType;
  }

  /**
   * Get the business process event name
   */
  public String getBusinessProcessEventType()
  {
    return mBusinessProcessEventType;
  }

  /**
   * Set the business process manager
   */
  public void setBusinessProcessManager(
    BusinessProcessManager pBusinessProcessManager)
  {
    mBusinessProcessManager = pBusinessProcessManager;
  }

  /**
   * Get the business process manager
   */
  public BusinessProcessManager getBusinessProcessManager()
  {
    return mBusinessProcessManager;
  }

  //-----------------------------------
  // methods
  //-----------------------------------

  /**
   * The Synchronization interface method defining what happens
   * before the transaction commits
   */
  public void beforeCompletion()
  {
  }

  /**
   * The Synchronization interface method defining the actions
   * which take place after the transaction commits
   */
  public void afterCompletion(
      int pStatus)
  {
    // This local variable shadows the field. Reading through the getter lets an overriding getter
    // take effect.
    BusinessProcessManager mBusinessProcessManager = getBusinessProcessManager();
    MarkerMessageSource markerMessageSource = mBusinessProcessManager.
      getMarkerMessageSource();
    // With no message source, nothing is sent and nothing is logged, whatever the transaction
    // status.
    if (markerMessageSource == null) {
      return;
    }
    //---------------------------------------------------
    // only send message if status is STATUS_COMMITTED
    //---------------------------------------------------
    if (javax.transaction.Status.STATUS_COMMITTED == pStatus) {
      // log a message
      if (mBusinessProcessManager.isLoggingDebug()) {
        // Only a committed status reaches this branch. For a rolled-back or unknown status the
        // event is dropped, and the drop is only visible at info level.
        mBusinessProcessManager.logDebug(
          "BusinessProcessEventSynchronization: processing afterCompletion");
      }
      // afterCompletion runs once the original transaction has finished, so sending the event
      // needs its own demarcation.
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        // send the event in a new transaction
        td.begin(mBusinessProcessManager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
        BusinessProcessEventMessage businessProcessEvent = getBusinessProcessEvent();
        // A null event still opens and closes the transaction but sends nothing.
        if (businessProcessEvent != null)
        {
          if (mBusinessProcessManager.isLoggingDebug()) {
            mBusinessProcessManager.
              logDebug("BusinessProcessEventSynchronization: processing " +
                       "event stage reached for bpName: " +
                       businessProcessEvent.getBusinessProcessName() +
                       ", and stage: " +
                       businessProcessEvent.getBusinessProcessStage());
          }
            // The event type is passed to the message source unchanged.
            markerMessageSource.sendMarkerEventMessage(businessProcessEvent,
              getBusinessProcessEventType());
        }
      }
      catch (TransactionDemarcationException t)
      {
          // Failures are logged, not thrown: the outer transaction has already committed, and
          // nothing here can undo it.
          if (mBusinessProcessManager.isLoggingError()) {
              mBusinessProcessManager.logError (t);
          }
      }
      finally
      {
        try {
          // end always runs, even when begin failed. Its failure is logged regardless of whether
          // error logging is enabled.
          td.end();
        }
        catch (TransactionDemarcationException tde) {
          mBusinessProcessManager.logError(tde);
        }
      }
    }
    else if (mBusinessProcessManager.isLoggingInfo()) {
      mBusinessProcessManager.logInfo(
        "BusinessProcessEventSynchronization: not processing status of : " +
        pStatus);
    }

  } // end method afterCompletion

}
