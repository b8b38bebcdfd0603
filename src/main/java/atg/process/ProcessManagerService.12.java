package atg.process;
import atg.core.util.NumberTable;
import atg.core.util.ResourceUtils;
import atg.dms.local.MessageImpl;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.definition.Segment;
import atg.process.dms.BatchTimerMessage;
import atg.process.dms.DisableProcessMessage;
import atg.process.dms.InstanceTimerMessage;
import atg.process.dms.MigrationUpdateMessage;
import atg.process.dms.ProcessUpdateMessage;
import atg.process.statemachine.IntermediateState;
import atg.process.statemachine.ProcessTransform;
import atg.process.statemachine.State;
import atg.process.statemachine.StateMachine;
import atg.process.statemachine.WaitingState;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RemovedItemException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

/**
 * This is the central point of control for a process application.
 * It handles the receipt and processing of event and
 * timer messages, retrieval of information about the process,
 * and is the entry point for processing of JMS message broadcast
 * in reaction to a change in the process definitions.
 */
public class ProcessManagerService extends GenericService 
  implements ProcessService, MessageSink, MessageSource, Schedulable, 
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants,
             ActionConstants {

  //---------------------------------------------------------------------------
  // class variables
  //---------------------------------------------------------------------------

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle("atg.process.ProcessResources",
                             LangLicense.getLicensedDefault() );

  //---------------------------------------------------------------------------
  // instance variables
  //---------------------------------------------------------------------------

  /** bundle of process type specific resources */
  ResourceBundle mProcessTypeSpecificResourceBundle = sProcessTypeSpecificResourceBundle;

  /** Maps JMS message IDs to the number of failed delivery attempts */
  Map mFailedMessageMap = new HashMap();

  /** switch controlling whether the service is enabled */
  boolean mEnabled = true;
  
  //---------------------------------------------------------------------------
  // ProcessService implementation
  //---------------------------------------------------------------------------

  /**
   * Retrieves information about a processes that are waiting for a specified subject
   * to reach one of the states specified in the supplied <code>ProcessWaitState</code>
   * objects.
   * @param pSubjectId The subject identifier used to locate processes the
   *    subject is participating in.
   * @param pWaitStates The set of criteria specifying the states the
   *    subject must be in when the process is performing an wait action.
   *
   * @return Collection list of <code>ProcessInstanceInfo</code> objects
   *     describing processes waiting for the subject's state to change to
   *     one of the specified states.
   */
  public Collection getProcessInstanceInfos(String pSubjectId,
                                            ProcessWaitState[] pWaitStates)
    throws ProcessException
  {
    // A null or empty criteria array returns an empty list without starting a transaction or
    // taking the read lock.
    if (pWaitStates == null || pWaitStates.length == 0) {
        return new ArrayList();
    }

    // The lock is released only if it was acquired. An exception thrown before or during
    // acquisition must not trigger a release.
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // begin a transaction so that database connections are shared and can be
      // closed when the transaction completes
      td.begin(tm, 3);
      // The lock is taken inside the try so that the finally block releases it on every exit path,
      // including the early returns below.
      locked = acquireProcessesReadLock();
    
      // retrieve the subject item and use that to search for process instances     
      RepositoryItem subject = getSubject(pSubjectId);
      // An unknown subject id is an error, not an empty result.
      if (subject == null) {
        Object[] args = { pSubjectId };
        throw new ProcessException
            (ResourceUtils.getMsgResource
              ("processManagerServiceInvalidSubjectId",
               "atg.process.ProcessResources", sResourceBundle,
               args));
      }
      // look for all process instances for the subject
      List instanceInfos = new ArrayList();
      RepositoryItem[] instances = findIndividualInstances(subject);
      // A null instance array is treated the same as no instances.
      if (instances == null) {
        return instanceInfos;
      }
      // filter the list of all process instances to constrain those 
      // which are blocked at a wait state specified in the pWaitStates 
      // parameter
      for (int i = 0; i < instances.length; i++) {
        RepositoryItem instance = instances[i];
        try {
          ProcessInstanceInfo info = createProcessInstanceInfo(instance);
          for(int j = 0; j < pWaitStates.length; j++) {
            if (info.isWaitingAtState(pWaitStates[j])) {
              instanceInfos.add(info);
              // Stopping at the first match keeps an instance from being added once for each wait
              // state it matches.
              break;
            }
          }
        }
        // catch any definition exception and continue processing
        // the rest 
        catch (ProcessException e) {
          // A bad process or segment definition only drops this instance from the result. The
          // remaining instances are still checked.
          if (isLoggingError()) {
            logError(e);
          }
        }
        // catch any remove item exception and just ignore the 
        // process instance since it has been removed
        catch (RemovedItemException e) { }
      }
      return instanceInfos;

    }
    catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } 
    finally {
      if (locked) {
        releaseProcessesReadLock();
      }
      // A failure to end the transaction is swallowed, so it cannot replace the returned list or
      // an exception already thrown.
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
        // can not do anything about this
      }
    }
  }

  /**
   * Retrieves subject information to be used to help determine any state
   * information about a process or processes. It is simply a convenient way of 
   * getting subject information to find any process associated with the subject.
   * @param pSubjectId The subject identifier used to locate processes the
   *    subject is participating in.
   *
   * @return RepositoryItem representing the Subject.
   */
  public RepositoryItem getSubject(String pSubjectId)
    throws ProcessException
  {
    try {
      Repository repository = getNonNullSubjectRepository();
      return repository.getItem(pSubjectId, getSubjectType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  /**
   * Retrieves the repository item descriptor defined for the subject.
   *
   * @return RepositoryItemDescriptor of the subject type.
   */
  public RepositoryItemDescriptor getSubjectItemDescriptor()
    throws ProcessException
  {
    try {
      Repository repository = getNonNullSubjectRepository();
      return repository.getItemDescriptor(getSubjectType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }


  /**
   * Creates a <code>ProcessInstanceInfo</code> object that can be used to
   * report information about processes to process editor client.
   *
   * @param pProcessInstance A process instance repository item
   * 
   * @return ProcessInstanceInfo The object describing the process instance.
   */
  ProcessInstanceInfo createProcessInstanceInfo(RepositoryItem pProcessInstance)
    throws ProcessException
  {    
    // get the process instance info
    String processName = getProcessName(pProcessInstance);
    String segmentName = getSegmentName(pProcessInstance);
    // An instance counts as individual only when its item descriptor name equals the individual
    // instance type.
    boolean individual = false;
    try {
      individual =
        pProcessInstance.getItemDescriptor().getItemDescriptorName().
          equals(getIndividualInstanceType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
    String stateId = getState(pProcessInstance);
    
    // retrieve the segment info for the process instance 
    // and creates the ProcessElementInfo[] array
    SegmentInfo segmentInfo = getSegmentInfo(processName, segmentName);
    ProcessElementInfo[] elementInfos = segmentInfo.getElementInfos(stateId);
    
    return new ProcessInstanceInfo(processName,
                                   segmentName,
                                   individual,
                                   pProcessInstance.getRepositoryId(),
                                   individual ? getSubject(pProcessInstance).getRepositoryId():
                                     null,
                                   stateId,
                                   elementInfos);
  }

  /**
   * Creates a query to find process instances waiting at any of the states
   * the supplied list of wait query information objects.
   *
   * Each wait query info object knows how to create a query used to find a
   * process with an explicit combination of process definition, segment
   * definition, and wait state.
   * @param pWaitStateQueryInfos list of WaitStateQueryInfo objects
   *     that specify process definitions, segment definitions, and wait states to search.
   * @param pInstanceView The repository view with which to associate the query.
   * @return the single query if there is only one, otherwise an OR query
   *     combining all of them.
   */
  static Query createBaseInstanceQuery(Collection pWaitStateQueryInfos,
                                       RepositoryView pInstanceView)
    throws ProcessException
  {
    QueryBuilder queryBuilder = pInstanceView.getQueryBuilder();

    try {
      // For each wait state, define a query that can be used to find a process instance
      // waiting at that state.      
      Query[] queries = new Query[pWaitStateQueryInfos.size()];
      Iterator iter = pWaitStateQueryInfos.iterator();
      int i = 0;
      while (iter.hasNext()) {
        WaitStateQueryInfo queryInfo = (WaitStateQueryInfo)iter.next() ;
        queries[i] = queryInfo.createQuery(queryBuilder);
        i++;
      }
      // If there is more than one query, combine them with an OR query
      return queries.length == 1 ? queries[0] : queryBuilder.createOrQuery(queries);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  /**
   * Records the process introspection information for a segment in the
   * supplied segment info.  This information specifies the process flow
   * elements that are available when the segment is at a particular
   * waiting state.
   *
   * @param pSegmentInfo the segment info
   * @param pSegment the segment definition
   */
  static void createProcessIntrospectionMaps(SegmentInfo pSegmentInfo,
                                             Segment pSegment)
    throws ProcessException
  {
    StateMachine stateMachine = pSegmentInfo.getStateMachine();
    List states = stateMachine.getStates();
    int numStates = states.size();
    for (int i = 0; i < numStates; i++) {
      State state = (State)states.get(i);
      boolean waiting = false;
      
      // If this state has an external wait, then it is possible that
      // there are process blocks or markers available to this state
      if (state instanceof WaitingState) {
        waiting = true;
      } 
      else {
        // A state without transitions is a wait state when the segment
        // is retained after it stops
        IntermediateState intermediateState = (IntermediateState)state;
        // A state with no transitions is a stopping point. It is recorded only when the segment
        // keeps instances after they stop, because only then can an instance stay there.
        if (intermediateState.getNumTransitions() == 0 && 
            pSegment.getRetainAfterStop()) {
          waiting = true;
        }
      }
      // If this state is potentially a wait state define a 
      // ProcessElementInfo array that specifies the process blocks
      // or markers that are available. 
      if (waiting) {
        ProcessElementInfo[] elementInfos = ProcessTransform.getProcessElementInfos(state);
        // Element infos are keyed by state id, which is the id later passed to getElementInfos for
        // an instance's current state.
        pSegmentInfo.addElementInfos(state.getId(), elementInfos);
      }
    }
  }

  
  //---------------------------------------------------------------------------
  // MessageSink implementation
  //---------------------------------------------------------------------------
   
  /**
   * The messageSink interface implementation, this will be called by all 
   * incoming JMS messages.
   * @param pPortName the name given to the receivePort in the 
   *   initial configuration.  The <code>ProcessManagerService</code>
   *   uses this to determine how the message is dispatched.
   * @param pMessage the JMS message received; it must be an
   *   <code>ObjectMessage</code>.
   */
  public void receiveMessage(String pPortName, Message pMessage)
    throws JMSException
  {
    // If processing has been disabled by configuration or we are in edit only mode then 
    // ignore all incoming messages
    if (isEditOnlyMode() || !mEnabled) {
      // Messages are consumed and discarded here, before the null check and the type check, so
      // nothing is tracked or counted while disabled.
      if (isLoggingDebug() && isLoggingDebugMessages()) {
        logDebug("Ignoring message received on port " + pPortName + 
            " because this instance is " + 
            (isEditOnlyMode() ? "in editOnlyMode" : "disabled"));
      }
      return;
    
    }

    if (isLoggingDebug() && isLoggingDebugMessages()) {
      logDebug("received message on port " + 
        pPortName + " message: " + (pMessage != null ? pMessage.toString() : "null"));
    }

    // If there was no message then ignore it.
    if(pMessage == null){
      if (isLoggingDebug() && isLoggingDebugMessages()) {
        logDebug("message is null, ignoring");
      }
      return;
    }

    try {

      // A non-object message throws a JMSException. The finally block still runs and may clear any
      // failure count recorded for its id.
      if (! (pMessage instanceof ObjectMessage)) {
        Object[] args = { pMessage.getJMSType(), pPortName };
        throw new JMSException
            (ResourceUtils.getMsgResource
              ("processManagerServiceInvalidMessage",
               "atg.process.ProcessResources", sResourceBundle,
               args));
      }

      // If we are tracking messages and we have already executed the message
      // a maximum number of times then reject the message
      if (trackMessageDeliveryAttempts(pMessage)) {
        String messageId = pMessage.getJMSMessageID();
        int maxAttempts = getMaxMessageDeliveryAttempts();
        // The HashMap is not thread-safe, so every read and write of the failure counts is done
        // while holding the map's lock.
        synchronized(mFailedMessageMap) {
          Object numFailedObj = mFailedMessageMap.get(messageId);
          if (numFailedObj != null) {
            int numFailed = ((Integer)numFailedObj).intValue();
            // A message is dropped once its recorded failures reach the limit. With maxAttempts 3,
            // the delivery that follows the third recorded failure returns here without being
            // processed.
            if (numFailed >= maxAttempts) {
              // The entry is removed before returning so the map does not keep ids of abandoned
              // messages. The finally block below then finds no entry for this id.
              mFailedMessageMap.remove(messageId);
              if (isLoggingDebug() && isLoggingDebugMessages()) {
                logDebugMessage("not processing message " + messageId + 
                    " after " + maxAttempts + " failed delivery attempts");
              }
              return;
            }
          }
        }
      }

      // Notify any listeners that we are processing a message
      notifyReceiveMessage(pPortName, (ObjectMessage) pMessage);

      // start an operation in the performance monitor for the current thread
      // if the performance monitor is enabled
      String opName = mProcessTypeSpecificResourceBundle.getString
        ("performanceMonitorOpProcesses");
      try {
        // The operation is started just before dispatch. The finally block always ends it, even
        // when dispatch throws.
        PerformanceMonitor.startOperation(opName, pPortName);
        receiveMessage(pPortName, (ObjectMessage) pMessage);
      }
      catch (ProcessException e) {
        // The ProcessException is rethrown as a JMSException to fit the MessageSink signature. The
        // original is kept as the linked exception.
        JMSException e2 = new JMSException(e.toString());
        e2.setLinkedException(e);
        throw e2;
      }
      finally {
        PerformanceMonitor.endOperation(opName, pPortName, this);
      }
    }
    finally {
      // if we are tracking failed messages and have not rolled back
      // the transaction this time then we can remove this message
      // from the tracking map
      if (trackMessageDeliveryAttempts(pMessage) && !isCurrentTransactionRolledBack()) {
        String messageId = pMessage.getJMSMessageID();
        synchronized(mFailedMessageMap) {
          Object numFailedObj = mFailedMessageMap.get(messageId);
          if (numFailedObj != null) {
            mFailedMessageMap.remove(messageId);
            if (isLoggingDebug() && isLoggingDebugMessages()) {
              logDebugMessage("message " + messageId +
                              " successfully processed after " +
                              ((Integer)numFailedObj).intValue() + " failed delivery attempts");
            }
          }
        }
      }
    }
  }

  /**
   * Receives and processes the specified message.  This method dispatches to the
   * appropriate receive<i>XXX</i>Message method, where <i>XXX</i> identifies the
   * message type.
   *
   *
   * @exception JMSException on any error processing the message
   */
  protected void receiveMessage(String pPortName, ObjectMessage pMessage)
    throws JMSException, ProcessException
  {

      // if this is the event input stream then dispatch the event
      if(pPortName.equals(getIndividualEventInputPortName()) )
      {
        receiveIndividualEventMessage(pMessage.getJMSType(),
                                      pMessage.getObject(),
                                      pMessage.getJMSMessageID(),
                                      pMessage);
      }
      // All servers should check for process update messages unless this is the process 
      // editor server
      else if(pPortName.equals(getProcessUpdateInputPortName()) &&
              !isProcessEditorServer())
      {
        receiveProcessUpdateMessage(getProcessUpdateMessage(pMessage.getObject()));
      }
      // All servers should check for migration update messages
      else if(pPortName.equals(getMigrationUpdateInputPortName()))
      {
        receiveMigrationUpdateMessage(pMessage.getJMSType(), 
                                        (MigrationUpdateMessage)pMessage.getObject());
      }
      // The process editor server will receive collective timer events from other servers
      else if(pPortName.equals(getSegmentStartTimerInputPortName()) &&
              isProcessEditorServer())
      {
        receiveCollectiveTimerMessage(getInstanceTimerMessage(pMessage.getObject()), 
                           pMessage.getJMSMessageID(), pMessage,
                           getMessageDeliveryTime(pMessage));
      }
      // The process editor server may receive disable process update messages
      else if(pPortName.equals(getDisableProcessInputPortName()) &&
              isProcessEditorServer())
      {
        receiveDisableProcessMessage((DisableProcessMessage)pMessage.getObject());
      }
      // Global server tasks
      else if(isGlobalServer())
      {
        // handle any stream events coming through the genral event stream
        if(pPortName.equals(getGlobalEventInputPortName()))
        {
          receiveGlobalEventMessage(pMessage.getJMSType(),
                                    pMessage.getObject(),
                                    pMessage.getJMSMessageID(),
                                    pMessage);
        }  
        // handle timers to be dispatched to individual process instances 
        // or to global process instances
        else if (pPortName.equals(getIndividualTimerInputPortName())) {
          receiveIndividualTimerMessage(getInstanceTimerMessage(pMessage.getObject()),
                             pMessage.getJMSMessageID(), pMessage,
                             getMessageDeliveryTime(pMessage));
        }
        // handle timers to be dispatched to collective processes
        else if (pPortName.equals(getCollectiveTimerInputPortName())) {
          receiveCollectiveTimerMessage(getInstanceTimerMessage(pMessage.getObject()),
                             pMessage.getJMSMessageID(), pMessage,
                             getMessageDeliveryTime(pMessage));
        }
        // handle batch timer messages
        else if (pPortName.equals(getBatchTimerInputPortName())) {
          receiveBatchTimerMessage(getBatchTimerMessage(pMessage.getObject()),
                             pMessage.getJMSMessageID(), pMessage,
                             getMessageDeliveryTime(pMessage));
        }
        else {
          if (isLoggingDebug() && isLoggingDebugMessages()) {
            logDebug("message received on port " + pPortName + " cannot be processed");
          }
        }
      }  
      else {
          if (isLoggingDebug() && isLoggingDebugMessages()) {
            logDebug("message received on port " + pPortName + " cannot be processed");
          }
      }
  }

  //---------------------------------------------------------------------------
  // protected methods
  //---------------------------------------------------------------------------

  protected ProcessUpdateMessage getProcessUpdateMessage(Object pMessageBean)
  {
    // The cast throws ClassCastException if the bean on this port has a different type. The same
    // applies to the two casts below.
    return (ProcessUpdateMessage)pMessageBean;
  }

  protected InstanceTimerMessage getInstanceTimerMessage(Object pMessageBean)
  {
    return (InstanceTimerMessage)pMessageBean;
  }

  protected BatchTimerMessage getBatchTimerMessage(Object pMessageBean)
  {
    return (BatchTimerMessage)pMessageBean;
  }

  /**
   * Returns the time in milliseconds that the specified message was
   * delivered, or the current time if the message carries no delivery date.
   *
   *
   * @exception JMSException if an error occurs
   */
  long getMessageDeliveryTime(ObjectMessage pMessage) throws JMSException {
      
      // The property is tested as an object first because getLongProperty cannot report that it is
      // absent. A message without a delivery date is treated as delivered now.
      if (pMessage.getObjectProperty("ATG_JMS_DELIVERY_DATE") != null) {
        return pMessage.getLongProperty("ATG_JMS_DELIVERY_DATE");
      }
      else {
        return System.currentTimeMillis();
      }
  }

  /** returns true if the <code>ProcessManagerService</code> is configured
   *  to track failed message deliveries so that a given message can be
   *  attempted a specified number of times. It will return false if no
   *  tracking is being performed, which implies that a message may be redelivered
   *  continuously if an error occurs during processing.
   */
  boolean trackMessageDeliveryAttempts(Message pMessage) {

    // if max attempts has not been specified then don't track
    // failed messages
    if (getMaxMessageDeliveryAttempts() <= 0) {
      return false;
    }
    // messages of the local message implementation are not tracked
    if (pMessage instanceof MessageImpl) {
      return false;
    }
    return true;
  }

  /**
   * Increments the number of failed delivery attempts.
   */
  void incrementMessageDeliveryAttempts(String pMessageId) {

    int numFailed;
    synchronized(mFailedMessageMap) {
      Object oldNumFailed = mFailedMessageMap.get(pMessageId);
      // The first failure stores 1, and later ones add 1. For example, a stored 2 becomes 3.
      numFailed = (oldNumFailed == null)
        ? 1
        : ((Integer)oldNumFailed).intValue() + 1;
      mFailedMessageMap.put(pMessageId, NumberTable.getInteger(numFailed));
    }
    // The log uses the local copy taken inside the lock, so logging happens outside the
    // synchronized block.
    if (isLoggingDebug() && isLoggingDebugMessages()) {
      logDebugMessage("message " + pMessageId + 
                      " failed a total of " + numFailed + " times so far");
    }
  }
  
  /**
   * Receives and processes the specified individual event message.
   * If processing the message causes an error, a ProcessException
   * is thrown and the transaction should be rolled back.
   *
   * @param pEventType event type
   * @param pMessageBean the event to be handled
   * @param pMessageId the JMS message ID associated with the message
   * @param pMessage the incoming message which is sometimes
   *   used to retrieve properties such as the arrival time of the message.
   *
   * @exception ProcessException if an error occurs processing the message or
   *    delivery of the message should be retried later.
   */
  protected void receiveIndividualEventMessage(String pEventType,
                                               Serializable pMessageBean,
                                               String pMessageId,
                                               Message pMessage)
    throws ProcessException
  {
      // start an operation in the performance monitor for the current thread
      // if the performance monitor is enabled
      String opName = mProcessTypeSpecificResourceBundle.getString
            ("performanceMonitorOpIndividualEvents");
      try {
        PerformanceMonitor.startOperation(opName, pEventType);
        // The extra parameters of the fuller overload are passed as null.
        receiveIndividualEventMessage(pEventType, pMessageBean, pMessageId, 
                                      pMessage, null, null, null, null, null);
      }
      finally {
        PerformanceMonitor.endOperation(opName, pEventType, this);
      }      
    }
}
