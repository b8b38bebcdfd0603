package atg.ui.process.common;

import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

/**
 * Holds various constants used throughout the ecom process editor.
 *
 * @see atg.ui.process.common.ProcessResources
 */
public interface ProcessConstants {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/common/ProcessConstants.java#2 $$Change: 651448 $";

  // Process constructs.
  public static final String ACTION_CONSTRUCT = "action-element";
  /**
   * These String and int values are compile-time constants that get copied into every class using
   * them, so changing a value means rebuilding those classes too.
   */
  public static final String CONDITION_CONSTRUCT = "condition-element";
  public static final String EVENT_CONSTRUCT = "event-element";
  public static final String TIME_CONSTRUCT = "time-element";
  public static final String SUBJECT_PROPERTY_TOKEN_CONSTRUCT = "subject-property-token";
 
  // Event/Action element standard attributes   
  public static final String WEIGHT_TYPE_ATTR = "weight-type";
  /**
   * These are the two values the weight-type attribute can take.
   */
  public static final String WEIGHT_TYPE_FIXED = "fixed";
  public static final String WEIGHT_TYPE_FLOATING = "floating";
  // Event element standard attributes
  public static final String EVENT_TYPE_ATTR = "eventType";

  public static final String EVENT_CONTEXT_ATTR = "eventContext";

  public static final String EXCLUDE_READ_ONLY_ATTR = "excludeReadOnly";

  public static final String EXCLUDE_TRANSIENT_ATTR = "excludeTransient";

  public static final String CHECKED_EVENT_NAME = "checkedEventName";

  // Process constants that have UI resources.
  public static final String EVENT_MESSAGE_PREFIX = "event-message-";
  public static final String CONDITION_MESSAGE_PREFIX =
  "condition-message-";
  /**
   * "condition-message-" also begins with "condition-", so a check against these prefixes must try
   * CONDITION_MESSAGE_PREFIX first.
   */
  public static final String CONDITION_PREFIX = "condition-";
  public static final String ACTION_PREFIX = "action-";
 
  // Properties used by grammar editing dialogs.
  public static final String PROCESS_EXPRESSION_GRAMMAR_EXTENSION=
  "processExpressionGrammarExtension";
  /**
   * The value of this property is a class name, not a grammar.
   */
  public static final String PROCESS_EXPRESSION_CONTEXT_EXTENSION_CLASS =
  "processExpressionContextExtensionClass";

  // All event constructs define a variable for expression evaluation.
  public static final String EVENT_PROPERTY_NAME="item";
  // Param used to create process icons.
  public static final XclContext PROCESS_ICONS =
  Xuill.getTemplate("atg.ui.process.common.ProcessIcons").createContext();
  // Action element standard attributes   
  public static final String TERMINAL_ACTION_ATTR = "terminalAction";
  
  /**
   * This priority is used when no segment priority is given.
   */
  public static final int DEFAULT_SEGMENT_PRIORITY = 0;

  public static final String GENERIC_EVENT_FILTER_CONSTRUCT="generic-event-filter";
  public static final String GENERIC_EXPR_CONSTRUCT="expr";
  public static final String REPOSITORY_NAME_CONSTRUCT="repository-name";
}
