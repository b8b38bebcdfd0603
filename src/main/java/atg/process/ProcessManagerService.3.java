package atg.process;
import atg.core.util.NumberTable;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.dms.InstanceTimerMessage;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Manages process instances kept in the subject repository. Every RepositoryException from a
 * repository call is rethrown wrapped in a ProcessException.
 */
public class ProcessManagerService extends GenericService 
  implements ProcessService, MessageSink, MessageSource, Schedulable,
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants, ActionConstants
{
  //-------------------------------------
  // Class Constants
  //-------------------------------------

  /**
   * The resource bundle for the process module
   */
  private static ResourceBundle sResourceBundle = 
    java.util.ResourceBundle.getBundle("atg.process.ProcessResources", 
                                       LangLicense.getLicensedDefault());

  //-------------------------------------
  // Repository Helper Methods
  //-------------------------------------
  
  /**
   * @param pIndividualInstances repository items referring to the contents of 
   * the parent execution context
   * @param pContext a context to be partially copied into each execution
   * context for the individual instances
   *
   * @return the array of newly created execution contexts
   */
  ProcessExecutionContextImpl[] createIndividualExecutionContexts
    (RepositoryItem[] pIndividualInstances, ProcessExecutionContext pContext)
    throws ProcessException
  {
    RepositoryItem subject;
    // Slot i holds the context for pIndividualInstances[i]. An empty input gives an empty array,
    // and the debug line then reports 0.
    ProcessExecutionContextImpl[] instances = 
      new ProcessExecutionContextImpl[pIndividualInstances.length];
    for (int i = 0; i < pIndividualInstances.length; i ++)
      {
        subject = getSubject(pIndividualInstances[i]);
        // An individual context is built with true and its subject, while collective contexts pass
        // false and a null subject. Message, request, response and site are shared with pContext,
        // not copied.
        instances[i] = new ProcessExecutionContextImpl
          (true, 
           pIndividualInstances[i], subject,
           pContext.getMessageType(), pContext.getMessage(),
           pContext.getRequest(), pContext.getResponse(), this,
           pContext.getSite());
      }

    // The message is only built when both the global and the per-process debug checks pass. This
    // avoids string concatenation on every call.
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pIndividualInstances))
      logDebugProcess (pIndividualInstances,
                       "created "+pIndividualInstances.length+
                       " individual execution contexts from context "+
                       pContext);

    return instances;
  }  

  //-------------------------------------
  
  /**
   * @param pIndividualInstances repository items referring to the contents of 
   * the parent execution context
   * @param pContext a context to be partially copied into each execution
   * context for the individual instances
   *
   * @param pBatchExecutionId identifies the particular batch operation that 
   * used the process instance
   *
   * @return the array of newly created execution contexts
   */
  ProcessExecutionContextImpl[] createIndividualExecutionContexts
    (RepositoryItem[] pIndividualInstances, ProcessExecutionContext pContext,
     String pBatchExecutionId)
    throws ProcessException
  {
    RepositoryItem subject;
    ProcessExecutionContextImpl[] instances = 
      new ProcessExecutionContextImpl[pIndividualInstances.length];
    for (int i = 0; i < pIndividualInstances.length; i ++)
      {
        subject = getSubject(pIndividualInstances[i]);
        // This is the same as the two-argument overload, except that pBatchExecutionId is passed
        // after the message type so each context records which batch used it.
        instances[i] = new ProcessExecutionContextImpl
          (true, 
           pIndividualInstances[i], subject,
           pContext.getMessageType(), pBatchExecutionId,
           pContext.getMessage(), pContext.getRequest(), 
           pContext.getResponse(), this, pContext.getSite());
      }

    if (isLoggingDebug () && 
        isLoggingDebugProcess (pIndividualInstances))
      logDebugProcess (pIndividualInstances,
                       "created "+pIndividualInstances.length+
                       " individual execution contexts from context "+
                       pContext);

    return instances;
  }  

  //-------------------------------------

  /**
   * @param pCollectiveInstance repository item representing
   * a collective process instance
   * @param pMessageType a type of message used by the message source and sink
   * @param pMessageBean a bean with content of a time event
   *
   * @return the newly created execution context
   */
  ProcessExecutionContextImpl createCollectiveExecutionContext
    (RepositoryItem pCollectiveInstance, String pMessageType, 
     InstanceTimerMessage pMessageBean)
    throws ProcessException
  {
    // A timer-driven collective context has no subject, request, response or site; all of them are
    // null. The timer bean takes the place of the message.
    ProcessExecutionContextImpl context = 
      new ProcessExecutionContextImpl(false, pCollectiveInstance, null,
                                      pMessageType, pMessageBean, 
                                      null, null, this, null);

    if (isLoggingDebug () && 
        isLoggingDebugProcess (pCollectiveInstance))
      logDebugProcess (pCollectiveInstance,
                       "created collective execution context "+context);
    
    return context;
  }  

  //-------------------------------------
  
  /**
   * @param pCollectiveInstance repository item representing a process instance
   *
   * @param pContext a context to be partially copied into 
   * the collective execution context
   *
   * @return the newly created execution context
   */
  ProcessExecutionContextImpl createCollectiveExecutionContext
    (RepositoryItem pCollectiveInstance, ProcessExecutionContext pContext)
    throws ProcessException
  {
    // Message, request, response and site come from pContext, but the subject is always null for a
    // collective context.
    ProcessExecutionContextImpl context = 
      new ProcessExecutionContextImpl(false, pCollectiveInstance, null,
                                      pContext.getMessageType(), 
                                      pContext.getMessage(),
                                      pContext.getRequest(),
                                      pContext.getResponse(), this,
                                      pContext.getSite());
    
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pCollectiveInstance))
      logDebugProcess (pCollectiveInstance,
                       "created collective execution context "+context);
    
    return context;
  }  

  //-------------------------------------
  // Process Instance Management
  //-------------------------------------
  
  /**
   * Returns processName property of a process instance
   *
   * @param pRepositoryItem repository item referring to a process instance
   *
   * @return processName property of the item
   */
  public static String getProcessName (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    // These static getters read required properties through the non-null lookup. Optional ones
    // such as creationTime, author, lastModifiedBy, stateMachineVersion and creatorId use
    // getPropertyValue and may see null.
    return (String) ProcessUtils.getNonNullPropertyValue
      (pRepositoryItem, "processName", String.class);
  }

  //-------------------------------------

  /**
   * Returns templateName property of an item
   *
   * @param pRepositoryItem repository item containing the templateName property
   *
   * @return templateName property of the item
   */
  public static String getTemplateName (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    return (String) ProcessUtils.getNonNullPropertyValue
      (pRepositoryItem, "templateName", String.class);
  }

  //-------------------------------------

  /**
   * Returns segmentName property of a process action item
   *
   * @param pRepositoryItem repository item referring to a process action
   *
   * @return segmentName property of the item
   */
  public static String getSegmentName (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    return (String) ProcessUtils.getNonNullPropertyValue
      (pRepositoryItem, "segmentName", String.class);
  }
    
  //-------------------------------------

  /**
   * Returns segmentNames property of a process instance
   *
   * @param pRepositoryItem repository item referring to a process instance
   *
   * @return segmentNames property of the item
   */
  public static List getSegmentNames (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    return (List) ProcessUtils.getNonNullPropertyValue
      (pRepositoryItem, "segmentNames", List.class);
  }
    
  //-------------------------------------

  /**
   * Returns processStatus property of a process instance or person
   *
   * @param pProcessInfoItem repository item containing 
   * the processStatus property
   *
   * @return processStatus property of the item
   */
  public static int getProcessStatus (RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    Integer status = (Integer) ProcessUtils.getNonNullPropertyValue
      (pProcessInfoItem, "processStatus", Integer.class);
    return status.intValue ();
  }

  //-------------------------------------

  /**
   * Returns modificationTime property of a process instance
   *
   * @param pRepositoryItem repository item referring to a process instance
   *
   * @return modificationTime property of the item
   */
  public static long getModificationTime (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    Long modificationTime = (Long) ProcessUtils.getNonNullPropertyValue
      (pRepositoryItem, "modificationTime", Long.class);
    return modificationTime.longValue ();
  }

  //-------------------------------------

  /**
   * Updates modificationTime property of a process instance
   *
   * @param pRepositoryItem repository item referring to a process instance
   *
   * @param pType name of the repository type of the process instance
   *
   * @param pModificationTime new value of modificationTime property
   */
  void setModificationTime (RepositoryItem pRepositoryItem, String pType,
                            long pModificationTime)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository ();
    Long modificationTime = new Long (pModificationTime);
    String repositoryId;

    try
      {
        // A transient item is modified in place and never written back, so the cast assumes every
        // transient instance is a MutableRepositoryItem and would throw ClassCastException
        // otherwise. A persistent one is fetched again with getItemForUpdate under pType and saved
        // by updateItem.
        boolean trans = pRepositoryItem.isTransient ();
        repositoryId = pRepositoryItem.getRepositoryId ();
        MutableRepositoryItem mutableInstance = 
          trans ? (MutableRepositoryItem) pRepositoryItem :
          repository.getItemForUpdate (repositoryId, pType);
        mutableInstance.setPropertyValue ("modificationTime",
                                          modificationTime);
        if (trans)
          return;
           
        // Only persistent items reach this point. The new value is stored by updateItem.
        ProcessUtils.updateItem (mutableInstance, repository);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Returns creationTime property of a process instance
   *
   * @param pRepositoryItem a process instance repository item
   *
   * @return creationTime property of the item
   */
  public static long getCreationTime (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    Long creationTime = (Long) ProcessUtils.getPropertyValue 
      (pRepositoryItem, "creationTime", Long.class);
    // A missing creationTime reads as 0 rather than failing.
    return (creationTime == null) ? 0 : creationTime.longValue ();
  }

  //-------------------------------------

  /**
   * Returns author property of a process object
   *
   * @param pRepositoryItem a process object repository item
   *
   * @return author property of the item
   */
  public static String getAuthor (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    // This returns null when the author property is unset.
    return (String) ProcessUtils.getPropertyValue 
      (pRepositoryItem, "author", String.class);
  }

  //-------------------------------------

  /**
   * Returns lastModifiedBy property of a PDL or template info item.
   *
   * @param pRepositoryItem a process object repository item
   *
   * @return lastModifiedBy property of the item
   */
  public static String getLastModifiedBy (RepositoryItem pRepositoryItem)
    throws ProcessException
  {
    return (String) ProcessUtils.getPropertyValue 
      (pRepositoryItem, "lastModifiedBy", String.class);
  }

  //-------------------------------------

  /**
   * Returns stateMachineVersion property of a process instance or template
   *
   * @param pProcessInfoItem repository item containing the 
   * stateMachineVersion property
   *
   * @return stateMachineVersion property of the item
   */
  public static int getStateMachineVersion (RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    Integer version = (Integer) ProcessUtils.getPropertyValue
      (pProcessInfoItem, "stateMachineVersion", Integer.class);
    // A missing stateMachineVersion reads as 1, so items that never stored a version count as
    // version 1.
    return (version == null) ? 1 : version.intValue ();
  }

  //-------------------------------------

  /**
   * Returns bytes of PDL from pdl property of a process instance or 
   * state machine definition
   *
   * @param pProcessInfoItem repository item containing 
   * the pdl property
   *
   * @return bytes of the PDL definition
   */
  public static byte[] getPDL (RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    return (byte[]) ProcessUtils.getNonNullPropertyValue
      (pProcessInfoItem, "pdl", byte[].class);
  }
  
  //-------------------------------------

  /**
   * Returns migrationStatus property of the current migration step
   *
   * @param pMigrationInfoItem repository item containing 
   * the migrationStatus property
   *
   * @return migrationStatus property of the item
   */
  public static int getMigrationStatus (RepositoryItem pMigrationInfoItem)
    throws ProcessException
  {
    Integer status = (Integer) ProcessUtils.getNonNullPropertyValue 
      (pMigrationInfoItem, "migrationStatus", Integer.class);
    return status.intValue ();
  }

  //-------------------------------------

  /**
   * Returns value of the creatorId property of a process instance 
   *
   * @param pProcessInstance repository item representing a process instance
   *
   * @return the value of creatorId property
   */
  public static String getCreatorId (RepositoryItem pProcessInstance)
    throws ProcessException
  {
	// creatorId holds the repository id of the instance this one was cloned or spawned from, and
	// is null when unset.
	String creatorId = 
      (String) ProcessUtils.getPropertyValue 
      (pProcessInstance, "creatorId", String.class);

    return creatorId;
  }

  //-------------------------------------

  /**
   * Returns true if this individual process instance was created by 
   * a recurring event; false if it wasn't or there is no capability
   * to get this information.
   *
   * @param pIndividualInstance repository item representing
   * an individual process instance
   *
   * @return whether the instance is created by a recurring event
   */
  public boolean isCreatedByRecurringEvent (RepositoryItem pIndividualInstance)
    throws ProcessException
  {
    // When the feature is switched off the property is never read, so this returns false even if
    // the item stores true.
    if (!getSetCreatedByRecurringEventProperty ())
      return false;

    Boolean created = (Boolean) 
      ProcessUtils.getPropertyValue (pIndividualInstance, "createdByRecurringEvent", 
                        Boolean.class);
    // A null flag counts as false.
    return (created == null) ? false : created.booleanValue ();
  }

  //-------------------------------------

  /**
   * Returns value of the numTransitionRetries property of a process instance,
   * or -1 if the property is not in use
   *
   * @param pProcessInstance repository item representing an individual process 
   * instance
   *
   * @return the value of numTransitionRetries property
   */
  public int getNumTransitionRetries (RepositoryItem pProcessInstance)
    throws ProcessException
  {
    // -1 marks the feature as switched off. When it is on, the value is read with the non-null
    // lookup rather than being defaulted like creationTime.
    if (!getSetNumTransitionRetriesProperty ())
      return -1;

    Integer numTransitionRetries = 
      (Integer) ProcessUtils.getNonNullPropertyValue 
      (pProcessInstance, "numTransitionRetries", Integer.class);
    return numTransitionRetries.intValue (); 
  }

  //-------------------------------------

  /**
   * Sets the numTransitionRetries property of an individual process instance 
   *
   * @param pProcessInstance repository item representing an individual process 
   * instance
   *
   * @param pType the repository type of the process instance
   *
   * @param pNumRetries the value of numTransitionRetries property
   */
  public void setNumTransitionRetries (RepositoryItem pProcessInstance, 
                                       String pType, int pNumRetries)
    throws ProcessException
  {
    // This is a no-op when the feature is switched off. The batch overloads check the same flag
    // first, so they skip the loop entirely.
    if (!getSetNumTransitionRetriesProperty ())
      return;

    MutableRepository repository = getNonNullSubjectRepository ();
    String repositoryId;
    try
      {
        boolean trans = pProcessInstance.isTransient ();
        repositoryId = pProcessInstance.getRepositoryId ();
        MutableRepositoryItem mutableInstance = 
          trans ? (MutableRepositoryItem) pProcessInstance :
          repository.getItemForUpdate (repositoryId, pType);
        mutableInstance.setPropertyValue 
          ("numTransitionRetries", NumberTable.getInteger (pNumRetries));
        if (trans)
          return;
           
        ProcessUtils.updateItem (mutableInstance, repository);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Sets the numTransitionRetries property of individual process instances
   * in the batch 
   *
   * @param pBatch an array of repository items representing individual 
   * process instances
   *
   * @param pNumRetries the value of numTransitionRetries property
   */
  public void setNumTransitionRetries (RepositoryItem[] pBatch,
                                       int pNumRetries)
    throws ProcessException
  {
    if (!getSetNumTransitionRetriesProperty ())
      return;

    // The instance type is looked up once for the whole batch and reused for every element.
    String type = getIndividualInstanceType ();

    // The batch is not atomic. If one update throws, the items before it keep their new value and
    // the rest are left untouched.
    for (int i = 0; i < pBatch.length; i ++)
      setNumTransitionRetries (pBatch[i], type, pNumRetries);
  }

  //-------------------------------------

  /**
   * Sets the numTransitionRetries property of individual process instances
   * in the batch of contexts 
   *
   * @param pContexts an array of execution contexs referring to 
   * individual process instances
   *
   * @param pNumRetries the value of numTransitionRetries property
   */
  public void setNumTransitionRetries (ProcessExecutionContext[] pContexts,
                                       int pNumRetries)
    throws ProcessException
  {
    if (!getSetNumTransitionRetriesProperty ())
      return;

    String type = getIndividualInstanceType ();

    for (int i = 0; i < pContexts.length; i ++)
      setNumTransitionRetries (pContexts[i].getProcessInstance 
                               (), type, pNumRetries);
  }

  //-------------------------------------

  /**
   * Returns subject property of an individual process instance
   *
   * @param pIndividualInstance repository item referring to
   * an individual process instance
   *
   * @return subject property of the item
   */
  public static RepositoryItem getSubject (RepositoryItem pIndividualInstance)
    throws ProcessException
  {
    RepositoryItem subject = (RepositoryItem) ProcessUtils.getNonNullPropertyValue 
      (pIndividualInstance, "subject", RepositoryItem.class);

    return subject;
  }
  
  //-------------------------------------

  /**
   * Returns state property of a process instance
   *
   * @param pProcessInstance repository item referring to a process instance
   *
   * @return state property of the item
   */
  public static String getState (RepositoryItem pProcessInstance)
    throws ProcessException
  {
    return (String) ProcessUtils.getNonNullPropertyValue 
      (pProcessInstance, "state", String.class);
  }
    
  //-------------------------------------

  /**
   * Sets the current state of a process instance
   *
   * @param pProcessInstance repository item referring to a process instance
   *
   * @param pType type of the process instance to update
   *
   * @param pStateId id of the target state
   */
  void setState (RepositoryItem pProcessInstance, String pType, 
                 String pStateId)
    throws ProcessException
  {
    if (isLoggingDebug () && isLoggingDebugProcess (pProcessInstance))
      logDebugProcess (pProcessInstance,
                       "setting the state of process instance "+
                       pProcessInstance+" to "+pStateId);
    
    // Listeners are notified before the repository write. If getItemForUpdate or updateItem then
    // throws, notifySetState has already been called for a state that was not stored.
    notifySetState (pProcessInstance, pType, pStateId);

    MutableRepository repository = getNonNullSubjectRepository ();
    String repositoryId;
    try
      {
        boolean trans = pProcessInstance.isTransient (); 
        repositoryId = pProcessInstance.getRepositoryId ();
        MutableRepositoryItem mutableInstance = 
          trans ? (MutableRepositoryItem) pProcessInstance :
          repository.getItemForUpdate (repositoryId, pType);
        mutableInstance.setPropertyValue ("state", pStateId);
        // A transient instance keeps the new state in memory only.
        if (trans)
          return;
           
        ProcessUtils.updateItem (mutableInstance, repository);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Sets the current state of an individual process instance
   *
   * @param pBatch an array of repository items referring 
   * to individual process instances
   *
   * @param pStateId id of the target state
   */
  void setBatchState (RepositoryItem[] pBatch, String pStateId)
    throws ProcessException
  {
    // getIndividualInstanceType is called once per element here, unlike in the
    // numTransitionRetries batches. A failure partway through leaves earlier states already set.
    for (int i = 0; i < pBatch.length; i++)
      setState (pBatch[i], getIndividualInstanceType (), pStateId);
  }
  
  //-------------------------------------

  /**
   * Sets the current state of an individual process instance
   *
   * @param pIndividualContexts an array of execution contexts 
   * referring to individual process instances
   *
   * @param pStateId id of the target state
   */
  void setBatchState (ProcessExecutionContext[] pIndividualContexts, 
                      String pStateId)
    throws ProcessException
  {
    for (int i = 0; i < pIndividualContexts.length; i++)
      setState (pIndividualContexts[i].getProcessInstance (), 
                getIndividualInstanceType (), pStateId);
  }

  //-------------------------------------

  /**
   * Returns migrationInfos property of a PDL info item
   *
   * @param pProcessInfoItem repository item containing 
   * the migrationInfos property
   *
   * @return migrationInfos property of the item
   */
  public static Set getMigrationInfos (RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    return (Set) ProcessUtils.getNonNullPropertyValue 
      (pProcessInfoItem, "migrationInfos", Set.class);
  }

  //-------------------------------------
  // Methods for managing individual process instances
  //-------------------------------------

  /**
   * Finds an individual process instance for the specified repository id.
   *
   * @param pRepositoryId the value used to look up the process instance
   *
   * @return a repository item representing the process instance
   */
  RepositoryItem getIndividualInstance (String pRepositoryId)
    throws ProcessException
  {
    try
      {
        MutableRepository repository = getNonNullSubjectRepository ();
        // The item is returned as found, with no null check.
        return repository.getItem (pRepositoryId, 
                                   getIndividualInstanceType ());
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Returns individual process instances associated with the specified subject
   *
   * @param pSubject repository item of a process subject
   *
   * @return a set of repository items representing individual process instances
   */
  public Set getIndividualInstances (RepositoryItem pSubject)
    throws ProcessException
  {
    // The property name is configurable through getSubjectProcessInstancesProperty rather than
    // fixed.
    return (Set) ProcessUtils.getNonNullPropertyValue
      (pSubject, getSubjectProcessInstancesProperty (), Set.class);
  }

  //-------------------------------------

  /**
   * Adds an individual process instance to a set of individual instances
   * associated with the specified subject
   *
   * @param pSubject repository item of a process subject
   * @param pIndividualInstance repository item representing 
   * an individual process instance
   *
   * @return the repository item after it is added to the individual 
   * process instances associated with the subject
   */
  RepositoryItem addIndividualInstance (RepositoryItem pSubject,
                                        MutableRepositoryItem pIndividualInstance)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository ();
    Set instances;
    try
      {
        // For a transient subject the instance is only added to the Set that
        // getIndividualInstances returned. No setPropertyValue or update follows, so this links
        // the instance only if that Set is the subject's own property value.
        if (pSubject.isTransient ())
          {
            instances = getIndividualInstances (pSubject);
            instances.add (pIndividualInstance);
            return pIndividualInstance;
          }

        // A persistent subject is re-read for update under getSubjectType, and the Set is taken
        // from that mutable copy, not from pSubject. Adding to pSubject's own Set would not reach
        // updateItem.
        MutableRepositoryItem mutableSubject = 
          repository.getItemForUpdate (pSubject.getRepositoryId (), 
                                       getSubjectType ());
        instances = getIndividualInstances (mutableSubject);
        instances.add (pIndividualInstance);
        ProcessUtils.updateItem (mutableSubject, repository);

        // Returns the instance that was passed in, so clone and spawn callers get the item they
        // built.
        return pIndividualInstance;
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Removes an individual process instance from a set of individual instances
   * associated with the specified subject
   *
   * @param pIndividualInstance repository item representing 
   * an individual process instance
   */
  void deleteIndividualInstance (RepositoryItem pIndividualInstance)
    throws ProcessException
  {
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pIndividualInstance))
      logDebugProcess (pIndividualInstance,
                       "deleting process instance "+pIndividualInstance);

    MutableRepository repository = getNonNullSubjectRepository ();
    Set instances;
    try
      {
        // The subject is found through the instance's subject property, so an instance whose
        // subject is unset cannot be unlinked.
        RepositoryItem subject = getSubject (pIndividualInstance);

        boolean trans = subject.isTransient ();
        MutableRepositoryItem mutableSubject = 
          trans ? (MutableRepositoryItem) subject :
          repository.getItemForUpdate (subject.getRepositoryId (), 
                                       getSubjectType ());
        instances = getIndividualInstances (mutableSubject);
        // Set.remove returns false when the instance is not in the subject's set. The method then
        // throws with the instance id and the subject, and nothing is written back.
        if (!instances.remove (pIndividualInstance))
          throw new ProcessException
            (ResourceUtils.getMsgResource 
             ("processManagerServiceCantRemoveInstance", "atg.process.ProcessResources", 
              sResourceBundle, 
              new Object[] {
                pIndividualInstance.getRepositoryId (), 
                  subject
                  }
              ));

        if (trans)
          return;
           
        ProcessUtils.updateItem (mutableSubject, repository);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Deletes the specified array of instances
   * 
   * @param pBatch an array of repository items referring 
   * to individual process instances
   */
  void deleteBatch (RepositoryItem[] pBatch)
    throws ProcessException
  {
    // Deletion stops at the first instance that throws. The earlier instances stay removed from
    // their subjects.
    for (int i = 0; i < pBatch.length; i++)
      deleteIndividualInstance (pBatch[i]);
  }

  //-------------------------------------

  /**
   * Deletes the specified array of instances
   * 
   * @param pIndividualInstances an array of execution contexts 
   * referring to individual process instances
   */
  void deleteBatch (ProcessExecutionContext[] pIndividualInstances)
    throws ProcessException
  {
    for (int i = 0; i < pIndividualInstances.length; i++)
      deleteIndividualInstance 
        (pIndividualInstances[i].getProcessInstance ());
  }

  //-------------------------------------
  // Methods for managing collective process instances
  //-------------------------------------

  /**
   * Finds a collective process instance for the specified repository id.
   *
   * @param pRepositoryId the value used to look up the process instance
   *
   * @return a repository item representing the process instance
   */
  RepositoryItem getCollectiveInstance (String pRepositoryId)
    throws ProcessException
  {
    try
      {
        MutableRepository repository = getNonNullSubjectRepository ();
        return repository.getItem (pRepositoryId, 
                                   getCollectiveInstanceType ());
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Removes a collective process instance from the repository
   *
   * @param pCollectiveInstance a repository item referring to 
   * a collective process instance
   */
  void deleteCollectiveInstance (RepositoryItem pCollectiveInstance)
    throws ProcessException
  {
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pCollectiveInstance))
      logDebugProcess (pCollectiveInstance,
                       "deleting process instance "+pCollectiveInstance);
    
    MutableRepository repository = getNonNullSubjectRepository ();
    try
      {
        // Collective instances are removed from the repository by id and type. Individual
        // instances are only unlinked from their subject's instance set in
        // deleteIndividualInstance.
        repository.removeItem 
          (pCollectiveInstance.getRepositoryId (), 
           getCollectiveInstanceType ());
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Removes the collective process instances of the specified process
   * found by modification time and segment names
   *
   * @param pProcessName name of the process to remove
   * collective process instances of
   *
   * @param pModificationTime the criterion to find the
   * collective process instances
   *
   * @param pSegmentNames a list of segments
   */
  void deleteCollectiveInstances (String pProcessName, 
                                  long pModificationTime, List pSegmentNames)
    throws ProcessException
  {
    // A null result is treated the same as an empty one, so nothing is deleted.
    RepositoryItem[] orphaned = findCollectiveInstances 
      (pProcessName, pModificationTime, pSegmentNames);

    if (orphaned != null)
      {
        for (int i = 0; i < orphaned.length; i ++)
          deleteCollectiveInstance (orphaned[i]);
      }
  }
  
  //-------------------------------------
  
  /**
   * Creates a copy of an individual process instance.  The basic sequence of
   * steps are as follows:
   *   - create a item in the individual instance type.
   *   - copy the cloneable properties from the previous instance.
   *   - set the creator id property to that of the previous instance
   *   - sets createdByRecurringEvent property if asked
   *   - add the item to the subject instances
   *
   * @param pIndividualInstance repository item 
   * referring to an individual process instance
   * @param pRecurringEvent whether the instance is repeatable timed event
   *
   * @return a repository item representing a new instance
   */
  RepositoryItem cloneIndividualInstance (RepositoryItem pIndividualInstance,
                                          boolean pRecurringEvent)
    throws ProcessException
  {
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pIndividualInstance))
      logDebugProcess (pIndividualInstance,
                       "cloning process instance "+pIndividualInstance);
    
    MutableRepository repository = getNonNullSubjectRepository ();
    try
      {
        // The new item is never passed to addItem here. It is only linked into the subject's
        // instance set by addIndividualInstance, unlike cloneCollectiveInstance, which calls
        // addItem itself.
        MutableRepositoryItem clone = 
          repository.createItem (getIndividualInstanceType ());

        //get cloneable properties from original
        for (int i = 0; i < INDIVIDUAL_CLONE_PROPERTIES.length; i++)
          copyProcessInstancePropertyValue (pIndividualInstance, clone, 
                                            INDIVIDUAL_CLONE_PROPERTIES[i]);

        // Set creator id
        clone.setPropertyValue ("creatorId", 
                                pIndividualInstance.getRepositoryId ());

        // if it's a repeated timed event
        if (pRecurringEvent && getSetCreatedByRecurringEventProperty ())
          clone.setPropertyValue ("createdByRecurringEvent", Boolean.TRUE);
        
        // The clone is attached to the same subject as the original, read from the original's
        // subject property.
        RepositoryItem subject = getSubject (pIndividualInstance);

        return addIndividualInstance (subject, clone);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Creates a copy of a batch of individual process instances.
   *
   * @param pBatch array of repository items referring 
   * to prevoius individual process instances
   * @param pRecurringEvent whether the instance is repeatable timed event
   *
   * @return an array of repository items representing new instances
   */
  RepositoryItem[] cloneBatch (RepositoryItem[] pBatch, boolean pRecurringEvent)
    throws ProcessException
  {
    // Clones line up index by index with pBatch. A failure stops the loop, and the clones made
    // before it are not undone.
    RepositoryItem[] clones = new RepositoryItem[pBatch.length];
    for (int i = 0; i < pBatch.length; i ++)
      clones[i] = cloneIndividualInstance (pBatch[i], pRecurringEvent);

    return clones;
  }

  //-------------------------------------

  /**
   * Creates a copy of a collective process instance. The basic sequence of
   * steps are as follows:
   *   - create a item in the collective instance type.
   *   - copy the cloneable properties from the previous instance.
   *   - set the creator id property to that of the previous instance
   *   - add the repository item to repository
   *
   * @param pCollectiveInstance repository item 
   * representing a collective instance
   *
   * @return a repository item representing a new instance
   */
  RepositoryItem cloneCollectiveInstance (RepositoryItem pCollectiveInstance)
    throws ProcessException
  {
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pCollectiveInstance))
      logDebugProcess (pCollectiveInstance,
                       "cloning process instance "+pCollectiveInstance);
    
    MutableRepository repository = getNonNullSubjectRepository ();
    try
      {
        
        MutableRepositoryItem clone = 
          repository.createItem (getCollectiveInstanceType ());

        // Copy cloneable properties from original.
        for (int i = 0; i < COLLECTIVE_CLONE_PROPERTIES.length; i++)
          copyProcessInstancePropertyValue (pCollectiveInstance, clone, 
                                            COLLECTIVE_CLONE_PROPERTIES[i]);
        
        // Set creator id.
        clone.setPropertyValue ("creatorId", 
                                pCollectiveInstance.getRepositoryId ());

        // The item returned by addItem is handed back rather than the transient clone, so callers
        // get the stored item.
        return repository.addItem (clone);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }
  
  //-------------------------------------
  
  /**
   * Spawns an individual process instance(s) from a collective instance.
   * The basic sequence of
   * steps are as follows:
   *   - create a item in the individual instance type.
   *   - copy the cloneable properties from the collective instance.
   *   - set the creator id property to that of the collective instance
   *   - set createdByRecurringEvent property if it is asked
   *   - sets subject for the individual instance
   *   - add the item to the subject instances
   *
   * @param pCollectiveInstance repository item representing 
   * the collective instance that the indvidual instance is spawned from
   * @param pSubject subject for that individual instance
   * @param pRecurringEvent whether the instance is repeatable timed event
   *
   * @return an individual process instance to be spawned from 
   * a collective process instance
   */
  RepositoryItem spawnIndividualInstance (RepositoryItem pCollectiveInstance,
                                          RepositoryItem pSubject,
                                          boolean pRecurringEvent)
    throws ProcessException
  {
    // A null state leaves the state property as copied by COLLECTIVE_CLONE_PROPERTIES.
    return spawnIndividualInstance (pCollectiveInstance, pSubject, 
                                    pRecurringEvent, null);
  }

  //-------------------------------------
  
  /**
   * Spawns an individual process instance(s) from a collective instance.
   * The basic sequence of
   * steps are as follows:
   *   - create a item in the individual instance type.
   *   - copy the cloneable properties from the collective instance.
   *   - if given, set the value of state property for the individual instance
   *   - set the creator id property to that of the collective instance
   *   - set createdByRecurringEvent property if it is asked
   *   - sets subject for the individual instance
   *   - add the item to the subject instances
   *
   * @param pCollectiveInstance repository item representing 
   * the collective instance that the indvidual instance is spawned from
   * @param pSubject subject for that individual instance
   * @param pRecurringEvent whether the instance is repeatable timed event
   * @param pState state of an individual instance to be spawned from
   * the collective instance
   *
   * @return an individual process instance to be spawned from 
   * a collective process instance
   */
  RepositoryItem spawnIndividualInstance (RepositoryItem pCollectiveInstance,
                                          RepositoryItem pSubject,
                                          boolean pRecurringEvent, String pState)
    throws ProcessException
  {
    if (isLoggingDebug () && 
        isLoggingDebugProcess (pCollectiveInstance))
      logDebugProcess (pCollectiveInstance,
                       "spawning an individual process instance from parent "+
                       "instance "+pCollectiveInstance+" for subject "+ 
                       pSubject);
    
    MutableRepository repository = getNonNullSubjectRepository ();
    try
      {
        // The state and subject are set after the clone properties are copied, so they override
        // any value copied from the collective instance under the same name.
        MutableRepositoryItem individualInstance = 
          repository.createItem (getIndividualInstanceType ());

        //get cloneable properties from collective instance
        for (int i = 0; i < COLLECTIVE_CLONE_PROPERTIES.length; i++)
          copyProcessInstancePropertyValue (pCollectiveInstance, 
                                            individualInstance, 
                                            COLLECTIVE_CLONE_PROPERTIES[i]);
        
        // if state is given, set it
        if (pState != null)
          individualInstance.setPropertyValue ("state", pState);
        
        // set subject
        individualInstance.setPropertyValue ("subject", pSubject);
        
        // Set creator id
        individualInstance.setPropertyValue
          ("creatorId", pCollectiveInstance.getRepositoryId ());

        // if it's a repeated timed event
        if (pRecurringEvent && getSetCreatedByRecurringEventProperty ())
          individualInstance.setPropertyValue ("createdByRecurringEvent", 
                               Boolean.TRUE);
        
        // Links the new instance into pSubject's own instance set, matching the subject property
        // set above.
        return addIndividualInstance (pSubject, individualInstance);
      }
    catch (RepositoryException e)
      {
        throw new ProcessException (e);
      }
  }

  //-------------------------------------

  /**
   * Spawns a batch of individual process instances for each subject 
   * in the batch
   *
   * @param pCollectiveInstance repository item representing 
   * the collective instance that the indvidual instance is spawned from
   * @param pSubjects an array of subjects
   * @param pRecurringEvent whether the instance is repeatable timed event
   *
   * @return an array of individual process instances to be spawned 
   * from a collective process instance
   */
  RepositoryItem[] spawnBatch (RepositoryItem pCollectiveInstance, 
                               RepositoryItem[] pSubjects, 
                               boolean pRecurringEvent)
    throws ProcessException
  {
    // Passes a null state, so spawned instances keep the state copied from the collective
    // instance.
    return spawnBatch (pCollectiveInstance, pSubjects, pRecurringEvent, null);
  }
  
  //-------------------------------------
  
  /**
   * Spawns a batch of individual process instances for each subject 
   * in the batch
   *
   * @param pCollectiveInstance repository item representing 
   * the collective instance that the indvidual instance is spawned from
   * @param pSubjects an array of subjects
   * @param pRecurringEvent whether the instance is repeatable timed event
   * @param pState state of the individual instances to be spawned 
   * from the collective instance; can be null
   *
   * @return an array of individual process instances to be spawned 
   * from a collective process instance
   */
  RepositoryItem[] spawnBatch (RepositoryItem pCollectiveInstance, 
                               RepositoryItem[] pSubjects, 
                               boolean pRecurringEvent, String pState)
    throws ProcessException
  {
    // There is one spawned instance per subject, in the same order. An empty subject array returns
    // an empty array and touches no repository.
    RepositoryItem[] instances = new RepositoryItem[pSubjects.length];

    for (int i = 0; i < pSubjects.length; i++)
      instances[i] = spawnIndividualInstance (pCollectiveInstance, 
                                              pSubjects[i], pRecurringEvent, 
                                              pState);

    return instances;
  }

  //-------------------------------------

}
