package atg.process;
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
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.TransactionManager;

/**
 * This class manages a set of process infos in memory.
 *
 **/

@SuppressWarnings("unchecked")
public class ProcessManagerService extends GenericService 
  implements atg.process.ProcessService, MessageSink, MessageSource, Schedulable, DynamicXMLFileCombiner, 
             ProcessConstants, PDLConstants, ActionConstants
{
  
  /**
   * The bundle is loaded once per class, in the licensed default locale. All log messages in this
   * class are looked up in it.
   */
  static private ResourceBundle sResourceBundle = ResourceBundle.getBundle
    ("atg.process.ProcessResources", LangLicense.getLicensedDefault());
  //-----------------------------------

  boolean mProcessesInitialized = false;
  /**
   * Both maps are keyed by name. The remove and modify methods change them in place and put the
   * old entry back on failure.
   */
  Map mProcessInfos = new HashMap();
  Map mTemplateInfos = new HashMap();
  boolean mEnabled = true;

  //--------------------------------------------------
  // Process methods
  //--------------------------------------------------

  /**
   * Removes the process info from our internal map and deletes the info item in the repository.
   * This also rolls back the current transaction in case of failure.
   **/
  protected void removeProcessGlobal(String pProcessName, ProcessInfo pOldProcessInfo, boolean pIndividualUpdate)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("removing process " + pProcessName);

    if (isLoggingInfo()) {
      Object[] args = { pProcessName };
      logInfo(ResourceUtils.getMsgResource
	      ("processManagerServiceRemoveProcessInfo", "atg.process.ProcessResources",
	       sResourceBundle, args));
    }

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try
    {
      td.begin(tm, 4);
      boolean oldUnregistered = false;
      SegmentInfo[] oldSegmentInfos = null; // needed for rolling back

      try {
		PendingDeletion pendingDeletion = null;

		preRemoveProcessGlobal(pOldProcessInfo);
	
		// first deregister the process if it's still active
	
		if (pOldProcessInfo.getProcessStatus() == 2) {
	
	      // stop all active process segment actions executing under this process
	
		  oldSegmentInfos = pOldProcessInfo.getSegmentInfos();
		  // Segments are stopped, and a pending deletion is created, only for a process whose
		  // status is 2. For any other status, pendingDeletion stays null and nothing is
		  // registered.
		  pendingDeletion = stopProcessSegments(pOldProcessInfo);
	
		  // unregister process segment events, actions, etc from the patchbay
	
		  unregisterProcessSegments(pOldProcessInfo);
	
		  // This tells the rollback that the segments must be registered again from
		  // oldSegmentInfos.
		  oldUnregistered = true;
		}
	
		// now remove the process info from our internal map
	
		mProcessInfos.remove(pProcessName);
	
		// now delete the process info item from the repository
	
	    byte [] processPDL = getPDL(pOldProcessInfo.getProcessInfoItem());
		// The PDL is read before the item is deleted, because the process attributes for the
		// messages below are parsed from those bytes.
		deleteProcessInfoItem(pOldProcessInfo.getProcessInfoItem());
	
	    Map processAttributes = null;
	    try {
	    	// A failure to parse the stored PDL is ignored. The removal still goes ahead, and the
	    	// messages are sent with null attributes.
	    	atg.process.definition.Process oldProcess = getProcessFromByteArray(pProcessName, processPDL);
	        processAttributes = oldProcess.getAttributes();
	    }
	    catch (Exception exc) {}
	
		// send messages after process info is updated
	
		sendProcessUpdateMessage(pProcessName, false, processAttributes);
		// An update event of type 2 marks a removal.
		sendProcessUpdateEvent(pProcessName, 2, processAttributes);

		// register pending operation function
		
		if (pendingDeletion != null)
			registerPendingOperation(pendingDeletion);

      } catch (ProcessException e) {
		if (isLoggingError()) {
	  	  Object[] args = { pProcessName };
		  logError(ResourceUtils.getMsgResource
		    ("processManagerServiceRemoveProcessError", "atg.process.ProcessResources",
		    sResourceBundle, args), e);
		}

		// don't throw the process exception until we can roll back cleanly

		// put the process info back in our internal map

		mProcessInfos.put(pProcessName, pOldProcessInfo);

		// reregister the process if appropriate

		if (oldUnregistered && oldSegmentInfos != null) {
		  try {
		    registerProcessSegments(pOldProcessInfo, oldSegmentInfos, pIndividualUpdate);
		  } catch (ProcessException e2) {
			if (isLoggingError()) {
			  Object[] args = { pProcessName };
			  logError(ResourceUtils.getMsgResource
                  ("processManagerServiceCantReregisterSegments", "atg.process.ProcessResources",
                  sResourceBundle, args), e2);
			}
			// unregister the segments, just to make sure
			unregisterProcessSegments(pOldProcessInfo);
		  }
		}

		// now roll back so the repository gets put back properly

		rollbackCurrentTransaction(tm);
		// The exception is rethrown only after the map entry, the registrations and the
		// transaction have been restored.
		throw e;
      }
    }
    catch (TransactionDemarcationException e)
    {
      // Demarcation failures reach callers as ProcessException, the only checked exception this
      // method declares.
      throw new ProcessException(e);
    }
    finally
    {
      // Failures while ending the demarcation are ignored so that they cannot replace an exception
      // that is already propagating.
      try { td.end(); }
      catch (TransactionDemarcationException e) { }
    }
  }



  /**
   * Removes the template info from our internal map and deletes the info item in the repository.
   * This also rolls back the current transaction in case of failure.
   **/
  void removeTemplateGlobal(String pTemplateName, TemplateInfo pOldTemplateInfo)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("removing template " + pTemplateName);

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try
    {
      td.begin(tm, 4);
      try {
  	    // The map entry is removed first and put back in the catch block if the delete or the
  	    // message fails.
  	    mTemplateInfos.remove(pTemplateName);
  		deleteTemplateInfoItem(pOldTemplateInfo.getTemplateInfoItem());
		sendProcessUpdateMessage(pTemplateName, true);
      } catch (ProcessException exc) {
		if (isLoggingError()) {
	  	  Object[] args = { pTemplateName };
		  logError(ResourceUtils.getMsgResource
		    ("processManagerServiceRemoveTemplateError", "atg.process.ProcessResources",
		     sResourceBundle, args), exc);
		}
		// don't throw the process exception until we can roll back cleanly
		mTemplateInfos.put(pTemplateName, pOldTemplateInfo);
		rollbackCurrentTransaction(tm);
		throw exc;
      }
    }
    catch (TransactionDemarcationException exc)
    {
      throw new ProcessException(exc);
    }
    finally
    {
      try { td.end(); }
      catch (TransactionDemarcationException exc) { }
    }
  }



  /**
   * Replaces the process information with the new process. Updates our internal objects,
   * repository objects, patchbay registrations and the database appropriately.
   * This also rolls back the current transaction in case of failure.
   **/
  protected void modifyProcessGlobal(String pProcessName, ProcessInfo pOldProcessInfo,
    atg.process.definition.Process pNewProcess, boolean pIndividualUpdate)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("modifying process " + pProcessName);

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try
    {
      td.begin(tm, 4);

      long oldPDLModificationTime = pOldProcessInfo.getPDLModificationTime();
      long oldModificationTime = pOldProcessInfo.getModificationTime();
      long newPDLModificationTime = pNewProcess.getModificationTime();
      long newModificationTime = getNewModificationTime(pProcessName, oldModificationTime, newPDLModificationTime);
      int oldStatus = pOldProcessInfo.getProcessStatus();
      int newStatus = pNewProcess.isEnabled() ? 2 : 1;
      String oldAuthor = pOldProcessInfo.getAuthor();
      String newAuthor = pNewProcess.getAuthor();
      String oldLastModifiedBy = pOldProcessInfo.getLastModifiedBy();
      String newLastModifiedBy = pNewProcess.getLastModifiedBy();
      int oldStateMachineVersion = pOldProcessInfo.getStateMachineVersion();
      // Every modified process is stored with state machine version 5, whatever version it had
      // before.
      int newStateMachineVersion = 5;
      atg.process.definition.Process oldProcess = pOldProcessInfo.getProcess();

	  byte [] newPDL = pNewProcess.getPDL();
      RepositoryItem item = pOldProcessInfo.getProcessInfoItem();

	  SegmentInfo[] oldSegmentInfos = null; // needed for rolling back
	  boolean oldUnregistered = false;
	  boolean newRegistered = false;

      RepositoryItem migrationInfo = null; // needed for rolling back

      // Segments are migrated only when the process stays enabled, that is, when both the old and
      // the new status are 2. Any other status change stops or starts segments outright.
      boolean migrate = (oldStatus == 2 && newStatus == 2);

      List migratableSegmentNames = null;
      List nonMigratableOrOldSegmentNames = null;
      List nonMigratableOrNewSegmentNames = null;

      try {
        PendingMigration pendingMigration = null;
        PendingDeletion pendingDeletion = null;

        // invoke the subclass method for any globally required preprocessing

        preModifyProcessGlobal(pOldProcessInfo, pNewProcess);

        // the old process may not be loaded yet;
        // in that case, get it now from the stored PDL

        if (oldProcess == null)
            oldProcess = getProcessFromProcessInfoItem(pProcessName, item);
    
        // check if any segments should be migrated from the old process
        // to the new one
  
        if (migrate) {
            migratableSegmentNames = new ArrayList();
            nonMigratableOrOldSegmentNames = new ArrayList();
            nonMigratableOrNewSegmentNames = new ArrayList();
            findMigratableSegments(pProcessName, oldProcess, pNewProcess, 
                                   migratableSegmentNames, nonMigratableOrOldSegmentNames, nonMigratableOrNewSegmentNames);
        }
    
        // first deregister the old process if it was active
  
        if (oldStatus == 2) {
    
          // The segment infos are captured before unregistering so that the rollback can register
          // them again. When migrate is false, the three name lists stay null. The !migrate test
          // ahead of each isEmpty call is what keeps them from being dereferenced.
          oldSegmentInfos = pOldProcessInfo.getSegmentInfos();
    
          // stop the non-migratable segments executing under this process
          
          // note: we can skip stopping segments if all of them are migratable
          if (!migrate || !nonMigratableOrOldSegmentNames.isEmpty()) 
            pendingDeletion = stopProcessSegments(pOldProcessInfo, nonMigratableOrOldSegmentNames);
  
          // move all the migratable segments to the new state machine
  
          if (migrate && !migratableSegmentNames.isEmpty()) {
            // The migration info records the old modification time, state machine version and PDL
            // before the segments move. The rollback removes it from the info again if a later
            // step fails.
            migrationInfo = createMigrationInfoItem(pProcessName, oldModificationTime, migratableSegmentNames, oldStateMachineVersion, oldProcess.getPDL(), item);
            pendingMigration = migrateProcessSegments(pOldProcessInfo, migratableSegmentNames, newModificationTime, migrationInfo); 
          }

          // unregister process segment events, actions, etc from the patchbay
    
          unregisterProcessSegments(pOldProcessInfo);
    
          // This tells the rollback that the old registrations were removed and must be restored.
          oldUnregistered = true;
        }
    
    	// The shared info is changed in place before registration and the repository update. The
    	// catch block puts back every one of these fields, so a new field set here needs a
    	// matching restore there.
    	pOldProcessInfo.setProcessStatus(newStatus);
    	pOldProcessInfo.setModificationTime(newModificationTime);
    	pOldProcessInfo.setPDLModificationTime(newPDLModificationTime);
    	pOldProcessInfo.setProcess(pNewProcess);
    	pOldProcessInfo.setAuthor(newAuthor);
    	pOldProcessInfo.setLastModifiedBy(newLastModifiedBy);
    	pOldProcessInfo.setStateMachineVersion(newStateMachineVersion);
    	
      if (migrationInfo != null)
	      pOldProcessInfo.addMigrationInfo(migrationInfo);
    	
        if (newStatus == 2) {
    
          // reregister process segment events, actions, etc with the new process def
    	
          registerProcessSegments(pOldProcessInfo, pNewProcess, pIndividualUpdate);
    	  newRegistered = true;
    
          // start all non-migratable segments
          
          // note: we can skip starting segments if all of them are migratable
          if (!migrate || !nonMigratableOrNewSegmentNames.isEmpty()) {
            // When migrate is false, nonMigratableOrNewSegmentNames is still null here and is
            // passed on as null.
            startProcessSegments(pOldProcessInfo, nonMigratableOrNewSegmentNames);
          }
        }
    
        // now update the info item in the repository
    
        updateProcessInfoItem(item, newStatus, newModificationTime, newAuthor, newLastModifiedBy, newStateMachineVersion, newPDL, pOldProcessInfo.getMigrationInfos());
    
        // postprocess new process info for global updates
    
        postModifyProcessGlobal(pOldProcessInfo);
    
        // send an update indicating that the process has changed
        sendProcessUpdateMessage(pProcessName, false, pNewProcess.getAttributes());
    
        // The update types are 5 for disabled to enabled, 6 or 7 for enabled to disabled (7 when
        // the server made the change), and 3 for any other modification.
        int updateType;
        if (oldStatus == 1 && newStatus == 2)
          updateType = 5;
        else if (oldStatus == 2 && newStatus == 1)
          updateType = (pNewProcess.isModifiedByServer() ? 7 : 6);
        else
          updateType = 3;
          
        sendProcessUpdateEvent(pProcessName, updateType, pNewProcess.getAttributes());
        
        // register pending operation functions
        
        if (pendingMigration != null)
          registerPendingOperation(pendingMigration);
        // Pending operations are registered only after every earlier step has succeeded. A thrown
        // ProcessException skips them, so nothing is left to complete for a change that was rolled
        // back.
        if (pendingDeletion != null)
          registerPendingOperation(pendingDeletion);

      } catch (ProcessException e) {
		if (isLoggingError()) {
	  	  Object[] args = { pProcessName };
		  logError(ResourceUtils.getMsgResource
		    ("processManagerServiceModifyProcessError", "atg.process.ProcessResources",
		     sResourceBundle, args), e);
		}

		// don't throw the process exception until we can roll back cleanly

		if (newRegistered) {
			// unregister segment actions for the new process
			unregisterProcessSegments(pOldProcessInfo);
		}

		// put the old values back in the old process info
	
		pOldProcessInfo.setProcessStatus(oldStatus);
		// The old values are restored after the new registrations have been removed and before the
		// old segments are registered again, so re-registration works against the old state.
		pOldProcessInfo.setModificationTime(oldModificationTime);
		pOldProcessInfo.setPDLModificationTime(oldPDLModificationTime);
		pOldProcessInfo.setProcess(oldProcess);
		pOldProcessInfo.setAuthor(oldAuthor);
		pOldProcessInfo.setLastModifiedBy(oldLastModifiedBy);
		pOldProcessInfo.setStateMachineVersion(oldStateMachineVersion);
		
		if (migrationInfo != null)
			pOldProcessInfo.removeMigrationInfo(migrationInfo);
		
		// reregister the process if appropriate

		if (oldUnregistered && oldSegmentInfos != null) {
		  try {
		    // The old segment infos are registered again only if they were unregistered. If that
		    // fails, they are unregistered once more, so the process is left unregistered rather
		    // than half registered.
		    registerProcessSegments(pOldProcessInfo, oldSegmentInfos, pIndividualUpdate);
		  } catch (ProcessException e2) {
			if (isLoggingError()) {
			  Object[] args = { pProcessName };
			  logError(ResourceUtils.getMsgResource
			    ("processManagerServiceCantReregisterSegments", "atg.process.ProcessResources",
			     sResourceBundle, args), e2);
			}
			// unregister the segments, just to make sure
			unregisterProcessSegments(pOldProcessInfo);
		  }
		}

		// now roll back so the repository gets put back properly

		rollbackCurrentTransaction(tm);
		// The exception is rethrown only after the in-memory state has been restored and the
		// transaction rolled back.
		throw e;
      }
    }
    catch (TransactionDemarcationException e)
    {
      throw new ProcessException(e);
    }
    finally
    {
      try { td.end(); }
      catch (TransactionDemarcationException e) { }
    }
  }



  /**
   * Replaces the template with the new process. Updates our internal objects
   * and repository objects appropriately.
   * This also rolls back the current transaction in case of failure.
   **/
  void modifyTemplateGlobal(String pTemplateName,
    TemplateInfo pOldTemplateInfo,
    atg.process.definition.Process pNewTemplate)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("modifying template " + pTemplateName);

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try
    {
      td.begin(tm, 4);
      long oldModificationTime = pOldTemplateInfo.getModificationTime();
      long newModificationTime = pNewTemplate.getModificationTime();
      String oldAuthor = pOldTemplateInfo.getAuthor();
      String newAuthor = pNewTemplate.getAuthor();
      String oldLastModifiedBy = pOldTemplateInfo.getLastModifiedBy();
      String newLastModifiedBy = pNewTemplate.getLastModifiedBy();
      atg.process.definition.Process oldTemplate = pOldTemplateInfo.getTemplate();
	  byte [] newPDL = pNewTemplate.getPDL();
      RepositoryItem item = null;
      try {
        pOldTemplateInfo.setModificationTime(newModificationTime);
        pOldTemplateInfo.setTemplate(pNewTemplate);
        pOldTemplateInfo.setAuthor(newAuthor);
        pOldTemplateInfo.setLastModifiedBy(newLastModifiedBy);
        // The item is fetched after the in-memory fields have already changed. A failure anywhere
        // in this block restores all four fields.
        item = pOldTemplateInfo.getTemplateInfoItem();

	    updateTemplateInfoItem(item, newModificationTime, newAuthor, newLastModifiedBy, newPDL);
        sendProcessUpdateMessage(pTemplateName, true);
      } catch (ProcessException exc) {
		if (isLoggingError()) {
	  	  Object[] args = { pTemplateName };
		  logError(ResourceUtils.getMsgResource
		    ("processManagerServiceModifyTemplateError", "atg.process.ProcessResources",
		     sResourceBundle, args), exc);
		}
		// don't throw the process exception until we can roll back cleanly
 		pOldTemplateInfo.setModificationTime(oldModificationTime);
		pOldTemplateInfo.setTemplate(oldTemplate);
		pOldTemplateInfo.setAuthor(oldAuthor);
		pOldTemplateInfo.setLastModifiedBy(oldLastModifiedBy);
	    rollbackCurrentTransaction(tm);
		throw exc;
      }
    }
    catch (TransactionDemarcationException exc)
    {
      throw new ProcessException(exc);
    }
    finally
    {
      try { td.end(); }
      catch (TransactionDemarcationException exc) { }
    }
  }



  // Process instance methods
  //-------------------------------------

  /*
   * Initialize processes from the repository.
   */
  synchronized protected void initializeProcesses ()
  {
    // This runs at most once per service. A disabled service returns without setting the flag, so
    // a later call after enabling still loads the processes.
    if (mProcessesInitialized || !mEnabled)
      return;

    // if in edit only mode, don't bother doing anything

    if (isEditOnlyMode()) {
      // Edit-only mode counts as initialized without loading anything from the repository.
      mProcessesInitialized = true;
      return;
    }

    // PROCESS
    
	if (isProcessEditorServer()) 
	{
      try {
        updateAllProcessesGlobal();
      } catch (ProcessException e) {
        if (isLoggingError()) logError(e);
      }
    

	  // TEMPLATE
	  
      if (getTemplateRegistry() == null || getTemplateInfoItemType() == null)
        { if (isLoggingDebug()) logDebug("templateRegistry and/or templateInfoItemType properties were not specified; not updating template infos"); }
      else
      {
        try {
          updateAllTemplatesGlobal();
        } catch (ProcessException e) {
          if (isLoggingError()) logError(e);
        }
      }


	  // PROCESS (again)

      try {
      	// Pending migrations are completed before pending deletions. Both are in one try block, so
      	// a failure in migrations skips the deletions.
      	completeAllPendingMigrations ();
      	completeAllPendingDeletions ();
      }
      catch (ProcessException e) {
        if (isLoggingError()) logError(e);
      }

	  try {
        // Transitions are in their own try block, so they still run when completing migrations or
        // deletions failed.
        completeAllPendingTransitions ();
      }
      catch (ProcessException e) {
        if (isLoggingError()) logError(e);
      }
    } 
    else 
	{
      // update all process info items from the repository
  
      try {
        // Other servers only bring their in-memory infos in line with the repository. Pending
        // migrations and deletions are completed only on the process editor server.
        updateAllProcessesIndividual();
      } catch (ProcessException e) {
        if (isLoggingError()) logError(e);
      }

      // TEMPLATE

      if (getTemplateRegistry() == null || getTemplateInfoItemType() == null)
        { if (isLoggingDebug()) logDebug("templateRegistry and/or templateInfoItemType properties were not specified; not updating template infos"); }
      else
      {
        try {
          updateAllTemplatesIndividual();
        } catch (ProcessException e) {
          if (isLoggingError()) logError(e);
        }
      }

      // PROCESS (again)

      try {
        completeAllPendingTransitions();
      }
      catch (ProcessException e) {
        if (isLoggingError()) logError(e);
      }
    }
    
    // The flag is set even when steps above failed, because those failures are only logged.
    // Initialization is not retried.
    mProcessesInitialized = true;
  }



  //----------------------------------------
  // methods that are implemented or overridden by subclasses for
  // special initialization and post processing required for services

  /**
  * Hook for finishing initialization of a process.
  * The default implementation does nothing.
  *
  **/
  protected void postInitializeProcessGlobal(ProcessInfo pProcessInfo) throws ProcessException {}



  /**
  * Hook for finishing processing of an added process info.
  * The default implementation does nothing.
  *
  **/
  protected void postAddProcessGlobal(ProcessInfo pProcessInfo) throws ProcessException {}



  /**
   * This method is called before the process is stopped and unregistered
   * from the patchbay and before the process info is deleted from the
   * repository and internal maps.
   * The default implementation does nothing.
   **/
  protected void preRemoveProcessGlobal(ProcessInfo pProcessInfo) throws ProcessException {}

  /**
   * This method is called to finish processing before the old process has
   * been unregistered and stopped.
   * The default implementation does nothing.
   **/
  protected void preModifyProcessGlobal(ProcessInfo pProcessInfo, atg.process.definition.Process pNewProcess) 
    throws ProcessException {}

  /**
   * This method is called to finish processing of the process info after
   * the new process info has been stored but before sending update messages.
   * The default implementation does nothing.
   **/
  protected void postModifyProcessGlobal(ProcessInfo pProcessInfo) throws ProcessException {}

  //----------------------------------

  /*
   * Verifies and adjusts a new modification time for when it needs to be stored
   * in the process info.  If the new pdl modification time is not after the old
   * modification time, the current time (or the old time plus one second) is used
   * so that the stored time always increases.  It is intended for use by modifyProcessGlobal.
   */
  long getNewModificationTime (String pProcessName, long pOldModificationTime, long pNewPDLModificationTime) {

	  // A PDL time later than the stored time is used as is. Otherwise the current time is used if
	  // it is later, so a clock behind the stored value never moves the time backwards.
	  if (pNewPDLModificationTime > pOldModificationTime)
	      return pNewPDLModificationTime;
	  else {
	      long currentTime = System.currentTimeMillis();
	      // The time must be strictly greater. An equal time would look unchanged to
	      // updateProcessIndividual, which compares modification times with !=.
	      if (currentTime > pOldModificationTime) {
	          if (isLoggingDebug() && isLoggingDebugProcess(pProcessName)) 
	              logDebugProcess(pProcessName, "new pdl modification time " + pNewPDLModificationTime +
	                              " is less than the old process modification time " + pOldModificationTime +
	                              "; using the current time " + currentTime + " instead");
	          return currentTime;
	      } else {
	          // When neither the new PDL time nor the clock is ahead of the stored time, one
	          // second is added. For example, old = 5000, new PDL = 4000 and now = 4800 gives
	          // 6000, so the stored time still increases.
	          long newModificationTime = pOldModificationTime + 1000;
	          if (isLoggingDebug() && isLoggingDebugProcess(pProcessName)) 
	              logDebugProcess(pProcessName, "new pdl modification time " + pNewPDLModificationTime +
	                              " is less than the old process modification time " + pOldModificationTime +
	                              "; using " + newModificationTime + " instead");
	          return newModificationTime;
	      }
	  }
  }
  
  /**
  * Updates an individual process.  Returns true if a change was made, otherwise false. 
  *
  **/
  boolean updateProcessIndividual (String pProcessName, boolean pIndividualUpdate) 
  throws ProcessException { 
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      // The transaction is begun with mode 3 here, unlike the mode 4 used by the global methods.
      td.begin(tm, 3);
      // The write lock is taken only for individual updates, and the finally block releases it
      // only if it was acquired.
      if (pIndividualUpdate)
        locked = acquireProcessesWriteLock();

      // Get the old process info (if any)

      ProcessInfo oldProcessInfo = (ProcessInfo) mProcessInfos.get(pProcessName);

      // get the info item in the repository

      RepositoryItem newItem = null;
      long newModificationTime = 0;
      atg.process.definition.Process newProcess = null;
      int newStateMachineVersion = 1;
      Set newMigrationInfos = null;
      try {
      	newItem = findProcessInfoItem(pProcessName);
      	if (newItem != null) {
  		  newProcess = getProcessFromProcessInfoItem(pProcessName, newItem); 
          // A process that should not run here is left untouched and reported as unchanged. The
          // finally block still releases the lock.
          if (!shouldExecuteProcess(newProcess, oldProcessInfo, pProcessName))
            return false;
          newModificationTime = getModificationTime(newItem);
          newStateMachineVersion = getStateMachineVersion(newItem);
          newMigrationInfos = getMigrationInfos(newItem); 
      	}
      } catch (ProcessException e) {
        // A failure to read the stored process marks the existing info as having errors. A
        // successful read below clears the mark.
        if (oldProcessInfo != null)
          oldProcessInfo.setHasErrors(true);
      	throw e;
      }
      if (oldProcessInfo != null)
        oldProcessInfo.setHasErrors(false);

      // The outcomes are: no info and no item means nothing changes; no info means add; no item
      // means remove; a different time means modify; a different status means modify; otherwise
      // the process may only need lazy initialization.
      if (oldProcessInfo == null) {
		if (newProcess != null) {
          addProcessIndividual(pProcessName, newModificationTime, newProcess, 
                               newStateMachineVersion, newMigrationInfos, newItem, pIndividualUpdate);
          return true;
	    }
        else {
		  if (isLoggingDebug() && isLoggingDebugUpdates())
            logDebugUpdate("process " + pProcessName + " is up to date");
          return false;
        }
      }
      else { // oldProcessInfo != null
        if (newProcess == null) {
          removeProcessIndividual(pProcessName, oldProcessInfo, pIndividualUpdate);
          return true;
        }
          
		else {
		  long oldModificationTime = oldProcessInfo.getModificationTime();
		  // Any difference in time counts as a change, so a stored time earlier than the in-memory
		  // one also triggers a modify.
		  if (oldModificationTime != newModificationTime) {
            // the stored process has a different modification time
            modifyProcessIndividual(pProcessName, oldProcessInfo, newModificationTime, newProcess, 
                                    newStateMachineVersion, newMigrationInfos, pIndividualUpdate);
            return true;
          }
          else {
            // same modification time, but the status could be different
            int oldStatus = oldProcessInfo.getProcessStatus();
            int newStatus = newProcess.isEnabled() ? 2 : 1;
            // A process can be enabled or disabled without its modification time changing.
            if (oldStatus != newStatus) {
              modifyProcessIndividual(pProcessName, oldProcessInfo, newModificationTime, newProcess, 
                                      newStateMachineVersion, newMigrationInfos, pIndividualUpdate);
              return true;
            }

            // nothing else is different, see if we have initialized the process
		    if (isLoggingDebug() && isLoggingDebugUpdates())
              logDebugUpdate("process " + pProcessName + " is up to date");
		    // An info can exist without its process loaded. It is loaded and registered here
		    // without counting as a change.
		    if (oldProcessInfo.getProcess() == null) {
		      // not initialized yet, initialize it
		      if (isLoggingDebug() && isLoggingDebugProcess(pProcessName))
                logDebugProcess(pProcessName, "initializing unchanged process");
		      oldProcessInfo.setProcess(newProcess);
		      if (newStatus == 2) {
                try {
                  registerProcessSegments(oldProcessInfo, newProcess, pIndividualUpdate);
                }
                catch (ProcessException e) {
                  unregisterProcessSegments(oldProcessInfo); // just in case
                  // The process is reset to null so that a later update tries the initialization
                  // again.
                  oldProcessInfo.setProcess(null);
                  oldProcessInfo.setHasErrors(true);
                  throw e;
                }
              }
		      // An update event of type 4 reports an unchanged process that was initialized. The
		      // method still returns false, because nothing in the repository changed.
		      sendProcessUpdateEvent(pProcessName, 4, newProcess.getAttributes());
            }
            return false;
          }
		}
	  }
	}
    catch (TransactionDemarcationException e) {
      // Demarcation failures reach callers as ProcessException.
      throw new ProcessException(e);
    }
    finally {
      // Unlock processes write lock
      if (locked)
        releaseProcessesWriteLock();
      try { td.end(); }
      catch (TransactionDemarcationException exc) { }
    }
  }

}
