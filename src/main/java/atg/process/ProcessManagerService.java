package atg.process;
import atg.core.util.Queue;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dms.registry.MessageRegistry;
import atg.multisite.BeanPropertySiteFinder;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.process.definition.PDLConstants;
import atg.process.definition.PDLParser;
import atg.repository.MutableRepository;
import atg.repository.RepositoryView;
import atg.service.ServerName;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.registry.Registry;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;
import atg.xml.DynamicXMLFileCombiner;
import atg.xml.XMLFile;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.transaction.TransactionManager;

/**
 * Service that holds the process manager's settings: message port names, repository item type
 * names, file extensions, numeric limits and the lock keys, along with repository views built from
 * those type names. The view getters cache their result on first use. Set the type names during
 * configuration, before any view is requested, because changing a type afterwards does not affect
 * a view that is already cached.
 */
public class ProcessManagerService
  extends GenericService
  implements ProcessService, MessageSink, MessageSource, Schedulable, DynamicXMLFileCombiner, 
	     ProcessConstants, PDLConstants, ActionConstants
{
  //-------------------------------------
  // Class version string
  //-------------------------------------

  /** Version identifier. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";


  //-------------------------------------
  //
  // Constants
  //
  //-------------------------------------

  /** Resource bundle name. */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle. */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** Process-type-specific resource bundle name. */
  static final String MY_PROCESS_TYPE_SPECIFIC_RESOURCE_NAME =
    "atg.process.ProcessTypeSpecificResources";

  /** Process-type-specific resource bundle. */
  private static ResourceBundle sProcessTypeSpecificResourceBundle =
    ResourceBundle.getBundle(MY_PROCESS_TYPE_SPECIFIC_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** Unregistered process string. */
  static final String UNREGISTERED_STRING = "unregistered";

  /** Disabled process string. */
  static final String DISABLED_STRING = "disabled";

  /** Running process string. */
  static final String RUNNING_STRING = "running";
      
  /** Default maximum message delivery attempts. */
  static final int DEFAULT_MAX_MESSAGE_DELIVERY_ATTEMPTS = 1;
    
  /** Default maximum consecutive intermediate states. */
  static final int DEFAULT_MAX_CONSECUTIVE_INTERMEDIATE_STATES = 100;
  
  /** Default maximum number of transition retries. */
  static final int DEFAULT_MAX_NUM_TRANSITION_RETRIES = 3;

  /** The test repository id. */
  static final String TEST_REPOSITORY_ID = "testId";
  
  /** Transition state id separator. */
  static final String TRANSITION_STATE_ID_SEPARATOR = "_";

  /** The key used for lock manager processes. */
  static final String PROCESSES_LOCK_KEY = "__processes";

  /** The key used for lock manager templates. */
  static final String TEMPLATES_LOCK_KEY = "__templates";

  /** XML tools factory. */
  static final XMLToolsFactory sXMLToolsFactory = DefaultXMLToolsFactory.getInstance ();
  
  
  //-------------------------------
  /** Is true if this thread holds a read lock on the processes */
  static ThreadLocal sThreadProcessesReadLocked = new ThreadLocal () {
      // This constant only repeats the outer class's version string. It plays no part in the
      // read-lock flag.
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

      // Each thread that reads this flag before setting it gets Boolean.FALSE, never null, so a
      // caller can cast the value and test it directly. A new thread counts as holding no read
      // lock on the processes.
      protected Object initialValue () {
        return Boolean.FALSE;
      }
    };

  /** Is true if this thread holds a write lock on the processes */
  static ThreadLocal sThreadProcessesWriteLocked = new ThreadLocal () {
      // Version string only. It does not affect the write-lock flag.
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

      // Same initial value as the read-lock flag, so an unmarked thread reads Boolean.FALSE for
      // the write lock. The two flags are separate ThreadLocals, and a thread can have either,
      // both or neither set.
      protected Object initialValue () {
        return Boolean.FALSE;
      }
    };
  
  //-------------------------------
  // Fields
  //-------------------------------

  // The ResourceBundle that will be used for reading process-type-specific
  // strings.
  ResourceBundle mProcessTypeSpecificResourceBundle = sProcessTypeSpecificResourceBundle;
  
  /** The process registry. */
  Registry mProcessRegistry;

  /** The template registry. */
  Registry mTemplateRegistry;

  /** The configuration file. */
  XMLFile mConfigurationFile;

  /** The process manager configuration. */
  ProcessManagerConfiguration mProcessManagerConfiguration;
  
  /** The server name service. */
  ServerName mServerName;

  /** Is true if the server is a process editor server. */
  boolean mProcessEditorServer = false;

  /** Is true if the server is a global server. */
  boolean mGlobalServer = false;
  
  /** The global configuration file. */
  XMLFile mGlobalConfigurationFile = null;

  /** The PDL parser. */
  PDLParser mPDLParser;

  /** The process file extension. */
  String mProcessFileExtension = ".pdl";

  /** The template file extension. */
  String mTemplateFileExtension = ".pdt";
  
  /** The initial process timer delay. */
  long mInitialProcessTimeDelay = 1000L;

  /** The maximum batch size. */
  int mMaxBatchSize = 1000;
  
  /** The transaction manager. */
  TransactionManager mTransactionManager;

  /** The message source context. */
  MessageSourceContext mMessageSourceContext;

  /** Is true if the MessageSource is started. */
  boolean mMessageSourceStarted = false;

  /** Is true once the processes have been initialized. */
  boolean mProcessesInitialized = false;

  /** Is true once the server has been classified. */
  boolean mServerClassified = false;
  
  /** The MessageRegistry. */
  MessageRegistry mMessageRegistry;

  /** The MessageRegistry component name. */
  String mMessageRegistryComponentName;
  
  /** The maximum message delivery attempts. */
  int mMaxMessageDeliveryAttempts = DEFAULT_MAX_MESSAGE_DELIVERY_ATTEMPTS;
  
  /** The map of failed messages. */
  Map mFailedMessageMap = new HashMap ();

  /** The maximum consecutive intermediate states. */
  int mMaxConsecutiveIntermediateStates = DEFAULT_MAX_CONSECUTIVE_INTERMEDIATE_STATES;
  
  /** The subject finder. */
  SubjectFinder mSubjectFinder;

  /** The site finder. */
  BeanPropertySiteFinder mSiteFinder;

  /** The direct access subject repository. */
  MutableRepository mSubjectRepository;

  /** The subject repository item type. */
  String mSubjectType;

  /** The individual process repository item type. */
  String mIndividualInstanceType;

  /** The collective process repository item type. */
  String mCollectiveInstanceType;

  /** The process info repository item type. */
  String mProcessInfoItemType;

  /** The migration info item type. */
  String mMigrationInfoItemType;
  
  /** The template info item type. */
  String mTemplateInfoItemType;
  
  /** The collective transition repository item type. */
  String mCollectiveTransitionType;

  /** The individual transition repository item type. */
  String mIndividualTransitionType;

  /** The deletion repository item type. */
  String mDeletionType;

  /** The migration repository item type. */
  String mMigrationType;
  
  /** The server id repository type. */
  String mServerIdType;

  /** Indicates whether the createdByRecurringEvent property is set. */
  boolean mSetCreatedByRecurringEventProperty = false;
  
  /** Indicates whether the 'NumTransitionRetries' property is set. */
  boolean mSetNumTransitionRetriesProperty = false;

  /** The maximum number of allowable transition retries. */
  int mMaxNumTransitionRetries = DEFAULT_MAX_NUM_TRANSITION_RETRIES;
  
  /** The subject id property. */
  String mSubjectIdProperty;

  /** The subject's process instances property. */
  String mSubjectProcessInstancesProperty;

  /** The subject repository view. */
  RepositoryView mSubjectView = null;

  /** A map of subject repository views, keyed by subject type. */
  Map mSubjectViews = null;
  
  /** The individual process instance repository view. */
  RepositoryView mIndividualInstanceView = null;
  
  /** The collective process instance repository view. */
  RepositoryView mCollectiveInstanceView = null;
  
  /** The ProcessInfo views. */
  RepositoryView mProcessInfoItemView = null;
  
  /** The MigrationInfo views. */
  RepositoryView mMigrationInfoItemView = null;

  /** The TemplateInfo views. */
  RepositoryView mTemplateInfoItemView = null;

  /** The collective transition view. */
  RepositoryView mCollectiveTransitionView = null;
  
  /** The individual transition view. */
  RepositoryView mIndividualTransitionView = null;

  /** The deletion view. */
  RepositoryView mDeletionView = null;

  /** The migration view. */
  RepositoryView mMigrationView = null;
  
  /** The Map of ProcessInfo objects. */
  Map mProcessInfos = new HashMap ();

  /** The Map of TemplateInfo objects. */
  Map mTemplateInfos = new HashMap ();

  /** The Map of messages. */
  Map mMessageMap = new HashMap ();
  
  /** The comparator used to sort filter states. */
  Comparator mFilterStatesSorter = new FilterStatesSorter (this);

  /** The Map of action configurations. */
  Map mActionConfigurationMap = new HashMap ();

  /** The Map of action error responses. */
  Map mActionErrorResponseMap = new HashMap ();
  
  /** The Map of action execution policies. */
  Map mActionExecutionPolicyMap = new HashMap ();
  
  /** A List of ActionErrorController objects. */
  List mActionErrorControllers;

  /** A List of ActionErrorListener objects. */
  List mActionErrorListeners;

  /** A List of ProcessUpdateListener objects. */
  List mProcessUpdateListeners;

  /** The lock manager. */
  ClientLockManager mLockManager;

  /** The key used for lock manager processes. */
  String mProcessesLockKey = PROCESSES_LOCK_KEY;

  /** The key used for lock manager templates. */
  String mTemplatesLockKey = TEMPLATES_LOCK_KEY;

  /** The Process ClusterManager. */
  ProcessClusterManager mProcessClusterManager;

  /** The scheduler. */
  Scheduler mScheduler;

  /** The migration cleanup schedule. */
  Schedule mMigrationCleanupSchedule;

  /** The migration cleanup job id. */
  int mMigrationCleanupJobId = -1;
  
  /** A Queue of pending work. */
  Queue mPendingWorkQueue = new Queue ();

  /** A Thread that will handle pending work. */
  PendingWorkThread mPendingWorkThread = null;

  /** Is true if the pending work thread was started. */
  boolean mPendingWorkThreadStarted = false;
  
  /** The Map of process synchronizations. */
  Map mProcessSynchronizations = new HashMap ();

  /** Is true if logging process updates. */
  boolean mLoggingDebugUpdates = true;
  
  /** Is true if logging messages. */
  boolean mLoggingDebugMessages = true;
  
  /** Is true if logging processes (all activity). */
  boolean mLoggingDebugProcesses = false;

  /** The array of debug process names. */
  String [] mDebugProcessNamesArray;

  /** The debug process names. */
  ProcessNames mDebugProcessNames = null;

  /** Is true if logging missing element messages. */
  boolean mLoudMissingElementMessages = true;

  /** Is true if enabled. */
  boolean mEnabled = true;

  /** This is set to true by the first call to setEnabled (). */
  boolean mEnabledSet = false;

  /** A List of ProcessMonitor objects. */
  List<ProcessMonitor> mProcessMonitors = new CopyOnWriteArrayList<ProcessMonitor> ();
  
  //-------------------------------------
  //
  // Property: Enabled
  //
  //-------------------------------------

  /**
   * Sets whether the service is enabled.
   *
   * @exception IllegalArgumentException If enabled is modified after being set already.
   *                                     Can only be set once.
   */
  public void setEnabled(boolean pEnabled) {
    // Enabled is a write-once property. The first call stores the value and raises mEnabledSet.
    // Any later call throws IllegalArgumentException with a localized message, even if it passes
    // the same value again.
    if (mEnabledSet)
      throw new IllegalArgumentException(ResourceUtils.getMsgResource("processManagerServiceMultiEnabled", MY_RESOURCE_NAME,
                                       sResourceBundle));
    else {
      // The value is stored first and the flag raised after it. The check above is the only guard
      // against a second call.
      mEnabled = pEnabled;
      mEnabledSet = true;
    }
  }
  
  /**
   * Returns whether the service is enabled.
   *
   * @return Returns whether the service is enabled.
   */
  public boolean isEnabled() {
    // Returns true if setEnabled was never called, because mEnabled starts as true.
    return mEnabled;
  }


  //-------------------------------------
  //
  // Property: LoudMissingElementMessages
  //
  //-------------------------------------

  /**
   * Sets whether missing elements in the process file are reported with messages.
   */   
  public void setLoudMissingElementMessages(boolean pLoudMissingElementMessages) {
    mLoudMissingElementMessages = pLoudMissingElementMessages;
  }
  
  //-------------------------------------
  /**
   * Returns whether missing elements in the process file are reported with messages.
   */   
  public boolean isLoudMissingElementMessages() {
    return mLoudMissingElementMessages;
  }


  //-------------------------------------
  //
  // Property: IndividualEventInputPortName
  //
  //-------------------------------------

  /** The individual process incoming event input port name. */
  String mIndividualEventInputPortName = "IndividualEvents";

  /**
   * Returns the individual process incoming event input port name.
   *
   * @return The individual process incoming event input port name.
   */
  public String getIndividualEventInputPortName() {
    // The default is "IndividualEvents". Like the other port name setters, the setter stores any
    // value, including null, without checking it.
    return mIndividualEventInputPortName;
  }
  
  /**
   * Sets the individual process incoming event input port name.
   *
   * @param pIndividualEventInputPortName The individual process incoming event input port name.
   */
  public void setIndividualEventInputPortName(String pIndividualEventInputPortName) {
    mIndividualEventInputPortName = pIndividualEventInputPortName;
  }


  //-------------------------------------
  //
  // Property: GlobalEventInputPortName
  //
  //-------------------------------------

  /** The global process incoming event input port name. */
  String mGlobalEventInputPortName = "GlobalEvents";

  /**
   * Returns the global process incoming event input port name.
   *
   * @return The global process incoming event input port name.
   */
  public String getGlobalEventInputPortName() {
    // The default is "GlobalEvents". No output port property in this class shares this name.
    return mGlobalEventInputPortName;
  }
  
  /**
   * Sets the global process incoming event input port name.
   *
   * @param pGlobalEventInputPortName The global process incoming event input port name.
   */
  public void setGlobalEventInputPortName(String pGlobalEventInputPortName) {
    mGlobalEventInputPortName = pGlobalEventInputPortName;
  }


  //-------------------------------------
  //
  // Property: IndividualTimerInputPortName
  //
  //-------------------------------------

  /** The individual process incoming timer event input port name. */
  String mIndividualTimerInputPortName = "IndividualTimers";

  /**
   * Returns the individual process incoming timer event input port name.
   *
   * @return The individual process incoming timer event input port name.
   */
  public String getIndividualTimerInputPortName() {
    // The default "IndividualTimers" matches the default of IndividualTimerOutputPortName. They
    // are separate properties, so changing one leaves the other at its own value.
    return mIndividualTimerInputPortName;
  }
  
  /**
   * Sets the individual process incoming timer event input port name.
   *
   * @param pIndividualTimerInputPortName The individual process incoming timer event input port name.
   */
  public void setIndividualTimerInputPortName(String pIndividualTimerInputPortName) {
    mIndividualTimerInputPortName = pIndividualTimerInputPortName;
  }


  //-------------------------------------
  //
  // Property: CollectiveTimerInputPortName
  //
  //-------------------------------------

  /** The collective process incoming timer event input port name. */
  String mCollectiveTimerInputPortName = "CollectiveTimers";

  /**
   * Returns the collective process incoming timer event input port name.
   *
   * @return The collective process incoming timer event input port name.
   */
  public String getCollectiveTimerInputPortName() {
    // The default "CollectiveTimers" matches the default of CollectiveTimerOutputPortName. The two
    // are configured independently.
    return mCollectiveTimerInputPortName;
  }
  
  /**
   * Sets the collective process incoming timer event input port name.
   *
   * @param pCollectiveTimerInputPortName The collective process incoming timer event input port name.
   */
  public void setCollectiveTimerInputPortName(String pCollectiveTimerInputPortName) {
    mCollectiveTimerInputPortName = pCollectiveTimerInputPortName;
  }


  //-------------------------------------
  //
  // Property: SegmentStartTimerInputPort
  //
  //-------------------------------------

  /** The process segment start timer input port name. */
  String mSegmentStartTimerInputPortName = "SegmentStartTimers";

  /**
   * Returns the process segment start timer input port name.
   *
   * @return The process segment start timer input port name.
   */
  public String getSegmentStartTimerInputPortName() {
    // The default "SegmentStartTimers" matches the default of SegmentStartTimerOutputPortName. The
    // two are configured independently.
    return mSegmentStartTimerInputPortName;
  }
  
  /**
   * Sets the process segment start timer input port name.
   *
   * @param pSegmentStartTimerInputPortName The process segment start timer input port name.
   */
  public void setSegmentStartTimerInputPortName(String pSegmentStartTimerInputPortName) {
    mSegmentStartTimerInputPortName = pSegmentStartTimerInputPortName;
  }


  //-------------------------------------
  //
  // Property: BatchTimerInputPortName
  //
  //-------------------------------------

  /** The batch process incoming timer event input port name. */
  String mBatchTimerInputPortName = "BatchTimers";

  /**
   * Returns the batch process incoming timer event input port name.
   *
   * @return The batch process incoming timer event input port name.
   */
  public String getBatchTimerInputPortName() {
    // The default "BatchTimers" matches the default of BatchTimerOutputPortName. The two are
    // configured independently.
    return mBatchTimerInputPortName;
  }
  
  /**
   * Sets the batch process incoming timer event input port name.
   *
   * @param pBatchTimerInputPortName The batch process incoming timer event input port name.
   */
  public void setBatchTimerInputPortName(String pBatchTimerInputPortName) {
    mBatchTimerInputPortName = pBatchTimerInputPortName;
  }


  //-------------------------------------
  //
  // Property: ProcessUpdateInputPortName
  //
  //-------------------------------------

  /** The process incoming update input port name. */
  String mProcessUpdateInputPortName = "ProcessUpdates";

  /**
   * Returns the process incoming update input port name.
   *
   * @return The process incoming update input port name.
   */
  public String getProcessUpdateInputPortName() {
    // The default "ProcessUpdates" matches the default of ProcessUpdateOutputPortName. The two are
    // configured independently.
    return mProcessUpdateInputPortName;
  }
  
  /**
   * Sets the process incoming update input port name.
   *
   * @param pProcessUpdateInputPortName The process incoming update input port name.
   */
  public void setProcessUpdateInputPortName(String pProcessUpdateInputPortName) {
    mProcessUpdateInputPortName = pProcessUpdateInputPortName;
  }
  

  //-------------------------------------
  //
  // Property: MigrationUpdateInputPortName
  //
  //-------------------------------------

  /** The migration update incoming update input port name. */
  String mMigrationUpdateInputPortName = "MigrationUpdates";

  /**
   * Returns the migration update incoming update input port name.
   *
   * @return The migration update incoming update input port name.
   */
  public String getMigrationUpdateInputPortName() {
    // The default "MigrationUpdates" matches the default of MigrationUpdateOutputPortName. The two
    // are configured independently.
    return mMigrationUpdateInputPortName;
  }
  
  /**
   * Sets the migration update incoming update input port name.
   *
   * @param pMigrationUpdateInputPortName The migration update incoming update input port name.
   */
  public void setMigrationUpdateInputPortName(String pMigrationUpdateInputPortName) {
    mMigrationUpdateInputPortName = pMigrationUpdateInputPortName;
  }
  

  //-------------------------------------
  //
  // Property: DisableProcessInputPortName
  //
  //-------------------------------------

  /** The disable process input port name. */
  String mDisableProcessInputPortName = "DisableProcessEvents";

  /**
   * Returns the disable process input port name.
   *
   * @return The disable process input port name.
   */
  public String getDisableProcessInputPortName() {
    // The default is "DisableProcessEvents". No output port property in this class shares this
    // name.
    return mDisableProcessInputPortName;
  }
  
  /**
   * Sets the disable process input port name.
   *
   * @param pDisableProcessInputPortName The disable process input port name.
   */
  public void setDisableProcessInputPortName(String pDisableProcessInputPortName) {
    mDisableProcessInputPortName = pDisableProcessInputPortName;
  }


  //-------------------------------------
  //
  // Property: IndividualTimerOutputPortName
  //
  //-------------------------------------

  /** The individual process outgoing timer event output port name. */
  String mIndividualTimerOutputPortName = "IndividualTimers";

  /**
   * Returns the individual process outgoing timer event output port name.
   *
   * @return The individual process outgoing timer event output port name.
   */
  public String getIndividualTimerOutputPortName() {
    return mIndividualTimerOutputPortName;
  }
  
  /**
   * Sets the individual process outgoing timer event output port name.
   *
   * @param pIndividualTimerOutputPortName The individual process outgoing timer event output port name.
   */
  public void setIndividualTimerOutputPortName(String pIndividualTimerOutputPortName) {
    mIndividualTimerOutputPortName = pIndividualTimerOutputPortName;
  }

  
  //-------------------------------------
  //
  // Property: CollectiveTimerOutputPortName
  //
  //-------------------------------------

  /** The collective process outgoing timer event output port name. */
  String mCollectiveTimerOutputPortName = "CollectiveTimers";

  /**
   * Returns the collective process outgoing timer event output port name.
   *
   * @return The collective process outgoing timer event output port name.
   */
  public String getCollectiveTimerOutputPortName() {
    return mCollectiveTimerOutputPortName;
  }
  
  /**
   * Sets the collective process outgoing timer event output port name.
   *
   * @param pCollectiveTimerOutputPortName The collective process outgoing timer event output port name.
   */
  public void setCollectiveTimerOutputPortName(String pCollectiveTimerOutputPortName) {
    mCollectiveTimerOutputPortName = pCollectiveTimerOutputPortName;
  }

  
  //-------------------------------------
  //
  // Property: SegmentStartTimerOutputPort
  //
  //-------------------------------------

  /** The process segment start timer output port name. */
  String mSegmentStartTimerOutputPortName = "SegmentStartTimers";

  /**
   * Returns the process segment start timer output port name.
   *
   * @return The process segment start timer output port name.
   */
  public String getSegmentStartTimerOutputPortName() {
    return mSegmentStartTimerOutputPortName;
  }
  
  /**
   * Sets the process segment start timer output port name.
   *
   * @param pSegmentStartTimerOutputPortName The process segment start timer output port name.
   */
  public void setSegmentStartTimerOutputPortName(String pSegmentStartTimerOutputPortName) {
    mSegmentStartTimerOutputPortName = pSegmentStartTimerOutputPortName;
  }


  //-------------------------------------
  //
  // Property: BatchTimerOutputPortName
  //
  //-------------------------------------

  /** The batch process outgoing timer event output port name. */
  String mBatchTimerOutputPortName = "BatchTimers";

  /**
   * Returns the batch process outgoing timer event output port name.
   *
   * @return The batch process outgoing timer event output port name.
   */
  public String getBatchTimerOutputPortName() {
    return mBatchTimerOutputPortName;
  }
  
  /**
   * Sets the batch process outgoing timer event output port name.
   *
   * @param pBatchTimerOutputPortName The batch process outgoing timer event output port name.
   */
  public void setBatchTimerOutputPortName(String pBatchTimerOutputPortName) {
    mBatchTimerOutputPortName = pBatchTimerOutputPortName;
  }


  //-------------------------------------
  //
  // Property: ProcessUpdateOutputPortName
  //
  //-------------------------------------

  /** The process outgoing update output port name. */
  String mProcessUpdateOutputPortName = "ProcessUpdates";

  /**
   * Returns the process outgoing update output port name.
   *
   * @return The process outgoing update output port name.
   */
  public String getProcessUpdateOutputPortName() {
    return mProcessUpdateOutputPortName;
  }
  
  /**
   * Sets the process outgoing update output port name.
   *
   * @param pProcessUpdateOutputPortName The process outgoing update output port name.
   */
  public void setProcessUpdateOutputPortName(String pProcessUpdateOutputPortName) {
    mProcessUpdateOutputPortName = pProcessUpdateOutputPortName;
  }
  

  //-------------------------------------
  //
  // Property: MigrationUpdateOutputPortName
  //
  //-------------------------------------

  /** The migration outgoing update output port name. */
  String mMigrationUpdateOutputPortName = "MigrationUpdates";

  /**
   * Returns the migration outgoing update output port name.
   *
   * @return The migration outgoing update output port name.
   */
  public String getMigrationUpdateOutputPortName() {
    return mMigrationUpdateOutputPortName;
  }
  
  /**
   * Sets the migration outgoing update output port name.
   *
   * @param pMigrationUpdateOutputPortName The migration outgoing update output port name.
   */
  public void setMigrationUpdateOutputPortName(String pMigrationUpdateOutputPortName) {
    mMigrationUpdateOutputPortName = pMigrationUpdateOutputPortName;
  }
  

  //-------------------------------------
  //
  // Property: ProcessClusterManager
  //
  //-------------------------------------

  /**
   * Sets the process cluster manager.
   *
   * @param pProcessClusterManager The process cluster manager.
   */
  public void setProcessClusterManager(ProcessClusterManager pProcessClusterManager) {
    mProcessClusterManager = pProcessClusterManager;
  }

  /**
   * Returns the process cluster manager.
   *
   * @return The process cluster manager.
   */
  public ProcessClusterManager getProcessClusterManager() {
    return mProcessClusterManager;
  }


  //-------------------------------------
  //
  // Property: ProcessRegistry
  //
  //-------------------------------------

  /**
   * Returns the process registry.
   *
   * @return The process registry.
   */
  public Registry getProcessRegistry() {
    return mProcessRegistry;
  }

  /**
   * Sets the process registry.
   *
   * @param pProcessRegistry The process registry.
   */
  public void setProcessRegistry(Registry pProcessRegistry) {
    mProcessRegistry = pProcessRegistry;
  }


  //-------------------------------------
  //
  // Property: TemplateRegistry
  //
  //-------------------------------------

  /**
   * Sets the template registry.
   *
   * @param pTemplateRegistry The template registry.
   */
  public void setTemplateRegistry(Registry pTemplateRegistry) {
    mTemplateRegistry = pTemplateRegistry;
  }

  /**
   * Returns the template registry.
   *
   * @return The template registry.
   */
  public Registry getTemplateRegistry() {
    return mTemplateRegistry;
  }


  //-------------------------------------
  //
  // Property: ConfigurationFile
  //
  //-------------------------------------

  /**
   * Returns the configuration file.
   *
   * @return The configuration file.
   */
  public XMLFile getConfigurationFile() {
    return mConfigurationFile;
  }

  /**
   * Sets the configuration file.
   *
   * @param pConfigurationFile The configuration file.
   */
  public void setConfigurationFile(XMLFile pConfigurationFile) {
    mConfigurationFile = pConfigurationFile;
  }


  //-------------------------------------
  //
  // Property: ServerName
  //
  //-------------------------------------

  /**
   * Returns the server name.
   *
   * @return The server name.
   */
  public ServerName getServerName() {
    return mServerName;
  }

  /**
   * Sets the server name.
   *
   * @param pServerName The server name.
   */
  public void setServerName(ServerName pServerName) {
    mServerName = pServerName;
  }
  

  //-------------------------------------
  //
  // Property: PDLParser
  //
  //-------------------------------------

  /**
   * Returns the pdl parser.
   *
   * @return The pdl parser.
   */
  public PDLParser getPDLParser() {
    return mPDLParser;
  }

  /**
   * Sets the pdl parser.
   *
   * @param pPDLParser The pdl parser.
   */
  public void setPDLParser(PDLParser pPDLParser) {
    mPDLParser = pPDLParser;
  }


  //-------------------------------------
  //
  // Property: ProcessFileExtension
  //
  //-------------------------------------

  /**
   * Returns the process file extension.
   *
   * @return The process file extension.
   */
  public String getProcessFileExtension() {
    return mProcessFileExtension;
  }

  /**
   * Sets the process file extension.
   *
   * @param pProcessFileExtension The process file extension.
   */
  public void setProcessFileExtension(String pProcessFileExtension) {
    // Stored as given. The default ".pdl" includes the leading dot, as does the template default
    // ".pdt".
    mProcessFileExtension = pProcessFileExtension;
  }


  //-------------------------------------
  //
  // Property: TemplateFileExtension
  //
  //-------------------------------------

  /**
   * Returns the template file extension.
   *
   * @return The template file extension.
   */
  public String getTemplateFileExtension() {
    return mTemplateFileExtension;
  }

  /**
   * Sets the template file extension.
   *
   * @param pTemplateFileExtension The template file extension.
   */
  public void setTemplateFileExtension(String pTemplateFileExtension) {
    // Stored as given. The default is ".pdt", which differs from the process file default ".pdl".
    mTemplateFileExtension = pTemplateFileExtension;
  }


  //-------------------------------------
  //
  // Property: InitialProcessTimeDelay
  //
  //-------------------------------------

  /**
   * Returns the initial process timer delay.
   *
   * @return The initial process timer delay.
   */
  public long getInitialProcessTimeDelay() {
    return mInitialProcessTimeDelay;
  }
  
  /**
   * Sets the initial process timer delay.
   *
   * @param pTimeDelay The initial process timer delay.
   */
  public void setInitialProcessTimeDelay(long pTimeDelay) {
    // Stored as given with no range check. The default is 1000.
    mInitialProcessTimeDelay = pTimeDelay;
  }


  //-------------------------------------
  //
  // Property: MaxBatchSize
  //
  //-------------------------------------

  /**
   * Returns the max batch size.
   *
   * @return The max batch size.
   */
  public int getMaxBatchSize() {
    return mMaxBatchSize;
  }
  
  /**
   * Sets the max batch size.
   *
   * @param pMaxBatchSize The max batch size.
   */
  public void setMaxBatchSize(int pMaxBatchSize) {
    // Stored as given with no range check. The default is 1000.
    mMaxBatchSize = pMaxBatchSize;
  }


  //-------------------------------------
  //
  // Property: TransactionManager
  //
  //-------------------------------------

  /**
   * Returns the transaction manager.
   *
   * @return The transaction manager.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Sets the transaction manager.
   *
   * @param pManager The transaction manager.
   */
  public void setTransactionManager(TransactionManager pManager) {
    mTransactionManager = pManager;
  }


  //-------------------------------------
  /**
   * Returns the non-null transaction manager.
   *
   * @throws ProcessException If it is null.
   * @return The non-null transaction manager.
   */
  protected TransactionManager getNonNullTransactionManager () throws ProcessException {
    // Use this rather than the plain getter where a transaction manager is required. A missing one
    // then fails here as a ProcessException with a localized message, not as a
    // NullPointerException further on.
    if (mTransactionManager == null)
      throw new ProcessException (ResourceUtils.getMsgResource ("processManagerServiceNoTransactionManager", MY_RESOURCE_NAME, sResourceBundle));
    return mTransactionManager;
  }


  //-------------------------------------
  //
  // Property: MessageSourceContext
  //
  //-------------------------------------

  /**
   * Returns the message source context.
   *
   * @return The message source context.
   */
  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }
  

  //-------------------------------------
  //
  // Property: MessageRegistry
  //
  //-------------------------------------

  /**
   * Returns the message registry.
   *
   * @return The message registry.
   */
  public MessageRegistry getMessageRegistry() {
    return mMessageRegistry;
  }

  /**
   * The message registry cannot be set; this always throws.
   *
   * @param pMessageRegistry The message registry.
   * @exception UnsupportedOperationException Always.
   */
  public void setMessageRegistry(MessageRegistry pMessageRegistry) {
    // This setter exists only to reject writes. It always throws UnsupportedOperationException
    // with a localized message, so configuring MessageRegistry as a property fails at the call.
    // The registry can still be read through getMessageRegistry. The component name is a separate,
    // settable property.
    throw new UnsupportedOperationException (ResourceUtils.getMsgResource ("processManagerServiceCannotSetMessageRegistry", MY_RESOURCE_NAME,
									   sResourceBundle));
  }
  

  //-------------------------------------
  //
  // Property: MessageRegistryComponentName
  //
  //-------------------------------------

  /**
   * Sets the message registry component name.
   *
   * @param pMessageRegistryComponentName The message registry component name.
   */
  public void setMessageRegistryComponentName(String pMessageRegistryComponentName) {
    // Only stores the name. The registry object itself cannot be set through setMessageRegistry,
    // which always throws.
    mMessageRegistryComponentName = pMessageRegistryComponentName;
  }
  

  //-------------------------------------
  //
  // Property: MaxMessageDeliveryAttempts
  //
  //-------------------------------------

  /**
   * Returns the maximum message delivery attempts.
   *
   * @return The maximum message delivery attempts.
   */
  public int getMaxMessageDeliveryAttempts() {
    return mMaxMessageDeliveryAttempts;
  }
  
  /**
   * Sets the maximum message delivery attempts.
   *
   * @param pMaxAttempts The maximum message delivery attempts.
   */
  public void setMaxMessageDeliveryAttempts(int pMaxAttempts) {
    // Stored as given with no range check, so zero and negative values are accepted here. The
    // default is DEFAULT_MAX_MESSAGE_DELIVERY_ATTEMPTS, which is 1.
    mMaxMessageDeliveryAttempts = pMaxAttempts;
  }
  

  //-------------------------------------
  //
  // Property: MaxConsecutiveIntermediateStates
  //
  //-------------------------------------

  /**
   * Returns the maximum number of consecutive intermediate states.
   *
   * @return The maximum number of consecutive intermediate states.
   */
  public int getMaxConsecutiveIntermediateStates() {
    return mMaxConsecutiveIntermediateStates;
  }
  
  /**
   * Sets the maximum number of consecutive intermediate states.
   *
   * @param pMaxStates The maximum number of consecutive intermediate states.
   */
  public void setMaxConsecutiveIntermediateStates(int pMaxStates) {
    // Stored as given with no range check. The default is
    // DEFAULT_MAX_CONSECUTIVE_INTERMEDIATE_STATES, which is 100.
    mMaxConsecutiveIntermediateStates = pMaxStates;
  }
  

  //-------------------------------------
  //
  // Property: SubjectFinder
  //
  //-------------------------------------

  /**
   * Returns the subject finder.
   *
   * @return The subject finder.
   */
  public SubjectFinder getSubjectFinder() {
    return mSubjectFinder;
  }

  /**
   * Sets the subject finder.
   *
   * @param pSubjectFinder The subject finder.
   */
  public void setSubjectFinder(SubjectFinder pSubjectFinder) {
    mSubjectFinder = pSubjectFinder;
  }


  //-------------------------------------
  //
  // Property: SiteFinder
  //
  //-------------------------------------

  /**
   * Returns the site finder.
   *
   * @return The site finder.
   */
  public BeanPropertySiteFinder getSiteFinder() {
    return mSiteFinder;
  }
  
  /**
   * Sets the site finder.
   *
   * @param pSiteFinder The site finder.
   */
  public void setSiteFinder(BeanPropertySiteFinder pSiteFinder) {
    mSiteFinder = pSiteFinder;
  }

  
  //-------------------------------------
  //
  // Property: SubjectRepository
  //
  //-------------------------------------

  /**
   * Returns the subject repository.
   *
   * @return The subject repository.
   */
  public MutableRepository getSubjectRepository() {
    return mSubjectRepository;
  }
  
  /**
   * Sets the subject repository.
   *
   * @param pSubjectRepository The subject repository.
   */
  public void setSubjectRepository(MutableRepository pSubjectRepository) {
    mSubjectRepository = pSubjectRepository;
  }
  
  //-------------------------------------
  /**
   * Returns the non-null subject repository.
   *
   * @throws ProcessException If it is null.
   * @return The non-null subject repository.
   */
  protected MutableRepository getNonNullSubjectRepository () throws ProcessException {
    // Same contract as getNonNullTransactionManager. A null subject repository raises a
    // ProcessException here instead of being returned.
    if (mSubjectRepository == null)
      throw new ProcessException (ResourceUtils.getMsgResource ("processManagerServiceNoSubjectRepository", MY_RESOURCE_NAME, sResourceBundle));
    return mSubjectRepository;
  }


  //-------------------------------------
  //
  // Property: SubjectType
  //
  //-------------------------------------

  /**
   * Returns the subject repository item type.
   *
   * @return The subject repository item type.
   */
  public String getSubjectType() {
    return mSubjectType;
  }

  /**
   * Sets the subject repository item type.
   *
   * @param pType The subject repository item type.
   */
  public void setSubjectType(String pType) {
    mSubjectType = pType;
  }


  //-------------------------------------
  //
  // Property: IndividualInstanceType
  //
  //-------------------------------------

  /**
   * Returns the individual process repository item type.
   *
   * @return The individual process repository item type.
   */
  public String getIndividualInstanceType() {
    return mIndividualInstanceType;
  }

  /**
   * Sets the individual process repository item type.
   *
   * @param pType The individual process repository item type.
   */
  public void setIndividualInstanceType(String pType) {
    mIndividualInstanceType = pType;
  }


  //-------------------------------------
  //
  // Property: CollectiveInstanceType
  //
  //-------------------------------------

  /**
   * Returns the collective process repository item type.
   *
   * @return The collective process repository item type.
   */
  public String getCollectiveInstanceType() {
    return mCollectiveInstanceType;
  }

  /**
   * Sets the collective process repository item type.
   *
   * @param pType The collective process repository item type.
   */
  public void setCollectiveInstanceType(String pType) {
    mCollectiveInstanceType = pType;
  }


  //-------------------------------------
  //
  // Property: ProcessInfoItemType
  //
  //-------------------------------------

  /**
   * Returns the process info item repository item type.
   *
   * @return The process info item repository item type.
   */
  public String getProcessInfoItemType() {
    return mProcessInfoItemType;
  }

  /**
   * Sets the process info item repository item type.
   *
   * @param pType The process info item repository item type.
   */
  public void setProcessInfoItemType(String pType) {
    mProcessInfoItemType = pType;
  }


  //-------------------------------------
  //
  // Property: MigrationInfoItemType
  //
  //-------------------------------------
    
  /**
   * Returns the migration info item type.
   *
   * @return The migration info item type.
   */
  public String getMigrationInfoItemType() {
    return mMigrationInfoItemType;
  }
  
  /**
   * Sets the migration info item type.
   *
   * @param pType The migration info item type.
   */
  public void setMigrationInfoItemType(String pType) {
    mMigrationInfoItemType = pType;
  }
  

  //-------------------------------------
  //
  // Property: TemplateInfoItemType
  //
  //-------------------------------------
    
  /**
   * Sets the template info item type.
   *
   * @param pTemplateInfoItemType The template info item type.
   */
  public void setTemplateInfoItemType(String pTemplateInfoItemType) {
    mTemplateInfoItemType = pTemplateInfoItemType;
  }
  
  /**
   * Returns the template info item type.
   *
   * @return The template info item type.
   */
  public String getTemplateInfoItemType() {
    return mTemplateInfoItemType;
  }
  

  //-------------------------------------
  //
  // Property: CollectiveTransitionType
  //
  //-------------------------------------

  /**
   * Returns the collective transition repository item type.
   *
   * @return The collective transition repository type.
   */
  public String getCollectiveTransitionType() {
    return mCollectiveTransitionType;
  }
  
  /**
   * Sets the collective transition repository item type.
   *
   * @param pType The collective transition repository item type.
   */
  public void setCollectiveTransitionType(String pType) {
    mCollectiveTransitionType = pType;
  }
  

  //-------------------------------------
  //
  // Property: IndividualTransitionType
  //
  //-------------------------------------

  /**
   * Returns the individual transition repository item type.
   *
   * @return The individual transition repository item type.
   */
  public String getIndividualTransitionType() {
    return mIndividualTransitionType;
  }
  
  /**
   * Sets the individual transition repository item type.
   *
   * @param pType The individual transition repository item type.
   */
  public void setIndividualTransitionType(String pType) {
    mIndividualTransitionType = pType;
  }
  

  //-------------------------------------
  //
  // Property: DeletionType
  //
  //-------------------------------------

  /**
   * Returns the deletion repository item type.
   *
   * @return The deletion repository item type.
   */
  public String getDeletionType() {
    return mDeletionType;
  }
  
  /**
   * Sets the deletion repository item type.
   *
   * @param pType The deletion repository item type.
   */
  public void setDeletionType(String pType) {
   mDeletionType = pType;
  }


  //-------------------------------------
  //
  // Property: MigrationType
  //
  //-------------------------------------

  /**
   * Returns the migration repository item type.
   *
   * @return The migration repository item type.
   */
  public String getMigrationType() {
    return mMigrationType;
  }
  
  /**
   * Sets the migration repository item type.
   *
   * @param pType The migration repository item type.
   */
  public void setMigrationType(String pType) {
   mMigrationType = pType;
  }
  

  //-------------------------------------
  //
  // Property: ServerIdType
  //
  //-------------------------------------

  /**
   * Returns the server id repository type.
   *
   * @return The server id repository type.
   */
  public String getServerIdType() {
    return mServerIdType;
  }

  /**
   * Sets the server id repository type.
   *
   * @param pType The server id repository type.
   */
  public void setServerIdType(String pType) {
   mServerIdType = pType;
  }


  //-------------------------------------
  //
  // Property: SetCreatedByRecurringEventProperty
  //
  //-------------------------------------

  /**
   * Returns the flag indicating whether the createdByRecurringEvent
   * property is set.
   *
   * @return True if the createdByRecurringEvent property is set.
   */
  public boolean getSetCreatedByRecurringEventProperty() {
    // The property itself is named SetCreatedByRecurringEventProperty, which is why both the
    // getter and the setter carry the extra "Set". The default is false.
    return mSetCreatedByRecurringEventProperty;
  }

  /**
   * Sets the flag indicating whether the createdByRecurringEvent property is set.
   *
   * @param pFlag If true, the createdByRecurringEvent property is set.
   */
  public void setSetCreatedByRecurringEventProperty(boolean pFlag) {
   mSetCreatedByRecurringEventProperty = pFlag;
  }

 
  //-------------------------------------
  //
  // Property: SetNumTransitionRetriesProperty
  //
  //-------------------------------------

  /**
   * Returns the flag indicating whether the 'NumTransitionRetries'
   * property is set.
   *
   * @return True if the 'NumTransitionRetries' property is set.
   */
  public boolean getSetNumTransitionRetriesProperty() {
    // Same naming pattern as SetCreatedByRecurringEventProperty. The default is false.
    return mSetNumTransitionRetriesProperty;
  }

  /**
   * Sets the flag indicating whether the 'NumTransitionRetries'
   * property is set.
   *
   * @param pFlag If true, the 'NumTransitionRetries' property is set.
   */
  public void setSetNumTransitionRetriesProperty(boolean pFlag) {
    mSetNumTransitionRetriesProperty = pFlag;
  }

  //-------------------------------------
  //
  // Property: MaxNumTransitionRetries
  //
  //-------------------------------------

  /**
   * Returns the maximum number of allowable transition retries.
   * Default is 3.
   *
   * @return The maximum number of allowable transition retries.
   */
  public int getMaxNumTransitionRetries() {
    // Defaults to DEFAULT_MAX_NUM_TRANSITION_RETRIES, which is 3. The initializer is 3 and the
    // setter clamps at 0, so a value set through this property is never negative.
    return mMaxNumTransitionRetries;
  }

  /**
   * Sets the maximum number of allowable transition retries.
   * Negative values are stored as 0.
   *
   * @param pNumRetries The maximum number of allowable transition retries.
   */
  public void setMaxNumTransitionRetries(int pNumRetries) {
    // Values of zero or below are stored as 0, and positive values are kept as given. For example,
    // -2 and 0 both store 0, and 5 stores 5. No upper bound is applied. This is the only numeric
    // setter in the class that checks its argument's range.
    mMaxNumTransitionRetries = (pNumRetries <=0)?0:pNumRetries;
  }
  
  
  //-------------------------------------
  //
  // Property: SubjectIdProperty
  //
  //-------------------------------------

  /**
   * Returns the subject id property.
   *
   * @return The subject id property.
   */
  public String getSubjectIdProperty() {
    return mSubjectIdProperty;
  }

  /**
   * Sets the subject id property.
   *
   * @param pProperty The subject id property.
   */
  public void setSubjectIdProperty(String pProperty) {
   mSubjectIdProperty = pProperty;
  }


  //-------------------------------------
  //
  // Property: SubjectProcessInstancesProperty
  //
  //-------------------------------------

  /**
   * Returns the name of the subject's process instances property.
   *
   * @return The name of the subject's process instances property.
   */
  public String getSubjectProcessInstancesProperty() {
    return mSubjectProcessInstancesProperty;
  }

  /**
   * Sets the name of the subject's process instances property.
   *
   * @param pProperty The name of the subject's process instances property.
   */
  public void setSubjectProcessInstancesProperty(String pProperty) {
   mSubjectProcessInstancesProperty = pProperty;
  }


  //-------------------------------------
  // Methods
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Returns the subject repository view.
   *
   * @return The subject repository view.
   */
  RepositoryView getSubjectView () throws ProcessException {
    // The view is built on the first call and cached in mSubjectView. SubjectType is read at that
    // moment, so a later change to SubjectType does not change the cached view. If getView throws,
    // the field stays null and the next call tries again. A null result is likewise retried.
    if (mSubjectView == null) {
      // getSubjectType is read here, on the first call only.
      mSubjectView = getView (getSubjectType ());
    }
    return mSubjectView;
  }


  //-------------------------------------
  /**
   * Returns the subject repository view of the specified subject type.
   *
   * @param pSubjectType The subject type.
   * @return The subject repository view.
   */
  RepositoryView getSubjectView (String pSubjectType) throws ProcessException {
    // A null subject type means the default type. The call goes to the no-argument getter, whose
    // view lives in mSubjectView and is never put into mSubjectViews.
    if (pSubjectType == null) {
      return getSubjectView ();
    }

    RepositoryView view = null;
    // The map is created on the first call with a non-null type. That call skips the lookup, since
    // the new map is empty.
    if (mSubjectViews == null) {
      mSubjectViews = new HashMap ();
    }
    else {
      // Reached only when the map already exists and may hold a view for this type.
      view = (RepositoryView) mSubjectViews.get (pSubjectType);
    }
    // Add the view to the map if it was not found, and return it
    if (view == null) {
      view = getView (pSubjectType);
      // Entries are keyed by the exact type string. Two different strings that name the same item
      // type get separate entries and separate views.
      mSubjectViews.put (pSubjectType, view);
    }
    return view;    
  }

  
  //-------------------------------------
  /**
   * Returns the individual process instance repository view.
   *
   * @return The individual process instance repository view.
   */
  RepositoryView getIndividualInstanceView () throws ProcessException {
    // Same caching as the subject view: built from IndividualInstanceType on the first call and
    // reused after that. A type set after the first call is ignored by the cached view, and a null
    // result is retried on the next call.
    if (mIndividualInstanceView == null)
      mIndividualInstanceView = getView (getIndividualInstanceType ());
    return mIndividualInstanceView;
  }


  //-------------------------------------
  /**
   * Returns the collective process instance repository view.
   *
   * @return The collective process instance repository view.
   */
  RepositoryView getCollectiveInstanceView () throws ProcessException {
    // Same caching rule as the individual instance view, using CollectiveInstanceType.
    if (mCollectiveInstanceView == null)
      mCollectiveInstanceView = getView (getCollectiveInstanceType ());
    return mCollectiveInstanceView;
  }

  
}
