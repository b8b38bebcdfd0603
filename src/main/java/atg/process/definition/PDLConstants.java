package atg.process.definition;

/**
 * This interface defines process definition language constants.
 */
public interface PDLConstants {
   // ---------------------------------------
   /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/PDLConstants.java#2 $$Change: 651448 $" */
   public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/PDLConstants.java#2 $$Change: 651448 $";

   // ---------------------------------------
   /** System resource URL for DTD. */
   public static final String PDL_DTD = "dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd";

   // ---------------------------------------
   // Element tags

   /** <process>. */
   public static final String TAG_PROCESS = "process";

   /** <segment>. */
   public static final String TAG_SEGMENT = "segment";

   /** <segment-name>. */
   public static final String TAG_SEGMENT_NAME = "segment-name";

   /** <fork>. */
   public static final String TAG_FORK = "fork";

   /** <branch>. */
   public static final String TAG_BRANCH = "branch";

   /** <otherwise-branch>. */
   public static final String TAG_OTHERWISE_BRANCH = "otherwise-branch";

   /** <condition>. */
   public static final String TAG_CONDITION = "condition";

   /** <filter>. */
   public static final String TAG_FILTER = "filter";

   /** <subject-property>. */
   public static final String TAG_SUBJECT_PROPERTY = "subject-property";

   /** <event-property>. */
   public static final String TAG_EVENT_PROPERTY = "event-property";

   /** <property-name>. */
   public static final String TAG_PROPERTY_NAME = "property-name";

   /** <jndi-property>. */
   public static final String TAG_JNDI_PROPERTY = "jndi-property";

   /** <jndi-url>. */
   public static final String TAG_JNDI_URL = "jndi-url";

   /** <nucleus-property>. */
   public static final String TAG_NUCLEUS_PROPERTY = "nucleus-property";

   /** <nucleus-path>. */
   public static final String TAG_NUCLEUS_PATH = "nucleus-path";

   /** <constant>. */
   public static final String TAG_CONSTANT = "constant";

   /** <array>. */
   public static final String TAG_ARRAY = "array";

   /** <variable>. */
   public static final String TAG_VARIABLE = "variable";

   /** <variable-property>. */
   public static final String TAG_VARIABLE_PROPERTY = "variable-property";

   /** <variable-name>. */
   public static final String TAG_VARIABLE_NAME = "variable-name";

   /** <subject-type-name>. */
   public static final String TAG_SUBJECT_TYPE_NAME = "subject-type-name";

   /** <event>. */
   public static final String TAG_EVENT = "event";

   /** <event-name>. */
   public static final String TAG_EVENT_NAME = "event-name";

   /** <time>. */
   public static final String TAG_TIME = "time";

   /** <time-delay>. */
   public static final String TAG_TIME_DELAY = "time-delay";

   /** <time-pattern>. */
   public static final String TAG_TIME_PATTERN = "time-pattern";

   /** <time-of-day>. */
   public static final String TAG_TIME_OF_DAY = "time-of-day";

   /** <date-time-pattern>. */
   public static final String TAG_DATE_TIME_PATTERN = "date-time-pattern";

   /** <date-time-min>. */
   public static final String TAG_DATE_TIME_MIN = "date-time-min";

   /** <date>. */
   public static final String TAG_DATE = "date";

   /** <day>. */
   public static final String TAG_DAY = "day";

   /** <month>. */
   public static final String TAG_MONTH = "month";

   /** <year>. */
   public static final String TAG_YEAR = "year";

   /** <weekday>. */
   public static final String TAG_WEEKDAY = "weekday";

   /** <weekday-of-month>. */
   public static final String TAG_WEEKDAY_OF_MONTH = "weekday-of-month";

   /** <occurrence-in-month>. */
   public static final String TAG_OCCURRENCE_IN_MONTH = "occurrence-in-month";

   /** <day-of-month>. */
   public static final String TAG_DAY_OF_MONTH = "day-of-month";

   /** <hours>. */
   public static final String TAG_HOURS = "hours";

   /** <minutes>. */
   public static final String TAG_MINUTES = "minutes";

   /** <meridian>. */
   public static final String TAG_MERIDIAN = "meridian";

   /** <time-range>. */
   public static final String TAG_TIME_RANGE = "time-range";

   /** <all-day-range>. */
   public static final String TAG_ALL_DAY_RANGE = "all-day-range";

   /** <date-range>. */
   public static final String TAG_DATE_RANGE = "date-range";

   /** <date-time-range>. */
   public static final String TAG_DATE_TIME_RANGE = "date-time-range";

   /** <action>. */
   public static final String TAG_ACTION = "action";

   /** <action-name>. */
   public static final String TAG_ACTION_NAME = "action-name";

   /** <action-param>. */
   public static final String TAG_ACTION_PARAM = "action-param";

