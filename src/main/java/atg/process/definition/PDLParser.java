package atg.process.definition;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.core.util.ClassAlias;
import atg.core.util.RelativeDate;
import atg.core.util.RelativeDatePropertyEditor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.process.ProcessConstants;
import atg.process.ProcessException;
import atg.process.ProcessManagerService;
import atg.process.ProcessUtils;
import atg.process.action.Action;
import atg.process.action.AssignRandomValue;
import atg.process.action.EmailNotify;
import atg.process.action.ModifyExpression;
import atg.process.action.RecordAuditTrail;
import atg.process.action.RecordEvent;
import atg.process.dms.MessageConstants;
import atg.process.expression.ConstantExpression;
import atg.process.expression.ContextPropertyExpression;
import atg.process.expression.Expression;
import atg.process.expression.JNDIPropertyExpression;
import atg.process.expression.MessagePropertyExpression;
import atg.process.expression.NucleusPropertyExpression;
import atg.process.expression.RelativeDateExpression;
import atg.process.expression.SubjectExpression;
import atg.process.expression.SubjectPropertyExpression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.ExpressionFilterImpl;
import atg.process.filter.Filter;
import atg.process.filter.SubjectTypeFilter;
import atg.process.filter.TimeFilter;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.AbsoluteSchedule;
import atg.service.scheduler.CalendarSchedule;
import atg.service.scheduler.Schedule;
import atg.targeting.schedule.BetweenDatesTargetingSchedule;
import atg.targeting.schedule.BetweenTimesTargetingSchedule;
import atg.targeting.schedule.DateAndTimeTargetingSchedule;
import atg.targeting.schedule.DateTargetingSchedule;
import atg.targeting.schedule.DaysOfMonthTargetingSchedule;
import atg.targeting.schedule.DaysOfWeekTargetingSchedule;
import atg.targeting.schedule.TargetingSchedule;
import atg.targeting.schedule.TargetingScheduleDate;
import atg.targeting.schedule.TargetingScheduleDateAndTime;
import atg.targeting.schedule.TargetingScheduleTime;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>This class is responsible for parsing PDL files and converting them into 
 * instances of {@link atg.process.definition.Process}.  PDL parsing
 * requires the creation of many expression, filter, and action objects.
 * These objects belong to component product modules, and as a result
 * they cannot be hard-coded in this class.  Instead, the class to be used
 * to create each one is set externally via property maps.
 * See documentation for the setXXXMap methods for each property.</p>
 * @beaninfo
 *   attribute: visualupdate true
 *   description: This component is responsible for parsing PDL (process definition
 * language) files.
 */
