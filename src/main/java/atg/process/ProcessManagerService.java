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
import atg.beans.BeanPropertyFinderException;
import atg.beans.DynamicBeans;
import atg.multisite.Site;
import atg.process.action.ActionErrorController;
import atg.process.action.ActionErrorEvent;
import atg.process.action.ActionErrorListener;
import atg.process.action.ActionException;
import atg.process.dms.BatchTimerMessage;
import atg.process.dms.InstanceTimerMessage;
import atg.process.dms.TimerMessage;
import atg.process.statemachine.State;
import atg.process.statemachine.StateMachine;
import atg.process.statemachine.Transition;
import atg.process.statemachine.TransitionAction;
import atg.process.statemachine.WaitingState;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import java.io.Serializable;
import java.util.ArrayList;
import atg.core.util.NumberTable;
import atg.repository.MutableRepositoryItem;
import java.util.Set;
import atg.core.util.ClassAlias;
import atg.process.filter.Filter;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import java.util.Iterator;
import atg.repository.SortDirectives;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.process.definition.ElementTypeNotFoundException;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import java.util.HashSet;
import atg.process.definition.Segment;
import atg.process.statemachine.InitialState;
import atg.process.statemachine.ProcessTransform;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ListIterator;
import atg.dms.registry.MessageType;
import atg.process.action.Action;
import atg.process.statemachine.IntermediateState;
import java.util.Collections;
import atg.repository.RemovedItemException;
import java.util.Collection;
import atg.dms.local.MessageImpl;
import atg.process.dms.DisableProcessMessage;
import atg.process.dms.MigrationUpdateMessage;
import atg.process.dms.ProcessUpdateMessage;
import atg.repository.RepositoryItemDescriptor;
import atg.service.perfmonitor.PerformanceMonitor;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import atg.core.util.DateDoodads;
import java.util.Date;
import atg.service.registry.DocumentTranslator;
import atg.service.registry.Translator;
import atg.xml.tools.DocumentFormatter;
import java.io.ByteArrayOutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import atg.process.action.FailedActionInfo;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogListener;
import atg.xml.Combiner;
import atg.xml.CombinerCustomizers;
import atg.xml.XMLFileException;
import java.io.PrintStream;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.dms.registry.MessageTyper;
import atg.epub.project.ProjectException;
import atg.epub.project.Publishing;
import atg.nucleus.Nucleus;
import atg.process.configuration.ActionDescriptor;
import atg.process.configuration.ActionParamDescriptor;
import atg.process.configuration.ActionRegistry;
import atg.process.configuration.BeanExpressionDescriptor;
import atg.process.configuration.BeanExpressionRegistry;
import atg.process.configuration.ConditionDescriptor;
import atg.process.configuration.ConditionRegistry;
import atg.process.configuration.EventDescriptor;
import atg.process.configuration.EventRegistry;
import atg.process.configuration.GlobalServerConfiguration;
import atg.process.configuration.GrammarRegistry;
import atg.process.configuration.MessageTyperDescriptor;
import atg.process.configuration.ProcessEditorServerConfiguration;
import atg.process.configuration.ProcessFeatureDescriptor;
import atg.process.configuration.ProcessManagerConfigurationTagProcessor;
import java.beans.IntrospectionException;
import javax.servlet.Servlet;
import org.xml.sax.SAXException;
import atg.core.util.StringUtils;
import atg.service.scheduler.ScheduledJob;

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

  //---------------------------------------
  /**
   * <p>Returns the process info repository view
   */
  RepositoryView getProcessInfoItemView ()
    throws ProcessException
  {
    // Views are resolved on first use and then cached. If getView throws, the field stays null and
    // the next call retries the lookup.
    if (mProcessInfoItemView == null)
      mProcessInfoItemView  = getView(getProcessInfoItemType());
    return mProcessInfoItemView;
  } //-- getProcessInfoItemView()

  //---------------------------------------
  /**
   * <p>Returns the migration info repository view
   */
  RepositoryView getMigrationInfoItemView ()
    throws ProcessException
  {
    if (mMigrationInfoItemView == null)
      mMigrationInfoItemView  = getView(getMigrationInfoItemType());
    return mMigrationInfoItemView;
  } //-- getMigrationInfoItemView()

  //---------------------------------------
  /**
   * <p>Returns the template info repository view
   */
  RepositoryView getTemplateInfoItemView ()
    throws ProcessException
  {
    if (mTemplateInfoItemView == null)
    {
	      // Misconfigured setup, throw exception
      if (getTemplateInfoItemType() == null) {
	throw new ProcessException
	  (ResourceUtils.getMsgResource("processManagerServiceNoTemplateInfoItemType",
	   "atg.process.ProcessResources", sResourceBundle));
      }
      mTemplateInfoItemView  = getView(getTemplateInfoItemType());
    }
    return mTemplateInfoItemView;
  } //-- getTemplateInfoItemView()

  //---------------------------------------
  /** 
   * <p>Returns the collective transition repository view
   */
  RepositoryView getCollectiveTransitionView ()
    throws ProcessException
  {
    if (mCollectiveTransitionView == null)
      mCollectiveTransitionView  = getView(getCollectiveTransitionType());
    return mCollectiveTransitionView;
  } //-- getCollectiveTransitionView()

  //---------------------------------------
  /** 
   * <p>Returns the individual transition repository view
   */
  RepositoryView getIndividualTransitionView ()
    throws ProcessException
  {
    if (mIndividualTransitionView == null)
      mIndividualTransitionView  = getView(getIndividualTransitionType());
    return mIndividualTransitionView;
  } //-- getIndividualTransitionView()

  //---------------------------------------
  /** 
   * <p>Returns the deletion repository view
   */
  RepositoryView getDeletionView ()
    throws ProcessException
  {
    if (mDeletionView == null)
      mDeletionView  = getView(getDeletionType());
    return mDeletionView;
  } //-- getDeletionView()

  //---------------------------------------
  /** 
   * <p>Returns the migration repository view
   */
  RepositoryView getMigrationView ()
    throws ProcessException
  {
    if (mMigrationView == null)
      mMigrationView  = getView(getMigrationType());
    return mMigrationView;
  } //-- getMigrationView()

  //---------------------------------------
  /** 
   * Returns the repository view with the specified name from the
   * subject repository.
   * Throws a ProcessException if the repository lookup fails
   * or the view name is not valid for the repository in use.
   */
  protected RepositoryView getView (String pViewName)
    throws ProcessException
  {
    Repository repository = getNonNullSubjectRepository();
    RepositoryView view  = null;
    try {
      view  = repository.getView(pViewName);
    }
    catch (RepositoryException exc) {
      // Repository failures are wrapped, so callers only have to handle ProcessException.
      throw new ProcessException(exc);
    }
    // A null view means the repository does not recognise the name. It becomes a ProcessException
    // naming the view, so callers never receive a null view.
    if (view == null) {
      Object params[] = { pViewName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidViewName",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return view;
  }
  
  /**
   * Returns the logging debug updates flag.
   */
  public boolean isLoggingDebugUpdates ()
  {
    return mLoggingDebugUpdates;
  } //-- isLoggingDebugUpdates()
    
  /**
   * Sets the logging debug updates flag.
   */
  public void setLoggingDebugUpdates (boolean pLoggingDebugUpdates)
  {
    mLoggingDebugUpdates = pLoggingDebugUpdates;
  }
  
  /**
   * Returns the logging debug messages flag.
   */
  public boolean isLoggingDebugMessages ()
  {
    return mLoggingDebugMessages;
  } //-- isLoggingDebugMessages()
    
  /**
   * Sets the logging debug messages flag.
   */
  public void setLoggingDebugMessages (boolean pLoggingDebugMessages)
  {
    mLoggingDebugMessages = pLoggingDebugMessages;
  }
   
  //---------------------------------------
  /**
   * Returns the logging debug processes flag.
   */
  public boolean isLoggingDebugProcesses ()
  {
    return mLoggingDebugProcesses;
  } //-- isLoggingDebugProcesses()
    
  /**
   * Sets the logging debug processes flag.
   */
  public void setLoggingDebugProcesses (boolean pLoggingDebugProcesses)
  {
    mLoggingDebugProcesses = pLoggingDebugProcesses;
  }

  /**
   * Returns the list of debug process names. */
  public String[] getDebugProcessNames ()
  {
    if (mDebugProcessNames == null) return mDebugProcessNamesArray;
    return mDebugProcessNames.getProcessNames();
  } //-- getDebugProcessNames()
    
  /**
   * Sets the list of debug process names. */
  public void setDebugProcessNames (String[] pDebugProcessNamesArray)
  {
    // Until a ProcessNames object exists, only the raw array is kept and the getter returns it as
    // given. Once the object exists, every later set rebuilds it with the current process file
    // extension, and the getter reads the names back from it.
    if (mDebugProcessNames == null){
        mDebugProcessNamesArray = pDebugProcessNamesArray;
    }
    else {
        mDebugProcessNames  = new ProcessNames(pDebugProcessNamesArray, getProcessFileExtension());
    }
  } //-- setDebugProcessNames()

  ProcessNames getDebugProcessNamesObject (){
      // May be null; in that case the names live only in the raw array.
      return mDebugProcessNames;
  }

  //---------------------------------------
  /**
   * Add an <code>ActionErrorController</code>.
   */
  public void addActionErrorController (ActionErrorController pController)
  {
    // The list is created on first add. The same controller can be added twice and is then called
    // once per registration.
    if (mActionErrorControllers == null) mActionErrorControllers  = new ArrayList();
    mActionErrorControllers.add(pController);
  } //-- addActionErrorController()

  //---------------------------------------
  /**
   * Removes an <code>ActionErrorController</code>.
   */
  public void removeActionErrorController (ActionErrorController pController)
  {
    // Removes a single registration. Nothing happens if none was ever added.
    if (mActionErrorControllers != null) mActionErrorControllers.remove(pController);
  } //-- removeActionErrorController()

  //---------------------------------------
  /**
   * Returns all of the current active <code>ActionErrorController</code>.
   */
  public ActionErrorController[] getActionErrorControllers ()
  {
    if (mActionErrorControllers == null) return new ActionErrorController[0];
    // toArray returns a new array, so changing it does not change the registrations. It is empty
    // before the first add.
    return (ActionErrorController[])mActionErrorControllers.toArray(new ActionErrorController[0]);
  } //-- getActionErrorControllers()

  //---------------------------------------
  /**
   * Returns the number of active <code>ActionErrorController</code>.
   */
  public int getActionErrorControllerCount ()
  {
    // Zero before the first add.
    return mActionErrorControllers == null ? 0 : mActionErrorControllers.size();
  } //-- getActionErrorControllerCount()

  //---------------------------------------
  /**
   * Add an <code>ActionErrorListener</code>.
   */
  public void addActionErrorListener (ActionErrorListener pListener)
  {
    // Created on first add; duplicates are kept, and each copy is notified.
    if (mActionErrorListeners == null) mActionErrorListeners  = new ArrayList();
    mActionErrorListeners.add(pListener);
  } //-- addActionErrorListener()

  //---------------------------------------
  /**
   * Removes an <code>ActionErrorListener</code>.
   */
  public void removeActionErrorListener (ActionErrorListener pListener)
  {
    if (mActionErrorListeners != null) mActionErrorListeners.remove(pListener);
  } //-- removeActionErrorListener()

  //---------------------------------------
  /**
   * Returns all of the current active <code>ActionErrorListener</code>.
   */
  public ActionErrorListener[] getActionErrorListeners ()
  {
    if (mActionErrorListeners == null) return new ActionErrorListener[0];
    // Returns a new array, empty before the first add.
    return (ActionErrorListener[])mActionErrorListeners.toArray(new ActionErrorListener[0]);
  } //-- getActionErrorListeners()

  //---------------------------------------
  /**
   * Returns the number of active <code>ActionErrorListener</code>.
   */
  public int getActionErrorListenerCount ()
  {
    return mActionErrorListeners == null ? 0 : mActionErrorListeners.size();
  } //-- getActionErrorListenerCount()

  //---------------------------------------
  /**
   * Sends a <code>ActionErrorEvent</code> to each registered <code>ActionErrorController</code>
   * and <code>ActionErrorListener</code>.  The pException is updated if one of the controllers
   * changes the action error response code.
   */
  void sendActionErrorEvent (String pProcessName,
                             String pSegmentName,
                             TransitionAction pAction,
                             ActionException pException)
    throws ProcessException
  {
    // Create the event ahead of time so that each listener gets the same event value
    ActionErrorEvent event  = new ActionErrorEvent(pProcessName, pSegmentName, pAction.getElementId(), 
                                                   pException);
    // Force each controller handle the event in turn.  If the error response has
    // changed send it off to the ActionException and use the new error response
    // for the notification of the listeners.
    int errorResponse  = pException.getErrorResponse();
    if (mActionErrorControllers != null) {
      // The count is read once, before the loop starts.
      int numControllers  = getActionErrorControllerCount();
      for (int i = 0; i < numControllers; ++i) {
        ActionErrorController controller  = (ActionErrorController)mActionErrorControllers.get(i);
        int newErrorResponse  = controller.actionError(event);
        // Each controller is compared against the response left by the previous one. When several
        // controllers change it, the last differing one wins, and that value is in pException
        // before any listener runs.
        if (newErrorResponse != errorResponse) {
          pException.setErrorResponse(newErrorResponse);
          errorResponse = newErrorResponse;
        }
       }
    }
    // Listeners run only after every controller, and all receive the same event instance. They
    // therefore see the final response through the exception it carries.
    if (mActionErrorListeners != null) {
      int numListeners  = getActionErrorListenerCount();
      for (int i = 0; i < numListeners; ++i) {
        ActionErrorListener listener  = (ActionErrorListener)mActionErrorListeners.get(i);
        listener.actionError(event);
      }
    }
  }

  //---------------------------------------
  /**
   * Add an <code>ProcessUpdateListener</code>.
   */
  public void addProcessUpdateListener (ProcessUpdateListener pListener)
  {
    // Created on first add; duplicates are kept, and each copy is notified.
    if (mProcessUpdateListeners == null) mProcessUpdateListeners  = new ArrayList();
    mProcessUpdateListeners.add(pListener);
  } //-- addProcessUpdateListener()

  //---------------------------------------
  /**
   * Removes an <code>ProcessUpdateListener</code>.
   */
  public void removeProcessUpdateListener (ProcessUpdateListener pListener)
  {
    if (mProcessUpdateListeners != null) mProcessUpdateListeners.remove(pListener);
  } //-- removeProcessUpdateListener()

  //---------------------------------------
  /**
   * Returns all of the current active <code>ProcessUpdateListener</code>.
   */
  public ProcessUpdateListener[] getProcessUpdateListeners ()
  {
    if (mProcessUpdateListeners == null) return new ProcessUpdateListener[0];
    // Returns a new array, empty before the first add.
    return (ProcessUpdateListener[])mProcessUpdateListeners.toArray(new ProcessUpdateListener[0]);
  } //-- getProcessUpdateListeners()

  //---------------------------------------
  /**
   * Returns the number of active <code>ProcessUpdateListener</code>.
   */
  public int getProcessUpdateListenerCount ()
  {
    return mProcessUpdateListeners == null ? 0 : mProcessUpdateListeners.size();
  } //-- getProcessUpdateListenerCount()

  //---------------------------------------
  /**
   * Sends a <code>ProcessUpdateEvent</code> to each registered <code>ProcessUpdateListener</code>.
   */
  protected void sendProcessUpdateEvent (String pProcessName,
                                         int pUpdateType)
  {
    sendProcessUpdateEvent(pProcessName, pUpdateType, (Map)null);
  } //-- sendProcessUpdateEvent()

  //---------------------------------------
  /**
   * Sends a <code>ProcessUpdateEvent</code> to each registered <code>ProcessUpdateListener</code>.
   */
  protected void sendProcessUpdateEvent (String pProcessName,
                                         int pUpdateType,
                                         Map pProcessAttributes)
  {
    // The event is built even when no listeners are registered. The two-argument overload passes
    // null attributes.
    ProcessUpdateEvent event  = new ProcessUpdateEvent(pProcessName, pUpdateType, pProcessAttributes);
    if (mProcessUpdateListeners != null) {
      int numListeners  = getProcessUpdateListenerCount();
      for (int i = 0; i < numListeners; ++i) {
        ProcessUpdateListener listener  = (ProcessUpdateListener)mProcessUpdateListeners.get(i);
        listener.processUpdate(event);
      }
    }
  } //-- sendProcessUpdateEvent()

  //---------------------------------------
  /**
   * Returns the <code>ClientLockManager</code> that is used to coordinate
   * processing amongst servers.
   */
  public ClientLockManager getLockManager ()
  {
    return mLockManager;
  } //-- getLockManager()

  //---------------------------------------
  /**
   * Sets the <code>ClientLockManager</code> that is used to coordinate
   * processing amongst servers.
   */
  public void setLockManager (ClientLockManager pLockManager)
  {
    mLockManager  = pLockManager;
  } //-- setLockManager()

  //---------------------------------------
  /**
   * Returns the <code>Scheduler</code> used to schedule jobs.
   **/
  public Scheduler getScheduler () 
  {
    return mScheduler;
  } //-- getScheduler()

  //---------------------------------------
  /** 
   * Sets the <code>Scheduler</code> used to schedule jobs.
   **/
  public void setScheduler (Scheduler pScheduler)
  {
    mScheduler  = pScheduler;
  } //-- setScheduler()

  //---------------------------------------
  /**
   * Returns the <code>Schedule</code> that specifies when migration cleanup
   * will be run.
   */
  public Schedule getMigrationCleanupSchedule ()
  {
    return mMigrationCleanupSchedule;
  } //-- getMigrationCleanupSchedule()

  //---------------------------------------
  /**
   * Sets the <code>Schedule</code> that specifies when migration cleanup
   * will be run.
   */
  public void setMigrationCleanupSchedule (Schedule pSchedule)
  {
    mMigrationCleanupSchedule = pSchedule;
  } //-- setMigrationCleanupSchedule()

  //---------------------------------------
  // Edit only mode
  //---------------------------------------
  /**
   * Edit only mode flag. Stays null until set; only the first call to
   * setEditOnlyMode() takes effect, and isEditOnlyMode() returns false while unset.
   */
  private Boolean mEditOnlyMode = null;

  static {
    // Runs once when the class is loaded, before any instance exists, so the mapper is in place
    // for every instance.
    DynamicBeans.registerPropertyMapper(TestMessageBean.class, new TestMessageBeanPropertyMapper());
  }

  public void setEditOnlyMode(boolean pEditOnlyMode) {
    if (null == mEditOnlyMode) {
      // The boolean is autoboxed, so this stores TRUE exactly when pEditOnlyMode is true.
      mEditOnlyMode = Boolean.TRUE.equals(pEditOnlyMode);
    }
  }

  /**
   * Returns true if currently in EditOnly Mode.
   */
  public boolean isEditOnlyMode() {
    // Unboxes the stored flag; an unset flag reads as false.
    return (null == mEditOnlyMode) ? false : mEditOnlyMode;
  }

  // Return the process info for the named process.  Throw an exception if
  // the process name isn't valid.
  //---------------------------------------
  public ProcessInfo getProcessInfo (String pProcessName)
    throws ProcessException
  {
    ProcessInfo processInfo = (ProcessInfo) mProcessInfos.get(pProcessName);

    // Unknown names throw rather than return null, so callers can use the result directly.
    if (processInfo == null) {
      Object params[] = { pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceUnknownProcess",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return processInfo;
  } //-- getProcessInfo()

  // Return the template info for the named template.  Throw an exception if
  // the template name isn't valid.
  //---------------------------------------
  TemplateInfo getTemplateInfo (String pTemplateName)
    throws ProcessException
  {
    TemplateInfo templateInfo = (TemplateInfo) mTemplateInfos.get(pTemplateName);

    // Unknown template names throw rather than return null.
    if (templateInfo == null) {
      Object params[] = { pTemplateName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceUnknownTemplate",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return templateInfo;
  } //-- getTemplateInfo()

  // Return the modification time for the named process.
  //---------------------------------------
  long getModificationTime (String pProcessName)
    throws ProcessException
  {
    // Throws for an unknown process before the time is read.
    ProcessInfo processInfo  = getProcessInfo(pProcessName);
    return processInfo.getModificationTime();
  } //-- getModificationTime()

  // Return the segment info for the named process/segment.
  //---------------------------------------
  SegmentInfo getSegmentInfo(String pProcessName, String pSegmentName)
    throws ProcessException
  {
    ProcessInfo processInfo  = getProcessInfo(pProcessName);
    SegmentInfo segmentInfo = processInfo.getSegmentInfo(pSegmentName);

    // An unknown process fails in getProcessInfo first. Only a known process with an unknown
    // segment reaches this check.
    if (segmentInfo == null) {
      Object params[] = { pSegmentName, pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceUnknownSegment",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return segmentInfo;
  } //-- getSegmentInfo()

  // Returns the retainAfterStop value for the named process/segment.
  //---------------------------------------
  boolean getRetainAfterStop (String pProcessName, String pSegmentName)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.getRetainAfterStop();
  } //-- getRetainAfterStop()

  // Returns the list of migration times for the named process/segment.
  //---------------------------------------
  List getMigrationTimes (String pProcessName, String pSegmentName)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.getMigrationTimes();
  } //-- getMigrationTimes()

  // Returns true if the supplied time is a migration time for the named process/segment.
  //---------------------------------------
  boolean isMigrationTime (String        pProcessName,
                           String        pSegmentName,
                           long          pModificationTime)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.isMigrationTime(pModificationTime);
  } //-- isMigrationTime()

  // Returns the state machine for the named process/segment/migration.
  //---------------------------------------
  StateMachine getMigrationStateMachine (String pProcessName,
                                         String pSegmentName,
                                         long   pModificationTime)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    StateMachine stateMachine = segmentInfo.getMigrationStateMachine(pModificationTime);
    // No machine is kept for this time, so it is neither current nor a known migration. An error
    // is raised here rather than falling back to the current definition.
    if (stateMachine == null) {
      Object params[] = { pSegmentName, Long.toString(pModificationTime), pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceNoMigrationStateMachine",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return stateMachine;
  } //-- getMigrationStateMachine()

  // Returns the state machine for the named process/segment.
  //---------------------------------------
  StateMachine getStateMachine (String pProcessName,
                                String pSegmentName,
                                long   pModificationTime)
    throws ProcessException
  {
    // If the modification time is no migration (-1) or supplied time matches current time
    // use the current local definition.  If the modification time is different but from a
    // migration supply that state machine.
    if ((pModificationTime != -1L) &&
        (getModificationTime(pProcessName) != pModificationTime)) {
      // -1 means the caller is not tied to a migration. A time that differs from the process's
      // current modification time selects the state machine kept for that migration. E.g. with
      // current time 2000, a supplied 1500 uses the migration machine for 1500, while 2000 or -1
      // both use the current definition.
      return getMigrationStateMachine(pProcessName, pSegmentName, pModificationTime);
    }
    // Reached for -1, or for a time equal to the current modification time.
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.getStateMachine();
  } //-- getStateMachine()

  // Returns the waiting state of the named state for the named process/segment/migration.
  //---------------------------------------
  WaitingState getProcessWaitingState (String pProcessName,
                                       String pSegmentName,
                                       String pStateId,
                                       long   pModificationTime)
    throws ProcessException
  {
    StateMachine stateMachine    = getStateMachine(pProcessName, pSegmentName, pModificationTime);
    State state                  = stateMachine.getState(pStateId);

    if (state == null) {
      // The state id must exist in the machine chosen for this modification time, which may be a
      // migration machine rather than the current one.
      Object params[] = { pStateId, pSegmentName, pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidStateId",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    // A state that exists but is not a waiting state gets its own message, distinct from an
    // unknown id.
    if (!(state instanceof WaitingState)) {
      Object params[] = { pStateId, pSegmentName, pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidWaitingStateId",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return (WaitingState)state;
  } //-- getProcessWaitingState()

  // Returns the scheduled transition of the named state for the named process/segment/schedule id.
  //---------------------------------------
  Transition getProcessScheduleTransition (TimerMessage pMessageBean)
    throws ProcessException
  {
    // -1 resolves the transition against the current definition rather than a migration.
    return getProcessScheduleTransition(pMessageBean, -1L);
  } //-- getProcessScheduleTransition()

  // Returns the scheduled transition of the named state for the named process/segment/schedule id/migration time.
  //---------------------------------------
  Transition getProcessScheduleTransition (TimerMessage pMessageBean,
                                           long         pModificationTime)
    throws ProcessException
  {
    String processName  = pMessageBean.getProcessName();
    String segmentName  = pMessageBean.getSegmentName();
    String state        = pMessageBean.getState();
    Schedule            schedule     = pMessageBean.getSchedule();
    WaitingState        waitState    = getProcessWaitingState(processName, segmentName, state, pModificationTime);

    Transition transition   = waitState.getScheduleTransition(schedule);
    // The message's schedule must be one the waiting state defines. Otherwise the error names the
    // state, process, segment and schedule.
    if (transition == null) {
      Object params[] = { state, processName, segmentName, schedule };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidScheduleForState",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return transition;
  } //-- getProcessScheduleTransition()

  // Returns the individual event transition of the named state for the named process/segment/event type.
  //---------------------------------------
  Transition getProcessIndividualEventTransition (String pProcessName,
                                                  String pSegmentName,
                                                  String pState,
                                                  String pEventType)
    throws ProcessException
  {
    // Individual event transitions always resolve against the current definition; no migration
    // time is accepted.
    WaitingState waitState = getProcessWaitingState(pProcessName, pSegmentName, pState, -1L);

    Transition transition   = waitState.getIndividualEventTransition(pEventType);
    if (transition == null) {
      Object params[] = { pState, pProcessName, pSegmentName, pEventType };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidIndividualEventTypeForState",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return transition;
  } //-- getProcessIndividualEventTransition()

  // Returns the global event transition of the named state for the named process/segment/event type.
  //---------------------------------------
  Transition getProcessGlobalEventTransition (String pProcessName,
                                              String pSegmentName,
                                              String pState,
                                              String pEventType)
    throws ProcessException
  {
    // -1 resolves against the current definition.
    return getProcessGlobalEventTransition(pProcessName, pSegmentName, pState, pEventType, -1L);
  } //-- getProcessGlobalEventTransition()

  // Returns the global event transition of the named state for the named process/segment/migration/event type.
  //---------------------------------------
  Transition getProcessGlobalEventTransition (String pProcessName,
                                              String pSegmentName,
                                              String pState,
                                              String pEventType,
                                              long   pModificationTime)
    throws ProcessException
  {
    WaitingState waitState = getProcessWaitingState(pProcessName, pSegmentName, pState, pModificationTime);

    Transition transition   = waitState.getGlobalEventTransition(pEventType);
    if (transition == null) {
      Object params[] = { pState, pProcessName, pSegmentName, pEventType };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidGlobalEventTypeForState",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return transition;
  } //-- getProcessGlobalEventTransition()

  // Return the state for the transition.
  //---------------------------------------
  static String getProcessTransitionStateId (String pSourceStateId, Transition pTransition)
  {
    // The result is split again by getProcessSourceStateId at the first "_"; e.g. a state id "w1"
    // with transition id "t4" yields "w1_t4".
    return pSourceStateId + "_" + pTransition.getId();
  } //-- getProcessTransitionStateId()

  // Return the source state for the transition state.  If the source state
  // has no transition then the transitionState will only be the source state.
  //---------------------------------------
  static String getProcessSourceStateId (String pTransitionStateId)
  {
    // getProcessTransitionStateId joins ids as source + "_" + transition id, so this splits at the
    // first underscore; e.g. "s3_t2" gives back "s3". The round trip only holds while source state
    // ids contain no underscore, since "a_b_t2" would give "a".
    int sep = pTransitionStateId.indexOf("_");
    // An id without a separator is taken to be a bare source state id and is returned unchanged.
    if (sep == -1) // No transition, return TransitionState any way
      return pTransitionStateId;
    return pTransitionStateId.substring(0, sep);
  } //-- getProcessSourceStateId()

  // Return the action configuration for the action with the supplied name, or null
  // if the name doesn't exist in the table.
  //---------------------------------------
  Object getActionConfiguration (String pActionName)
  {
    return mActionConfigurationMap.get(pActionName);
  } //-- getActionConfiguration()
  
  // Return the action error response for the action with the supplied name.
  //---------------------------------------
  int getActionErrorResponse (String pActionName)
  {
    // Only valid for action names that have an entry. A missing name casts null, and unboxing it
    // throws NullPointerException rather than a ProcessException.
    return ((Integer)mActionErrorResponseMap.get(pActionName)).intValue();
  } //-- getActionErrorResponse()
  
  // Return the action execution policy for the action with the supplied name.
  //---------------------------------------
  int getActionExecutionPolicy (String pActionName)
  {
    // Same rule as getActionErrorResponse: the name must have an entry, or unboxing null throws
    // NullPointerException.
    return ((Integer)mActionExecutionPolicyMap.get(pActionName)).intValue();
  } //-- getActionExecutionPolicy()
  
  //---------------------------------------
  ProcessExecutionContextImpl createIndividualExecutionContext (String pMessageType, 
                                                            Serializable pMessageBean,
                                                            boolean     pGetSubject)
    throws ProcessException
  {
    DynamoHttpServletRequest  request  = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse response = ServletUtil.getCurrentResponse();
    RepositoryItem            subject  = null;
    Site                      site     = null;
    // The site is optional. With no site finder, or when its lookup throws, the context is built
    // with a null site and only a warning is logged.
    if (getSiteFinder() != null){
      try{
        site = getSiteFinder().getSite(pMessageBean);
      }catch (BeanPropertyFinderException exc){
        if (isLoggingWarning()){logWarning(exc);}
      }
    }
    // With pGetSubject false the context carries a null subject. With it true, a missing subject
    // is an error rather than a null subject.
    if (pGetSubject) {
      subject = getSubjectFinder().getSubject(pMessageType, pMessageBean);
      if (subject == null) {
        Object params[] = { pMessageBean.toString() };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processManagerServiceNoSubjectForIndividualContext",
                                        "atg.process.ProcessResources", sResourceBundle, params));
      }
    }
    // The instance argument is null here, and the request and response are taken from the current
    // thread.
    ProcessExecutionContextImpl context  = new ProcessExecutionContextImpl(true, null, subject, 
                                                                       pMessageType, pMessageBean, 
                                                                       request, response, this, site);
    if (isLoggingDebug() && isLoggingDebugMessages()) logDebugMessage("created individual execution context "+context);
    return context;
  } //-- createIndividualExecutionContext()

  //---------------------------------------
  ProcessExecutionContextImpl createIndividualExecutionContext (RepositoryItem pIndividualInstance,
                                                                String         pMessageType,
                                                                InstanceTimerMessage bean)
    throws ProcessException
  {
    RepositoryItem subject  = getSubject(pIndividualInstance);
    // Contexts built from a stored instance carry no request, response or site.
    ProcessExecutionContextImpl context  = new ProcessExecutionContextImpl(true, pIndividualInstance, subject, pMessageType, bean, null, null, this, null);
    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualInstance)){
      logDebugProcess(pIndividualInstance,
                      "created individual execution context " + context);
    }
    return context;
  } //-- createIndividualExecutionContext()

  //---------------------------------------
  ProcessExecutionContextImpl[] createIndividualExecutionContexts (RepositoryItem[] pIndividualInstances,
                                                           String         pMessageType,
                                                           BatchTimerMessage bean)
    throws ProcessException
  {
    // Builds one context per instance in the same order, all sharing the same batch bean. An empty
    // input gives an empty array, and the debug log can still report zero contexts.
    ProcessExecutionContextImpl[] contexts  = new ProcessExecutionContextImpl[pIndividualInstances.length];
    for (int i = 0; i < pIndividualInstances.length; ++i) {
      RepositoryItem subject  = getSubject(pIndividualInstances[i]);
      contexts[i]  = new ProcessExecutionContextImpl(true, pIndividualInstances[i], subject, pMessageType, bean, null, null, this, null);
    }
    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualInstances)){
      logDebugProcess(pIndividualInstances,
                       "created " + pIndividualInstances.length + " individual execution contexts for batch timer message " + bean);
    }
    return contexts;
  } //-- createIndividualExecutionContexts()


  /**
   * Manages process instances kept in the subject repository. Every RepositoryException from a
   * repository call is rethrown wrapped in a ProcessException.
   */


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


  /**
   * Service that creates, updates, deletes and finds the repository items behind processes,
   * templates, migrations, transitions and instances. It also splits batches of execution contexts
   * by filters. Repository failures surface as ProcessException.
   */



  

  //-----------------------------------
  // Create/Update/Delete PDL-related repository items
  //-----------------------------------

  /**
   * Creates and adds a collective instance item for the given process,
   * modification time, segment and state.
   */
  RepositoryItem createRootCollectiveInstance(String pProcessName,
                                              long pModificationTime,
                                              String pSegmentName,
                                              String pStateId)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem instance = repository.
          createItem(getCollectiveInstanceType());
      instance.setPropertyValue("processName", pProcessName);
      // Stored as a Long. The finders below also query modificationTime with a Long, so both sides
      // compare the same type.
      instance.setPropertyValue("modificationTime", new Long(pModificationTime));
      instance.setPropertyValue("segmentName", pSegmentName);
      instance.setPropertyValue("state", pStateId);
      // Callers get the item returned by addItem, not the mutable item built above.
      return repository.addItem(instance);
    }
    catch (RepositoryException e) {
      // Repository failures are rethrown as ProcessException so callers handle a single exception
      // type.
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Creates and adds a process info item.
   */
  RepositoryItem createProcessInfoItem(String pProcessName,
                                       int pProcessStatus,
                                       long pModificationTime,
                                       long pCreationTime,
                                       String pAuthor,
                                       String pLastModifiedBy,
                                       int pStateMachineVersion,
                                       byte[] pPDL)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem item = repository.createItem(getProcessInfoItemType());

      
      // Primitive arguments are boxed because repository property values are objects.
      Integer status = new Integer(pProcessStatus);
      Long modificationTime = new Long(pModificationTime);
      Long creationTime = new Long(pCreationTime);
      Integer stateMachineVersion = new Integer(pStateMachineVersion);

      
      item.setPropertyValue("processName", pProcessName);
      item.setPropertyValue("processStatus", status);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("creationTime", creationTime);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      item.setPropertyValue("stateMachineVersion", stateMachineVersion);

      return repository.addItem(item);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Creates and adds a template info item.
   */
  RepositoryItem createTemplateInfoItem(String pTemplateName,
                                        long pModificationTime,
                                        long pCreationTime,
                                        String pAuthor,
                                        String pLastModifiedBy,
                                        byte[] pPDL)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem item = repository.createItem(getTemplateInfoItemType());
      
      Long modificationTime = new Long(pModificationTime);
      Long creationTime = new Long(pCreationTime);
      
      item.setPropertyValue("templateName", pTemplateName);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("creationTime", creationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      return repository.addItem(item);
    }
    catch (RepositoryException exc) {
      throw new ProcessException(exc);
    }
  }

  //-------------------------------------
  /**
   * Updates the given process info item with the given values.
   */
  void updateProcessInfoItem(RepositoryItem pProcessInfoItem,
                             int pProcessStatus,
                             long pModificationTime,
                             String pAuthor,
                             String pLastModifiedBy,
                             int pStateMachineVersion,
                             byte[] pPDL,
                             Set pMigrationInfos)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      // Only the repository id of the passed item is used. Edits go to the writable item fetched
      // here and are handed to ProcessUtils.updateItem at the end.
      MutableRepositoryItem item = repository.getItemForUpdate(pProcessInfoItem.getRepositoryId(),
                                                               getProcessInfoItemType());
      
      Integer status = new Integer(pProcessStatus);
      Long modificationTime = new Long(pModificationTime);
      Integer stateMachineVersion = new Integer(pStateMachineVersion);
      
      // processName and creationTime are not touched, so they keep the values set at creation.
      item.setPropertyValue("processStatus", status);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      item.setPropertyValue("stateMachineVersion", stateMachineVersion);
      // The migrationInfos set is replaced as a whole by the given set.
      item.setPropertyValue("migrationInfos", pMigrationInfos);
      ProcessUtils.updateItem(item, repository);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Updates the given template info item with the given values.
   */
  void updateTemplateInfoItem(RepositoryItem pTemplateInfoItem,
                              long pModificationTime,
                              String pAuthor,
                              String pLastModifiedBy,
                              byte[] pPDL)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      // Only the repository id of the passed item is used. The writable copy fetched here is what
      // gets saved.
      MutableRepositoryItem item = repository.getItemForUpdate(pTemplateInfoItem.getRepositoryId(),
                                                               getTemplateInfoItemType());
      
      Long modificationTime = new Long(pModificationTime);
      
      // templateName and creationTime keep their creation values; only these four fields change.
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      ProcessUtils.updateItem(item, repository);
    }
    catch (RepositoryException exc) {
      throw new ProcessException(exc);
    }
  }

  //-------------------------------------
  /**
   * Removes the given process info item from the repository.
   */
  void deleteProcessInfoItem(RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      repository.removeItem(pProcessInfoItem.getRepositoryId(), getProcessInfoItemType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Removes the given template info item from the repository.
   */
  void deleteTemplateInfoItem(RepositoryItem pTemplateInfoItem)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      repository.removeItem(pTemplateInfoItem.getRepositoryId(), getTemplateInfoItemType());
    }
    catch (RepositoryException exc) {
      throw new ProcessException(exc);
    }
  }

  //-------------------------------------
  /**
   * Creates and adds a migration info item with a migration status of 1.
   */
  RepositoryItem createMigrationInfoItem(String pProcessName,
                                         long pModificationTime,
                                         List pSegmentNames,
                                         int pStateMachineVersion,
                                         byte[] pPDL,
                                         RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem item = repository.createItem(getMigrationInfoItemType());
      Long modificationTime = new Long(pModificationTime);
      // New migration info items always start with migrationStatus 1.
      Integer status = new Integer(MIGRATION_STATUS_IN_PROGRESS);
      Integer stateMachineVersion = new Integer(pStateMachineVersion);

      
      item.setPropertyValue("processName", pProcessName);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("segmentNames", pSegmentNames);
      item.setPropertyValue("stateMachineVersion", stateMachineVersion);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("migrationStatus", status);
      // deleteMigrationInfoItem follows this back-reference to find and edit the parent process
      // info.
      item.setPropertyValue("processInfo", pProcessInfoItem);

      return repository.addItem(item);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  

  //-------------------------------------
  /**
   * Returns the migration info item with the given repository id.
   */
  RepositoryItem getMigrationInfoItem(String pRepositoryId)
    throws ProcessException
  {
    try {
      return getNonNullSubjectRepository().getItem(pRepositoryId,
                                                   getMigrationInfoItemType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Deletes the migration info item as well as its reference in its parent process
   * info item.
   */
  void deleteMigrationInfoItem(RepositoryItem pMigrationInfo)
    throws ProcessException
  {
    // The debug check comes first so the message string is built only when it will be logged.
    if (isLoggingDebug() && isLoggingDebugProcess(pMigrationInfo)) {
      logDebugProcess(getProcessName(pMigrationInfo),
                      "deleting migration info " + pMigrationInfo);
    }

    MutableRepository repository = getNonNullSubjectRepository();
    try {
      RepositoryItem processInfo =
          (RepositoryItem) ProcessUtils.getNonNullPropertyValue(pMigrationInfo,
              "processInfo", RepositoryItem.class);
      // The parent is fetched for update so its migrationInfos set can be edited here and saved
      // below.
      MutableRepositoryItem mutableProcessInfo =
        repository.getItemForUpdate(processInfo.getRepositoryId(),
                                    getProcessInfoItemType());
      Set migrationInfos = getMigrationInfos(mutableProcessInfo);
      // The migration info must be listed in its parent's migrationInfos set. If it is not,
      // nothing is deleted, and the error names the item id and the parent.
      if (!migrationInfos.remove(pMigrationInfo)) {
        Object[] args = new Object[] {
          pMigrationInfo.getRepositoryId(), processInfo
        };
        throw new ProcessException(
            ResourceUtils.getMsgResource("processManagerServiceCantRemoveMigrationInfo",
                                         "atg.process.ProcessResources",
                                         sResourceBundle,
                                         args));
      }

      // The item is removed under its own descriptor name. The parent is saved only after this
      // succeeds, so a failed removal leaves the parent's stored set unchanged.
      repository.removeItem(
          pMigrationInfo.getRepositoryId(),
          pMigrationInfo.getItemDescriptor().getItemDescriptorName());

      // Saving the parent last persists the migrationInfos set without the removed entry.
      ProcessUtils.updateItem(mutableProcessInfo, repository);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Deletes the collective transitions for the given process and
   * modification time.
   */
  void deleteCollectiveTransitions(
    String pProcessName, long pModificationTime)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime,
                      getCollectiveTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes all the collective transitions for the given process which are
   * associated with the given segments.
   */
  void deleteCollectiveTransitions(
    String pProcessName, long pModificationTime, List pSegmentNames)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime, pSegmentNames,
                      getCollectiveTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes the individual transitions for the given process and
   * modification time.
   */
  void deleteIndividualTransitions(
    String pProcessName, long pModificationTime)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime,
                      getIndividualTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes all the individual transitions for the given process which are
   * associated with the given segments.
   */
  void deleteIndividualTransitions(
    String pProcessName, long pModificationTime, List pSegmentNames)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime, pSegmentNames,
                      getIndividualTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes the transitions of the given type for the given process and
   * modification time.
   */
  void deleteTransitions(
    String pProcessName, long pModificationTime, String pType)
    throws ProcessException
  {
    RepositoryView view = getView(pType);
    RepositoryItem[] transitions =
        findTransitions(pProcessName, pModificationTime, view);
    // A null result means no matching transitions, and nothing is deleted.
    if (transitions != null) {
      // Each transition is removed in its own call. A failure stops the loop, and removals already
      // made in it are not undone here.
      for (int i = 0; i < transitions.length; i++) {
        deleteTransition(transitions[i], pType);
      }
    }
  }

  //-------------------------------------
  /**
   * Deletes all the transitions for the given process which are
   * associated with the given segments.
   */
  void deleteTransitions(
    String pProcessName, long pModificationTime, List pSegmentNames,
    String pType)
    throws ProcessException
  {
    RepositoryView view = getView(pType);
    RepositoryItem[] transitions =
        findTransitions(pProcessName, pModificationTime, pSegmentNames, view);
    if (transitions != null) {
      // Same rule as the unsegmented variant: removals happen one by one and stop at the first
      // failure.
      for (int i = 0; i < transitions.length; i++) {
        deleteTransition(transitions[i], pType);
      }
    }
  }

  //-------------------------------------
  /**
   * Deletes the given transition whose type is the same as the given transition
   * type.
   */
  void deleteTransition(
    RepositoryItem pPendingTransition, String pTransitionType)
    throws ProcessException
  {
    // The debug check comes first so the message string is built only when it will be logged.
    if (isLoggingDebug() && isLoggingDebugProcess(pPendingTransition)) {
      logDebugProcess(pPendingTransition,
                      "deleting pending transition " + pPendingTransition);
    }

    MutableRepository repository = getNonNullSubjectRepository();
    try {
      repository.removeItem(pPendingTransition.getRepositoryId(),
                            pTransitionType);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Return a new transient individual instance item that is initialized
   * for the given subject and is a copy of the given collective instance.
   */
  RepositoryItem createTestIndividualInstance(RepositoryItem pCollectiveInstance,
                                              RepositoryItem pSubject)
    throws ProcessException
  {
    // The item is created but never added to the repository, so it stays transient and is only
    // returned to the caller.
    MutableRepositoryItem testInstance;
    try {
      testInstance = getNonNullSubjectRepository().
          createItem(getIndividualInstanceType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }

    for (int i = 0; i < COLLECTIVE_CLONE_PROPERTIES.length; i++) {
      copyProcessInstancePropertyValue(pCollectiveInstance, testInstance,
                                       COLLECTIVE_CLONE_PROPERTIES[i]);
    }
    // subject and creatorId are set after the clone loop, so they replace any value copied under
    // these names.
    testInstance.setPropertyValue("subject", pSubject);
    // creatorId links the test instance to its collective instance through the collective's
    // repository id. individualInstanceExists compares against this same kind of value.
    testInstance.setPropertyValue("creatorId",
                                  pCollectiveInstance.getRepositoryId());
    return testInstance;
  }

  //-------------------------------------
  /**
   * Copies the given property from the source instance to the target instance.
   * Map values are merged into the target's map; List and Set values are not
   * supported and cause a ProcessException.
   */
  static void copyProcessInstancePropertyValue(RepositoryItem pSourceInstance,
                                               MutableRepositoryItem pTargetInstance,
                                               String pPropertyName)
    throws ProcessException
  {
    Object sourceValue = pSourceInstance.getPropertyValue(pPropertyName);
    // A null source value is skipped, so the target keeps whatever value it already had.
    if (sourceValue == null) {
      return;
    }
    
    // Map values are merged into the map the target already holds. Source entries are added and
    // replace entries with equal keys, while target entries under other keys remain.
    if (sourceValue instanceof Map) {
      Object targetValue = pTargetInstance.getPropertyValue(pPropertyName);
      ((Map) targetValue).putAll((Map) sourceValue);
    }
    else if ((sourceValue instanceof List) || (sourceValue instanceof Set)) {
      // List and Set values are rejected with an error naming the property and the class alias of
      // the value.
      Object[] args = new Object[] {
        pPropertyName, ClassAlias.encodeClassName(sourceValue.getClass())
      };
      throw new ProcessException(
          ResourceUtils.getMsgResource("processManagerServiceInvalidInstancePropertyType",
                                       "atg.process.ProcessResources",
                                       sResourceBundle,
                                       args));
    }
    else {
      
      // Any other value is assigned directly, so target and source share the same object.
      pTargetInstance.setPropertyValue(pPropertyName, sourceValue);
    }
  }

  

  
  /////////////////////////////////////////////////////////////////////////////
  //
  // Process Instance execution utilities
  //
  /////////////////////////////////////////////////////////////////////////////


  //-------------------------------------
  /**
   * Returns a sub-batch of contexts from the given batch  that satisfies the given filter. If none of the contexts in the
   * batch apply, null is returned.
   */
  ProcessExecutionContext[] filterBatch(
    ProcessExecutionContext[] pContextBatch, Filter pFilter)
    throws ProcessException
  {
    // Null or empty input yields null, the same value returned when nothing passes, so callers
    // only need a null check.
    if ((pContextBatch == null) || (pContextBatch.length == 0)) {
      return null;
    }
    // This identity check on the shared TRUE filter skips testing entirely and returns the
    // caller's own array, not a copy.
    if (pFilter == Filter.TRUE) {
      return pContextBatch;
    }

    List batchList = null;
    for (int i=0; i<pContextBatch.length; i++) {
      // Contexts whose test result is anything but Filter.TRUE are dropped, and the kept ones stay
      // in their original order. For example, [a, b, c] with only b passing gives [b].
      if (pFilter.test(pContextBatch[i]) == Filter.TRUE) {
        if (batchList == null) {
          batchList = new ArrayList();
        }
        batchList.add(pContextBatch[i]);
      }
    }
    // No match yields null rather than an empty array.
    if (batchList == null) {
      return null;
    }
    return (ProcessExecutionContext[])
        batchList.toArray(new ProcessExecutionContext[0]);
  }

  //-------------------------------------
  /**
   * Returns an array of sub-batches
   * of contexts from the given batch  that satisfy different filters. The
   * sub-batch with index n in the returned array holds the contexts that
   * satisfy the filter with index n in pFilters; the returned array has one
   * more entry than pFilters. If none of the contexts applies for a particular
   * filter, null is stored in the corresponding index of the returned array.
   * Note that if some context applies for filter at index n in
   * pFilters,  it will not be returned for the sub-batch
   * at index m on the returned array when m > n. The last sub-batch in the array
   * contains all the contexts that didn't apply to any of the filters.
   */
  ProcessExecutionContext[][] filterBatch(
    ProcessExecutionContext[] pContextBatch, Filter[] pFilters)
    throws ProcessException
  {
    // A null or empty batch returns null itself, not an array of null slots.
    if ((pContextBatch == null) || (pContextBatch.length == 0)) {
      return (ProcessExecutionContext[][]) null;
    }
    // The result has one slot per filter plus a final slot for contexts no filter accepted. Slots
    // that receive nothing stay null. For example, with filters [f0, f1] and contexts a (passes
    // both), b (passes f1 only) and c (passes neither), the result is [[a], [b], [c]].
    List[] batchesList = new List[pFilters.length + 1];
    for (int i=0; i<pContextBatch.length; i++) {
      boolean satisfiesFilter = false;
      // Filters are tried in array order, and the first one that returns Filter.TRUE claims the
      // context. Each context therefore lands in exactly one slot, and earlier filters take
      // priority over later ones.
      for (int j=0; j<pFilters.length; j++) {
        // Only a result identical to Filter.TRUE counts as a match. Any other test result sends
        // the context on to the next filter.
        if (pFilters[j].test(pContextBatch[i]) == Filter.TRUE) {
          if (batchesList[j] == null) {
            batchesList[j] = new ArrayList();
          }
          batchesList[j].add(pContextBatch[i]);
          satisfiesFilter = true;
          break;
        }
      }
      if (!satisfiesFilter) {
        if (batchesList[pFilters.length] == null) {
          batchesList[pFilters.length] = new ArrayList();
        }
        batchesList[pFilters.length].add(pContextBatch[i]);
      }
    }
    ProcessExecutionContext[][] batches =
        new ProcessExecutionContext[batchesList.length][];
    for (int i=0; i<batchesList.length; i++) {
      if (batchesList[i] != null) {
        batches[i] = (ProcessExecutionContext[])
            batchesList[i].toArray(new ProcessExecutionContext[0]);
      }
    }
    return batches;
  }

  

  //-------------------------------------
  /**
   * Returns all the individual instance items associated with the given
   * subject.
   */
  RepositoryItem[] findIndividualInstances(RepositoryItem pSubject)
    throws ProcessException
  {
    Set instances = getIndividualInstances(pSubject);
    // No instances gives null, not an empty array, as with the query-based finders.
    if (instances.isEmpty()) {
      return null;
    }
    return excludeRemovedItems((RepositoryItem[])
                               instances.toArray(new RepositoryItem[0]));
  }

  //-------------------------------------
  /**
   * Returns the existing individual instance items with the given repository
   * ids and in the given state.
   */
  RepositoryItem[] findIndividualInstances(String[] pRepositoryIds,
                                           String pStateId)
    throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      // Both conditions must hold: the id is among pRepositoryIds and the state equals pStateId.
      Query[] queries = new Query[] {
        queryBuilder.createIdMatchingQuery(pRepositoryIds),
        ProcessUtils.createComparisonQuery("state", pStateId,
                                           4, queryBuilder)
        };
      
      Query query = queryBuilder.createAndQuery(queries);
      
      RepositoryItem[] instances = view.executeQuery(query);
      // Every finder returns null when the query finds nothing, so callers need a null check
      // rather than a length check.
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing individual instance items for the given process name.
   */
  RepositoryItem[] findIndividualInstances(String pProcessName)
    throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createComparisonQuery("processName",
          pProcessName, 4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing individual instance items for the given process name
   * and segment.
   */
  RepositoryItem[] findIndividualInstances(
    String pProcessName, String pSegmentName)
      throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "segmentName" },
          new Object [] { pProcessName, pSegmentName },
          4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns true if any individual instance item exists for the given
   * process name.
   */
  public boolean processHasIndividualInstances(String pProcessName)
    throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createComparisonQuery("processName",
          pProcessName, 4, queryBuilder);
      // The count query avoids loading items. Unlike the find methods, its result is not passed
      // through excludeRemovedItems, so items those methods would drop are still counted here.
      return view.executeCountQuery(query) > 0;
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns true if the given subject has a non-removed individual instance
   * with the given creator id, or if the creator id is among the given
   * deleted creator ids.
   */
  public boolean individualInstanceExists(
    RepositoryItem pSubject, Set pDeletedCreatorIds, String pCreatorId)
    throws ProcessException
  {
    // A creator id listed as deleted counts as existing, without looking at the subject's
    // instances.
    if ((pDeletedCreatorIds != null) &&
        pDeletedCreatorIds.contains(pCreatorId)) {
      
      return true;
    }

    Set instances = getIndividualInstances(pSubject);
    if (instances.isEmpty()) {
      return false;
    }
    Iterator iter = instances.iterator();
    while (iter.hasNext()) {
      RepositoryItem instance = (RepositoryItem) iter.next();
      // Removed items are skipped, so an instance marked removed never satisfies the match.
      if (!ProcessUtils.isRemovedItem(instance)) {
        String creatorId = getCreatorId(instance);
        if (creatorId.equals(pCreatorId)) {
          return true;
        }
      }
    }
    return false;
  }

  

  

  
  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given process name.
   */
  RepositoryItem[] findCollectiveInstances(String pProcessName)
    throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createComparisonQuery(
          "processName", pProcessName, 4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given
   * process name and modification time.
   */
  RepositoryItem[] findCollectiveInstances(String pProcessName,
                                           long pModificationTime)
    throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      // modificationTime is compared as a Long, the type it is stored with at creation.
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "modificationTime" },
          new Object [] { pProcessName, new Long(pModificationTime) },
          4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given
   * process name and segment.
   */
  RepositoryItem[] findCollectiveInstances(String pProcessName,
                                           String pSegmentName)
    throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "segmentName" },
          new Object [] { pProcessName, pSegmentName },
          4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given
   * process name, modification time and segment.
   */
  RepositoryItem[] findCollectiveInstances(
    String pProcessName, long pModificationTime, String pSegmentName)
      throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "modificationTime", "segmentName" },
          new Object [] { pProcessName, new Long(pModificationTime),
          pSegmentName }, 4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //---------------------------------------
  // this section contains all package states methods
  //---------------------------------------

  //---------------------------------------
  /**
   * This method returns an array containing all the collective process instances
   * for the given process.
   * The criteria for the call are:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names.
   * </ul><p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of collective process instances.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveInstances(String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    RepositoryView rv = getCollectiveInstanceView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // When segmentNames is null, no includes query is built and null is passed in its place. Any
      // non-null list, including an empty one, builds an includes test against the item's
      // segmentName.
      Query segmentNameQuery =
        segmentNames == null ? null :
          qb.createIncludesQuery(qb.createConstantQueryExpression(segmentNames),
                                 qb.createPropertyQueryExpression("segmentName"));
      Query query =
        ProcessUtils.createAndComparisonQuery(segmentNameQuery,
                                              new String[] { "processName", "modificationTime" },
                                              new Object[] { processName, new Long(modificationTime) },
                                              4, qb);
      	
      RepositoryItem[] results = rv.executeQuery(query);
      
      // Callers must handle null: it is returned both when the query finds nothing and, through
      // excludeRemovedItems, when every match is removed.
      if(results == null || results.length == 0)
        return null;
      // This may be the same array that executeQuery returned.
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      // The RepositoryException becomes the cause of the ProcessException.
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the collective instances
   * in the given state.
   * The criteria for the call are:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment name
   * <li> state id.
   * </ul><p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentName the segment name.
   * @param stateId the state id.
   * @return an array of collective process instances.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveInstances(String processName, long modificationTime, String segmentName, String stateId)
  throws ProcessException
  {
    RepositoryView rv = getCollectiveInstanceView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // Unlike the List overload, all four criteria, including a single segmentName and the state
      // id, are plain comparisons ANDed together.
      Query query = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "modificationTime", "segmentName", "state" },
                                                          new Object[] { processName, new Long(modificationTime), segmentName, stateId },
                                                          4, qb);
      
      RepositoryItem[] results = rv.executeQuery(query);
      
      if(results == null || results.length == 0)
        return null;
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns the ProcessInfo repository item representing the
   * given process.
   * @param processName the process name.
   * @return the ProcessInfo repository item representing the given process.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem findProcessInfoItem(String processName)
  throws ProcessException
  {
    RepositoryView rv = getProcessInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
  
      // Zero matches returns null instead of throwing.
      if(results == null ||
         results.length == 0)
        return null;
      else if(results.length > 1)
      {
        // The item type comes first, then the name; this order must match the placeholders in the
        // resource message.
        Object[] params = new Object[] { getProcessInfoItemType(), processName };
        throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceMultipleProcessInfoItems",
                                                                 "atg.process.ProcessResources", sResourceBundle, params));
      }
      //Return the item unless its "removed" property is set to true, in which case return null.
      return ProcessUtils.isRemovedItem(results[0]) ? null : results[0];
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns the TemplateInfo repository item representing the
   * given template.
   * @param templateName the template name.
   * @return  the TemplateInfo repository item representing the given template.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem findTemplateInfoItem(String templateName)
  throws ProcessException
  {
    RepositoryView rv = getTemplateInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("templateName",
                                                       templateName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);

      if(results == null ||
         results.length == 0)
        return null;
      else if(results.length > 1)
      {
      	// The parameter order, item type then template name, must match the resource message
      	// placeholders.
      	Object[] params = new Object[] { getTemplateInfoItemType(), templateName };
        throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceMultipleTemplateInfoItems",
                                                                 "atg.process.ProcessResources", sResourceBundle, params));
      }
      //Return the item unless its "removed" property is set to true, in which case return null.
      return ProcessUtils.isRemovedItem(results[0]) ? null : results[0];
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array of ProcessInfo repository items, one for each
   * process defined in the repository.
   * @return an array of ProcessInfo repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllProcessInfoItems()
  throws ProcessException
  {
    RepositoryView rv = getProcessInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // An unconstrained query returns every item in the view. Removed ones are filtered out
      // afterwards.
      Query query = qb.createUnconstrainedQuery();
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array of TemplateInfo repository items, one for each
   * template defined in the repository.
   * @return an array of TemplateInfo repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllTemplateInfoItems()
  throws ProcessException
  {
    RepositoryView rv = getTemplateInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = qb.createUnconstrainedQuery();
      RepositoryItem[] results = rv.executeQuery(query);

      if(results == null ||
         results.length == 0)
        return null;
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the MigrationInfo repository
   * items for the given process.
   * @param processName the process name.
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findMigrationInfoItems(String processName)
  throws ProcessException
  {
    RepositoryView rv = getMigrationInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the MigrationInfo repository
   * items for the given status.
   * @param migrationStatus the migration status
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findMigrationInfoItems(int migrationStatus)
  throws ProcessException
  {
    RepositoryView rv = getMigrationInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // The int status is boxed to an Integer to serve as the comparison value.
      Query query = ProcessUtils.createComparisonQuery("migrationStatus",
                                                       new Integer(migrationStatus),
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given process.
   * @param processName the process name.
   * @return an array of CollectiveTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveTransitions(String processName)
  throws ProcessException
  {
    // Collective and individual transition lookups share the same query code and differ only in
    // the view passed.
    return findTransitions(processName, getCollectiveTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of CollectiveTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveTransitions(String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    return findTransitions(processName, modificationTime, segmentNames, getCollectiveTransitionView());
  }
  
  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> server id
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param serverId the server id.
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of CollectiveTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveTransitions(String serverId, String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    // serverId is passed through unchanged, with no fallback to this server's name.
    return findTransitions(serverId, processName, modificationTime, segmentNames, getCollectiveTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given serverId.
   * @param serverId the server id.
   * @return an array of CollectiveTransition repository items for the given server.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllCollectiveTransitions(String serverId)
  throws ProcessException
  {
    return findAllTransitions(serverId, getCollectiveTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given process.
   * @param processName the process name.
   * @return an array of IndividualTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findIndividualTransitions(String processName)
  throws ProcessException
  {
    return findTransitions(processName, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of IndividualTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findIndividualTransitions(String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    return findTransitions(processName, modificationTime, segmentNames, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> server id
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param serverId the server id.
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of IndividualTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findIndividualTransitions(String serverId, String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    return findTransitions(serverId, processName, modificationTime, segmentNames, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given serverId.
   * @param serverId the server id.
   * @return an array of IndividualTransition repository items for the given server.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllIndividualTransitions(String serverId)
  throws ProcessException
  {
    return findAllTransitions(serverId, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given process.
   * @param processName the process name.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String processName, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String processName, long modificationTime, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      // Both criteria must match; there is no segment restriction in this overload.
      Query query = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "modificationTime" },
                                                          new Object[] { processName, new Long(modificationTime) },
                                                          4, qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String processName, long modificationTime, List segmentNames, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      Query segmentNameQuery =
        segmentNames == null ? null :
          qb.createIncludesQuery(qb.createConstantQueryExpression(segmentNames),
                                 qb.createPropertyQueryExpression("segmentName"));
      Query query =
        ProcessUtils.createAndComparisonQuery(segmentNameQuery,
                                              new String[] { "processName", "modificationTime" },
                                              new Object[] { processName, new Long(modificationTime) },
                                              4, qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }
  
  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> server id
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param serverId the server id.
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String serverId, String processName, long modificationTime, List segmentNames, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      // The serverId value is used as given. Unlike findAllTransitions, a null serverId is not
      // replaced with this server's name.
      Query segmentNameQuery =
        segmentNames == null ? null :
        qb.createIncludesQuery(qb.createConstantQueryExpression(segmentNames),
                               qb.createPropertyQueryExpression("segmentName"));
      Query query =
        ProcessUtils.createAndComparisonQuery(segmentNameQuery,
                                              new String[] { "serverId", "processName", "modificationTime" },
                                              new Object[] { serverId, processName, new Long(modificationTime) },
                                              4, qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given serverId.
   * @param serverId the server id.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items for the given server.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllTransitions(String serverId, RepositoryView view)
  throws ProcessException
  {
    RepositoryItem[] results = null;
    // on the process editor server, transitions with a null server id
    // are included as well.
    String id = serverId;
    // A null serverId means this server, so its own server name is used as the comparison value.
    if(serverId == null)
      id = getServerName().serverName();
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      Query query1 = ProcessUtils.createComparisonQuery("serverId", id, 4, qb);
      // On the process editor server, transitions whose serverId is null are matched as well, by
      // OR-ing an is-null test with the id comparison.
      if(isProcessEditorServer())
      {
        Query query2 = qb.createIsNullQuery(qb.createPropertyQueryExpression("serverId"));
		Query[] queries = new Query[] { query1, query2 };
        Query query = qb.createOrQuery(queries);
        results = view.executeQuery(query);
      }
      else
        results = view.executeQuery(query1);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
    
    // This null or empty check sits outside the try, so only the query calls are wrapped in
    // ProcessException.
    if(results == null ||
       results.length == 0)
      return null;
    return excludeRemovedItems(results);
  }

  //---------------------------------------
  /**
   * This method returns an array containing the process's Deletion repository
   * items, which corresponds to the processes which have been marked for deletion.
   * @param processName the process name.
   * @return an array of Deletion repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findDeletions(String processName)
  throws ProcessException
  {
    RepositoryView rv = getDeletionView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the process's Deletion repository
   * items, which corresponds to the processes which have been marked for deletion.
   * @return an array of Deletion repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllDeletions()
  throws ProcessException
  {
    RepositoryView rv = getDeletionView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // Every deletion item in the view is fetched, then those marked removed are dropped.
      Query query = qb.createUnconstrainedQuery();
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;

      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing the process's Migration repository
   * items, which corresponds to the process which needs to be migrated.
   * @param processName the process name.
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findMigrations(String processName)
  throws ProcessException
  {
    RepositoryView rv = getMigrationView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName", processName, 4, qb);
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;

      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Migration repository
   * items, which corresponds to the processes which need to be migrated,
   * sorted by id.
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllMigrations()
  throws ProcessException
  {
    RepositoryView rv = getMigrationView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = qb.createUnconstrainedQuery();
      // Results come back ordered by the "id" property. excludeRemovedItems keeps the relative
      // order, so the filtered array is still sorted by id.
      SortDirectives sds = ProcessUtils.getSortDirectives("id");
      RepositoryItem[] results = rv.executeQuery(query, sds);
  
      if(results == null ||
         results.length == 0)
        return null;

      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  // protected methods
  //---------------------------------------

  //---------------------------------------
  /**
   * This method returns a new array which does not include items
   * with their removed properties set to true.  If none of the
   * items have their removed properties set to true, the same
   * array will be returned; otherwise, a new array containing the
   * valid items is returned, or null if no item is left.
   * @return the filtered array.
   */
  protected static RepositoryItem[] excludeRemovedItems(RepositoryItem[] pItems) throws ProcessException {
    // The list is created only when the first removed item is found. Up to that point no copying
    // is done, and an input with no removed items comes back as the very same array. For example,
    // [a, r, b] with r removed gives the list [a] at i = 1, then [a, b]. Order is preserved.
    // pItems must be non-null; every caller checks for null or empty first.
    List itemList = null;
    for(int i = 0; i < pItems.length; i++) {
      if(ProcessUtils.isRemovedItem(pItems[i])) {
        if(itemList == null) {
          itemList = new ArrayList();
          //We now know that there is at least one item that is not returned.
          //We need to add all of the other items up to index i-1 so that
          //they are returned.
          for(int j = 0; j < i; j++) {
            itemList.add(pItems[j]);
          }
        }
      }
      else if(itemList != null) {
        itemList.add(pItems[i]);
      }
    }
    
    //If the item list is still null, it means that none of the items have their
    //removed properties set to true, so we return the original array.
    if(itemList == null) {
      // This returns the caller's own array, not a copy, so changes to the result are changes to
      // the input.
      return pItems;
    }
    else {
      if(itemList.isEmpty()) {
        // Every item was removed, so null is returned rather than an empty array. Callers
        // therefore see null both for "nothing found" and for "everything removed".
        return null;
      }
      else {
        // Passing a typed zero-length array makes toArray return a RepositoryItem[], so the cast
        // cannot fail.
        return (RepositoryItem[])itemList.toArray(new RepositoryItem[0]);
      }
    }
  }

  //---------------------------------------
  /**
   * This method returns the current transaction.
   * @exception ProcessException if there is no current transaction or
   * there was an error while accessing the transaction.
   * @see javax.transaction.TransactionManager
   * @see javax.transaction.Transaction
   */
  protected Transaction getCurrentTransaction(TransactionManager transactionManager)
  throws ProcessException
  {
    try
    {
      Transaction transaction = transactionManager.getTransaction();
      // Having no current transaction is an error here, not a null result, so callers can rely on
      // a non-null Transaction.
      if(transaction == null)
        throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceNoCurrentTransaction",
                                                                 "atg.process.ProcessResources", sResourceBundle));
      return transaction;
    }

    catch(SystemException ex)
    {
      // The SystemException is kept as the cause of the ProcessException.
      throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceGetTransactionError",
                                                               "atg.process.ProcessResources", sResourceBundle), ex);
    }
  }

  //---------------------------------------
  /**
   * This method marks the current transaction for rollback.
   * @see javax.transaction.TransactionManager
   * @see javax.transaction.Transaction
   */
  protected void rollbackCurrentTransaction(TransactionManager transactionManager)
    {
    try
    {
      Transaction transaction = transactionManager.getTransaction();

      // We can only attempt to set the transaction to rollbackOnly if there actually is a transaction.
      if(transaction != null)
      {
        // This only marks the transaction rollback-only. The rollback itself happens when the
        // transaction's owner ends it.
        transaction.setRollbackOnly();
      }

    }
    catch(SystemException ex)
    {
      // Failures are logged and swallowed, so callers cannot tell whether the mark succeeded.
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource ("processManagerServiceRollbackError",
                                               "atg.process.ProcessResources", sResourceBundle), ex);
      }
    }
  }

  //---------------------------------------
  /**
   * This method returns true if the current transaction has been rolled back.
   */
  protected boolean isCurrentTransactionRolledBack()
  {
    try {
      // If no transaction manager can be obtained, the error is logged and false is returned, the
      // same answer as for a live transaction.
      return isCurrentTransactionRolledBack(getNonNullTransactionManager());
    }
    catch(ProcessException ex)
    {
      if (isLoggingError()) {
        logError(ex);
      }
      return false;
    }
  }
      
  //---------------------------------------
  /**
   * This method returns true if the current transaction is marked for
   * rollback, rolling back or rolled back.
   */
  protected boolean isCurrentTransactionRolledBack(TransactionManager transactionManager)
  {
    try
    {
      int status = transactionManager.getStatus();
      switch(status)
      {
        // Marked-for-rollback, rolling back and rolled back all count as rolled back. Every other
        // status, including no transaction and unknown, gives false.
        case Status.STATUS_MARKED_ROLLBACK:
        case Status.STATUS_ROLLEDBACK:
        case Status.STATUS_ROLLING_BACK:
          return true;
        default:
          return false;
      }
    }
    catch(SystemException ex)
    {
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource ("processManagerServiceTransactionStatusError",
                                               "atg.process.ProcessResources", sResourceBundle), ex);
      }
      // When the status cannot be read, the answer is false, so callers carry on as if the
      // transaction were still usable.
      return false;
    }
  }

  //---------------------------------------
  /**
   * This method acquires a read lock on the processes lock.
   * @return a boolean indicating true if the read lock was acquired, or false if this
   * thread already holds a read or write lock on processes.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireProcessesReadLock()
  throws ProcessException
  {
    // Nested acquisition is tracked per thread: if this thread already holds the processes read or
    // write lock, nothing is acquired and false is returned. Only a caller that got true may call
    // releaseProcessesReadLock, because the release always goes to the lock manager and clears the
    // flag. A nested caller that released anyway would drop the outer caller's lock.
    if(sThreadProcessesReadLocked.get() == Boolean.TRUE || sThreadProcessesWriteLocked.get() == Boolean.TRUE)
      return false;

    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.acquireReadLock(mProcessesLockKey);
      // The flag is set only after the lock manager grants the lock. If a DeadlockException is
      // thrown, the flag stays false and a later call on this thread will try again.
      sThreadProcessesReadLocked.set (Boolean.TRUE);
      return true;
    }
    catch(DeadlockException ex)
    {
      // The DeadlockException is kept as the cause, and no lock is held when this is thrown.
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method acquires a read lock on the templates lock.
   * @return a boolean indicating true if the read lock was acquired.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireTemplatesReadLock()
  throws ProcessException
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      // Template locks have no per-thread tracking, so every call goes to the lock manager and
      // this method either returns true or throws. Each successful call must be paired with its
      // own releaseTemplatesReadLock.
      lockManager.acquireReadLock(mTemplatesLockKey);
      return true;
    }
    catch(DeadlockException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method releases any read locks it holds on the processes lock.
   */
  protected void releaseProcessesReadLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.releaseReadLock(mProcessesLockKey);
      // The flag is cleared only when the release succeeds. If releaseReadLock throws, the error
      // is logged, the flag stays TRUE, and this thread's later acquireProcessesReadLock calls
      // return false.
      sThreadProcessesReadLocked.set (Boolean.FALSE);
    }
    catch(LockManagerException ex)
    {
      // Release failures are logged only; the caller is not told.
      if (isLoggingError()) {
        Object[] params = new Object[] { mProcessesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseReadLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), ex);
      }
    }
  }

  //---------------------------------------
  /**
   * This method releases any read locks it holds on the templates lock.
   */
  protected void releaseTemplatesReadLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.releaseReadLock(mTemplatesLockKey);
    }
    catch(LockManagerException exc)
    {
      // A failed release is logged only, and nothing else changes because template locks keep no
      // thread flag.
      if (isLoggingError()) {
        Object[] params = new Object[] { mTemplatesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseReadLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), exc);
      }
    }
  }

  //---------------------------------------
  /**
   * This method acquires a write lock on the processes lock.
   * @return a boolean indicating true if the write lock was acquired, or false if one already acquired.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireProcessesWriteLock()
  throws ProcessException
  {
    // Only the write flag is checked. A thread holding just the processes read lock still asks the
    // lock manager for the write lock on the same key.
    if (sThreadProcessesWriteLocked.get () == Boolean.TRUE)
      return false;

    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.acquireWriteLock(mProcessesLockKey);
      sThreadProcessesWriteLocked.set (Boolean.TRUE);
      return true;
    }
    catch(DeadlockException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method acquires a write lock on the templates lock.
   * @return a boolean indicating true if the write lock was acquired.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireTemplatesWriteLock()
  throws ProcessException
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      // As with the templates read lock, nothing here detects re-entry. The return value is always
      // true and each call needs its own release.
      lockManager.acquireWriteLock(mTemplatesLockKey);
      return true;
    }
    catch(DeadlockException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method releases any write locks it holds on the processes lock.
   */
  protected void releaseProcessesWriteLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      // The caller must own the lock from a true acquireProcessesWriteLock result. A nested caller
      // that got false and releases would free the outer holder's lock.
      lockManager.releaseWriteLock(mProcessesLockKey);
      // The flag is cleared only after releaseWriteLock returns. On a LockManagerException it
      // stays TRUE, so later acquireProcessesReadLock and acquireProcessesWriteLock calls on this
      // thread return false without acquiring.
      sThreadProcessesWriteLocked.set (Boolean.FALSE);
    }
    catch(LockManagerException ex)
    {
      if (isLoggingError()) {
        Object[] params = new Object[] { mProcessesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseWriteLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), ex);
      }
    }
  }

  //---------------------------------------
  /**
   * This method releases any write locks it holds on the templates lock.
   */
  protected void releaseTemplatesWriteLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.releaseWriteLock(mTemplatesLockKey);
    }
    catch(LockManagerException exc)
    {
      // Failures are logged and swallowed; the caller continues as if the lock were released.
      if (isLoggingError()) {
        Object[] params = new Object[] { mTemplatesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseWriteLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), exc);
      }
    }
  }

  /**
   * Keeps the process and template infos, a work queue drained by a single worker thread, and one
   * synchronization per transaction. Readers take the processes or templates read lock, and updates
   * take the write lock.
   */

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
    if (pStatus != RUNNING && pStatus != DISABLED)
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
      return UNREGISTERED;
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
	return UNREGISTERED;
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
    case UNREGISTERED:
      return "unregistered";
    case DISABLED:
      return "disabled";
    case RUNNING:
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
	  int newStatus = newProcess.isEnabled() ? RUNNING : DISABLED;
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
	      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);
	      
	      oldProcessInfo.setProcess(newProcess);
	      // Only running processes (status 2) get their segments registered. A disabled process
	      // only has its definition attached.
	      if (newStatus == RUNNING) {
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
	      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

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
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

      // This stays null until the ProcessInfo is built, so a failure while creating the repository
      // item skips the map and segment cleanup. The rollback alone undoes that work.
      ProcessInfo processInfo = null;
      try
      {
	boolean enabled = pNewProcess.isEnabled();
	// 2 = running, 1 = disabled
	int status = enabled ? RUNNING : DISABLED;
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
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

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

  /**
   * This class manages a set of process infos in memory.
   *
   **/
  
  @SuppressWarnings("unchecked")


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
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);
      boolean oldUnregistered = false;
      SegmentInfo[] oldSegmentInfos = null; // needed for rolling back

      try {
		PendingDeletion pendingDeletion = null;

		preRemoveProcessGlobal(pOldProcessInfo);
	
		// first deregister the process if it's still active
	
		if (pOldProcessInfo.getProcessStatus() == RUNNING) {
	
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
		sendProcessUpdateEvent(pProcessName, ProcessUpdateEvent.REMOVE, processAttributes);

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
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);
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
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

      long oldPDLModificationTime = pOldProcessInfo.getPDLModificationTime();
      long oldModificationTime = pOldProcessInfo.getModificationTime();
      long newPDLModificationTime = pNewProcess.getModificationTime();
      long newModificationTime = getNewModificationTime(pProcessName, oldModificationTime, newPDLModificationTime);
      int oldStatus = pOldProcessInfo.getProcessStatus();
      int newStatus = pNewProcess.isEnabled() ? RUNNING : DISABLED;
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
      boolean migrate = (oldStatus == RUNNING && newStatus == RUNNING);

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
  
        if (oldStatus == RUNNING) {
    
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
    	
        if (newStatus == RUNNING) {
    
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
        if (oldStatus == DISABLED && newStatus == RUNNING)
          updateType = ProcessUpdateEvent.ENABLE;
        else if (oldStatus == RUNNING && newStatus == DISABLED)
          updateType = (pNewProcess.isModifiedByServer() ? ProcessUpdateEvent.DISABLE_SELF : ProcessUpdateEvent.DISABLE);
        else
          updateType = ProcessUpdateEvent.MODIFY;
          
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
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);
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
      td.begin(tm, TransactionDemarcation.REQUIRED);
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
            int newStatus = newProcess.isEnabled() ? RUNNING : DISABLED;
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
		      if (newStatus == RUNNING) {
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
		      sendProcessUpdateEvent(pProcessName, ProcessUpdateEvent.INITIALIZE, newProcess.getAttributes());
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

  /**
   * Keeps the processes and templates known to this server consistent with their registries and the
   * repository. Enabled processes also have their segments registered.
   */


  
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
        td.begin(tm, TransactionDemarcation.REQUIRED);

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
      sendProcessUpdateEvent(pProcessName, ProcessUpdateEvent.ADD, pNewProcess.getAttributes());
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
    if(pOldProcessInfo.getProcessStatus() == RUNNING) {
      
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
    sendProcessUpdateEvent(pProcessName, ProcessUpdateEvent.REMOVE, processAttributes);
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
    int newStatus = pNewProcess.isEnabled() ? RUNNING : DISABLED;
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
      if(oldStatus == RUNNING) {
	/** 
	 * remove all pending transitions for which migration to
	 * the new version of the process is not possible
	 */
	oldSegmentInfos = pOldProcessInfo.getSegmentInfos();
	if (oldSegmentInfos != null) {
		// for a disabled process all the pending transitions are deleted
		if (newStatus == RUNNING) {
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
      if(newStatus == RUNNING) {
	    registerProcessSegments(pOldProcessInfo, pNewProcess, pIndividualUpdate);

		newRegistered = true;
      }

      // notify other objects
      int updateType;
      // 5 when a disabled process becomes enabled. 7 or 6 when an enabled one becomes disabled, 7
      // when the new definition reports isModifiedByServer. 3 for every other change, including an
      // unchanged status.
      if(oldStatus == DISABLED &&
	 newStatus == RUNNING) {
	updateType = ProcessUpdateEvent.ENABLE;
      } else if (oldStatus == RUNNING &&
		 newStatus == DISABLED) {
	updateType = pNewProcess.isModifiedByServer() ? 
	  ProcessUpdateEvent.DISABLE_SELF : ProcessUpdateEvent.DISABLE;
      } else {
	updateType = ProcessUpdateEvent.MODIFY;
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


  /**
   * Registers processes and templates parsed from PDL. mProcessInfos is keyed by process name and
   * mTemplateInfos by template name. mMessageMap maps each key to a list of FilterStates, one per
   * registered process version and segment, and it never keeps an empty list after unregistering.
   */

  //-------------------------------------
  // update method
  //-------------------------------------

  //-----------------------------------
  void updateAllProcessesIndividual() throws ProcessException
  {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("updating all processes");
    //
    boolean locked = false;
    //
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // The write lock is taken inside the transaction. `locked` is set only once acquisition
      // returns, so the finally block releases only a lock that is actually held. The lock is
      // released before the transaction ends, and failures from td.end() are dropped so they
      // cannot hide an exception from the try block.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // acquire exclusive write-lock on processes and process infos
      locked = acquireProcessesWriteLock();
      // names of currently registered processes
      Set oldProcesses = new HashSet(mProcessInfos.keySet());
      // have all processes been updated successfully?
      boolean success = true;
      // get existing ProcessInfo items
      RepositoryItem[] processInfoItems = findAllProcessInfoItems();
      // A null result is treated like no items. Every name registered in memory then goes through
      // the second loop. oldProcesses is a copy of the key set, so removing from it leaves
      // mProcessInfos unchanged, and updates may change mProcessInfos while the second loop
      // iterates.
      if(processInfoItems != null)
        {
          for(int i = 0; i < processInfoItems.length; i++)
            {
              // process name
              String processName = getProcessName(processInfoItems[i]);
              // refresh process + segments
              try {
                // The message map is sorted once, after both loops, rather than after each
                // process.
                updateProcessIndividual(processName, false);
              }
              catch(ElementTypeNotFoundException ex) {
                // With mLoudMissingElementMessages off, a missing element type is logged at info
                // level with only the exception message. It does not mark the whole update as
                // failed, so it cannot cause the final exception.
                if(mLoudMissingElementMessages)
                  {
                    // A failure does not stop the loop. Every process is still attempted, and a
                    // single exception is thrown only after the message map has been sorted.
                    success = false;
                    if(isLoggingError()) {
                      Object [] args = {processName};
                      logError(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateProcess",
                                "atg.process.ProcessResources", sResourceBundle, args), ex);
                    }
                  }
                else
                  {
                    if(isLoggingInfo()) {
                      Object [] args = {processName};
                      logInfo(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateProcess",
                                "atg.process.ProcessResources", sResourceBundle, args)
                               +" "+ex.getMessage());
                    }
                  }
              }
              catch(ProcessException ex) {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {processName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateProcess",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
              // The name is removed whether or not its update succeeded. A process that failed
              // above is therefore not tried again in the second loop. After this loop,
              // oldProcesses holds only the names that are registered in memory but have no
              // ProcessInfo item.
              oldProcesses.remove(processName);
            }
        }
      // update processes that no longer have a process info item
      Iterator iter = oldProcesses.iterator();
      while(iter.hasNext())
        {
          String processName = (String) iter.next();
          try {
            updateProcessIndividual(processName, false);
          }
          catch(ElementTypeNotFoundException ex) {
            if(mLoudMissingElementMessages)
              {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {processName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateProcess",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
            else
              {
                if(isLoggingInfo()) {
                  Object [] args = {processName};
                  logInfo(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateProcess",
                            "atg.process.ProcessResources", sResourceBundle, args)
                           +" "+ex.getMessage());
                }
              }
          }
          catch(ProcessException ex) {
            success = false;
            if(isLoggingError()) {
              Object [] args = {processName};
              logError(ResourceUtils.getMsgResource
                       ("processManagerServiceCantUpdateProcess",
                        "atg.process.ProcessResources", sResourceBundle, args), ex);
            }
          }
        }
      // sort message map
      sortMessageMap();
      // if not successful, throw exception
      if(!success)
        throw new ProcessException
          (ResourceUtils.getMsgResource
           ("processManagerServiceCantUpdateAllProcesses",
            "atg.process.ProcessResources", sResourceBundle));
    }
    catch(TransactionDemarcationException ex) {
      // The finally block still releases the lock and ends the transaction before this exception
      // leaves the method.
      throw new ProcessException(ex);
    }
    finally {
      // release process lock
      if(locked) releaseProcessesWriteLock();
      // end local transaction
      try { td.end();
      } catch(TransactionDemarcationException ex) { }
    }
    // This is reached only when no exception was thrown, that is, when every process was updated
    // or only quietly logged a missing element.
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("all processes updated successfully");
  }
  
  //-----------------------------------
  void updateAllTemplatesIndividual() throws ProcessException
  {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("updating all templates");
    //
    boolean locked = false;
    //
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // As in the process update, the lock is taken inside the transaction and released in finally
      // only when `locked` is true.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // acquire exclusive write-lock on templates and template infos
      locked = acquireTemplatesWriteLock();
      // names of currently registered templates
      Set oldTemplates = new HashSet(mTemplateInfos.keySet());
      // have all templates been updated successfully?
      boolean success = true;
      // get existing TemplateInfo items
      RepositoryItem[] templateInfoItems = findAllTemplateInfoItems();
      // Same rules as the process update: null counts as no items, failures are collected and
      // thrown once, and names without an info item are updated in the second loop. No message map
      // sort follows.
      if(templateInfoItems != null)
        {
          for(int i = 0; i < templateInfoItems.length; i++)
            {
              // template name
              String templateName = getTemplateName(templateInfoItems[i]);
              // refresh template + template infos
              try {
                updateTemplateIndividual(templateName, false);
              }
              catch(ElementTypeNotFoundException ex) {
                if(mLoudMissingElementMessages)
                  {
                    success = false;
                    if(isLoggingError()) {
                      Object [] args = {templateName};
                      logError(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateTemplate",
                                "atg.process.ProcessResources", sResourceBundle, args), ex);
                    }
                  }
                else
                  {
                    if(isLoggingInfo()) {
                      Object [] args = {templateName};
                      logInfo(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateTemplate",
                                "atg.process.ProcessResources", sResourceBundle, args)
                               +" "+ex.getMessage());
                    }
                  }
              }
              catch(ProcessException ex) {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {templateName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateTemplate",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
              // The template name is removed even after a failed update, so a failed template is
              // not tried again in the second loop.
              oldTemplates.remove(templateName);
            }
        }
      // update templates that no longer have a template info item
      Iterator iter = oldTemplates.iterator();
      while(iter.hasNext())
        {
          String templateName = (String) iter.next();
          try {
            updateTemplateIndividual(templateName, false);
          }
          catch(ElementTypeNotFoundException ex) {
            if(mLoudMissingElementMessages)
              {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {templateName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateTemplate",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
            else
              {
                if(isLoggingInfo()) {
                  Object [] args = {templateName};
                  logInfo(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateTemplate",
                            "atg.process.ProcessResources", sResourceBundle, args)
                           +" "+ex.getMessage());
                }
              }
          }
          catch(ProcessException ex) {
            success = false;
            if(isLoggingError()) {
              Object [] args = {templateName};
              logError(ResourceUtils.getMsgResource
                       ("processManagerServiceCantUpdateTemplate",
                        "atg.process.ProcessResources", sResourceBundle, args), ex);
            }
          }
        }
      // if not successful, throw exception
      if(!success)
        throw new ProcessException
          (ResourceUtils.getMsgResource
           ("processManagerServiceCantUpdateAllTemplates",
            "atg.process.ProcessResources", sResourceBundle));
    }
    catch(TransactionDemarcationException ex) {
      throw new ProcessException(ex);
    }
    finally {
      // release template lock
      if(locked) releaseTemplatesWriteLock();
      // end local transaction
      try { td.end();
      } catch(TransactionDemarcationException ex) { }
    }
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("all templates updated successfully");
  }

  //-------------------------------------
  // parse methods
  //-------------------------------------

  //-----------------------------------
  atg.process.definition.Process getProcessFromRegistry(String pProcessName) throws ProcessException
  {
    // The process registry is required. Without it, nothing can be read and the call fails at
    // once.
    if(mProcessRegistry == null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoProcessRegistry",
          "atg.process.ProcessResources", sResourceBundle));
  
    byte[] processPDL = null;
    try {
      processPDL = (byte[]) mProcessRegistry.getItem(pProcessName);
    } catch (RegistryException e) {
      Object[] args = {pProcessName};
        throw new ProcessException
          (ResourceUtils.getMsgResource
           ("processManagerServiceCantReadProcess",
            "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    // A missing or zero-length PDL means no stored process and yields null rather than an
    // exception. A registry read failure is wrapped in a ProcessException.
    if (processPDL == null || processPDL.length == 0)
    {
      return null;
    }
    else
    {
      return getProcessFromByteArray(pProcessName, processPDL);
    }
  }
  
  //-----------------------------------
  atg.process.definition.Process getTemplateFromRegistry(String pTemplateName)
    throws ProcessException
  {
    if(mTemplateRegistry == null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoTemplateRegistry",
          "atg.process.ProcessResources", sResourceBundle));
  
    byte[] templatePDL = null;
    try {
      templatePDL = (byte[]) mTemplateRegistry.getItem(pTemplateName);
    } catch (RegistryException exc) {
      Object[] args = {pTemplateName};
	  throw new ProcessException
	    (ResourceUtils.getMsgResource
	     ("processManagerServiceCantReadProcess",
	      "atg.process.ProcessResources", sResourceBundle, args), exc);
    }
    // Only null counts as absent here. An empty array is passed to the template parser, unlike
    // getProcessFromRegistry, which also returns null for a zero-length PDL.
    if (templatePDL == null)
    {
      return null;
    }
    else
    {
      return getTemplateFromByteArray(pTemplateName, templatePDL);
    }
  }
  
  //-----------------------------------
  atg.process.definition.Process getProcessFromProcessInfoItem(String pProcessName,
                                        RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    byte[] processPDL = getPDL(pProcessInfoItem);
    return getProcessFromByteArray(pProcessName, processPDL);
  }
  
  //-----------------------------------
  atg.process.definition.Process getTemplateFromTemplateInfoItem(String pTemplateName,
                                          RepositoryItem pTemplateInfoItem)
    throws ProcessException
  {
    byte[] templatePDL = getPDL(pTemplateInfoItem);
    return getTemplateFromByteArray(pTemplateName, templatePDL);
  }
  //-----------------------------------
  protected atg.process.definition.Process getProcessFromByteArray(String pProcessName,
                                            byte[] pProcessPDL)
     throws ProcessException
  {
    
    if (mPDLParser==null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoPDLParser",
          "atg.process.ProcessResources", sResourceBundle));
    
    InputStream in = null;
    try
    {
      // The first attempt parses the full PDL. The raw bytes are attached to the result so the
      // process keeps its source.
      try
      {
        in = new ByteArrayInputStream(pProcessPDL);
        atg.process.definition.Process process = mPDLParser.parse(in, pProcessName);
        process.setPDL(pProcessPDL);
        return process;
      }
      finally
      {
        if (in != null)
        {
          try { in.close(); } catch (IOException e) { /* ignore */ }
          in = null;
        }
      }
    }
    catch (ProcessException e)
    {
      try
      {
        // full parse failed: a disabled process is accepted from its process tag alone
        in = new ByteArrayInputStream(pProcessPDL);
        atg.process.definition.Process process =
          mPDLParser.parseProcessTagOnly(in, pProcessName);
        // This rethrows the exception from the full parse, not one from the tag-only parse. If
        // parseProcessTagOnly itself throws a ProcessException, that exception propagates in place
        // of e. A disabled process is returned with its whole PDL attached, but its content comes
        // only from the process tag.
        if (process.isEnabled())
          throw e;
        process.setPDL(pProcessPDL);
        return process;
      }
      finally
      {
        if (in != null)
        {
          try { in.close(); } catch (IOException e2) { /* ignore */ }
        }
      }
    }
  }
  
  //-----------------------------------
  long getPDLModificationTime(String pProcessName,
                              byte[] pProcessPDL)
     throws ProcessException
  {
    
    if (mPDLParser==null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoPDLParser",
          "atg.process.ProcessResources", sResourceBundle));
    
    InputStream in = null;
    try
    {
      in = new ByteArrayInputStream(pProcessPDL);
      // Only the process tag is parsed, so errors in the segment definitions do not prevent
      // reading the modification time.
      atg.process.definition.Process process =
        mPDLParser.parseProcessTagOnly(in, pProcessName);
      return process.getModificationTime();
    }
    finally
    {
      if (in != null)
      {
        try { in.close(); } catch (IOException e) { /* ignore */ }
        in = null;
      }
    }
  }
  
  //-----------------------------------
  atg.process.definition.Process getTemplateFromByteArray(String pTemplateName,
                                             byte[] pTemplatePDL)
     throws ProcessException
  {
    if (mPDLParser==null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoPDLParser",
          "atg.process.ProcessResources", sResourceBundle));
  
    InputStream in = null;
    try
    {
      try
      {
        in = new ByteArrayInputStream(pTemplatePDL);
        atg.process.definition.Process template = mPDLParser.parseProcessTagOnly(in, pTemplateName);
        template.setPDL(pTemplatePDL);
        return template;
      }
      finally
      {
        if (in != null)
        {
          try { in.close(); } catch (IOException exc) { /* ignore */ }
          in = null;
        }
      }
    }
    catch (ProcessException exc)
    {
      throw exc;
    }
  }

  //-------------------------------------
  // register/unregister methods
  //-------------------------------------

  //-----------------------------------
  protected void registerProcessSegments(ProcessInfo pProcessInfo,
                                         atg.process.definition.Process pProcess,
                                         boolean pIndividualUpdate)
    throws ProcessException
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    int stateMachineVersion = pProcessInfo.getStateMachineVersion();
    // Segments are registered in index order. Each one gets its own state machine, built with the
    // process info's stateMachineVersion. When pIndividualUpdate is false, the message map is left
    // unsorted for the caller to sort. Migration maps are built only after every segment has been
    // added.
    int numSegments = pProcess.getNumSegments();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, "registering "+numSegments+" segments");
    //
    for(int i = 0; i < numSegments; i++)
      {
        // segment params
        Segment segment = pProcess.getSegment(i);
        // segment params
        String segmentName = segment.getName();
        int priority = segment.getPriority();
        boolean retainAfterStop = segment.getRetainAfterStop();
        boolean migrateSubjects = segment.getMigrateSubjects();
        List migrateFrom = segment.getMigrateFrom();
        // state machine params
        StateMachine stateMachine = ProcessTransform.
          toStateMachine(segment, stateMachineVersion,
                         getInitialProcessTimeDelay());
        // Actions are initialized before the segment is wrapped and added to the message map, so
        // no registered state machine has uninitialized actions.
        initializeActions(stateMachine);
        if(isLoggingDebug() && isLoggingDebugProcess(processName))
          logDebugProcess(processName, segmentName,
                          "registering segment, segment=\n"+segment+
                          ",\nstateMachine=\n"+stateMachine);
        // create segment info item
        SegmentInfo segmentInfo = new SegmentInfo(segmentName, priority,
                                                  retainAfterStop,
                                                  migrateSubjects, migrateFrom,
                                                  stateMachine);
        // register segment with process info
        pProcessInfo.addSegmentInfo(segmentInfo);
        // register segment with message map
        addProcessStates(processName, modificationTime, segmentName,
                         stateMachine.getInitialState(), segmentInfo);
        // create introspection maps
        createProcessIntrospectionMaps(segmentInfo, segment);
      }
    // sort message map
    if(pIndividualUpdate) sortMessageMap(processName);
    // create migration maps
    createProcessMigrationMaps(pProcessInfo);
  }

  //-----------------------------------
  void registerProcessSegments(ProcessInfo pProcessInfo,
                               SegmentInfo[] pSegmentInfos,
                               boolean pIndividualUpdate)
    throws ProcessException
  {
    // Re-registers SegmentInfos that already exist, reusing their state machines as they are. No
    // transform runs, and neither introspection nor migration maps are rebuilt.
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    pProcessInfo.getProcess();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "re-registering "+pSegmentInfos.length+" segments");
    //
    for(int i = 0; i < pSegmentInfos.length; i++)
      {
        // segment params
        SegmentInfo segmentInfo = pSegmentInfos[i];
        // segment params
        String segmentName = segmentInfo.getSegmentName();
        StateMachine stateMachine = segmentInfo.getStateMachine();
        // register segment with process info
        pProcessInfo.addSegmentInfo(segmentInfo);
        // register segment with message map
        addProcessStates(processName, modificationTime, segmentName,
                         stateMachine.getInitialState(), segmentInfo);
      }
    // sort message map
    if(pIndividualUpdate) sortMessageMap(processName);
  }

  //-----------------------------------
  protected void unregisterProcessSegments(ProcessInfo pProcessInfo)
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, "unregistering all segments");
    //
    SegmentInfo[] segmentInfos = pProcessInfo.getSegmentInfos();
    // A process info with no segment infos has nothing to unregister.
    if(segmentInfos == null) return;
    for(int i = 0; i < segmentInfos.length; i++)
      {
        // segment params
        SegmentInfo segmentInfo = segmentInfos[i];
        // segment params
        String segmentName = segmentInfo.getSegmentName();
        // unregister segment from message map
        Set messageMapEntries = mMessageMap.entrySet();
        Iterator iter = messageMapEntries.iterator();
        // iterate over message map entries
        while(iter.hasNext())
          {
            // message map entry
            Map.Entry entry = (Map.Entry) iter.next();
            entry.getKey();
            // list of filter states items
            List filterStatesList = (List) entry.getValue();
            // iterate over filter states items to remove this one
            ListIterator listIter = filterStatesList.listIterator();
            while(listIter.hasNext())
              {
                // A match needs the same process name, modification time and segment name, so
                // states of other versions of the same process stay registered. If the match is
                // the only item in its list, the whole map entry is removed instead, so
                // unregistering never leaves an empty list in mMessageMap. Both removals go
                // through the iterators, which avoids ConcurrentModificationException.
                FilterStates filterStates = (FilterStates) listIter.next();
                // check if filter states is for process and segment to remove
                if(filterStates.getProcessName().equals(processName) &&
                   filterStates.getModificationTime() == modificationTime &&
                   filterStates.getSegmentName().equals(segmentName))
                  {
                    // if last item, remove map entry
                    if(!listIter.hasPrevious() && !listIter.hasNext())
                      iter.remove();
                    else
                      // else remove list iter item
                      listIter.remove();
                    // Only the first matching FilterStates in each list is removed. Other lists
                    // are still scanned, so the segment is cleared from every message key it was
                    // registered under.
                    break;
                  }
              }
          }
        // unregister segment from process info
        pProcessInfo.removeSegmentInfo(segmentInfo);
      }
  }

  //-------------------------------------
  // start/stop methods
  //-------------------------------------

  //-----------------------------------
  void startProcessSegments(ProcessInfo pProcessInfo) throws ProcessException
  {
    // Null selects every registered segment.
    startProcessSegments(pProcessInfo, null);
  }
  
  //-----------------------------------
  void startProcessSegments(ProcessInfo pProcessInfo, List pSegmentNames)
    throws ProcessException
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "starting "+
                      (pSegmentNames == null
                       ? " all segments" : " segments "+pSegmentNames));
    //
    SegmentInfo[] segmentInfos;
    // A null name list means all segments. A process info without segment infos then starts
    // nothing.
    if(pSegmentNames == null)
      {
        segmentInfos = pProcessInfo.getSegmentInfos();
        if(segmentInfos == null) return;
      }
    else
      {
        int numSegments = pSegmentNames.size();
        segmentInfos = new SegmentInfo[numSegments];
        for(int i = 0; i < numSegments; i++)
          {
            String segmentName = (String) pSegmentNames.get(i);
            segmentInfos[i] = pProcessInfo.getSegmentInfo(segmentName);
          }
      }
    // send timer message for initial state
    for(int i = 0; i < segmentInfos.length; i++)
      {
        SegmentInfo segmentInfo = segmentInfos[i];
        String segmentName = segmentInfo.getSegmentName();
        StateMachine stateMachine = segmentInfo.getStateMachine();
        // initial state params
        InitialState initialState = stateMachine.getInitialState();
        String initialStateId = initialState.getId();
        // create root collective instance
        RepositoryItem rootInstance =
          createRootCollectiveInstance(processName, modificationTime,
                                       segmentName, initialStateId);
        if(isLoggingDebug() && isLoggingDebugProcess(processName))
          logDebugProcess(processName, segmentName,
                          "starting segment using root process instance "+
                          rootInstance);
        // start segment asynchronously
        sendCollectiveTimerMessage(rootInstance.getRepositoryId(),
                                   processName, segmentName, initialStateId,
                                   initialState.getSchedule(), -1L, true);
      }
  }

  //-----------------------------------
  PendingDeletion stopProcessSegments(ProcessInfo pProcessInfo)
    throws ProcessException
  {
    // Null selects every segment, including those of every migration info.
    return stopProcessSegments(pProcessInfo, null);
  }

  //-----------------------------------
  PendingDeletion stopProcessSegments(ProcessInfo pProcessInfo,
                                      List pSegmentNames)
    throws ProcessException
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "stopping "+
                      (pSegmentNames == null
                       ? "all segments" : "segments "+pSegmentNames));
    // delete collective and individual transitions of this process version
    deleteCollectiveTransitions(processName, modificationTime, pSegmentNames);
    // The transitions of the current version are deleted first, then those of every migration
    // version, and collective instances only after all transitions are gone. A null pSegmentNames
    // means all segments at every step.
    deleteIndividualTransitions(processName, modificationTime, pSegmentNames);
    // delete the transitions of every migration info of this process,
    // restricted to the requested segments
    Set migrationInfos = pProcessInfo.getMigrationInfos();
    if(migrationInfos != null)
      {
        Iterator iter = migrationInfos.iterator();
        while(iter.hasNext())
          {
            RepositoryItem migrationInfo = (RepositoryItem) iter.next();
            long migrationTime = getModificationTime(migrationInfo);
            List migrationSegmentNames = getSegmentNames(migrationInfo);
            // With no segment list, every segment of the migration info is used. Otherwise only
            // the requested segments that the migration info also lists are used.
            List segmentNames = (pSegmentNames == null
                                 ? migrationSegmentNames
                                 : ProcessUtils.intersection
                                   (pSegmentNames, migrationSegmentNames));
            // in case segment names do not overlap
            if(segmentNames != null)
              {
                deleteCollectiveTransitions(processName, migrationTime,
                                            segmentNames);
                deleteIndividualTransitions(processName, migrationTime,
                                            segmentNames);
              }
          }
      }
    // delete collective instances
    deleteCollectiveInstances(processName, modificationTime, pSegmentNames);
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "deleted all pending transitions and collective "+
                      "process instances");
    // The PendingDeletion carries the same name, segment list (null for all) and the current
    // modification time, not a migration time.
    return new PendingDeletion(this, processName, pSegmentNames,
                               modificationTime);
  }

  //-----------------------------------
  void deletePendingTransitions(String pServerId, ProcessInfo pProcessInfo)
    throws ProcessException
  {
    // Passes a null segment list, the value the shown overloads use for all segments.
    deletePendingTransitions(pServerId, pProcessInfo, null);
  }

  /**
   * This Nucleus component controls the execution of business processes.
   * The business processes determine how messages are dispatched
   * to process actions.
   *
   **/


  //-------------------------------------
  // instance methods
  //-------------------------------------

  /**
   * Deletes the individual and collective pending transitions of the
   * given process segments on the given server.
   **/

  void deletePendingTransitions (String pServerId,
                                 ProcessInfo pProcessInfo,
                                 List pSegmentNames)
    throws ProcessException
    {
      String processName = pProcessInfo.getProcessName ();
      long modificationTime = pProcessInfo.getModificationTime ();

      // A null result means nothing matched. Only transitions with the process's current
      // modification time and the given segments on this server are looked up.
      RepositoryItem [] individual = findIndividualTransitions
        (pServerId, processName, modificationTime, pSegmentNames);

      if (individual != null) {

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess
            (processName, "deleting " + individual.length +
             " individual pending transitions with" +
             " modification time " + modificationTime);

        }

        String type = getIndividualTransitionType ();

        for (int i = 0; i < individual.length; i ++ ) {

          deleteTransition (individual[i], type);

        }

      }

      // Collective transitions are removed after the individual ones. Each kind is deleted with
      // its own item type, looked up once per batch.
      RepositoryItem [] collective = findCollectiveTransitions
        (pServerId, processName, modificationTime, pSegmentNames);

      if (collective != null) {

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess
            (processName, "deleting " + collective.length +
             " collective pending transitions with" +
             " modification time " + modificationTime);

        }

        String type = getCollectiveTransitionType ();

        for (int i = 0; i < collective.length; i ++ ) {

          deleteTransition (collective[i], type);

        }

      }

    } // deletePendingTransitions

  /**
   * Moves the collective instances of the given segments to the new
   * modification time.
   *
   * @return a reference to the pending migration object
   **/

  PendingMigration migrateProcessSegments (ProcessInfo pProcessInfo,
                                           List pSegmentNames,
                                           long pNewModificationTime,
                                           RepositoryItem pMigrationInfo)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();
    long oldModificationTime = pProcessInfo.getModificationTime ();

    if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

      logDebugProcess (processName, "migrating segments " + pSegmentNames);

    }

    // Only collective instances are restamped here, from the old modification time to the new one.
    // The returned PendingMigration carries both times along with the segment names and migration
    // info.
    RepositoryItem[] collectiveInstances = findCollectiveInstances
      (processName, oldModificationTime, pSegmentNames);

    if (collectiveInstances != null) {

      String type = getCollectiveInstanceType ();

      for (int i = 0; i < collectiveInstances.length; i ++) {

        RepositoryItem instance = collectiveInstances[i];
        setModificationTime (instance, type, pNewModificationTime);

      }

    }

    if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

      logDebugProcess (processName, "migrated all collective process" +
                       " instances");

    }

    PendingMigration pendingMigration
      = new PendingMigration (this, processName, pSegmentNames,
                              oldModificationTime, pNewModificationTime,
                              pMigrationInfo);

    return pendingMigration;

  } // migrateProcessSegments

  /**
   * Adds the stored migration infos of the process to its segments,
   * dropping the ones whose items were removed.
   **/

  void createProcessMigrationMaps (ProcessInfo pProcessInfo)
    throws ProcessException {

    Set migrationInfos = pProcessInfo.getMigrationInfos ();

    // A process without migration infos has nothing to add.
    if (migrationInfos == null) return;

    for (Iterator iter = migrationInfos.iterator (); iter.hasNext (); ) {

      RepositoryItem migrationInfo = (RepositoryItem) iter.next ();

      // Removed items are dropped through the iterator from the set returned by getMigrationInfos,
      // and get no state machines.
      if (ProcessUtils.isRemovedItem (migrationInfo)) {

        iter.remove ();
        continue;

      }

      long modificationTime = getModificationTime (migrationInfo);
      List segmentNames = getSegmentNames (migrationInfo);
      int migrationStatus = getMigrationStatus (migrationInfo);
      int stateMachineVersion = getStateMachineVersion (migrationInfo);
      byte[] PDL = getPDL (migrationInfo);

      addMigrationInfoToSegments
        (pProcessInfo, modificationTime, segmentNames, migrationStatus,
         stateMachineVersion, PDL);

    }

  } // createProcessMigrationMaps

  void addMigrationInfo (ProcessInfo pProcessInfo,
                         long pModificationTime,
                         List pSegmentNames,
                         int pMigrationStatus,
                         int pStateMachineVersion,
                         byte[] pPDL,
                         RepositoryItem pMigrationInfo)
    throws ProcessException {

    // The item is added to the process info before the segments are updated, so it stays recorded
    // even if building a segment's state machine throws.
    pProcessInfo.addMigrationInfo (pMigrationInfo);

    addMigrationInfoToSegments
      (pProcessInfo, pModificationTime, pSegmentNames, pMigrationStatus,
       pStateMachineVersion, pPDL);

  } // addMigrationInfo

  /**
   * Builds the state machine of each named segment from the given PDL
   * and registers it, and the migration time if the status is 1, with
   * the segment.
   **/

  void addMigrationInfoToSegments (ProcessInfo pProcessInfo,
                                   long pModificationTime,
                                   List pSegmentNames,
                                   int pMigrationStatus,
                                   int pStateMachineVersion,
                                   byte[] pPDL)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();
    // The PDL is parsed once and shared by all named segments.
    atg.process.definition.Process process = getProcessFromByteArray
      (processName, pPDL);

    int numSegments = pSegmentNames.size ();

    for (int i = 0; i < numSegments; i ++ ) {

      String segmentName = (String) pSegmentNames.get (i);
      SegmentInfo segmentInfo = pProcessInfo.getSegmentInfo (segmentName);

      // Names without segment info are skipped. Every known segment gets a state machine whatever
      // the status. Only status 1 also records the migration time.
      if (segmentInfo == null) continue;

      if (pMigrationStatus == MIGRATION_STATUS_IN_PROGRESS) {

        segmentInfo.addMigrationTime (pModificationTime);

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess (processName, "added migration time " +
                           pModificationTime + " to segment " + segmentName);

        }

      }

      Segment segment = process.getSegment (segmentName);
      StateMachine stateMachine = ProcessTransform.toStateMachine
        (segment, pStateMachineVersion, getInitialProcessTimeDelay ());
      // Actions are initialized before the state machine is stored, so a segment never holds a
      // migration state machine whose action initialization failed.
      initializeActions (stateMachine);
      segmentInfo.setMigrationStateMachine (pModificationTime, stateMachine);

      if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

        logDebugProcess (processName, "added state machine for" +
                         " modification time " + pModificationTime +
                         " to segment " + segmentName);

      }

    } // end for (numSegments)

  } // addMigrationInfoToSegments

  /**
   * Removes the migration time from the segments once status is 2, or
   * adds it when status is 1 and it is not there yet.
   **/

  void updateMigrationInfo (ProcessInfo pProcessInfo,
                            long pModificationTime,
                            List pSegmentNames,
                            int pMigrationStatus)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();

    int numSegments = pSegmentNames.size ();

    for (int i = 0; i < numSegments; i ++ ) {

      String segmentName = (String) pSegmentNames.get (i);
      SegmentInfo segmentInfo = pProcessInfo.getSegmentInfo (segmentName);

      if (segmentInfo == null) continue;

      // Each change happens only when needed, so repeating a status is harmless. Statuses other
      // than 1 and 2 change nothing.
      if (pMigrationStatus == MIGRATION_STATUS_DONE &&
          segmentInfo.isMigrationTime (pModificationTime)) {

        segmentInfo.removeMigrationTime (pModificationTime);

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess (processName, "removed migration time " +
                           pModificationTime + " from segment " + segmentName);

        }

      }
      else if (pMigrationStatus == MIGRATION_STATUS_IN_PROGRESS &&
               ! segmentInfo.isMigrationTime (pModificationTime)) {

        segmentInfo.addMigrationTime (pModificationTime);

        if (isLoggingDebug () && isLoggingDebugProcess (processName)) {

          logDebugProcess (processName, "added migration time " +
                           pModificationTime + " to segment " + segmentName);

        }

      }

    } // end for (numSegments)

  } // updateMigrationInfo

  void removeMigrationInfo (ProcessInfo pProcessInfo,
                            long pModificationTime,
                            List pSegmentNames,
                            String pMigrationInfoId)
    throws ProcessException {

    // The item is removed from the process info first. Then the migration time and state machine
    // are cleared from each segment.
    pProcessInfo.removeMigrationInfo (pMigrationInfoId);

    removeMigrationInfoFromSegments(pProcessInfo, pModificationTime,
                                    pSegmentNames);

  } // removeMigrationInfo

  void removeMigrationInfoFromSegments (ProcessInfo pProcessInfo,
                                        long pModificationTime,
                                        List pSegmentNames)
    throws ProcessException {

    String processName = pProcessInfo.getProcessName ();

    int numSegments = pSegmentNames.size ();

    for (int i = 0; i < numSegments; i ++ ) {

      String segmentName = (String) pSegmentNames.get (i);
      SegmentInfo segmentInfo = pProcessInfo.getSegmentInfo (segmentName);

      if (segmentInfo == null) continue;

      // Both removals always run, since each is the first operand. Their results only decide
      // whether to log.
      if (segmentInfo.removeMigrationTime (pModificationTime) &&
          isLoggingDebug () && isLoggingDebugProcess (processName)) {

        logDebugProcess (processName, "removed migration time " +
                         pModificationTime + " from segment " + segmentName);

      }

      if (segmentInfo.removeMigrationStateMachine (pModificationTime) != null &&
          isLoggingDebug () && isLoggingDebugProcess (processName)) {

        logDebugProcess (processName, "removed state machine for" +
                         " modification time " + pModificationTime +
                         " from segment " + segmentName);

      }

    } // end for (numSegments)

  } // removeMigrationInfoFromSegments

  /**
   * Initializes every transition action of the state machine, each
   * within its own transaction demarcation.
   **/

  void initializeActions (StateMachine pStateMachine)
    throws ProcessException {

    List states = pStateMachine.getStates ();
    int numStates = states.size ();

    for (int i = 0; i < numStates; i ++ ) {

      State state = (State) states.get (i);
      List transitions = state.getTransitions ();
      int numTransitions = transitions.size ();

      for (int j = 0; j < numTransitions; j ++ ) {

        Transition transition = (Transition) transitions.get (j);
        int numActions = transition.getNumTransitionActions ();

        for (int k = 0; k < numActions; k ++ ) {

          TransitionAction taction = transition.getTransitionAction (k);

          // Each action is initialized inside its own demarcation, begun with mode 4 on the
          // non-null transaction manager.
          TransactionManager tm = getNonNullTransactionManager ();
          TransactionDemarcation td = new TransactionDemarcation ();

          try {

            td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
            initializeAction (taction);

          }
          catch (TransactionDemarcationException exc) {

            // Only begin can throw this here. Failing to begin aborts initialization of all
            // remaining actions.
            throw new ProcessException (exc);

          }
          finally {

            // end runs even when initializeAction throws. Its own failure is ignored so it cannot
            // replace the exception already in flight. A ProcessException from initializeAction
            // stops the remaining actions.
            try {

              td.end ();

            }
            catch (TransactionDemarcationException exc) {}

          }

        } // end for (numActions)

      } // end (numTransitions)

    } // end for (numStates)

  } // initializeActions

  void initializeAction (TransitionAction pTransitionAction)
    throws ProcessException
    {
      Action action = pTransitionAction.getAction ();

      String actionName = pTransitionAction.getActionName ();
      Map params = pTransitionAction.getParameters ();

      Object config = getActionConfiguration (actionName);

      try { // begin try

        // Configuration, when there is one for the action name, is applied before initialize
        // receives the transition's parameters.
        if (config != null) action.configure (config);
        action.initialize (params);

      } // end try
      catch (Throwable exc) {

        // ThreadDeath is rethrown unchanged so stopping the thread is not turned into a
        // ProcessException. Every other Throwable, errors included, is wrapped with a message
        // naming the action.
        if (exc instanceof ThreadDeath)
          {
            throw (ThreadDeath) exc;
          }

        Object[] args = {
          action.toString ()
        };

        String msg = ResourceUtils.getMsgResource
        ("processManagerServiceCantInitializeAction",
         "atg.process.ProcessResources", sResourceBundle, args);
        throw new ProcessException (msg, exc);

      } // end catch (exc)

    } // initializeAction

  /**
   * Registers the states reachable from the initial state, starting
   * collectively with a test message of the collective timer type.
   **/

  void addProcessStates (String pProcessName,
                         long pModificationTime,
                         String pSegmentName,
                         InitialState pInitialState,
                         SegmentInfo pSegmentInfo)
    throws ProcessException {

    // The walk begins collectively, with the initial state also serving as the originating state.
    // That is the state re-registered as individual when an action has error response 3.
    ProcessExecutionContextImpl collectiveContext
      = new ProcessExecutionContextImpl (false, this);

    collectiveContext.setMessage
      (createTestMessageBean ("atg.dss.CollectiveTimer"));

    addProcessStates (pProcessName, pModificationTime, pSegmentName,
                      pInitialState, pInitialState, true, collectiveContext,
                      pSegmentInfo);

  } // addProcessStates

  /**
   * Registers the given state as collective or individual and walks its
   * transitions, switching to individual once a guard condition or an
   * action cannot be decided collectively.
   **/

  void addProcessStates (String pProcessName,
                         long pModificationTime,
                         String pSegmentName,
                         State pState,
                         State pOriginatingState,
                         boolean pCollective,
                         ProcessExecutionContextImpl pCollectiveContext,
                         SegmentInfo pSegmentInfo)
    throws ProcessException {

    String stateId = pState.getId ();

    // A state is tracked separately as collective and as individual, so it can be walked once in
    // each mode. Returning when it is already known in the current mode stops cycles in the state
    // graph from recursing forever. This includes the walks back to the originating state.
    if (pCollective && pSegmentInfo.isCollectiveState (stateId) ||
        ! pCollective && pSegmentInfo.isIndividualState (stateId))
      return;

    if (pCollective)
      pSegmentInfo.addCollectiveState (stateId);
    else
      pSegmentInfo.addIndividualState (stateId);

    if (pState instanceof WaitingState) {

      WaitingState state = (WaitingState) pState;

      Set individualEventTypes = state.getIndividualEventTypes ();

      if (individualEventTypes != null)
        for (Iterator individualEventTypesIter =
               individualEventTypes.iterator (); individualEventTypesIter
               .hasNext (); ) {
          String eventType = (String) individualEventTypesIter.next ();
          Transition transition
            = state.getIndividualEventTransition (eventType);
          Filter filter = transition.getGuardCondition ();
          addStateFilter (pProcessName, pModificationTime, pSegmentName,
                          eventType, filter, stateId, pCollective);
          State nextState = transition.getTargetState ();
          // Transitions on individual event types always lead to individual states, whatever
          // pCollective is. Their guard filter is still registered under the current mode.
          addProcessStates
            (pProcessName, pModificationTime, pSegmentName, nextState,
             pOriginatingState, false, null, pSegmentInfo);

          if (hasRetryActions (transition, 0)) // no collective event types
            addProcessStates
              (pProcessName, pModificationTime, pSegmentName,
               pOriginatingState, pOriginatingState, false, null, pSegmentInfo);

        } // end for (individualEventTypesIter)

      Set globalEventTypes = state.getGlobalEventTypes ();

      if (globalEventTypes != null)
        for (Iterator globalEventTypesIter =
               globalEventTypes.iterator (); globalEventTypesIter
               .hasNext (); ) {
          String eventType = (String) globalEventTypesIter.next ();
          Transition transition = state.getGlobalEventTransition (eventType);

          // Only a global server registers filters for global event types. Every server still
          // walks on to the target states, so their registration does not depend on this flag.
          if (isGlobalServer ()) {

            Filter filter = transition.getGuardCondition ();
            addStateFilter (pProcessName, pModificationTime, pSegmentName,
                            eventType, filter, stateId, pCollective);

          } // end if (isGlobalServer ())

          boolean nextCollective = pCollective;
          int firstIndividualAction = 0;

          if (nextCollective) {

            // The shared context is reset to a test message of this event type before each use,
            // since recursive calls below may have set another message on it.
            pCollectiveContext.setMessage (createTestMessageBean (eventType));
            firstIndividualAction = findFirstIndividualAction
              (transition, pCollectiveContext);

            // -1 means every action can run collectively, so the target stays collective. Any
            // other index switches it to individual.
            if (firstIndividualAction != -1) nextCollective = false;

          } // end if (nextCollective)

          State nextState = transition.getTargetState ();

          // The context is passed on only while the walk stays collective. Individual branches get
          // null and never test against it.
          addProcessStates
            (pProcessName, pModificationTime, pSegmentName, nextState,
             pOriginatingState, nextCollective,
             (nextCollective ? pCollectiveContext : null), pSegmentInfo);

          if (! nextCollective
              && hasRetryActions (transition, firstIndividualAction))
            addProcessStates
              (pProcessName, pModificationTime, pSegmentName,
               pOriginatingState, pOriginatingState, false, null, pSegmentInfo);

        } // end for (globalEventTypesIter)

      Set schedules = state.getSchedules ();

      if (schedules != null)
        for (Iterator schedulesIter =
               schedules.iterator (); schedulesIter.hasNext (); ) {

          Schedule schedule = (Schedule) schedulesIter.next ();
          Transition transition = state.getScheduleTransition (schedule);

          boolean nextCollective = pCollective;
          int firstIndividualAction = 0;

          if (nextCollective) {

            // Schedule transitions are tested with a collective timer message, the same type the
            // walk starts with.
            pCollectiveContext.setMessage
              (createTestMessageBean ("atg.dss.CollectiveTimer"));
            firstIndividualAction = findFirstIndividualAction
              (transition, pCollectiveContext);

            if (firstIndividualAction != -1) nextCollective = false;

          } // end if (nextCollective)

          State nextState = transition.getTargetState ();

          addProcessStates
            (pProcessName, pModificationTime, pSegmentName,
             nextState, pOriginatingState, nextCollective,
             (nextCollective ? pCollectiveContext : null),  pSegmentInfo);

          if (! nextCollective
              && hasRetryActions (transition, firstIndividualAction))
            addProcessStates
              (pProcessName, pModificationTime, pSegmentName, pOriginatingState,
               pOriginatingState, false, null, pSegmentInfo);

        } // end for (schedulesIter)

    } // end if (instanceof WaitingState)
    else {

      IntermediateState state = (IntermediateState) pState;
      int numTransitions = state.getNumTransitions ();
      boolean collective = pCollective;

      for (int i = 0; i < numTransitions; i ++ ) {

        Transition transition = state.getTransition (i);
        boolean nextCollective = collective;
        int firstIndividualAction = 0;

        if (nextCollective) {

          Filter filter = transition.getGuardCondition ();
          Filter filterResult;

          // The guard is tested against whatever message was last set on the shared collective
          // context. Filter.TRUE is compared by identity and skips the test. A result of neither
          // TRUE nor FALSE means the guard cannot be decided collectively.
          if (filter != Filter.TRUE &&
              (filterResult = filter.test (pCollectiveContext)) != Filter.TRUE &&
              filterResult != Filter.FALSE) {
            // Clearing collective as well sends every later transition of this state down the
            // individual path, not just this one.
            nextCollective = false;
            collective = false;
          }
          else {
            // Reached when the guard is TRUE or tests to TRUE or FALSE. From here only an action
            // can still make this one transition individual.
            firstIndividualAction = findFirstIndividualAction
              (transition, pCollectiveContext);

            if (firstIndividualAction != -1) nextCollective = false;
          }

        } // end if (nextCollective)

        State nextState = transition.getTargetState ();

        addProcessStates (pProcessName, pModificationTime, pSegmentName,
                          nextState, pOriginatingState, nextCollective,
                          (nextCollective ? pCollectiveContext : null),
                          pSegmentInfo);

        // After an undecidable guard, firstIndividualAction is still 0, so every action is checked
        // for error response 3. When one is found past the collective part, the originating state
        // is also registered as individual.
        if (! nextCollective && hasRetryActions (transition, firstIndividualAction))
          addProcessStates
            (pProcessName, pModificationTime, pSegmentName,
             pOriginatingState, pOriginatingState, false, null,
             pSegmentInfo);

      } // end for (numTransitions)

    } // end else (not instanceof WaitingState)

  } // addProcessStates

  /**
   * Returns the index of the first action of the transition that has to
   * run individually, or -1 if all of them can run collectively.
   **/

  int findFirstIndividualAction (Transition pTransition,
                                 ProcessExecutionContext pCollectiveContext)
    throws ProcessException {

    int numActions = pTransition.getNumTransitionActions ();

    for (int i = 0; i < numActions; i ++ ) {

      TransitionAction taction = pTransition.getTransitionAction (i);

      String actionName = taction.getActionName ();
      int executionPolicy = getActionExecutionPolicy (actionName);

      // An execution policy of 0 forces this action out of collective execution. The returned
      // index is where individual execution starts, and later actions are not examined.
      if (executionPolicy == 0)
        return i;

      Filter filter = taction.getFilter ();

      if (filter != Filter.TRUE) {

        Filter filterResult = filter.test (pCollectiveContext);

        // A filter result other than TRUE or FALSE cannot be decided from the test message, so the
        // action has to run individually.
        if (filterResult != Filter.TRUE && filterResult != Filter.FALSE)
          return i;

      }

    } // end for

    // Also returned for a transition with no actions.
    return -1;

  } // findFirstIndividualAction

  /**
   * Tells whether any action from the given index on has error
   * response 3.
   **/

  boolean hasRetryActions (Transition pTransition, int pStartingIndex)
    throws ProcessException {

    int numActions = pTransition.getNumTransitionActions ();

    // A starting index at or past the number of actions checks nothing and yields false.
    for (int i = pStartingIndex; i < numActions; i ++ ) {

      TransitionAction taction = pTransition.getTransitionAction (i);

      String actionName = taction.getActionName ();

      if (getActionErrorResponse (actionName) == 3)
        return true;

    } // end for

    return false;

  } // hasRetryActions

  TestMessageBean createTestMessageBean (String pEventType)
    throws ProcessException {

    MessageRegistry registry = getMessageRegistry ();

    if (registry == null) {

      String msg = ResourceUtils.getMsgResource
        ("processManagerServiceNoMessageRegistry",
         "atg.process.ProcessResources", sResourceBundle);

      throw new ProcessException (msg);

    }

    // An event type unknown to the registry raises a ProcessException rather than yielding a bean,
    // which stops the walk in addProcessStates.
    MessageType messageType = registry.getMessageType (pEventType);

    if (messageType == null) {

      Object[] args = {pEventType};
      String msg = ResourceUtils.getMsgResource
        ("processManagerServiceUnknownEventName",
         "atg.process.ProcessResources", sResourceBundle, args);

      throw new ProcessException (msg);

    }

    TestMessageBean bean = new TestMessageBean
      (pEventType, messageType.getBeanInfo ());

    return bean;

  } // createTestMessageBean

  /**
   * Adds the state with its filter to the filter states entry of the
   * process segment for the given message type, creating the entry
   * when there is none yet.
   **/

  void addStateFilter (String pProcessName,
                       long pModificationTime,
                       String pSegmentName,
                       String pEventType,
                       Filter pFilter,
                       String pState,
                       boolean pCollective)
  {
    if (isLoggingDebug () && isLoggingDebugProcess (pProcessName))
      {
       logDebugProcess
          (pProcessName, pSegmentName, "registering " + (pCollective ?
           "collective" : "individual") +
           " state " + pState + " for message of type " + pEventType +
           " with filter " + pFilter);
      }

    // Each event type maps to a list with one FilterStates per process name, modification time and
    // segment name. The same segment at two modification times therefore gets two entries.
    List filterStatesList = getFilterStates (pEventType, null);

    if (filterStatesList == null) {

      filterStatesList = new ArrayList ();
      mMessageMap.put (pEventType, filterStatesList);

    } // end if

    int numFilterStatesElts = filterStatesList.size ();

    // Linear search for the entry of this process, modification time and segment. A match takes
    // the state and ends the call.
    for (int i = 0; i < numFilterStatesElts; i ++ ) {

      FilterStates filterStates = (FilterStates) filterStatesList.get (i);

      if (filterStates.getProcessName ().equals (pProcessName) &&
          filterStates.getModificationTime () == pModificationTime &&
          filterStates.getSegmentName ().equals (pSegmentName)) {

        if (pCollective)
          filterStates.addCollectiveState (pFilter, pState);
        else
          filterStates.addIndividualState (pFilter, pState);

        return;

      }

    } // end for

    FilterStates filterStates = new FilterStates
      (pProcessName, pModificationTime, pSegmentName);

    if (pCollective)
      filterStates.addCollectiveState (pFilter, pState);
    else
      filterStates.addIndividualState (pFilter, pState);

    // New entries are appended unsorted. sortMessageMap puts the lists in order afterwards.
    filterStatesList.add (filterStates);

  } // addStateFilter

  void sortMessageMap ()
  {
    Set messageMapEntries = mMessageMap.entrySet ();

    for (Iterator iter = messageMapEntries.iterator (); iter.hasNext (); )
      {
        Map.Entry entry = (Map.Entry) iter.next ();
        List filterStatesList = (List) entry.getValue ();

        // Lists of zero or one entry are already in order.
        if (filterStatesList.size () > 1)
          Collections.sort (filterStatesList, mFilterStatesSorter);

      }

  } // sortMessageMap

  void sortMessageMap (String pProcessName)
  {
    Set messageMapEntries = mMessageMap.entrySet ();

    for (Iterator iter = messageMapEntries.iterator (); iter.hasNext (); )
      {
        Map.Entry entry = (Map.Entry) iter.next ();
        List filterStatesList = (List) entry.getValue ();

        // A new sorter is built for the given process name rather than using mFilterStatesSorter.
        if (filterStatesList.size () > 1)
          Collections.sort (filterStatesList,
                            new FilterStatesSorter (pProcessName, this));

      }

  } // sortMessageMap

  public void completeAllPendingTransitions ()
    throws ProcessException {

    completeAllPendingTransitions (null);

  } // completeAllPendingTransitions


  /**
   * Process manager service that is also a message sink and source, a schedulable, and an XML file
   * combiner. It lists process instances with read-lock protection and re-registers stored
   * transitions, deletions and migrations as pending operations.
   */


    public void completeAllPendingTransitions(String pServerId)
      throws ProcessException {

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      List pendingTransitions = null;

      // Collective transitions are added to the list before individual ones, so they are
      // registered first.
      RepositoryItem[] transitions = findAllCollectiveTransitions(pServerId);
      if (transitions != null) {
        if (isLoggingDebugUpdates()) {
          logDebugUpdate("found " + transitions.length + " collective transitions");
        }

        for (int i = 0; i < transitions.length; i++) {
          PendingTransition pendingTransition = new PendingCollectiveTransition(this);
          // Each stored transition is wrapped and initialized from its repository item before
          // registration.
          pendingTransition.initialize(transitions[i]);

          // The list is created only when some transition exists. A null list means nothing is
          // logged or registered.
          if (pendingTransitions == null) {
            pendingTransitions = new ArrayList<>();
          }

          pendingTransitions.add(pendingTransition);
        }
      }

      transitions = findAllIndividualTransitions(pServerId);
      if (transitions != null) {
        if (isLoggingDebugUpdates()) {
          logDebugUpdate("found " + transitions.length + " individual transitions");
        }

        for (int i = 0; i < transitions.length; i++) {
          PendingTransition pendingTransition = new PendingIndividualTransition(this);
          pendingTransition.initialize(transitions[i]);

          if (pendingTransitions == null) {
            pendingTransitions = new ArrayList<>();
          }

          pendingTransitions.add(pendingTransition);
        }
      }

      if (pendingTransitions != null) {
        if (isLoggingInfo()) {
          // The count fills the placeholder of the resource message.
          Object[] args = new Object[] { new Integer(pendingTransitions.size()) };
          logInfo(ResourceUtils.getMsgResource(
            "processManagerServiceCleaningUpTransitions", "atg.process.ProcessResources", sResourceBundle, args));
        }

        int numPendingTransitions = pendingTransitions.size();
        // Registration happens while the demarcation begun above is still open.
        for (int i = 0; i < numPendingTransitions; i++) {
          PendingTransition pendingTransition = (PendingTransition)pendingTransitions.get(i);
          registerPendingOperation(pendingTransition);
        }
      }
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      try {
        // A failure while ending the demarcation is swallowed, so it never replaces an exception
        // already thrown from the try block.
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  void completeAllPendingDeletions()
    throws ProcessException {

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      RepositoryItem[] deletions = findAllDeletions();
      if (deletions != null) {
        if (isLoggingInfo()) {
          Object[] args = new Object[] { new Integer(deletions.length) };
          logInfo(ResourceUtils.getMsgResource(
            "processManagerServiceCleaningUpDeletions", "atg.process.ProcessResources", sResourceBundle, args));
        }

        for (int i = 0; i < deletions.length; i++) {
          // Every stored deletion row found is wrapped and registered as a pending operation
          // inside the current demarcation.
          PendingDeletion pendingDeletion = new PendingDeletion(this, deletions[i]);
          registerPendingOperation(pendingDeletion);
        }
      }
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      try {
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  //---------------------------------------------------------------------------
  void completeAllPendingMigrations()
    throws ProcessException {

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      RepositoryItem[] migrations = findAllMigrations();
      if (migrations != null) {
        if (isLoggingInfo()) {
          Object[] args = new Object[] { new Integer(migrations.length) };
          logInfo(ResourceUtils.getMsgResource(
            "processManagerServiceCleaningUpMigrations", "atg.process.ProcessResources", sResourceBundle, args));
        }

        for (int i = 0; i < migrations.length; i++) {
          // Every stored migration row found is wrapped and registered as a pending operation
          // inside the current demarcation.
          PendingMigration pendingMigration = new PendingMigration(this, migrations[i]);
          registerPendingOperation(pendingMigration);
        }
      }
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      try {
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  //-----------------------------------
  // Property: <code>ProcessManagerConfiguration</code>.
  //-----------------------------------

  /**
   * Returns a reference to the <code>ProcessManagerConfiguration</code> object for this service.
   */
  public ProcessManagerConfiguration getProcessManagerConfiguration() {
    return mProcessManagerConfiguration;
  }

  public boolean isProcessEditorServer() {
    return mProcessEditorServer;
  }

  public boolean isGlobalServer() {
    return mGlobalServer;
  }

  public void setGlobalConfigurationFile(XMLFile pGlobalConfigFile) {
    mGlobalConfigurationFile = pGlobalConfigFile;
  }

  public XMLFile getGlobalConfigurationFile() {
    return mGlobalConfigurationFile;
  }

  public void setProcessMonitors(ProcessMonitor[] pProcessMonitors) {
    // A null array leaves no monitors. Entries are added as given, so duplicates within the array
    // are kept.
    mProcessMonitors.clear();
    if (pProcessMonitors != null) {
      for (int i = 0; i < pProcessMonitors.length; i++) {
        mProcessMonitors.add(pProcessMonitors[i]);
      }
    }
  }

  public ProcessMonitor[] getProcessMonitors() {
    // Returns a new array, so changes to it do not affect the registered monitors.
    return mProcessMonitors.toArray(new ProcessMonitor[0]);
  }

  public void addProcessMonitor(ProcessMonitor pProcessMonitor) {
    // A monitor already present, by equals, is not added again.
    if (!mProcessMonitors.contains(pProcessMonitor)) {
      mProcessMonitors.add(pProcessMonitor);
    }
  }

  public boolean removeProcessMonitor(ProcessMonitor pProcessMonitor) {
    // Returns false when the monitor was not registered.
    return mProcessMonitors.remove(pProcessMonitor);
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(boolean pIndividualInstances,
                                            boolean pCollectiveInstances)
    throws ProcessException {

    // Null process and segment names select every instance of the requested kinds.
    return getProcessInstanceInfos(null, null, pIndividualInstances, pCollectiveInstances);
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(String pProcessName,
                                            String pSegmentName,
                                            boolean pIndividualInstances,
                                            boolean pCollectiveInstances)
    throws ProcessException {

    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      locked = acquireProcessesReadLock();

      int maxBatchSize = getMaxBatchSize();
      List instanceInfos = new ArrayList<>();
      String lastQueryId = null;

      // Get individual instances.
      if (pIndividualInstances) {
        RepositoryView individualView = getIndividualInstanceView();
        QueryBuilder individualQB = individualView.getQueryBuilder();
        Query baseIndividualQuery = null;

        try {
          // A null process name gives an unconstrained query, and pSegmentName is then ignored. A
          // segment name only narrows the query when a process name is also given.
          if (pProcessName == null) {
            baseIndividualQuery = individualQB.createUnconstrainedQuery();
          } else if (pSegmentName == null) {
            baseIndividualQuery = ProcessUtils.createComparisonQuery("processName",
                                                                     pProcessName,
                                                                     4,
                                                                     individualQB);
          } else {
            baseIndividualQuery = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "segmentName" },
                                                                        new Object[] { pProcessName, pSegmentName },
                                                                        4,
                                                                        individualQB);
          }
        } catch (RepositoryException e) {
          throw new ProcessException(e);
        }
        while(true) {
          try {
            // Each page runs in its own demarcation, begun here and ended in the finally below.
            // The same TransactionDemarcation object is reused for every page, so begin and end
            // must stay paired within one iteration.
            td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

            RepositoryItem[] instances = null;
            try {
              instances = ProcessUtils.findNextItemBatch(baseIndividualQuery,
                                                         lastQueryId,
                                                         "id",
                                                         individualView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            // The batch as fetched, removed items included: the next page starts after it.
            RepositoryItem[] fetched = instances;
            if (numInstances > 0) {
              // numInstances keeps the unfiltered count on purpose, because the end-of-paging test
              // below needs the size of the batch as fetched.
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    // A failure on one instance is logged and that instance is skipped, so the
                    // returned collection can be partial rather than the whole call failing.
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            // The loop ends only when the raw batch, counted before removed items were filtered
            // out, is shorter than maxBatchSize. A batch thinned by removals therefore still
            // fetches the next page. With maxBatchSize 100 and 250 matches the batches are 100,
            // 100 and 50, and the third ends the loop. With exactly 200 matches, a third query
            // returns 0 rows before the loop stops.
            if (numInstances < maxBatchSize) {
              break;
            } else if (fetched != null) {
              // The next page starts after the id of the last item fetched in this batch, removed or
              // not, so pages follow each other in "id" order.
              RepositoryItem lastInstance = fetched[fetched.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      //
      // Get collective instances.
      //

      if (pCollectiveInstances) {
        RepositoryView collectiveView = getCollectiveInstanceView();
        QueryBuilder collectiveQB = collectiveView.getQueryBuilder();
        Query baseCollectiveQuery = null;

        // Reset the paging cursor, because the individual pass above leaves it at its last
        // individual id, which would skip collective instances.
        lastQueryId = null;

        try {
          if (pProcessName == null) {
            baseCollectiveQuery = collectiveQB.createUnconstrainedQuery();
          } else if (pSegmentName == null) {
            baseCollectiveQuery = ProcessUtils.createComparisonQuery("processName",
                                                                     pProcessName,
                                                                     4,
                                                                     collectiveQB);
          } else {
            baseCollectiveQuery = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "segmentName" },
                                                                        new Object[] { pProcessName, pSegmentName },
                                                                        4,
                                                                        collectiveQB);
          }
        } catch (RepositoryException e) {
          throw new ProcessException(e);
        }
        while(true) {
          try {
            td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

            RepositoryItem[] instances = null;
            try {
              instances = ProcessUtils.findNextItemBatch(baseCollectiveQuery,
                                                         lastQueryId,
                                                         "id",
                                                         collectiveView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            // The batch as fetched, removed items included: the next page starts after it.
            RepositoryItem[] fetched = instances;
            if (numInstances > 0) {
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            if (numInstances < maxBatchSize) {
              break;
            } else if (fetched != null) {
              RepositoryItem lastInstance = fetched[fetched.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      return instanceInfos;
    } finally {
      // The read lock is released only if it was actually acquired. Any ProcessException thrown
      // above still passes through here.
      if (locked) {
        releaseProcessesReadLock();
      }
    }
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(ProcessWaitState[] pWaitStates,
                                            boolean pIndividualInstances,
                                            boolean pCollectiveInstances)
    throws ProcessException {

    // Null or empty wait states return a new empty list before any lock or transaction is taken.
    if ((pWaitStates == null) || (pWaitStates.length == 0)) {
      return new ArrayList<>();
    }

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    boolean locked = false;
    try {
      locked = acquireProcessesReadLock();

      // A map exists only for the kinds requested. Every later use is guarded by the matching flag
      // first, so the null map is never dereferenced.
      Map individualQueryInfos = pIndividualInstances ? new HashMap<>() : null;
      Map collectiveQueryInfos = pCollectiveInstances ? new HashMap<>() : null;

      // Build up data structures reflecting the states we want to query for.
      for (int i = 0; i < pWaitStates.length; i++) {
        ProcessWaitState waitState = pWaitStates[i];
        String processName = waitState.getProcessName();
        String segmentName = waitState.getSegmentName();
        ProcessElementInfo[] elementInfos = waitState.getElementInfos();

        SegmentInfo segmentInfo = getSegmentInfo(processName, segmentName);

        // Wait states for the same process and segment share one key. Their possible states are
        // therefore merged into a single WaitStateQueryInfo. For example, two wait states on
        // process P, segment S yield one query info holding the union of both state sets.
        ProcessSegmentKey key = new ProcessSegmentKey(processName, segmentName);

        if (pIndividualInstances) {
          Set individualStates = segmentInfo.getPossibleIndividualStates(elementInfos);
          // A null state set adds no entry for this segment, so it contributes nothing to the
          // query.
          if (individualStates != null) {
            WaitStateQueryInfo individualQueryInfo
              = (WaitStateQueryInfo)individualQueryInfos.get(key);
            if (individualQueryInfo == null) {
              individualQueryInfo = new WaitStateQueryInfo(processName, segmentName);
              individualQueryInfos.put(key, individualQueryInfo);
            }
            individualQueryInfo.addStates(individualStates);
          }
        }

        if (pCollectiveInstances) {
          Set collectiveStates = segmentInfo.getPossibleCollectiveStates(elementInfos);
          if (collectiveStates != null) {
            WaitStateQueryInfo collectiveQueryInfo
              = (WaitStateQueryInfo)collectiveQueryInfos.get(key);
            if (collectiveQueryInfo == null) {
              collectiveQueryInfo = new WaitStateQueryInfo(processName, segmentName);
              collectiveQueryInfos.put(key, collectiveQueryInfo);
            }
            collectiveQueryInfo.addStates(collectiveStates);
          }
        }
      }

      int maxBatchSize = getMaxBatchSize();
      List instanceInfos = new ArrayList<>();

      // Find individual instances.
      if (pIndividualInstances && !individualQueryInfos.isEmpty()) {
        RepositoryView individualView = getIndividualInstanceView();

        // One base query covers every process and segment collected above, so paging runs once
        // over the combined result rather than once per segment.
        Query baseIndividualQuery = ProcessManagerService.createBaseInstanceQuery(individualQueryInfos.values(),
                                                                                  individualView);
        String lastQueryId = null;
        while(true) {
          try {
            td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

            RepositoryItem[] instances = null;

            try {
              instances = ProcessUtils.findNextItemBatch(baseIndividualQuery,
                                                         lastQueryId,
                                                         "id",
                                                         individualView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            // The batch as fetched, removed items included: the next page starts after it.
            RepositoryItem[] fetched = instances;
            if (numInstances > 0) {
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            if (numInstances < maxBatchSize) {
              break;
            } else if (fetched != null) {
              RepositoryItem lastInstance = fetched[fetched.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      // Find collective instances.
      if (pCollectiveInstances && !collectiveQueryInfos.isEmpty()) {
        RepositoryView collectiveView = getCollectiveInstanceView();

        Query baseCollectiveQuery = ProcessManagerService.createBaseInstanceQuery(collectiveQueryInfos.values(),
                                                                                  collectiveView);
        String lastQueryId = null;
        while(true) {
          try {
            td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

            RepositoryItem[] instances = null;

            try {
              instances = ProcessUtils.findNextItemBatch(baseCollectiveQuery,
                                                         lastQueryId,
                                                         "id",
                                                         collectiveView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            // The batch as fetched, removed items included: the next page starts after it.
            RepositoryItem[] fetched = instances;
            if (numInstances > 0) {
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            if (numInstances < maxBatchSize) {
              break;
            } else if (fetched != null) {
              RepositoryItem lastInstance = fetched[fetched.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      return instanceInfos;
    } finally {
      if (locked) {
        releaseProcessesReadLock();
      }
    }
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(String pSubjectId)
    throws ProcessException {

    // Null process and segment names return every instance for the subject.
    return getProcessInstanceInfos(pSubjectId, null, null);
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(String pSubjectId,
                                            String pProcessName,
                                            String pSegmentName)
    throws ProcessException {

    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      // Unlike the paged overloads, this one opens a single demarcation around the whole lookup,
      // before taking the lock. The finally block releases the lock before ending the demarcation.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      locked = acquireProcessesReadLock();

      RepositoryItem subject = getSubject(pSubjectId);
      // An unknown subject id is an error here rather than an empty result.
      if (subject == null) {
        Object[] args = new Object[] { pSubjectId };
        throw new ProcessException(ResourceUtils.getMsgResource(
          "processManagerServiceInvalidSubjectId", "atg.process.ProcessResources", sResourceBundle, args));
      }

      List instanceInfos = new ArrayList<>();
      RepositoryItem[] instances = findIndividualInstances(subject);

      // A null result means the subject has no instances and yields an empty list.
      if (instances == null) {
        return instanceInfos;
      }
      for (int i = 0; i < instances.length; i++) {
        RepositoryItem instance = instances[i];
        try {
          // With a null process name every instance of the subject is returned, and pSegmentName
          // is ignored. The segment name is only read when the process name matches.
          if (pProcessName == null ||
              (getProcessName(instance).equals(pProcessName) &&
               (pSegmentName == null || getSegmentName(instance).equals(pSegmentName)))) {

            instanceInfos.add(createProcessInstanceInfo(instance));
          }
        } catch (ProcessException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
        catch (RemovedItemException e) {
          // The instance was removed after it was found; skip it.
        }
      }
      return instanceInfos;
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      if (locked) {
        releaseProcessesReadLock();
      }
      try {
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  /**
   * This is the central point of control for a process application.
   * It handles the receipt and processing of event and
   * timer messages, retrieval of information about the process,
   * and is the entry point for processing of JMS message broadcast
   * in reaction to a change in the process definitions.
   */

  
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
      td.begin(tm, TransactionDemarcation.REQUIRED);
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

  /**
   * This component manages instances of process segments. It receives event messages and runs them against the registered process
   * segments, both for segments that track individual subjects and for segments that act globally.
   * 
   */


		/**
		 * Process the individual and collective process instances of all process segments registered for the given event type.
		 * The creator ids of individual instances removed along the way are tracked so that they are not treated as existing.
		 * 
		 * @param pEventType the type of the incoming message
		 * @param pMessageBean the message bean
		 * @param pMessageId the JMS message id
		 * @param pMessage the JMS message
		 * @param pCompletedSegments process segments that have been completed
		 * @param pCurrentSegment the process segment which is currently being processed if one has been partially completed
		 * @param pAllIndividualInstances all unprocessed individual process instances
		 * @param pCurrentCollectiveInstances the collective process instances remaining for the current segment
		 * @param pCurrentDeletedCreatorIds creator ids of individual process instances removed while processing the current segment
		 * @exception ProcessException if an error occurred during processing
		 **/
		protected void receiveIndividualEventMessage(String pEventType, Serializable pMessageBean, String pMessageId, Message pMessage,
		        Set pCompletedSegments, ProcessSegmentKey pCurrentSegment, Set pAllIndividualInstances, Set pCurrentCollectiveInstances,
		        Set pCurrentDeletedCreatorIds) throws ProcessException {
				// A null pCompletedSegments marks a first delivery. A non-null one marks a run
				// resumed after a process update.
				if (isLoggingDebug() && isLoggingDebugMessages()) {
						if (pCompletedSegments == null) {
								logDebugMessage("received an individual event message " + pMessageBean + " of type " + pEventType);
						} else {
								logDebugMessage("continuing processing individual event message " + pMessageBean + " of type " + pEventType
										+ "; completed segments: " + pCompletedSegments + "; current segment: " + pCurrentSegment
										+ "; all unprocessed individual instances: " + pAllIndividualInstances);
						} // if
				} // if

				boolean locked = false;
				TransactionManager tm = getNonNullTransactionManager();
				TransactionDemarcation td = new TransactionDemarcation();
				try {
						td.begin(tm, TransactionDemarcation.REQUIRED);

						// locked records whether the read lock is currently held, because it may
						// be released midway.
						locked = acquireProcessesReadLock();
						try {
								// get the registered filters for the given event type
								List filterStatesList = getFilterStates(pEventType, Boolean.TRUE);
								// No segments are registered for this type. Returning here still
								// ends the transaction and releases the lock.
								if (filterStatesList == null) {
										if (isLoggingDebug() && isLoggingDebugMessages())
												logDebugMessage("no process segments registered for type " + pEventType);

										return;
								} // if

								// create the process execution context
								ProcessExecutionContextImpl context = createIndividualExecutionContext(pEventType, pMessageBean, true);
								RepositoryItem subject = context.getSubject();

								// process individual process instances for this subject
								Set allIndividualInstances = pAllIndividualInstances == null ? new HashSet(
										this.getIndividualInstances(subject)) : pAllIndividualInstances;

								if (isLoggingDebug() && isLoggingDebugMessages()) {
										logDebugMessage(allIndividualInstances.size() + " individual instances found for subject " + subject);
										logDebugMessage("going through process segments registered for type " + pEventType + " for subject "
												+ subject);
								} // if

								// The order of filterStatesList must be stable across the restart,
								// because completed segments are identified by index.
								for (int i = 0, numFilterStatesElts = filterStatesList.size(); i < numFilterStatesElts; i++) {
										FilterStates filterStates = (FilterStates) filterStatesList.get(i);
										String processName = filterStates.getProcessName();
										long modificationTime = filterStates.getModificationTime();
										String segmentName = filterStates.getSegmentName();

										Set individualInstances = null;
										Set collectiveInstances = null;
										// Recomputed for each segment from the shared set, which
										// shrinks as earlier segments consume instances.
										boolean haveIndividualInstances = !allIndividualInstances.isEmpty();
										boolean haveCollectiveInstances = true;
										Set deletedCreatorIds = null;

										// if this is a partially processed segment, resume processing with the collective
										// instances and deleted creator ids that were previously found for it
										if (pCompletedSegments != null) {
												// On a resumed run, segments listed as completed are
												// not processed again.
												ProcessSegmentKey segment = new ProcessSegmentKey(processName, segmentName);
												if (pCompletedSegments.contains(segment)) {
														if (isLoggingDebug() && isLoggingDebugProcess(processName))
																logDebugProcess(processName, segmentName,
																		"skipping an already processed segment");
														// already completely processed, continue on to next segment
														continue;
												} // if

												if (segment.equals(pCurrentSegment)) {
														if (isLoggingDebug() && isLoggingDebugProcess(processName))
																logDebugProcess(processName, segmentName,
																		"processing a partially completed segment; current collective instances: "
																				+ pCurrentCollectiveInstances
																				+ "; current deleted creator ids: "
																				+ pCurrentDeletedCreatorIds);
														collectiveInstances = pCurrentCollectiveInstances;
														// An empty set handed over from the interrupted run
														// means the collective instances were all consumed
														// already. Null means they were never fetched.
														if (collectiveInstances != null && collectiveInstances.isEmpty())
																haveCollectiveInstances = false;
														deletedCreatorIds = pCurrentDeletedCreatorIds;
												} // if
										} // if

										if (isLoggingDebug() && isLoggingDebugProcess(processName)) {
												String filterType = !haveIndividualInstances ? "collective"
														: (!haveCollectiveInstances ? "individual" : "all");
												logDebugProcess(processName, segmentName, "checking " + filterType + " filters for type "
														+ pEventType);
										} // if

										// Only filters relevant to the kinds of instances still
										// present are returned.
										Set filters = filterStates.getFilters(haveIndividualInstances, haveCollectiveInstances);
										Iterator filterIter = filters.iterator();
										while (filterIter.hasNext()) {
												Filter filter = (Filter) filterIter.next();
												Filter filterResult = filter.test(context);

												if (isLoggingDebug() && isLoggingDebugProcess(processName))
														logDebugProcess(processName, segmentName, "checking filter " + filter + " - "
																+ (filterResult == Filter.TRUE ? "yes" : (filterResult == Filter.FALSE ? "no"
																		: "maybe")));

												// Any result other than FALSE is treated as
												// possible, and it is retested per instance unless
												// it is exactly TRUE.
												if (filterResult == Filter.FALSE)
														continue;

												Set individualStates;
												if (haveIndividualInstances && (individualStates = filterStates.getIndividualStates(filter)) != null) {

														// individual states found, process individual instances
														if (individualInstances == null) {
																// The first filter with individual states scans
																// every unprocessed instance. Each instance of this
																// segment is removed from the shared set. It is
																// either transitioned, saved in individualInstances
																// when more filters remain, or discarded. Instances
																// of other segments stay for later segments.
																for (Iterator allInstancesIter = allIndividualInstances.iterator(); allInstancesIter
																		.hasNext();) {
																		RepositoryItem instance = (RepositoryItem) allInstancesIter.next();
																		if (ProcessUtils.isRemovedItem(instance)) {
																				allInstancesIter.remove();
																				continue;
																		} // if

																		// determine if the instance is under consideration for this process
																		if (getProcessName(instance).equals(processName)
																				&& getSegmentName(instance).equals(segmentName)) {
																				long modTime = getModificationTime(instance);
																				// Older individual instances are dropped unless
																				// their time is a migration time for the segment.
																				// Collective instances below get no such exception.
																				if (modTime < modificationTime
																						&& !isMigrationTime(processName, segmentName, modTime)) {
																						// individual process instance is older than the known process
																						// modification time and not a migration time - drop it
																						allInstancesIter.remove();
																						continue;
																				} // if

																				// The instance is newer than the in-memory process
																				// definition. The definition is reloaded and
																				// processing restarts from this segment.
																				if (modTime > modificationTime) {
																						// instance modification time is greater than stored modification time,
																						// update the process and start again
																						if (isLoggingDebug() && isLoggingDebugProcess(processName))
																								logDebugProcess(
																										processName,
																										segmentName,
																										"encountered individual process instance "
																												+ instance
																												+ " with modification time "
																												+ modTime
																												+ " which is greater than the last known process modification time; updating process");

																						// release lock when updating process
																						if (locked) {
																								// Drop the read lock before updating the process and
																								// clear the flag, so neither the finally block below
																								// nor a later branch releases it a second time. The
																								// recursive call acquires its own lock.
																								releaseProcessesReadLock();
																								locked = false;
																						} // if

																						boolean updated = updateProcess(processName);
																						if (!updated) {
																								// instance was not updated, log error and remove it
																								if (isLoggingError()) {
																										Object[] args = { instance, processName, segmentName,
																												Long.toString(modTime),
																												Long.toString(modificationTime),
																												getProcessInfoItemType() };

																										logError(ResourceUtils.getMsgResource(
																												"processManagerServiceUnknownModificationTime",
																												"atg.process.ProcessResources",
																												sResourceBundle, args));
																								} // if

																								// When the process could not be updated, only this
																								// instance is dropped, and the scan continues with
																								// the stale definition.
																								allInstancesIter.remove();
																								continue;
																						} // if

																						// create new set of completed segments
																						Set completedSegments = new HashSet();
																						if (pCompletedSegments != null)
																								completedSegments.addAll(pCompletedSegments);
																						for (int j = 0; j < i; j++) {
																								FilterStates fs = (FilterStates) filterStatesList.get(j);
																								ProcessSegmentKey segment = new ProcessSegmentKey(
																										fs.getProcessName(), fs.getSegmentName());
																								completedSegments.add(segment);
																						} // for

																						// create current segment
																						ProcessSegmentKey currentSegment = new ProcessSegmentKey(
																								processName, segmentName);

																						// create new set including all remaining and current individual instances
																						Set indInstances = new HashSet(allIndividualInstances);
																						if (individualInstances != null)
																								indInstances.addAll(individualInstances);

																						// create new set of collective instances
																						Set collInstances = (collectiveInstances == null ? null : new HashSet(
																								collectiveInstances));

																						// process next messages with updated process info
																						receiveIndividualEventMessage(pEventType, pMessageBean,
																								pMessageId, pMessage, completedSegments, currentSegment,
																								indInstances, collInstances, deletedCreatorIds);
																						// The resumed call has done the remaining work for
																						// this message, so this call stops here. Its finally
																						// blocks still end the transaction, and the lock is
																						// already released.
																						return;
																				} // if

																				context.setProcessInstance(instance);
																				String state = getState(instance);
																				if (individualStates.contains(state)
																						&& (filterResult == Filter.TRUE || filterResult.test(context) == Filter.TRUE)) {
																						Transition transition = getProcessIndividualEventTransition(
																								processName, segmentName, state, pEventType);
																						// if the transition is recurring, create a new recurring individual process
																						// instance with
																						// the same state and use that for the state machine context
																						if (transition.isRecurring()) {
																								// A recurring transition works on a clone in the
																								// same state, leaving the original instance in
																								// place.
																								instance = cloneIndividualInstance(instance, true);
																								context.setProcessInstance(instance);
																						} // if

																						// Read the creator id before the transition. If the
																						// transition reports false, the id is recorded so
																						// that individualInstanceExists does not treat that
																						// creator's instance as still existing.
																						String creatorId = getCreatorId(instance);
																						if (!takeIndividualTransition(transition, context, state, null, 0)) {
																								if (deletedCreatorIds == null)
																										deletedCreatorIds = new HashSet();
																								deletedCreatorIds.add(creatorId);
																						} // if

																				} else if (filterIter.hasNext()) {
																						// filter evaluated as TRUE or MAYBE and still has more filters to go down
																						// instance is not terminated - save it in case the instance evaluates to TRUE on
																						// the next filter
																						if (individualInstances == null)
																								individualInstances = new HashSet();
																						individualInstances.add(instance);
																				} // if

																				allInstancesIter.remove();
																		} // if
																} // for
														} else {
																// Later filters only look at the instances saved by
																// an earlier filter. Matched ones are removed, and
																// the rest wait for the next filter.
																for (Iterator instancesIter = individualInstances.iterator(); instancesIter
																		.hasNext();) {
																		RepositoryItem instance = (RepositoryItem) instancesIter.next();
																		context.setProcessInstance(instance);
																		String state = getState(instance);
																		if (individualStates.contains(state)
																				&& (filterResult == Filter.TRUE || filterResult.test(context) == Filter.TRUE)) {
																				Transition transition = getProcessIndividualEventTransition(
																						processName, segmentName, state, pEventType);
																				// if the transition is recurring, create a new recurring individual process instance
																				// with
																				// the same state and use that for the state machine context
																				if (transition.isRecurring()) {
																						instance = cloneIndividualInstance(instance, true);
																						context.setProcessInstance(instance);
																				} // if

																				String creatorId = getCreatorId(instance);
																				if (!takeIndividualTransition(transition, context, state, null, 0)) {
																						if (deletedCreatorIds == null)
																								deletedCreatorIds = new HashSet();
																						deletedCreatorIds.add(creatorId);
																				} // if

																				instancesIter.remove();
																		} // if
																} // for
														} // if

														// Individual processing for this segment ends once
														// no saved instances remain for later filters.
														if (individualInstances == null || individualInstances.isEmpty())
																haveIndividualInstances = false;
												} // if

												// Labelled block so that a null result from
												// findCollectiveInstances can skip the collective
												// loop. collectiveInstances is then left as an empty
												// set.
												collectiveProcessing: {
												Set collectiveStates;
												if (haveCollectiveInstances && (collectiveStates = filterStates.getCollectiveStates(filter)) != null) {

														// collective states found, get collective instances
														if (collectiveInstances == null) {
																// collective instances have not been found yet for this segment - find them
																collectiveInstances = new HashSet();
																RepositoryItem[] instances = findCollectiveInstances(processName, segmentName);

																if (isLoggingDebug() && isLoggingDebugProcess(processName))
																		logDebugProcess(
																				processName,
																				segmentName,
																				(instances == null ? 0 : instances.length)
																						+ " collective instances found for this segment");

																// No collective instances exist, so collective
																// states are skipped for the remaining filters of
																// this segment.
																if (instances == null) {
																		haveCollectiveInstances = false;
																		break collectiveProcessing;
																} // if

																for (int j = 0; j < instances.length; j++)
																		collectiveInstances.add(instances[j]);
														} // if

														// go through all collective instances found for this segment
														for (Iterator instancesIter = collectiveInstances.iterator(); instancesIter
																.hasNext();) {
																RepositoryItem instance = (RepositoryItem) instancesIter.next();
																if (ProcessUtils.isRemovedItem(instance)) {
																		instancesIter.remove();
																		continue;
																} // if

																long modTime = getModificationTime(instance);
																// A collective instance older than the known process
																// is dropped.
																if (modTime < modificationTime) {
																		// collective process instance is older than the known process
																		// modification time - drop it
																		instancesIter.remove();
																		continue;
																} // if

																if (modTime > modificationTime) {
																		// instance modification time is greater than stored modification time
																		// update the process and do everything again
																		if (isLoggingDebug() && isLoggingDebugProcess(processName))
																				logDebugProcess(
																						processName,
																						segmentName,
																						"encountered collective process instance "
																								+ instance
																								+ " with modification time "
																								+ modTime
																								+ " which is greater than the last known process modification time; updating process");

																		// release lock when updating process
																		if (locked) {
																				releaseProcessesReadLock();
																				locked = false;
																		} // if

																		boolean updated = updateProcess(processName);
																		if (!updated) {
																				// instance was not updated, log error and remove it
																				if (isLoggingError()) {
																						Object[] args = { instance, processName, segmentName,
																								Long.toString(modTime),
																								Long.toString(modificationTime),
																								getProcessInfoItemType() };

																						logError(ResourceUtils.getMsgResource(
																								"processManagerServiceUnknownModificationTime",
																								"atg.process.ProcessResources", sResourceBundle, args));
																				} // if

																				instancesIter.remove();
																				continue;
																		} // if

																		// create new set of completed segments
																		Set completedSegments = new HashSet();
																		if (pCompletedSegments != null)
																				completedSegments.addAll(pCompletedSegments);
																		for (int j = 0; j < i; j++) {
																				FilterStates fs = (FilterStates) filterStatesList.get(j);
																				ProcessSegmentKey segment = new ProcessSegmentKey(
																						fs.getProcessName(), fs.getSegmentName());
																				completedSegments.add(segment);
																		} // for

																		// create current segment
																		ProcessSegmentKey currentSegment = new ProcessSegmentKey(
																				processName, segmentName);

																		// create new set including all remaining and current individual instances
																		Set indInstances = new HashSet(allIndividualInstances);
																		if (individualInstances != null)
																				indInstances.addAll(individualInstances);

																		// create new set of collective instances
																		Set collInstances = new HashSet(collectiveInstances);

																		// process next messages with updated process info
																		receiveIndividualEventMessage(pEventType, pMessageBean, pMessageId,
																				pMessage, completedSegments, currentSegment, indInstances,
																				collInstances, deletedCreatorIds);
																		return;
																} // if

																String state = getState(instance);
																if (collectiveStates.contains(state)) {
																		// the collective process instance has a state that is relevant - test the filter
																		if (filterResult != Filter.TRUE) {
																				RepositoryItem testInstance = createTestIndividualInstance(instance,
																						subject);
																				context.setProcessInstance(testInstance);
																				filterResult = filterResult.test(context);
																		} // if

																		if (filterResult == Filter.TRUE) {
																				// the filter result is now TRUE - run the transition and delete the collective
																				// process
																				// instance from the collective instances set
																				Transition transition = getProcessIndividualEventTransition(
																						processName, segmentName, state, pEventType);

																				// if the transition is recurring, don't worry if a version of the individual process
																				// instance
																				// for this subject already exists for that collective process instance creator -
																				// just spawn off
																				// a new individual process instance
																				boolean recurring = transition.isRecurring();
																				// Spawn a new individual instance only when the
																				// transition is recurring, or when the subject has
																				// no individual instance from this collective
																				// creator other than those whose creator ids are in
																				// deletedCreatorIds.
																				if (recurring
																						|| !individualInstanceExists(subject, deletedCreatorIds,
																								instance.getRepositoryId())) {
																						instance = spawnIndividualInstance(instance, subject,
																								recurring);
																						context.setProcessInstance(instance);
																						takeIndividualTransition(transition, context, state, null, 0);
																				} else {
																						if (isLoggingDebug() && isLoggingDebugProcess(processName))
																								logDebugProcess(processName, segmentName,
																										"individual instance with creator " + instance
																												+ " already exists - not spawning off another one");
																				} // if

																				// Remove the instance once the filter is TRUE,
																				// whether or not an instance was spawned, so that
																				// later filters of this segment do not act on it
																				// again.
																				instancesIter.remove();
																		} // if
																} // if
														} // for

														if (collectiveInstances.isEmpty())
																haveCollectiveInstances = false;
												} // if
												} // collectiveProcessing

												// if all individual/collective instances have been processed, no need to test other filters
												if (!haveIndividualInstances && !haveCollectiveInstances) {

														if (isLoggingDebug() && isLoggingDebugProcess(processName))
																logDebugProcess(processName, segmentName,
																		"no unprocessed instances left for this segment");
														break;
												} // if
										} // while
								} // for
						} catch (Throwable e) {
								// Roll back before anything else. ThreadDeath is rethrown
								// unchanged. Other errors are logged, counted against the message
								// when tracked, and rethrown as a ProcessException.
								rollbackCurrentTransaction(tm);
								if (e instanceof ThreadDeath)
										throw (ThreadDeath) e;

								if (isLoggingError()) {
										Object[] args = { pEventType };
										logError(
												ResourceUtils.getMsgResource("processManagerServiceIndividualEventMessageError",
														"atg.process.ProcessResources", sResourceBundle, args), e);
								} // if

								if (trackMessageDeliveryAttempts(pMessage))
										incrementMessageDeliveryAttempts(pMessageId);

								if (e instanceof ProcessException)
										throw (ProcessException) e;
								throw new ProcessException(e);
						} finally {
								// Release only if still held, since a restart may already have
								// released it.
								if (locked)
										releaseProcessesReadLock();
						} // try
				} catch (TransactionDemarcationException e) {
						throw new ProcessException(e);
				} finally {
						try {
								// The transaction is always ended, even on an early return or
								// exception. Failures while ending it are ignored.
								td.end();
						} catch (TransactionDemarcationException e) {
						} // try
				} // try
		} // receiveIndividualEventMessage

		/**
		 * Receive a global event message, recording the operation with the performance monitor.
		 * 
		 * @param pEventType the type of the incoming message
		 * @param pMessageBean the message bean
		 * @param pMessageId the JMS message id
		 * @param pMessage the JMS message
		 * @exception ProcessException if an error occurred during processing
		 **/
		protected void receiveGlobalEventMessage(String pEventType, Serializable pMessageBean, String pMessageId, Message pMessage)
		        throws ProcessException {
				// The operation name comes from the process-type-specific bundle. Ending the
				// operation in the finally block pairs it with the start even when processing
				// throws.
				String opName = mProcessTypeSpecificResourceBundle.getString("performanceMonitorOpGlobalEvents");
				try {
						PerformanceMonitor.startOperation(opName, pEventType);

						// All resume arguments are null, meaning a fresh start with nothing
						// completed.
						receiveGlobalEventMessage(pEventType, pMessageBean, pMessageId, pMessage, null, null, null, null);
				} finally {
						PerformanceMonitor.endOperation(opName, pEventType, this);
				} // try
		} // receiveGlobalEventMessage


  /**
   * Receives process-related DMS messages and turns them into state transitions. Every receive
   * method follows the same pattern: begin a transaction, take the processes read lock, and do the
   * work. On any failure it rolls back, logs, counts a delivery attempt and rethrows as a
   * ProcessException.
   */



  // incoming DMS messages
  
  /**
   * Receives a global event message of the specified type and tries to apply
   * all the relevant filters. If any filters pass, follows every outgoing arc
   * from the state associated with that filter in the appropriate process
   * segment. For individual "move" arcs, creates a PendingIndividualTransition
   * task and registers it with the pending operation thread. For collective
   * "move" arcs, creates a PendingCollectiveTransition task and registers it
   * with the pending operation thread.
   * 
   * Takes an optional set of segments that have already been processed, used
   * when processing of the message is resumed after a process update. Segments
   * in this set are skipped. For the current segment, individual states that
   * were already completed are skipped and only the given collective instances
   * are considered.
   * 
   * If the modification time of a collective instance is later than the known
   * modification time of its process, updates the process and resumes
   * processing of the message from the current segment.
   * 
   * @param pEventType the type of the global event message that was received
   * @param pMessageBean the global event message bean
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pCompletedSegments the set of completed segments (may be null)
   * @param pCurrentSegment the current segment being processed (may be null)
   * @param pCurrentCompletedIndividualStates the current set of completed
   * individual states (may be null)
   * @param pCurrentCollectiveInstances the current set of collective instances
   * that are migrating with the global event message (may be null)
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveGlobalEventMessage (String pEventType, 
                                            Serializable pMessageBean, 
                                            String pMessageId, Message pMessage,
                                            Set pCompletedSegments, 
                                            ProcessSegmentKey pCurrentSegment,
                                            Set pCurrentCompletedIndividualStates,
                                            Set pCurrentCollectiveInstances) 
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages())
    {
        if (pCompletedSegments == null)
          logDebugMessage("received a global event message " + pMessageBean + 
            " of type " + pEventType);
        else
          logDebugMessage("continuing processing global event message " + 
            pMessageBean + " of type " + pEventType + "; completed segments: " +
            pCompletedSegments + "; current segment: " + pCurrentSegment);
    }
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      locked = acquireProcessesReadLock();
      try
      {
        // retrieve the filters for this type of message
        List filterStatesList = getFilterStates(pEventType, Boolean.FALSE);
        if (filterStatesList == null)
        {
          if (isLoggingDebug() && isLoggingDebugMessages())
            logDebugMessage("no process segments registered for type " + 
              pEventType);
          // Returning here still runs the finally block, which releases the read lock and ends the
          // transaction.
          return;
        }
        // create a filter context
        ProcessExecutionContext context = 
          createIndividualExecutionContext(pEventType, pMessageBean, false);
        // iterate over all filter states
        int numFilterStatesElts = filterStatesList.size();
        for (int i = 0; i < numFilterStatesElts; i++)
        {
          FilterStates filterStates = (FilterStates) filterStatesList.get(i);
          String processName = filterStates.getProcessName();
          long modificationTime = filterStates.getModificationTime();
          String segmentName = filterStates.getSegmentName();
          // if recipient of partially-completed global message, retrieve previous results
          Set completedIndividualStates = null, collectiveInstances = null;
          // This turns false once the segment has no collective instances, or all of them have
          // been consumed. After that, the collective states of the remaining filters in this
          // segment are not checked. It is reset for each segment.
          boolean haveCollectiveInstances = true;
          if (pCompletedSegments != null)
          {
            ProcessSegmentKey segment = new ProcessSegmentKey(processName, segmentName);
            if (pCompletedSegments.contains(segment))
            {
              if (isLoggingDebug() && isLoggingDebugProcess(processName))
                logDebugProcess(processName, segmentName, "skipping an already processed segment");
              continue;
            }
            // Only the segment that was interrupted gets the previous individual states and
            // collective instances. Every later segment starts with both set to null.
            if (segment.equals(pCurrentSegment))
            {
              if (isLoggingDebug() && isLoggingDebugProcess(processName))
                logDebugProcess(processName, segmentName, 
                  "processing a partially completed segment; " +
                  "current completed individual states: " + pCurrentCompletedIndividualStates +
                  "; current collective instances: " + pCurrentCollectiveInstances);
              collectiveInstances = pCurrentCollectiveInstances;
              completedIndividualStates = pCurrentCompletedIndividualStates;
            }
          }
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "checking all filters for type " + pEventType);
          // try all filters and handle moves for those that pass
          Set filters = filterStates.getFilters();
          Iterator filterIter = filters.iterator();
          while (filterIter.hasNext())
          {
            Filter filter = (Filter) filterIter.next();
            Filter filterResult = filter.test(context);
            if (isLoggingDebug() && isLoggingDebugProcess(processName))
              logDebugProcess(processName, segmentName, "checking filter " + 
                filter + " - " + ((filterResult == Filter.TRUE) ? "yes" : 
                (filterResult == Filter.FALSE) ? "no" : "maybe"));
            // Only a definite FALSE skips the filter. A "maybe" result still pends individual
            // transitions and passes the result on with them.
            if (filterResult == Filter.FALSE)
              continue;
            // create and pend new individual transtions
            Set individualStates = filterStates.getIndividualStates(filter);
            if (individualStates != null)
            {
              Iterator individualStatesIter = individualStates.iterator();
              while (individualStatesIter.hasNext())
              {
                String state = (String) individualStatesIter.next();
                // When resuming, states already pended for this segment are skipped, so each
                // individual transition is registered once per message.
                if (completedIndividualStates != null && 
                  completedIndividualStates.contains(state))
                  continue;
                Transition transition = 
                  getProcessGlobalEventTransition(processName,
                    segmentName, state, pEventType);
                PendingIndividualTransition individualTransition = 
                  new PendingIndividualTransition(this);
                individualTransition.initialize(pMessageBean,
                  pEventType, processName,
                  segmentName, modificationTime,
                  getServerName().serverName(), state, 
                  transition, filterResult, context);
                registerPendingOperation(individualTransition);
              }
              // These states are recorded only after they have all been pended. They are what a
              // resumed pass uses to skip this filter's individual states.
              if (completedIndividualStates == null)
                completedIndividualStates = new HashSet();
              completedIndividualStates.addAll(individualStates);
            }
            // create and pend new collective transitions
            Set collectiveStates;
            if (haveCollectiveInstances && 
              (collectiveStates = 
                filterStates.getCollectiveStates(filter)) != null)
            {
              // A collective arc needs a definite TRUE. A "maybe" result fails the whole message,
              // because the catch below rolls back, counts a delivery attempt and rethrows.
              if (filterResult != Filter.TRUE)
              {
                Object[] args = { pEventType, segmentName, processName, filter };
                throw new ProcessException 
                  (ResourceUtils.getMsgResource
                    ("processManagerServiceInvalidGlobalEventFilter" ,
                     "atg.process.ProcessResources", sResourceBundle, args));
              }
              // The collective instances are looked up only once per segment and then shared by
              // all of its filters. When resuming, the set that was passed in is used and no
              // lookup is made.
              if (collectiveInstances == null)
              {
                collectiveInstances = new HashSet();
                RepositoryItem[] instances = 
                  findCollectiveInstances(processName, segmentName);
                if (isLoggingDebug() && isLoggingDebugProcess(processName))
                  logDebugProcess(processName, segmentName, 
                    ((instances == null) ? 0 : instances.length) + 
                    " collective instances found " + "for this segment");
                // When no instances are found, collectiveInstances is left as an empty set and not
                // null, but the flag stops any further collective checks for this segment.
                if (instances == null)
                {
                  haveCollectiveInstances = false;
                  continue;
                }
                for (int j = 0; j < instances.length; j++)
                  collectiveInstances.add(instances[j]);
              }
              Iterator instancesIter = collectiveInstances.iterator();
              while (instancesIter.hasNext())
              {
                RepositoryItem instance = (RepositoryItem) instancesIter.next();
                // Removed items are dropped from the shared set so that later filters do not see
                // them.
                if (ProcessUtils.isRemovedItem(instance))
                  instancesIter.remove();
                else
                {
                  // compare modification times of process and collective tasks
                  long modTime = getModificationTime(instance);
                  // An instance older than the in-memory process is skipped and dropped. Only an
                  // instance whose time equals the process modification time can go on to be
                  // transitioned.
                  if (modTime < modificationTime)
                    instancesIter.remove();
                  // the instance is newer than the in-memory process: update the
                  // process and resume processing of this message
                  else if (modTime > modificationTime)
                  {
                    if (isLoggingDebug() && isLoggingDebugProcess(processName))
                      logDebugProcess(processName, segmentName, 
                        "encountered collective process instance " + instance + 
                        " with modification time " + modTime + 
                        " which is greater than the last known " +
                        "process modification time; updating process");
                    // The read lock is given up before updateProcess is called. Clearing the flag
                    // keeps the finally block from releasing it a second time, both when the
                    // update succeeds and when it fails.
                    if (locked)
                    {
                      releaseProcessesReadLock();
                      locked = false;
                    }
                    boolean updated = updateProcess(processName);
                    if (!updated)
                    {
                      if (isLoggingError())
                      {
                        Object[] args = { instance, processName, segmentName, 
                          Long.toString(modTime), Long.toString(modificationTime), 
                          getProcessInfoItemType() };
                        logError(ResourceUtils.getMsgResource
                          ("processManagerServiceUnknownModificationTime" ,
                           "atg.process.ProcessResources", sResourceBundle, args));
                      }
                      // The process could not be updated, so this instance is dropped for this
                      // message instead of being transitioned against an out-of-date definition.
                      // Processing of the other instances goes on.
                      instancesIter.remove();
                    }
                    else
                    {
                      // A resumed pass skips every segment before index i by key, plus any that an
                      // earlier pass already finished. For example, resuming at i = 2 marks
                      // filterStatesList entries 0 and 1 as completed, along with those already in
                      // pCompletedSegments.
                      Set completedSegments = new HashSet();
                      if (pCompletedSegments != null) 
                        completedSegments.addAll(pCompletedSegments);
                      for (int j = 0; j < i; j++)
                      {
                        FilterStates fs = (FilterStates) filterStatesList.get(j);
                        ProcessSegmentKey segment =
                          new ProcessSegmentKey(fs.getProcessName(),
                            fs.getSegmentName());
                        completedSegments.add(segment);
                      }
                      ProcessSegmentKey currentSegment =
                          new ProcessSegmentKey(processName, segmentName);
                      // A copy is passed on. The resumed pass removes entries as it goes, and the
                      // instances already handled or dropped in this pass have already been
                      // removed from collectiveInstances. The instance that triggered the update
                      // is still in the set, so it is looked at again.
                      Set collInstances = new HashSet(collectiveInstances);
                      // completedIndividualStates holds the individual states of the filters
                      // already handled in this segment, so those transitions are not pended
                      // twice. The recursive call begins its own demarcation and takes its own
                      // lock.
                      receiveGlobalEventMessage(pEventType, pMessageBean, pMessageId, pMessage,
                        completedSegments, currentSegment, completedIndividualStates, collInstances);
                      // The rest of the message is handled by the resumed pass, so nothing more
                      // may be done here.
                      return;
                    }
                  }
                  else
                  {
                    // An instance whose state is not one of this filter's collective states stays
                    // in the set, so a later filter in the same segment can still move it.
                    String state = getState(instance);
                    if (collectiveStates.contains(state))
                    {
                      // transition collective instance to new state
                      Transition transition = 
                        getProcessGlobalEventTransition(processName, segmentName, state, pEventType);
                      boolean recurring = transition.isRecurring();
                      // For a recurring arc, the transition and the pending task work on the clone
                      // and not on the instance that was found.
                      if (recurring)
                        instance = cloneCollectiveInstance(instance);
                      ProcessExecutionContext collectiveContext = 
                        createCollectiveExecutionContext(instance, context);
                      CollectiveTransitionInfo ct = 
                        takeCollectiveTransition(transition, collectiveContext, state, null, 0);
                      // A null result means there is nothing to pend. The instance is still
                      // removed from the set, so no other filter in this segment moves it.
                      if (ct != null)
                      {
                        PendingCollectiveTransition collectiveTransition =
                          new PendingCollectiveTransition(this);
                        collectiveTransition.initialize(pMessageBean, pEventType, processName,
                          segmentName, modificationTime, getServerName().serverName(),
                          ct.getState(), ct.getTransition(), instance, context,
                          ct.getInitialStep(), ct.getInitialCount());
                        registerPendingOperation(collectiveTransition);
                      }
                      instancesIter.remove();
                    }
                  }
                }
              }
              // Once every instance has been consumed or dropped, the collective lookups for the
              // remaining filters of this segment are skipped.
              if (collectiveInstances.isEmpty())
                haveCollectiveInstances = false;
            }
          }  
        }
      }
      catch (Throwable t)
      {
        // The rollback comes first, so nothing done for this message is committed, whatever the
        // type of the error.
        rollbackCurrentTransaction(tm);
        // ThreadDeath is rethrown at once, without logging, counting a delivery attempt or
        // wrapping.
        if (t instanceof ThreadDeath)
          throw (ThreadDeath) t;
        if (isLoggingError())
        {
          Object[] args = { pEventType };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceGlobalEventMessageError",
             "atg.process.ProcessResources", sResourceBundle, args), t);
        }
        // The delivery attempt is counted only for messages that are tracked, and only after the
        // rollback.
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if (t instanceof ProcessException)
          throw (ProcessException) t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      // The lock is released only if it is still held. The update path may already have released
      // it.
      if (locked)
        releaseProcessesReadLock();
      try
      {
        // A failure to end the demarcation is swallowed, so it cannot hide the exception already
        // on its way out.
        td.end();
      }
      catch (TransactionDemarcationException tde) { }
    }
  } 
  
  /**
   * Receives an individual timer message and tries to follow the timer arc
   * identified by the process, segment, state, and schedule in the message bean.
   * If the arc is recurring, clones the individual process task associated
   * with this timer and sends off a new version of the same timer message.
   * Takes the transition for the process task.
   * 
   * @param pMessageBean the individual timer message bean that was received
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pDeliveryTime the time at which the message was delivered
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveIndividualTimerMessage (InstanceTimerMessage pMessageBean,
                                                String pMessageId, Message pMessage,
                                                long pDeliveryTime) 
    throws ProcessException
  {
    String processName = pMessageBean.getProcessName();
    String segmentName = pMessageBean.getSegmentName();
    Schedule schedule = pMessageBean.getSchedule();
    
    if (isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, segmentName, 
        "received an individual timer message " + pMessageBean +
        " delivered on " + 
        DateDoodads.dateTimeString(new Date(pDeliveryTime)));
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      locked = acquireProcessesReadLock();
      try
      {
        // ensure the process is still running
        if (getProcessStatus(processName, false) != RUNNING)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "process is not running, ignoring individual timer message"); 
          return;
        }
        
        RepositoryItem instance = getIndividualInstance(pMessageBean.getProcessInstanceId());
        if (instance == null)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "instance " + pMessageBean.getProcessInstanceId() + 
              " no longer exists");
          return;
        }
        
        String state = getState(instance);
        // A stale timer, left over after the instance has moved on to another state, is ignored
        // without error, so the message is not failed or retried.
        if (!pMessageBean.getState().equals(state))
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, "instance " + 
              pMessageBean.getProcessInstanceId() + " has moved on to state " + state);
          return;
        }
        
        // find the transition
        Transition transition = getProcessScheduleTransition(pMessageBean);
        
        // perform transition
        if (transition.isRecurring())
        {
          // run the transition on a clone of the instance
          instance = cloneIndividualInstance(instance, true);
          ProcessExecutionContext context = 
            createIndividualExecutionContext(instance, "atg.dss.IndividualTimer", pMessageBean);
          takeIndividualTransition(transition, context, state, schedule, 0);
          
          // send the message for the next timer interval
          sendIndividualTimerMessage(pMessageBean, pDeliveryTime);
        }
        else
        {
          // make appropriate changes when transition is taken
          ProcessExecutionContext context = 
            createIndividualExecutionContext(instance, "atg.dss.IndividualTimer", pMessageBean);
          takeIndividualTransition(transition, context, state, schedule, 0);
        }
      }
      catch (Throwable t)
      {
        rollbackCurrentTransaction(tm);
        if (t instanceof ThreadDeath)
          throw (ThreadDeath) t;
        if (isLoggingError())
        {
          Object[] args = { pMessageBean.toString() };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceIndividualTimerMessageError",
            "atg.process.ProcessResources", sResourceBundle, args), t);
        }
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if (t instanceof ProcessException)
          throw (ProcessException) t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      if (locked)
        releaseProcessesReadLock();
      try
      {
        td.end();
      }
      catch (TransactionDemarcationException tde) { }
    }
  }
  
  /**
   * Receives a collective timer message and tries to follow the timer arc
   * identified by the process, segment, state, and schedule in the message bean.
   * Can be sent due to expiration of a collective timer interval or due to
   * the start of a segment. If the arc is recurring, clones the collective
   * process task associated with this timer and sends off a new version of the
   * same timer message. If the transition is taken, creates a
   * PendingCollectiveTransition task and registers it with the pending
   * operation thread.
   * 
   * @param pMessageBean the collective timer message bean that was received
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pDeliveryTime the time at which the message was delivered
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveCollectiveTimerMessage (InstanceTimerMessage pMessageBean,
                                                String pMessageId, Message pMessage,
                                                long pDeliveryTime) 
    throws ProcessException
  {
    String processName = pMessageBean.getProcessName();
    String segmentName = pMessageBean.getSegmentName();
    Schedule schedule = pMessageBean.getSchedule();
    
    // indicates that this timer message starts the segment
    boolean segmentStart = pMessageBean.isSegmentStart();
    if (isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, segmentName, 
        "received a collective timer message " + pMessageBean +
        " delivered on " + 
        DateDoodads.dateTimeString(new Date(pDeliveryTime)));
    
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // A segment-start message is handled without the processes read lock. Because locked then
      // stays false, the finally block does not release a lock that was never taken.
      if (!segmentStart)
        locked = acquireProcessesReadLock();
      try
      {
        // ensure the process is still running
        if (getProcessStatus(processName, false) != RUNNING)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "process is not running, ignoring collective timer message"); 
          return;
        }
        
        // ensure instance still exits and is unchanged
        RepositoryItem instance = getCollectiveInstance(pMessageBean.getProcessInstanceId());
        if (instance == null)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "instance " + pMessageBean.getProcessInstanceId() + 
              " no longer exists");
          return;
        }
        String state = getState(instance);
        if (!pMessageBean.getState().equals(state))
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName, 
              "instance " + pMessageBean.getProcessInstanceId() + 
              " has moved on to state " + state);
          return;
        }
        
        if (segmentStart && isLoggingDebug() && isLoggingDebugUpdates())
          logDebugUpdate("starting segment \"" + segmentName + "\" in process " + processName);
        
        // find transition
        Transition transition = getProcessScheduleTransition(pMessageBean);
        boolean recurring = transition.isRecurring();
        if (recurring)
          instance = cloneCollectiveInstance(instance);
        
        // perform transition
        String eventType = "atg.dss.CollectiveTimer";
        ProcessExecutionContextImpl context =
          createCollectiveExecutionContext(instance, eventType, pMessageBean);
        PendingCollectiveTransition collectiveTransition = null;
        CollectiveTransitionInfo ct = 
          takeCollectiveTransition(transition, context, state, schedule, 0);
        if (ct != null)
        {
          collectiveTransition = new PendingCollectiveTransition(this);
          // Here the modification time comes from the process itself, not from a FilterStates
          // entry as it does for global events.
          long modificationTime = getModificationTime(processName);
          // The context is switched to individual mode with no process instance before the pending
          // transition is built from it.
          context.setIndividual(true);
          context.setProcessInstance(null);
          collectiveTransition.initialize(pMessageBean, eventType, processName, segmentName, 
            modificationTime, getServerName().serverName(), ct.getState(), 
            ct.getTransition(), instance, context, ct.getInitialStep(), ct.getInitialCount());
        }
        
        // send the message for the next timer interval
        if (recurring)
          sendCollectiveTimerMessage(pMessageBean, pDeliveryTime);
        
        // register new transition
        if (collectiveTransition != null)
          registerPendingOperation(collectiveTransition);
      }
      catch (Throwable t)
      {
        rollbackCurrentTransaction(tm);
        if (t instanceof ThreadDeath)
          throw (ThreadDeath) t;
        if (isLoggingError())
        {
          Object[] args = { pMessageBean.toString() };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceCollectiveTimerMessageError",
             "atg.process.ProcessResources", sResourceBundle, args), t);
        }
        t.printStackTrace();
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if (t instanceof ProcessException)
          throw (ProcessException) t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      if (locked)
        releaseProcessesReadLock();
      try
      {
        td.end();
      }
      catch (TransactionDemarcationException tde) { }
    }
    // This runs only when the method gets past the finally block without an exception. It is never
    // reached after an early return or a failure.
    if (segmentStart && isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("segment \"" + segmentName + "\" in process " + processName + 
                     " is now running");
  }
  
  /**
   * Receives a batch timer message and tries to follow the timer arc
   * identified by the process, segment, state, and schedule in the message bean.
   * Only the process instance ids contained in the bean are used to determine
   * which tasks to modify, and only those still in the original state are
   * modified. If the arc is recurring, clones the batch and sends off a new
   * version of the same timer message. Takes the transition for the batch.
   * 
   * @param pMessageBean the batch timer message bean that was received
   * @param pMessageId the id of the message being processed
   * @param pMessage the message being processed
   * @param pDeliveryTime the time at which the message was delivered
   * @exception ProcessException thrown if there is an error during processing
   */
  protected void receiveBatchTimerMessage (BatchTimerMessage pMessageBean, String pMessageId, 
    Message pMessage, long pDeliveryTime) throws ProcessException
  {
    String processName = pMessageBean.getProcessName();
    String segmentName = pMessageBean.getSegmentName();
    Schedule schedule = pMessageBean.getSchedule();
    
    if (isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, segmentName, "received a batch timer message " + pMessageBean +
        " delivered on " + DateDoodads.dateTimeString(new Date(pDeliveryTime)));
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      locked = acquireProcessesReadLock();
      try
      {
        // ensure the process is still running
        if (getProcessStatus(processName, false) != RUNNING)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName,
              "process is not running, ignoring batch timer message"); 
          return;
        }
        
        // ensure instances still exist and are unchanged
        String state = pMessageBean.getState();
        String[] batchIds = pMessageBean.getProcessInstanceIds();
        // Only the batch instances still in the message's state are returned. A null result means
        // none are left, and the message is then ignored without error.
        RepositoryItem[] batch = findIndividualInstances(batchIds, state);
        if (batch == null)
        {
          if (isLoggingDebug() && isLoggingDebugProcess(processName))
            logDebugProcess(processName, segmentName,
              "no instances in the process instance batch left in state " + state);
          return;
        }
        
        // find transition
        Transition transition = getProcessScheduleTransition(pMessageBean);
        
        // perform state transition
        if (transition.isRecurring())
        {
          // For a recurring arc, the transition is taken by the clones, and the found instances
          // keep their state for the next interval.
          batch = cloneBatch(batch, true);
          ProcessExecutionContext[] contexts = createIndividualExecutionContexts
            (batch, "atg.dss.BatchTimer", pMessageBean);
          takeBatchTransition(transition, contexts, state, schedule, 0);
          // The next batch timer message is sent only if takeBatchTransition completed without
          // throwing.
          sendBatchTimerMessage(pMessageBean, pDeliveryTime);
        }
        else
        {
          ProcessExecutionContext[] contexts = 
            createIndividualExecutionContexts(batch, "atg.dss.BatchTimer", pMessageBean);
          takeBatchTransition(transition, contexts, state, schedule, 0);
        }
      }
      catch (Throwable t)
      {
        rollbackCurrentTransaction(tm);
        if (t instanceof ThreadDeath)
          throw (ThreadDeath)t;
        if (isLoggingError())
        {
          Object[] args = { pMessageBean.toString() };
          logError(ResourceUtils.getMsgResource
            ("processManagerServiceBatchTimerMessageError", "atg.process.ProcessResources", 
             sResourceBundle, args), t);
        }
        if (trackMessageDeliveryAttempts(pMessage))
          incrementMessageDeliveryAttempts(pMessageId);
        if(t instanceof ProcessException)
          throw (ProcessException)t;
        throw new ProcessException(t);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      throw new ProcessException(tde);
    }
    finally
    {
      if (locked)
        releaseProcessesReadLock();
      try
      {
        td.end();
      }
      catch(TransactionDemarcationException tde) { }
    }
  }

  /**
   * The ProcessManagerService component runs a state machine for executing
   * processes defined using the process definition language (PDL).
   */


  //---------------------------------------------------------------------------
  // Reacting to messages
  //---------------------------------------------------------------------------  

  //-------------------------------------
  /**
   * Handle a process update message.
   **/
  protected void receiveProcessUpdateMessage
  (ProcessUpdateMessage pMessageBean) throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages())
      logDebugMessage("received a process update message " + pMessageBean);
    String processName = pMessageBean.getProcessName();
    if (pMessageBean.isTemplate())
      updateTemplateIndividual(processName, true);
    else
      updateProcessIndividual(processName, true);
  }

  //-------------------------------------
  /**
   * Handle a migration update message.
   **/
  protected void receiveMigrationUpdateMessage
  (String pEventType, MigrationUpdateMessage pMessageBean)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages()) {
      logDebugMessage("received a migration update message " + pMessageBean +
		      " of type " + pEventType);
    }
    String migrationInfoId = pMessageBean.getMigrationInfoId();
    String processName = pMessageBean.getProcessName();
    List segmentNames = pMessageBean.getSegmentNames();
    long modificationTime = pMessageBean.getModificationTime();
    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // The lock is taken inside the transaction, and the flag records whether it was acquired so
      // the finally block releases only a lock actually held.
      locked = acquireProcessesWriteLock();
      // The existence check runs under the write lock, so a concurrent delete cannot slip in
      // between this check and the update below.
      int status = getProcessStatus(processName, false);
      // If the process doesn't exist at this point, it means that it has
      // been deleted between the time the message was posted and the time we
      // actually got to it, so we're not going to do anything.
      if (status == UNREGISTERED) {
	if (isLoggingDebug() && isLoggingDebugMessages())
	  logDebugMessage("process " + processName + " does not exist, " +
			  "ignoring migration update");
	return;
      }
      ProcessInfo processInfo = getProcessInfo(processName);
      // Only a delete event removes migration info. Every other event type is handled as an
      // update. pEventType must be non-null.
      if (pEventType.equals("atg.dss.MigrationDelete")) {
	removeMigrationInfo(processInfo, modificationTime, segmentNames,
			    migrationInfoId);
	if (isLoggingDebug() && isLoggingDebugMessages()) {
	  logDebugMessage("removed migration info for modification time " +
			  modificationTime + " in segments " + segmentNames +
			  " of process " + processName);
	}
	return;
      }
      // If the migration info item no longer exists, nothing is changed and the message is only
      // logged.
      RepositoryItem migrationInfo = getMigrationInfoItem(migrationInfoId);
      if (migrationInfo != null) {
	int migrationStatus = getMigrationStatus(migrationInfo);
	updateMigrationInfo(processInfo, modificationTime, segmentNames,
			    migrationStatus);
	if (isLoggingDebug() && isLoggingDebugMessages()) {
	  logDebugMessage("updated migration info for modification time " +
			  modificationTime + " in segments " + segmentNames +
			  " of process " +  processName);
	}
	return;
      }
      if (isLoggingDebug() && isLoggingDebugMessages()) {
	logDebugMessage("migration info item with id " + migrationInfoId +
			" does not exist, ignoring migration update");
      }
    }
    catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    }
    finally {
      // The lock is released before the transaction ends, the reverse of the order in which they
      // were acquired.
      if (locked) {
	releaseProcessesWriteLock();
      }
      try {
	// A failure to end the transaction is dropped, so it neither replaces an exception already
	// propagating nor turns an early return into an error.
	td.end();
      }
      catch (TransactionDemarcationException e) {}
    }
  }

  //-------------------------------------
  /**
   * Handle a disable process message: the stored process definition
   * is marked as disabled and written back to the registry.
   **/
  protected void receiveDisableProcessMessage
  (DisableProcessMessage pMessageBean)
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugMessages()) {
      logDebugMessage("received a disable process message " + pMessageBean);
    }

    String processName = pMessageBean.getProcessName();

    // Retrieve the process definition document.
    Translator domTranslator = new DocumentTranslator() {
      public static final String CLASS_VERSION =
	"$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

      public Object fromDocument(Document pDocument, Object pContext) {
	return pDocument;
      }
      public void toDocument(Object pObject, Document pDocument,
			     Object pContext) {
      }
    };

    Document dom = null;
    try {
      dom = (Document) mProcessRegistry.getItem(processName, null,
						domTranslator);
    }
    catch (RegistryException e) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceCantReadProcess",
				  "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    // The process must exist.
    if (dom == null) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceUnknownProcess",
				  "atg.process.ProcessResources", sResourceBundle, args));
    }

    // Set the enabled attribute of the process definition to false
    Element processElement = dom.getDocumentElement();
    // The definition is stamped as disabled by the system, with the modification time in epoch
    // milliseconds, for example "1700000000000".
    processElement.setAttribute("enabled", "false");
    processElement.setAttribute("last-modified-by", "system");
    processElement.setAttribute("modified-by-server", "true");
    processElement.setAttribute("modification-time",
				Long.toString(System.currentTimeMillis()));

    // Write the process definition out.
    DocumentFormatter formatter = sXMLToolsFactory.createDocumentFormatter();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    byte[] pdl = null;
    try {
      // Serialising to bytes before the registry write means a formatting failure throws before
      // the stored definition is touched.
      formatter.formatToXML(dom, stream, "UTF-8", false, true,
			    2, null,
			    "dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd");
      pdl = stream.toByteArray();
    }
    catch (Exception e) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceCantWriteProcess",
				  "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    finally {
      try {
	// Closing a ByteArrayOutputStream has no effect, and the empty catch only satisfies the
	// checked IOException.
	stream.close();
      }
      catch (IOException e) {}
    }
    try {
      mProcessRegistry.putItem(processName, pdl);
    }
    catch (RegistryException e) {
      Object[] args = { processName };
      throw new ProcessException(ResourceUtils.getMsgResource
				 ("processManagerServiceCantWriteProcess",
				  "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    // Reached only after the registry write succeeded, because every failure above throws first.
    updateProcess(processName);
  }

  //---------------------------------------------------------------------------
  // State machines
  //---------------------------------------------------------------------------


  //-------------------------------------
  /**
   * Take a transition for an individual process instance.
   * States are set and actions executed as they are encountered.
   * If the target state of the transition is an intermediate state,
   * then the state machine looks for the first transition of that
   * intermediate state with a matching condition.
   * If the target state is a waiting state, then
   * timer messages are posted for the waiting states' schedules.
   * If no transition with a matching condition can be found, the process
   * instance is deleted unless it is to be retained after stop.
   * 
   * @return Whether process instance still exists.
   **/
  boolean takeIndividualTransition
  (Transition pTransition, 
   ProcessExecutionContext pIndividualContext,
   String pOriginatingStateId,
   Schedule pOriginatingSchedule,
   int pNumIntermediateStates)
    throws ProcessException
  {
    RepositoryItem instance =
      pIndividualContext.getProcessInstance();
    String type = getIndividualInstanceType();

    // Check for an infinite loop
    // FIXME This is just an absolute value-based check; we could actually
    // look for a cycle.
    if (pNumIntermediateStates > getMaxConsecutiveIntermediateStates()) {
      // pNumIntermediateStates grows by one per recursive hop through an intermediate state, and
      // the test is strictly greater. With a maximum of 10, a call made with 10 proceeds and one
      // made with 11 throws.
      Integer max = new Integer(getMaxConsecutiveIntermediateStates());
      Object key = pTransition.getTargetState().getId();
      Object[] args = { key, getSegmentName(instance),
			getProcessName(instance), max };
      throw new InfiniteLoopException
	(ResourceUtils.getMsgResource
	 ("processManagerServiceIndividualInfiniteLoop",
	  "atg.process.ProcessResources", sResourceBundle, args));
    }

    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
      logDebugProcess(instance,
		      "process instance " + instance +
		      " taking individual transition " + pTransition.getId() +
		      " to state " + pTransition.getTargetState().getId());
    }
    try {
      // The start and end calls build the same operation name and key (process, segment and target
      // state id joined by "__"), so they pair up even when the body throws or returns early.
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.startOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpIndividualTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId());
      }

      // Execute this transitions actions.
      int numActions = pTransition.getNumTransitionActions();
      for (int i = 0; i < numActions; i++) {
	TransitionAction taction = pTransition.getTransitionAction(i);

	// This action does not get executed unless its filter passes.
	Filter filter = taction.getFilter();
	// The identity test against Filter.TRUE avoids evaluating constant-true filters. The action
	// runs only when test returns exactly Filter.TRUE; FALSE or an undecided result both skip it.
	if ((filter == Filter.TRUE) || (filter.test(pIndividualContext)
					== Filter.TRUE)) {
	  // A false result means the action stopped the instance. The remaining actions are skipped
	  // and the target state is never written.
	  if (!executeAction(taction,
			     pIndividualContext,
			     pOriginatingStateId,
			     pOriginatingSchedule,
			     type)) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "action " + taction.getAction() +
			      " stopped process instance " + instance +
			      "; exiting");
	    }
	    return false;
	  }
	}
      }

      // If the process instance has been removed, exit.
      if (ProcessUtils.isRemovedItem(instance)) {
	return false;
      }

      // Set the state.
      State nextState = pTransition.getTargetState();
      String stateId = nextState.getId();
      // The state is written only after every action has run, so a stop or a removal leaves the
      // instance in its previous state.
      setState(instance, type, stateId);

      // If it was an intermediate state, look for next transition.
      if (nextState instanceof IntermediateState) {
	if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	  logDebugProcess(instance,
			  "process instance " + instance +
			  " reached intermediate target state " + stateId);
	}
	IntermediateState state = (IntermediateState)nextState;
	int numTransitions = state.getNumTransitions();
	// Guards are tried in declaration order and the first returning TRUE wins. The recursive
	// result is returned unchanged, so the outcome reflects the final state reached.
	for (int i = 0; i < numTransitions; i++) {
	  Transition transition = state.getTransition(i);
	  Filter filter = transition.getGuardCondition();
	  if ((filter == Filter.TRUE) || (filter.test(pIndividualContext)
					  == Filter.TRUE)) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "process instance " + instance +
			      " taking transition " + transition.getId() +
			      " with filter " + filter);
	    }
	    return takeIndividualTransition (transition, 
					     pIndividualContext,
					     pOriginatingStateId,
					     pOriginatingSchedule,
					     pNumIntermediateStates+1);
	  }
	}
	// If we get to here, delete the process unless
	// we're supposed to keep it around.
	String processName = getProcessName(instance);
	String segmentName = getSegmentName(instance);
	boolean retainAfterStop = getRetainAfterStop(processName, segmentName);
	if (isLoggingDebug() && isLoggingDebugProcess(processName)) {
	  logDebugProcess(processName, segmentName,
			  "no matching transition found - " +
			  (retainAfterStop ? "retaining" : "deleting") +
			  " process instance " + instance);
	}
	// A retained instance stays in the intermediate state with no outgoing transition taken, and
	// true is returned because it still exists.
	if (!retainAfterStop) {
	  deleteIndividualInstance(instance);
	  return false;
	}
	return true;
      }
      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	logDebugProcess(instance,
			"process instance " + instance +
			" reached waiting target state " + stateId);
      }
      // Otherwise it's a wait state; check to see whether there are any
      // schedules that we need to send timer messages for.
      WaitingState state = (WaitingState)nextState;
      Set schedules = state.getSchedules();
      // A null schedule set means the waiting state posts no timer messages.
      if (schedules != null) {
	String instanceId = instance.getRepositoryId();
	String processName = getProcessName(instance);
	String segmentName = getSegmentName(instance);
	Iterator schedulesIter = schedules.iterator();
	while (schedulesIter.hasNext()) {
	  Schedule schedule = (Schedule)schedulesIter.next();
	  sendIndividualTimerMessage(instanceId, processName, segmentName,
				     stateId, schedule, -1L);
	}
      }
      // The retry count is reset only on reaching a waiting state, never on passing through an
      // intermediate one.
      setNumTransitionRetries(instance, type, 0);
      return true;
    }
    finally {
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.endOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpIndividualTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId(), this);
      }
    }
  }

  //-------------------------------------
  /**
   * Take a transition for a collective process instance.
   * Actions are executed collectively until an individual-only action,
   * or a filter that can't be evaluated collectively, is reached.
   * If the target state of the transition is an
   * intermediate state,
   * then the state machine looks for the first transition of that
   * intermediate state with a matching condition and recursively calls
   * the collective state machine.
   * If the target state is a waiting state, then
   * collective timer messages are posted for the waiting state's
   * schedules.
   * 
   * @return If the process changes to an individual processing state, the
   * object will contain the next state to transition to, and the next
   * action to perform, and whether it is a filter or an action that
   * triggered the change. Otherwise, it is null.
   **/
  CollectiveTransitionInfo takeCollectiveTransition
  (Transition pTransition, ProcessExecutionContext pCollectiveContext,
   String pOriginatingStateId, Schedule pOriginatingSchedule,
   int pNumIntermediateStates)
    throws ProcessException
  {
    RepositoryItem instance = pCollectiveContext.getProcessInstance();
    String type = getCollectiveInstanceType();
    // Read before any setState in this call, so it is the state the transition started from. Every
    // fallback to individual processing derives its parked state from this id and the transition.
    String sourceStateId = getState(instance);

    // Check for an infinite loop
    // FIXME This is just an absolute value-based check; we could actually
    // look for a cycle.
    if (pNumIntermediateStates > getMaxConsecutiveIntermediateStates()) {
      Integer max = new Integer(getMaxConsecutiveIntermediateStates());
      Object key = pTransition.getTargetState().getId();
      Object[] args = { key, getSegmentName(instance),
			getProcessName(instance), max };
      throw new InfiniteLoopException
	(ResourceUtils.getMsgResource
	 ("processManagerServiceCollectiveInfiniteLoop",
	  "atg.process.ProcessResources", sResourceBundle, args));
    }

    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
      logDebugProcess(instance,
		      "process instance " + instance +
		      " taking collective transition " + pTransition.getId() +
		      " to state " + pTransition.getTargetState().getId());
    }
    try {
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.startOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpCollectiveTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId());
      }

      // Execute this transition's actions.
      int numActions = pTransition.getNumTransitionActions();
      if (numActions > 0) {
	for (int i = 0; i < numActions; i++) {
	  TransitionAction taction = pTransition.getTransitionAction(i);
	  Action action = taction.getAction();
	  String actionName = taction.getActionName();
	  int executionPolicy = getActionExecutionPolicy(actionName);
	  // Individual-only actions abort collective execution
	  if (executionPolicy == 0) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "action " + action +
			      " is individual, aborting collective execution" +
			      " for process instance " + instance);
	    }
	    // The instance is parked in a state derived from the source state and this transition. The
	    // returned info carries the action index i so individual processing can resume at this
	    // action; actions before i have already run collectively.
	    String transitionStateId =
	      getProcessTransitionStateId(sourceStateId, pTransition);
	    setState(instance, type, transitionStateId);
	    return new CollectiveTransitionInfo(pTransition,
						transitionStateId,
						STEP_ACTIONS_1,
						i);
	  }
	  // If the action has a filter, test the filter on the current
	  // collective state of the process. If not satisfied, move on.
	  // If can't evaluate, forge target state of the transition 
	  // and exit.
	  Filter filter = taction.getFilter();
	  if (filter != Filter.TRUE) {
	    // The filter is three-valued here. FALSE skips only this action, TRUE runs it, and any
	    // other result means it cannot be decided without an individual instance, which ends
	    // collective execution at index i.
	    Filter filterResult = filter.test(pCollectiveContext);
	    if (filterResult == Filter.FALSE) {
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of action " + action +
				" is not satisfied for process instance " +
				instance + ", skipping action");
	      }
	      continue;
	    }
	    else if (filterResult != Filter.TRUE) {
	      // FIXME Should forge target state here ?
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of action " + action +
				" can't be evaluated without an individual " +
				"instance, aborting collective execution for " +
				"process instance " + instance);
	      }
	      String transitionStateId =
		getProcessTransitionStateId(sourceStateId, pTransition);
	      setState(instance, type, transitionStateId);
	      return new CollectiveTransitionInfo(pTransition,
						  transitionStateId,
						  STEP_ACTIONS_1,
						  i);
	    }
	  }
	  if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	    logDebugProcess(instance,
			    "executing action " + action +
			    " on process instance " + instance + " collectively");
	  }
	  // A stopped instance returns null, which is the same value returned after reaching a waiting
	  // state or deleting the instance. Callers can't tell these outcomes apart by the return
	  // value.
	  if (!executeAction(taction,
			     pCollectiveContext,
			     pOriginatingStateId,
			     pOriginatingSchedule,
			     type)) {
	    if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	      logDebugProcess(instance,
			      "action " + action +
			      " stopped process instance " + instance + "; exiting");
	    }
	    return null;
	  }
	}
      }

      // Find the target state.
      State nextState = pTransition.getTargetState();
      String stateId = nextState.getId();

      // If it was an intermediate state, look for the next valid transition.
      if (nextState instanceof IntermediateState) {
	if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	  logDebugProcess(instance,
			  "process instance " + instance +
			  " reached intermediate target state " + stateId);
	}
	IntermediateState state = (IntermediateState)nextState;
	int numTransitions = state.getNumTransitions();
	for (int i = 0; i < numTransitions; i++) {
	  Transition transition = state.getTransition(i);

	  Filter filter = transition.getGuardCondition();
	  // If the transition has a filter, test the filter on the current
	  // collective state of the process. If not satisfied, move on.
	  // If can't evaluate, forge target state of the transition 
	  // and exit.
	  if (filter != Filter.TRUE) {
	    // Same three-valued rule for guards. FALSE tries the next transition, and an undecidable
	    // result stops collective execution with i indexing this intermediate state's transitions.
	    Filter filterResult = filter.test(pCollectiveContext);
	    if (filterResult == Filter.FALSE) {
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of transition " +
				transition.getId()
				+ " is not satisfied "
				+ "for process instance " + instance
				+ ", not taking transition");
	      }
	      continue;
	    }
	    else if (filterResult != Filter.TRUE) {
	      // FIXME Should forge target state here ?
	      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
		logDebugProcess(instance,
				"filter " + filter + " of transition " +
				transition.getId()
				+ " can't be evaluated without an individual "
				+ "instance, aborting collective execution "
				+ "for process instance " + instance);
	      }
	      String transitionStateId =
		getProcessTransitionStateId(sourceStateId, pTransition);
	      setState(instance, type, transitionStateId);
	      return new CollectiveTransitionInfo(pTransition,
						  transitionStateId,
						  STEP_NEXT_STATE_1,
						  i);
	    }
	  }
	  if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	    logDebugProcess(instance,
			    "process instance " + instance +
			    " taking transition " + transition.getId() +
			    " with filter " + filter + " collectively");
	  }
	  // The intermediate state is written before recursing because the nested call reads the
	  // instance's current state as its source; if a later hop falls back to individual
	  // processing, its transition state is derived from this intermediate state rather than the
	  // original one.
	  setState(instance, type, stateId);
	  return takeCollectiveTransition (transition, 
					   pCollectiveContext,
					   pOriginatingStateId,
					   pOriginatingSchedule,
					   pNumIntermediateStates+1);
	}
	// If we get to here, delete the process instance - regardless of
	// the retainAfterStop property.
	if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	  logDebugProcess(instance,
			  "no matching transition found - " +
			  "deleting process instance " + instance);
	}
	deleteCollectiveInstance(instance);
	return null;
      }
      if (isLoggingDebug() && isLoggingDebugProcess(instance)) {
	logDebugProcess(instance,
			"process instance " + instance + " reached waiting target state "
			+ stateId);
      }
      // Otherwise it's a wait state.
      setState(instance, type, stateId);

      // Check whether there are any schedules that we need to send 
      // timer messages for.
      WaitingState state = (WaitingState)nextState;
      Set schedules = state.getSchedules();
      if (schedules != null) {
	String instanceId = instance.getRepositoryId();
	String processName = getProcessName(instance);
	String segmentName = getSegmentName(instance);
	Iterator schedulesIter = schedules.iterator();
	while (schedulesIter.hasNext()) {
	  Schedule schedule = (Schedule)schedulesIter.next();
	  sendCollectiveTimerMessage(instanceId, processName, segmentName,
				     stateId, schedule, -1L, false
				     );
	}
      }
      // The retry count is reset only when a waiting state is reached, as on the individual path.
      setNumTransitionRetries(instance, type, 0);
      return null;
    }
    finally {
      if (PerformanceMonitor.isEnabled()) {
	PerformanceMonitor.endOperation
	  (mProcessTypeSpecificResourceBundle.getString
	   ("performanceMonitorOpCollectiveTransitions"),
	   getProcessName(instance) + "__" + getSegmentName(instance) +
	   "__" + pTransition.getTargetState().getId(), this);
      }
    }
  }

  /**
   * Error responses from actions are handled as 1 continue, 2 delete, 3 retry and 4 abort. Any other
   * value lets the instance go on.
   */



  //--------------------------------------------------------------------------
  // action methods
  //--------------------------------------------------------------------------

  /**
   * Takes a transition on the specified batch of individual process instances.
   * All actions of the transition are performed on the process instances
   * that pass each action's filter.  Process instances for which an action
   * fails are deleted, set back for a retry, or aborted, and take no further
   * part in the transition.  The remaining process instances are then set to
   * the target state of the transition.  If that is a waiting state, a timer
   * message is sent for each of its schedules.  If it is an intermediate
   * state, the batch is split by the guard conditions of the transitions
   * leading from that state, and this method is called recursively on each
   * sub-batch with its transition.  Process instances matching no transition
   * are deleted unless they are to be retained after stopping.
   */
  void takeBatchTransition(Transition pTransition,
            ProcessExecutionContext[] pIndividualContexts,
            String pOriginatingStateId,
            Schedule pOriginatingSchedule,
            int pNumIntermediateStates)
  throws ProcessException {
    // First, we check to see that we haven't already reached the maximum
    // number of consecutive intermediate states.
    if (pNumIntermediateStates > getMaxConsecutiveIntermediateStates()) {
      // The batch must not be empty, since its first instance supplies the names for the message.
      // Each recursive call raises the count by one. With a maximum of 10, the call that arrives
      // with 11 throws before running any action.
      RepositoryItem instance = pIndividualContexts[0].getProcessInstance();
      Object[] args = {
        pTransition.getTargetState().getId(),
        getSegmentName(instance),
        getProcessName(instance),
        new Integer(getMaxConsecutiveIntermediateStates())};

      throw new InfiniteLoopException(ResourceUtils.getMsgResource(
        "processManagerServiceBatchInfiniteLoop",
        "atg.process.ProcessResources",
        sResourceBundle, args));
    }

    // Next, log the action being taken.
    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
      logDebugProcess(pIndividualContexts,
        "process instance batch of size " + pIndividualContexts.length +
        " taking batch transition " + pTransition.getId() + " to state " +
        pTransition.getTargetState().getId());
    }

    // Now each transition action is applied to the process instances
    // that pass its filter.
    ProcessExecutionContext[] contexts = pIndividualContexts;

    int numActions = pTransition.getNumTransitionActions();

    for (int i = 0; i < numActions; i++) {
      TransitionAction taction = pTransition.getTransitionAction(i);
      Filter filter = taction.getFilter();
      // A null result is treated as no instance passing the filter, so the action is skipped.
      ProcessExecutionContext[] filtered = filterBatch(contexts, filter);

      if (filtered != null) {
        if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
          logDebugProcess(pIndividualContexts, "executing action " +
          taction.getAction() +
          " on a batch of " + filtered.length + " process instances");
        }
        // The result of executeAction is the set of individual process
        // instances that were deleted, set back for a retry, or aborted,
        // or null if all of them may continue.
        ProcessExecutionContext[] failed =
        executeAction(taction, filtered,
              pOriginatingStateId,
              pOriginatingSchedule);

        if (failed != null) {
          // Later actions are filtered against the shrinking batch, not the original one. For
          // example, if 2 of 5 instances fail, the next action sees only the other 3. A null
          // result means none remain, and the transition ends without setting any state.
          contexts = (ProcessExecutionContext[])
          ProcessUtils.difference(contexts, failed);

          if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
            logDebugProcess(pIndividualContexts, "action " +
          taction.getAction() +
          " stopped " + failed.length +
          " process instances in the batch, " +
          "leaving " + (contexts == null ? 0 : contexts.length) +
          " process instances");
          }


          if (contexts == null) {
            return;
          }
        }
      }
    }

    // At this point, the transition actions have been applied, and the
    // remaining process instances are set to the target state.
    State nextState = pTransition.getTargetState();
    String stateId = nextState.getId();
    // The state is set before the split and before any timer message. Unmatched instances that are
    // retained therefore stay in the intermediate state, and recursive calls start from instances
    // already in this state.
    setBatchState(contexts, stateId);

    if (nextState instanceof IntermediateState) {
      if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
        logDebugProcess(pIndividualContexts,
          "process instance batch reached intermediate target state " +
          stateId);
      }

      IntermediateState state = (IntermediateState)nextState;

      // Split the batch by the guard conditions of the transitions leading
      // from the intermediate state.
      Filter[] filters = state.getGuardConditions();
      // The result has one entry per transition, in the same order as the filters, plus a last
      // entry for instances that match none. A null entry means no instance went that way.
      ProcessExecutionContext[][] batches = filterBatch(contexts, filters);

      int numTransitions = state.getNumTransitions();

      for (int i = 0; i < numTransitions; i++) {
        Transition transition = state.getTransition(i);
        if (batches[i] != null) {
          if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
            logDebugProcess(pIndividualContexts,
              "process instance sub-batch of size " + batches[i].length +
              " taking transition " + transition.getId() + " with filter " +
              filters[i]);
          }
          // The originating state and schedule pass down unchanged. A retry in a later transition
          // sends the instance back to the waiting state the batch started from, not to an
          // intermediate state.
          takeBatchTransition(transition, batches[i],
                pOriginatingStateId,
                pOriginatingSchedule,
                pNumIntermediateStates + 1);
        }
      }

      // The last sub-batch holds the process instances for which no
      // transition matched; they are deleted unless they are to be
      // retained after stopping.
      ProcessExecutionContext[] lastBatch = batches[numTransitions];

      if (lastBatch != null) {
        // The retain setting is read for the first instance's process and segment and applied to
        // the whole sub-batch.
        RepositoryItem instance = lastBatch[0].getProcessInstance();
        String processName = getProcessName(instance);
        String segmentName = getSegmentName(instance);
        boolean retainAfterStop = getRetainAfterStop(processName, segmentName);

        if (isLoggingDebug() && isLoggingDebugProcess(processName)) {
          logDebugProcess(processName, segmentName,
            "no matching transition found for process instance sub-batch of size " +
            lastBatch.length + " - " + (retainAfterStop ? "retaining" : "deleting") +
            " process instances");
        }

        if (!retainAfterStop) {
          deleteBatch(lastBatch);
        }
      }
    } else {
      if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
        logDebugProcess(pIndividualContexts,
          "process instance batch of size " + contexts.length +
          " reached waiting target state " + stateId);
      }

      // Any target state that is not intermediate must be a waiting state, or this cast throws.
      WaitingState state = (WaitingState)nextState;

      // Send a timer message for each schedule of the waiting state.
      Set schedules = state.getSchedules();
      if (schedules != null) {
        RepositoryItem instance = contexts[0].getProcessInstance();
        String processName = getProcessName(instance);
        String segmentName = getSegmentName(instance);
        Iterator schedulesIter = schedules.iterator();

        while (schedulesIter.hasNext()) {
          Schedule schedule = (Schedule)schedulesIter.next();

          sendBatchTimerMessage(contexts, processName, segmentName,
                stateId, schedule, -1);
        }
      }

      // Furthermore, now that we have finally reached a waiting state,
      // the retry count of those individual process instances is reset
      // to zero.
      setNumTransitionRetries(contexts, 0);
    }
  }

  /**
   * Executes a single action on a single process instance.  Returns true
   * if the process instance may go on with the transition, or false if it
   * was deleted, set back to the originating state for a retry, or aborted.
   * A process instance that has reached the maximum number of transition
   * retries is deleted instead of being retried.
   */

  boolean executeAction(TransitionAction pTransitionAction,
            ProcessExecutionContext pContext,
            String pOriginatingStateId,
            Schedule pOriginatingSchedule,
            String pType)
  throws ProcessException {

    Action action = pTransitionAction.getAction();
    String actionName = pTransitionAction.getActionName();
    RepositoryItem instance = pContext.getProcessInstance();
    String instanceId = instance.getRepositoryId();
    String processName = getProcessName(instance);
    String segmentName = getSegmentName(instance);

    if (isLoggingDebug() && isLoggingDebugProcess(pContext)) {
      logDebugProcess(pContext,
        "executing action " + action + " on process instance " + instance);
    }

    try {
      notifyExecuteAction(pContext, action);

      // The operation name is process, segment and action joined by two underscores, for example
      // "P__S__A". The finally block must build the same name to close this operation.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation(
          mProcessTypeSpecificResourceBundle.getString(
            "performanceMonitorOpActions"),
          processName + "__" +
          segmentName + "__" +
          action.toString());
      }

      action.execute(pContext);

      return true;
    } catch (ActionException pException) {
      int errorResponse = pException.getErrorResponse();

      // Zero means the action gave no response. The configured one is written back into the
      // exception, so the error event carries it.
      if (errorResponse == 0) {
        // No error response was given by the action, so the one configured
        // for the action is used.
        errorResponse = getActionErrorResponse(actionName);
        pException.setErrorResponse(errorResponse);
      }

      // The event is sent before the response is acted on. Whatever response the exception holds
      // after sending is the one used.
      sendActionErrorEvent(processName, segmentName,
           pTransitionAction, pException);

      // The error response is read again after the error event was sent.
      errorResponse = pException.getErrorResponse();
      Throwable exception = null;
      String errorMessage = null;
      FailedActionInfo[] failedActions = pException.getFailedActionInfos();
      // Only the first failed-action info is looked at for a single instance. The error message is
      // read only when that info has no exception.
      if (failedActions != null && failedActions.length > 0) {
        exception = failedActions[0].getException();
        if (exception == null)
          errorMessage = failedActions[0].getErrorMessage();
      }

      // Any value other than 1 to 4, including a configured 0, falls to the default. It lets the
      // instance continue without logging.
      switch (errorResponse) {
        // continue
        case 1:

          if (isLoggingError()) {
        if (exception != null) {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionContinue",
            "atg.process.ProcessResources",
            sResourceBundle, args), exception);
        }
        else if (errorMessage != null) {
          Object[] args = {action, instanceId, errorMessage};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionContinueWithError",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
        else {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionContinue",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
          }
          // Continue lets the instance go on with the transition although the action failed. The
          // failure is only logged.
          return true;

        // delete
        case 2:

          if (isLoggingError()) {
        if (exception != null) {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionDelete",
            "atg.process.ProcessResources",
            sResourceBundle, args), exception);
        }
        else if (errorMessage != null) {
          Object[] args = {action, instanceId, errorMessage};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionDeleteWithError",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
        else {
          Object[] args = {action, instanceId};
          logError(ResourceUtils.getMsgResource(
            "processManagerServiceActionDelete",
            "atg.process.ProcessResources",
            sResourceBundle, args));
        }
          }

          // pType must not be null. Any type other than the individual type is treated as
          // collective.
          if (pType.equals(getIndividualInstanceType())) {
            deleteIndividualInstance(instance);
          }
          else {
            deleteCollectiveInstance(instance);
          }

          // The deleted process instance does not go on with the transition.
          return false;

        // retry
        case 3:
          int maxNumRetries = getMaxNumTransitionRetries();
          int numRetries = getNumTransitionRetries(instance);

          if (numRetries >= maxNumRetries) {
        if (isLoggingError()) {
          // The count is checked before it is raised, so an instance gets at most the maximum
          // number of retries. With a maximum of 3, failures at counts 0, 1 and 2 retry and raise
          // the count to 1, 2 and 3. The next failure, at count 3, deletes the instance.
          if (exception != null) {
            Object[] args = {
              action,
              instanceId,
              new Integer(maxNumRetries)};

            logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryMax",
              "atg.process.ProcessResources",
              sResourceBundle, args), exception);
          }
          else if (errorMessage != null) {
            Object[] args = {
              action,
              instanceId,
              errorMessage,
              new Integer(maxNumRetries)};

            logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryMaxWithError",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
          else {
            Object[] args = {
              action,
              instanceId,
              new Integer(maxNumRetries)};

            logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryMax",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
        }

            if (pType.equals(getIndividualInstanceType())) {
          deleteIndividualInstance(instance);
        }
        else {
          deleteCollectiveInstance(instance);
        }

            return false;
          }
          else {
        if (isLoggingWarning()) {
          if (exception != null) {
            Object[] args = {action, instanceId};
            logWarning(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetry",
              "atg.process.ProcessResources",
              sResourceBundle, args), exception);
          }
          else if (errorMessage != null) {
            Object[] args = {action, instanceId, errorMessage};
            logWarning(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetryWithError",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
          else {
            Object[] args = {action, instanceId};
            logWarning(ResourceUtils.getMsgResource(
              "processManagerServiceActionRetry",
              "atg.process.ProcessResources",
              sResourceBundle, args));
          }
        }

            // The instance goes back to its originating state with its count raised by one. Counts
            // return to zero only when a batch reaches a waiting state.
            setState(instance, pType, pOriginatingStateId);
            setNumTransitionRetries(instance, pType, numRetries + 1);

            // Without an originating schedule no timer message is sent, and the instance waits in
            // its originating state for another event.
            if (pOriginatingSchedule != null) {
          if (pType.equals(getIndividualInstanceType())) {
            sendIndividualTimerMessage(instanceId, processName, segmentName,
               pOriginatingStateId, pOriginatingSchedule,
               -1L);
          }
          else {
            sendCollectiveTimerMessage(instanceId, processName, segmentName,
               pOriginatingStateId, pOriginatingSchedule,
               -1L, false);
          }
        }

            return false;
          }

        // abort
        case 4:

          // Abort does not delete the instance, change its state or log anything. The instance
          // only leaves the transition.
          return false;

        default:

          return true;
      }
    } finally {
      // This runs on every return, including the failure paths, so each started operation is
      // ended.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation(
          mProcessTypeSpecificResourceBundle.getString(
            "performanceMonitorOpActions"),
          processName + "__" + segmentName + "__" + action.toString(),
          this);
      }
    }
  }

  /**
   * Executes a single action on a batch of individual process instances.
   * Returns the process instances for which the action failed and which
   * were deleted, set back for a retry, or aborted, or null if all process
   * instances in the batch may go on with the transition.
   */
  ProcessExecutionContext[] executeAction(TransitionAction pTransitionAction,
                      ProcessExecutionContext[] pIndividualContexts,
                      String pOriginatingStateId,
                      Schedule pOriginatingSchedule)
  throws ProcessException {
    Action action = pTransitionAction.getAction();
    String actionName = pTransitionAction.getActionName();
    // The process and segment names come from the first instance. They are used for the error
    // event and for the timer message of every retried instance, so a batch must share them.
    RepositoryItem firstInstance =
      pIndividualContexts[0].getProcessInstance();
    String processName = getProcessName(firstInstance);
    String segmentName = getSegmentName(firstInstance);

    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualContexts)) {
      logDebugProcess(pIndividualContexts, "executing action " + action +
          " on a process instance batch of size " + pIndividualContexts.length);
    }

    notifyExecuteAction(pIndividualContexts, action);
    try {
      action.execute(pIndividualContexts);

      return null;
    }
    catch (ActionException pException) {
      int errorResponse = pException.getErrorResponse();

      if (errorResponse == 0) {
        // No error response was given by the action, so the one configured
        // for the action is used.
        errorResponse = getActionErrorResponse(actionName);
        pException.setErrorResponse(errorResponse);
      }

      sendActionErrorEvent(processName, segmentName,
               pTransitionAction, pException);

      // The error response is read again after the error event was sent.
      errorResponse = pException.getErrorResponse();
      FailedActionInfo[] failedActions = pException.getFailedActionInfos();

      switch (errorResponse) {
        // continue
        case 1:
          // Continue, delete and retry all read the length of the failed-action array. A batch
          // failure must therefore carry failed-action infos.
          for (int i=0; i< failedActions.length; i++) {
          Throwable exception = failedActions[i].getException();
            String errorMessage = (exception != null) ? null :
              failedActions[i].getErrorMessage();
          ProcessExecutionContext context = 
            failedActions[i].getContext();
        String instanceId = context.getProcessInstance().getRepositoryId();

            if (isLoggingError()) {
            if (exception != null) {
              Object[] args = {action, instanceId}; 
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionContinue",
                "atg.process.ProcessResources",
                sResourceBundle, args), exception);
            }
            else if (errorMessage != null) {
              Object[] args = {action, instanceId, errorMessage};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionContinueWithError",
                "atg.process.ProcessResources",
                sResourceBundle, args));
            }
            else {
              Object[] args = {action, instanceId};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionContinue",
                "atg.process.ProcessResources",
                sResourceBundle, args));
            }
            }
          }
          // Null lets every instance go on, including those whose action failed.
          return null;

        // delete
        case 2:
          ProcessExecutionContext[] deletes =
            new ProcessExecutionContext[failedActions.length];
          for (int i=0; i< failedActions.length; i++) {
          Throwable exception = failedActions[i].getException();
            String errorMessage = (exception != null) ? null :
              failedActions[i].getErrorMessage();
          ProcessExecutionContext context = 
            failedActions[i].getContext();
        String instanceId = context.getProcessInstance().getRepositoryId();
            if (isLoggingError()) {
            if (exception != null) {
              Object[] args = {action, instanceId};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionDelete",
                "atg.process.ProcessResources",
                sResourceBundle, args), exception);
            }
            else if (errorMessage != null) {
              Object[] args = {action, instanceId, errorMessage};  
              logError(ResourceUtils.getMsgResource(
              "processManagerServiceActionDeleteWithError",
              "atg.process.ProcessResources",
              sResourceBundle, args));
            }
            else {
              Object[] args = {action, instanceId};  
              logError(ResourceUtils.getMsgResource(
                "processManagerServiceActionDelete",
                "atg.process.ProcessResources",
                sResourceBundle, args));
            }
            }
          deletes[i] = context;
          }
          // The instances are deleted here and also returned, so the caller drops them from the
          // batch before setting the target state.
          deleteBatch(deletes);
          return deletes;

        // retry
        case 3:
          // Every failed instance is returned, whether it was retried or deleted at the maximum,
          // so the caller drops all of them from the batch.
          ProcessExecutionContext[] retries = new ProcessExecutionContext[failedActions.length];
          // The batch path always uses the individual instance type when setting state and retry
          // counts.
          String type = getIndividualInstanceType();
          // Only instances that are actually retried are collected here. Those deleted at the
          // maximum get no timer message. The list is created only on the first retry, so it stays
          // null if every instance was deleted.
          List continuingRetries = null;
          int maxNumRetries = getMaxNumTransitionRetries();
          for (int i=0; i< failedActions.length; i++) {
            Throwable exception = failedActions[i].getException();
            String errorMessage = (exception != null) ? null :
              failedActions[i].getErrorMessage();
            ProcessExecutionContext context = 
              failedActions[i].getContext();
            RepositoryItem instance = context.getProcessInstance() ;;
        String instanceId = instance.getRepositoryId();
        int numRetries = getNumTransitionRetries(instance);
            if (numRetries >= maxNumRetries) {
            if (isLoggingError()) {
              if (exception != null) {
                Object[] args = {
                    action,
                    instanceId,
                    new Integer(maxNumRetries)};

                logError(ResourceUtils.getMsgResource(
                  "processManagerServiceActionRetryMax",
                  "atg.process.ProcessResources",
                  sResourceBundle, args), exception);
              }
              else if (errorMessage != null) {
                Object[] args = {
                  action,
                  instanceId,
                  errorMessage,
                  new Integer(maxNumRetries)};
                logError(ResourceUtils.getMsgResource(
                  "processManagerServiceActionRetryMaxWithError",
                  "atg.process.ProcessResources",
                  sResourceBundle, args));
              }
              else {
                Object[] args = {
                  action,
                  instanceId,
                  new Integer(maxNumRetries)};

                logError(ResourceUtils.getMsgResource(
                  "processManagerServiceActionRetryMax",
                  "atg.process.ProcessResources",
                  sResourceBundle, args));
              }
            }
              deleteIndividualInstance(instance);
            }
            else {
              if (isLoggingError()) {
                if (exception != null) {
                  Object[] args = {action, instanceId};
                  logError(ResourceUtils.getMsgResource(
                    "processManagerServiceActionRetry",
                    "atg.process.ProcessResources",
                    sResourceBundle, args), exception);
                }
                else if (errorMessage != null) {
                  Object[] args = {action, instanceId, errorMessage};
                  logError(ResourceUtils.getMsgResource(
                    "processManagerServiceActionRetryWithError",
                    "atg.process.ProcessResources",
                    sResourceBundle, args));
                }
                else {
                  Object[] args = {action, instanceId};
                  logError(ResourceUtils.getMsgResource(
                    "processManagerServiceActionRetry",
                    "atg.process.ProcessResources",
                    sResourceBundle, args));
                }
              }

              setState(instance, type, pOriginatingStateId);
              setNumTransitionRetries(instance, type, numRetries + 1);
          if (continuingRetries == null)
            continuingRetries = new ArrayList();
          continuingRetries.add(context);
            }
        retries[i] = context;
          }
          // One batch timer message covers all retried instances. It is sent only when the
          // originating state had a schedule and at least one instance was retried.
          if (pOriginatingSchedule != null && continuingRetries != null) {
        ProcessExecutionContext[] contexts = 
          (ProcessExecutionContext[]) continuingRetries.toArray(new ProcessExecutionContext[0]);
        contexts[0].getProcessInstance();
        sendBatchTimerMessage(contexts, processName, segmentName,
               pOriginatingStateId, pOriginatingSchedule,
               -1);
          }
          return retries;

        // abort
        case 4:
          // Aborted instances are returned so the caller drops them from the batch. They are not
          // deleted, moved or logged.
          ProcessExecutionContext[] aborts = new ProcessExecutionContext[failedActions.length];
          for (int i=0; i< failedActions.length; i++) {
            aborts[i] = failedActions[i].getContext();
          }
          return aborts;

        default:
          return null;
      }
    }
  }

  /**
   * <p>
   * The Process Manager Service is responsible for initialization of the process engine: it reads and
   * validates the process manager configuration, builds the action, condition and event maps used by the
   * PDL parser, loads the process and template infos, and sends the timer and update messages used by
   * the processes.
   */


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

  /**
   * Service that loads process and template descriptions from the repository into in-memory maps
   * keyed by name, validates the parsed XML configuration, and decides whether a process should run.
   * Subclasses can override the protected hooks to change the admin servlet resource, the tag
   * processor and the execute check.
   */


  /**
   * Loads all process infos from the repository.
   */
  
  void loadProcessInfosFromRepository ()
       throws ServiceException
  {
    try {
      boolean locked = false;
      TransactionManager tm = getNonNullTransactionManager();
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        td.begin (tm, TransactionDemarcation.REQUIRED);
        // The lock is taken inside the transaction, so the finally block releases it before the
        // transaction ends. The flag stays false if begin or acquire throws, so an untaken lock is
        // never released.
        locked = acquireProcessesWriteLock ();
        RepositoryItem[] items = findAllProcessInfoItems ();
        // A null result leaves mProcessInfos unchanged. The finally block still releases the lock
        // and ends the transaction.
        if (items == null) {
          return;
        }
        for (int i = 0; i < items.length; i++) {
          RepositoryItem item = items[i];
          String processName = getProcessName (item);
          int status = getProcessStatus (item);
          long modificationTime = getModificationTime (item);
          long creationTime = getCreationTime (item);
          String author = getAuthor (item);
          String lastModifiedBy = getLastModifiedBy (item);
          int stateMachineVersion = getStateMachineVersion (item);
          Set migrationInfos = getMigrationInfos (item);
          byte[] PDL = getPDL (item);
          // The PDL timestamp is computed from the name and the PDL bytes. It is separate from the
          // item's own modification time.
          long PDLModificationTime = getPDLModificationTime (processName, PDL);
          // Logged only when debug is on both for the service and for this particular process
          // name.
          if (isLoggingDebug() && isLoggingDebugProcess (processName)) {
	    logDebugProcess (
		 processName,
		 "loading process information from the repository, " +
		 "process last modified on " +
                 DateDoodads.dateTimeString (new Date (modificationTime)) +
                 " (" + modificationTime + ")");
	  }
          // The repository item is stored with the info, so the info still refers to the item
          // after the transaction ends.
          ProcessInfo processInfo = new ProcessInfo (processName,
                                                     status,
                                                     modificationTime,
                                                     PDLModificationTime,
                                                     creationTime,
                                                     author,
                                                     lastModifiedBy,
                                                     stateMachineVersion,
                                                     migrationInfos,
                                                     item);
          // Entries are keyed by process name, so a later item with the same name replaces an
          // earlier one. Entries already in the map under other names are kept.
          mProcessInfos.put (processName, processInfo);
        }
      }
      catch (TransactionDemarcationException e) {
        // Only the exception's text is passed on; the original exception is not attached as a
        // cause.
        throw new ServiceException (e.toString());
      }
      finally {
        if (locked)
          releaseProcessesWriteLock ();
        // A failure while ending the transaction is not reported, so an exception from the body is
        // the one that propagates.
        try {
          td.end ();
        }
        catch (TransactionDemarcationException e) {
        }
      }
    }
    catch (ProcessException e) {
      // Any ProcessException from the lock or item helpers reaches the caller as a
      // ServiceException.
      throw new ServiceException (e.toString());
    }
  }
  
  /**
   * Loads all template infos from the repository.
   */

  void loadTemplateInfosFromRepository ()
            throws ServiceException
  {
    try {
      boolean locked = false;
      TransactionManager tm = getNonNullTransactionManager();
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        td.begin (tm, TransactionDemarcation.REQUIRED);
        // Same ordering as for processes: the lock is acquired after the transaction begins and
        // released before it ends.
        locked = acquireTemplatesWriteLock ();
        RepositoryItem[] items = findAllTemplateInfoItems ();
        // A null result leaves mTemplateInfos unchanged, and the lock and transaction are still
        // cleaned up.
        if (items == null) {
          return;
        }
        for (int i = 0; i < items.length; i++) {
          RepositoryItem item = items[i];
          String templateName = getTemplateName (item);
          long modificationTime = getModificationTime (item);
          long creationTime = getCreationTime (item);
          String author = getAuthor (item);
          String lastModifiedBy = getLastModifiedBy (item);
          if (isLoggingDebug() && isLoggingDebugProcess (templateName)) {
	    logDebugProcess (
		 templateName,
		 "loading template information from the repository, " +
		 "template last modified on " +
                 DateDoodads.dateTimeString (new Date (modificationTime)) +
                 " (" + modificationTime + ")");
          }
          TemplateInfo templateInfo = new TemplateInfo (templateName,
							modificationTime,
							creationTime,
							author,
							lastModifiedBy,
							null,
							item);
          // A duplicate template name keeps only the last item read.
          mTemplateInfos.put (templateName, templateInfo);
        }
      }
      catch (TransactionDemarcationException e) {
        throw new ServiceException (e.toString());
      }
      finally {
        if (locked)
          releaseTemplatesWriteLock ();
        try {
          td.end ();
        }
        catch (TransactionDemarcationException e) {
        }
      }
    }
    catch (ProcessException e) {
      throw new ServiceException (e.toString());
    }
  }
  
  /**
   * Creates the ProcessManagerAdminServlet to be associated with the
   * ProcessManagerService.
   */

  protected Servlet createAdminServlet ()
  {
    ProcessManagerAdminServlet servlet = new ProcessManagerAdminServlet (this);
    // The resource name is set only when a subclass returns a non-null name. Otherwise the servlet
    // keeps its own default.
    String resourceName = getAdminServletResourceName ();
    if (resourceName != null) {
      servlet.setResourceName (resourceName);
    }
    return servlet;
  }

  /**
   * Gets the resource name of the resource to be used for the
   * ProcessManagerAdminServlet.
   */

  protected String getAdminServletResourceName ()
  {
    // Subclasses override this to supply a resource. Null means none.
    return null;
  }

  /**
   * Returns a resource name that is specific to the process type; null by
   * default.
   */
  
  protected String getProcessTypeSpecificResourceName ()
  {
    return null;
  }

  /**
   * Validates the configuration. Throws a ServiceException if there is a
   * problem.
   */

  public void validateConfiguration (ProcessManagerConfiguration pConfig)
    throws ServiceException
  {
    // Checks run in a fixed order, and the first failure throws. Message bean infos already stored
    // on earlier events by this pass stay set after the failure.
    ProcessManagerConfiguration config = pConfig;

    //----------------------------------------
    // throw exception if pConfig is null
    //----------------------------------------
    
    if (config == null) {
      // A null configuration is reported together with the configuration file it should have come
      // from.
      Object[] args = { getConfigurationFile() };
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceConfigurationNotYetParsed",
           "atg.process.ProcessResources", sResourceBundle, args));
    }

    //----------------------------------------
    // ProcessEditorServerConfiguration
    //----------------------------------------
    
    ProcessEditorServerConfiguration pesConfig =
        config.getProcessEditorServerConfiguration();
    if (pesConfig != null) {
      pesConfig.getProcessEditorServerName();
    }

    //----------------------------------------
    // GlobalServerConfiguration[]
    //----------------------------------------
    
    GlobalServerConfiguration[] gsConfig =
        config.getGlobalServerConfigurations();
    if (gsConfig != null) {
      if (gsConfig.length > 0) {
        for (int i = 0; i < gsConfig.length; i++) {
          gsConfig[i].getGlobalServerName();
        }
      }
    }

    //----------------------------------------
    // GrammarRegistry
    //----------------------------------------
    
    GrammarRegistry grConfig = config.getGrammarRegistry();
    if (grConfig != null) {

      //----------------------------------------
      // GrammarRegistry.grammarExtensionClassNames
      //----------------------------------------
    
      String[] gecConfig = grConfig.getGrammarExtensionClassNames();
      if (gecConfig != null) {
        if (gecConfig.length > 0) {
          for (int i = 0; i < gecConfig.length; i++) {
            String gecName = gecConfig[i];
            // A single null entry rejects the whole configuration. A null or empty array is
            // accepted.
            if (gecName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationGrammarExtensionClassNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
          }
        }
      }

      //----------------------------------------
      // GrammarRegistry.grammarExtensionFileNames
      //----------------------------------------
    
      String[] gefConfig = grConfig.getGrammarExtensionFileNames();
      if (gefConfig != null) {
        if (gefConfig.length > 0) {
          for (int i = 0; i < gefConfig.length; i++) {
            String gefName = gefConfig[i];
            if (gefName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationGrammarExtensionFileNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
          }
        }
      }
    }
    
    //----------------------------------------
    // BeanExpressionRegistry 
    //----------------------------------------
    
    BeanExpressionRegistry berConfig = config.getBeanExpressionRegistry ();
    if (berConfig != null) {

      //----------------------------------------
      // BeanExpressionRegistry.beanExpressions
      //----------------------------------------
      
      BeanExpressionDescriptor[] bedConfig = berConfig.getBeanExpressions ();
      if (bedConfig != null) {
        if (bedConfig.length > 0) {
          for (int i = 0; i < bedConfig.length; i++) {
            // Name, URL and bean info provider path are required for each bean expression. The
            // remaining properties are optional.
            String beanExpressionName = bedConfig[i].getName ();
            if (beanExpressionName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationBeanExpressionNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String url = bedConfig[i].getURL ();
            if (url == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationURLNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String beanInfoProviderPath =
                bedConfig[i].getBeanInfoProviderPath ();
            if (beanInfoProviderPath == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationBeanInfoProviderPathNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            bedConfig[i].isRequestScoped ();
            bedConfig[i].getResourceBundleName ();
            bedConfig[i].getDisplayName ();
            bedConfig[i].getDisplayNameResource ();
            bedConfig[i].isExpert ();
            bedConfig[i].isHidden ();
            bedConfig[i].getShortDescription ();
            bedConfig[i].getShortDescriptionResource ();
          }
        }
      }
    }
    
    //----------------------------------------
    // EventRegistry
    //----------------------------------------
    
    EventRegistry erConfig = config.getEventRegistry ();
    if (erConfig != null) {

      //----------------------------------------
      // EventRegistry.events
      //----------------------------------------
      
      EventDescriptor[] events = erConfig.getEvents ();
      if (events != null) {
        if (events.length > 0) {
          for (int i = 0; i < events.length; i++) {
            String jmsType = events[i].getJMSType ();
            if (jmsType == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationEventJMSTypeNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String messageClass = events[i].getMessageBeanClassName ();
            if (messageClass == null) {
              Object[] args = { jmsType };
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationEventMessageClassNull",
                   "atg.process.ProcessResources", sResourceBundle, args));
            }
            // Resolution order is: an info already on the descriptor, then the configured message
            // typer, then introspection of the message class. The result is stored on the
            // descriptor, so a later validation skips loading the class.
            DynamicBeanInfo beanInfo = events[i].getMessageBeanInfo ();
            if (beanInfo == null) {
              try {
                Class cl = Nucleus.loadClass (messageClass);
                // The message class must implement Serializable, otherwise the event is rejected.
                if (!(Serializable.class.isAssignableFrom (cl))) {
                  Object[] args = { jmsType, messageClass };
                  throw new ServiceException (ResourceUtils.getMsgResource
                      ("processManagerConfigurationEventMessageClassNotSerializable",
                       "atg.process.ProcessResources", sResourceBundle, args));
                }

                MessageTyperDescriptor typerDesc =
                    events[i].getMessageTyper ();
                if (typerDesc != null) {
                  String typerName = typerDesc.getNucleusName ();
                  if (typerName != null) {
                    MessageTyper typer =
                        (MessageTyper) getNucleus().resolveName (typerName);
                    // A typer name that resolves to no component is an error naming both the JMS
                    // type and the typer.
                    if (typer == null) {
                      Object[] args = { jmsType, typerName };
                      throw new ServiceException (ResourceUtils.getMsgResource
                          ("processManagerConfigurationEventMessageTyperNotFound",
                           "atg.process.ProcessResources", sResourceBundle, args));
                    }
                    beanInfo = typer.getBeanInfo (jmsType, cl);
                  }
                }

                // Introspection of the class is the fallback when no typer is configured or the
                // typer returns null.
                if (beanInfo == null) {
                  beanInfo = DynamicBeans.getBeanInfoFromType (cl);
                }

                events[i].setMessageBeanInfo (beanInfo);
              }
              catch (ClassNotFoundException exc) {
                Object[] args = { jmsType, messageClass };
                throw new ServiceException (ResourceUtils.getMsgResource
                    ("processManagerConfigurationEventMessageClassNotFound",
                     "atg.process.ProcessResources", sResourceBundle, args));
              }
              catch (IntrospectionException exc) {
                Object[] args = { jmsType, messageClass };
                throw new ServiceException (ResourceUtils.getMsgResource
                    ("processManagerConfigurationEventMessageClassIntrospectionException",
                     "atg.process.ProcessResources", sResourceBundle, args));
              }
            }

            ProcessFeatureDescriptor[] params =
                events[i].getEventParameters ();

            // Parameter overrides apply only when the event lists parameters.
            if (params != null && params.length > 0) {

                // The bundle and locale are read once per event and shared by every parameter of
                // that event.
                String bundleName = (String) events[i].getValue ("resourceBundle");
                String locale = (String)  events[i].getValue("locale");

              for (int j = 0; j < params.length; j++) {
                String propertyName = params[j].getName ();
                DynamicPropertyDescriptor pd =
                    beanInfo.getPropertyDescriptor (propertyName);

                boolean setResource = false;
                
                // A parameter naming a property the bean info lacks is skipped without error.
                if (pd != null) {
                  // A resource key takes precedence over a literal display name. The literal is
                  // applied only when no key is given.
                  if (params[j].getDisplayNameResource () != null) {
                    pd.setDisplayNameResource (params[j].getDisplayNameResource ());
                    setResource = true;
                  }
                  else if (params[j].getDisplayName () != null) {
                    pd.setDisplayName (params[j].getDisplayName ());
    	          }

    	          // The same precedence applies to the short description.
    	          if (params[j].getShortDescriptionResource () != null) {
                    pd.setShortDescriptionResource (params[j].getShortDescriptionResource ());
                    setResource = true;
                  }
                  else if (params[j].getShortDescription () != null) {
                    pd.setShortDescription (params[j].getShortDescription ());
                  }

                  // The bundle and locale are copied only when a resource key was applied, and
                  // only if the descriptor has no value of its own. Existing values are never
                  // overwritten.
                  if (setResource) {
                    if (pd.getResourceBundle () == null && bundleName != null) {
                        pd.setValue("resourceBundle", bundleName);
                    }

                    if (pd.getValue ("locale") == null && locale != null) {
                        pd.setValue ("locale", locale);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    //----------------------------------------
    // ActionRegistry 
    //----------------------------------------
    
    ActionRegistry arConfig = config.getActionRegistry ();
    if (arConfig != null) {

      //----------------------------------------
      // ActionRegistry.actions
      //----------------------------------------
      
      ActionDescriptor[] actions = arConfig.getActions ();
      if (actions != null) {
        if (actions.length > 0) {
          for (int i = 0; i < actions.length; i++) {
            // Each action needs a name, a class name and an error response string. A missing one
            // fails the whole configuration.
            String actionName = actions[i].getName ();
            if (actionName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationActionNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String actionClass = actions[i].getActionClassName ();
            if (actionClass == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationActionClassNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String actionErrorResponse =
                   actions[i].getActionErrorResponseString ();
            if (actionErrorResponse == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationActionErrorResponseNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }

            //----------------------------------------
            // ActionRegistry.actions.actionParameters
            //----------------------------------------
            
            ActionParamDescriptor[] actionParams =
                actions[i].getActionParameters ();
            if (actionParams != null) {
              if (actionParams != null) {
                if (actionParams.length > 0) {
                  for (int t = 0; t < actionParams.length; t++) {
                    // name
                    String actionParamName = actionParams[t].getName ();
                    if (actionParamName == null) {
                      throw new ServiceException (ResourceUtils.getMsgResource
                          ("processManagerConfigurationActionParamNameNull",
                           "atg.process.ProcessResources", sResourceBundle));
                    }
                    // other info about the parameter is optional
                  }
                }
              }
            }
          }
        }
      }
    }

    //----------------------------------------
    // ConditionRegistry 
    //----------------------------------------
    
    ConditionRegistry crConfig = config.getConditionRegistry ();
    if (crConfig != null) {

      //----------------------------------------
      // ConditionRegistry.conditions
      //----------------------------------------
      
      ConditionDescriptor[] conditions = crConfig.getConditions ();
      if (conditions != null) {
        if (conditions.length > 0) {
          for (int i = 0; i < conditions.length; i++) {
            // The filter class name is checked before the condition name, so a condition missing
            // both reports the filter class.
            String filterClassName = conditions[i].getFilterClassName ();
            if (filterClassName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationConditionFilterClassNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String conditionName = conditions[i].getName ();
            if (conditionName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationConditionConditionNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }

            //----------------------------------------
            // ConditionRegistry.conditions.conditionParameters
            //----------------------------------------
            
            ActionParamDescriptor[] actionParams =
                conditions[i].getConditionParameters ();
            if (actionParams != null) {
              if (actionParams != null) {
                if (actionParams.length > 0) {
                  for (int t = 0; t < actionParams.length; t++) {
                    // name
                    String actionParamName = actionParams[t].getName ();
                    // Condition parameters reuse the message key for action parameters, so the
                    // error text does not say which kind failed.
                    if (actionParamName == null) {
                      throw new ServiceException (ResourceUtils.getMsgResource
                          ("processManagerConfigurationActionParamNameNull",
                           "atg.process.ProcessResources", sResourceBundle));
                    }
                    // other info about the parameter is optional
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Parses the configuration file associated with the ProcessService.
   */

  ProcessManagerConfiguration parseConfigurationFile()
    throws ServiceException
  {
    XMLFile configurationFile = getConfigurationFile();
    
    // There must be a configuration file, otherwise start-up fails here.
    if (configurationFile == null) {
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceNoConfigurationFile",
          "atg.process.ProcessResources", sResourceBundle));
    }

    InputStream fin = null;
    
    try {
      fin = configurationFile.getAsStream ();
      // The tag processor is expected to return a ProcessManagerConfiguration for this file.
      return (ProcessManagerConfiguration)
        getProcessManagerConfigurationTagProcessor().parse (fin);
    }
    
    catch (XMLFileException e) {
      throw new ServiceException (e.toString());
    }
    
    catch (IOException e) {
      // Read and parse failures both name the file along with the underlying error text.
      Object[] args = { configurationFile, e.toString () };
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceCantReadConfigurationFile",
           "atg.process.ProcessResources", sResourceBundle, args));
    }

    catch (SAXException e) {
      Object[] args = { configurationFile, e.toString () };
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceCantParseConfigurationFile",
           "atg.process.ProcessResources", sResourceBundle, args));
    }

    finally {
      // The stream is closed whether parsing succeeded or failed. A failure while closing is
      // ignored, so the parse result or the original exception stands.
      try {
        if (fin != null) {
          fin.close ();
        }
      }
      catch (IOException e) {
      }
    }
  }
  
  /**
   * Returns the ProcessManagerConfigurationTagProcessor to be used by the
   * service.
   */

  protected ProcessManagerConfigurationTagProcessor getProcessManagerConfigurationTagProcessor ()
  {
    // Subclasses can override this to parse with a different tag processor.
    return ProcessManagerConfigurationTagProcessor.SINGLETON;
  }
  
  /**
   * Returns whether or not the process should be executed.
   */

  protected boolean shouldExecuteProcess (atg.process.definition.Process pProcess,
                                          ProcessInfo pOldProcessInfo,
                                          String pProcessName)
  {
    // A null process always counts as executable, and the other two arguments are never consulted.
    if (pProcess == null) {
      return true;
    }

    // The attribute's value is never examined; only whether it is absent matters.
    boolean tempCheck = pProcess.getAttribute ("atg.process.pubAsset") == null;
    if (tempCheck) {
      return true;
    }

    boolean isPub = true;
    try {
      // Any ProjectException here counts as publishing being unavailable, which lets the process
      // run.
      Publishing.verifyPublishingModule();
    }
    catch (ProjectException exc) {
      isPub = false;
    }

    // Returns true when the process is null or has no "atg.process.pubAsset" attribute. For a
    // process with that attribute, returns false when the publishing module checks out, and true
    // only when that check throws ProjectException.
    return isPub ? false : true;
  }

  /**
   * <p>The <code>ProcessManagerService</code> classifies this server as process editor
   * server, global server or regular server, registers the configured actions, conditions
   * and events, cleans up unused migration infos and notifies the registered
   * process monitors.</p>
   */

  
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
                  "atg.process.ProcessResources", sResourceBundle,
                  new Object[] { serverName, processEditorServerName, mConfigurationFile.getXMLFileName() }));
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
      td.begin(tm,TransactionDemarcation.REQUIRED);
      
      // take the processes write lock
      
      locked = acquireProcessesWriteLock();
      
      // find all migration infos with status done
      
      RepositoryItem[] migrationInfos = findMigrationInfoItems(MIGRATION_STATUS_DONE);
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

}
