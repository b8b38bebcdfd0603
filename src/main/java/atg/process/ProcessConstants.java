package atg.process;

/**
 * This interface defines constants used by the DSS.
 */
public interface ProcessConstants {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessConstants.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------------------------
  // Property Names:
  //----------------------------------------------------------------------------------------------

  /**
   * Property name: <code>id</code>
   */
  public static final String PROPERTY_ID = "id";

  /**
   * Property name: <code>processName</code>
   */
  public static final String PROPERTY_PROCESS_NAME = "processName";

  /**
   * Property name: <code>templateName</code>
   */
  public static final String PROPERTY_TEMPLATE_NAME = "templateName";

  /**
   * Property name: <code>modificationTime</code>
   */
  public static final String PROPERTY_MODIFICATION_TIME = "modificationTime";

  /**
   * Property name: <code>creationTime</code>
   */
  public static final String PROPERTY_CREATION_TIME = "creationTime";

  /**
   * Property name: <code>author</code>
   */
  public static final String PROPERTY_AUTHOR = "author";

  /**
   * Property name: <code>lastModifiedBy</code>
   */
  public static final String PROPERTY_LAST_MODIFIED_BY = "lastModifiedBy";

  /**
   * Property name: <code>segmentName</code>
   */
  public static final String PROPERTY_SEGMENT_NAME = "segmentName";

  /**
   * Property name: <code>segmentNames</code>
   */
  public static final String PROPERTY_SEGMENT_NAMES = "segmentNames";

  /**
   * Property name: <code>creatorId</code>
   */
  public static final String PROPERTY_CREATOR_ID = "creatorId";

   /**
    * Property name: <code>state</code>
    */
  public static final String PROPERTY_STATE = "state";

   /**
    * Property name: <code>subject</code>
    */
  public static final String PROPERTY_SUBJECT = "subject";

   /**
    * Property name: <code>createdByRecurringEvent</code>
    */
  public static final String PROPERTY_CREATED_BY_RECURRING_EVENT = "createdByRecurringEvent";

   /**
    * Property name: <code>numTransitionRetries</code>
    */
  public static final String PROPERTY_NUM_TRANSITION_RETRIES = "numTransitionRetries";

  /**
   * Property name: <code>contextStrings</code>
   */
  public static final String PROPERTY_CONTEXT_STRINGS = "contextStrings";

  /**
   * Property name: <code>contextBooleans</code>
   */
  public static final String PROPERTY_CONTEXT_BOOLEANS = "contextBooleans";

  /**
   * Property name: <code>contextLongs</code>
   */
  public static final String PROPERTY_CONTEXT_LONGS = "contextLongs";

  /**
   * Property name: <code>contextDoubles</code>
   */
  public static final String PROPERTY_CONTEXT_DOUBLES = "contextDoubles";

  /**
   * Property name: <code>contextDates</code>
   */
  public static final String PROPERTY_CONTEXT_DATES = "contextDates";

  /**
   * Property name: <code>processStatus</code>
   */
  public static final String PROPERTY_PROCESS_STATUS = "processStatus";

  /**
   * Property name: <code>stateMachineVersion</code>
   */
  public static final String PROPERTY_STATE_MACHINE_VERSION = "stateMachineVersion";

  /**
   * Property name: <code>pdl</code>
   */
  public static final String PROPERTY_PDL = "pdl";

/**
 * Property name: <code>migrationInfos</code>
 */
  public static final String PROPERTY_MIGRATION_INFOS = "migrationInfos";

  /**
   * Property name: <code>migrationStatus</code>
   */
  public static final String PROPERTY_MIGRATION_STATUS = "migrationStatus";

  /**
   * Property name: <code>processInfo</code>
   */
  public static final String PROPERTY_PROCESS_INFO = "processInfo";

  /**
   * Property name: <code>messageBean</code>
   */
  public static final String PROPERTY_MESSAGE_BEAN = "messageBean";

  /**
   * Property name: <code>eventType</code>
   */
  public static final String PROPERTY_EVENT_TYPE = "eventType";

  /**
   * Property name: <code>collectiveInstance</code>
   */
  public static final String PROPERTY_COLLECTIVE_INSTANCE = "collectiveInstance";

  /**
   * Property name: <code>step</code>
   */
  public static final String PROPERTY_STEP = "step";

  /**
   * Property name: <code>count</code>
   */
  public static final String PROPERTY_COUNT = "count";

  /**
   * Property name: <code>lastQueryId</code>
   */
  public static final String PROPERTY_LAST_QUERY_ID = "lastQueryId";

  /**
   * Property name: <code>serverId</code>
   */
  public static final String PROPERTY_SERVER_ID = "serverId";

  /**
   * Property name: <code>oldModificationTime</code>
   */
  public static final String PROPERTY_OLD_MODIFICATION_TIME = "oldModificationTime";

  /**
   * Property name: <code>newModificationTime</code>
   */
  public static final String PROPERTY_NEW_MODIFICATION_TIME = "newModificationTime";

  /**
   * Property name: <code>migrationInfo</code>
   */
  public static final String PROPERTY_MIGRATION_INFO = "migrationInfo";

  /**
   * Property name: <code>serverType</code>
   */
  public static final String PROPERTY_SERVER_TYPE = "serverType";

  //----------------------------------------------------------------------------------------------
  // Enumerated property values:
  //----------------------------------------------------------------------------------------------
  /**
   * Migration status: migration in process
   */
  public final static int   MIGRATION_STATUS_IN_PROGRESS = 1;

  /**
   * Migration status: migration is done
   */
  public final static int   MIGRATION_STATUS_DONE = 2;

