package atg.markers;

import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

/*------------------------------------------------------------------------------
 * Class: MarkerMessageSource  
 *------------------------------------------------------------------------------
 *
 * Simple message source that just sends an ObjectMessage of a specified 
 * (possible) serializable object to the specified outputport name.
 *
 * @see MarkerRemovedEventMessage
 * @see MarkerAddedEventMessage
 *
 *------------------------------------------------------------------------------
 */

public class MarkerMessageSource extends GenericService
  implements MessageSource, MarkerConstants
{
  //---------------------------------------------------------------------------
  //	STATICS
  //---------------------------------------------------------------------------

  /**
   * Class version string.
  **/

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerMessageSource.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------
  // Property: messageSourceContext
  //-----------------------------------------------------------------------------

  // The message source context

  MessageSourceContext mMessageSourceContext;

  /**
   * Set the message context, usually called by your wiring service 
   * @param pContext - the message context
   */

  public void setMessageSourceContext(MessageSourceContext pContext) {
    mMessageSourceContext = pContext;
  }

  /**
   * Retrieve the message context
   * @return the message context
   */

  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }

  //-----------------------------------------------------------------------------
  // Property: portName
  //-----------------------------------------------------------------------------

  // The name of the message port

  String mPortName;

  /**
   * Set the port name 
   * @param pPortName - the name of the port
   */

  public void setPortName(String pPortName) {
    mPortName = pPortName;
  }

  /**
   *  Get the portname
   */

  public String getPortName() {
    return mPortName;
  }  
  //-----------------------------------------------------------------------------
  // Property: transactionManager
  //-----------------------------------------------------------------------------

  /** The transaction manager. */

  TransactionManager mTransactionManager;
  
  /** Set the transaction manager */

  public void setTransactionManager(TransactionManager pTransactionManager) 
  { mTransactionManager = pTransactionManager; }
  
  /** Get the transaction manager */

  public TransactionManager getTransactionManager()  
  { return mTransactionManager; }

  //-----------------------------------------------------------------------------

  /** Flag used to determine whether messages should be sent. */

  boolean mSendingMessages = false;

  //-----------------------------------------------------------------------------
  /** 
    * Known lifecycle event. See MessageSource interface for details. Usually 
    * just set the mSendingMessages flag.
    */

  public void startMessageSource() {
    // The flag starts false, so every message is dropped until this is called. stopMessageSource
    // turns dropping back on.
    mSendingMessages = true;
  }

  //-----------------------------------------------------------------------------
  /** 
    * Known lifecycle event. See MessageSource interface for details. Usually 
    * just unset the mSendingMessages flag.
    */

  public void stopMessageSource() {
    mSendingMessages = false;
  }

  //---------------------------------------------------------------------------

  /** 
   * Send an marker event message to the component at the other end.
  
   * @param pMessage
   * @param pJMSType
  */

  public void sendMarkerEventMessage(
    MarkerEventMessage pMessage, String pJMSType )
  {
    if( isLoggingDebug() )
      logDebug( "sending marker event" );

    // With no port name, every message is dropped and an error is logged each time.
    if( getPortName() == null ){
      String error = ResourceUtils.
        getMsgResource(
          "MARKER_EVENT_PORTNAME_MISSING", "atg.markers.UserResources", sResourceBundle );

      if( isLoggingError() )
        logError( error );

      return;
    }

    // A null message is dropped silently, without an error.
    if( pMessage != null )
      sendMarkerMessage( pMessage, getPortName(), pJMSType );
  }
                                               
  //-------------------------------------
  /**
   * Send a message to a specific outputport.

   * @param pMessageBean
   * @param pPortName
   * @param pJmsType
   */

  protected void sendMarkerMessage(
    Serializable pMessageBean, String pPortName, String pJmsType)
  {
    // If no message context then give up.

    if (mMessageSourceContext == null) {
      // The checks run in order: context, transaction manager, running flag. Each one drops the
      // message without throwing, and only the missing transaction manager is logged above debug
      // level.
      if (isLoggingDebug()){
        logDebug("source context is null");
      }
      return;
    }

    // If no transaction manager then warn

    if (mTransactionManager == null) {
      if (isLoggingWarning()){
        logWarning("transaction manager is null");
      }
      return;
    }

    // If we're not running then give up quietly

    if (!mSendingMessages) {
      if (isLoggingDebug()){
        logDebug("not sending messages");
      }
      
      return;
    }

    // Spew

    if (isLoggingDebug()){
      logDebug("sending JMS message of type " + pJmsType +
                                      " to output port " + pPortName+
                                      ", message = " + pMessageBean);
    }

    TransactionDemarcation td = null;
    
    try{
      // Demarcate a transaction around the send.
      
      td = new TransactionDemarcation();
      // Message creation and the send both happen inside this demarcation on the configured
      // transaction manager.
      td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);

      // Construct the outgoing message

      ObjectMessage message = mMessageSourceContext.createObjectMessage(pPortName);
      // The JMSType comes from the caller. MarkerEventSynchronization passes the manager's type
      // for removes, adds or replaces.
      message.setJMSType(pJmsType);
      message.setObject(pMessageBean);

      // Send the message
      
      mMessageSourceContext.sendMessage(pPortName, message);
    }
    catch(JMSException jmse){
      // JMS and demarcation failures are logged and swallowed, so the caller is never told that a
      // message was lost.
      if(isLoggingError()){
        logError(jmse);
      }
    }
    catch(TransactionDemarcationException exc){
       if (isLoggingError()){
         logError(exc);
       }
     }
     finally{
       try{
         // td stays null only if construction failed. Failures from end() are logged.
         if(td!=null)
           td.end();
       }
       catch(TransactionDemarcationException exc){
         if (isLoggingError()){
           logError(exc);
         }
       }
     }
   }

} // end of class
