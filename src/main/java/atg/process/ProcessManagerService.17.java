package atg.process;
import atg.core.util.DateDoodads;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dms.registry.MessageRegistry;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogListener;
import atg.process.action.ActionConstants;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.process.definition.PDLConstants;
import atg.process.definition.PDLParser;
import atg.process.definition.Segment;
import atg.process.dms.BatchTimerMessage;
import atg.process.dms.InstanceTimerMessage;
import atg.process.dms.MigrationUpdateMessage;
import atg.process.dms.ProcessUpdateMessage;
import atg.process.dms.TimerMessage;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.xml.Combiner;
import atg.xml.CombinerCustomizers;
import atg.xml.DynamicXMLFileCombiner;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * <p>
 * The Process Manager Service is responsible for initialization of the process engine: it reads and
 * validates the process manager configuration, builds the action, condition and event maps used by the
 * PDL parser, loads the process and template infos, and sends the timer and update messages used by
 * the processes.
 */
public class ProcessManagerService extends GenericService
    implements ProcessService, MessageSink, MessageSource,
               Schedulable, DynamicXMLFileCombiner,
               ProcessConstants, PDLConstants, ActionConstants {
  //-------------------------------------
  // class members
  //-------------------------------------

  /** The resource bundle for messages logged by the Process Manager Service. */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle ("atg.process.ProcessResources", LangLicense.getLicensedDefault ());

  //-------------------------------------
  // Properties
  //-------------------------------------

  ResourceBundle mProcessTypeSpecificResourceBundle = sProcessTypeSpecificResourceBundle;
  /**
   * Set by doStartService from the parsed configuration file. It is null until the service starts.
   */
  ProcessManagerConfiguration mProcessManagerConfiguration;

  /** Global configuration file */
  XMLFile mGlobalConfigurationFile = null;

  /** The PDL parser used by this service. */
  PDLParser mPDLParser;

  //----------------------------------------
  /**
   * The message registry.
   */
  MessageRegistry mMessageRegistry;

  /**
   * The name of the message registry component.
   */
  String mMessageRegistryComponentName;
  //----------------------------------------

  //---------------------------------------
  // Message Source stuff (FOR TIMERS)
  //---------------------------------------
  MessageSourceContext mMessageSourceContext;
  /**
   * Guards sendMessage; it is true only between startMessageSource and stopMessageSource.
   */
  boolean mMessageSourceStarted = false;

  /**
   * Set the message source context used to create and send messages.
   */
  public void setMessageSourceContext (MessageSourceContext pContext) {
    mMessageSourceContext = pContext;
  }

  /**
   * Start this service's message sources.
   */
  public void startMessageSource () {
    // Processes are initialized by whichever comes second: this call, or doStartService resolving
    // the registry. A null registry here means the service has not started yet, or is disabled.
    mMessageSourceStarted = true;
    if (mMessageRegistry != null) {
      initializeProcesses ();
    }
  }

  /**
   * Stop this service's message source
   */
  public void stopMessageSource () {
    mMessageSourceStarted = false;
  }
  //---------------------------------------

  //-------------------------------------
  // instance variables
  //-------------------------------------

  boolean mServerClassified = false;

  /**
   * The configurations of the actions (Actions, Filters, and so on) being used by all processes
   * being run by this service.
   */
  Map mActionConfigurationMap = new HashMap();

  /**
   * The actions error responses of the actions being used by all processes
   * being run by this service.
   */
  Map mActionErrorResponseMap = new HashMap();

  /** Map of action IDs to execution policies */
  Map mActionExecutionPolicyMap = new HashMap ();  

  /**
   * the lock manager
   */
  ClientLockManager mLockManager;

  /**
   * The names of the processes for which debug output is logged.
   */
  String[] mDebugProcessNamesArray;

  /**
   * The parsed form of mDebugProcessNamesArray
   */
  ProcessNames mDebugProcessNames = null;

  /**
   * Indicates whether this service is enabled.
   */
  boolean mEnabled = true;

  //---------------------------------------
  /**
   * This method accepts two versions of a process definition and fills the given lists
   * with segment names - migratable segments (where a segment is considered migratable if both
   * its old and new versions exist, its <i>migrate-subjects</i> property is set to
   * <b><tt>true</tt></b> and its <i>migrate-from</i> list contains the old version or "*"),
   * non-migratable or old segments, and non-migratable or new segments. Null lists are skipped.
   *
   * @param pProcessName Process name associated with the segments being located.
   * @param pOldProcess Old process instance.
   * @param pNewProcess New process instance.
   * @param pMigratableSegmentNames List of migratable segment names.
   * @param pNonMigratableOrOldSegmentNames List of non-migratable or old segmentnames.
   * @param pNonMigratableOrNewSegmentNames List of non-migratable or new segment names.
   */
  void findMigratableSegments (String pProcessName, atg.process.definition.Process pOldProcess, atg.process.definition.Process pNewProcess, List pMigratableSegmentNames, List pNonMigratableOrOldSegmentNames, List pNonMigratableOrNewSegmentNames) throws ProcessException {
    if (isLoggingDebug () && isLoggingDebugUpdates ()) {
      logDebugUpdate ("determining migratable segments in process " + pProcessName + ", migrating from version " + pOldProcess.getModificationTime () + " to version " + pNewProcess.getModificationTime ());
    }

    // The first pass walks the new segments. With old segments A,B and new segments B,C and B
    // migratable: migratable=[B], old=[A], new=[C]. If B is not migratable: old=[B,A], new=[B,C].
    int numNewSegments = pNewProcess.getNumSegments ();
    for (int i = 0; i < numNewSegments; i++) {
      Segment newSegment = pNewProcess.getSegment (i);
      String newSegmentName = newSegment.getName ();
      Segment oldSegment = pOldProcess.getSegment (newSegmentName);
      
      // Present only in the new version, so it counts as new.
      if (oldSegment == null) {
        if (isLoggingDebug () && isLoggingDebugUpdates ()) {
          logDebugUpdate ("segment " + newSegmentName + " is new");
        }
        if (pNonMigratableOrNewSegmentNames != null) {
          pNonMigratableOrNewSegmentNames.add (newSegmentName);
        }
      } else {
        boolean migrate = newSegment.getMigrateSubjects ();

        if (isLoggingDebug () && isLoggingDebugUpdates ()) {
          logDebugUpdate ("segment " + newSegmentName + " migrate-subjects is set to " + migrate);
        }

        if (migrate) {
          List newSegmentMigrateFrom = newSegment.getMigrateFrom ();

          if (isLoggingDebug () && isLoggingDebugUpdates ()) {
            logDebugUpdate ("segment " + newSegmentName + " migrate-from is set to " + newSegmentMigrateFrom);
          }

          // migrate-from entries are compared as strings against the old version's modification
          // time, e.g. time 1000 matches "1000". "*" matches any version.
          String modTime = Long.toString (pOldProcess.getModificationTime ());
          migrate = newSegmentMigrateFrom.contains (modTime) || newSegmentMigrateFrom.contains ("*");
        }

        if (migrate) {
          if (isLoggingDebug () && isLoggingDebugUpdates ()) {
            logDebugUpdate ("segment " + newSegmentName + " is migratable");
          }
          if (pMigratableSegmentNames != null) {
            pMigratableSegmentNames.add (newSegmentName);
          }
        } else {
          // A segment in both versions that cannot migrate goes into both the old and the new
          // lists.
          if (isLoggingDebug () && isLoggingDebugUpdates ()) {
            logDebugUpdate ("segment " + newSegmentName + " is not migratable");
          }
          if (pNonMigratableOrOldSegmentNames != null) {
            pNonMigratableOrOldSegmentNames.add (newSegmentName);
          }
          if (pNonMigratableOrNewSegmentNames != null) {
            pNonMigratableOrNewSegmentNames.add (newSegmentName);
          }
        }
      }
    }

    // The second pass adds segments that exist only in the old version. Segments present in both
    // were already handled above.
    int numOldSegments = pOldProcess.getNumSegments ();
    for (int i = 0; i < numOldSegments; i++) {
      Segment oldSegment = pOldProcess.getSegment (i);
      String oldSegmentName = oldSegment.getName ();
      Segment newSegment = pNewProcess.getSegment (oldSegmentName);
      
      if (newSegment == null) {
        if (isLoggingDebug () && isLoggingDebugUpdates ()) {
          logDebugUpdate ("segment " + oldSegmentName + " is old");
        }
        if (pNonMigratableOrOldSegmentNames != null) {
          pNonMigratableOrOldSegmentNames.add (oldSegmentName);
        }
      }
    }

    if (isLoggingDebug () && isLoggingDebugUpdates ()) {
      if (pMigratableSegmentNames != null) {
        logDebugUpdate ("all migratable segments: " + pMigratableSegmentNames);
      }
      if (pNonMigratableOrOldSegmentNames != null) {
        logDebugUpdate ("all non-migratable or old segments: " + pNonMigratableOrOldSegmentNames);
      }
      if (pNonMigratableOrNewSegmentNames != null) {
        logDebugUpdate ("all non-migratable or new segments: " + pNonMigratableOrNewSegmentNames);
      }
    }
  }
  //---------------------------------------

  void sendIndividualTimerMessage (String pIndividualInstanceId, String pProcessName, String pSegmentName, String pState, Schedule pSchedule, long pLastOccurrenceTime) throws ProcessException {
    InstanceTimerMessage messageBean = new InstanceTimerMessage (pProcessName, pSegmentName, pState, pSchedule, pIndividualInstanceId);
    sendIndividualTimerMessage (messageBean, pLastOccurrenceTime);
  }

  void sendIndividualTimerMessage (InstanceTimerMessage pMessageBean, long pLastOccurrenceTime) throws ProcessException {
    sendMessage (pMessageBean, getIndividualTimerOutputPortName (), "atg.dss.IndividualTimer", pMessageBean.getSchedule (), pLastOccurrenceTime);
  }

  void sendCollectiveTimerMessage (String pCollectiveInstanceId, String pProcessName, String pSegmentName, String pState, Schedule pSchedule, long pLastOccurrenceTime, boolean pSegmentStart) throws ProcessException {
    InstanceTimerMessage messageBean = new InstanceTimerMessage (pProcessName, pSegmentName, pState, pSchedule, pCollectiveInstanceId, pSegmentStart);
    sendCollectiveTimerMessage (messageBean, pLastOccurrenceTime);
  }

  void sendCollectiveTimerMessage (InstanceTimerMessage pMessageBean, long pLastOccurrenceTime) throws ProcessException {
    // Segment-start timers use their own output port. All other collective timers share the
    // collective port.
    String outputPort = null;
    if (pMessageBean.isSegmentStart ()) {
      outputPort = getSegmentStartTimerOutputPortName ();
    } else {
      outputPort = getCollectiveTimerOutputPortName ();
    }

    sendMessage (pMessageBean, outputPort, "atg.dss.CollectiveTimer", pMessageBean.getSchedule (), pLastOccurrenceTime);
  }

  void sendBatchTimerMessage (RepositoryItem[] pBatch, String pProcessName, String pSegmentName, String pState, Schedule pSchedule, long pLastOccurrenceTime) throws ProcessException {
    // One id per item, in batch order. An empty batch still sends a message, with an empty id
    // array.
    String[] instanceIds = new String[pBatch.length];
    for (int i = 0; i < instanceIds.length; i++) {
      instanceIds[i] = pBatch[i].getRepositoryId ();
    }

    sendBatchTimerMessage (instanceIds, pProcessName, pSegmentName, pState, pSchedule, pLastOccurrenceTime);
  }

  void sendBatchTimerMessage (ProcessExecutionContext[] pIndividualContexts, String pProcessName, String pSegmentName, String pState, Schedule pSchedule, long pLastOccurrenceTime) throws ProcessException {
    String[] instanceIds = new String[pIndividualContexts.length];
    for (int i = 0; i < instanceIds.length; i++) {
      instanceIds[i] = pIndividualContexts[i].getProcessInstance ().getRepositoryId ();
    }

    sendBatchTimerMessage (instanceIds, pProcessName, pSegmentName, pState, pSchedule, pLastOccurrenceTime);
  }

  void sendBatchTimerMessage (String[] pInstanceIds, String pProcessName, String pSegmentName, String pState, Schedule pSchedule, long pLastOccurrenceTime) throws ProcessException {
    BatchTimerMessage messageBean = new BatchTimerMessage (pProcessName, pSegmentName, pState, pSchedule, pInstanceIds);
    sendBatchTimerMessage (messageBean, pLastOccurrenceTime);
  }

  void sendBatchTimerMessage (BatchTimerMessage pMessageBean, long pLastOccurrenceTime) throws ProcessException {
    sendMessage (pMessageBean, getBatchTimerOutputPortName (), "atg.dss.BatchTimer", pMessageBean.getSchedule (), pLastOccurrenceTime);
  }

  void sendProcessUpdateMessage (String pProcessName, boolean pTemplate) throws ProcessException {
    ProcessUpdateMessage messageBean = new ProcessUpdateMessage (pProcessName, pTemplate);
    // Update messages carry no schedule and -1, so they are sent to fire immediately.
    sendMessage (messageBean, getProcessUpdateOutputPortName (), "atg.dss.ProcessUpdate", null, -1);
  }

  void sendProcessUpdateMessage (String pProcessName, boolean pTemplate, Map pProcessAttributes) throws ProcessException {
    ProcessUpdateMessage messageBean = new ProcessUpdateMessage (pProcessName, pTemplate, pProcessAttributes);
    sendMessage (messageBean, getProcessUpdateOutputPortName (), "atg.dss.ProcessUpdate", null, -1);
  }

  void sendMigrationUpdateMessage (String pMigrationInfoId, String pProcessName, List pSegmentNames, long pModificationTime) throws ProcessException {
    MigrationUpdateMessage messageBean = new MigrationUpdateMessage (pMigrationInfoId, pProcessName, pSegmentNames, pModificationTime);
    sendMessage (messageBean, getMigrationUpdateOutputPortName (), "atg.dss.MigrationUpdate", null, -1);
  }

  void sendMigrationDeleteMessage (String pMigrationInfoId, String pProcessName, List pSegmentNames, long pModificationTime) throws ProcessException {
    MigrationUpdateMessage messageBean = new MigrationUpdateMessage (pMigrationInfoId, pProcessName, pSegmentNames, pModificationTime);
    // Same bean class and port as the migration update; only the JMS type marks it as a delete.
    sendMessage (messageBean, getMigrationUpdateOutputPortName (), "atg.dss.MigrationDelete", null, -1);
  }
  //---------------------------------------

  void sendMessage (Serializable pMessageBean, String pOutputPort, String pJMSMessageType, Schedule pSchedule, long pLastOccurrenceTime) throws ProcessException {
    if (isLoggingDebug ()) {
      if (pMessageBean instanceof TimerMessage) {
        TimerMessage messageBean = (TimerMessage) pMessageBean;

        if (isLoggingDebugProcess (messageBean.getProcessName ())) {
          logDebugProcess (messageBean.getProcessName (), messageBean.getSegmentName (), "sending timer message " + pMessageBean + " on output port " + pOutputPort + (pSchedule == null ? "" : " according to the schedule " + pSchedule) + (pLastOccurrenceTime == -1 ? "" : ", after last occurrence on " + DateDoodads.dateTimeString (new Date (pLastOccurrenceTime))));
        }
      } else if (isLoggingDebugMessages()) {
        logDebugMessage("sending message " + pMessageBean + " on output port " + pOutputPort + " to fire immediately");
      }
    }

    // Messages can only be sent between startMessageSource and stopMessageSource. Before that,
    // this is an error rather than a silent drop, and the message text is included for the log.
    if (!mMessageSourceStarted) {
      Object[] args = {pMessageBean.toString()};
      throw new ProcessException (ResourceUtils.getMsgResource ("processManagerServiceMessageSourceNotStarted", "atg.process.ProcessResources", sResourceBundle, args));
    }

    try {
      ObjectMessage message = mMessageSourceContext.createObjectMessage (pOutputPort);
      message.setJMSType (pJMSMessageType);
      message.setObject (pMessageBean);

      if (pSchedule != null) {
        // A missing last occurrence (-1) becomes the current time, unless the schedule must know
        // its first time; in that case -1 is passed on to getNextJobTime unchanged.
        if (pLastOccurrenceTime == -1 && !pSchedule.mustKnowFirstTime ()) {
          pLastOccurrenceTime = System.currentTimeMillis ();
        }

        // The next job time is attached as the delivery date, so the message is held until then.
        // Messages sent without a schedule get no delivery date and fire immediately.
        long timeToFire = pSchedule.getNextJobTime (pLastOccurrenceTime);
        message.setObjectProperty ("ATG_JMS_DELIVERY_DATE", new Long (timeToFire));

        if (isLoggingDebug () && pMessageBean instanceof TimerMessage) {
          TimerMessage messageBean = (TimerMessage) pMessageBean;

          if (isLoggingDebugProcess (messageBean.getProcessName ())) {
            logDebugProcess (messageBean.getProcessName (), messageBean.getSegmentName (), "message " + pMessageBean + " will fire on " + DateDoodads.dateTimeString (new Date (timeToFire)));
          }
        }
      }

      mMessageSourceContext.sendMessage (pOutputPort, message);
    } catch (JMSException e) {
      throw new ProcessException (e);
    }
  }

  //-------------------------------------
  // service life cycle methods
  //-------------------------------------

  /**
   * This method is invoked when this service needs to be started. Unless the
   * service is disabled, it sets up the lock manager, reads and validates the
   * configuration, classifies the server, builds the action, condition and event
   * maps of the PDL parser, loads the process and template infos and starts the
   * scheduled jobs.
   */
  public void doStartService () throws ServiceException {
    // A disabled service returns before anything is built. The registry stays null, so
    // startMessageSource never initializes processes.
    if (!mEnabled) {
      if (isLoggingInfo ()) {
        logInfo (ResourceUtils.getMsgResource ("processManagerServiceDisabled", "atg.process.ProcessResources", sResourceBundle));
      }
      return;
    }

    // When debugging, parse name values and pre-compute values used in comparisons when testing whether
    // something should be logged
    mDebugProcessNames = new ProcessNames (mDebugProcessNamesArray, getProcessFileExtension ());

    String resourceName = getProcessTypeSpecificResourceName ();

    // The type-specific bundle replaces the default only when a resource name is configured.
    if (resourceName != null) {
      mProcessTypeSpecificResourceBundle = ResourceBundle.getBundle (resourceName, atg.service.dynamo.LangLicense.getLicensedDefault ());
    }

    if (mLockManager == null) {
      // the ProcessManagerService will use its own default lock manager (using ClientLockManager)
      mLockManager = createDefaultLockManager ();
    }

    // A lock manager that uses a lock server is rejected, and startup fails. The default one built
    // below always passes this check.
    if (mLockManager.getUseLockServer ()) {
      Object[] args = {mLockManager.getAbsoluteName ()};
      throw new ServiceException (ResourceUtils.getMsgResource ("processManagerServiceInvalidLockManager", "atg.process.ProcessResources", sResourceBundle, args));
    }

    // read and validate the configuration, then classify the server
    mProcessManagerConfiguration = parseConfigurationFile ();
    // The configuration is parsed first, then validated, then used to classify the server.
    // combineXMLFiles reports an error if it is called before classification.
    validateConfiguration (mProcessManagerConfiguration);
    classifyServer (mProcessManagerConfiguration);

    // Here we build the action, condition, and event structures
    // that will be used by the processes

    if (mPDLParser == null) {
      // All the maps below are handed to the parser, so startup cannot go on without one.
      throw new ServiceException (ResourceUtils.getMsgResource ("processManagerServiceNoPDLParser", "atg.process.ProcessResources", sResourceBundle));
    }

    // build action stuff
    Map actionClassMap = new HashMap ();
    Map actionTerminalMap = new HashMap ();
    // The configuration, error response and execution policy maps are instance fields filled in
    // place. The class and terminal maps are new and given to the parser.
    buildActionMaps (mProcessManagerConfiguration.getActionRegistry (), mPDLParser, actionClassMap, mActionConfigurationMap, actionTerminalMap, mActionErrorResponseMap, mActionExecutionPolicyMap);
    mPDLParser.setActionClassMap (actionClassMap);
    mPDLParser.setActionTerminalMap (actionTerminalMap);

    // build filter stuff
    Map filterClassMap = mPDLParser.getFilterClassMap ();
    Map filterConfigurationMap = new HashMap ();
    buildConditionMaps (mProcessManagerConfiguration.getConditionRegistry (), mPDLParser, filterClassMap, filterConfigurationMap);
    mPDLParser.setFilterClassMap (filterClassMap);
    mPDLParser.setFilterConfigurationMap (filterConfigurationMap);

    // build event stuff
    Map eventScopeMap = new HashMap ();
    buildEventMap (mProcessManagerConfiguration.getEventRegistry (), eventScopeMap);
    mPDLParser.setEventScopeMap (eventScopeMap);

    // In edit-only mode no process or template infos are loaded from the repository.
    if (!isEditOnlyMode ()) {
      loadProcessInfosFromRepository ();
    }

    if (getTemplateInfoItemType () != null && !isEditOnlyMode ()) {
      loadTemplateInfosFromRepository ();
    } else if (isLoggingDebug ()) {
      logDebug ("templateRegistry and/or templateInfoItemType properties were not specified; not updating template infos");
    }

    // Resolved only after all parser maps and infos are loaded. A non-null registry is what lets
    // startMessageSource initialize processes.
    mMessageRegistry = (MessageRegistry) resolveName (mMessageRegistryComponentName);

    // This is the other half of the start handshake. If the message source started first,
    // processes are initialized here now that the registry is resolved.
    if (mMessageSourceStarted) {
      initializeProcesses ();
    }

    startScheduledJobs ();
  }

  /**
   * This method is invoked when this service needs to be stopped. It
   * stops the scheduled jobs.
   */
  public void doStopService () throws ServiceException {
    // Only the scheduled jobs are stopped. The lock manager, the parser maps and the message
    // source flag are left as they are.
    stopScheduledJobs ();

  }

  //-------------------------------------
  // DynamicXMLFileCombiner methods
  //-------------------------------------

  // DynamicXMLFileCombiner method
  /**
   * Reads the file input stream, combines it with the global PatchBay configuration and returns the combined stream to
   * the caller. If not running in a global env (in multi-VM) or unable to combine the xml file, we return the input 
   * stream unmodified.
   * @param pFile XML file.
   * @return combined stream of input file and global configuration file. Returns pFile unmodified if we are unable to 
   * combine the xml or we are not running in a global env.
   */
  public InputStream combineXMLFiles (InputStream pFile) {
    // If no file was specified for configuration, don't bother combining.
    if (pFile == null) {
      // No input gives no output, even when combining is possible.
      return null;
    }
    // If the process service is not enabled, don't bother combining.
    if (!mEnabled) {
      // A disabled service passes the file through uncombined.
      return pFile;
    }

    // Combining before classification is logged as an error but still goes on.
    if (!mServerClassified && isLoggingError ()) {
      logError (ResourceUtils.getMsgResource ("processManagerServiceXMLCombineNotReady", "atg.process.ProcessResources", sResourceBundle, getAbsoluteName (), mMessageRegistryComponentName));
    }

    try {
      // if we are not running in a global env, return unmodified
      // inputstream
      if (!isGlobalServer ()) {
        // Only a global server merges in the global configuration. Other servers get the input
        // back as is.
        return pFile;
      }
   
      if (mGlobalConfigurationFile == null) {
        if (isLoggingError ()) {
          logError (ResourceUtils.getMsgResource ("processManagerServiceNoGlobalConfig", "atg.process.ProcessResources", sResourceBundle));
        }
        return pFile;
      }

      ByteArrayOutputStream bout = new ByteArrayOutputStream ();
      PrintStream pout = new PrintStream (bout);
      // The input file comes first and the global configuration second.
      InputStream[] streams = new InputStream[] { 
            pFile, 
        mGlobalConfigurationFile.getAsStream () };

      String globalDtdResourceName = mGlobalConfigurationFile.getDtdResourceName ();
      String globalTranslatedSystemId = mGlobalConfigurationFile.getTranslatedSystemId ();
      // Without a DTD resource name the combiner customizers cannot be looked up, so the input is
      // returned uncombined.
      if (globalDtdResourceName == null || globalDtdResourceName.length () == 0) {
        if (isLoggingError ()) {
          logError (ResourceUtils.getMsgResource ("processManagerServiceNoGlobalConfig", "atg.process.ProcessResources", sResourceBundle));
        }
        return pFile;
      }

      if (isLoggingDebug ()) {
        logDebug ("Combining PatchBay configuration file with " + mGlobalConfigurationFile.getXMLFileName ());
      }

      CombinerCustomizers ccs = Combiner.getCombinerCustomizers (globalDtdResourceName);
      Combiner.combineFiles (streams, pout, ccs, globalTranslatedSystemId);
      // The PrintStream is flushed so every combined byte is in the buffer before it is copied.
      pout.flush ();

      // The whole combined document is held in memory and returned as a new stream.
      return new ByteArrayInputStream (bout.toByteArray ());
    } catch (XMLFileException xmlEx) {
      if (isLoggingError ()) {
        Object[] args = {mGlobalConfigurationFile.getXMLFileName ()};
        logError (ResourceUtils.getMsgResource ("processManagerServiceUnableToCombineXML", "atg.process.ProcessResources", sResourceBundle, args), xmlEx);
      }
      return pFile;
    } catch (IOException ioe) {
      if (isLoggingError ()) {
        Object[] args = {mGlobalConfigurationFile.getXMLFileName ()};
        logError (ResourceUtils.getMsgResource ("processManagerServiceUnableToCombineXML", "atg.process.ProcessResources", sResourceBundle, args), ioe);
      }
      return pFile;
    }    
      
  }

  //-------------------------------------
  // utility methods
  //-------------------------------------

  // Creates the default ClientLockManager
  ClientLockManager createDefaultLockManager () throws ServiceException {
    ClientLockManager lockManager = new ClientLockManager ();
    // Always local, so the check in doStartService never rejects the default lock manager.
    lockManager.setUseLockServer (false);
    
    // transfer log listeners
    LogListener[] logListeners = getLogListeners ();
    if (logListeners != null) {
      for (int i = 0; i < logListeners.length; i++) {
        lockManager.addLogListener (logListeners[i]);
      }
    }

    // transfer logging flags
    lockManager.setLoggingDebug (isLoggingDebug ());
    lockManager.setLoggingInfo (isLoggingInfo ());
    lockManager.setLoggingError (isLoggingError ());
    lockManager.setLoggingWarning (isLoggingWarning ());

    // start new lock manager service
    ServiceEvent event = new ServiceEvent (this, lockManager, getNucleus (), null);
    // Created with new rather than resolved, so it is started here with this service as the event
    // source.
    lockManager.startService (event);

    return lockManager;
  }
}