public class PDLParser
  extends GenericService
  implements PDLConstants, ElementAttributeConstants, ProcessConstants
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/PDLParser.java#2 $$Change: 651448 $";

  //=========================================================================

  // the name of the resource bundle used by this component
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  // localizations:  Resource bundle
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * One shared converter turns element text into constants, arrays and relative dates.
   */
  static final DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;

  /**
   * getChildElements skips children whose tags are not listed here without any error. A new branch
   * element type must be added both here and in parseBranchElement.
   */
  public static final String[] BRANCH_ELEMENT_TAG_NAMES = {
    "fork",
    "condition",
    "event",
    "time",
    "action",
    "stop",
    "jump",
    "label"
  };

  /**
   * Operand and action-param children are chosen with this list and dispatched by parseExpression.
   * The two must stay in step.
   */
  public static final String[] EXPRESSION_TAG_NAMES = {
    "subject-property",
    "event-property",
    "jndi-property",
    "nucleus-property",
    "variable",
    "variable-property",
    "constant",
    "array"
  };

  /**
   * addAttributes treats any tag other than "constant" as an array, so a new value tag needs
   * handling there too.
   */
  public static final String[] ATTRIBUTE_VALUE_TAG_NAMES = {
    "constant",
    "array"
  };

  /**
   * parseTime uses the first child matching any of these, in document order. The order of this
   * array does not matter.
   */
  public static final String[] TIME_TAG_NAMES = {
    "time-delay",
    "time-pattern",
    "date-time-pattern",
    "date-time-min",
    "time-range",
    "date-range",
    "date-time-range"
  };

  protected static final String[] DATE_PATTERN_TAG_NAMES = {
    "date",
    "weekday",
    "weekday-of-month",
    "day-of-month"
  };

  /**
   * The default map sends every built-in operator to ExpressionFilterImpl. Entries from filterMap
   * are laid over a copy of it at start, replacing same-named operators.
   */
  static Map sDefaultFilterClassMap = new HashMap();

  static {
    Class c = ExpressionFilterImpl.class;
    sDefaultFilterClassMap.put("isNull", c);
    sDefaultFilterClassMap.put("isNotNull", c);
    sDefaultFilterClassMap.put("isTrue", c);
    sDefaultFilterClassMap.put("isFalse", c);
    sDefaultFilterClassMap.put("eq", c);
    sDefaultFilterClassMap.put("ne", c);
    sDefaultFilterClassMap.put("lt", c);
    sDefaultFilterClassMap.put("le", c);
    sDefaultFilterClassMap.put("gt", c);
    sDefaultFilterClassMap.put("ge", c);
    sDefaultFilterClassMap.put("includes", c);
    sDefaultFilterClassMap.put("notIncludes", c);
    sDefaultFilterClassMap.put("includesAll", c);
    sDefaultFilterClassMap.put("includesAny", c);
    sDefaultFilterClassMap.put("notIncludesAny", c);
    sDefaultFilterClassMap.put("isOneOf", c);
    sDefaultFilterClassMap.put("isNotOneOf", c);
    sDefaultFilterClassMap.put("contains", c);
    sDefaultFilterClassMap.put("startsWith", c);
    sDefaultFilterClassMap.put("endsWith", c);
    sDefaultFilterClassMap.put("containsIgnoreCase", c);
    sDefaultFilterClassMap.put("startsWithIgnoreCase", c);
    sDefaultFilterClassMap.put("endsWithIgnoreCase", c);
    sDefaultFilterClassMap.put("isBetween", c);
    sDefaultFilterClassMap.put("isNotBetween", c);
  }

  static Map sDefaultSubjectExpressionClassMap = new HashMap();

  static {
    sDefaultSubjectExpressionClassMap.put("", SubjectPropertyExpression.class);
  }

  /**
   * This map is keyed by Class and looked up by exact class, so a subclass of a listed type finds
   * no entry.
   */
  static Map sDefaultContextPropertyClassMap = new HashMap();

  static {
    sDefaultContextPropertyClassMap.put(String.class, "contextStrings");
    sDefaultContextPropertyClassMap.put(Boolean.class, "contextBooleans");
    sDefaultContextPropertyClassMap.put(Long.class, "contextLongs");
    sDefaultContextPropertyClassMap.put(Double.class, "contextDoubles");
    sDefaultContextPropertyClassMap.put(Date.class, "contextDates");
  }

  //-------------------------------------
  // member variables
  //-------------------------------------

  XMLToolsFactory mXMLToolsFactory;
  ProcessManagerService mProcessManager;
  Properties mFilterMap;
  /**
   * Defaults to true. When false, surrounding whitespace reaches Integer.valueOf and Long.valueOf,
   * which reject it, and whitespace-only text counts as non-empty.
   */
  boolean mTrimTextContents = true;
  Map mFilterClassMap; // keys: operator in filter element (String) /
                       // values: filter class (Class)
  Map mFilterConfigurationMap; // keys: operator in filter element (String) /
                               // values: implementation-specific object
                               // used to configure the filter instance
  Map mActionClassMap; // keys: action name (String) /
                       // values: action class (Class)
  Map mActionTerminalMap; // keys: action name (String)
                          // values: whether or not the action is terminal
                          // (Boolean)
  Map mEventScopeMap; // keys: event type (String) / values:
                      // message scope (Integer)
  Properties mSubjectExpressionMap; // keys: property type
                                    // (String) / values: subject
                                    // expression class name (String)
  Map mSubjectExpressionClassMap; // keys: property type
                                  // (String) / values: subject
                                  // expression class (Class)
  Properties mContextPropertyMap; // keys: Java class names
                                  // (String) / values:
                                  // context variable property names (String)
  Map mContextPropertyClassMap; // keys: Java classes (Class) /
                                // values: context variable property names (String)

  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the instance of {@link atg.xml.tools.XMLToolsFactory}
   * used to create the parser.
   * @beaninfo
   *   description: instance of the XMLToolsFactory used to create the parser.
   */
  public XMLToolsFactory getXMLToolsFactory ()
  {
    return mXMLToolsFactory;
  }

  /**
   * Sets the instance of {@link atg.xml.tools.XMLToolsFactory}
   * used to create the parser.
   * @beaninfo
   *   description: instance of the XMLToolsFactory used to create the parser.
   */
  public void setXMLToolsFactory (XMLToolsFactory pXMLToolsFactory)
  {
    mXMLToolsFactory = pXMLToolsFactory;
  }

  //-------------------------------------
  /**
   * Returns the instance of {@link atg.process.ProcessManagerService}
   * that this component works for.
   * @beaninfo
   *   description: instance of the ProcessManagerService that this 
   * component works for.
   */
  public ProcessManagerService getProcessManager ()
  {
    return mProcessManager;
  }

  /**
   * Sets the instance of {@link atg.process.ProcessManagerService}
   * that this component works for.
   * @beaninfo
   *   description: instance of the ProcessManagerService that this 
   * component works for.
   */
  public void setProcessManager (ProcessManagerService pProcessManager)
  {
    mProcessManager = pProcessManager;
  }

  //-------------------------------------
  /**
   * Returns the name of the Java class to be used to create
   * a filter instance for each filter operator that should be
   * available in the system.  The name of the class
   * is specified as the value of a Java property whose name
   * is the filter operator.  The class must be a subclass of
   * {@link atg.process.filter.ExpressionFilter}.
   * @beaninfo
   *   description: name of the Java class to be used to create a filter
   * instance for each filter operator that should be available in the
   * system.  The name of the class is specified as the value of a Java
   * property whose name is the filter operator.  The class must be a
   * subclass of ExpressionFilter.
   * @see atg.process.filter.ExpressionFilter
   */
  public Properties getFilterMap ()
  {
    return mFilterMap;
  }

  /**
   * Sets the name of the Java class to be used to create
   * a filter instance for each filter operator that should be
   * available in the system.  The name of the class
   * is specified as the value of a Java property whose name
   * is the filter operator.  The class must be a subclass of
   * {@link atg.process.filter.ExpressionFilter}.
   * @beaninfo
   *   description: name of the Java class to be used to create a filter
   * instance for each filter operator that should be available in the
   * system.  The name of the class is specified as the value of a Java
   * property whose name is the filter operator.  The class must be a
   * subclass of ExpressionFilter.
   * @see atg.process.filter.ExpressionFilter
   */
  public void setFilterMap (Properties pFilterMap)
  {
    mFilterMap = pFilterMap;
  }

  //-------------------------------------
  /**
   * Returns true if any textual contents of PDL elements should have
   * leading and trailing white space removed.
   * @beaninfo
   *   description: true if any textual contents of PDL elements should have
   * leading and trailing white space removed.
   */
  public boolean isTrimTextContents ()
  {
    return mTrimTextContents;
  }

  /**
   * Tells whether textual contents of PDL elements should have
   * leading and trailing white space removed.
   * @beaninfo
   *   description: Tells whether textual contents of PDL elements
   * should have leading and trailing white space removed.
   */
  public void setTrimTextContents (boolean pTrimTextContents)
  {
    mTrimTextContents = pTrimTextContents;
  }

  //-------------------------------------
  /**
   * Returns the Map used to map from a filter operator to the
   * Java class to be used to create an instance of {@link atg.process.filter.Filter}
   * that implements that filter operator.  The Map is produced from the
   * default operators and the filterMap Java property which is specified
   * as a Java properties file containing filter operator/Java class pairs.
   * @see #getFilterMap
   * @return a Map used to map from a filter operator to the
   * Java class to be used to create an instance of Filter
   * that implements that filter operator.
   * @beaninfo
   *   description: a Map used to map from a filter operator to the
   * Java class to be used to create an instance of Filter that
   * implements that filter operator.
   *          expert: true
   */
  public Map getFilterClassMap ()
  {
    return mFilterClassMap;
  }

  /**
   * Sets the Map used to map from a filter operator to the
   * Java class to be used to create an instance of {@link atg.process.filter.Filter}
   * that implements that filter operator.  The value of the filterMap property
   * is used to create this Map, so this method should not normally be called.
   * @see #getFilterMap
   * @beaninfo
   *   description: the Map used to map from a filter operator to the
   * Java class to be used to create an instance of Filter that
   * implements that filter operator.
   *          expert: true
   */
  public void setFilterClassMap (Map pFilterClassMap)
  {
    mFilterClassMap = pFilterClassMap;
  }

  //-------------------------------------
  /**
   * Returns the Map used to map from a filter operator to the
   * configuration object that will be passed to {@link atg.process.filter.ExpressionFilter#configure}
   * in order to configure the filter instance for a given operator.
   * If this property is null or doesn't include a given operator, then
   * {@link atg.process.filter.ExpressionFilter#configure} is not called.
   * This method returns null by default.
   * @return a Map used to map from a filter operator to the
   * configuration object that will be passed to ExpressionFilter.configure
   * in order to configure the filter instance for the operator.
   */
  public Map getFilterConfigurationMap ()
  {
    return mFilterConfigurationMap;
  }

  /**
   * Sets the Map used to map from a filter operator to the
   * configuration object that will be passed to {@link atg.process.filter.ExpressionFilter#configure}
   * in order to configure the filter instance for a given operator.
   * If this property is null or doesn't include a given operator, then
   * {@link atg.process.filter.ExpressionFilter#configure} is not called.
   * @beaninfo
   *   description: the Map used to map from a filter operator to
   * the configuration object that will be passed to ExpressionFilter.configure
   * in order to configure the filter instance for a given operator.
   */
  public void setFilterConfigurationMap (Map pFilterConfigurationMap)
  {
    mFilterConfigurationMap = pFilterConfigurationMap;
  }

  //-------------------------------------
  /**
   * Returns the Map used to map from an action name to the
   * Java class to be used to create an instance of {@link atg.process.action.Action}
   * for that action name.
   * @return a Map used to map from an action name to the
   * Java class to be used to create an instance of Action
   * for that action name.
   */
  public Map getActionClassMap ()
  {
    return mActionClassMap;
  }

  /**
   * Sets the Map used to map from an action name to the
   * Java class to be used to create an instance of {@link atg.process.action.Action}
   * for that action name.
   * @beaninfo
   *   description: the Map used to map from an action name to the
   * Java class to be used to create an instance of Action for that action name.
   */
  public void setActionClassMap (Map pActionClassMap)
  {
    mActionClassMap = pActionClassMap;
  }

  //-------------------------------------
  /**
   * Returns the Map used to map from an action name to a Boolean
   * indicating whether the action is terminal.  Terminal actions
   * actions result in the execution of a segment being terminated
   * <i>regardless</i> of the value of the segment's retainAfterStop
   * property.
   * @return Map used to map from an action name to a Boolean
   * indicating whether the action is terminal.
   */
  public Map getActionTerminalMap ()
  {
    return mActionTerminalMap;
  }

  /**
   * Sets the Map used to map from an action name to a Boolean
   * indicating whether the action is terminal.
   * @beaninfo
   *   description: the Map used to map from an action name to a Boolean
   * indicating whether the action is terminal.
   */
  public void setActionTerminalMap (Map pActionTerminalMap)
  {
    mActionTerminalMap = pActionTerminalMap;
  }

  //-------------------------------------
  /**
   * Returns the Map used to map from an event type to its message
   * scope.  The message scope is used to determine whether messages
   * are to be routed locally or globally on the cluster.  If an
   * event is encountered that is not included in the Map, then an
   * exception is thrown.
   * @return a Map used to map from an event type to its message
   * scope.
   */
  public Map getEventScopeMap ()
  {
    return mEventScopeMap;
  }

  /**
   * Sets the Map used to map from an event type to its message
   * scope.
   * @beaninfo
   *   description: the Map used to map from an event type to its message scope.
   */
  public void setEventScopeMap (Map pEventScopeMap)
  {
    mEventScopeMap = pEventScopeMap;
  }

  //-------------------------------------
  /**
   * Returns a Properties object used to map from a property type
   * to the name of a Java class to be used to create an instance
   * of SubjectExpression.  If an expression with a property type
   * for which this map doesn't contain an entry is encountered,
   * then an exception is thrown.  If this property is null,
   * then only property types of "" will be supported. 
   * @see atg.process.expression.SubjectExpression
   * @return a Map used to map from a property type
   * to the Java class name for the expression class.
   */
  public Properties getSubjectExpressionMap ()
  {
    return mSubjectExpressionMap;
  }

  /**
   * Sets a Properties object used to map from a property type
   * to the name of a Java class to be used to create an instance
   * of SubjectExpression.  If an expression for which this Properties
   * object doesn't contain an entry is encountered, then an exception
   * is thrown.  By default, SubjectPropertyExpression is used for
   * the property type "".
   * @see atg.process.expression.SubjectExpression
   * @beaninfo
   *   description: contains mappings from a property type to the
   * Java class to be used to create an instance of SubjectExpression.
   */
  public void setSubjectExpressionMap (Properties pSubjectExpressionMap)
  {
    mSubjectExpressionMap = pSubjectExpressionMap;
  }

  //-------------------------------------
  /**
   * Returns a Properties object used to map from the name of a Java
   * class to a context property name to be used to access a variable
   * with that class type.  If a variable for which neither this Map nor
   * the defaults contain an entry is used with a PDL file, then an
   * exception is thrown.
   * The Properties file is supposed to map from a String class name to
   * a String property name.
   * @see atg.process.expression.ContextPropertyExpression
   * @return a Properties object used to map from the name of a Java class
   * to a context property name to be used to access a variable of that class type.
   */
  public Properties getContextPropertyMap ()
  {
    return mContextPropertyMap;
  }

  /**
   * Sets the Properties object used to map from the name of a Java
   * class to a context property name to be used to access a variable
   * with that class type.
   * @see atg.process.expression.ContextPropertyExpression
   * @beaninfo
   *   description: contains mappings from the name of a Java class to a context 
   * property name to be used to access a variable with that class type.
   */
  public void setContextPropertyMap (Properties pContextPropertyMap)
  {
    mContextPropertyMap = pContextPropertyMap;
  }

  //-------------------------------------
  // general processing
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses a PDL source file into a Process.
   * @param pPDLFile a File referencing a PDL source file.
   * @return the Process corresponding to that PDL source file.
   * @exception FileNotFoundException
   * @exception ProcessException if the file contains syntax
   * errors.
   */
  public Process parse (File pPDLFile)
    throws FileNotFoundException, ProcessException
  {
    InputStream in = null;

    try {
      in = new FileInputStream(pPDLFile);
      Process process = parse(in, pPDLFile.getName());
      return process;
    }
    finally {
      // Close failures are ignored so they cannot replace the returned process or the exception
      // already in flight.
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException exc) {
        }
      }
    }
  }

  //-------------------------------------
  // general xml parsing
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses a PDL source file into a Process.
   * @param pInputStream the InputStream from which the
   * PDL source text is to be read.
   * @param pProcessName the name to be used to identify
   * the process if an error is encountered.
   * @exception ProcessException if the process contains syntax
   * errors.
   */
  public Process parse (InputStream pInputStream, String pProcessName)
    throws ProcessException
  {
    // The full parse validates. parseProcessTagOnly skips validation because it reads only root
    // attributes.
    Document dom = parseToDOM(pInputStream, pProcessName, true);
    org.w3c.dom.Element processElement = dom.getDocumentElement();
    return parseProcess(processElement);
  }

  /**
   * Parses a PDL source file into a Process but parses only the
   * process tag.  This type of parsing is used to extract metadata
   * from a PDL file without parsing the entire process.
   * @param pInputStream the InputStream from which the
   * PDL source text is to be read.
   * @param pProcessName the name to be used to identify
   * the process if an error is encountered.
   * @exception ProcessException if the process contains syntax
   * errors.
   */
  public Process parseProcessTagOnly (InputStream pInputStream, String pProcessName)
    throws ProcessException
  {
    Document dom = parseToDOM(pInputStream, pProcessName, false);
    org.w3c.dom.Element processElement = dom.getDocumentElement();

    String enabledString = processElement.getAttribute("enabled");
    if (enabledString == null) {
      Object args[] = { "enabled" };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNoProcessAttribute", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    // An absent attribute reads as an empty string under DOM getAttribute, so the process is
    // disabled unless the value is exactly "true". modification-time must parse as a long.
    boolean enabled = enabledString.equals("true");

    String modificationTimeString = processElement.getAttribute("modification-time");
    if (modificationTimeString == null) {
      Object args[] = { "modification-time" };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNoProcessAttribute",
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    long modificationTime = getLongValue(modificationTimeString, "modification-time");

    String creationTimeString = processElement.getAttribute("creation-time");
    // -1 marks an absent or empty creation-time.
    long creationTime = -1L;
    if (creationTimeString != null && creationTimeString.length() > 0) {
      creationTime = getLongValue(creationTimeString, "creation-time");
    }

    String author = processElement.getAttribute("author");
    if (author == null) {
      Object args[] = { "author" };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNoProcessAttribute",
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }

    String lastModifiedBy = processElement.getAttribute("last-modified-by");

    String modifiedByServerString = processElement.getAttribute("modified-by-server");
    boolean modifiedByServer =
      modifiedByServerString == null ? false: modifiedByServerString.equals("true");

    Process process = new Process(enabled, modificationTime, creationTime, author,
                                  lastModifiedBy, modifiedByServer);
    
    // Look for optional user-defined attributes.
    addAttributes(processElement, process);
    
    return process;
  }

  //-------------------------------------
  /**
   * Parses PDL XML into a DOM tree.
   */
  public Document parseToDOM (
    InputStream pInputStream,
    String pProcessName,
    boolean pValidate
  )
    throws ProcessException
  {
    XMLToolsFactory tools = getXMLToolsFactory();
    if (tools == null) {
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNoXMLToolsFactory",
						      MY_RESOURCE_NAME, sResourceBundle));
    }

    XMLToDOMParser parser = tools.createXMLToDOMParser();
    // External entities are resolved through XMLFileEntityResolver.
    parser.setEntityResolver(new XMLFileEntityResolver());

    // A fresh handler per call collects errors under this process name instead of failing at the
    // first one.
    PDLErrorHandler errorHandler = new PDLErrorHandler(pProcessName); 

    Document document;
    try {
      document = parser.parse(pInputStream, pValidate, errorHandler);
    }
    catch (Exception exc) {
      Object[] args = { pProcessName };
      throw new PDLParseException(ResourceUtils.getMsgResource("pdlParserParseException",
                                                       MY_RESOURCE_NAME, sResourceBundle, args),
                                  exc);
    }

    // The parser can return a document even after recording errors. Those errors still fail the
    // parse, with the first one as the cause.
    if (errorHandler.getHasErrors()) {
      Exception exc = errorHandler.getFirstError();
      Object[] args = { pProcessName };
      throw new PDLParseException(ResourceUtils.getMsgResource("pdlParserHasXMLParseErrors", 
						       MY_RESOURCE_NAME, sResourceBundle, args),
                                  exc);
    }

    return document;
  }

  //-------------------------------------
  // top-level element handling
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses a process tag and creates a corresponding Process.
   * The Process created will include Segments.
   * @exception ProcessException
   */
  Process parseProcess (org.w3c.dom.Element pProcessElement)
    throws ProcessException
  {
    String enabledString = pProcessElement.getAttribute("enabled");
    // Any value other than exactly "true", including absence, disables the process.
    boolean enabled = enabledString.equals("true");

    String modificationTimeString = pProcessElement.getAttribute("modification-time");
    // modification-time is required; an empty value fails to parse as a long.
    long modificationTime = getLongValue(modificationTimeString, "modification-time");

    String creationTimeString = pProcessElement.getAttribute("creation-time");
    long creationTime = -1L;
    if (creationTimeString != null && creationTimeString.length() > 0) {
      creationTime = getLongValue(creationTimeString, "creation-time");
    }

    String author = pProcessElement.getAttribute("author");

    String lastModifiedBy = pProcessElement.getAttribute("last-modified-by");

    String modifiedByServerString = pProcessElement.getAttribute("modified-by-server");
    boolean modifiedByServer =
      modifiedByServerString == null ? false: modifiedByServerString.equals("true");

    Process process = new Process(enabled, modificationTime, creationTime, author,
                                  lastModifiedBy, modifiedByServer);
    
    // Look for optional user-defined attributes.
    addAttributes(pProcessElement, process);

    // Segments are added in document order; a process with no segment elements has none.
    org.w3c.dom.Element[] segmentElements = getChildElements(pProcessElement, "segment");
    if (segmentElements != null) {
      for (int i = 0; i < segmentElements.length; i++) {
        process.addSegment(parseSegment(segmentElements[i]));
      }
    }

    return process;
  }

  //-------------------------------------
  /**
   * Parses a segment tag and creates a corresponding segment.
   * The Segment created will include a top-level branch.
   */
  Segment parseSegment (org.w3c.dom.Element pSegmentElement)
    throws ProcessException
  {
    // An absent or empty priority defaults to 0.
    String priorityString = pSegmentElement.getAttribute("priority");
    int priority = 0;
    if (priorityString != null && !priorityString.equals("")) {
      priority = getIntegerValue(priorityString, "priority");
    }

    String retainAfterStopString = pSegmentElement.getAttribute("retain-after-stop");
    // Both flags are true only for exactly "true".
    boolean retainAfterStop = retainAfterStopString.equals("true");

    String migrateSubjectsString = pSegmentElement.getAttribute("migrate-subjects");
    boolean migrateSubjects = migrateSubjectsString.equals("true");

    // migrate-from holds a comma-separated list. Empty entries are dropped and entries are not
    // trimmed. Example: "a,,b," gives [a, b] and "a, b" gives ["a", " b"]. An absent attribute
    // reads as empty under DOM getAttribute and gives an empty list.
    String migrateFromString = pSegmentElement.getAttribute("migrate-from");
    List migrateFrom = new ArrayList();
    String version;
    int startIndex = 0;
    int index = migrateFromString.indexOf(",", startIndex);
    while (true) {
      if (index == -1) {
        version = migrateFromString.substring(startIndex);
      } else {
        version = migrateFromString.substring(startIndex, index);
      }
      if (version.length() > 0) { migrateFrom.add(version); } // append to list if not empty
      if (index == -1) { break; } // last run
      startIndex = index+1;
      // startIndex reaches the string length only after a trailing comma, so the loop stops here
      // instead of searching past the end.
      if ( (startIndex+1) > migrateFromString.length()) { break; } // nothing left to parse
      index = migrateFromString.indexOf(",", startIndex);
    }

    org.w3c.dom.Element segmentNameElement = getFirstChildElement(pSegmentElement, "segment-name");
    // segment-name must have non-empty text.
    String segmentName = getNonEmptyElementContents(segmentNameElement, isTrimTextContents());

    Segment segment = new Segment(
      segmentName,
      priority,
      retainAfterStop,
      migrateSubjects,
      migrateFrom
    );

    // The top branch has no PDL tag of its own, so it is marked as synthetic.
    Branch topBranch = new Branch();
    ElementAttributeUtils.annotateSyntheticElement(topBranch, "implicitPDLElements", "implicitTopBranch");
    segment.setBranch(topBranch);
    org.w3c.dom.Element[] elements = getChildElements(pSegmentElement, BRANCH_ELEMENT_TAG_NAMES);
    if (elements != null) {
      for (int i = 0; i < elements.length; i++) {
        topBranch.addElement(parseBranchElement(elements[i]));
      }
    }

    return segment;
  }

  //-------------------------------------
  // branch element handling
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses a branch tag and creates a corresponding Branch.
   */
  Branch parseBranch (org.w3c.dom.Element pBranchElement, boolean pRandomizedFork)
    throws ProcessException
  {
    String id = pBranchElement.getAttribute("id");
    String weightString = pBranchElement.getAttribute("weight");
    Branch branch;
    // In a randomized fork, every branch must carry a weight that parses as a double. In any other
    // fork, a non-empty weight is an error.
    if (pRandomizedFork) {
      if (weightString == null) {
	Object[] args = { id };
        throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNoWeightInRandomizedBranch", 
						       MY_RESOURCE_NAME, sResourceBundle, args));
      }
      double weight = getDoubleValue(weightString, "weight");
      branch = new Branch(id, weight);
    }
    else {
      if (weightString != null && !weightString.equals("")) {
	Object[] args = { id };
        throw new ProcessException(ResourceUtils.getMsgResource("pdlParserWeightInRegularBranch", 
							MY_RESOURCE_NAME, sResourceBundle, args));
      }
      branch = new Branch(id);
    }
    org.w3c.dom.Element[] elements = getChildElements(pBranchElement, BRANCH_ELEMENT_TAG_NAMES);
    if (elements != null) {
      for (int i = 0; i < elements.length; i++) {
        branch.addElement(parseBranchElement(elements[i]));
      }
    }
    // User attributes are attached after the branch's child elements are parsed.
    addAttributes(pBranchElement, branch);
    return branch;
  }

  //-------------------------------------
  /**
   * Parses a branch element and creates a corresponding Element.
   * @exception ProcessException
   */
  Element parseBranchElement (org.w3c.dom.Element pElement)
    throws ProcessException
  {
    String tagName = pElement.getTagName();

    Element elt = null;
    if (tagName.equals("fork")) {
      elt = parseFork(pElement);
    }
    else if (tagName.equals("condition")) {
      elt = parseCondition(pElement);
    }
    else if (tagName.equals("event")) {
      elt = parseEvent(pElement);
    }
    else if (tagName.equals("time")) {
      elt = parseTime(pElement, isTrimTextContents());
    }
    else if (tagName.equals("action")) {
      elt = parseAction(pElement);
    }
    else if (tagName.equals("stop")) {
      elt = parseStop(pElement);
    }
    else if (tagName.equals("jump")) {
      elt = parseJump(pElement);
    }
    else if (tagName.equals("label")) {
      elt = parseLabel(pElement);
    }
    else {
      // Callers select children through BRANCH_ELEMENT_TAG_NAMES, so this is reached only when
      // that list names a tag this dispatch does not handle.
      Object[] args = { tagName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidBranchElement", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // Attributes must be added before the cacheFilter check, because the flag is read from the
    // element's own user-defined attributes.
    addAttributes(pElement, elt);

    // Handle caching optimization for condition elements.
    if (elt instanceof ConditionElement) {
      Object cacheFilter = elt.getAttribute("atg.process.cacheFilter");
      // The value must equal the String "true". An untyped constant matches, but a constant typed
      // java.lang.Boolean converts to a Boolean and does not.
      if (cacheFilter != null && cacheFilter.equals("true")) {
	// Always cache Filter unless it's the constant FALSE or TRUE.
	Filter filter = ((ConditionElement)elt).getFilter();
	// TRUE and FALSE are shared instances compared by identity. Marking them cacheable would
	// change every condition that uses them.
	if (filter != Filter.TRUE && filter != Filter.FALSE) {
	  filter.setCacheable(true);
	}
      }
    }
    
    return elt;
  }

  //-------------------------------------
  /**
   * Adds user-defined attributes to a Process, Branch, or Element.
   * @exception ProcessException if the pElement has syntax errors.
   */
  void addAttributes (org.w3c.dom.Element pElement, Element pProcessElement)
    throws ProcessException
  {
    // Use helper method to find optional attributes
    // element below pElement.
    org.w3c.dom.Element attributesElement =
      getFirstChildElement(pElement, "attributes");
    // Only the first attributes child is read.
    if (attributesElement == null) {
      return; // Nothing to do.
    }

    // Get attribute children, if any.
    org.w3c.dom.Element[] attrElements =
      getChildElements(attributesElement, "attribute");
    if (attrElements == null) {
      return; // Nothing to do.
    }

    // Process each attribute child.
    for (int i = 0; i < attrElements.length; i++){
      // Get child's attribute name.
      String attrName = attrElements[i].getAttribute("name");

      // Evaluate value element (either constant or array).
      org.w3c.dom.Element valueElement =
        getFirstChildElement(attrElements[i], ATTRIBUTE_VALUE_TAG_NAMES);
      // Each attribute takes its value from the first constant or array child.
      Object attrValue =
        valueElement.getTagName().equals("constant")
        ? parseConstant(valueElement)
        : parseArray(valueElement);

      // Add attribute to Element being processed.
      pProcessElement.addAttribute(attrName, attrValue);
    }
  }

  //-------------------------------------
  /**
   * Parses a fork tag and creates a corresponding ForkElement.
   * The ForkElement created will include Branches.
   * @exception ProcessException
   */
  Fork parseFork (org.w3c.dom.Element pForkElement)
    throws ProcessException
  {
    String id = pForkElement.getAttribute("id");
    String exclusiveString = pForkElement.getAttribute("exclusive");
    // Each flag is true only when the attribute is exactly "true"; an absent attribute reads as
    // empty and gives false.
    boolean exclusive = exclusiveString.equals("true");
    String synchString = pForkElement.getAttribute("synchronized");
    boolean synch = synchString.equals("true");
    String randomizedString = pForkElement.getAttribute("randomized");
    boolean randomized = randomizedString.equals("true");

    Fork fork = new Fork(
      id,
      exclusive,
      synch,
      randomized
    );

    // Process branch elements.
    org.w3c.dom.Element[] branchElements = getChildElements(pForkElement, "branch");
    if (branchElements != null) {
      for (int i = 0; i < branchElements.length; i++) {
        Branch branch = parseBranch(branchElements[i], randomized);
        fork.addBranch(branch);
      }
    }

    // Process optional "otherwise" branch element.
    org.w3c.dom.Element otherwiseBranchElement =
      getFirstChildElement(pForkElement, "otherwise-branch");
    if (otherwiseBranchElement != null) {
      // An "otherwise" branch is not allowed in a randomized fork.
      if (randomized) {
	Object[] args = { id };
        throw new ProcessException(ResourceUtils.getMsgResource("pdlParserOtherwiseBranchInRandomizedFork", 
							MY_RESOURCE_NAME, sResourceBundle, args));
      }
      // The otherwise branch is parsed as non-randomized, so it must not carry a weight.
      Branch otherwiseBranch = parseBranch(otherwiseBranchElement, false);

      // If there are regular branches, we'll add the condition that was left
      // out of the "otherwise" branch in order to eliminate redundant PDL text.
      // The new condition will be added at the very beginning of the
      // "otherwise" branch and marked as a synthetic element.
      if (branchElements != null) {
	// See if the first element in each branch is a condition tag
	// whose filter we could combine into the "otherwise" condition.
	// If any branch doesn't start with a condition, the "otherwise"
	// condition never matches.
	Filter otherwiseFilter = null;
        // The fork's branch indexes 0 to n-1 line up with branchElements only because the regular
        // branches were added above and the otherwise branch is added after this block. Changing
        // that order would pair each filter with the wrong branch.
        Filter[] filters = new Filter[branchElements.length];
        for (int i = 0; i < branchElements.length; i++) {
          Branch branch = fork.getBranch(i);
          Element element;
	  if ((branch.getNumElements() == 0) ||
            (element = branch.getElement(0)) == null ||
	    !(element instanceof ConditionElement))
          {
            // A branch that does not open with a condition can be entered with no test at all, so
            // no case is left over for the otherwise branch. Its synthetic condition becomes
            // Filter.FALSE and it is never taken.
            otherwiseFilter = Filter.FALSE;
            break;
	  }
	  filters[i] = ((ConditionElement)element).getFilter();
	}

	// If every branch starts with a condition, the "otherwise" filter
	// is the negation of their union.
	if (otherwiseFilter == null) {
	  // Example: regular branches opening with conditions A and B give the otherwise branch the
	  // condition NOT (A OR B).
	  Filter orFilter = Filter.orFilters(filters);
	  otherwiseFilter = orFilter.negate();
	}

        ConditionElement otherwiseCondition =
          new ConditionElement(otherwiseFilter);
        ElementAttributeUtils.annotateSyntheticElement(
          otherwiseCondition,
          otherwiseBranchElement.getAttribute("id"),
	  "implicitPDLElements",
          "implicitOtherwiseCondition");

	// Index 0 makes the synthetic condition the branch's first element. The exclusive check below
	// therefore treats the otherwise branch as a condition branch. When regular branches exist, a
	// fork whose first branch opens with a wait cannot also carry an otherwise branch.
	otherwiseBranch.insertElementAt(otherwiseCondition, 0);
      }

      fork.addBranch(otherwiseBranch);
    }

    // If fork is exclusive, validate that all branches start
    // with either 1) condition elements or 2) wait elements,
    // as decided by the first branch.
    if (exclusive) {
      // The first branch sets the mode. If it is empty or opens with a condition, every later
      // branch must be empty or open with a condition. If it opens with a wait, every later branch
      // must open with a WaitElement, so an empty later branch fails. Anything else in the first
      // branch is rejected.
      int numBranches = fork.getNumBranches();
      // First branch could contain either (at discretion of 1st element).
      boolean conditions = true;
      for (int i = 0; i < numBranches; i++) {
	Branch branch = fork.getBranch(i);
	Element firstElement =
	  branch.getNumElements() == 0 ? null : branch.getElement(0);
	if (i == 0) {
	  if (firstElement == null || firstElement instanceof ConditionElement) {
	    conditions = true;
	  } 
	  else if (firstElement instanceof WaitElement) {
	    conditions = false;
	  }
	  else {
	    Object[] args = { branch.getId(), id };
            throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidExclusiveForkConditionOrWaitBranch", MY_RESOURCE_NAME, sResourceBundle, args));
	  }
	}
	else {
	  if (conditions && firstElement != null && !(firstElement instanceof ConditionElement)) {
	    Object[] args = { branch.getId(), id };
            throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidExclusiveForkConditionBranch", MY_RESOURCE_NAME, sResourceBundle, args));
	  }
	  if (!conditions && !(firstElement instanceof WaitElement)) { 
	    Object[] args = { branch.getId(), id };
            throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidExclusiveForkWaitBranch", MY_RESOURCE_NAME, sResourceBundle, args));
	  }
	}
      }
    }
    return fork;
  }

  //-------------------------------------
  /**
   * Parses a condition tag and creates a corresponding ConditionElement.
   * @exception ProcessException
   */
  ConditionElement parseCondition (org.w3c.dom.Element pConditionElement)
    throws ProcessException
  {
    String id = pConditionElement.getAttribute("id");

    Filter filter;

    org.w3c.dom.Element subjectTypeNameElement =
      getFirstChildElement(pConditionElement, "subject-type-name");
    // A subject-type-name takes precedence; when it is present, filter children are not read.
    if (subjectTypeNameElement != null) {
      String subjectTypeName = getNonEmptyElementContents(subjectTypeNameElement, isTrimTextContents());
      filter = new SubjectTypeFilter(subjectTypeName);
    }
    else {
      org.w3c.dom.Element[] filterElements =
        getChildElements(pConditionElement, "filter");
      if (filterElements.length == 1) {
        filter = parseFilter(filterElements[0]);
      }
      else {
        Filter[] filters = new Filter[filterElements.length];
        for (int i = 0; i < filterElements.length; i++) {
          filters[i] = parseFilter(filterElements[i]);
        }
        // Several filters are ANDed together; a single filter is used as it is.
        filter = Filter.andFilters(filters);
      }
    }

    return new ConditionElement(id, filter);
  }

  //-------------------------------------
  // filter handling
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses a filter tag and creates a corresponding ExpressionFilter.
   * @exception ProcessException
   */
  ExpressionFilter parseFilter (org.w3c.dom.Element pFilterElement)
    throws ProcessException
  {
    String operator = pFilterElement.getAttribute("operator");

    // The operator map is built in doStartService. Every filter element gets a fresh instance, so
    // per-operator state is never shared between filters.
    Class filterClass = (Class)mFilterClassMap.get(operator);
    if (filterClass == null) {
      Object[] args = { operator };
      throw new ElementTypeNotFoundException(ResourceUtils.getMsgResource("pdlParserUnknownFilterOperator", 
						       MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // this creates a new instance of the filter class
    ExpressionFilter filter = createExpressionFilter(operator, filterClass);

    org.w3c.dom.Element[] expressions =
      getChildElements(pFilterElement, EXPRESSION_TAG_NAMES);
    // A filter with no operand children gets an empty operand array.
    int numExpressions = (expressions == null ? 0 : expressions.length);
    Expression[] operands = new Expression[numExpressions];
    for (int i = 0; i < numExpressions; i++) {
      operands[i] = parseExpression(expressions[i]);
    }

    try {
      Object config = null;
      // configure runs only when a configuration entry exists for the operator, and always before
      // initialize receives the operands.
      if (mFilterConfigurationMap != null) {
        config = mFilterConfigurationMap.get(operator);
      }
      if (config != null) {
        filter.configure(operator, config);
      }

      filter.initialize(operator, operands);
      return filter;
    }
    catch (Throwable t) {
      // ThreadDeath is rethrown unwrapped so a thread stop still propagates. Every other failure
      // is wrapped with the operator name.
      if (t instanceof ThreadDeath) {
        throw (ThreadDeath) t;
      }
      Object[] args = { operator };
      ProcessException pexc = new ProcessException(ResourceUtils.getMsgResource("pdlParserCantInitializeFilter", 
						       MY_RESOURCE_NAME, sResourceBundle, args), t);
      throw pexc;
    }
  }

  //-------------------------------------
  /**
   * Parses a filter expression and creates a corresponding Expression.
   */
  Expression parseExpression (org.w3c.dom.Element pExpressionElement)
    throws ProcessException
  {
    String tagName = pExpressionElement.getTagName();
    if (tagName.equals("subject-property")) {
      return parseSubjectProperty(pExpressionElement);
    }
    else if (tagName.equals("event-property")) {
      org.w3c.dom.Element[] propertyNameElements =
        getChildElements(pExpressionElement, "property-name");
      String[] propertyNames = new String[propertyNameElements.length];
      for (int i = 0; i < propertyNameElements.length; i++) {
        propertyNames[i] =
          getNonEmptyElementContents(propertyNameElements[i], isTrimTextContents());
      }
      return new MessagePropertyExpression(propertyNames);
    }
    else if (tagName.equals("jndi-property")) {
      org.w3c.dom.Element jndiURLElement =
        getFirstChildElement(pExpressionElement, "jndi-url");
      String jndiURL = getNonEmptyElementContents(jndiURLElement, isTrimTextContents());
      org.w3c.dom.Element[] propertyNameElements =
        getChildElements(pExpressionElement, "property-name");
      String[] propertyNames = null;
      if (propertyNameElements != null) {
	propertyNames = new String[propertyNameElements.length];
	for (int i = 0; i < propertyNameElements.length; i++) {
	  propertyNames[i] =
	    getNonEmptyElementContents(propertyNameElements[i], isTrimTextContents());
	}
      }
      return new JNDIPropertyExpression(jndiURL, propertyNames);
    }
    else if (tagName.equals("nucleus-property")) {
      org.w3c.dom.Element nucleusPathElement =
        getFirstChildElement(pExpressionElement, "nucleus-path");
      String nucleusPath = getNonEmptyElementContents(nucleusPathElement, isTrimTextContents());
      org.w3c.dom.Element[] propertyNameElements =
        getChildElements(pExpressionElement, "property-name");
      String[] propertyNames = null;
      if (propertyNameElements != null) {
	propertyNames = new String[propertyNameElements.length];
	for (int i = 0; i < propertyNameElements.length; i++) {
	  propertyNames[i] =
	    getNonEmptyElementContents(propertyNameElements[i], isTrimTextContents());
	}
      }
      return new NucleusPropertyExpression(nucleusPath, propertyNames);
    }
    else if (tagName.equals("variable")) {
      String variableName =
        getNonEmptyElementContents(pExpressionElement, isTrimTextContents());
      String variableType = pExpressionElement.getAttribute("type");
      if (variableType == null || variableType.equals("")) {
        // Without a type attribute the variable is treated as a String.
        variableType = "java.lang.String";
      }
      String contextName = getContextPropertyName(tagName, variableType);
      // Example: a variable named count with type java.lang.Long gives the path ["contextLongs",
      // "count"] under the default mappings.
      return new ContextPropertyExpression(
        new String[] { contextName, variableName }
      );
    }
    else if (tagName.equals("variable-property")) {
      org.w3c.dom.Element variableNameElement =
        getFirstChildElement(pExpressionElement, "variable-name");
      String variableName =
        getNonEmptyElementContents(variableNameElement, isTrimTextContents());
      String variableType = pExpressionElement.getAttribute("type");
      if (variableType == null || variableType.equals("")) {
        variableType = "java.lang.String";
      }
      String contextName = getContextPropertyName(tagName, variableType);
      org.w3c.dom.Element[] propertyNameElements =
        getChildElements(pExpressionElement, "property-name");
      String[] propertyNames = null;
      if (propertyNameElements == null) {
        propertyNames = new String[] { contextName, variableName };
      }
      else {
        // Property names follow the context name and variable name. Example: a String variable
        // "user" with property-name "email" gives ["contextStrings", "user", "email"].
        propertyNames = new String[propertyNameElements.length + 2];
        propertyNames[0] = contextName;
        propertyNames[1] = variableName;
        for (int i = 0; i < propertyNameElements.length; i++) {
          propertyNames[i + 2] = getNonEmptyElementContents(propertyNameElements[i], isTrimTextContents());
        }
      }
      return new ContextPropertyExpression(propertyNames);
    }
    else if (tagName.equals("constant")) {
      // check whether this is a RelativeDate constant
      String type = pExpressionElement.getAttribute("type");
      // RelativeDate constants become a RelativeDateExpression instead of a ConstantExpression.
      if (type != null && type.equals(RelativeDate.class.getName())) {
        RelativeDate value = parseRelativeDate(pExpressionElement, isTrimTextContents());
        return new RelativeDateExpression(value);
      }
      else {
        Object value = parseConstant(pExpressionElement);
        return new ConstantExpression(value);
      }
    }
    else if (tagName.equals("array")) {
      Object value = parseArray(pExpressionElement);
      return new ConstantExpression(value);
    }

    // Reached only for an expression tag that none of the branches above handles.
    Object[] args = { tagName };
    throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidExpression", 
						    MY_RESOURCE_NAME, sResourceBundle, args));
  }

  //-------------------------------------
  /**
   * Parses a subject-property tag into a corresponding SubjectExpression
   * initialized with its property names.
   * @exception ProcessException
   */
  SubjectExpression parseSubjectProperty (org.w3c.dom.Element pExpressionElement)
    throws ProcessException
  {
    String propertyType =
      pExpressionElement.getAttribute("property-type");
    if (propertyType == null) {
      propertyType = ""; // optional attribute
    }

    // The class map is built in doStartService, so subject properties can be parsed only after
    // start.
    Class expressionClass = (Class)mSubjectExpressionClassMap.get(propertyType);
    if (expressionClass == null) {
      Object[] args = { propertyType };
      throw new ElementTypeNotFoundException(ResourceUtils.getMsgResource("pdlParserUnknownSubjectPropertyType", 
						       MY_RESOURCE_NAME, sResourceBundle, args));
    }

    SubjectExpression expr = createSubjectExpression(propertyType, expressionClass);

    // initialize the expression with its property names
    org.w3c.dom.Element[] propertyNameElements =
      getChildElements(pExpressionElement, "property-name");
    String[] propertyNames = new String[propertyNameElements.length];
    for (int i = 0; i < propertyNameElements.length; i++) {
      propertyNames[i] = getNonEmptyElementContents(propertyNameElements[i], isTrimTextContents());
    }
    // Each subject-property gets its own expression instance, initialized with its property names
    // in document order.
    expr.initialize(propertyNames);

    return expr;
  }  

  //-------------------------------------
  /**
   * Parses a constant tag into a Java object.
   * @exception ProcessException
   */
  Object parseConstant (org.w3c.dom.Element pConstantElement)
    throws ProcessException
  {
    return parseConstant(pConstantElement, (String)null);
  }
  
  //-------------------------------------
  /**
   * Parses a constant tag into a Java object.
   *
   * @param pConstantElement <code>Element</code> - the root element of a Value hierarchy
   * @param pConstantType <code>String</code> - the type of the parent array or null
   * @throws ProcessException
   */
  Object parseConstant (org.w3c.dom.Element pConstantElement, String pConstantType)
    throws ProcessException
  {
    String elementType = pConstantElement.getAttribute("type");
    // The constant's own type wins over the enclosing array's component type; if neither is set,
    // the type is String.
    String type = ! StringUtils.isEmpty(elementType) ? elementType : pConstantType;
    
    if (type == null || type.equals("")) {
      type = "java.lang.String";
    }
    // An empty element gives an empty string to the converter for the chosen type.
    String constant = getElementContents(pConstantElement, isTrimTextContents());

    try {
      // An unknown type name and text the type cannot convert are reported as two different
      // errors.
      Class ctype = ClassAlias.decodeClassName(type);
      return CONVERTER.convertValue(ctype, constant);
    }
    catch (ClassNotFoundException exc) {
      Object[] args = { type };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserUnknownConstantType", 
						      MY_RESOURCE_NAME, sResourceBundle, args), 
				 exc);
    }
    catch (IllegalArgumentException exc) {
      Object[] args = { constant, type };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantConvertConstantValue",
						      MY_RESOURCE_NAME,sResourceBundle, args), 
				 exc);
    }
  }
  
  //-------------------------------------
  /**
   * Parses a relative date tag into a RelativeDate.
   */
  static RelativeDate parseRelativeDate (org.w3c.dom.Element pRelativeElement, boolean pTrimTextContents)
    throws ProcessException
  {
    String relativeString = getNonEmptyElementContents(pRelativeElement, pTrimTextContents);
    try {
      return (RelativeDate)CONVERTER.convertValue(RelativeDate.class, relativeString);
    }
    catch (IllegalArgumentException exc) {
      Object[] args = { relativeString, RelativeDate.class.getName() };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantConvertConstantValue",
						      MY_RESOURCE_NAME, sResourceBundle, args), 
				 exc);
    }
  }

  //-------------------------------------
  /**
   * Parses an array tag into a Java array.
   * @exception ProcessException
   */
  Object parseArray (org.w3c.dom.Element pArrayElement)
    throws ProcessException
  {
    String type = pArrayElement.getAttribute("type");
    String componentType = null;
    
    // Check for component type of an array if one is specified.  We default it to just
    // not be passed to parseConstant() if the component type was not specified.
    if (!StringUtils.isEmpty(type) && type.indexOf("[") != -1) {
      int startArrayIndex = type.indexOf("[");
      componentType = type.substring(0, startArrayIndex).trim();
    }
    
    org.w3c.dom.Element[] constantElements =
      getChildElements(pArrayElement, "constant");
    // With no constant children, the array is empty.
    Object[] array = new Object[constantElements != null ? constantElements.length : 0];
    for (int i = 0; constantElements != null && i < constantElements.length; i++) {
      array[i] = parseConstant(constantElements[i], componentType);
    }

    // An untyped array takes its type from the first element's class. Example: a first constant
    // typed java.lang.Long gives "java.lang.Long[]". An empty untyped array becomes String[].
    // Elements of other classes must still convert to that type or the conversion fails.
    if (StringUtils.isEmpty(type)) {
      // the default type is String[]
      type = "java.lang.String[]";
      // but we'll try to take the type from the
      // elements the array contains
      if (array.length > 0) {
        componentType = array[0].getClass().getName();
        type = componentType + "[]";
      }
    }

    try {
      Class ctype = ClassAlias.decodeClassName(type);
      return CONVERTER.convertValue(ctype, array);
    }
    catch (ClassNotFoundException exc) {
      Object[] args = { type };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserUnknownArrayType", 
						      MY_RESOURCE_NAME, sResourceBundle, args), 
				 exc);
    }
    catch (IllegalArgumentException exc) {
      Object[] args = { ProcessUtils.toString(array), type };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantConvertArrayValue", 
						      MY_RESOURCE_NAME, sResourceBundle, args), 
				 exc);
    }
  }

  //-------------------------------------
  // basic element handling
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses an event tag and creates a corresponding EventWaitElement.
   * The EventWaitElement created will include Filter.
   * @exception ProcessException
   */
  EventWaitElement parseEvent (org.w3c.dom.Element pEventElement)
    throws ProcessException
  {
    String id = pEventElement.getAttribute("id");
    String recurringString = pEventElement.getAttribute("recurring");
    boolean recurring = recurringString.equals("true");

    org.w3c.dom.Element eventNameElement =
      getFirstChildElement(pEventElement, "event-name");
    String eventType = getNonEmptyElementContents(eventNameElement, isTrimTextContents());

    org.w3c.dom.Element[] filterElements = getChildElements(pEventElement, "filter");
    Filter filter;
    if (filterElements == null) {
      // An event with no filter matches every event of its type.
      filter = Filter.TRUE;
    }
    else if (filterElements.length == 1) {
      filter = parseFilter(filterElements[0]);
    }
    else {
      Filter[] filters = new Filter[filterElements.length];
      for (int i = 0; i < filterElements.length; i++) {
	filters[i] = parseFilter(filterElements[i]);
      }
      filter = Filter.andFilters(filters);
    }

    // isEventGlobal throws for any event type missing from eventScopeMap, so every event used in
    // PDL must be listed there.
    return new EventWaitElement(id, recurring, eventType, filter, isEventGlobal(eventType));
  }  

  //-------------------------------------
  /**
   * Parses a time tag and creates a corresponding WaitElement or a ConditionElement.
   * @exception ProcessException
   */
  static Element parseTime (org.w3c.dom.Element pTimeElement, boolean pTrimTextContents)
    throws ProcessException
  {
    String id = pTimeElement.getAttribute("id");
    String recurringString = pTimeElement.getAttribute("recurring");
    boolean recurring = recurringString.equals("true");

    org.w3c.dom.Element timeChild =
      getFirstChildElement(pTimeElement, TIME_TAG_NAMES);
    String timeChildTag = timeChild.getTagName();

    if (timeChildTag.equals("time-delay")) {
      String delayString = getElementContents(timeChild, pTrimTextContents);
      long delay = getLongValue(delayString, "time-delay", 1L);
      delay *= 1000L; // convert from second to msecs
      // units has no default and no seconds option. Only minutes, hours, days and weeks are
      // accepted, and a missing attribute arrives empty and is rejected. Example: 2 hours gives 2
      // * 1000 * 3600 = 7,200,000 ms. The delay must be at least 1.
      String units = timeChild.getAttribute("units");
      if (units.equals("minutes")) {
        delay *= 60L;
      }
      else if (units.equals("hours")) {
        delay *= 3600L;
      }
      else if (units.equals("days")) {
        delay *= 86400L;
      }
      else if (units.equals("weeks")) {
        delay *= 604800L;
      }
      else {
        Object[] args = { units };
        throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidTimeDelayUnits", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
      }

      Schedule schedule = new TimeDelaySchedule(delay);
      return new TimeWaitElement(id, recurring, false, schedule);
    }

    else if (timeChildTag.equals("time-pattern")) {
      org.w3c.dom.Element timeOfDayElement =
        getFirstChildElement(timeChild, "time-of-day");
      TargetingScheduleTime time = parseTimeOfDay(timeOfDayElement, pTrimTextContents);
      // Example: a time of day of 2:30 PM gives "* * . . 14 30". The hour is already on the
      // 24-hour scale from parseTimeOfDay.
      String calendarString = "* * . . " + time.getHour() + " " + time.getMinute();
     
      Schedule schedule = new CalendarSchedule(calendarString);
      return new TimeWaitElement(id, recurring, false, schedule);
    }

    else if (timeChildTag.equals("date-time-pattern")) {
      org.w3c.dom.Element timeOfDayElement =
        getFirstChildElement(timeChild, "time-of-day");
      // With a time-of-day, the pattern names a moment to wait for and yields a TimeWaitElement.
      // Without one, it yields a ConditionElement holding a TimeFilter.
      if (timeOfDayElement != null) {

	// It is assumed that the date pattern is one of the following:
	// 1) a single date indicating a specific date
	// 2) a weekday indicating a repeating day of the week
	// 3) a weekday-of-month indicating the Nth week day
	//    in a month (1st, 2nd, 3rd, etc.)
	// 4) a day-of-month indicating the Nth day in a month

	org.w3c.dom.Element datePatternElement =
	  getFirstChildElement(timeChild, DATE_PATTERN_TAG_NAMES);
	String datePatternElementTag = datePatternElement.getTagName();
        TargetingScheduleTime time = parseTimeOfDay(timeOfDayElement, pTrimTextContents);
	

          Schedule schedule;
          if (datePatternElementTag.equals("date")) {
            TargetingScheduleDate date = parseDate(datePatternElement, pTrimTextContents);
            // The month is already a Calendar index from parseDate. GregorianCalendar uses the JVM
            // default time zone and is lenient by default, so day 31 in a 30-day month rolls into
            // the next month instead of failing.
            Calendar calendar = new GregorianCalendar(
              date.getYear(),
              date.getMonth(),
              date.getDate(),
              time.getHour(),
              time.getMinute()
            );
            // The absolute schedule receives epoch milliseconds for that local date and time.
            schedule = new AbsoluteSchedule(calendar.getTime().getTime());
          }
          else if (datePatternElementTag.equals("weekday")) {
            String weekdayString = getElementContents(datePatternElement, pTrimTextContents);
            int weekday = getIntegerValue(weekdayString, "weekday", 0, 6);
	    // Convert weekday parameter to value that CalendarSchedule expects.
	    // See CalendarSchedule for details.
            weekday++;
            // PDL weekdays run 0 to 6 and are shifted to 1 to 7 before formatting. Example:
            // weekday 0 at 9:05 AM gives "* . 1 * 9 5".
            String calendarString = "* . " + weekday + " * " + time.getHour() + " " + time.getMinute();

	    schedule = new CalendarSchedule(calendarString);
          }
          else if (datePatternElementTag.equals("weekday-of-month")) {
            org.w3c.dom.Element weekdayElement =
              getFirstChildElement(datePatternElement, "weekday");
            org.w3c.dom.Element occurrenceElement =
              getFirstChildElement(datePatternElement, "occurrence-in-month");
            String weekdayString = getElementContents(weekdayElement, pTrimTextContents);
            String occurrenceString = getElementContents(occurrenceElement, pTrimTextContents);
            int weekday = getIntegerValue(weekdayString, "weekday", 0, 6);
            int occurrence =
              getIntegerValue(occurrenceString, "occurrence-in-month", 0, 3);
	    // Convert weekday parameter to value that CalendarSchedule expects.
	    // See CalendarSchedule for details.
            weekday++;
	    // Convert occurence to value that CalendarSchedule expects.
	    occurrence++;
            // Both values are shifted up by one. Example: weekday 2, occurrence 1, 6:00 PM gives
            // "* . 3 2 18 0".
            String calendarString =
              "* . " + weekday + " " + occurrence + " " + time.getHour() + " " + time.getMinute();

	    schedule = new CalendarSchedule(calendarString);
          }
          else if (datePatternElementTag.equals("day-of-month")) {
            String dayString = getElementContents(datePatternElement, pTrimTextContents);
            int day = getIntegerValue(dayString, "day-of-month", 1, 31);
            // Day-of-month is used as given, from 1 to 31. Example: day 15 at 12:00 AM gives "* 15
            // . . 0 0".
            String calendarString = "* " + day + " . . " + time.getHour() + " " + time.getMinute();

	    schedule = new CalendarSchedule(calendarString);
          }
          else {
            Object[] args = { datePatternElementTag };
            throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidDatePattern", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
          }
	  return new TimeWaitElement(id, recurring, false, schedule);
      }


      // If date-time-pattern has no time-of-day, then we really are dealing
      // with a date pattern and/or time range filter, not a wait event.
      else {
        // Only the first date-pattern child and the first time-range child are used.
        org.w3c.dom.Element datePatternElement = getFirstChildElement(timeChild, DATE_PATTERN_TAG_NAMES);
	org.w3c.dom.Element timePatternElement = getFirstChildElement(timeChild, "time-range");
	String datePatternElementTag = datePatternElement.getTagName();

        TargetingSchedule targetingSchedule;
        if (datePatternElementTag.equals("date")) {
            TargetingScheduleDate date = parseDate(datePatternElement, pTrimTextContents);
            TargetingScheduleDateAndTime startDateAndTime = new TargetingScheduleDateAndTime(date, null);
            TargetingScheduleDateAndTime endDateAndTime = new TargetingScheduleDateAndTime(date, null);
            // A single date becomes a range whose start and end are the same day with null times.
            // A time-range below may fill in those times.
            targetingSchedule = new BetweenDatesTargetingSchedule(startDateAndTime, endDateAndTime);
          }
          else if (datePatternElementTag.equals("weekday")) {
            String weekdayString = getElementContents(datePatternElement, pTrimTextContents);
            int weekday = getIntegerValue(weekdayString, "weekday", 0, 6);
            weekday++; /* Convert weekday parameter to value that DaysOfWeekTargetingSchedule expects.
                        *  See DaysOfWeekTargetingSchedule for details. */
            boolean[] daysOfWeek = new boolean[8];
            daysOfWeek[weekday] = true;
            targetingSchedule = new DaysOfWeekTargetingSchedule(daysOfWeek);
          }
          else if (datePatternElementTag.equals("weekday-of-month")) {
            org.w3c.dom.Element weekdayElement =
              getFirstChildElement(datePatternElement, "weekday");
            org.w3c.dom.Element occurrenceElement =
              getFirstChildElement(datePatternElement, "occurrence-in-month");
            String weekdayString = getElementContents(weekdayElement, pTrimTextContents);
            String occurrenceString = getElementContents(occurrenceElement, pTrimTextContents);
            int weekday = getIntegerValue(weekdayString, "weekday", 0, 6);
            int occurrence =
              getIntegerValue(occurrenceString, "occurrence-in-month", 0, 3);
            weekday++;
            boolean[] daysOfWeek = new boolean[8];
            daysOfWeek[weekday] = true;
            int occur;
            // Here the occurrence is mapped as occurrence + 2: 0 gives 2 and 3 gives 5. This
            // differs from the CalendarSchedule path above, which uses occurrence + 1.
            switch (occurrence) {
              case 0:
                occur = 2;
                break;
              case 1:
                occur = 3;
                break;
              case 2:
                occur = 4;
                break;
              default: // case 3
                occur = 5;
                break;
            }
            targetingSchedule = new DaysOfWeekTargetingSchedule(daysOfWeek, occur);
          }
          else if (datePatternElementTag.equals("day-of-month")) {
            String dayString = getElementContents(datePatternElement, pTrimTextContents);
            int day = getIntegerValue(dayString, "day-of-month", 1, 31);
            // Length 32 lets days 1 to 31 index the array directly; index 0 stays unused.
            boolean[] daysOfMonth = new boolean[32];
            daysOfMonth[day] = true;
            targetingSchedule = new DaysOfMonthTargetingSchedule(daysOfMonth);
          }
          else {
            Object[] args = { datePatternElementTag };
            throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidDatePattern", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
          }
	  
	  TargetingSchedule finalSchedule;
	  // Without a time-range, the day pattern alone is the filter.
	  if (timePatternElement == null) {
	    finalSchedule = targetingSchedule;
	  }
	  else {
	    BetweenTimesTargetingSchedule timeSchedule = parseTimeRange(timePatternElement, pTrimTextContents);
	    if (targetingSchedule instanceof BetweenDatesTargetingSchedule) {
	      BetweenDatesTargetingSchedule betweenDates = (BetweenDatesTargetingSchedule) targetingSchedule;
	      TargetingScheduleDateAndTime startDateAndTime = betweenDates.getStartTime();
	      TargetingScheduleDateAndTime endDateAndTime   = betweenDates.getEndTime();
	      // The times are set on the start and end objects the schedule returns, instead of
	      // building a new schedule. The date range gains the time window only if those are the
	      // schedule's own objects.
	      startDateAndTime.setTime(timeSchedule.getStartTime());
	      endDateAndTime.setTime(timeSchedule.getEndTime());
	      finalSchedule = targetingSchedule;
	    }
	    else {
	      // The cast requires the weekday, weekday-of-month and day-of-month schedules to be
	      // DateTargetingSchedules. This pairs the day pattern with the time window.
	      finalSchedule = 
		new DateAndTimeTargetingSchedule((DateTargetingSchedule) targetingSchedule, timeSchedule);
	    }
	  }
	  
          Filter timeFilter = new TimeFilter(finalSchedule);
	  return new ConditionElement(id, timeFilter);
      }
    }

    else if (timeChildTag.equals("date-time-min")) {
      org.w3c.dom.Element dateElement =
        getFirstChildElement(timeChild, "date");
      TargetingScheduleDate date = parseDate(dateElement, pTrimTextContents);
      org.w3c.dom.Element timeOfDayElement =
        getFirstChildElement(timeChild, "time-of-day");
      TargetingScheduleTime time = parseTimeOfDay(timeOfDayElement, pTrimTextContents);
      // As for the date pattern, this uses the JVM default time zone with lenient field rollover.
      Calendar calendar = new GregorianCalendar(
        date.getYear(),
        date.getMonth(),
        date.getDate(),
        time.getHour(),
        time.getMinute()
      );
      Schedule schedule = new AbsoluteSchedule(calendar.getTime().getTime());
      // This is the only time wait built with true as the third argument; every other one passes
      // false.
      return new TimeWaitElement(id, recurring, true, schedule);
    }

    else {
      TargetingSchedule targetingSchedule;
      if (timeChildTag.equals("time-range")) {
        targetingSchedule = parseTimeRange(timeChild, pTrimTextContents);
      }
      else if (timeChildTag.equals("date-range")) {
        targetingSchedule = parseDateRange(timeChild, pTrimTextContents);
      }
      else if (timeChildTag.equals("date-time-range")) {
        targetingSchedule = parseDateTimeRange(timeChild, pTrimTextContents);
      }
      else {
        Object[] args = { timeChildTag };
        throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidTime", 
						MY_RESOURCE_NAME, sResourceBundle, args));
      }

      Filter timeFilter = new TimeFilter(targetingSchedule);
      return new ConditionElement(id, timeFilter);
    }
  }

  //-------------------------------------
  /**
   * Parses a time-range tag into a BetweenTimesTargetingSchedule.
   * @exception ProcessException
   */
  protected static BetweenTimesTargetingSchedule parseTimeRange (
    org.w3c.dom.Element pTimeRangeElement,
    boolean pTrimTextContents
  )
    throws ProcessException
  {
    org.w3c.dom.Element[] timeOfDayElements = getChildElements(pTimeRangeElement, "time-of-day");
    // The first two time-of-day children are start and end, in document order. Further ones are
    // ignored.
    org.w3c.dom.Element startTimeElement = timeOfDayElements[0];
    org.w3c.dom.Element endTimeElement = timeOfDayElements[1];
    TargetingScheduleTime startTime = parseTimeOfDay(startTimeElement, pTrimTextContents);
    TargetingScheduleTime endTime = parseTimeOfDay(endTimeElement, pTrimTextContents);
    return new BetweenTimesTargetingSchedule(startTime, endTime);
  }

  //-------------------------------------
  /**
   * Parses a time-of-day tag into a TargetingScheduleTime.
   * @exception ProcessException
   */
  protected static TargetingScheduleTime parseTimeOfDay (org.w3c.dom.Element pTimeOfDayElement)
    throws ProcessException
  {
    return parseTimeOfDay(pTimeOfDayElement, true);
  }
  private static TargetingScheduleTime parseTimeOfDay (
    org.w3c.dom.Element pTimeOfDayElement,
    boolean pTrimTextContents
  )
    throws ProcessException
  {
    org.w3c.dom.Element hoursElement =
      getFirstChildElement(pTimeOfDayElement, "hours");
    org.w3c.dom.Element minutesElement =
      getFirstChildElement(pTimeOfDayElement, "minutes");
    org.w3c.dom.Element meridianElement =
      getFirstChildElement(pTimeOfDayElement, "meridian");
    String hoursString = getElementContents(hoursElement, pTrimTextContents);
    String minutesString = getElementContents(minutesElement, pTrimTextContents);
    String meridianString = getElementContents(meridianElement, pTrimTextContents);
    // Both ranges are inclusive. PDL hours run on a 12-hour clock, so 0 and 13 are rejected.
    int hours = getIntegerValue(hoursString, "hours", 1, 12);
    int minutes = getIntegerValue(minutesString, "minutes", 0, 59);
    // This converts to a 24-hour hour. Example: 12 AM gives 0, 12 PM stays 12, and 3 PM gives 15.
    // The meridian is compared ignoring case, and any other value, including empty, throws.
    if (meridianString.equalsIgnoreCase("PM")) {
      if (hours != 12) {
        hours += 12;
      }
    }
    else if (meridianString.equalsIgnoreCase("AM")) {
      if (hours == 12) {
        hours = 0;
      }
    }
    else {
      Object args[] = { meridianString };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidMeridian", 
					     MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return new TargetingScheduleTime(hours, minutes);
  }

  //-------------------------------------
  /**
   * Parses a date-range tag into a BetweenDatesTargeting Schedule.
   * NB: This method returns a BetweenDatesTargetingSchedule with null TargetingScheduleTimes.
   * @exception ProcessException
   */
  protected static BetweenDatesTargetingSchedule parseDateRange (org.w3c.dom.Element pDateRangeElement)
    throws ProcessException
  {
    return parseDateRange(pDateRangeElement, true);
  }
  private static BetweenDatesTargetingSchedule parseDateRange (
    org.w3c.dom.Element pDateRangeElement,
    boolean pTrimTextContents
  )
    throws ProcessException
  {
    org.w3c.dom.Element[] dateElements = getChildElements(pDateRangeElement, "date");
    // The first two date children are start and end, in document order. The returned times are
    // null.
    org.w3c.dom.Element startDateElement = dateElements[0];
    org.w3c.dom.Element endDateElement = dateElements[1];
    TargetingScheduleDate startDate = parseDate(startDateElement, pTrimTextContents);
    TargetingScheduleDate endDate = parseDate(endDateElement, pTrimTextContents);
    TargetingScheduleDateAndTime start = new TargetingScheduleDateAndTime(startDate, null);
    TargetingScheduleDateAndTime end = new TargetingScheduleDateAndTime(endDate, null);
    return new BetweenDatesTargetingSchedule(start, end);
  }

  //-------------------------------------
  /**
   * Parses a date tag into a TargetingScheduleDate.
   * @exception ProcessException
   */
  protected static TargetingScheduleDate parseDate (org.w3c.dom.Element pDateElement)
    throws ProcessException
  {
    return parseDate(pDateElement, true);
  }
  private static TargetingScheduleDate parseDate (
    org.w3c.dom.Element pDateElement,
    boolean pTrimTextContents
  )
    throws ProcessException
  {
    org.w3c.dom.Element dayElement =
      getFirstChildElement(pDateElement, "day");
    org.w3c.dom.Element monthElement =
      getFirstChildElement(pDateElement, "month");
    org.w3c.dom.Element yearElement =
      getFirstChildElement(pDateElement, "year");
    String dayString = getElementContents(dayElement, pTrimTextContents);
    String monthString = getElementContents(monthElement, pTrimTextContents);
    String yearString = getElementContents(yearElement, pTrimTextContents);
    int day = getIntegerValue(dayString, "day", 1, 31);
    int month = getIntegerValue(monthString, "month", 1, 12);
    // Day and month ranges are inclusive; the year only has to parse as an int.
    int year = getIntegerValue(yearString, "year");
    // stored month is a month index defined by Calendar API
    month--;

    // Example: day 15, month 3 is stored as day 15, month index 2.
    return new TargetingScheduleDate(day, month, year);
  }

  //-------------------------------------
  /**
   * Parses a date-time-range tag into a BetweenDatesTargetingSchedule.
   * @exception ProcessException
   */
  protected static BetweenDatesTargetingSchedule parseDateTimeRange (org.w3c.dom.Element pDateTimeRangeElement)
    throws ProcessException
  {
    return parseDateTimeRange(pDateTimeRangeElement, true);
  }
  private static BetweenDatesTargetingSchedule parseDateTimeRange (
    org.w3c.dom.Element pDateTimeRangeElement,
    boolean pTrimTextContents
  )
    throws ProcessException
  {
    org.w3c.dom.Element[] dateElements = getChildElements(pDateTimeRangeElement, "date");
    org.w3c.dom.Element[] timeOfDayElements = getChildElements(pDateTimeRangeElement, "time-of-day");
    // Dates and times are paired by position: the first date goes with the first time-of-day, and
    // the second with the second.
    org.w3c.dom.Element startDateElement = dateElements[0];
    org.w3c.dom.Element startTimeElement = timeOfDayElements[0];
    org.w3c.dom.Element endDateElement = dateElements[1];
    org.w3c.dom.Element endTimeElement = timeOfDayElements[1];
    TargetingScheduleDate startDate = parseDate(startDateElement, pTrimTextContents);
    TargetingScheduleTime startTime = parseTimeOfDay(startTimeElement, pTrimTextContents);
    TargetingScheduleDate endDate = parseDate(endDateElement, pTrimTextContents);
    TargetingScheduleTime endTime = parseTimeOfDay(endTimeElement, pTrimTextContents);
    TargetingScheduleDateAndTime start = new TargetingScheduleDateAndTime(startDate, startTime);
    TargetingScheduleDateAndTime end = new TargetingScheduleDateAndTime(endDate, endTime);
    return new BetweenDatesTargetingSchedule(start, end);
  }

  //-------------------------------------
  /**
   * Parses a action tag and creates a corresponding ActionElement.
   * @exception ProcessException
   */
  ActionElement parseAction (org.w3c.dom.Element pActionElement)
    throws ProcessException
  {
    String id = pActionElement.getAttribute("id");

    org.w3c.dom.Element actionNameElement =
      getFirstChildElement(pActionElement, "action-name");
    String actionName = getElementContents(actionNameElement, isTrimTextContents());

    // The action class map has no default and must be set before actions can be parsed.
    if (mActionClassMap == null) {
      Object args[] = { actionName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNullActionClassMap", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    Class actionClass = (Class)mActionClassMap.get(actionName);
    if (actionClass == null) {
      Object[] args = { actionName };
      throw new ElementTypeNotFoundException(ResourceUtils.getMsgResource("pdlParserUnknownActionName", 
						    MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // A new Action instance is created for each action element.
    Action action = createAction(actionName, actionClass);

    Map params = new HashMap();
    org.w3c.dom.Element[] paramElements = getChildElements(pActionElement, "action-param");
    if (paramElements != null) {
      for (int i = 0; i < paramElements.length; i++) {
        org.w3c.dom.Element paramElement = paramElements[i];
        String paramName = paramElement.getAttribute("name");
        org.w3c.dom.Element expressionElement =
          getFirstChildElement(paramElement, EXPRESSION_TAG_NAMES);
        Expression paramValue = parseExpression(expressionElement);
        // Parameters are keyed by name, so a repeated name keeps the later expression.
        params.put(paramName, paramValue);
      }
    }

    // isActionTerminal throws for a name missing from actionTerminalMap, so every action needs an
    // entry in both maps.
    return new ActionElement(id, actionName, action, params,
			     isActionTerminal(actionName));
  }  

  //-------------------------------------
  /**
   * Parses a stop tag and creates a corresponding StopElement.
   * @exception ProcessException
   */
  StopElement parseStop (org.w3c.dom.Element pStopElement)
    throws ProcessException
  {
    String id = pStopElement.getAttribute("id");
    return new StopElement(id);
  }  

  //-------------------------------------
  /**
   * Parses a jump tag and creates a corresponding JumpElement.
   * @exception ProcessException
   */
  JumpElement parseJump (org.w3c.dom.Element pJumpElement)
    throws ProcessException
  {
    String id = pJumpElement.getAttribute("id");
    String target = pJumpElement.getAttribute("target");
    return new JumpElement(id, target);
  }  

  //-------------------------------------
  /**
   * Parses a label tag and creates a corresponding LabelElement.
   * @exception ProcessException
   */
  LabelElement parseLabel (org.w3c.dom.Element pLabelElement)
    throws ProcessException
  {
    String id = pLabelElement.getAttribute("id");
    return new LabelElement(id);
  }  

  //-------------------------------------
  // XML element handling
  //-------------------------------------

  //-------------------------------------
  /**
   * Static method to return child elements of an XML element
   * with a specified element type.
   * @exception ProcessException
   */
  public static org.w3c.dom.Element[] getChildElements (
    org.w3c.dom.Element pElement,
    String pTagName
  )
    throws ProcessException
  {
    List elementList = null;

    NodeList children = pElement.getChildNodes();
    int numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++) {
      Node child = children.item(i);
      if (child instanceof org.w3c.dom.Element) {
        org.w3c.dom.Element element = (org.w3c.dom.Element)child;

        String tagName = element.getTagName();
        if (tagName.equals(pTagName)) {
          if (elementList == null) {
            elementList = new ArrayList();
          }
          elementList.add(element);
        }
      }
    }

    // Returns null instead of an empty array when nothing matches, so callers must check for null.
    // Only direct children are searched, in document order.
    if (elementList == null) {
      return null;
    }
    else {
      return (org.w3c.dom.Element[])elementList.toArray(new org.w3c.dom.Element[0]);
    }
  }

  //-------------------------------------
  /**
   * Static method to return child elements of an XML element
   * with specified element types.
   * @exception ProcessException
   */
  public static org.w3c.dom.Element[] getChildElements (
    org.w3c.dom.Element pElement,
    String[] pTagNames
  )
    throws ProcessException
  {
    List elementList = null;

    NodeList children = pElement.getChildNodes();
    int numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++) {
      Node child = children.item(i);
      if (child instanceof org.w3c.dom.Element) {
        org.w3c.dom.Element element = (org.w3c.dom.Element)child;

        String tagName = element.getTagName();
        if (ProcessUtils.contains(pTagNames, tagName)) {
          if (elementList == null) {
            elementList = new ArrayList();
          }
          elementList.add(element);
        }
      }
    }

    if (elementList == null) {
      return null;
    }
    else {
      return (org.w3c.dom.Element[])elementList.toArray(new org.w3c.dom.Element[0]);
    }
  }

  //-------------------------------------
  /**
   * Static method to return the first child elements of an XML element
   * with a specified element type.
   * @exception ProcessException
   */
  public static org.w3c.dom.Element getFirstChildElement (
    org.w3c.dom.Element pElement,
    String pTagName
  )
    throws ProcessException
  {
    NodeList children = pElement.getChildNodes();
    int numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++) {
      Node child = children.item(i);
      if (child instanceof org.w3c.dom.Element) {
        org.w3c.dom.Element element = (org.w3c.dom.Element)child;

        String tagName = element.getTagName();
        if (tagName.equals(pTagName)) {
          return element;
        }
      }
    }

    // Returns null when no direct child matches.
    return null;
  }

  //-------------------------------------
  /**
   * Static method to return the first child elements of an XML element
   * with specified element types.
   * @exception ProcessException
   */
  public static org.w3c.dom.Element getFirstChildElement (
    org.w3c.dom.Element pElement,
    String[] pTagNames
  )
    throws ProcessException
  {
    NodeList children = pElement.getChildNodes();
    int numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++) {
      Node child = children.item(i);
      if (child instanceof org.w3c.dom.Element) {
        org.w3c.dom.Element element = (org.w3c.dom.Element)child;

        String tagName = element.getTagName();
        if (ProcessUtils.contains(pTagNames, tagName)) {
          return element;
        }
      }
    }

    return null;
  }

  //-------------------------------------
  /**
   * Static method to get the textual contents of an XML element.
   * This method extracts text assuming that the XML element contains
   * contiguous text only.
   * @exception ProcessException if the text of pElement cannot be read
   */
  public static String getElementContents (org.w3c.dom.Element pElement)
    throws ProcessException
  {
    return getElementContents(pElement, true);
  }
  private static String getElementContents (
    org.w3c.dom.Element pElement,
    boolean pTrimTextContents
  ) throws ProcessException
  {
    // Only the first child node is read. Text split by a comment, CDATA section or entity
    // reference yields only its first piece. An element with no children gives an empty string.
    Node textNode = pElement.getFirstChild();
    if (textNode == null) {
      return "";
    }

    try {
      if (pTrimTextContents) {
        return textNode.getNodeValue().trim();
      }
      else {
        return textNode.getNodeValue();
      }
    }
    catch (DOMException exc) {
      Object[] args = { pElement.getTagName() };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantGetElementContents", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Static method to get the textual contents of an XML element.
   * This method extracts text assuming that the XML element contains
   * contiguous non-empty text only.
   * @exception ProcessException if pElement has empty contents or
   * its text cannot be read
   */
  public static String getNonEmptyElementContents (org.w3c.dom.Element pElement)
    throws ProcessException
  {
    return getNonEmptyElementContents(pElement, true);
  }
  private static String getNonEmptyElementContents (
    org.w3c.dom.Element pElement,
    boolean pTrimTextContents
  ) throws ProcessException
  {
    String contents = getElementContents(pElement, pTrimTextContents);
    // The check runs after the optional trim, so whitespace-only text fails when trimming is on
    // and passes when it is off.
    if (contents.equals("")) {
      Object[] args = { pElement.getTagName() };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserEmptyElementContents", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return contents;
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL element
   * as an integer.
   * @exception ProcessException
   */
  protected static int getIntegerValue (String pStringValue, String pTagName)
    throws ProcessException
  {
    try {
      // Integer.valueOf accepts an optional sign but no surrounding whitespace.
      return Integer.valueOf(pStringValue).intValue();
    }
    catch (NumberFormatException exc) {
      Object[] args = { pStringValue, pTagName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidInteger", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL element
   * as an integer with a minimum value.
   * @exception ProcessException
   */
  protected static int getIntegerValue (
    String pStringValue,
    String pTagName,
    int pMinimum
  )
    throws ProcessException
  {
    int value = getIntegerValue(pStringValue, pTagName);
    if (value < pMinimum) {
      Object[] args = { pStringValue, pTagName, new Integer(pMinimum) };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidIntegerWithMin", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return value;
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL element
   * as an integer with minimum and maximum values.
   * @exception ProcessException
   */
  protected static int getIntegerValue (
    String pStringValue,
    String pTagName,
    int pMinimum,
    int pMaximum
  )
    throws ProcessException
  {
    int value = getIntegerValue(pStringValue, pTagName);
    // Both bounds are inclusive.
    if (value < pMinimum || value > pMaximum) {
      Object[] args = { pStringValue, pTagName, new Integer(pMinimum), new Integer(pMaximum) };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidIntegerWithMinAndMax", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return value;
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL element
   * as a long.
   * @exception ProcessException
   */
  protected static long getLongValue (String pStringValue, String pTagName)
    throws ProcessException
  {
    try {
      return Long.valueOf(pStringValue).longValue();
    }
    catch (NumberFormatException exc) {
      Object[] args = { pStringValue, pTagName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidLong", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL element
   * as a long with a minimum value.
   * @exception ProcessException
   */
  protected static long getLongValue (
    String pStringValue,
    String pTagName,
    long pMinimum
  )
    throws ProcessException
  {
    long value = getLongValue(pStringValue, pTagName);
    if (value < pMinimum) {
      Object[] args = { pStringValue, pTagName, new Long(pMinimum) };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidLongWithMin", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return value;
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL element
   * as a long with minimum and maximum values.
   * @exception ProcessException
   */
  protected static long getLongValue (
    String pStringValue,
    String pTagName,
    long pMinimum,
    long pMaximum
  )
    throws ProcessException
  {
    long value = getLongValue(pStringValue, pTagName);
    // Both bounds are inclusive.
    if (value < pMinimum || value > pMaximum) {
      Object[] args = { pStringValue, pTagName, new Long(pMinimum), new Long(pMaximum) };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidLongWithMinAndMax", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return value;
  }

  //-------------------------------------
  /**
   * Static method to parse a String contained in a PDL XML element
   * as a double.
   */
  static double getDoubleValue (String pStringValue, String pTagName)
    throws ProcessException
  {
    try {
      // Double.valueOf also accepts leading and trailing whitespace.
      return Double.valueOf(pStringValue).doubleValue();
    }
    catch (NumberFormatException exc) {
      Object[] args = { pStringValue, pTagName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidDouble", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  // support methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the name of the context variable that is to be used
   * with a given Java class name.
   * This method calls getContextPropertyName(Class) to do the
   * processing.
   * @see #getContextPropertyName(java.lang.Class)
   * @exception ProcessException if pContextVariableTypeName is not the
   * name of a Java class or no context property name is available
   * for that type
   */
  String getContextPropertyName (String pTagName, String pContextVariableTypeName)
    throws ProcessException
  {
    Class ctype;
    try {
      ctype = ClassAlias.decodeClassName(pContextVariableTypeName);
    }
    catch (ClassNotFoundException exc) {
      Object[] args = { pTagName, pContextVariableTypeName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserUnknownVariableType", 
						      MY_RESOURCE_NAME, sResourceBundle, args),
                                 exc);
    }

    // A type that loads but has no context property mapping is reported with the same message as a
    // type that cannot be loaded.
    String name = getContextPropertyName(ctype);
    if (name == null) {
      Object[] args = { pTagName, pContextVariableTypeName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserUnknownVariableType", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }

    return name;
  }

  //-------------------------------------
  /**
   * Returns the name of the context variable that is to be used
   * with a given Java class.  If a context property name isn't
   * available to support that type, then null is returned.  This
   * method looks pClass up in the map built from the default
   * mappings and the contextPropertyMap property.
   * @see #getContextPropertyMap
   */
  public String getContextPropertyName (Class pClass)
  {
    // This is an exact-class lookup in the map built at start, so a subclass finds no entry and
    // null is returned.
    return (String)mContextPropertyClassMap.get(pClass);
  }

  //-------------------------------------
  /**
   * Loads the Java class to be used for a given filter operator
   * and verifies that it is a subclass of ExpressionFilter.
   * If pFilterClassName cannot be loaded or verified successfully, an exception is thrown.
   * This method calls loadClass.
   * @see atg.nucleus.Nucleus#loadClass
   * @see #verifyExpressionFilterClass
   * @exception ProcessException
   */
  public Class loadExpressionFilterClass (String pOperator, String pFilterClassName)
    throws ProcessException
  {
    try {
      Class filterClass = Nucleus.loadClass(pFilterClassName);
      verifyExpressionFilterClass(pOperator, filterClass);
      return filterClass;
    }
    catch (ClassNotFoundException exc) {
      Object args[] = { pFilterClassName, pOperator };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidExpressionFilterClassName", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Verifies that a given class is a subclass of ExpressionFilter.
   * If pFilterClass is not, an exception is thrown.
   * @exception ProcessException
   */
  protected void verifyExpressionFilterClass (String pOperator, Class pFilterClass)
    throws ProcessException
  {
    if (!ExpressionFilter.class.isAssignableFrom(pFilterClass)) {
      Object args[] = { pFilterClass.getName(), pOperator };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNonExpressionFilterClass", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
  }

  //-------------------------------------
  /**
   * Creates a filter instance for a given class.  Any exception
   * thrown during the creation process is caught and rethrown
   * here wrapped in a ProcessException object.
   * @exception ProcessException
   */
  protected ExpressionFilter createExpressionFilter (String pOperator, Class pFilterClass)
    throws ProcessException
  {
    try {
      // Class.newInstance requires an accessible no-argument constructor; an abstract class or
      // interface fails as InstantiationException.
      return (ExpressionFilter)pFilterClass.newInstance();
    }
    catch (IllegalAccessException exc) {
      Object args[] = { pFilterClass.getName(), pOperator };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantCreateFilter",
                                                        MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
    catch (InstantiationException exc) {
      Object args[] = { pFilterClass.getName(), pOperator  };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantInstantiateFilter", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Loads the Java class to be used for a given action name
   * and verifies that it is a subclass of Action
   * If pActionClassName cannot be loaded or verified successfully, an exception is thrown.
   * This method calls loadClass then verifyActionClass.
   * @see atg.nucleus.Nucleus#loadClass
   * @see #verifyActionClass
   * @exception ProcessException
   */
  public Class loadActionClass (String pActionName, String pActionClassName)
    throws ProcessException
  {
    try {
      Class actionClass = Nucleus.loadClass(pActionClassName);
      verifyActionClass(pActionName, actionClass);
      return actionClass;
    }
    catch (ClassNotFoundException exc) {
      Object args[] = { pActionClassName, pActionName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidActionClassName",
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Verifies that a given class is a subclass of Action
   * If pActionClass is not, an exception is thrown.
   * @exception ProcessException
   */
  protected void verifyActionClass (String pActionName, Class pActionClass)
    throws ProcessException
  {
    if (!Action.class.isAssignableFrom(pActionClass)) {
      Object args[] = { pActionClass.getName(), pActionName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNonActionClass", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
  }

  //-------------------------------------
  /**
   * Creates an action instance for a given class.  Any exception
   * thrown during the creation process is caught and rethrown
   * here wrapped in a ProcessException object.
   * @exception ProcessException
   */
  protected Action createAction (String pActionName, Class pActionClass)
    throws ProcessException
  {
    try {
      return (Action)pActionClass.newInstance();
    }
    catch (IllegalAccessException exc) {
      Object args[] = { pActionClass.getName(), pActionName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantCreateAction",
                                                        MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
    catch (InstantiationException exc) {
      Object args[] = { pActionClass.getName(), pActionName  };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantInstantiateAction", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Loads the Java class to be used for a given property type
   * and verifies that it is a subclass of SubjectExpression
   * If pSubjectExpressionClassName cannot be loaded or verified successfully, an exception is thrown.
   * This method calls loadClass then verifySubjectExpressionClass.
   * @see atg.nucleus.Nucleus#loadClass
   * @see #verifySubjectExpressionClass
   * @exception ProcessException
   */
  public Class loadSubjectExpressionClass (
    String pPropertyType,
    String pSubjectExpressionClassName
  )
    throws ProcessException
  {
    try {
      Class expressionClass = Nucleus.loadClass(pSubjectExpressionClassName);
      verifySubjectExpressionClass(pPropertyType, expressionClass);
      return expressionClass;
    }
    catch (ClassNotFoundException exc) {
      Object args[] = { pSubjectExpressionClassName, pPropertyType };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidSubjectExpressionClassName", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Verifies that a given class is a subclass of SubjectExpression
   * If pSubjectExpressionClass is not, an exception is thrown.
   * @exception ProcessException
   */
  protected void verifySubjectExpressionClass (String pPropertyType, Class pSubjectExpressionClass)
    throws ProcessException
  {
    if (!SubjectExpression.class.isAssignableFrom(pSubjectExpressionClass)) {
      Object args[] = { pSubjectExpressionClass.getName(), pPropertyType };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserNonSubjectExpressionClass", 
						      MY_RESOURCE_NAME, sResourceBundle, args));
    }
  }

  //-------------------------------------
  /**
   * Creates an SubjectExpression instance for a given class.  Any exception
   * thrown during the creation process is caught and rethrown
   * here wrapped in a ProcessException object.
   * @exception ProcessException
   */
  protected SubjectExpression createSubjectExpression (String pPropertyType, Class pSubjectExpressionClass)
    throws ProcessException
  {
    try {
      return (SubjectExpression)pSubjectExpressionClass.newInstance();
    }
    catch (IllegalAccessException exc) {
      Object args[] = { pSubjectExpressionClass.getName(), pPropertyType };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantCreateSubjectExpression",
                                                        MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
    catch (InstantiationException exc) {
      Object args[] = { pSubjectExpressionClass.getName(), pPropertyType  };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserCantInstantiateSubjectExpression", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Loads the Java class indicated for a variable type.
   * This method just does loadClass.
   *
   */
  public Class loadContextVariableClass (
    String pVariablePropertyName,
    String pVariableClassName
  )
    throws ProcessException
  {
    try {
      return Nucleus.loadClass(pVariableClassName);
    }
    catch (ClassNotFoundException exc) {
      Object args[] = { pVariableClassName, pVariablePropertyName };
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserInvalidVariableClassName", 
						      MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
  }

  //-------------------------------------
  /**
   * Returns true if a given action is terminal.
   * @exception ProcessException if pActionName is not the
   * name of an action supported by the system
   * @see #getActionTerminalMap
   */
  public boolean isActionTerminal (String pActionName)
    throws ProcessException
  {
    Boolean terminal = (Boolean)mActionTerminalMap.get(pActionName);
    if (terminal == null) {
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserUnknownActionName", 
						      MY_RESOURCE_NAME, sResourceBundle, 
						      new Object[]{pActionName}));
    }
    return terminal.booleanValue();
  }

  //-------------------------------------
  /**
   * Returns true if a given event is globally routed.
   * @exception ProcessException if pEventType is not the
   * name of an event supported by the system
   * @see #getEventScopeMap
   */
  public boolean isEventGlobal (String pEventType)
    throws ProcessException
  {
    Integer messageScope = (Integer)mEventScopeMap.get(pEventType);
    if (messageScope == null) {
      throw new ProcessException(ResourceUtils.getMsgResource("pdlParserUnknownEventName", 
						      MY_RESOURCE_NAME, sResourceBundle, new Object[]{pEventType}));
    }
    // scope 1 is global
    return (messageScope.intValue() == MessageConstants.SCOPE_GLOBAL);
  }

  //-------------------------------------
  // GenericService methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Starts this component.
   */
  @Override
  public void doStartService ()
    throws ServiceException
  {
    // filterClassMap
    mFilterClassMap = new HashMap(sDefaultFilterClassMap);
    // The maps are rebuilt from the defaults at every start, replacing anything set through
    // setFilterClassMap. Configured entries override defaults with the same key. The first class
    // that fails to load or verify aborts the start with a ServiceException.
    if (mFilterMap != null) {
      Enumeration operators = mFilterMap.propertyNames();
      while (operators.hasMoreElements()) {
        try {
          String operator = (String)operators.nextElement();
          String filterClassName = mFilterMap.getProperty(operator);
          Class filterClass = loadExpressionFilterClass(operator, filterClassName);
          mFilterClassMap.put(operator, filterClass);
        }
        catch (ProcessException exc) {
          throw new ServiceException(exc.toString(), exc);
        }
      }
    }

    // subjectExpressionClassMap
    mSubjectExpressionClassMap = new HashMap(sDefaultSubjectExpressionClassMap);
    // A configured property type replaces the default entry of the same key.
    if (mSubjectExpressionMap != null) {
      Enumeration propertyTypes = mSubjectExpressionMap.propertyNames();
      while (propertyTypes.hasMoreElements()) {
        try {
          String propertyType = (String)propertyTypes.nextElement();
          String className = mSubjectExpressionMap.getProperty(propertyType);
          Class exprClass = loadSubjectExpressionClass(propertyType, className);
          mSubjectExpressionClassMap.put(propertyType, exprClass);
        }
        catch (ProcessException exc) {
          throw new ServiceException(exc.toString(), exc);
        }
      }
    }

    // contextPropertyClassMap
    mContextPropertyClassMap = new HashMap(sDefaultContextPropertyClassMap);
    // The configured map is inverted, with class names as keys and property names as values, and
    // stored keyed by the loaded Class. Example: "java.lang.Integer=contextIntegers" maps
    // Integer.class to "contextIntegers". These classes are not checked against any base type.
    if (mContextPropertyMap != null) {
      Enumeration classNames = mContextPropertyMap.propertyNames();
      while (classNames.hasMoreElements()) {
        try {
	  String className = (String)classNames.nextElement();
	  String varProperty = mContextPropertyMap.getProperty(className);
	  Class varClass = loadContextVariableClass(varProperty, className);
          mContextPropertyClassMap.put(varClass, varProperty);
	}
        catch (ProcessException exc) {
          throw new ServiceException(exc.toString(), exc);
        }
      }
    }
  } 

  //-------------------------------------
  // test main
  //-------------------------------------

  //-------------------------------------
  /**
   * Test main.
   */
  public static final void main (String[] pArgs)
  {
    // Without an argument, the default path is resolved against the working directory.
    String filePath = pArgs.length > 0 ? pArgs[0] : "test/testParser.pdl";
    File pdlFile = new File(filePath);

    try {
      Process process = parseTest(pdlFile);
      System.out.println(process);
    }
    catch (FileNotFoundException exc) {
      System.out.println("error: " + exc.toString());
    }
    catch (ProcessException exc) {
      System.out.println("error: " + exc.toString());
    }
  }

  //-------------------------------------
  public static final Process parseTest (File pFile)
    throws FileNotFoundException, ProcessException
  {
    // doStartService is not run, so every map it would build is set directly, including the
    // package-level ones.
    PDLParser parser = new PDLParser();
    parser.setXMLToolsFactory(DefaultXMLToolsFactory.getInstance());

    // scope 1 is global, 0 is local
    Map eventScopeMap = new HashMap();
    // Scope 1 marks an event as global and 0 as local, as read by isEventGlobal.
    eventScopeMap.put("atg.das.Startup", new Integer(MessageConstants.SCOPE_GLOBAL));
    eventScopeMap.put("atg.das.Shutdown", new Integer(MessageConstants.SCOPE_GLOBAL));
    eventScopeMap.put("atg.dps.Login", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    eventScopeMap.put("atg.dps.Logout", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    eventScopeMap.put("atg.dps.Register", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    eventScopeMap.put("atg.dps.StartSession", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    eventScopeMap.put("atg.dps.EndSession", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    eventScopeMap.put("atg.dps.PageVisit", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    eventScopeMap.put("atg.dps.ViewItem", new Integer(MessageConstants.SCOPE_INDIVIDUAL));
    parser.setEventScopeMap(eventScopeMap);

    Map actionClassMap = new HashMap();
    actionClassMap.put("modify", ModifyExpression.class);
    actionClassMap.put("setRandom", AssignRandomValue.class);
    actionClassMap.put("recordEvent", RecordEvent.class);
    actionClassMap.put("recordAuditTrail", RecordAuditTrail.class);
    actionClassMap.put("emailNotify", EmailNotify.class);
    parser.setActionClassMap(actionClassMap);

    Map actionTerminalMap = new HashMap();
    actionTerminalMap.put("modify", Boolean.FALSE);
    actionTerminalMap.put("setRandom", Boolean.FALSE);
    actionTerminalMap.put("recordEvent", Boolean.FALSE);
    actionTerminalMap.put("recordAuditTrail", Boolean.FALSE);
    actionTerminalMap.put("emailNotify", Boolean.FALSE);
    parser.setActionTerminalMap(actionTerminalMap);

    // Only the built-in operators are available in this setup.
    Map filterClassMap = new HashMap(sDefaultFilterClassMap);
    parser.setFilterClassMap(filterClassMap);

    Map filterConfigurationMap = new HashMap();
    parser.setFilterConfigurationMap(filterConfigurationMap);

    parser.mSubjectExpressionClassMap =
      new HashMap(sDefaultSubjectExpressionClassMap);

    parser.mContextPropertyClassMap =
      new HashMap(sDefaultContextPropertyClassMap);

    // Registers the RelativeDate property editor before any RelativeDate constant is parsed.
    PropertyEditorManager.registerEditor(RelativeDate.class, RelativeDatePropertyEditor.class);

    return parser.parse(pFile);
  }
}
