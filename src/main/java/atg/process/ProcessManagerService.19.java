package atg.process;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.action.Action;
import atg.process.action.ActionConstants;
import atg.process.configuration.ActionDescriptor;
import atg.process.configuration.ActionRegistry;
import atg.process.configuration.ConditionDescriptor;
import atg.process.configuration.ConditionRegistry;
import atg.process.configuration.EventDescriptor;
import atg.process.configuration.EventRegistry;
import atg.process.configuration.GlobalServerConfiguration;
import atg.process.configuration.ProcessEditorServerConfiguration;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.process.definition.PDLConstants;
import atg.process.definition.PDLParser;
import atg.repository.RepositoryItem;
import atg.service.ServerName;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.xml.DynamicXMLFileCombiner;
import atg.xml.XMLFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

/**
 * <p>The <code>ProcessManagerService</code> classifies this server as process editor
 * server, global server or regular server, registers the configured actions, conditions
 * and events, cleans up unused migration infos and notifies the registered
 * process monitors.</p>
 */
public class ProcessManagerService extends GenericService 
  implements ProcessService, MessageSink, MessageSource, Schedulable,
    DynamicXMLFileCombiner, ProcessConstants, PDLConstants, ActionConstants
{
  //----------------------------------------
  //
  // Constants
  //
  //----------------------------------------

  /**
   * Resource Bundle
   */
  static private ResourceBundle sResourceBundle =
      ResourceBundle.getBundle("atg.process.ProcessResources",
                               LangLicense.getLicensedDefault());

  
  //----------------------------------------
  //
  // Properties
  //
  //----------------------------------------
 
  XMLFile mConfigurationFile;

  //----------------------------------
  // processEditorServer
  //----------------------------------
 
  /**
   * Stores value of processEditorServer property
   */
  boolean mProcessEditorServer = false;

  //----------------------------------
  // globalServer
  //----------------------------------

  /**
   * Stores value of globalServer property.
   */
  boolean mGlobalServer = false;


  //----------------------------------------
  //
  // Member Variables
  //
  //----------------------------------------
 
  boolean mServerClassified = false;

  /**
   * <p>Maps an event type to the list of its active filter states.</p>
   */
  Map mMessageMap = new HashMap();

  //----------------------------------
  // processClusterManager
  //----------------------------------
 
  /**
   * Stores value of the processClusterManager property
   */
  ProcessClusterManager mProcessClusterManager;
  
  /**
   * Scheduled job identifer for the migration cleanup scheduled task.
   */
  int mMigrationCleanupJobId = -1;

  /**
   * Names of the processes for which process debugging is logged.
   */
  ProcessNames mDebugProcessNames = null;

  /**
   * Monitors notified of received messages, state changes and executed actions.
   */
  List<ProcessMonitor> mProcessMonitors = new CopyOnWriteArrayList<>();
  
  //----------------------------------------
  //
  // Methods
  //
  //----------------------------------------

  //----------------------------------------------------------------------------
  /**
   * <p>Classifies this server as process editor server, global server or
   * regular server.</p>
   *
   * @param pProcessManagerInfo The <code>ProcessManagerConfiguration</code> component used to
   *   collect server information required for cluster assignment.
   *
   * @exception ServiceException If the server name cannot be discerned.
   *
   **/
  void classifyServer(ProcessManagerConfiguration pProcessManagerInfo)
    throws ServiceException
  {
    // Being the process editor server always implies being a global server: every path that sets
    // editor also sets global.
    boolean editor = false;
    boolean global = false;
   
    ServerName serverInfo = getServerName();
    if(serverInfo==null) {
      throw new ServiceException(ResourceUtils.getMsgResource("processManagerServiceNoServerName",
                                   "atg.process.ProcessResources", sResourceBundle));
    }
    String serverName = serverInfo.serverName();

    String processEditorServerName = null;
    ProcessEditorServerConfiguration config = pProcessManagerInfo.getProcessEditorServerConfiguration();
    if (config != null)
      processEditorServerName = config.getProcessEditorServerName();

    // A null or empty editor server name means none is configured, so this server tries to claim
    // the role through the cluster manager. When the claim fails, the name of the server holding
    // the role is fetched only for the warning and the log message below.
    if(StringUtils.isEmpty(processEditorServerName)) {
      if(isLoggingInfo()) {
        logInfo(ResourceUtils.getMsgResource("processManagerServiceNoConfigDeclared",
                  "atg.process.ProcessResources", sResourceBundle,
                  new Object[] { mConfigurationFile.getXMLFileName(), serverName }));
      } // end if
         
      // no process editor server configured: try to claim the role for this server

      if(mProcessClusterManager.assignToProcessEditorServer(serverName)) {
        editor = true;
        global = true;
        processEditorServerName = serverName;
      } else {
        processEditorServerName = mProcessClusterManager.getProcessEditorServerId();
        if(isLoggingWarning()) {
          logWarning(ResourceUtils.getMsgResource("processManagerServiceUnableToDeclarePES",
                       "atg.process.ProcessResources", sResourceBundle,
                       new Object[] { processEditorServerName,
                                      mConfigurationFile.getXMLFileName(),
                                      mProcessClusterManager.getServerIdTableName(),
                                      mProcessClusterManager.getServerIdColumnName() }));
        } // end if
      } // end if
     
    } else if(serverName.equalsIgnoreCase(processEditorServerName)) {
      // The configured editor server name is matched ignoring case, while isDeclaredGlobalServer
      // requires an exact, case-sensitive match.
      editor = true;
      global = true;
    } // end if

    // in edit-only mode this server is neither editor nor global server
      
    if(isEditOnlyMode()) {
      // Edit-only mode clears both roles even when this server matched or claimed the editor role
      // above, and global server configurations are never consulted. The claim on the cluster
      // manager has already been attempted by this point; this branch only sets the local flags.
      mProcessEditorServer = false;
      mGlobalServer = false;
      mServerClassified = true;
      if(isLoggingInfo()) {
        logInfo(ResourceUtils.getMsgResource("processManagerServiceInitializingEditOnly",
                  "atg.process.ProcessResources", sResourceBundle,serverName));
      } // end if
      return;
    } // end if  (edit-only mode)
    
    // check the configured global servers if we haven't classified as a global
    // server up to this point.
    
    if(!global) {
      // Only reached when the server is not already global, so an editor server never walks the
      // global server configurations. The first matching configuration ends the search.
      GlobalServerConfiguration[] globalConfigs = pProcessManagerInfo.getGlobalServerConfigurations();
      if(globalConfigs!=null) {
        for(int i=0; i < globalConfigs.length; i++) {
          if(isDeclaredGlobalServer(globalConfigs[i],serverName)) {
            global = true;
            break;
          } // end if - global?
        } // end for - all global configs
      } // end if - have configs
    } // end if - not yet global
    
    // log the server type
    
    if(isLoggingInfo()) {
      // serverName is replaced by an empty string so a null name still formats.
      Object[] msgData = {
        serverName == null ? "" : serverName,
        processEditorServerName
      };
      // Editor takes precedence over global when choosing the log key, because an editor server is
      // also global.
      String key = editor ? "processManagerServiceInitializingEditorServer" :
        global ? "processManagerServiceInitializingGlobalServer" :
        "processManagerServiceInitializingServer";
      logInfo(ResourceUtils.getMsgResource(key,"atg.process.ProcessResources",sResourceBundle,
          msgData));
    } // end if

    // All three fields are assigned together at the very end, so an exception earlier in this
    // method leaves the previous classification untouched. startScheduledJobs reads
    // isProcessEditorServer, so classification has to run before it.
    mProcessEditorServer = editor;
    mGlobalServer = global;
    mServerClassified = true;
  } // end method classifyServer()



  //----------------------------------------------------------------------------
  /**
   * <p>Tells whether the specified global server configuration
   * applies to this server.</p>
   *
   * @param pGlobalConfig Configuration of a global server.
   * @param pServerName This server's name.
   *
   * @return Whether the configuration applies to this server.
   */
  public boolean isDeclaredGlobalServer(GlobalServerConfiguration pGlobalConfig, String pServerName)
  {
    if (pGlobalConfig == null || StringUtils.isEmpty(pServerName))
      return false;
    
    String globalServerName = pGlobalConfig.getGlobalServerName();
    
    // blank global server names never match
    
    if (StringUtils.isEmpty(globalServerName))
      return false;
    
    // Exact, case-sensitive comparison. A null configuration, an empty server name or an empty
    // configured name never matches.
    return globalServerName.equals(pServerName);
  } // end method isDeclaredGlobalServer




  //----------------------------------------------------------------------------
  void buildActionMaps(
    ActionRegistry pActionRegistry, PDLParser pPDLParser, Map pActionClassMap,
    Map pActionConfigurationMap, Map pActionTerminalMap,
    Map pActionErrorResponseMap, Map pActionExecutionPolicyMap) 
     throws ServiceException
  {
    if (pActionRegistry == null)
      return;
    
    ActionDescriptor[] descriptors = pActionRegistry.getActions();
    if (descriptors == null)
      return;
    
    // Each descriptor is handled on its own. A ProcessException while loading the class skips that
    // action before anything is stored, leaving it absent from every map, and the loop continues.
    // Maps are keyed by action name, so a later descriptor with the same name overwrites an
    // earlier one.
    for (int i = 0; i < descriptors.length; i++) {
      try {
        String actionName = descriptors[i].getName();
        String actionClassName = descriptors[i].getActionClassName();
        Class actionClass =
            pPDLParser.loadActionClass(actionName, actionClassName);
        pActionClassMap.put(actionName, actionClass);
        
        String configPath = descriptors[i].getActionConfigurationPath();
        if (configPath != null) {
          // A configuration path that does not resolve is logged, but the action stays registered
          // without a configuration entry.
          Object config = resolveName(configPath);
          if (config != null)
            pActionConfigurationMap.put(actionName, config);
          else if (isLoggingError()) {
            Object[] msgData = { actionName, configPath };
            logError(ResourceUtils.getMsgResource("processManagerServiceNoActionConfiguration",
                "atg.process.ProcessResources", sResourceBundle, msgData));
          } // end if
        } // end if - configuration specified
        
        boolean terminal = descriptors[i].isActionTerminal();
        // Terminal flags are stored as Boolean, and error responses and execution policies as
        // Integer, keyed by action name.
        pActionTerminalMap.put(
          actionName,terminal ? Boolean.TRUE : Boolean.FALSE);

        int errorResponse = descriptors[i].getActionErrorResponse();
        pActionErrorResponseMap.put(actionName,new Integer(errorResponse));

        int executionPolicy = descriptors[i].getActionExecutionPolicy();
        pActionExecutionPolicyMap.put(actionName,new Integer(executionPolicy));

        if (isLoggingDebug() && isLoggingDebugUpdates())
          logDebugUpdate(
            "registered action " + actionName + ", class = " + actionClassName +
            ", config path = " + configPath +
            ", action terminal = " + terminal +
            ", error response = " + descriptors[i].getActionErrorResponseString() +
            ", execution policy = " + descriptors[i].getActionExecutionPolicyString());
      }
      catch (ProcessException e) {
        if (isLoggingError())
          logError(e.toString(), e);
      }
    } // end for - all action descriptors
  } // end method buildActionMaps()
  


  //----------------------------------------------------------------------------
  void buildConditionMaps(ConditionRegistry pConditionRegistry, PDLParser pPDLParser,
    Map pFilterClassMap, Map pFilterConfigurationMap) 
       throws ServiceException
  {
    if (pConditionRegistry == null)
      return;
    
    ConditionDescriptor[] descriptors = pConditionRegistry.getConditions();
    if (descriptors == null)
      return;
    
    // Same per-descriptor rule as for actions: a filter class that fails to load is logged and
    // skipped, and a duplicate operator name overwrites the earlier entry.
    for (int i = 0; i < descriptors.length; i++) {
      try {
        String operator = descriptors[i].getName();
        String filterClassName = descriptors[i].getFilterClassName();
        Class filterClass =
            pPDLParser.loadExpressionFilterClass(operator, filterClassName);
        pFilterClassMap.put(operator, filterClass);
        
        String configPath = descriptors[i].getFilterConfigurationPath();
        if (configPath != null) {
          Object config = resolveName(configPath);
          // An unresolved filter configuration path is logged, and the filter stays registered
          // without a configuration.
          if (config != null)
            pFilterConfigurationMap.put(operator, config);
          else if (isLoggingError()) {
            Object[] msgData = { operator, configPath };
            logError(ResourceUtils.getMsgResource("processManagerServiceNoFilterConfiguration",
                "atg.process.ProcessResources", sResourceBundle, msgData));
          } // end if
        } // end if
        
        if (isLoggingDebug() && isLoggingDebugUpdates())
          logDebugUpdate(
            "registered filter " + operator + ", class = " + filterClassName +
            ", config path = " + configPath);
      }
      catch (ProcessException e) {
        if (isLoggingError())
          logError(e.toString(), e);
      }
    } // end for - all match expression descriptors
  } // end method buildConditionMaps()
  


  //----------------------------------------------------------------------------
  void buildEventMap(EventRegistry pEventRegistry, Map pEventScopeMap) 
     throws ServiceException
  {
    if (pEventRegistry == null)
      return;
    
    EventDescriptor[] descriptors = pEventRegistry.getEvents();
    if (descriptors == null)
      return;

    // Keyed by JMS type, so two descriptors with the same type leave the later scope. There is no
    // per-descriptor error handling here.
    for (int i = 0; i < descriptors.length; i++) {
      pEventScopeMap.put(
        descriptors[i].getJMSType(),new Integer(descriptors[i].getMessageScope()));
      if (isLoggingDebug() && isLoggingDebugUpdates())
        logDebugUpdate(
          "registered event " + descriptors[i].getJMSType() +
          ", message scope = " + descriptors[i].getMessageScopeString());
    } // end for - all event descriptors
  } // end method buildEventMap()
  
  
  //----------------------------------------------------------------------------
  /**
   * <p>Adds periodic tasks that the process manager runs. The only 
   * periodic task is cleaning up unused migration infos, if this is the 
   * process editor server.</p>
   */
  protected void startScheduledJobs() {
    // No cleanup job in edit-only mode, without a scheduler, on servers other than the editor
    // server, or when no schedule is set.
    if (getScheduler() == null || isEditOnlyMode())
      return;
    
    if (isProcessEditorServer() && getMigrationCleanupSchedule() != null) {
      ScheduledJob job = new ScheduledJob("ProcessMigrationCleanup",
                                          "Removes unused process migration infos from the repository",
                                          getAbsoluteName(),
                                          getMigrationCleanupSchedule(),
                                          this,3);
      // The returned id is how performScheduledTask recognizes this job. -1 means no job is
      // registered.
      mMigrationCleanupJobId = getScheduler().addScheduledJob(job);
    } // end if - process editor server and scheduled job specified
  } // end method startScheduledJobs()
 
  
  //----------------------------------------------------------------------------
  /**
   * <p>Removes scheduled tasks.</p>
   */
  protected void stopScheduledJobs() {
    if (getScheduler() == null)
      return;
    
    if (mMigrationCleanupJobId != -1) {
      getScheduler().removeScheduledJob(mMigrationCleanupJobId);
      // Reset so a repeated stop does nothing and a stale id no longer matches in
      // performScheduledTask.
      mMigrationCleanupJobId = -1;
    } // end if - have migration cleanup job
  } // end method stopScheduledJobs()

  
  //----------------------------------------------------------------------------
  /**
   * <p>Handles Schedulable ticks for the ProcessManagerService.</p>
   *
   * @param pScheduler The scheduler that the tick is coming from.
   *
   * @param pJob The scheduled job that originated the tick.
   **/
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    // Ticks from other jobs are ignored. Cleanup failures are logged rather than thrown, so the
    // scheduled job stays registered for the next tick.
    if (pJob.getJobId() == mMigrationCleanupJobId) {
      try {
        cleanupUnusedMigrationInfos();
      } // end try
      catch (ProcessException e) {
        if (isLoggingError()) {
          logError(ResourceUtils.getMsgResource("processManagerServiceCleanupMigrationInfosError",
                                                "atg.process.ProcessResources",sResourceBundle),
                   e);
        } // end if
      } // end catch
    } // end if
  } // end method performScheduledTask(Scheduler,ScheduledJob)
   
  
  //----------------------------------------------------------------------------
  public void cleanupUnusedMigrationInfos() throws ProcessException {
    if (isLoggingDebug())
      logDebug("checking for unused migration infos");
    
    boolean     locked = false;
    TransactionManager          tm = getNonNullTransactionManager();
    TransactionDemarcation      td = new TransactionDemarcation();
    
    try {
      td.begin(tm,3);
      
      // take the processes write lock
      
      locked = acquireProcessesWriteLock();
      
      // find all migration infos with status done
      
      RepositoryItem[] migrationInfos = findMigrationInfoItems(2);
      if (migrationInfos == null)
        return;
      
      if (isLoggingDebug()) {
        logDebug("found " + migrationInfos.length + " migration infos with migration status done");
      } // end if
      
      // go through the infos, checking whether there are any pending 
      // transitions using them. remove the unused ones
      
      for (int i = 0; i < migrationInfos.length; i++) {
        RepositoryItem migrationInfo = migrationInfos[i];
        String processName = getProcessName(migrationInfo);
        long modificationTime = getModificationTime(migrationInfo);
        List segmentNames = getSegmentNames(migrationInfo);
        // An info still referenced by any collective or individual pending transition is kept and
        // picked up again on a later run.
        if (pendingTransitionsExist(processName,modificationTime,segmentNames)) {
          if (isLoggingDebug()) {
            logDebug("migration info " + migrationInfo +
                " for process " + processName +
                " with modification time " + modificationTime +
                " is being used by outstanding pending transitions");
          } // end if
        } // end if - at least one pending transition exists using this migration info
        else {
          if (isLoggingDebug()) {
            logDebug("deleting unused migration info " + migrationInfo +
                " for process " + processName +
                " with modification time " + modificationTime);
          } // end if
          // Repository id is read before the item is deleted, because the in-memory removal and
          // the delete message both need it. The order is: repository delete, then in-memory
          // process info, then the message.
          String migrationInfoId = migrationInfo.getRepositoryId();
          deleteMigrationInfoItem(migrationInfo);
          ProcessInfo processInfo = getProcessInfo(processName);
          removeMigrationInfo(processInfo,modificationTime,segmentNames,migrationInfoId);
          sendMigrationDeleteMessage(migrationInfoId,processName,segmentNames,modificationTime);
        } // end if - no pending transition uses the migration info
      } // end for - all migration infos
      
    } // end try
    catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } // end catch
    finally {
      // The write lock is released before the transaction is ended. Any exception from ending the
      // transaction is discarded, so only a ProcessException raised in the try block reaches the
      // caller.
      if (locked)
        releaseProcessesWriteLock();
      
      try {
        td.end();
      } // end try
      catch (TransactionDemarcationException e) {
      } // end catch
    } // end finally      
  } // end method cleanupUnusedMigrationInfos()
  
  
  //----------------------------------------------------------------------------
  /**
   * <p>Returns true if there exists a pending transition using the migration
   * info specified by the process name, modification time, and segment names.
   * </p>
   */
  boolean pendingTransitionsExist(String pProcessName, long pModificationTime, List pSegmentNames) 
     throws ProcessException
  {
    RepositoryItem[] collectiveTransitions =
        findCollectiveTransitions(pProcessName,pModificationTime,pSegmentNames);
    // Only a null result counts as no transitions. Any non-null array, even an empty one, marks
    // the migration info as in use. Individual transitions are searched only when no collective
    // ones were found.
    if (collectiveTransitions != null)
      // pending transition exists
      return true;
    
    RepositoryItem[] individualTransitions =
        findIndividualTransitions(pProcessName,pModificationTime,pSegmentNames);
    if (individualTransitions != null)
      // pending transition exists
      return true;
    
    // pending transition doesn't exist, the migration info is unused
    return false;
  } // end method pendingTransitionsExist(String,long,List)
  
  
  //----------------------------------------------------------------------------
  /**
   * <p>Gets the current set of active filter states for the <code>pEventType</code>.</p>
   *
   * @param pEventType The event type to obtain active filter states for.
   * @param pIndividualEvent Whether the event is individually scoped; not used here.
   *
   * @return List of active filter states.
   */
  protected List getFilterStates(String pEventType,Boolean pIndividualEvent) {
    // Null for an event type with no entry in the map. The individual-event flag does not affect
    // the result.
    return (List)mMessageMap.get(pEventType);
  } // end method getFilterStates(String,Boolean)


  //----------------------------------------------------------------------------
  // PROCESS MONITOR NOTIFICATION
  //----------------------------------------------------------------------------

  public void notifyReceiveMessage(String pPortName, ObjectMessage pMessage) {
    // The copy-on-write list lets monitors be added or removed while a notification is running:
    // the loop walks a snapshot. An exception from one monitor is logged so the remaining monitors
    // are still notified. Errors are not caught.
    if (!mProcessMonitors.isEmpty()) {
      for (ProcessMonitor monCur : mProcessMonitors) {
        try {
          monCur.notifyReceiveMessage(pPortName, pMessage);
        }
        catch (ThreadDeath e) {
          throw e;
        }
        catch (Exception e) {
          if (isLoggingError())
            logError(e);
        }
      } // end for - all monitors
    } // end if
  } // end method notifyReceiveMessage(String,ObjectMessage)


  //----------------------------------------------------------------------------

  public void notifySetState(RepositoryItem pProcessInstance, String pType, String pStateId) {
    // Same isolation as notifyReceiveMessage: one failing monitor does not stop the others.
    if (!mProcessMonitors.isEmpty()) {
      for (ProcessMonitor monCur : mProcessMonitors) {
        try {
          monCur.notifySetState(this, pProcessInstance, pType, pStateId);
        }
        catch (ThreadDeath e) {
          throw e;
        }
        catch (Exception e) {
          if (isLoggingError())
            logError(e);
        }
      } // end for - all monitors
    } // end if
  } // end method notifySetState(RepositoryItem,String,String)


  //----------------------------------------------------------------------------

  protected void notifyExecuteAction(ProcessExecutionContext pContext, Action pAction) {
    // Same per-monitor isolation for a single execution context.
    if (!mProcessMonitors.isEmpty()) {
      for (ProcessMonitor monCur : mProcessMonitors) {
        try {
          monCur.notifyExecuteAction(this, pContext, pAction);
        }
        catch (ThreadDeath e) {
          throw e;
        }
        catch (Exception e) {
          if (isLoggingError())
            logError(e);
        }
      } // end for - all monitors
    } // end if
  } // end method notifyExecuteAction(ProcessExecutionContext,Action)


  //----------------------------------------------------------------------------

  protected void notifyExecuteAction(ProcessExecutionContext[] pContexts, Action pAction) {
    // Same per-monitor isolation. The whole context array is passed to each monitor in one call.
    if (!mProcessMonitors.isEmpty()) {
      for (ProcessMonitor monCur : mProcessMonitors) {
        try {
          monCur.notifyExecuteAction(this, pContexts, pAction);
        }
        catch (ThreadDeath e) {
          throw e;
        }
        catch (Exception e) {
          if (isLoggingError())
            logError(e);
        }
      } // end for - all monitors
    } // end if
  } // end method notifyExecuteAction(ProcessExecutionContext[],Action)

  
  //----------------------------------------------------------------------------
  // CORE PROCESSING METHODS - DEBUG MESSAGE TRANSFORMATION
  //----------------------------------------------------------------------------
  
  protected void logDebugMessage(String pString) {
    logDebug("[message]: " + pString);
  } // end method logDebugMessage(String)


  //----------------------------------------------------------------------------
  // CORE PROCESSING METHODS - DEBUG UPDATE TRANSFORMATION
  //----------------------------------------------------------------------------
  
  protected void logDebugUpdate(String pString) {  
    logDebug("[update]: " + pString);
  } // end method logDebugUpdate(String)


  //----------------------------------------------------------------------------
  // CORE PROCESSING METHODS - DEBUG PROCESS TRANSFORMATION
  //----------------------------------------------------------------------------
  
  protected boolean isLoggingDebugProcess(String pProcessName) {
    // The process name list is consulted only when process debugging is turned on.
    return isLoggingDebugProcesses() && mDebugProcessNames.contains(pProcessName);
  } // end method isLoggingDebugProcess(String)


  //----------------------------------------------------------------------------
  
  protected boolean isLoggingDebugProcess(RepositoryItem pRepositoryItem) 
       throws ProcessException
  {
    // A null item never enables process debugging.
    if (pRepositoryItem == null)
      return false;
    
    String processName = getProcessName(pRepositoryItem);
    return isLoggingDebugProcess(processName);
  } // end method isLoggingDebugProcess(RepositoryItem)


  //----------------------------------------------------------------------------
  
  protected boolean isLoggingDebugProcess(RepositoryItem[] pRepositoryItems) 
       throws ProcessException
  {
    // Only the first item decides. A null or empty array yields false.
    return
      pRepositoryItems != null &&
      pRepositoryItems.length > 0 &&
      isLoggingDebugProcess(pRepositoryItems[0]);
  } // end method isLoggingDebugProcess(RepositoryItem[])


  //----------------------------------------------------------------------------
  
  protected boolean isLoggingDebugProcess(ProcessExecutionContext pContext) 
       throws ProcessException
  {
    // A context without a process instance yields false through the null check of the item
    // overload.
    RepositoryItem instance = pContext.getProcessInstance();
    return isLoggingDebugProcess(instance);
  } // end method isLoggingDebugProcess(ProcessExecutionContext)


  //----------------------------------------------------------------------------
  
  protected boolean isLoggingDebugProcess(ProcessExecutionContext[] pContexts) 
       throws ProcessException
  {
    // Only the first context decides. A null or empty array yields false.
    return
      pContexts != null &&
      pContexts.length > 0 &&
      isLoggingDebugProcess(pContexts[0]);
  } // end method isLoggingDebugProcess(ProcessExecutionContext[])


  //----------------------------------------------------------------------------
  
  protected void logDebugProcess(String pProcessName, String pString) {
    logDebug("[process " + pProcessName + "]: " + pString);
  } // end method logDebugProcess(String,String)


  //----------------------------------------------------------------------------
  
  protected void logDebugProcess(String pProcessName, String pSegmentName, String pString) {
    logDebug(
      "[process " + pProcessName + ", segment " + pSegmentName + "]: " +
      pString);
  } // end method logDebugProcess(String,String,String)


  //----------------------------------------------------------------------------
  
  protected void logDebugProcess(RepositoryItem pRepositoryItem, String pString)
       throws ProcessException
  {
    String processName = getProcessName(pRepositoryItem);
    String segmentName = getSegmentName(pRepositoryItem);
    
    logDebugProcess(processName,segmentName,pString);
  } // end method logDebugProcess(RepositoryItem,String)


  //----------------------------------------------------------------------------
  
  protected void logDebugProcess(RepositoryItem[] pRepositoryItems, String pString)
       throws ProcessException
  {
    // Only the first item is logged. A null or empty array logs nothing.
    if (pRepositoryItems == null || pRepositoryItems.length == 0)
      return;
    
    logDebugProcess(pRepositoryItems[0],pString);
  } // end method logDebugProcess(RepositoryItem[],String)


  //----------------------------------------------------------------------------
  
  protected void logDebugProcess(ProcessExecutionContext pContext, String pString)
       throws ProcessException
  {
    RepositoryItem instance = pContext.getProcessInstance();
    logDebugProcess(instance,pString);
  } // end method logDebugProcess(ProcessExecutionContext,String)


  //----------------------------------------------------------------------------
  
  protected void logDebugProcess(ProcessExecutionContext[] pContexts, String pString)
       throws ProcessException
  {
    // Only the first context is logged. A null or empty array logs nothing.
    if (pContexts == null || pContexts.length == 0)
      return;
    
    logDebugProcess(pContexts[0],pString);
  } // end method logDebugProcess(ProcessExecutionContext[],String)
  
} // end class ProcessManagerService