   /** <stop>. */
   public static final String TAG_STOP = "stop";

   /** <jump>. */
   public static final String TAG_JUMP = "jump";

   /** <label>. */
   public static final String TAG_LABEL = "label";

   /** <attributes>. */
   public static final String TAG_ATTRIBUTES = "attributes";

   /** <attribute>. */
   public static final String TAG_ATTRIBUTE = "attribute";

   // ---------------------------------------
   // Attributes

   /** Enabled. */
   public static final String ATTR_ENABLED = "enabled";

   /** Read only. */
   public static final String ATTR_READONLY = "readonly";

   /** Modification time. */
   public static final String ATTR_MODIFICATION_TIME = "modification-time";

   /** Creation time. */
   public static final String ATTR_CREATION_TIME = "creation-time";

   /** Author. */
   public static final String ATTR_AUTHOR = "author";

   /** Last modified by. */
   public static final String ATTR_LAST_MODIFIED_BY = "last-modified-by";

   /** Modified by server. */
   public static final String ATTR_MODIFIED_BY_SERVER = "modified-by-server";

   /** Retain after stop. */
   public static final String ATTR_RETAIN_AFTER_STOP = "retain-after-stop";

   /** Migrate subjects. */
   public static final String ATTR_MIGRATE_SUBJECTS = "migrate-subjects";

   /** Migrate from. */
   public static final String ATTR_MIGRATE_FROM = "migrate-from";

   /** Priority. */
   public static final String ATTR_PRIORITY = "priority";

   /** Unique ID. */
   public static final String ATTR_ID = "id";

   /** Synchronized. */
   public static final String ATTR_SYNCHRONIZED = "synchronized";

   /** Randomized. */
   public static final String ATTR_RANDOMIZED = "randomized";

   /** Exclusive. */
   public static final String ATTR_EXCLUSIVE = "exclusive";

   /** Weight. */
   public static final String ATTR_WEIGHT = "weight";

   /** Weight Type. */
   public static final String ATTR_WEIGHT_TYPE = "weight-type";

   /** Operator. */
   public static final String ATTR_OPERATOR = "operator";

   /** Property type. */
   public static final String ATTR_PROPERTY_TYPE = "property-type";

   /** Recurring. */
   public static final String ATTR_RECURRING = "recurring";

   /** Type. */
   public static final String ATTR_TYPE = "type";

   /** Name. */
   public static final String ATTR_NAME = "name";

   /** Units. */
   public static final String ATTR_UNITS = "units";

   /** Target. */
   public static final String ATTR_TARGET = "target";

   /** Construct. */
   public static final String ATTR_CONSTRUCT = "construct";
      
   // ---------------------------------------
   // Additional documented properties

   /**
    * Cache filter.
    * 
    * This property holds a filter based on subject and event properties
    * that can be used to load data into the caches.
    */
   public static final String ATTRIBUTE_CACHE_FILTER = "atg.process.cacheFilter";

   /** Published asset. */
   public static final String ATTRIBUTE_PUB_ASSET = "atg.process.pubAsset";

   // ---------------------------------------
   /** Minutes time unit. */
   public static final String TIME_UNIT_MINUTES = "minutes";

   /** Hours time unit. */
   public static final String TIME_UNIT_HOURS = "hours";

   /** Days time unit. */
   public static final String TIME_UNIT_DAYS = "days";

   /** Weeks time unit. */
   public static final String TIME_UNIT_WEEKS = "weeks";

   /** Months time unit. */
   public static final String TIME_UNIT_MONTHS = "months";

   /** AM meridian. */
   public static final String TIME_MERIDIAN_AM = "AM";

   /** PM meridian. */
   public static final String TIME_MERIDIAN_PM = "PM";

   // ---------------------------------------
   /** ACC agent. */
   public static final String AGENT_ACC = "acc";

   /** Server agent. */
   public static final String AGENT_SERVER = "server";

   /** API agent. */
   public static final String AGENT_API = "api";

   // ---------------------------------------
   /** Type for variables that don't have any specified class type. */
   public static final String DEFAULT_VARIABLE_TYPE = "java.lang.String";

   /** Type for array elements that don't have any specified class type. */
   public static final String DEFAULT_ELEMENT_TYPE = "java.lang.String";

   /** Default array type. */
   public static final String DEFAULT_ARRAY_TYPE = "java.lang.String[]";

   // ---------------------------------------
   /** True. */
   public static final String VALUE_TRUE = "true";

   /** False. */
   public static final String VALUE_FALSE = "false";

   /** Fixed. */
   public static final String VALUE_FIXED = "fixed";

   /** Floating. */
   public static final String VALUE_FLOATING = "floating";

   /** System. */
   public static final String VALUE_SYSTEM = "system";

   // ---------------------------------------
}
