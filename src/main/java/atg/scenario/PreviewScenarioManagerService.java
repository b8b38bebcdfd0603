package atg.scenario;

import atg.adapter.secure.GenericSecuredRepository;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.ServiceException;
import atg.process.FilterStates;
import atg.process.ProcessException;
import atg.process.ProcessInfo;
import atg.process.ProcessUpdateEvent;
import atg.repository.Repository;
import atg.service.dynamo.LangLicense;
import atg.service.dynamo.admincontext.AdminContextProvider;
import atg.service.dynamo.admincontext.DisableAdminContext;
import atg.userprofiling.preview.PreviewableAssetHandler;
import atg.userprofiling.preview.PreviewableAssetManager;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * The PreviewScenarioManagerService overrides much of the ScenarioManagerService that monitors assets that allow
 * previewing changes.  It restricts the events that fire to just the ones that make changes to the asset that is being worked on.
 */

public class PreviewScenarioManagerService 
    extends ScenarioManagerService
    implements PreviewableAssetHandler,DisableAdminContext
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/PreviewScenarioManagerService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // class constants
  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /** Cached resource bundle **/
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // instance variables
  //-------------------------------------
  protected Map<String,String> mAssetUriToPath = Collections.synchronizedMap(new HashMap<String,String>());
  /**
   * Remembers each URI's mainline path so that refresh and shutdown can undo the block recorded
   * for it.
   */
  protected Map<String,String> mAssetUriToMainlinePath =
    Collections.synchronizedMap(new HashMap<String,String>());
  
  /**
   * Marker value in mAssetGroup inner maps. It is never added to mMangledToNonMangled.
   */
  static final String DELETED_PROCESS ="DELETED_PROCESS";
  /**
   * The asset group maps from the original process to a map of actual processes.  The keys of the inner map are the development lines.
   * The value of the inner map is the actual process name if the development is there or the value {@link #DELETED_PROCESS} to indicate
   * that the process is deleted.
   */
  private Map<String,Map<String,String>> mAssetGroup = new HashMap<String,Map<String,String>>();

  /**
   * Maps from a processname (without any dev line extension) that has a corresponding process on main line that also is in a dev line
   * too to the set of development line id's that have the same process on main line as well as a development line specific process on the dev line.
   */
  private Map<String,Set<String>> mProcessNameToMainlineBlockedDevLines = new HashMap<String,Set<String>>();
  
  /**
   * Keeps track of which mangled process names correspond to which overridden processes.
   */
  private Map<String,String> mMangledToNonMangled = new HashMap<String,String>();

  
  String[] mMonitoredPropertyNames;
  String mAssetItemType;
  Repository mAssetRepository;
  private boolean mMonitorAllProperties;
  PreviewableAssetManager mPreviewableAssetManager;
  /** Whether to debug filtering of process state files.*/
  boolean mLoggingDebugStateFiltering;

  //-------------------------------------
  /** 
   * Sets MonitoredPropertyNames value
   * @param pMonitoredPropertyNames New value for MonitoredPropertyNames
   */
  public void setMonitoredPropertyNames (String [] pMonitoredPropertyNames) {
    mMonitoredPropertyNames = pMonitoredPropertyNames;
  }
  //-------------------------------------
  /** 
   * Gets MonitoredPropertyNames value
   * @return the monitored property names
   */
  public String [] getMonitoredPropertyNames (){
    return mMonitoredPropertyNames;
  }

  //-------------------------------------
  /** 
   * Sets AssetItemType value
   * @param pAssetItemType New value for AssetItemType
   */
  public void setAssetItemType (String pAssetItemType) {
    mAssetItemType = pAssetItemType;
  }
  //-------------------------------------
  /** 
   * Gets AssetItemType value
   * @return the asset item type
   */
  public String getAssetItemType (){
    return mAssetItemType;
  }

  //-------------------------------------
  /** 
   * Sets AssetRepository value
   * @param pAssetRepository New value for AssetRepository
   */
  public void setAssetRepository (Repository pAssetRepository) {
    if (pAssetRepository instanceof GenericSecuredRepository) {
      // The underlying repository of a GenericSecuredRepository is stored, not the wrapper.
      mAssetRepository=((GenericSecuredRepository)pAssetRepository).getRepository();
    } else {
      mAssetRepository = pAssetRepository;
    }
  }
  //-------------------------------------
  /** 
   * Gets AssetRepository value
   * @return the asset repository
   */
  public Repository getAssetRepository (){
    return mAssetRepository;
  }

  //-------------------------------------
  /** 
   * Sets MonitorAllProperties value
   * @param pMonitorAllProperties New value for MonitorAllProperties
   */
  public void setMonitorAllProperties (boolean pMonitorAllProperties) {
    mMonitorAllProperties = pMonitorAllProperties;
  }
  //-------------------------------------
  /** 
   * Gets MonitorAllProperties value
   * @return whether all properties are monitored
   */
  public boolean isMonitorAllProperties (){
    return mMonitorAllProperties;
  }

  //-------------------------------------
  /** 
   * Sets PreviewableAssetManager value
   * @param pPreviewableAssetManager New value for PreviewableAssetManager
   */
  public void setPreviewableAssetManager (PreviewableAssetManager pPreviewableAssetManager) {
    mPreviewableAssetManager = pPreviewableAssetManager;
  }
  //-------------------------------------
  /** 
   * Gets PreviewableAssetManager value
   * @return the previewable asset manager
   */
  public PreviewableAssetManager getPreviewableAssetManager (){
    return mPreviewableAssetManager;
  }

  //-------------------------------------
  /**
   * Sets LoggingDebugStateFiltering value
   * @param pLoggingDebugStateFiltering New value for LoggingDebugStateFiltering
   */
  public void setLoggingDebugStateFiltering(boolean pLoggingDebugStateFiltering)
  {
    this.mLoggingDebugStateFiltering = pLoggingDebugStateFiltering;
  }

  //-------------------------------------
  /**
   * Gets LoggingDebugStateFiltering value
   * @return the boolean value
   */
  public boolean isLoggingDebugStateFiltering()
  {
    return mLoggingDebugStateFiltering;
  }

  //-------------------------------------
  /**
   * Records the development line specific (mangled) name of a process overridden in that development line.
   */
  private void addToAssetGroup(String pOriginalProcessName, String pDevLineId, String pMangledProcessName) {
    if (isLoggingDebug())
      logDebug("Adding devline " + pDevLineId + " version of " + pMangledProcessName + " for " + pOriginalProcessName);
    // The mAssetGroup monitor guards mMangledToNonMangled as well, so both maps change together.
    synchronized(mAssetGroup) {
      Map<String,String> projectProcessMap = mAssetGroup.get(pOriginalProcessName);
      if (projectProcessMap==null) {
        projectProcessMap = new HashMap<String,String>();
        mAssetGroup.put(pOriginalProcessName, projectProcessMap);
      }
      projectProcessMap.put(pDevLineId, pMangledProcessName);
      // The reverse mapping lets isMangledProcessName recognize preview names from any development
      // line.
      mMangledToNonMangled.put(pMangledProcessName, pOriginalProcessName);
    }
  }

  //-------------------------------------
  /**
   * Removes the process mapping for the given dev line.  This is done when a process is destroyed and its state
   * is simply removed.  It is also done when {@link #refresh(AssetVersion)} is involved with an AssetVersion that
   * was previously a process but should no longer be one because of name changes.
   */
  private void forgetProcess(String pOriginalProcessName, String pDevLineId) {
    if (isLoggingDebug())
      logDebug("Forgetting devline " + pDevLineId + " version of " + pOriginalProcessName);
    synchronized (mAssetGroup) {
      Map<String,String> projectProcessMap = mAssetGroup.get(pOriginalProcessName);
      if (projectProcessMap!=null) {
        String strMangled = projectProcessMap.remove(pDevLineId);
        mMangledToNonMangled.remove(strMangled);
        // An empty inner map is removed so that getAssetGroupSize can drop to zero, which turns
        // filtering off.
        if (projectProcessMap.size()==0) {
          mAssetGroup.remove(pOriginalProcessName);
        }
      }
    }    
  }
  
  //-------------------------------------
  /**
   * Adds to the map of processes a deleted entry so that processes involved with deleted AssetVersion's can no longer be referenced.
   */
  private void addDeletedProcess(String pOriginalProcessName,String pDevLineId) {
    if (isLoggingDebug())
      logDebug("Adding deleted devline " + pDevLineId + " version of " + pOriginalProcessName);
    synchronized(mAssetGroup) {
      Map<String,String> projectProcessMap = mAssetGroup.get(pOriginalProcessName);
      if (projectProcessMap==null) {
        projectProcessMap = new HashMap<String,String>();
        mAssetGroup.put(pOriginalProcessName, projectProcessMap);
      }
      // This replaces any mangled name stored for this development line.
      projectProcessMap.put(pDevLineId,DELETED_PROCESS);
    }    
  }
  
  //-------------------------------------
  /**
   * Gets a development line specific process.
   */
  private String getFromAssetGroup(String pOriginalProcessName,String pDevLineId) {
    synchronized(mAssetGroup) {
      // Returns null when the development line has no entry. The result may also be
      // DELETED_PROCESS.
      Map<String,String> projectProcessMap = mAssetGroup.get(pOriginalProcessName);
      if (projectProcessMap==null) {
        return null;
      }
      return projectProcessMap.get(pDevLineId);
    }    
  }
  //-------------------------------------
  /**
   * Adds a development line specific process triggered when a process is overridden in a development line.
   * 
   * @param pVersion assetversion of process that was overridden
   */
  public void addDevLineProcess(AssetVersion pVersion) throws ProcessException {
    AssetVersion version = pVersion;
    VirtualFile vf = getVirtualFileFromAssetVersion(version);
    if (vf == null){ 
      return; 
    }
    // this path includes the registry prefix
    String absPath = "/"+vf.getVirtualPath().toString();
    
    String registryPath = getRegistryPath(vf);
    
    atg.process.definition.Process pro = null;

    try {
      // The file is parsed before anything is recorded. An unreadable file throws a
      // ProcessException and leaves the maps unchanged.
      pro = getProcessFromByteArray(registryPath, VirtualFileUtils.readBytes(vf));
    } catch (IOException exc) {
      throw new ProcessException (exc);
    }
    
    String strDevLineId;
    
    try {
      // If the development line cannot be read, the error is logged and nothing is recorded.
      strDevLineId = version.getDevelopmentLine().getID();
    } catch (VersionException e) {
      if (isLoggingError())
        logError(e);
      return;
    }
    String newProcessName = createPreviewName(registryPath, strDevLineId);
    // The mapping is recorded before registration. If registration throws, the mapping stays.
    addToAssetGroup(registryPath, strDevLineId, newProcessName);
    updateDevLineProcess(pro,newProcessName);
  }
  
  //-------------------------------------
  /**
   * Removes a development line specific process triggered when a process is overridden in a development line.
   * If pRememberDeleted is true then it creates a deleted process so a process of the same name from mainline cannot
   * be selected.  Otherwise, the process is ignored as if the assetversion had never existed on that development line.
   * 
   * @param pVersion assetversion of process that was overridden
   * @param pRememberDeleted whether to remember that the overridden process is now deleted.
   */  
  public void removeDevLineProcess(AssetVersion pVersion,boolean pRememberDeleted) throws ProcessException {
    // An asset version without a virtual file is ignored.
    String absPath = getPathFromAssetVersion(pVersion);
    if (absPath!=null) {
      removeDevLineProcess(pVersion, null, absPath, pRememberDeleted);
    }
  }
  
  //-------------------------------------
  /**
   * @return true if the pPath begins with the current process registry path.
   */
  protected boolean startsWithRegistryPrefix(String pPath) {
    if (pPath==null) {
      return false;
    }
    // A null path never matches.
    return pPath.startsWith(getProcessRegistry().getPathPrefix());
  }

  //-------------------------------------
  /**
   * @return pPath stripped of the current process registry prefix or null if the prefix is not there.
   */
  protected String removeRegistryPrefix(String pPath) {
    if (pPath==null) {
      return null;
    }
    String strPrefix = getProcessRegistry().getPathPrefix();
    if (pPath.startsWith(strPrefix)) {
      // Returns null when the prefix is absent, unlike getRegistryPath, which returns the path
      // unchanged.
      return pPath.substring(strPrefix.length());
    }
    return null;
  }
  
  //-------------------------------------
  /**
   * @see #removeDevLineProcess(AssetVersion,boolean)
   */
  public void removeDevLineProcess(AssetVersion pVersion, DevelopmentLine pDevLine, String pOldAbsPath,boolean pRememberDeleted) throws ProcessException {
    AssetVersion version = pVersion;
    // Null when the old path lies outside the process registry; in that case nothing is changed.
    String processName = removeRegistryPrefix(pOldAbsPath);      
    
    if (processName==null) {
      if (isLoggingDebug()) {
        logDebug("Process " + pOldAbsPath + " does not begin with " + getProcessRegistry().getPathPrefix() + " as expected. Ignoring removeDevLineProcess.");
      }
      return;
    }

    // pVersion may be null only when pDevLine is given and pRememberDeleted is false, because the
    // remember branch reads pVersion's virtual file.
    DevelopmentLine devLine = pDevLine;
    if (devLine==null) {
      try {
        devLine = pVersion.getDevelopmentLine();
      } catch (VersionException e) {
        if (isLoggingError())
          logError(e);
        return;
      }
    }
    
    String strDevLineId = devLine.getID();
    
    String newProcessName = createPreviewName(processName, strDevLineId);
    // With pRememberDeleted, a DELETED_PROCESS marker hides a mainline process of the same name.
    // Without it, the entry is dropped, so the mainline process becomes visible again.
    if (pRememberDeleted) {
      String strRegistryPath = getRegistryPath(pVersion);
      createPreviewName(strRegistryPath, strDevLineId);
      addDeletedProcess(processName,strDevLineId);
    } else {
      forgetProcess(processName,strDevLineId);
    }
    // A null process removes the registered preview process, if one exists.
    updateDevLineProcess(null,newProcessName);
  }
  
  //-------------------------------------
  /**
   * Adds, removes or modifies the registered development line process pNewProcessName
   * according to pProcess, which is null when the process was removed.
   */
  private void updateDevLineProcess(atg.process.definition.Process pProcess,String pNewProcessName) throws ProcessException {
    // Other servers register no preview process. The name mappings made before this call are still
    // kept on every server.
    if (!isScenarioEditorServer()) {
      if (isLoggingDebug()) {
        logDebug("Not the scenario editor server, so ignoreing updateDevLineProcess("+pProcess+", "+pNewProcessName+')');
      }
      return;
    }
    boolean locked=false;
    try {
      // The release in the finally block happens only when the lock was granted. If it is not
      // granted, the update still runs.
      locked=acquireProcessesWriteLock();
      ProcessInfo oldProcessInfo=null;
      try
      {
        // A missing process is reported by an exception, so a null oldProcessInfo means nothing is
        // registered under pNewProcessName.
        oldProcessInfo=getProcessInfo(pNewProcessName);
      }
      catch (ProcessException e)
      {
        // process not there
      }
      // Clears a previous failure flag before the process is evaluated again.
      if (oldProcessInfo != null)
        oldProcessInfo.setHasErrors (false);
      
      // When shouldExecuteProcess declines, nothing changes. The finally block still releases the
      // lock.
      if (!shouldExecuteProcess(pProcess, oldProcessInfo, pNewProcessName))
      {
        if (isLoggingDebug()) {
          logDebug("Should not execute process " + pNewProcessName + " so exitting.");
        }
        return;
      }  
      
      if (oldProcessInfo == null) {
        // Process has been added
        if (pProcess!=null) {
          addProcessGlobal(pNewProcessName,pProcess, true);
        }
        else {// nothing to change.
          if (isLoggingDebug() && isLoggingDebugUpdates())
            logDebugUpdate("process " + pNewProcessName + " is up to date");
        }
      } else {
        if (pProcess==null) {
          removeProcessGlobal(pNewProcessName,oldProcessInfo,true);
        } else {         
          // Process may have been updated (PDL or enabled / disabled)
          long oldPDLModificationTime = oldProcessInfo.getPDLModificationTime();
          long newPDLModificationTime = pProcess.getModificationTime();
          // Any difference in modification time counts as a change, older or newer.
          if (oldPDLModificationTime != newPDLModificationTime) {
            // PDL has been modified
            // Switch to the new process
            modifyProcessGlobal (pNewProcessName,  oldProcessInfo,  pProcess, true);
          } else {
            // Check enabled / disabled status (2 = enabled, 1 = disabled)
            int oldStatus = oldProcessInfo.getProcessStatus();
            int newStatus = (pProcess.isEnabled() ? RUNNING : DISABLED);
            if (oldStatus != newStatus) {
              modifyProcessGlobal (pNewProcessName,  oldProcessInfo,  pProcess, true);
            } else {
              // No changes, so nothing to do
              if (isLoggingDebug() && isLoggingDebugUpdates())
                logDebugUpdate ("process " + pNewProcessName + " is up to date");
              // Initialize the process if it hasn't been initialized yet
              if (oldProcessInfo.getProcess() == null) {
                if (isLoggingDebug() && isLoggingDebugProcess (pNewProcessName))
                  logDebugProcess (pNewProcessName, "initializing unchanged process");
                // Reached only when a registered, unchanged ProcessInfo has no process object yet.
                TransactionManager tm = getNonNullTransactionManager();
                TransactionDemarcation td = new TransactionDemarcation();
                try {
                  td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
                  oldProcessInfo.setProcess (pProcess);
                  // Segments are registered only for enabled processes.
                  if (newStatus == RUNNING) {
                    try {
                      registerProcessSegments (oldProcessInfo, pProcess, true);
                    }
                    catch (ProcessException ex) {
                      // Undoes a partial registration and marks the info as failed before
                      // rethrowing, so no half-initialized process remains attached.
                      unregisterProcessSegments (oldProcessInfo);
                      oldProcessInfo.setProcess (null);
                      oldProcessInfo.setHasErrors (true);
                      throw ex;
                    }
                  }
                  postInitializeProcessGlobal(oldProcessInfo);
                  sendProcessUpdateEvent(pNewProcessName, ProcessUpdateEvent.INITIALIZE, pProcess.getAttributes() );
                }
                catch (TransactionDemarcationException ex) {
                  throw new ProcessException (ex);
                }
                finally {
                  try {
                    // An error ending the transaction is ignored, so it never replaces an
                    // exception already thrown in the try block.
                    td.end ();
                  }
                  catch (TransactionDemarcationException ex) {
                    // Ignore
                  }
                }
              }
            }
          }
        }
      }
    } finally {
      if (locked)
        releaseProcessesWriteLock();
    }
  }
  
  //-------------------------------------
  /**
   * @return the size of the map of overridden processes.
   */
  public int getAssetGroupSize() {
    synchronized (mAssetGroup) {
      return mAssetGroup.size();
    }
  }

  @Override
  protected List getFilterStates(String pEventType, Boolean pIndividualEvent) 
  {
    List<FilterStates> allStates = super.getFilterStates(pEventType, pIndividualEvent);
    if(isLoggingDebugStateFiltering())
    {
      logDebug("getFilterStates("+pEventType+", "+pIndividualEvent+") allStates.size = "+
          (allStates == null ? 0 : allStates.size())+", devLineId="+getCurrentDevLineId());
    }
    // Filtering happens only for individual events, and only while some process is overridden on a
    // development line; otherwise every state passes through. A null pIndividualEvent counts as
    // not individual.
    if (allStates!=null && Boolean.TRUE.equals(pIndividualEvent) && 0 !=getAssetGroupSize() ) {  
    
      String strDevLineId = getCurrentDevLineId();
      
      
      // Kept states stay in their original order.
      List newStates = new ArrayList (allStates.size());
      Set<String> baseProcessNames = new HashSet<String>();
      Set<String> projectProcessNames = new HashSet<String>();
      Set<String> deletedProcessNames = new HashSet<String>();
      
      //Collect the names of deleted processes and of processes specific to the current development line
      for (Iterator it = allStates.iterator();it.hasNext(); ) {
        
        FilterStates states = (FilterStates) it.next();
        
        String stateProcess = states.getProcessName();
  
        // The deleted check runs on the base name, so when foo.pdl is deleted in the current
        // development line, states of both foo.pdl and foo-d1.pdl are dropped. The continue keeps
        // a deleted name out of the project-specific sets.
        if (isDeletedProcess(stateProcess)){
          if(isLoggingDebugStateFiltering())
          {
            logDebug("Adding deleted process name "+stateProcess);
          }
          deletedProcessNames.add(stateProcess);
          continue;
          // ignore deleted processes
        }
        if (isCurrentDevLineProcess(stateProcess)) {
          if(isLoggingDebugStateFiltering())
          {
            logDebug("Added project specific process name "+stateProcess);
          }
          // Recording the base name lets the second pass drop the mainline copy. For example, in
          // development line d1, foo-d1.pdl adds foo.pdl here, so states of foo.pdl are ignored
          // below.
          baseProcessNames.add(getBaseProcessName(stateProcess));
          projectProcessNames.add(stateProcess);          
        }
      }
      //Now loop through the states and add all the ones that are either
      //project specific or have no preview
      for (Iterator it = allStates.iterator();it.hasNext(); ) {
        FilterStates states = (FilterStates) it.next();
        String processName=states.getProcessName();
        
        String baseProcessName = getBaseProcessName(processName);
        
        //If this state belongs to a project specific process then add the state
        if (projectProcessNames.contains(processName))
        {
          
          if(isLoggingDebugStateFiltering())
          {
            logDebug("Adding project specific states for "+processName);
          }
          newStates.add(states);
        }
        else 
        {
        //If this state belongs to a deleted process, then ignore the state.
          if (deletedProcessNames.contains(processName))
          {            
            if(isLoggingDebugStateFiltering())
            {
              logDebug("Ignoring deleted  states for "+processName);
            }
          }
          else
          {
            //If this state has a base name that belongs to a process
            //that has project specific processes, then ignore it
            //since it's not project specific and is in the mainline
            if (baseProcessNames.contains(baseProcessName)&&
                !projectProcessNames.contains(processName))
            {
              if(isLoggingDebugStateFiltering())
              {
                logDebug("Ignoring states from baseline for "+processName);
              }
            }
            else {
              // mangled process is being seen from another context so ignore it.
              if (isMangledProcessName(processName)) {
                if(isLoggingDebugStateFiltering())
                {
                  logDebug("Ignoring preview process from another context for "+processName);
                }
              }
              else {
                // The process is overridden in this development line, but none of its preview
                // states were in the list. Any states under the mainline name are therefore stale
                // and are dropped.
                if (null != getFromAssetGroup(processName, strDevLineId)) {
                  //Since this dev line has a process replacing it but didn't have any project specific states then they are all old.
                  if (isLoggingDebugStateFiltering()) {
                    logDebug("Ignoring baseline states because process overriden but has no active states: "+processName);
                  }
                  
                }
                else {
                  //Otherwise we are dealing with an un-affected process so pass 
                  //it on to the next guy in the chain
                  if(isLoggingDebugStateFiltering())
                  {
                    logDebug("Adding non-preview affected states for "+processName);
                  }
                  newStates.add(states);
                }
              }
            }
          }
        }
      }
      if(isLoggingDebugStateFiltering())
      {
        logDebug("Result = "+newStates.size()+" for devline "+strDevLineId);
      }
      return newStates;
    }
    if(isLoggingDebugStateFiltering())
    {
      logDebug("Not filtering events");
    }
    return allStates;
  }

  public void refresh(AssetVersion pAssetVersion) {
    if (isLoggingDebug()) {
      logDebug("refresh(" + pAssetVersion  + ')');
    }
    try {
      String strUri= pAssetVersion.getURI().getURIString();
      String strOldPath = mAssetUriToPath.get(strUri);
      //This path includes the mount point of the asset.
      String strPath = getPathFromAssetVersion(pAssetVersion);
      
      String strMainlinePath = getMainlinePathFromAssetVersion(pAssetVersion);
      String strOldMainlinePath = mAssetUriToMainlinePath.get(strUri);

      String strDevLineId = pAssetVersion.getDevelopmentLine().getID();
      
      // The asset moved or was renamed on the development line. Its old preview process is
      // forgotten without a deletion marker, so the old name falls back to mainline.
      if (strOldPath!=null && !strOldPath.equals(strPath)) {
        removeDevLineProcess(pAssetVersion, null, strOldPath, false);
      }
      //If the mainline path is being changed then remove the old...
      if (startsWithRegistryPrefix(strOldMainlinePath)&&
        !strOldMainlinePath.equals(strMainlinePath)) {
        // Unblocks the mainline process at the old mainline path. A null new mainline path also
        // passes this test.
        removeMainlineBlockedProcess(removeRegistryPrefix(strOldMainlinePath),strDevLineId);
      }
      // A path outside the registry is not recorded, but any process at the old path was already
      // removed above.
      if (!startsWithRegistryPrefix(strPath)) {
        if (isLoggingWarning())
          logWarning("Asset " + strUri + "'s path of " + strPath + " does not start with " + getProcessRegistry().getPathPrefix() + " so ignoring refresh.");
      } else {
        mAssetUriToPath.put(strUri,strPath);
        if (pAssetVersion.isDeleted()) {
          if (isLoggingDebug())
            logDebug("Registering " + strUri + '(' + strPath + ") as removed.");
          removeDevLineProcess(pAssetVersion,true);
        } else {
          if (isLoggingDebug())
            logDebug("Registering " + strUri + '(' + strPath + ") as overridden for project.");
          addDevLineProcess(pAssetVersion);
        }
      }
      
      // Without a mainline version, the URI is no longer tracked for blocking.
      if (strMainlinePath==null) {
        mAssetUriToMainlinePath.remove(strUri);        
      }
      else if (startsWithRegistryPrefix(strMainlinePath)) {
        mAssetUriToMainlinePath.put(strUri,strMainlinePath);        
        addMainlineBlockedProcess(removeRegistryPrefix(strMainlinePath), strDevLineId);
      }
      
    } catch (VersionException e) {
      if (isLoggingError())
        logError(e);
    } catch (ProcessException e) {
      if (isLoggingError())
        logError(e);
    }
  }
  
  public void initialize(AssetVersion pAssetVersion) {
    if (isLoggingDebug()) {
      logDebug("initialize(" + pAssetVersion  + ')');
    }
    try {
      //This path includes the mount point of the asset
      String strPath = getPathFromAssetVersion(pAssetVersion);
      String strUri= pAssetVersion.getURI().getURIString();
      String strMainlinePath = getMainlinePathFromAssetVersion(pAssetVersion);
      String strDevLineId = pAssetVersion.getDevelopmentLine().getID();
      if (!startsWithRegistryPrefix(strPath)) {
        if (isLoggingWarning())
          logWarning("Asset " + strUri + "'s path of " + strPath + " does not start with " + getProcessRegistry().getPathPrefix() + " so ignoring initialize.");
      } else {
        if (strPath!=null) {
          mAssetUriToPath.put(strUri, strPath);
        }
        if (pAssetVersion.isDeleted()) {
          if (isLoggingDebug())
            logDebug("Registering " + strUri + '(' + strPath + ") as removed.");
          removeDevLineProcess(pAssetVersion, true);
        } else {
          if (isLoggingDebug())
            logDebug("Registering " + strUri + '(' + strPath + ") as overridden for project.");
          addDevLineProcess(pAssetVersion);
        }
      }
      
      if (startsWithRegistryPrefix(strMainlinePath)) {
        mAssetUriToMainlinePath.put(strUri,strMainlinePath);        
        addMainlineBlockedProcess(removeRegistryPrefix(strMainlinePath),strDevLineId);
      }
      
    } catch (VersionException e) {
      if (isLoggingError())
        logError(e);
      // Unlike refresh, failures here are rethrown unchecked.
      throw new RuntimeException(e);
    } catch (ProcessException e) {
      if (isLoggingError())
        logError(e);
      throw new RuntimeException(e);
    }
  }

  public void shutdown(AssetVersion pAssetVersion) {
    try {
      this.shutdown(pAssetVersion.getURI(), pAssetVersion.getDevelopmentLine());
    } catch (VersionException e) {
      if (isLoggingError())
        logError(e);
    }
  }
  
  
  public void shutdown(VersionManagerURI pURI, DevelopmentLine pDevLine) {
    if (isLoggingDebug()) {
      logDebug("shutdown(" + pURI  + ',' + pDevLine + ')');
    }
    try {
      String strUri= pURI.getURIString();
      String strOldPath = mAssetUriToPath.get(strUri);
      String strOldMainlinePath = mAssetUriToMainlinePath.get(strUri);
      if (startsWithRegistryPrefix(strOldPath)) {
        // No asset version is available here, so the development line comes from the argument and
        // no deletion marker is recorded.
        removeDevLineProcess(null, pDevLine, strOldPath, false);
      } else {
        if (strOldPath != null && isLoggingWarning()) {
          logWarning("Asset " + strUri + "'s path of " + strOldPath + " does not start with " + getProcessRegistry().getPathPrefix() + " so ignoring shutdown.");
        }
      }
      if (startsWithRegistryPrefix(strOldMainlinePath)) {
        removeMainlineBlockedProcess(removeRegistryPrefix(strOldMainlinePath), pDevLine.getID());        
      }
    } catch (ProcessException e) {
      if (isLoggingError())
        logError(e);
    }
  }
  //-------------------------------------
 
  private String getCurrentDevLineId() {
    DevelopmentLine devLine = WorkingContext.getCurrentDevelopmentLine();
    if (devLine != null) {
      return devLine.getID();
    }
    return null;
  }
  
  /**
   * @see #getVirtualFileFromAssetVersion(AssetVersion,boolean)
   */
  private VirtualFile getVirtualFileFromAssetVersion(AssetVersion pAssetVersion) {
    return getVirtualFileFromAssetVersion(pAssetVersion,true);
  }
  
  //-------------------------------------
  /**
   * @return the virtual file for the assetversion, or null if it cannot be found.
   */
  private VirtualFile getVirtualFileFromAssetVersion(AssetVersion pAssetVersion, boolean pLogError) {
    VirtualFile vf = null;
    try {
      vf= pAssetVersion.getVirtualFile();
    } catch (VersionException e) {
      if (pLogError&&isLoggingError())
        logError("Failed to find virtual file for " + pAssetVersion, e);
    }
    return vf;
  }
  
  //-------------------------------------
  /**
   * @return the asset path on the mainline.
   */
  private String getMainlinePathFromAssetVersion(AssetVersion pAssetVersion) throws VersionException {
    AssetVersion avParent = pAssetVersion.getAsset().getMainVersion();
    String strPath = null;
    // Null when the asset has no main version or that version has no file.
    if (avParent!=null && avParent.getVirtualFile()!=null) {
      strPath = avParent.getVirtualFile().getVirtualPath().getPath("/");      
      // Adds a leading slash so the path can be compared with the registry prefix.
      if (strPath!=null&&!strPath.startsWith("/")) {
        strPath = "/"+strPath;
      }
    }
    return strPath;
  }  
  //-------------------------------------
  /**
   * @return the asset path including the mount point, or null if the virtual file cannot be found.
   */
  private String getPathFromAssetVersion(AssetVersion pAssetVersion) {
    VirtualFile vf = getVirtualFileFromAssetVersion(pAssetVersion);
    if (vf == null) {
      return null;
    }
    String strPath = vf.getVirtualPath().getPath("/");
    // A leading slash is added so the path can be compared with the registry prefix.
    if (!strPath.startsWith("/")) {
      strPath = "/"+strPath;
    }
    return strPath;
  }
  //-------------------------------------
  /**
   * @return if pProcessName was foo.pdl and the devLineid is bar, then it returns foo-bar.pdl.
   */
  private String createPreviewName(String pProcessName,String pDevLineId) {    
    // Example: foo.pdl with development line bar gives foo-bar.pdl. A name without a dot gives
    // foo-bar.
    String previewName = stripExtension(pProcessName) + '-' + pDevLineId;
    if (pProcessName.lastIndexOf(".")>-1) {
      previewName += pProcessName.substring(pProcessName.lastIndexOf("."));
    }
    return previewName;
  }

  //-------------------------------------
  /**
   * @return if pProcessName is foo-bar.pdl, then it returns foo.pdl
   */
  private String getBaseProcessName(String pProcessName) {
    // Any dash counts as a development line suffix. For example, foo-bar.pdl gives foo.pdl, and
    // my-proc.pdl gives my.pdl.
    int lastDash=pProcessName.lastIndexOf("-");
    if (lastDash>-1) {
      return pProcessName.substring(0,lastDash)+getExtension(pProcessName);
    }
    // There is no dev line suffix
    return pProcessName;
  }
  //-------------------------------------
  /**
   * @return if pProcessName was foo.pdl, then it returns foo.
   */
  private String stripExtension(String pProcessName) {
    // Only the last dot counts: a.b.pdl gives a.b.
    int lastDash=pProcessName.lastIndexOf(".");
    if (lastDash>-1) {
      return pProcessName.substring(0,lastDash);
    }
    return pProcessName;
  }

  //-------------------------------------
  /**
   * @return if pProcessName was foo.pdl, then it returns .pdl
   */
  private String getExtension(String pProcessName) {
    // A name without a dot has an empty extension.
    int lastDash=pProcessName.lastIndexOf(".");
    if (lastDash>-1) {
      return pProcessName.substring(lastDash);
    }
    // There is no extension!
    return "";
  }
  
  //-------------------------------------
  /**
   * @return true if pProcessName is either foo-devlineid.pdl or foo.pdl where the development line was overridden
   * and deleted.
   */
  private boolean isDeletedProcess(String pProcessName) {
    String strDevLineId = getCurrentDevLineId();
    if (strDevLineId==null) {
      return false;
    }
    String baseProcess = getBaseProcessName(pProcessName);
    // The asset group is keyed by base name, and the value may be the DELETED_PROCESS marker.
    String process = getFromAssetGroup(baseProcess, strDevLineId);
    if (process==null) {
      // With no entry for this development line, a mainline process blocked for the line is also
      // treated as deleted.
      return isMainlineBlockedProcess(baseProcess);
    }
    return DELETED_PROCESS.equals(process);
    
  }
  //-------------------------------------
  /**
   * @return true if pProcessName is a name of a process overriden in a development line and
   * the current development line corresponds to the development line of the process.
   */

  private boolean isCurrentDevLineProcess(String pProcessName) {
    // Not a mangled name, then not a dev line process
    if (!isMangledProcessName(pProcessName)) {
      return false;
    }
    
    String strDevLineId = getCurrentDevLineId();
    if (strDevLineId==null) {
      return false;
    }
    
    // Example: foo-d1.pdl is current in d1 but not in d2. Names never registered as mangled are
    // always false.
    return stripExtension(pProcessName).endsWith("-"+strDevLineId);
  }

  //-------------------------------------
  /**
   * @return pVersion's path stripped of the registry prefix holding the PDLs.
   */
  private String getRegistryPath(AssetVersion pVersion) {
    VirtualFile vf = getVirtualFileFromAssetVersion(pVersion);
    if (vf==null)
    {
      return null;
    }
    return getRegistryPath(vf);
  }


  //-------------------------------------
  /**
   * @return pVirtualFile's path stripped of the registry prefix holding the PDLs.
   */
  private String getRegistryPath(VirtualFile pVirtualFile) {
    String absPath = "/"+pVirtualFile.getVirtualPath().toString();
    String strRegPrefix = getProcessRegistry().getPathPrefix();
    if (absPath.startsWith(strRegPrefix)) {
      String registryPath = absPath.substring(strRegPrefix.length());
      return registryPath;
    }
    // A path outside the registry is returned whole, so preview names built from it keep the full
    // path.
    if (isLoggingWarning()) {
      logWarning("Registry path " + absPath + " did not begin with registry prefix " + strRegPrefix);
    }
    return absPath;
  }  
 
  public Map<String,String> getMangledToNonMangled() {
    // Read-only view of the live map, not a copy.
    return Collections.unmodifiableMap(mMangledToNonMangled);
  }
  
  public boolean isMangledProcessName(String pProcessName) {
    // Reads under the same monitor as the writers.
    synchronized(mAssetGroup) {
      return null!=mMangledToNonMangled.get(pProcessName);
    }
  }

  public Map<String, Map<String, String>> getAssetGroup() {
    // Returns the live map, which is guarded by its own monitor.
    return mAssetGroup;
  }
  
  //-------------------------------------
  /**
   * @return the map of the process name to the development lines it is blocked on mainline.
   */
  public Map<String,Set<String>> getProcessNameToMainlineBlockedDevLines() {
    return mProcessNameToMainlineBlockedDevLines;
  }
  
  //-------------------------------------
  /**
   * Records in {@link #mProcessNameToMainlineBlockedDevLines} that the mainline process
   * pOriginalProcessName is blocked for pDevLineId.
   */
  protected void addMainlineBlockedProcess(String pOriginalProcessName, String pDevLineId) {
    synchronized (mProcessNameToMainlineBlockedDevLines) {
    Set<String> blockedProcessSet = mProcessNameToMainlineBlockedDevLines.get(pOriginalProcessName);
    if (blockedProcessSet==null) {
      blockedProcessSet = new HashSet<String>();
      mProcessNameToMainlineBlockedDevLines.put(pOriginalProcessName, blockedProcessSet);
    }
    // A development line id is stored at most once per process name.
    blockedProcessSet.add(pDevLineId);    
    }
  }
  //-------------------------------------
  /**
   * Removes the entry from {@link #mProcessNameToMainlineBlockedDevLines} that shows that pOriginalProcess is blocked.
   */
  protected void removeMainlineBlockedProcess(String pOriginalProcessName, String pDevLineId) {
    synchronized (mProcessNameToMainlineBlockedDevLines) {
    Set<String> blockedProcessSet = mProcessNameToMainlineBlockedDevLines.get(pOriginalProcessName);
    if (blockedProcessSet!=null) {
      blockedProcessSet.remove(pDevLineId);
      // Empty sets are removed, so a missing key means not blocked anywhere.
      if (blockedProcessSet.size()==0) {
        mProcessNameToMainlineBlockedDevLines.remove(pOriginalProcessName);
      }
    }
    }
  }
  
  //-------------------------------------
  /**
   * @return whether pOriginalProcessName was found previously on mainline that also existed on a dev line as well.
   */
  protected boolean isMainlineBlockedProcess(String pOriginalProcessName) {
    String strDevLine = getCurrentDevLineId();
    // Without a current development line, nothing is blocked.
    if (strDevLine==null) {
      return false;
    }
    return isMainlineBlockedProcess(pOriginalProcessName,strDevLine);
  }

  //-------------------------------------
  /**
   * @return whether pOriginalProcessName was found previously on mainline that was overridden
   * in pDevLineId.
   */
  protected boolean isMainlineBlockedProcess(String pOriginalProcessName,String pDevLineId) {
    synchronized (mProcessNameToMainlineBlockedDevLines) {
    Set<String> blockedProcessSet = mProcessNameToMainlineBlockedDevLines.get(pOriginalProcessName);
    // A process with no entry is not blocked.
    boolean bContains = blockedProcessSet==null? false : blockedProcessSet.contains(pDevLineId);
    return bContains;
    }
  }
  
  /* (non-Javadoc)
   * @see atg.service.dynamo.admincontext.DisableAdminContext#isDisabled(atg.service.dynamo.admincontext.AdminContextProvider)
   */
  public boolean isDisabled(AdminContextProvider pProvider)
  {
    // Disabled only for the admin context provider whose id is "project".
    if ("project".equals(pProvider.getId()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /* (non-Javadoc)
   * @see atg.scenario.ScenarioManagerService#doStartService()
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
    super.doStartService();
    // The handler is registered after the base service has started.
    getPreviewableAssetManager().addHandler(this);
  }

  
}  // end of class
