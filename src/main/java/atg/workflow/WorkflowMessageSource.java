package atg.workflow;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceException;
import atg.nucleus.dms.DASMessageSource;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessService;
import atg.process.action.ActionConstants;
import atg.process.action.ActionErrorController;
import atg.process.action.ActionErrorEvent;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.service.dynamo.LangLicense;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.userdirectory.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

 /**
 * WorkflowMessageSource is the first stage of the process chain to
 * instantiate automated workflow instances.
 **/
public class WorkflowMessageSource
  extends DASMessageSource
  implements ActionErrorController
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowMessageSource.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------
  /** Resource name to use for resources in this file */
  private static final String RESOURCE_NAME =
    "atg.workflow.WorkflowResources";

  /** ResourceBundle */
  private static ResourceBundle sResourceBundle = ResourceBundle.
    getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());
  //--------------------------------------------------------------------------

  /**The output port that will fire workflow messages. */
  public static final String WORKFLOW_OUTPUT_PORT = "WorkflowEvents";

  /**
   * Passed to fireObjectMessage as the message type, so listeners on the WorkflowEvents port can
   * tell a start request from a task outcome.
   */
  public static final String START_WORKFLOW_MESSAGE_TYPE =
    "atg.workflow.StartWorkflow";

  public static final String TASK_OUTCOME_MESSAGE_TYPE =
    "atg.workflow.TaskOutcome";

  /**
   * Default id generator name. Normally the global IdGenerator, but can
   * be filled in.
   **/
  private static final String DEFAULT_ID_GENERATOR =
    "/atg/dynamo/service/IdGenerator";

  /**
   * Default id space name in the id generator.
   **/
  private static final String DEFAULT_ID_SPACE_NAME = "workflowMessage";

  /**
   * ID generator, needed to generate a unique ID for each message
   * fired by this message source.
   **/
  IdGenerator mIdGenerator;

  /**
   * ID space name in the generator.
   **/
  String mIdSpaceName;

  /**
   * This process manager is set to be the scope for the
   * ActionErrorEvents which may be generated in the pipeline.  This
   * component listens on the ProcessManager for failed-action
   * notifications and records the failures per message, returning
   * the error-handling policy to use for the message.
   **/
  ProcessService mProcessManager;

  /**
   * Map of message failures.  Keys are message IDs, and values are
   * lists of FailedActionInfo objects.
   **/
  Map mMessageFailures =
    Collections.synchronizedMap(new HashMap());

  /**
   * Map of message errors.  Keys are message IDs, and values are
   * Integer objects representing the error-handling policy which the
   * WorkflowMessageSource should use for particular messages.
   **/
  Map mMessageErrorResponses =
    Collections.synchronizedMap(new HashMap());

  /**
   * If IdGenerator fails to generate an ID for us, have a default way
   * of generating unique IDs.  Just increment a counter.  Access is
   * synchronized on this source.
   **/
  long mMessageCounter = 0;

  //--------------------------------------------------------------------------

  /**
   * Fire a task outcome message for the given subject and outcome.
   **/
  public void fireTaskOutcomeMessage(String pSubjectId,
				     String pSubjectType,
                                     String pProcessName,
                                     String pSegmentName,
                                     User pDirectoryUser,
				     String pOutcomeElementId,
                                     int pErrorResponse)
    throws ActionException
  {
    TaskOutcomeMessage message = new TaskOutcomeMessage(pSubjectId);
    // The shared firing path fills in only the common WorkflowMessage fields, so the outcome has
    // to be set here before it is called.
    message.setOutcomeElementId(pOutcomeElementId);
    fireWorkflowMessage(message,
			pSubjectType,
                        pProcessName,
                        pSegmentName,
                        pDirectoryUser,
                        TASK_OUTCOME_MESSAGE_TYPE,
                        pErrorResponse);
  }

  //--------------------------------------------------------------------------

   /**
   * Simple wrapper to turn a request for a process run into a message fired
   * on the message source.
   *
   * @param pSubjectId  the ID of the subject for which a workflow is requested
   * @param pSubjectType  the type of the subject
   * @param pProcessName  the name of the process to which this message is addressed
   * @param pSegmentName  the name of the segment to which this message is addressed
   * @param pDirectoryUser the directory user who caused the message.  This is needed
   *              by the workflow engine to determine who is assigned for each task in the
   *              resulting workflow.
   * @param pErrorResponse  how this source should behave in case of error
   **/
  public void fireStartWorkflowMessage(String pSubjectId,
				       String pSubjectType,
                                       String pProcessName,
                                       String pSegmentName,
				       User pDirectoryUser,
                                       int pErrorResponse)
    throws ActionException
  {
    StartWorkflowMessage message = new StartWorkflowMessage(pSubjectId);

    fireWorkflowMessage(message,
			pSubjectType,
                        pProcessName,
                        pSegmentName,
			pDirectoryUser,
                        START_WORKFLOW_MESSAGE_TYPE,
                        pErrorResponse);
  } // end of fireStartWorkflowMessage

  //--------------------------------------------------------------------------

  /**
   * Set default ID generator and ID space name if none is provided.
   **/
  public void doStartService()
       throws ServiceException
  {
    // The superclass starts first, and the defaults only fill properties that configuration left
    // unset. If no generator ends up set, startMessageHandling fails with a NullPointerException,
    // since only IdGeneratorException falls back to the counter.
    super.doStartService();
    if (getIdGenerator() == null)
      setIdGenerator((IdGenerator)resolveName(DEFAULT_ID_GENERATOR));
    if (getIdSpaceName() == null)
      setIdSpaceName(DEFAULT_ID_SPACE_NAME);
  }

  //--------------------------------------------------------------------------

  /**
   * Fill in the message, fire it on the workflow output port, and throw
   * an ActionException if any failures were recorded for it.
   **/
  private void fireWorkflowMessage(WorkflowMessage pMessage,
				   String pSubjectType,
                                   String pProcessName,
                                   String pSegmentName,
				   User pDirectoryUser,
                                   String pMessageType,
                                   int pErrorResponse)
    throws ActionException
  {
    pMessage.setSubjectType(pSubjectType);
    pMessage.setProcessName(pProcessName);
    pMessage.setSegmentName(pSegmentName);
    pMessage.setDirectoryUser(pDirectoryUser);

    // This must run before firing. actionError only records failures for message IDs that already
    // have an error response in mMessageErrorResponses, so failures reported for an unregistered
    // ID are dropped.
    startMessageHandling(pMessage, pErrorResponse);
    try {
      fireObjectMessage(pMessage,
                        WORKFLOW_OUTPUT_PORT,
                        pMessageType);
    }
    catch (RuntimeException re) {
      // Clean up the maps even on a runtime failure, so the entries for this ID do not stay
      // behind. Any ActionException built from recorded failures is discarded, so the caller sees
      // the original RuntimeException.
      try {
        stopMessageHandling(pMessage);
      }
      catch (ActionException ae) {}  // ignore this one
      if (isLoggingError())
        logError(re);
      throw re;
    }
    // On the normal path this throws an ActionException if actionError recorded any failure for
    // this message ID.
    stopMessageHandling(pMessage);
  }

  //--------------------------------------------------------------------------

  /**
   * Assign an ID to the message and record its error-handling policy.
   **/
  private void startMessageHandling(WorkflowMessage pMessage,
                                    int pErrorResponse)
  {
    String messageId;
    try
    {
      messageId = getIdGenerator().generateStringId(getIdSpaceName());
    }
    catch (IdGeneratorException exc)
    {
      logError(exc); // fall back to the local counter
      synchronized (this)
      {
        // Fallback IDs are 0, 1, 2 and so on. They are counted per source instance and start again
        // from 0 for a new instance. The lock keeps two threads from getting the same number.
        messageId = Long.toString(mMessageCounter++);
      }
    }
    if (isLoggingDebug())
      logDebug("starting handling of message ID " + messageId);
    pMessage.setMessageId(messageId);
    // The entry stays until stopMessageHandling removes it. actionError may replace the value in
    // between.
    mMessageErrorResponses.put(messageId, new Integer(pErrorResponse));
  }

  //--------------------------------------------------------------------------

  /**
   * This method attempts to clean up the memory associated with this
   * message.  If memory reclamation is ineffective or incomplete, you
   * can get a memory leak.  Throws an ActionException if failures were
   * recorded for the message.
   **/
  private void stopMessageHandling(WorkflowMessage pMessage)
    throws ActionException
  {
    String messageId = pMessage.getMessageId();
    // A list exists only if actionError created it for this ID, and actionError always adds a
    // failure right after creating one, so a non-null list is never empty.
    List failures = (List) mMessageFailures.get(messageId);
    if (failures != null)
    {
      if (isLoggingDebug())
        logDebug("stopping handling of message ID " + messageId +
                 " with failures " + failures);
      mMessageFailures.remove(messageId);
      FailedActionInfo[] fai = new FailedActionInfo[failures.size()];
      failures.toArray(fai);
      // Both entries are removed before throwing, so a failed message leaves nothing in either
      // map. The response used is the one actionError may have written back, not necessarily the
      // caller's.
      Integer responseInteger = (Integer) mMessageErrorResponses.remove(messageId);
      throw new ActionException(fai, responseInteger.intValue());
    }
    // Without failures, only the error-response entry exists for this ID.
    mMessageErrorResponses.remove(messageId);
    if (isLoggingDebug())
      logDebug("stopping handling of message ID " + messageId + " with no failures");
  }

  //--------------------------------------------------------------------------

  /**
   * Callback for action errors.   This lets us keep track of message
   * IDs as well as failures.
   **/
  public int actionError(ActionErrorEvent pActionErrorEvent)
  {
    ActionException aexc = pActionErrorEvent.getActionException();
    FailedActionInfo[] fai = aexc.getFailedActionInfos();
    // By default the exception's own response is returned. It is used unchanged when no failure
    // belongs to a message this source is tracking, including when the failure array is null.
    int response = aexc.getErrorResponse();
    String messageId = null;
    List failureList = null;
    if (fai != null)
    {
      for (int i = 0; i < fai.length; i++)
      {
	ProcessExecutionContext ctx = fai[i].getContext();
        Object message = ctx.getMessage();
        if (message instanceof WorkflowMessage)
        {
          String newId = ((WorkflowMessage) message).getMessageId();
          Integer responseInteger = (Integer) mMessageErrorResponses.get(newId);
          if (responseInteger != null)
          {
            // The first tracked message ID in the array owns this event. Failures for other
            // tracked IDs are only logged as a warning. Failures whose message is not a
            // WorkflowMessage, or has no stored response, are skipped silently.
            if (messageId == null)
            {
              messageId = newId;
              response = responseInteger.intValue();
              failureList = (List) mMessageFailures.get(messageId);
              if (failureList == null)
              {
                failureList = new ArrayList();
                mMessageFailures.put(messageId, failureList);
              }
              // the exception's response wins if it is 4 or the message's response is 0
              if (aexc.getErrorResponse() == ActionConstants.ERROR_RESPONSE_INSTANCE_DELETED ||
                  response == ActionConstants.ERROR_RESPONSE_DEFAULT) {
                // Example: a stored 2 and an exception 4 give 4; a stored 0 and an exception 3
                // give 3. Either result is written back, so stopMessageHandling throws with it. A
                // stored 2 and an exception 3 keep 2 and leave the map unchanged.
                response = aexc.getErrorResponse();
		mMessageErrorResponses.put(messageId, new Integer(response));
	      }
            }
            if (newId.equals(messageId))
            {
              failureList.add(fai[i]);
            }
            else
            {
              if (isLoggingWarning())
              {
                Object[] args = new Object[2];
                args[0] = newId;
                args[1] = messageId;
                logWarning(ResourceUtils.getMsgResource(
					"workflowMessageSourceErrorSpansMsgs",
					RESOURCE_NAME,
					sResourceBundle,
					args));
              }
            }
          }
        }
      }
    }
    return response;
  }

  //--------------------------------------------------------------------------
  // PROPERTIES
  //--------------------------------------------------------------------------

  /**
   * Set the process manager to handle process runs
   * @param pProcessManager the new value of processManager
   **/
  public void setProcessManager(ProcessService pProcessManager)
  {
    // Unregister from the old manager first, so this source is never listening on two managers.
    // Passing null just detaches it, and passing the current manager removes and re-adds it.
    if (mProcessManager != null)
      mProcessManager.removeActionErrorController(this);
    mProcessManager = pProcessManager;
    if (mProcessManager != null)
      mProcessManager.addActionErrorController(this);
  }

  /**
   * Get the process manager to handle process runs
   **/
  public ProcessService getProcessManager()
  {
    return mProcessManager;
  }

  //--------------------------------------------------------------------------

  /**
   * Set the ID generator, needed to generate a unique ID for each
   * message fired by this message source.
   **/
  public void setIdGenerator(IdGenerator pIdGenerator)
  {
    mIdGenerator = pIdGenerator;
  }

  /**
   * Get the ID generator, needed to generate a unique ID for each
   * message fired by this message source.
   **/
  public IdGenerator getIdGenerator()
  {
    return mIdGenerator;
  }

  //--------------------------------------------------------------------------

  /**
   * Set the ID space name in the generator.
   **/
  public void setIdSpaceName(String pIdSpaceName)
  {
    mIdSpaceName = pIdSpaceName;
  }

  /**
   * Get the ID space name in the generator.
   **/
  public String getIdSpaceName()
  {
    return mIdSpaceName;
  }

}