  /**
   * These properties must be cloned to an Individual Segment's process info record.
   */
  public final static String INDIVIDUAL_CLONE_PROPERTIES[] = {
    PROPERTY_PROCESS_NAME,
    PROPERTY_MODIFICATION_TIME,
    PROPERTY_SEGMENT_NAME,
    PROPERTY_STATE,
    PROPERTY_SUBJECT,
    PROPERTY_CONTEXT_STRINGS,
    PROPERTY_CONTEXT_BOOLEANS,
    PROPERTY_CONTEXT_LONGS,
    PROPERTY_CONTEXT_DOUBLES,
    PROPERTY_CONTEXT_DATES
  };

  /**
   * These properties must be cloned to a Collective Segment's process info record.
   */
  public final static String COLLECTIVE_CLONE_PROPERTIES[] = {
    PROPERTY_PROCESS_NAME,
    PROPERTY_MODIFICATION_TIME,
    PROPERTY_SEGMENT_NAME,
    PROPERTY_STATE
  };

  //----------------------------------------------------------------------------------------------
  // Messaging system constants:
  //----------------------------------------------------------------------------------------------

  /**
   * Input port name for individual events
   */
  public static final String INPUT_PORT_INDIVIDUAL_EVENT = "IndividualEvents";

  /**
   * Input port name for global events
   */
  public static final String INPUT_PORT_GLOBAL_EVENT = "GlobalEvents";

  /**
   * Input port name for individual event timers
   */
  public static final String INPUT_PORT_INDIVIDUAL_TIMER = "IndividualTimers";

  /**
   * Input port name for collective event timers
   */
  public static final String INPUT_PORT_COLLECTIVE_TIMER = "CollectiveTimers";

  /**
   * Input port name for segment start timer events
   */
  public static final String INPUT_PORT_SEGMENT_START_TIMER = "SegmentStartTimers";

  /**
   * Input port name for batch timer events
   */
  public static final String INPUT_PORT_BATCH_TIMER = "BatchTimers";

  /**
   * Input port name for process update
   */
  public static final String INPUT_PORT_PROCESS_UPDATE = "ProcessUpdates";

  /**
   * Input port name for migration process update
   */
  public static final String INPUT_PORT_MIGRATION_UPDATE = "MigrationUpdates";

  /**
   * Input port name for DisableProcess events, those events add
   * a process id to the list of disabled processes.
   */
  public static final String INPUT_PORT_DISABLE_PROCESS = "DisableProcessEvents";

  /**
   * Output port name for individual event timers
   */
  public static final String OUTPUT_PORT_INDIVIDUAL_TIMER = "IndividualTimers";

  /**
   * Output port name for collective event timers
   */
  public static final String OUTPUT_PORT_COLLECTIVE_TIMER = "CollectiveTimers";

  /**
   * Output port name for segment start timer
   */
  public static final String OUTPUT_PORT_SEGMENT_START_TIMER = "SegmentStartTimers";

  /**
   * Output port name for batch timer
   */
  public static final String OUTPUT_PORT_BATCH_TIMER = "BatchTimers";

  /**
   * Output port name for process update
   */
  public static final String OUTPUT_PORT_PROCESS_UPDATE = "ProcessUpdates";

  /**
   * Output port name for migration process update
   */
  public static final String OUTPUT_PORT_MIGRATION_UPDATE = "MigrationUpdates";

  /**
   * JMS type for individual event timers
   */
  public static final String JMS_TYPE_INDIVIDUAL_TIMER = "atg.dss.IndividualTimer";

  /**
   * JMS type for collective event timers
   */
  public static final String JMS_TYPE_COLLECTIVE_TIMER = "atg.dss.CollectiveTimer";

  /**
   * JMS type for batch timer
   */
  public static final String JMS_TYPE_BATCH_TIMER = "atg.dss.BatchTimer";

  /**
   * JMS type for process update
   */
  public static final String JMS_TYPE_PROCESS_UPDATE = "atg.dss.ProcessUpdate";

  /**
   * JMS type for migration process update
   */
  public static final String JMS_TYPE_MIGRATION_UPDATE = "atg.dss.MigrationUpdate";

  /**
   * JMS type for migration delete
   */
  public static final String JMS_TYPE_MIGRATION_DELETE = "atg.dss.MigrationDelete";

  /**
   * JMS type for disable process
   */
  public static final String JMS_TYPE_DISABLE_PROCESS = "atg.dss.DisableProcess";

  //----------------------------------------------------------------------------------------------
  // Pipeline step and default constants:
  //----------------------------------------------------------------------------------------------

  /**
   * Name of pipeline step
   */
  public static final int STEP_ACTIONS_1       = 1;

  /**
   * Name of pipeline step
   */
  public static final int STEP_ACTIONS_2       = 2;

  /**
   * Name of pipeline step
   */
  public static final int STEP_NEXT_STATE_1    = 3;

  /**
   * Name of pipeline step
   */
  public static final int STEP_NEXT_STATE_2    = 4;

  /**
   * Default process file extension.
   */
  public static final String DEFAULT_PROCESS_FILE_EXTENSION = ".pdl";

  /**
   * Default process template file extension.
   */
  public static final String DEFAULT_TEMPLATE_FILE_EXTENSION = ".pdt";

  /**
   * Default timer service initial time delay
   */
  public final static long DEFAULT_INITIAL_TIME_DELAY = 1000;

  /**
   * Default maximum number of items in the batch for the batch event producing component
   */
  public static final int DEFAULT_MAX_BATCH_SIZE = 1000;

  /**
   * Wildcard matching all events
   */
  public static final String WILDCARD_MATCH_ALL = "*";

  /**
   * Default value for timestamps indicating that no time value has been set.
   */
  public final static long UNDEFINED_TIMESTAMP_VALUE = -1L;

 }
