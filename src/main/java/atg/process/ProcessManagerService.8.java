package atg.process;

import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.ElementTypeNotFoundException;
import atg.process.definition.PDLConstants;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.registry.Descriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.TransactionManager;

/**
 * Keeps the processes and templates known to this server consistent with their registries and the
 * repository. Enabled processes also have their segments registered.
 */
public class ProcessManagerService extends GenericService
  implements ProcessService, MessageSink, MessageSource, 
	     Schedulable, DynamicXMLFileCombiner, 
	     ProcessConstants, PDLConstants, ActionConstants {

  /**
   * Loaded once with the licensed default locale; supplies the texts of logged errors and thrown
   * exceptions.
   */
  static private ResourceBundle sResourceBundle = 
   ResourceBundle.getBundle("atg.process.ProcessResources", LangLicense.getLicensedDefault());

  
  //--------------------------   Globals   -----------------------------------
  Registry mProcessRegistry;
  Registry mTemplateRegistry;

  /**
   * Process name to ProcessInfo; the bulk updates here change it only while holding the processes
   * write lock.
   */
  Map mProcessInfos = new HashMap();
  /**
   * Template name to TemplateInfo; the bulk updates here change it under the templates write lock.
   */
  Map mTemplateInfos = new HashMap();

  /**
   * When false, an ElementTypeNotFoundException during a bulk update is logged at info level and
   * does not fail the update.
   */
  boolean mLoudMissingElementMessages = true;
  /**
   * When false, updateAllProcesses and updateAllTemplates do nothing.
   */
  boolean mEnabled = true;

  
  /**
   * This method updates the map of templates known to this server for a
   * single template, comparing it with the template stored in the repository:<br><ul>
   * 
   * <li> If the template exists in the repository but is not in the map of
   * templates known to this server, addTemplateIndividual is called.
   * 
   * <li> If the template is in the map with a different modification time,
   * modifyTemplateIndividual is called.
   * 
   * <li> If the template doesn't exist in the repository, but it is still in the
   * map of templates known to this server, removeTemplateIndividual is called.
   * 
   * <li> Otherwise the method does nothing, apart from initializing a
   * template that has not been loaded yet.
   * 
   * </ul>
   * @return true if the map of templates was changed
   */
  boolean updateTemplateIndividual(String pTemplateName, boolean pAcquireWriteLock)
    throws ProcessException       
  {
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
        // The lookup and any map change run inside one demarcated transaction, which is always
        // ended in finally. Errors from ending it are dropped so they never replace the method's
        // result or its exception.
        td.begin(tm, 3);

      // locked records whether this call took the lock, so finally releases only a lock taken
      // here.
      if(pAcquireWriteLock)
        locked = acquireTemplatesWriteLock();

      // look up old version, if any
      TemplateInfo oldTemplateInfo = (TemplateInfo)mTemplateInfos.get(pTemplateName);

      // look up new version, if any
      atg.process.definition.Process newTemplate = null;
      try {
		  RepositoryItem newItem = findTemplateInfoItem(pTemplateName);
        	if (newItem != null) {
        		newTemplate = getTemplateFromTemplateInfoItem(pTemplateName, newItem);
    		} 
      } catch(ProcessException pe) {
          throw pe;
      } 
      
      // now handle the possible cases
      if(oldTemplateInfo == null) {
	if(newTemplate != null) {
	  addTemplateIndividual(pTemplateName, newTemplate);
	  return true;
	} else {
	  if(isLoggingDebug() && isLoggingDebugUpdates())
	    logDebugUpdate("template " + pTemplateName + " is up to date");
	  return false;
	}
      } else {
	if(newTemplate == null) {
	  removeTemplateIndividual(pTemplateName, oldTemplateInfo);
	  return true;
	} else {
	  long oldModificationTime = oldTemplateInfo.getModificationTime();
	  long newModificationTime = newTemplate.getModificationTime();
	  if(oldModificationTime != newModificationTime) {
	    modifyTemplateIndividual(pTemplateName, oldTemplateInfo, newTemplate);
	    return true;
	  } else {
	    if(isLoggingDebug() && isLoggingDebugUpdates())
	      logDebugUpdate("template " + pTemplateName + " is up to date");
	    // Same modification time but no template attached yet: the repository version is attached.
	    // The entry still counts as unchanged, so false is returned.
	    if ((oldTemplateInfo.getTemplate() == null)) { // template not loaded yet
		    	if(isLoggingDebug() && isLoggingDebugProcess(pTemplateName))
		    		logDebugProcess(pTemplateName, "initializing unchanged template");
	    		oldTemplateInfo.setTemplate(newTemplate);
	    }
	      return false;
	  }
	}
      }
    } catch (TransactionDemarcationException exc) {
        throw new ProcessException(exc);
    } finally {
      if (locked)
    	 releaseTemplatesWriteLock();
      try {
    	  td.end();
      } catch (TransactionDemarcationException exc) {}
    }
  } // end of updateTemplateIndividual
 
  
  /**
   * Adds a new process known on this server.  The process isn't yet in
   * the local maps of processes known to the server, and this call both updates
   * the maps and does whatever is required to actually add the process.<br>
   * 
   * If the process is enabled, then the basic steps are:<br><ol>
   * <li>Create a new ProcessInfo instance<br>
   * <li>Place the new ProcessInfo in the process info map of this service<br>
   * <li>Register the segments of the process<br>
   * </ol>
   * If the process is not enabled, then there is only one step:<br><ol>
   * <li>Create a new ProcessInfo instance and put it in the process info map
   * </ol>
   *
   * @param pProcessName The name of the newly added process
   * @param pNewModificationTime The modification time of the new process
   * @param pNewProcess The newly added process
   * @param pNewStateMachineVersion The state machine version of the new process
   * @param pNewProcessInfoItem The repository item of the new process
   */
  void addProcessIndividual(String pProcessName, long pNewModificationTime, 
    atg.process.definition.Process pNewProcess, int pNewStateMachineVersion, Set pNewMigrationInfos,
    RepositoryItem pNewProcessInfoItem, boolean pIndividualUpdate) throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("adding process " + pProcessName);

    // local variables
    ProcessInfo processInfo = null;
    try {
      boolean enabled = pNewProcess.isEnabled();
      long PDLModificationTime = pNewProcess.getModificationTime();
      long creationTime = pNewProcess.getCreationTime();
      String author = pNewProcess.getAuthor();
      String lastModifiedBy = pNewProcess.getLastModifiedBy();
      // status 2 is enabled, 1 is disabled
      processInfo = new ProcessInfo(pProcessName,
	enabled ? 2 : 1,
	// TODO - should this be the change time (pNewModificationTime) or the PDL time (PDLModificationTime)?
	pNewModificationTime, PDLModificationTime, creationTime, author, lastModifiedBy, 
	pNewStateMachineVersion, pNewMigrationInfos, pNewProcess, 
	pNewProcessInfoItem);
      // The info goes into the map before segments are registered. If registration or the update
      // event fails, the catch unregisters and removes the entry, so the map never keeps a
      // half-added process.
      mProcessInfos.put(pProcessName, processInfo);
      if(enabled) 
        registerProcessSegments(processInfo, pNewProcess, pIndividualUpdate);
      
      // Event type 1 marks an addition; removals send 2, modifications 3, 5, 6 or 7.
      sendProcessUpdateEvent(pProcessName, 1, pNewProcess.getAttributes());
    } catch(ProcessException pe) {
      if(processInfo != null) {
	unregisterProcessSegments(processInfo);
	mProcessInfos.remove(pProcessName);
      }
      throw pe;
    }
  } // end of addProcessIndividual


  void addTemplateIndividual(String pTemplateName, atg.process.definition.Process pNewTemplate) 
  throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("adding template " + pTemplateName);

    // local variables
    TemplateInfo templateInfo = null;
    
    long modificationTime = pNewTemplate.getModificationTime();
    long creationTime = pNewTemplate.getCreationTime();
    String author = pNewTemplate.getAuthor();
    String lastModifiedBy = pNewTemplate.getLastModifiedBy();
    // Templates register no segments, so adding one is only a map entry; the last argument is left
    // null.
    templateInfo = new TemplateInfo(pTemplateName, modificationTime, creationTime, author, lastModifiedBy, pNewTemplate, null);
      mTemplateInfos.put(pTemplateName, templateInfo);
  }
  

  
  /**
   * Removes a process known on this server instance. This method
   * removes the process from the local maps of processes known to the
   * server. If the old process was enabled, this method first deletes its
   * pending transitions if necessary and unregisters the process segments.
   *
   * @param pProcessName The name of the removed process
   * @param pOldProcessInfo The process registry information for the removed
   * process
   */
  void removeProcessIndividual(String pProcessName, ProcessInfo pOldProcessInfo, boolean pIndividualUpdate)
    throws ProcessException 
  {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("removing process " + pProcessName);

    // the old process not enabled, simply remove the processinfo record
    if(pOldProcessInfo.getProcessStatus() == 2) {
      
      // ...but if the old process was enabled, we have to remove the handlers
      if(pOldProcessInfo.getSegmentInfos() != null)
    	  deletePendingTransitions(getServerName().serverName(), pOldProcessInfo);

      // unregister the process segments
      unregisterProcessSegments(pOldProcessInfo);
    }
    
    // the process record is about to be deleted
    mProcessInfos.remove(pProcessName);

    // Attributes are sent only if a definition was loaded; otherwise the removal event carries
    // null.
    Map processAttributes = null;
    atg.process.definition.Process process = pOldProcessInfo.getProcess();
    if (process != null) {
      processAttributes = process.getAttributes();
    }  
    sendProcessUpdateEvent(pProcessName, 2, processAttributes);
  }


  void removeTemplateIndividual(String pTemplateName, TemplateInfo pOldTemplateInfo) {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("removing template " + pTemplateName);
    
    mTemplateInfos.remove(pTemplateName);
  }


  /**
   * Replaces a process known on this server with a new version. The
   * segments of the old version are unregistered if it was enabled, after
   * deleting the pending transitions which cannot be migrated, and the
   * segments of the new version are registered if it is enabled. On failure
   * the old values are restored.
   *
   * @param pProcessName The name of the modified process
   * @param pOldProcessInfo The process registry information for the modified 
   * process
   * @param pNewProcess The new process definition
   * @param pNewStateMachineVersion The state machine version of the new process
   */
  void modifyProcessIndividual(String pProcessName, ProcessInfo pOldProcessInfo, 
    long pNewModificationTime, atg.process.definition.Process pNewProcess, int pNewStateMachineVersion, 
    Set pNewMigrationInfos, boolean pIndividualUpdate) throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("modifying process " + pProcessName);

    // save the old values
    long oldPDLModificationTime = pOldProcessInfo.getPDLModificationTime();
    long oldModificationTime = pOldProcessInfo.getModificationTime();
    long newPDLModificationTime = pNewProcess.getModificationTime();
    int oldStatus = pOldProcessInfo.getProcessStatus();
    // status 2 is enabled, 1 is disabled
    int newStatus = pNewProcess.isEnabled() ? 2 : 1;
    String oldAuthor = pOldProcessInfo.getAuthor();
    String newAuthor = pNewProcess.getAuthor();
    String oldLastModifiedBy = pOldProcessInfo.getLastModifiedBy();
    String newLastModifiedBy = pNewProcess.getLastModifiedBy();
    int oldStateMachineVersion = pOldProcessInfo.getStateMachineVersion();
    Set oldMigrationInfos = pOldProcessInfo.getMigrationInfos();
    atg.process.definition.Process oldProcess = pOldProcessInfo.getProcess();
    // Captured before unregistering, because reregistration in the catch block needs it.
    SegmentInfo[] oldSegmentInfos = null;
    // this flag tells us whether to reregister the old values if needed
    boolean oldUnregistered = false;
    boolean newRegistered = false;

    // The old version is unregistered before any field of pOldProcessInfo changes, and the new one
    // is registered only after every field is set. oldUnregistered and newRegistered record how
    // far this got, so the catch block undoes exactly those steps.
    try {
      
      // unregister the old version if it was enabled
      if(oldStatus == 2) {
	/** 
	 * remove all pending transitions for which migration to
	 * the new version of the process is not possible
	 */
	oldSegmentInfos = pOldProcessInfo.getSegmentInfos();
	if (oldSegmentInfos != null) {
		// for a disabled process all the pending transitions are deleted
		if (newStatus == 2) {
			List nonMigratableOrOldSegmentNames = new ArrayList();
			findMigratableSegments(pProcessName, oldProcess, pNewProcess, null, nonMigratableOrOldSegmentNames, null);
			if (!nonMigratableOrOldSegmentNames.isEmpty())
				deletePendingTransitions(getServerName().serverName(), pOldProcessInfo, nonMigratableOrOldSegmentNames);
		} else
			deletePendingTransitions(getServerName().serverName(), pOldProcessInfo);
	}
	// unregister the old process
	unregisterProcessSegments(pOldProcessInfo);
	// Set only after unregistering succeeded. A failure while deleting transitions therefore
	// leaves the old segments registered and skips reregistration.
	oldUnregistered = true;
      }
      
      // update the new information
      pOldProcessInfo.setProcessStatus(newStatus);
      pOldProcessInfo.setModificationTime(pNewModificationTime);
      pOldProcessInfo.setPDLModificationTime(newPDLModificationTime);
      pOldProcessInfo.setProcess(pNewProcess);
      pOldProcessInfo.setAuthor(newAuthor);
      pOldProcessInfo.setLastModifiedBy(newLastModifiedBy);
      pOldProcessInfo.setStateMachineVersion(pNewStateMachineVersion);
      pOldProcessInfo.setMigrationInfos(pNewMigrationInfos);
      
      // register the new version if enabled
      if(newStatus == 2) {
	    registerProcessSegments(pOldProcessInfo, pNewProcess, pIndividualUpdate);

		newRegistered = true;
      }

      // notify other objects
      int updateType;
      // 5 when a disabled process becomes enabled. 7 or 6 when an enabled one becomes disabled, 7
      // when the new definition reports isModifiedByServer. 3 for every other change, including an
      // unchanged status.
      if(oldStatus == 1 &&
	 newStatus == 2) {
	updateType = 5;
      } else if (oldStatus == 2 &&
		 newStatus == 1) {
	updateType = pNewProcess.isModifiedByServer() ? 
	  7 : 6;
      } else {
	updateType = 3;
      }
      sendProcessUpdateEvent(pProcessName, updateType, pNewProcess.getAttributes());
    } catch(ProcessException pe) {
      // restore the old values
      if(newRegistered)
        unregisterProcessSegments(pOldProcessInfo);
      pOldProcessInfo.setProcessStatus(oldStatus);
      pOldProcessInfo.setModificationTime(oldModificationTime);
      pOldProcessInfo.setPDLModificationTime(oldPDLModificationTime);
      pOldProcessInfo.setProcess(oldProcess);
      pOldProcessInfo.setAuthor(oldAuthor);
      pOldProcessInfo.setLastModifiedBy(oldLastModifiedBy);
      pOldProcessInfo.setStateMachineVersion(oldStateMachineVersion);
      pOldProcessInfo.setMigrationInfos(oldMigrationInfos);
      // Old segments are reregistered from oldSegmentInfos, captured before unregistering. If that
      // also fails, everything is unregistered again so no partial set of old segments stays
      // active. Pending transitions already deleted are not restored, and the original exception
      // is always rethrown.
      if(oldUnregistered && oldSegmentInfos != null) {
	try {
	  registerProcessSegments(pOldProcessInfo, oldSegmentInfos, pIndividualUpdate);
	} catch(ProcessException pe2) {
	  // still an error
	  if(isLoggingError())
	    logError(ResourceUtils.getMsgResource("processManagerServiceCantReregisterSegments", "atg.process.ProcessResources", sResourceBundle, new Object[] {pProcessName}), pe2);
	  unregisterProcessSegments(pOldProcessInfo);
	}
      }
      throw pe;
    }
  } // end of modifyProcessIndividual


  void modifyTemplateIndividual(String pTemplateName, TemplateInfo pOldTemplateInfo, atg.process.definition.Process pNewTemplate) throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("modifying template " + pTemplateName);

    // get the new values
    long newModificationTime = pNewTemplate.getModificationTime();
    String newAuthor = pNewTemplate.getAuthor();
    String newLastModifiedBy = pNewTemplate.getLastModifiedBy();
    
    // update the data
    pOldTemplateInfo.setModificationTime(newModificationTime);
      pOldTemplateInfo.setTemplate(pNewTemplate);
    pOldTemplateInfo.setAuthor(newAuthor);
    pOldTemplateInfo.setLastModifiedBy(newLastModifiedBy);
  }

  
  /**
   * This method drives the process update logic. It ensures
   * that the local map of processes known to this server is consistent 
   * with the current process registry. <br><br>
   * 
   * On a process editor server this is done by updateAllProcessesGlobal(),
   * otherwise by updateAllProcessesIndividual(). Nothing is done in edit-only
   * mode or when the service is disabled.<br><br>
   *
   * Throws ProcessException if the method encounters an error which prevents most
   * or all processes from functioning. All errors and exceptions encountered for
   * specific processes are logged but do not prevent other, unaffected
   * processes from being updated.
   */
  public void updateAllProcesses() throws ProcessException {
    // Nothing happens in edit-only mode or when mEnabled is false. A process editor server walks
    // the whole registry; other servers update process by process.
    if (!isEditOnlyMode() && mEnabled) {
      if(isProcessEditorServer()) {
	updateAllProcessesGlobal();
      } else {
	updateAllProcessesIndividual();
      }
    }
  }


  /**
   * Same gating as updateAllProcesses, applied to templates.
   */
  public void updateAllTemplates() throws ProcessException {
	if (!isEditOnlyMode() && mEnabled) {
		if(isProcessEditorServer()) {
			updateAllTemplatesGlobal();
		} else {
			updateAllTemplatesIndividual();
		}
    }
  }


  /**
   * Calls the recursive method updateAllProcessesGlobal(String, Set) and then
   * updates the known processes it did not visit, which are no longer in the
   * process registry.
   */
  void updateAllProcessesGlobal() throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("updating all processes");
    boolean locked = false;
    try {
      locked = acquireProcessesWriteLock();
      // Work on a copy of the keys: the recursive pass removes each visited name from it, and the
      // updates themselves may change mProcessInfos. Names left afterwards were not found anywhere
      // in the registry.
      Set oldProcesses = new HashSet(mProcessInfos.keySet());
      boolean success = updateAllProcessesGlobal("/", oldProcesses);
      Iterator iter = oldProcesses.iterator();
      while(iter.hasNext()) {
	String processName = (String)iter.next();
	try {
	    // Each leftover process is passed to updateProcessGlobal so it is reconciled with a
	    // registry that no longer lists it.
	    updateProcessGlobal(processName, false);
	} catch(ElementTypeNotFoundException pe) {
	  if(mLoudMissingElementMessages) {
	    success = false;
	    if(isLoggingError())
	      logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateProcess", "atg.process.ProcessResources", sResourceBundle, new Object[] {processName}), pe);
	  } else {
	    if(isLoggingInfo())
	      logInfo(ResourceUtils.getMsgResource("processManagerServiceCantUpdateProcess", "atg.process.ProcessResources", sResourceBundle, 
							 new Object[] {processName}) + " " + pe.getMessage());
	  }
	} catch(ProcessException pe) {
	  success = false;
	  if(isLoggingError())
	    logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateProcess", "atg.process.ProcessResources", sResourceBundle, new Object[] {processName}), pe);
	}
      }
      // Runs even when some processes failed, before the failure is reported.
      sortMessageMap();
      // Thrown only after every process has been attempted; the write lock is still released in
      // finally.
      if(!success)
	throw new ProcessException(ResourceUtils.getMsgResource("processManagerServiceCantUpdateAllProcesses", "atg.process.ProcessResources", sResourceBundle));
    } finally {
      if (locked)
        releaseProcessesWriteLock();
    }
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("all processes updated successfully");
  } 


  void updateAllTemplatesGlobal() throws ProcessException {
	if(isLoggingDebug() && isLoggingDebugUpdates())
		logDebugUpdate("updating all templates");
	boolean locked = false;
	try {
	  locked = acquireTemplatesWriteLock();
	  // Same snapshot scheme as for processes: names left after the recursive pass are no longer
	  // in the template registry.
	  Set oldTemplates = new HashSet(mTemplateInfos.keySet());
	  boolean success = updateAllTemplatesGlobal("/", oldTemplates);
	  Iterator iter = oldTemplates.iterator();
	  while(iter.hasNext()) {
	    String templateName = (String)iter.next();
	    try {
	    	updateTemplateGlobal(templateName, false);
	    } catch(ElementTypeNotFoundException pe) {
		  if(mLoudMissingElementMessages) {
		    success = false;
		    if(isLoggingError())
		      logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateTemplate", "atg.process.ProcessResources", sResourceBundle, new Object[] {templateName}), pe);
		  } else {
		    if(isLoggingInfo())
		      logInfo(ResourceUtils.getMsgResource("processManagerServiceCantUpdateTemplate", "atg.process.ProcessResources", sResourceBundle, 
								 new Object[] {templateName}) + " " + pe.getMessage());
		  }
		} catch(ProcessException pe) {
	      success = false;
	      if(isLoggingError())
		    logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateTemplate", "atg.process.ProcessResources", sResourceBundle, new Object[] {templateName}), pe);
	    }
	  }
	  // Unlike the process pass, no message map is sorted before this.
	  if(!success)
	    throw new ProcessException(ResourceUtils.getMsgResource("processManagerServiceCantUpdateAllTemplates", "atg.process.ProcessResources", sResourceBundle));
	} finally {
	  if (locked)
	    releaseTemplatesWriteLock();
	}
	if(isLoggingDebug() && isLoggingDebugUpdates())
		logDebugUpdate("all templates updated successfully");
  } // end of updateAllTemplatesGlobal


  /**
   * This is the recursive method called by updateAllProcessesGlobal(). It iterates
   * through the processes in a process registry path and its sub-paths, 
   * calling updateProcessGlobal(String, boolean) on each process. The parameter 
   * pOldProcesses is what allows cleanup of processes not in the current
   * process registry. <br><br>
   *
   * The pOldProcesses parameter contains the set of processes known to this
   * server. The name of each process visited in pPath and its sub-paths is
   * removed from pOldProcesses. Once this method completes, any processes left
   * in the pOldProcesses set are no longer in the process registry.
   *
   * @param pPath A process registry path
   * @param pOldProcesses The set of known processes whose paths have not yet 
   * been examined
   * @return true if all processes in the path and sub-paths updated successfully,
   * false otherwise
   */
  boolean updateAllProcessesGlobal(String pPath, Set pOldProcesses)
      throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("updating processes in folder " + pPath);
    // A missing or unreadable registry aborts the whole pass with an exception, unlike per-process
    // failures, which are logged and only clear success.
    if(mProcessRegistry == null)
      throw new ProcessException(ResourceUtils.getMsgResource("processManagerServiceNoProcessRegistry", "atg.process.ProcessResources", sResourceBundle));
    Descriptor[] processDescriptors = null;
    try {
      processDescriptors = mProcessRegistry.getDescriptors(pPath);
    } catch(RegistryException re) {
      throw new ProcessException(ResourceUtils.getMsgResource("processManagerServiceCantReadProcessRegistry", "atg.process.ProcessResources", sResourceBundle, new Object[] {pPath}), re);
    }
    boolean success = true;
    if(processDescriptors != null) {
      for(int i = 0; i < processDescriptors.length; i++) {
	String processName = processDescriptors[i].getID();
	try {
	        updateProcessGlobal(processName, false);
	} catch(ElementTypeNotFoundException pe) {
	  // With mLoudMissingElementMessages off, a missing element type is logged at info level and
	  // does not make the pass fail.
	  if(mLoudMissingElementMessages) {
	    success = false;
	    if(isLoggingError())
	      logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateProcess", "atg.process.ProcessResources", sResourceBundle, new Object[] {processName}), pe);
	  } else {
	    if(isLoggingInfo())
	      logInfo(ResourceUtils.getMsgResource("processManagerServiceCantUpdateProcess", "atg.process.ProcessResources", sResourceBundle, 
							 new Object[] {processName}) + " " + pe.getMessage());
	  }
	} catch(ProcessException pe) {
	  // we can still continue
	  success = false;
	  if(isLoggingError())
	    logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateProcess", "atg.process.ProcessResources", sResourceBundle, new Object[] {processName}), pe);
	}
	// Removed whether or not the update succeeded, so a process that failed here is not later
	// treated as missing from the registry.
	pOldProcesses.remove(processName);
      }
    }

    // now recurse
    String[] subdirs = mProcessRegistry.getDirectoryList(pPath);
    if(subdirs != null) {
      for(int i = 0; i < subdirs.length; i++) {
	// Paths always end with "/": "/" leads to "/a/", then "/a/b/". A failing subfolder makes the
	// result false but does not stop its siblings.
	boolean partialSuccess = updateAllProcessesGlobal(pPath + 
							  subdirs[i] + "/", 
							  pOldProcesses);
	success &= partialSuccess;
      }
    }
    return success;
  } // end of updateAllProcessesGlobal


  boolean updateAllTemplatesGlobal(String pPath, Set pOldTemplates) throws ProcessException {
    if(isLoggingDebug() && isLoggingDebugUpdates())
    	logDebugUpdate("updating templates in folder " + pPath);
    // A missing or unreadable template registry aborts the whole pass, as for processes.
    if(mTemplateRegistry == null)
      throw new ProcessException(ResourceUtils.getMsgResource("processManagerServiceNoTemplateRegistry", "atg.process.ProcessResources", sResourceBundle));
    Descriptor[] templateDescriptors = null;
    try {
    	templateDescriptors = mTemplateRegistry.getDescriptors(pPath);
    } catch(RegistryException re) {
      throw new ProcessException(ResourceUtils.getMsgResource("processManagerServiceCantReadTemplateRegistry", "atg.process.ProcessResources", sResourceBundle, new Object[] {pPath}), re);
    }
    boolean success = true;
    if(templateDescriptors != null) {
      for(int i = 0; i < templateDescriptors.length; i++) {
	String templateName = templateDescriptors[i].getID();
	try {
		updateTemplateGlobal(templateName, false);
	} catch(ElementTypeNotFoundException pe) {
	  if(mLoudMissingElementMessages) {
	    success = false;
	    if(isLoggingError())
	      logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateTemplate", "atg.process.ProcessResources", sResourceBundle, new Object[] {templateName}), pe);
	  } else {
	    if(isLoggingInfo())
	      logInfo(ResourceUtils.getMsgResource("processManagerServiceCantUpdateTemplate", "atg.process.ProcessResources", sResourceBundle, 
							 new Object[] {templateName}) + " " + pe.getMessage());
	  }
	} catch(ProcessException pe) {
	  // we can still continue
	  success = false;
	  if(isLoggingError())
	    logError(ResourceUtils.getMsgResource("processManagerServiceCantUpdateTemplate", "atg.process.ProcessResources", sResourceBundle, new Object[] {templateName}), pe);
	}
	// As with processes, removed even after a failed update.
	pOldTemplates.remove(templateName);
      }
    }

    // now recurse
    String[] subdirs = mTemplateRegistry.getDirectoryList(pPath);
    if(subdirs != null) {
      for(int i = 0; i < subdirs.length; i++) {
	boolean partialSuccess = updateAllTemplatesGlobal(pPath + 
							  subdirs[i] + "/", 
							  pOldTemplates);
	success &= partialSuccess;
      }
    }
    return success;
  } // end of updateAllTemplatesGlobal


}
