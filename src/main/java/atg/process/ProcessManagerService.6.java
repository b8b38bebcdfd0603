package atg.process;

import atg.core.util.Queue;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Keeps the process and template infos, a work queue drained by a single worker thread, and one
 * synchronization per transaction. Readers take the processes or templates read lock, and updates
 * take the write lock.
 */
public class ProcessManagerService
  extends GenericService
  implements ProcessService, MessageSink, MessageSource, Schedulable,
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants,
             ActionConstants
{
  //-------------------------------------
  // class variables
  //-------------------------------------

  /**  Our resources string for error logging */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle("atg.process.ProcessResources",
			     LangLicense.getLicensedDefault());

  //-------------------------------------
  // instance variables
  //-------------------------------------
  
  /** Map containing ProcessInfo structures for all processes this PM knows about */
  Map mProcessInfos      = new HashMap();
  /** Map containing TemplateInfo structures for all templates this PM knows about */
  Map mTemplateInfos     = new HashMap();
  /**  Work queue for transaction synchronization requests */
  Queue mPendingWorkQueue = new Queue();
  /**  Pending work thread */
  PendingWorkThread mPendingWorkThread = null;
  /**  Indicate whether this service has started its pending work thread */
  boolean mPendingWorkThreadStarted = false;
  /**  Map transaction to ProcessSynchronizations */
  Map mProcessSynchronizations = new HashMap();

  /**
   * When false, updateProcess and updateTemplate return true without doing anything.
   */
  boolean mEnabled = true;
//-------------------------------------
// Queue methods
//-------------------------------------

  //-------------------------------------
  /**
   * queues the specified pending operation with the work thread
   *
   * @param pPendingOperation the pending operation to be queued
   **/
  void queuePendingOperation(PendingOperation pPendingOperation)
  {
    // enqueue work item
    mPendingWorkQueue.put(pPendingOperation);
    if (isLoggingDebug())
      logDebug("queued pending operation " + pPendingOperation +
	       ", queue size = " + mPendingWorkQueue.size());

    // The item is queued before the thread is started, so the thread finds it on its first fetch.
    // The thread is created lazily, on the first queued operation.
    if (!mPendingWorkThreadStarted) {
      mPendingWorkThread = new PendingWorkThread(this);
      mPendingWorkThread.start();
      mPendingWorkThreadStarted = true;
    }
    else {
      // Reached only after the first thread was started. A dead thread is replaced, and the item
      // already put on the queue stays there for the new thread. The started flag is left true.
      if (mPendingWorkThread == null || !mPendingWorkThread.isAlive()) {
	if (isLoggingError())
	  logError((ResourceUtils.getMsgResource("processManagerServicePendingWorkThreadDead", "atg.process.ProcessResources", sResourceBundle)));

        // the work thread died, so create a new one
	mPendingWorkThread = new PendingWorkThread(this);
	mPendingWorkThread.start();
      }
    }
  }

  //-------------------------------------
  /**
   * PendingWorkThread calls this method to get the next work item.
   *
   * @return the pending operation to be processed
   **/
  PendingOperation nextPendingOperation()
  {
    // Called from the work thread to fetch its next item.
    PendingOperation op = (PendingOperation)mPendingWorkQueue.get();
    if (isLoggingDebug())
      logDebug("de-queued pending operation " + op +
	       ", queue size = " + mPendingWorkQueue.size());
    return op;
  }

//-------------------------------------
// synchronization methods
//-------------------------------------

  //-------------------------------------
  /**
   * Get-or-create a process change synchronization for the given transaction.
   * If no ProcessSynchronization exists for the given transaction, create a
   * a new one and return the synchronization.
   * 
   * @param pTransaction the transaction for which a process synchronization is
   *   to be returned
   * @exception ProcessException if the synchronization could not be
   *   created
   **/
  ProcessSynchronization registerSynchronization(Transaction pTransaction) throws ProcessException
  {
    ProcessSynchronization synch = null;
    // Lookup and creation happen under the map's lock, so concurrent callers in the same
    // transaction share one synchronization instead of creating two.
    synchronized (mProcessSynchronizations) {
      synch = (ProcessSynchronization)mProcessSynchronizations.get(pTransaction);
      if (synch == null) {
	synch = new ProcessSynchronization(pTransaction, this);
	mProcessSynchronizations.put(pTransaction, synch);
      }
    }
    return synch;
  }

  //-------------------------------------
  /**
   * Removes the entry in mProcessSynchronizations that corresponds to the
   * specified transaction.
   * 
   * @param pTransaction - a javax.transaction.Transaction object
   **/
  void unregisterSynchronization(Transaction pTransaction)
  {
    // After removal, a later registration for the same transaction creates a fresh
    // synchronization.
    synchronized (mProcessSynchronizations) {
      mProcessSynchronizations.remove(pTransaction);
    }
  }
  
  //-------------------------------------
  /**
   * Register the specified pending opertion with the synchronization
   * for the current transaction.
   * <P>
   * If there is no synchronization for the current transaction, one
   * will be created.
   *
   * @param pPendingOperation the pending operation to be registered
   * @exception ProcessException if the pending operation could not be
   *   registered
   **/
  protected void registerPendingOperation(PendingOperation pPendingOperation)
    throws ProcessException
  {
    // The operation is attached to the current transaction's synchronization instead of being
    // queued directly.
    TransactionManager tm = getNonNullTransactionManager();
    Transaction transaction = getCurrentTransaction(tm);
    ProcessSynchronization synch = registerSynchronization(transaction);

    synch.addPendingOperation(pPendingOperation);

    if (isLoggingDebug())
      logDebug("registered pending operation " + pPendingOperation +
	       " with synchronization " + synch);
  }

//-------------------------------------
// ProcessService information methods
//-------------------------------------

  //-------------------------------------
  /**
   * Returns a String array containing the names of all processes known to
   * this service. If there are no processes, it returns null.
   *
   * @return names of all processes
   **/
  public String[] getAllProcessNames()
  {
    boolean locked = false;
    try
    {
      // locked is true only if the lock was acquired, so the finally block releases it only then.
      locked = acquireProcessesReadLock();

      Set processNames = mProcessInfos.keySet();
      // An empty map yields null, not an empty array, so callers must check for null.
      if (processNames == null || processNames.size() == 0)
	return null;
      return (String[])processNames.toArray(new String[0]);
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return null;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns a String array containing the names of all processes with the
   * specified status. If there are no processes with the specified status,
   * it returns null.
   *
   * @param pStatus the desired process status (1 = disabled, 2 = running)
   * @return names of all processes with the specified status
   **/
  public String[] getAllProcessNames(int pStatus)
  {
    // Any value other than 1 or 2, including 0, returns null without taking the lock.
    if (pStatus != 2 && pStatus != 1)
      return null;

    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      Set processNames = mProcessInfos.keySet();
      if (processNames == null || processNames.size() == 0)
	return null;

      List filtered = null;
      for (Iterator iter = processNames.iterator(); iter.hasNext(); ) {
	String processName = (String)iter.next(); 
	// The read lock is already held by this method, so the inner lookup is told not to acquire it
	// again.
	if (getProcessStatus(processName, false) == pStatus) {
	  if (filtered == null)
	    filtered = new ArrayList();
	  filtered.add(processName);
	}
      }
      // No process matched the status, so the result is null rather than an empty array.
      if (filtered == null)
	return null;
      return (String[])filtered.toArray(new String[0]);
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return null;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the status of the specified process: unregistered (0),
   * disabled (1), or running (2).
   *
   * @param pProcessName the name of the process whose status is to be returned
   * @return the process status, or 0 (unregistered) if the process does not exist
   **/
  public int getProcessStatus(String pProcessName)
  {
    try
    {
      return getProcessStatus(pProcessName, true);
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      // A lock failure is reported as 0, the same value as an unregistered process.
      return 0;
    }
  }

  //-------------------------------------
  /**
   * Returns the status of the specified process: unregistered (0),
   * disabled (1), or running (2).
   *
   * @param pProcessName the name of the process whose status is to be returned
   * @param pAcquireReadLock indicates whether the ProcessInfos read lock
   *   should be acquired by this method
   * @return the process status, or 0 (unregistered) if the process does not exist
   * @exception ProcessException if the ProcessInfos read lock was requested
   *   but couldn't be acquired
   **/
  int getProcessStatus(String pProcessName, boolean pAcquireReadLock) throws ProcessException
  {
    boolean locked = false;
    try
    {
      if (pAcquireReadLock)
	locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      if (processInfo == null)
	return 0;
      return processInfo.getProcessStatus();
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }
  
  //-------------------------------------
  /**
   * Returns the specified process status as a String (see {@link #getProcessStatus})
   *
   * @param pStatus the process status
   * @return the process status string
   * @exception IllegalArgumentException if the specified integer does not correspond
   *   to a valid process status
   **/
  static String getProcessStatusString(int pStatus)
  {
    switch (pStatus)
    {
    case 0:
      return "unregistered";
    case 1:
      return "disabled";
    case 2:
      return "running";
    }

    // bad pStatus :
    Object[] args = { new Integer(pStatus) };
    // Only 0, 1 and 2 are valid. Any other value throws IllegalArgumentException.
    throw new IllegalArgumentException((ResourceUtils.getMsgResource("processManagerServiceInvalidProcessStatus", "atg.process.ProcessResources", sResourceBundle, args)));
  }

  //-------------------------------------
  /**
   * Returns the status of the specified process as a String (see {@link #getProcessStatus})
   *
   * @param pProcessName the process whose status is to be returned
   * @return the process status string
   **/
  String getProcessStatusString(String pProcessName)
  {
    try
    {
      // No lock is taken here, so the map read relies on the caller to hold the processes read
      // lock.
      return getProcessStatusString(getProcessStatus(pProcessName, false));
    }
    catch (ProcessException e)
    {
      return null;
    }
  }

  //-------------------------------------
  /**
   * Returns the last modification time of the specified process. Returns
   * -1 if the process does not exist.
   *
   * @param pProcessName the name of the process whose modification time is to be
   *   returned
   * @return the process modification time, or -1 if the process was not found
   **/
  public long getProcessModificationTime(String pProcessName)
  {
    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      // -1 is returned both for a missing process and for a lock failure, so callers cannot tell
      // the two apart.
      if (processInfo == null)
	return -1;
      return processInfo.getPDLModificationTime();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return -1;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the last modification time of the specified template. Returns
   * -1 if the template does not exist.
   *
   * @param pTemplateName the name of the template whose modification time is to be
   *   returned
   * @return the template modification time, or -1 if the template was not found
   **/
  public long getTemplateModificationTime(String pTemplateName)
  {
    boolean locked = false;
    try
    {
      locked = acquireTemplatesReadLock();

      TemplateInfo templateInfo = (TemplateInfo)mTemplateInfos.get(pTemplateName);
      // -1 covers both a missing template and a lock failure.
      if (templateInfo == null)
	return -1;
      return templateInfo.getModificationTime();
    }
    catch (ProcessException exc)
    {
      if (isLoggingError())
	logError(exc);
      return -1;
    }
    finally
    {
      if (locked)
	releaseTemplatesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the creation time of the specified process. Returns
   * -1 if the process does not exist.
   *
   * @param pProcessName the name of the process whose creation time is to be
   *   returned
   * @return the process creation time, or -1 if the process was not found
   **/
  public long getProcessCreationTime(String pProcessName)
  {
    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      if (processInfo == null)
	return -1;
      return processInfo.getCreationTime();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return -1;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the creation time of the specified template. Returns
   * -1 if the template does not exist.
   *
   * @param pTemplateName the name of the template whose creation time is to be
   *   returned
   * @return the template creation time, or -1 if the template was not found
   **/
  public long getTemplateCreationTime(String pTemplateName)
  {
    boolean locked = false;
    try
    {
      locked = acquireTemplatesReadLock();

      TemplateInfo templateInfo = (TemplateInfo)mTemplateInfos.get(pTemplateName);
      if (templateInfo == null)
	return -1;
      return templateInfo.getCreationTime();
    }
    catch (ProcessException exc)
    {
      if (isLoggingError())
	logError(exc);
      return -1;
    }
    finally
    {
      if (locked)
	releaseTemplatesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the author of the specified process. Returns
   * null if the process does not exist.
   *
   * @param pProcessName the name of the process whose author is to be returned
   * @return the process author, or null if the process was not found
   **/
  public String getProcessAuthor(String pProcessName)
  {
    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      if (processInfo == null)
	return null;
      return processInfo.getAuthor();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return null;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the author of the specified template. Returns
   * null if the template does not exist.
   *
   * @param pTemplateName the name of the template whose author is to be returned
   * @return the template author, or null if the template was not found
   **/
  public String getTemplateAuthor(String pTemplateName)
  {
    boolean locked = false;
    try
    {
      locked = acquireTemplatesReadLock();

      TemplateInfo templateInfo = (TemplateInfo)mTemplateInfos.get(pTemplateName);
      if (templateInfo == null)
	return null;
      return templateInfo.getAuthor();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return null;
    }
    finally
    {
      if (locked)
	releaseTemplatesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the last modified by info of the specified process. Returns
   * null if the process does not exist.
   *
   * @param pProcessName the name of the process whose modified by info is
   *   to be returned
   * @return the process modified by info, or null if the process was not found
   **/
  public String getProcessLastModifiedBy(String pProcessName)
  {
    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      if (processInfo == null)
	return null;
      return processInfo.getLastModifiedBy();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return null;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the last modified by info of the specified template. Returns
   * null if the template does not exist.
   *
   * @param pTemplateName the name of the template whose modified by info is
   *   to be returned
   * @return the template modified by info, or null if the template was not found
   **/
  public String getTemplateLastModifiedBy(String pTemplateName)
  {
    boolean locked = false;
    try
    {
      locked = acquireTemplatesReadLock();

      TemplateInfo templateInfo = (TemplateInfo)mTemplateInfos.get(pTemplateName);
      if (templateInfo == null)
	return null;
      return templateInfo.getLastModifiedBy();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return null;
    }
    finally
    {
      if (locked)
	releaseTemplatesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the state machine version of the specified process. Returns
   * -1 if the process does not exist.
   *
   * @param pProcessName the name of the process whose state machine version is
   *   to be returned
   * @return the process state machine version, or -1 if the process was not found
   **/
  public int getStateMachineVersion(String pProcessName)
  {
    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      if (processInfo == null)
	return -1;
      return processInfo.getStateMachineVersion();
    }
    catch (ProcessException e)
    {
      if (isLoggingError())
	logError(e);
      return -1;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

  //-------------------------------------
  /**
   * Returns the in-memory representation of the specified process.
   * <P>
   * Returns null if the process does not exist or its information could
   * not be read.
   *
   * @param pProcessName the name of the process to be returned
   * @return an in-memory representation of the specified process
   **/
  public atg.process.definition.Process getProcessDefinition(String pProcessName)
  {
    boolean locked = false;
    try
    {
      locked = acquireProcessesReadLock();

      ProcessInfo processInfo = (ProcessInfo)mProcessInfos.get(pProcessName);
      if (processInfo == null)
	return null;
      return processInfo.getProcess();
    }
    catch (ProcessException e1)
    {
      if (isLoggingError())
	logError(e1);
      return null;
    }
    finally
    {
      if (locked)
	releaseProcessesReadLock();
    }
  }

//-------------------------------------
// process and template update methods
//-------------------------------------

  //-------------------------------------
  /**
   * Compares a potentially modified process definition registered with the repository with the
   * definition currently in use by this process manager service, and applies any change.
   * <P>
   * In edit-only mode, or when this service is disabled, nothing is done and true is returned.
   * Otherwise the update is done globally on the process editor server and individually
   * elsewhere.
   *
   * @param pProcessName the name of the process to be modified
   * @return true if the process was updated
   * @exception ProcessException if the process contains any errors
   **/
  public boolean updateProcess(String pProcessName) throws ProcessException
  {
    // Edit-only mode or a disabled service reports success without reading the registry or
    // changing anything.
    if (isEditOnlyMode() || !mEnabled)
      return true;

    // Passing true makes the called method take the write lock itself.
    if (isProcessEditorServer())
      return updateProcessGlobal(pProcessName, true);
    else
      return updateProcessIndividual(pProcessName, true);
  }

  //-------------------------------------
  /**
   * Compares a potentially modified template definition registered with the repository with the
   * definition currently in use by this process manager service, and applies any change.
   * <P>
   * In edit-only mode, or when this service is disabled, nothing is done and true is returned.
   * Otherwise the update is done globally on the process editor server and individually
   * elsewhere.
   *
   * @param pTemplateName the name of the template to be modified
   * @return true if the template was updated
   * @exception ProcessException if the template contains any errors
   **/
  public boolean updateTemplate(String pTemplateName) throws ProcessException
  {
    // Same short-circuit as updateProcess. Returning true here does not mean anything was applied.
    if (isEditOnlyMode() || !mEnabled)
      return true;

    if (isProcessEditorServer())
      return updateTemplateGlobal(pTemplateName, true);
    else
      return updateTemplateIndividual(pTemplateName, true);
  }

  //-------------------------------------
  /**
   * Compares a potentially modified process definition registered with the repository with the
   * definition currently in use by this process manager service. If the process has been added,
   * removed or modified (PDL modification time or enabled status), the change is applied and
   * true is returned. Otherwise false is returned; a process that has not been initialized yet
   * is initialized with the registered definition.
   * <P>
   * If the registered process can not be read, the existing process is marked as having errors.
   *
   * @param pProcessName the name of the process to be modified
   * @param pIndividualUpdate whether this is an individual update; if so the processes
   *   write lock is acquired by this method
   * @return true if the process was updated
   * @exception ProcessException if the process contains any errors
   **/
  boolean updateProcessGlobal(String pProcessName, boolean pIndividualUpdate)
    throws ProcessException
  {
    boolean locked = false;
    try
    {
      // When pIndividualUpdate is false, the caller must already hold the processes write lock.
      // Only a lock taken here is released in the finally block.
      if (pIndividualUpdate)
	locked = acquireProcessesWriteLock();

      ProcessInfo oldProcessInfo = (ProcessInfo)mProcessInfos.get(pProcessName);

      atg.process.definition.Process newProcess = null;
      try {
	newProcess = getProcessFromRegistry(pProcessName);

	// When this returns false the method exits with false, and the error flag and process info are
	// left as they were.
	if (!shouldExecuteProcess(newProcess, oldProcessInfo, pProcessName))
	  return false;
      }
      catch (ProcessException e1) {
	// A failed registry read marks an existing process as having errors and rethrows. A process
	// that has no info yet gets no mark, and nothing is added.
	if (oldProcessInfo != null)
	  oldProcessInfo.setHasErrors(true);
	throw e1;
      }

      // we've either got a new process or changes to an old one
      if (oldProcessInfo != null)
	oldProcessInfo.setHasErrors(false);

      // The error flag has already been cleared at this point, once the registry read succeeded,
      // and before any add, remove or modify is applied.
      if (oldProcessInfo == null) {
	// no old process, maybe a new process has been added
	if (newProcess != null) {
	  addProcessGlobal(pProcessName, newProcess, pIndividualUpdate);
	  // addProcessGlobal handles all logging
	  return true;
	}
	else {
	  if (isLoggingDebug() && isLoggingDebugUpdates())
	    logDebugUpdate("process " + pProcessName + " is up to date");
	  return false;
	}
      }
      else if (newProcess == null) {
	// process has been removed :
	removeProcessGlobal(pProcessName, oldProcessInfo, pIndividualUpdate);
	return true;
      }
      else {
	// check process for modifications :
	long oldPDLModificationTime = oldProcessInfo.getPDLModificationTime();
	// Any difference in modification time, earlier or later, is treated as a modification.
	long newPDLModificationTime = newProcess.getModificationTime();
	// check to see if the process has been modified
	if (oldPDLModificationTime != newPDLModificationTime) {
	  modifyProcessGlobal(pProcessName, oldProcessInfo, newProcess,
			      pIndividualUpdate);
	  return true;
	}
	else {
	  // check to see if enabled/disabled status has changed
	  // (2 = running, 1 = disabled)
	  int oldStatus = oldProcessInfo.getProcessStatus();
	  // Enabled maps to 2 (running) and disabled to 1. A status change alone triggers a modify,
	  // even when the PDL time is the same.
	  int newStatus = newProcess.isEnabled() ? 2 : 1;
	  if (oldStatus != newStatus) {
	    modifyProcessGlobal(pProcessName, oldProcessInfo, newProcess,
				pIndividualUpdate);
	    return true;
	  }

	  // set the process in the process info, but don't bother truly
	  // "modifying" since nothing has changed
	  
	  if (isLoggingDebug() && isLoggingDebugUpdates())
	    logDebugUpdate("process " + pProcessName + " is up to date");

	  // The times and status match, but this info has no process object yet. The definition is
	  // attached here, and the method still returns false, because only a real change counts as an
	  // update.
	  if (oldProcessInfo.getProcess() == null) {
	    if (isLoggingDebug() && isLoggingDebugProcess(pProcessName))
	      logDebugProcess(pProcessName, "initializing unchanged process");

	    TransactionManager tm = getNonNullTransactionManager();

	    TransactionDemarcation td = new TransactionDemarcation();
	    try {
	      // Attachment and segment registration are demarcated first, and post-initialization and
	      // the listener event second. If registration throws, post-initialization and the event
	      // never run.
	      td.begin(tm, 4);
	      
	      oldProcessInfo.setProcess(newProcess);
	      // Only running processes (status 2) get their segments registered. A disabled process
	      // only has its definition attached.
	      if (newStatus == 2) {
		try {
		  registerProcessSegments(oldProcessInfo, newProcess,
					  pIndividualUpdate);
		}
		catch (ProcessException e1) {
		  // Registration failed part way, so the segments already registered are undone and the
		  // process object is cleared. Because the modification time and status are still
		  // unchanged, the next update of this process takes the uninitialized branch again and
		  // retries the initialization.
		  unregisterProcessSegments(oldProcessInfo);
		  oldProcessInfo.setProcess(null);
		  oldProcessInfo.setHasErrors(true);
		  throw e1;
		}
	      }
	    }
	    catch (TransactionDemarcationException e) {
	      throw new ProcessException(e);
	    }
	    finally {
	      try {
		// Failures from end() are swallowed, so an exception thrown earlier in the block is the
		// one that propagates.
		td.end();
	      }
	      catch (TransactionDemarcationException e) {}
	    }

	    td = new TransactionDemarcation();
	    try {
	      td.begin(tm, 4);

	      // Post-initialization runs before listeners are notified of the update.
	      postInitializeProcessGlobal(oldProcessInfo);

	      // notify listeners that the process has been updated
	      sendProcessUpdateEvent
		(pProcessName, 4, newProcess.getAttributes());
	    }
	    catch (TransactionDemarcationException e) {
	      throw new ProcessException(e);
	    }
	    finally {
	      try {
		// Failures from end() are swallowed here too.
		td.end();
	      }
	      catch (TransactionDemarcationException e) {}
	    }
	  }
	  // Returns false even if initialization happened above.
	  return false;
	}
      }
    }
    finally
    {
      if (locked)
	releaseProcessesWriteLock();
    }
  }

  //-------------------------------------
  /**
   * Compares a potentially modified template definition registered with the repository with the
   * definition currently in use by this process manager service. If the template has been added,
   * removed or modified, the change is applied and true is returned. Otherwise false is
   * returned; a template that has not been initialized yet is set from the registered
   * definition.
   *
   * @param pTemplateName the name of the template to be modified
   * @param pAcquireWriteLock whether the templates write lock should be acquired
   *   by this method
   * @return true if the template was updated
   * @exception ProcessException if the template contains any errors
   **/
  boolean updateTemplateGlobal(String pTemplateName, boolean pAcquireWriteLock)
    throws ProcessException
  {
    boolean locked = false;
    try
    {
      // When false, the caller must already hold the templates write lock.
      if (pAcquireWriteLock)
	locked = acquireTemplatesWriteLock();

      TemplateInfo oldTemplateInfo = (TemplateInfo)mTemplateInfos.get(pTemplateName);

      atg.process.definition.Process newTemplate = null;
      try {
	newTemplate = getTemplateFromRegistry(pTemplateName);
      }
      catch (ProcessException exc) {
	throw exc;
      }

      // we've either got a new template or changes to an old one

      if (oldTemplateInfo == null) {
	// no old template, maybe a new template has been added
	if (newTemplate != null) {
	  addTemplateGlobal(pTemplateName, newTemplate);
	  // addTemplateGlobal handles all logging
	  return true;
	}
	else {
	  if (isLoggingDebug() && isLoggingDebugUpdates())
	    logDebugUpdate("template " + pTemplateName + " is up to date");
	  return false;
	}
      }
      else if (newTemplate == null) {
	// template has been removed :
	removeTemplateGlobal(pTemplateName, oldTemplateInfo);
	return true;
      }
      else {
	// template has possibly been modified :
	long oldModificationTime = oldTemplateInfo.getModificationTime();
	// Any difference in modification time, in either direction, counts as a change.
	long newModificationTime = newTemplate.getModificationTime();
	// check to see if the template has been modified
	if (oldModificationTime != newModificationTime) {
	  modifyTemplateGlobal(pTemplateName, oldTemplateInfo, newTemplate);
	  return true;
	}
	else {
	  if (isLoggingDebug() && isLoggingDebugUpdates())
	    logDebugUpdate("template " + pTemplateName + " is up to date");

	  // Unlike processes, a template is initialized just by setting its object. No transaction and
	  // no segment registration are involved.
	  if (oldTemplateInfo.getTemplate() == null) {
	    if (isLoggingDebug() && isLoggingDebugProcess(pTemplateName))
	      logDebugProcess(pTemplateName, "initializing unchanged template");

	    // update the template object
	    oldTemplateInfo.setTemplate(newTemplate);
	  }

	  return false;
	}
      }
    }
    finally
    {
      if (locked)
	releaseTemplatesWriteLock();
    }
  }

  //-------------------------------------
  /**
   * Parses the given process PDL and adds it as a new process.
   **/
  public void addProcessGlobal(String pProcessName, String pNewProcess)
    throws ProcessException
  {
    // The String is converted with the platform default charset. The result is added as an
    // individual update.
    atg.process.definition.Process newProcess =
      getProcessFromByteArray(pProcessName, pNewProcess.getBytes());
    addProcessGlobal(pProcessName, newProcess, true);
  }

  //-------------------------------------
  /**
   * Adds a new process: creates its repository item and process info, and
   * registers and starts its segments if it is enabled. On failure the
   * changes are undone and the current transaction is rolled back.
   *
   * @param pProcessName the process name
   * @param pNewProcess an atg.process.definition.Process object representing the process
   *   to be added
   * @param pIndividualUpdate whether this is an individual update
   * @exception ProcessException if the process could not be added
   **/
  protected void addProcessGlobal(String pProcessName, atg.process.definition.Process pNewProcess,
				  boolean pIndividualUpdate) throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("adding process " + pProcessName);

    TransactionManager tm = getNonNullTransactionManager();

    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // Item creation, map update, segment registration, start and notifications all run within
      // this one demarcation.
      td.begin(tm, 4);

      // This stays null until the ProcessInfo is built, so a failure while creating the repository
      // item skips the map and segment cleanup. The rollback alone undoes that work.
      ProcessInfo processInfo = null;
      try
      {
	boolean enabled = pNewProcess.isEnabled();
	// 2 = running, 1 = disabled
	int status = enabled ? 2 : 1;
	long PDLModificationTime = pNewProcess.getModificationTime();
	long creationTime = pNewProcess.getCreationTime();
	String author = pNewProcess.getAuthor();
	String lastModifiedBy = pNewProcess.getLastModifiedBy();
	byte[] PDL = pNewProcess.getPDL();
	// we always save newly created processes as v5
	int stateMachineVersion = 5;
	// The repository item is created before the in-memory info, so the info can hold a reference
	// to it.
	RepositoryItem processInfoItem =
	  createProcessInfoItem(pProcessName, status, PDLModificationTime,
				creationTime, author, lastModifiedBy,
				stateMachineVersion, PDL);

	// create the process info
	processInfo =
	  new ProcessInfo(pProcessName, status, PDLModificationTime,
			  PDLModificationTime, creationTime, author,
			  lastModifiedBy, stateMachineVersion, pNewProcess,
			  processInfoItem);

	// update the process info map
	mProcessInfos.put(pProcessName, processInfo);

	// A disabled process is stored and announced, but none of its segments are registered or
	// started.
	if (enabled) {
	  // Segments are registered before they are started. Both run inside the demarcation, so a
	  // failure in either triggers the cleanup below.
	  registerProcessSegments(processInfo, pNewProcess, pIndividualUpdate);

	  // start all the newly-deployed process segments
	  startProcessSegments(processInfo);
	}

	// update the manager's internal state
	postAddProcessGlobal(processInfo);

	// notify all the DMS message sinks this manager is patched to that
	// a process has been added.
	sendProcessUpdateMessage(pProcessName, false, pNewProcess.getAttributes());

	// notify listeners that the process has been added
	sendProcessUpdateEvent
	  (pProcessName, 1, pNewProcess.getAttributes());
      }
      catch (ProcessException e1)
      {
	if (isLoggingError())
	  logError(ResourceUtils.getMsgResource(
		"processManagerServiceAddProcessError", "atg.process.ProcessResources",
		sResourceBundle, new Object[] { pProcessName }), e1);
      
	// Segments and the map entry are undone here. The repository item and anything else done in
	// the transaction are undone only by the rollback that follows.
	if (processInfo != null) {
	  // undo any segments that were already registered
	  unregisterProcessSegments(processInfo);
	  // unregister the process
	  mProcessInfos.remove(pProcessName);
	}

	// The current transaction is rolled back before the original exception is rethrown, so a
	// failed add leaves no partial state behind.
	rollbackCurrentTransaction(tm);

	throw e1;
      }
    }
    catch (TransactionDemarcationException e) {
      // Demarcation failures reach the caller wrapped in a ProcessException.
      throw new ProcessException(e);
    }
    finally {
      try {
	// Failures from end() are ignored, so the exception from the body is the one the caller sees.
	td.end();
      }
      catch (TransactionDemarcationException e) {}
    }
  }

  //-------------------------------------
  /**
   * Adds a new template: creates its repository item and template info.
   * On failure the changes are undone and the current transaction is
   * rolled back.
   *
   * @param pTemplateName the template name
   * @param pNewTemplate an atg.process.definition.Process object representing the template
   *   to be added
   * @exception ProcessException if the template could not be added
   **/
  void addTemplateGlobal(String pTemplateName, atg.process.definition.Process pNewTemplate)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("adding template " + pTemplateName);

    TransactionManager tm = getNonNullTransactionManager();

    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, 4);

      TemplateInfo templateInfo = null;
      try
      {
	long modificationTime = pNewTemplate.getModificationTime();
	long creationTime = pNewTemplate.getCreationTime();
	String author = pNewTemplate.getAuthor();
	String lastModifiedBy = pNewTemplate.getLastModifiedBy();
	byte[] PDL = pNewTemplate.getPDL();
	// Templates have no segments, so adding one is just the item, the map entry and the message.
	RepositoryItem templateInfoItem =
	  createTemplateInfoItem(pTemplateName, modificationTime, creationTime,
				 author, lastModifiedBy, PDL);

	// create the template info
	templateInfo =
	  new TemplateInfo(pTemplateName, modificationTime, creationTime,
			   author, lastModifiedBy, pNewTemplate, templateInfoItem);

	// update the template info map
	mTemplateInfos.put(pTemplateName, templateInfo);

	// notify all the DMS message sinks this manager is patched to that
	// a template has been added.
	sendProcessUpdateMessage(pTemplateName, true);
      }
      catch (ProcessException exc)
      {
	if (isLoggingError())
	  logError(ResourceUtils.getMsgResource(
		"processManagerServiceAddTemplateError", "atg.process.ProcessResources",
		sResourceBundle, new Object[] { pTemplateName }), exc);
      
	// The map entry is removed only if the TemplateInfo was built. Failures before that point
	// leave the map untouched.
	if (templateInfo != null)
	  // unregister the template
	  mTemplateInfos.remove(pTemplateName);

	// Rolled back before rethrowing, so the template item created in this transaction does not
	// persist.
	rollbackCurrentTransaction(tm);
	throw exc;
      }
    }
    catch (TransactionDemarcationException exc) {
      throw new ProcessException(exc);
    }
    finally {
      try {
	td.end();
      }
      catch (TransactionDemarcationException exc) {}
    }
  }
}
