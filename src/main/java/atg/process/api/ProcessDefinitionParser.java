package atg.process.api;

import atg.beans.DynamicPropertyConverterImpl;
import atg.core.util.ClassAlias;
import atg.core.util.StringUtils;
import atg.process.ProcessException;
import atg.process.api.expression.Array;
import atg.process.api.expression.Constant;
import atg.process.api.expression.EventProperty;
import atg.process.api.expression.JndiProperty;
import atg.process.api.expression.NucleusProperty;
import atg.process.api.expression.SubjectProperty;
import atg.process.api.expression.Variable;
import atg.process.api.expression.VariableProperty;
import atg.process.api.time.DatePatternClause;
import atg.process.api.time.DateRange;
import atg.process.api.time.DateTimeMin;
import atg.process.api.time.DateTimePattern;
import atg.process.api.time.DateTimeRange;
import atg.process.api.time.DayOfMonth;
import atg.process.api.time.DayOfYear;
import atg.process.api.time.TimeDelay;
import atg.process.api.time.TimeOfDay;
import atg.process.api.time.TimePattern;
import atg.process.api.time.TimePatternClause;
import atg.process.api.time.TimeRange;
import atg.process.api.time.Weekday;
import atg.process.api.time.WeekdayOfMonth;
import atg.process.definition.PDLParser;
import atg.repository.RepositoryItem;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Parses a business process definition XML into the ProcessDefinition
 * class model.
 * <p>
 *
 * An XML comment placed before a branch element (an Action, an Event,
 * a Fork, etc.) that begins with "== " is considered a process
 * definition comment. Its text is set as the comment of that
 * branch element.
 *
 */

public class ProcessDefinitionParser {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ProcessDefinitionParser.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  //-------------------------------------
  // constants
  //-------------------------------------
  private static final String NULL_MOD_TIME = "processDefinitionParserNullModTime"; //$NON-NLS-1$
  /**
   * These are resource keys for APIUtils.getResource, not message text. Renaming one breaks the
   * message lookup.
   */
  private static final String NULL_CREATE_TIME = "processDefinitionParserNullCreateTime"; //$NON-NLS-1$
  private static final String NULL_ENABLED = "processDefinitionParserNullEnabled"; //$NON-NLS-1$
  private static final String RANDOM_NO_WEIGHT = "processDefinitionParserRandomNoWeight"; //$NON-NLS-1$
  private static final String WEIGHT_NO_RANDOM = "processDefinitionParserWeightNoRandom"; //$NON-NLS-1$
  private static final String UNKNOWN_TIME_TAG = "processDefinitionParserUnknownTimeTag"; //$NON-NLS-1$
  private static final String INVALID_DATE_PATTERN = "processDefinitionParserInvalidDatePattern"; //$NON-NLS-1$
  private static final String INVALID_TIME_PATTERN = "processDefinitionParserInvalidTimePattern";
  private static final String INVALID_DELAY_UNITS = "processDefinitionParserInvalidDelayUnits"; //$NON-NLS-1$
  private static final String NULL_ACTION_PARAM_NAME = "processDefinitionParserNullActionParamName"; //$NON-NLS-1$
  private static final String NULL_ACTION_PARAM_EXPR = "processDefinitionParserNullActionParamExpr"; //$NON-NLS-1$
  private static final String INVALID_EXPRESSION = "processDefinitionParserInvalidExpression"; //$NON-NLS-1$
  private static final String NULL_SUBJECT_PROP = "processDefinitionParserNullSubjectProperty"; //$NON-NLS-1$
  private static final String NULL_EVENT_PROP = "processDefinitionParserNullEventProperty"; //$NON-NLS-1$
  private static final String INVALID_VAR_TYPE = "processDefinitionParserInvalidVarType"; //$NON-NLS-1$
  private static final String NO_TAG_VALUE = "processDefinitionParserNoTagValue"; //$NON-NLS-1$
  private static final String NO_JUMP_TARGET = "processDefinitionParserNoJumpTarget"; //$NON-NLS-1$
  private static final String INVALID_WEIGHT_TYPE = "processDefinitionParserInvalidWeightType"; //$NON-NLS-1$


  //-------------------------------------
  // member variables
  //-------------------------------------
  protected static XMLToolsFactory sToolsFactory =
    DefaultXMLToolsFactory.getInstance();

  //-------------------------------------
  // method(s) - public
  //-------------------------------------

  /**
   *
   * Returns true if the segment is forced to migrate.
   *
   * @param pSegmentElement    the &lt;segment&gt; element
   *
   **/
  public
  boolean isSegmentForcedToMigrate(Element pSegmentElement)
  {
    String migrateFrom = pSegmentElement.getAttribute("migrate-from");
    
    // Only the exact value "*" counts. A list that includes "*" among ids does not.
    return "*".equals(migrateFrom);
  }


  /**
   *
   * Returns the migration IDs of segments that the given segment migrates from.
   *
   * @param pSegmentElement    the &lt;segment&gt; element
   *
   **/
  public
  long[] getSegmentMigrateFrom(Element pSegmentElement)
    throws ProcessAPIException
  {
    String migrateFrom = pSegmentElement.getAttribute("migrate-from");
    // A blank or absent migrate-from attribute gives null, not an empty array.
    if (StringUtils.isBlank(migrateFrom)) {
      return (null);
    }
    
    // Callers must check isSegmentForcedToMigrate first. A value of "*" does not parse as a long
    // list, so it throws here.
    return (getLongArray(migrateFrom));
  }


  /**
   *
   * Returns a Map of the segment names to their corresponding &lt;segment&gt;
   * element.
   *
   * @param pExistingProcessDefinition    The existing process definition.
   *
   **/
  public
  Map getSegmentNameToElementMap(Document pExistingProcessDefinition)
    throws ProcessAPIException
  {
    if (pExistingProcessDefinition == null) {
      // The shared empty map is immutable, so callers must not add entries to what this returns.
      return (Collections.EMPTY_MAP);
    }

    Element processElement = 
      pExistingProcessDefinition.getDocumentElement();
    Element[] segments = 
      getChildElements(processElement, "segment");
    if ( (segments == null) || (segments.length == 0) ) {
      return (Collections.EMPTY_MAP);
    }

    HashMap ret = new HashMap(segments.length);

    for (int i = 0; i < segments.length; i++) {
      Element segment = segments[i];
      
      String segmentName = 
        getNonEmptyElementContents(getFirstChildElement(segment, "segment-name"));
      // When two segments have the same name, the later segment replaces the earlier one in the
      // map.
      ret.put(segmentName, segment);
    }

    return (ret);
  }

  //-------------------------------------
  /**
   *
   * Returns the modification time from a definition byte array.
   *
   * @param pProcessDefinition    The byte array.
   *
   * @exception ProcessAPIException
   *
   **/
  public
  long getProcessDefinitionModificationTime(byte[] pProcessDefinition)
    throws ProcessAPIException
  {
    // Each call parses the whole definition just to read one attribute. Callers that need several
    // values should parse once and use the Document overload.
    Document doc = parseDefinitionByteArray(pProcessDefinition);

    return (getProcessDefinitionModificationTime(doc));
  }

  //-------------------------------------
  /**
   *
   * Returns the modification time from a definition document
   *
   * @param pProcessDefinition    The document.
   *
   * @exception ProcessAPIException
   *
   **/
  public
  long getProcessDefinitionModificationTime(Document pProcessDefinition)
    throws ProcessAPIException
  {
    Element processElement = pProcessDefinition.getDocumentElement();

    String modificationTimeStr = processElement.getAttribute("modification-time");
    if (modificationTimeStr == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_MOD_TIME));
    }

    return (getLong(modificationTimeStr));
  }

  //-------------------------------------
  /**
   *
   * Returns the creation time from a definition byte array.
   *
   * @param pProcessDefinition    The byte array.
   *
   * @exception ProcessAPIException
   *
   **/
  public
  long getProcessDefinitionCreationTime(byte[] pProcessDefinition)
    throws ProcessAPIException
  {
    Document doc = parseDefinitionByteArray(pProcessDefinition);
    Element processElement = doc.getDocumentElement();

    String creationTimeStr = processElement.getAttribute("creation-time");
    if (creationTimeStr == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_CREATE_TIME));
    }

    return (getLong(creationTimeStr));
  }

  //-------------------------------------
  /**
   *
   * Returns true if the definition is enabled. Returns false if disabled.
   *
   * @param pProcessDefinition    The byte array.
   *
   * @exception ProcessAPIException
   *
   **/
  public final
  boolean isProcessDefinitionEnabled(byte[] pProcessDefinition)
    throws ProcessAPIException
  {
    Document doc = parseDefinitionByteArray(pProcessDefinition);
    Element processElement = doc.getDocumentElement();

    String enabledStr = processElement.getAttribute("enabled");
    if (enabledStr == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_ENABLED));
    }

    return (enabledStr.equals("true"));
  }

  //-------------------------------------
  /**
   *
   * Enables the process definition and returns the new byte array. If the
   * process definition is already enabled, then null is returned.
   *
   * @param pProcessDefinition    The byte array.
   *
   * @exception ProcessAPIException
   *
   **/
  public final
  byte[] enableProcessDefinition(byte[] pProcessDefinition)
    throws ProcessAPIException
  {
    Document doc = parseDefinitionByteArray(pProcessDefinition);
    Element processElement = doc.getDocumentElement();

    String enabledStr = processElement.getAttribute("enabled");
    // Only an enabled value of exactly "false" is switched on. Any other value returns null to
    // mean "no change". Because a DOM attribute that is absent reads as an empty string, a missing
    // attribute also returns null. Callers must handle null here, unlike disableProcessDefinition,
    // which returns its input.
    if ( (enabledStr != null) && (!enabledStr.equals("false")) ) {
      return (null);
    }

    processElement.setAttribute("enabled", "true");
    // The modification time is reset to the current clock on each change. The returned bytes
    // therefore differ from the input even when only the flag moved.
    processElement.setAttribute("modification-time",
                                Long.toString(System.currentTimeMillis()));

    return (ProcessDefinitionBuilder.formatDefinitionDocument(doc));
  }

  //-------------------------------------
  /**
   *
   * Disables the process definition and returns the new byte array. If the
   * process definition is already disabled, then the method returns the byte
   * array provided.
   *
   * @param pProcessDefinition    The byte array.
   *
   * @exception ProcessAPIException
   *
   **/
  public final
  byte[] disableProcessDefinition(byte[] pProcessDefinition)
    throws ProcessAPIException
  {
    Document doc = parseDefinitionByteArray(pProcessDefinition);
    Element processElement = doc.getDocumentElement();

    String enabledStr = processElement.getAttribute("enabled");
    // Only an enabled value of exactly "true" is switched off. Any other value returns the very
    // array that was passed in, not a copy.
    if ( (enabledStr != null) && (!enabledStr.equals("true")) ) {
      return (pProcessDefinition);
    }

    processElement.setAttribute("enabled", "false");
    processElement.setAttribute("modification-time",
                                Long.toString(System.currentTimeMillis()));

    return (ProcessDefinitionBuilder.formatDefinitionDocument(doc));
  }

  //-------------------------------------
  /**
   *
   * Parses the entire process definition into a ProcessDefinition instance and
   * returns it. The ProcessDefinition is an object model in memory that
   * represents a process definition.
   *
   * @param pProcessDefinition       The process definition byte array.
   * @param pProcessName             The name of the process.
   *
   * @exception ProcessAPIException
   *
   **/
  public final
  ProcessDefinition parseProcessDefinition(byte[] pProcessDefinition,
                                           String pProcessName)
   throws ProcessAPIException
  {
    Document doc = parseDefinitionByteArray(pProcessDefinition);
    Element processElement = doc.getDocumentElement();

    return (parseProcessDefinitionElement(processElement, pProcessName));
  } // parseProcessDefinition

  //-------------------------------------
  /**
   *
   * Parses the process definition element into a ProcessDefinition instance and
   * returns it. The ProcessDefinition is an object model in memory that
   * represents a process definition.
   *
   * @param pProcessDefinition       The process XML element.
   * @param pProcessName             The name of the process.
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  ProcessDefinition parseProcessDefinitionElement(Element pProcessDefinition,
                                                  String pProcessName)
    throws ProcessAPIException
  {
    String enabledStr         = pProcessDefinition.getAttribute("enabled");
    String modTimeStr         = pProcessDefinition.getAttribute("modification-time");
    String createTimeStr      = pProcessDefinition.getAttribute("creation-time");
    String authorStr          = pProcessDefinition.getAttribute("author");
    String lastModifiedByStr  = pProcessDefinition.getAttribute("last-modified-by");
    String modifiedByServerStr = pProcessDefinition.getAttribute("modified-by-server");

    // create the process definition

    ProcessDefinition process = new ProcessDefinition(pProcessName);
    // Only the exact text "true" enables the process. Any other value, or an absent attribute,
    // leaves it disabled.
    process.setEnabled(enabledStr.equals("true"));
    // Modification-time is mandatory: a blank value fails the parse. Creation-time, below, is
    // optional.
    process.setModificationTime(getLong(modTimeStr));
    if (!StringUtils.isBlank(createTimeStr)) {
      process.setCreationTime(getLong(createTimeStr));
    }
    process.setAuthor(authorStr);
    process.setLastModifiedBy(lastModifiedByStr);
    // An absent modified-by-server attribute reads as an empty string and becomes false.
    process.setModifiedByServer(modifiedByServerStr.equals("true"));

    // parse the segments

    Element[] segments = getChildElements(pProcessDefinition, "segment");
    if (segments != null) {
      for (int i = 0; i < segments.length; i++) {
        Element segmentElement = segments[i];
        process.addSegment(parseSegmentElement(segmentElement));
      }
    }

    // parse the attributes
    setAttributes(process, pProcessDefinition);

    return (process);
  } // parseProcessDefinitionElement

  //-------------------------------------
  /**
   *
   * Parses the Segment element into a Segment instance and
   * returns it.
   *
   * @param pSegment      The segment element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Segment parseSegmentElement(Element pSegment)
    throws ProcessAPIException
  {
    String priority     = pSegment.getAttribute("priority");
    String retainAfterStop = pSegment.getAttribute("retain-after-stop");
    String migrateSubjects = pSegment.getAttribute("migrate-subjects");
    String migrateFrom = pSegment.getAttribute("migrate-from");
    String segmentName  = getNonEmptyElementContents(
                            getFirstChildElement(pSegment, "segment-name"));

    // create the segment
    Segment segment = new Segment(segmentName);

    // Priority is optional and must be an integer when present. The other segment flags are set
    // only when non-blank, so the Segment defaults apply otherwise.
    if (!StringUtils.isBlank(priority)) {
      segment.setPriority(getInteger(priority));
    }

    if (!StringUtils.isBlank(retainAfterStop)) {
      segment.setRetainAfterStop(retainAfterStop.equals("true"));
    }

    if (!StringUtils.isBlank(migrateSubjects)) {
      segment.setMigrateSubjects(migrateSubjects.equals("true"));
    }
    
    if (!StringUtils.isBlank(migrateFrom)) {
      // A value of "*" forces migration and adds no ids. Otherwise the value is a comma-separated
      // id list, for example "12, 40" adds 12 and then 40.
      if (migrateFrom.equals("*")) {
        segment.setForceMigration(true);
      } else {
        long[] migrateFromVals = getLongArray(migrateFrom);
        for (int i = 0; i < migrateFromVals.length; i++) {
          segment.addMigrateFrom(migrateFromVals[i]);
        }
      }
    }

    // parse the branch elements
    Element[] branchElements =
      getChildElements(pSegment, PDLParser.BRANCH_ELEMENT_TAG_NAMES);
    // A new id map is built for each segment, so jumps never cross segment boundaries. A segment
    // with no branch elements gets no Branch set at all.
    if (branchElements != null) {
      // The map is used to store all BranchElements that appear in the 
      // segment so that we may parse Jump elements.
      Map idToElementMap = new HashMap(branchElements.length);
      Branch branch = new Branch();
      segment.setBranch(branch);
      for (int i = 0; i < branchElements.length; i++) {
        branch.addBranchElement(
            parseBranchElementElement(branchElements[i], idToElementMap));
      }
    }

    return (segment);
  } // parseSegmentElement

  //-------------------------------------
  /**
   *
   * Parses the Branch element into a Branch instance and
   * returns it.
   *
   * @param pBranch       The branch element
   * @param pRandomized   If parent branch holding this branch is randomized
   * @param pIdToElementMap A Map of all branch elements with the key
   *                        being the String id and the value being
   *                        the branch element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Branch parseBranchElement(Element pBranch, boolean pRandomized, 
                            Map pIdToElementMap)
    throws ProcessAPIException
  {
    String weightString = pBranch.getAttribute("weight");

    // create the branch
    Branch branch = new Branch();
    setAttributes(branch, pBranch);
    branch.setId(pBranch.getAttribute("id"));

    // verify weights and randomized state
    if (pRandomized) {
      // Every branch of a randomized fork must have a weight. The text must parse as a double, for
      // example "0.25".
      if (StringUtils.isBlank(weightString)) {
        throw new ProcessAPIException(
          APIUtils.getResource(RANDOM_NO_WEIGHT));
      }
      branch.setWeight(getDouble(weightString));

      String weightType = pBranch.getAttribute("weight-type");
      if (! StringUtils.isBlank(weightType)) {
        // The match is exact and case-sensitive: "fixed" maps to 0 and "floating" maps to 1. A
        // blank weight-type leaves the branch default in place. Any other value is an error.
        if (weightType.equals("fixed")) {
          branch.setWeightType(Branch.WEIGHT_TYPE_FIXED);
        } else if (weightType.equals("floating")) {
          branch.setWeightType(Branch.WEIGHT_TYPE_FLOATING);

        } else {
          Object args[] = { weightType };

          throw new ProcessAPIException(APIUtils.getResource(INVALID_WEIGHT_TYPE, args));
        }
      }
    } else if (!StringUtils.isBlank(weightString)) {
      // Weights are accepted only in randomized forks. Outside one, any non-blank weight fails the
      // parse.
      throw new ProcessAPIException(
        APIUtils.getResource(WEIGHT_NO_RANDOM));
    }


    // parse branch elements
    Element[] branchElements =
      getChildElements(pBranch, PDLParser.BRANCH_ELEMENT_TAG_NAMES);
    if (branchElements != null) {
      for (int i = 0; i < branchElements.length; i++) {
        branch.addBranchElement(
          parseBranchElementElement(branchElements[i], pIdToElementMap));
      }
    }

    return (branch);
  } // parseBranchElement

  //-------------------------------------
  /**
   *
   * Parses the BranchElement instance into a BranchElement implementation
   * instance and returns it.
   *
   * @param pBranchElement      The branch element element
   * @param pIdToElementMap     Map of branch elements keyed by their id.
   *                            This is used for parsing jump elements.
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  BranchElement parseBranchElementElement(Element pBranchElement,
                                          Map pIdToElementMap)
    throws ProcessAPIException
  {
    String tagName = pBranchElement.getTagName();

    BranchElement element = null;

    if (tagName.equals("fork")) {
      element = parseForkElement(pBranchElement, pIdToElementMap);
    } else if (tagName.equals("condition")) {
      element = parseConditionElement(pBranchElement);
    } else if (tagName.equals("event")) {
      element = parseEventElement(pBranchElement);
    } else if (tagName.equals("time")) {
      element = parseTimeElement(pBranchElement);
    } else if (tagName.equals("action")) {
      element = parseActionElement(pBranchElement);
    } else if (tagName.equals("stop")) {
      element = parseStopElement(pBranchElement);
    } else if (tagName.equals("jump")) {
      element = parseJumpElement(pBranchElement, pIdToElementMap);
    } else if (tagName.equals("label")) {
      element = parseLabelElement(pBranchElement);
    }

    setComment(element, pBranchElement);
    // This must run before extractTag. extractTag removes the tag attribute that setAttributes has
    // just added to the element.
    setAttributes(element, pBranchElement);
    
    // Remove the tag attribute and add it to the branch element
    extractTag(element);

    // Set the Id of the branch element and add it to the id to element map
    String id = pBranchElement.getAttribute("id");
    element.setId(id);
    // Each element is registered only after its own children have been parsed. A jump can
    // therefore target only elements that appear earlier in the segment, and a jump nested inside
    // a fork cannot target that fork. A repeated id replaces the earlier entry, so later jumps
    // resolve to the last element with that id.
    pIdToElementMap.put(id, element);

    return (element);
  } // parseBranchElementElement

  //-------------------------------------
  /**
   *
   * Parses the Time element into a Time instance and
   * returns it.
   *
   * @param pTimeElement      The Time element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Time parseTimeElement(Element pTimeElement)
    throws ProcessAPIException
  {
    String recurring = pTimeElement.getAttribute("recurring");

    Element timeClauseElement =
      getFirstChildElement(pTimeElement, PDLParser.TIME_TAG_NAMES);
    String timeClauseTag = timeClauseElement.getTagName();

    TimeClause timeClause =  null;
    if (timeClauseTag.equals("time-delay")) {
      timeClause = parseTimeDelay(timeClauseElement);
    } else if (timeClauseTag.equals("time-pattern")) {
      timeClause = parseTimePattern(timeClauseElement);
    } else if (timeClauseTag.equals("date-time-pattern")) {
      timeClause = parseDateTimePattern(timeClauseElement);
    } else if (timeClauseTag.equals("date-time-min")) {
      timeClause = parseDateTimeMin(timeClauseElement);
    } else if (timeClauseTag.equals("time-range")) {
      timeClause = parseTimeRange(timeClauseElement);
    } else if (timeClauseTag.equals("date-range")) {
      timeClause = parseDateRange(timeClauseElement);
    } else if (timeClauseTag.equals("date-time-range")) {
      timeClause = parseDateTimeRange(timeClauseElement);
    }

    // This also covers any tag accepted by TIME_TAG_NAMES that has no branch above. Such a tag
    // fails here rather than producing an empty Time.
    if (timeClause == null) {
      throw new ProcessAPIException(
        APIUtils.getResource(UNKNOWN_TIME_TAG, timeClauseTag));
    }

    return (new Time(timeClause));
  } // parseTimeElement

  //-------------------------------------
  /**
   *
   * Parses and returns the DateTimePattern element
   *
   * @param pDateTimePatternElement The date-time-pattern element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  DateTimePattern parseDateTimePattern(Element pDateTimePatternElement)
    throws ProcessAPIException
  {
    // date pattern clause
    DatePatternClause datePatternClause = null;
    Element datePatternClauseElement = null;
    // The date clauses are tried in a fixed order: date, weekday, weekday-of-month, day-of-month.
    // The first one found wins, and any other date clauses are ignored. The error message names
    // the parent tag, not a child.
    datePatternClauseElement = getFirstChildElement(pDateTimePatternElement, "date");
    if (datePatternClauseElement != null) {
      datePatternClause = parseDayOfYear(datePatternClauseElement);
    } else {
      datePatternClauseElement = getFirstChildElement(pDateTimePatternElement, "weekday");
      if (datePatternClauseElement != null) {
        datePatternClause = parseWeekday(datePatternClauseElement);
      } else {
        datePatternClauseElement = getFirstChildElement(pDateTimePatternElement, "weekday-of-month");
        if (datePatternClauseElement != null) {
          datePatternClause = parseWeekdayOfMonth(datePatternClauseElement);
        } else {
          datePatternClauseElement = getFirstChildElement(pDateTimePatternElement, "day-of-month");
          if (datePatternClauseElement != null) {
            datePatternClause = parseDayOfMonth(datePatternClauseElement);
          } else {
            throw new ProcessAPIException(
              APIUtils.getResource(INVALID_DATE_PATTERN,
                                   pDateTimePatternElement.getTagName()));
          }
        }
      }
    }

    // time pattern clause
    TimePatternClause timePatternClause = null;
    Element timePatternClauseElement = null;
    // When both are present, time-of-day takes precedence over time-range.
    timePatternClauseElement = getFirstChildElement(pDateTimePatternElement, "time-of-day");
    if (timePatternClauseElement != null) {
      timePatternClause = parseTimeOfDay(timePatternClauseElement);
    } else {
      timePatternClauseElement = getFirstChildElement(pDateTimePatternElement, "time-range");
      if (timePatternClauseElement != null) {
        timePatternClause = parseTimeRange(timePatternClauseElement);
      } else {
        throw new ProcessAPIException(
          APIUtils.getResource(INVALID_TIME_PATTERN,
                               pDateTimePatternElement.getTagName()));
      }
    }

    return (new DateTimePattern(datePatternClause, timePatternClause));
  }

  //-------------------------------------
  /**
   *
   * Parses the DateTimeMin element into a DateTimeMin instance and
   * returns it.
   *
   * @param pDateTimeMinElement      The date-time-min element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  DateTimeMin parseDateTimeMin(Element pDateTimeMinElement)
    throws ProcessAPIException
  {
    DayOfYear date = parseDayOfYear(getFirstChildElement(pDateTimeMinElement, "date"));
    TimeOfDay time =
      parseTimeOfDay(getFirstChildElement(pDateTimeMinElement, "time-of-day"));
    return (new DateTimeMin(date, time));
  }

  //-------------------------------------
  /**
   *
   * Parses the DayOfMonth element into a DayOfMonth instance and
   * returns it.
   *
   * @param pDayOfMonthElement      The day-of-month element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  DayOfMonth parseDayOfMonth(Element pDayOfMonthElement)
    throws ProcessAPIException
  {
    String monthStr = getNonEmptyElementContents(pDayOfMonthElement);
    // The day-of-month integer is passed through unchanged, with no range check here.
    int month = getInteger(monthStr);

    return (new DayOfMonth(month));
  }

  //-------------------------------------
  /**
   *
   * Parses the Weekday element into a Weekday instance and
   * returns it.
   *
   * @param pWeekdayElement      The weekday element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Weekday parseWeekday(Element pWeekdayElement)
    throws ProcessAPIException
  {
    String weekdayStr = getNonEmptyElementContents(pWeekdayElement);
    // The weekday integer is passed to Weekday exactly as written.
    int weekday = getInteger(weekdayStr);

    return (new Weekday(weekday));
  }

  //-------------------------------------
  /**
   *
   * Parses the WeekdayOfMonth element into a WeekdayOfMonth instance and
   * returns it.
   *
   * @param pWeekdayOfMonthElement      The weekday-of-month element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  WeekdayOfMonth parseWeekdayOfMonth(Element pWeekdayOfMonthElement)
    throws ProcessAPIException
  {
    Element occurrenceElement =
      getFirstChildElement(pWeekdayOfMonthElement, "occurrence-in-month");
    Element weekdayElement =
      getFirstChildElement(pWeekdayOfMonthElement, "weekday");

    String occurrenceStr = getNonEmptyElementContents(occurrenceElement);
    String weekdayStr = getNonEmptyElementContents(weekdayElement);
    int occurrence = getInteger(occurrenceStr);
    int weekday = getInteger(weekdayStr);

    // WeekdayOfMonth receives one more than the occurrence-in-month text, so "2" in the XML
    // becomes 3. The weekday value is passed through unchanged. Changing either side of this
    // off-by-one shifts every stored schedule.
    return (new WeekdayOfMonth(++occurrence, weekday));
  }

  //-------------------------------------
  /**
   *
   * Parses the DateTimeRange element into a DateTimeRange instance and
   * returns it.
   *
   * @param pDateTimeRangeElement      The date-time-range element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  DateTimeRange parseDateTimeRange(Element pDateTimeRangeElement)
    throws ProcessAPIException
  {
    Element[] dateElements = getChildElements(pDateTimeRangeElement, "date");
    // At least two date children are expected. The first is the start and the second the end, and
    // any extra ones are ignored.
    DayOfYear startDate = parseDayOfYear(dateElements[0]);
    DayOfYear endDate = parseDayOfYear(dateElements[1]);

    Element[] timeOfDayElements = getChildElements(pDateTimeRangeElement, "time-of-day");
    // The first time-of-day goes with the start date and the second with the end date.
    TimeOfDay startTime = parseTimeOfDay(timeOfDayElements[0]);
    TimeOfDay endTime = parseTimeOfDay(timeOfDayElements[1]);

    return (new DateTimeRange(startDate, startTime, endDate, endTime));
  }

  //-------------------------------------
  /**
   *
   * Parses the DateRange element into a DateRange instance and
   * returns it.
   *
   * @param pDateRangeElement      The date-range element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  DateRange parseDateRange(Element pDateRangeElement)
    throws ProcessAPIException
  {
    Element[] dateElements = getChildElements(pDateRangeElement, "date");
    DayOfYear startDate = parseDayOfYear(dateElements[0]);
    DayOfYear endDate = parseDayOfYear(dateElements[1]);

    return (new DateRange(startDate, endDate));
  }

  //-------------------------------------
  /**
   *
   * Parses the TimeRange element into a TimeRange instance and
   * returns it.
   *
   * @param pTimeRangeElement      The time-range element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  TimeRange parseTimeRange(Element pTimeRangeElement)
    throws ProcessAPIException
  {
    Element[] timeOfDayElements = getChildElements(pTimeRangeElement, "time-of-day");
    // At least two time-of-day children are expected: start first, then end.
    TimeOfDay startTime = parseTimeOfDay(timeOfDayElements[0]);
    TimeOfDay endTime = parseTimeOfDay(timeOfDayElements[1]);

    return (new TimeRange(startTime, endTime));
  }

  //-------------------------------------
  /**
   *
   * Parses the TimePattern element into a TimePattern instance and
   * returns it.
   *
   * @param pTimePatternElement      The time-pattern element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  TimePattern parseTimePattern(Element pTimePatternElement)
    throws ProcessAPIException
  {
    Element timeOfDayElement =
      getFirstChildElement(pTimePatternElement, "time-of-day");
    TimeOfDay timeOfDay = parseTimeOfDay(timeOfDayElement);

    return (new TimePattern(timeOfDay));
  }

  //-------------------------------------
  /**
   *
   * Parses the TimeOfDay element into a TimeOfDay instance and
   * returns it.
   *
   * @param pTimeOfDayElement      The time-of-day element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  TimeOfDay parseTimeOfDay(Element pTimeOfDayElement)
    throws ProcessAPIException
  {
    Element hoursElement =
      getFirstChildElement(pTimeOfDayElement, "hours");
    Element minutesElement =
      getFirstChildElement(pTimeOfDayElement, "minutes");
    Element meridianElement =
      getFirstChildElement(pTimeOfDayElement, "meridian");

    String hoursStr = getNonEmptyElementContents(hoursElement);
    String minutesStr = getNonEmptyElementContents(minutesElement);
    String meridianStr = getNonEmptyElementContents(meridianElement);

    int hours = getInteger(hoursStr);
    int minutes = getInteger(minutesStr);
    // 0 for AM, 1 for PM
    int meridian = "AM".equals(meridianStr) ? 0 : 1;

    return (new TimeOfDay(hours, minutes, meridian));
  }

  //-------------------------------------
  /**
   *
   * Parses the DayOfYear element into a DayOfYear instance and
   * returns it.
   *
   * @param pDateElement      The date element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  DayOfYear parseDayOfYear(Element pDateElement)
    throws ProcessAPIException
  {
    Element monthElement =
      getFirstChildElement(pDateElement, "month");
    Element dayElement =
      getFirstChildElement(pDateElement, "day");
    Element yearElement =
      getFirstChildElement(pDateElement, "year");

    String monthStr = getNonEmptyElementContents(monthElement);
    String dayStr = getNonEmptyElementContents(dayElement);
    String yearStr = getNonEmptyElementContents(yearElement);

    // Month, day and year are passed through as given. No calendar range check happens here, so a
    // month of 13 reaches DayOfYear unchanged.
    int month = getInteger(monthStr);
    int day = getInteger(dayStr);
    int year = getInteger(yearStr);

    return (new DayOfYear(month, day, year));
  }

  //-------------------------------------
  /**
   *
   * Parses the TimeDelay element into a TimeDelay instance and
   * returns it.
   *
   * @param pTimeDelayElement      The time-delay element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  TimeDelay parseTimeDelay(Element pTimeDelayElement)
    throws ProcessAPIException
  {
    String delayStr = getNonEmptyElementContents(pTimeDelayElement);
    String unitStr = pTimeDelayElement.getAttribute("units");

    // The delay text must be an integer. It is passed through without any sign or range check.
    int delay = getInteger(delayStr);

    int units = 0;
    // The units attribute is required and case-sensitive: minutes is 0, hours 1, days 2 and weeks
    // 3. "Minutes", or a missing attribute, is rejected.
    if (unitStr.equals("minutes")) {
      units = 0;
    } else if (unitStr.equals("hours")) {
      units = 1;
    } else if (unitStr.equals("days")) {
      units = 2;
    } else if (unitStr.equals("weeks")) {
      units = 3;
    } else {
      throw new ProcessAPIException(
        APIUtils.getResource(INVALID_DELAY_UNITS, unitStr));
    }

    return (new TimeDelay(delay, units));
  }

  //-------------------------------------
  /**
   *
   * Parses the Stop element into a Stop instance and
   * returns it.
   *
   * @param pStopElement      The stop element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Stop parseStopElement(Element pStopElement)
    throws ProcessAPIException
  {
    return (new Stop());
  }

  //-------------------------------------
  /**
   *
   * Parses the Jump element into a Jump instance and
   * returns it.
   *
   * @param pJumpElement      The jump element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Jump parseJumpElement(Element pJumpElement, Map pIdToElementMap)
    throws ProcessAPIException
  {
    String target = pJumpElement.getAttribute("target");
    // The lookup uses only what has been parsed so far in this segment. A forward reference, or a
    // target in another segment, ends in NO_JUMP_TARGET.
    BranchElement element = (BranchElement) pIdToElementMap.get(target);
    if (element == null) {
      throw new ProcessAPIException(
        APIUtils.getResource(NO_JUMP_TARGET, target));
    }
    return (new Jump(element));
  }

  //-------------------------------------
  /**
   *
   * Parses the Label element into a Label instance and
   * returns it.
   *
   * @param pLabelElement      The Label element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Label parseLabelElement(Element pLabelElement)
    throws ProcessAPIException
  {
    return (new Label());
  }

  //-------------------------------------
  /**
   *
   * Parses the Action element into an Action instance and
   * returns it.
   *
   * @param pActionElement      The action element
   *
   * @exception ProcessAPIException
   *
   **/
  public
  Action parseActionElement(Element pActionElement)
    throws ProcessAPIException
  {
    Element actionNameElement =
      getFirstChildElement(pActionElement, "action-name");
    String actionName = getNonEmptyElementContents(actionNameElement);
    String actionNameConstruct = actionNameElement.getAttribute("construct");
    Element[] actionParameters =
      getChildElements(pActionElement, "action-param");

    Action action = new Action(actionName);

    // set the construct of the action name
    if (!StringUtils.isBlank(actionNameConstruct)) {
      action.setActionNameConstruct(actionNameConstruct);
    }

    // set the action parameters
    if (actionParameters != null) {
      for (int i = 0; i < actionParameters.length; i++) {
        action.addActionParameter(parseActionParameter(actionParameters[i]));
      }
    }

    // set the construct of the action
    setConstruct(action, pActionElement); 

    return (action);
  }

  //-------------------------------------
  /**
   *
   * Parses the ActionParameter element into an ActionParameter instance
   * and returns it.
   *
   * @param pActionParameter      The action-param element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  ActionParameter parseActionParameter(Element pActionParameter)
    throws ProcessAPIException
  {
    String paramName = pActionParameter.getAttribute("name");
    // An action parameter with no name attribute is rejected before its expression is looked at.
    if (StringUtils.isEmpty(paramName)) {
      throw new ProcessAPIException(
        APIUtils.getResource(NULL_ACTION_PARAM_NAME));
    }

    Element expressionElement =
      getFirstChildElement(pActionParameter, PDLParser.EXPRESSION_TAG_NAMES);
    // Every action parameter must contain an expression element.
    if (expressionElement == null) {
      throw new ProcessAPIException(
        APIUtils.getResource(NULL_ACTION_PARAM_EXPR, paramName));
    }

    Expression expression = parseExpression(expressionElement);

    ActionParameter actionParameter =
      new ActionParameter(paramName, expression);

    String paramConstructName = pActionParameter.getAttribute("construct");
    // Unlike setConstruct, this stores the attribute even when it is absent, which gives an empty
    // string.
    actionParameter.setConstruct(paramConstructName);

    return (actionParameter);
  }

  //-------------------------------------
  /**
   *
   * Parses the Event element into an Event instance and returns it.
   *
   * @param pEvent                The event element
   *
   * @exception ProcessAPIException
   *
   **/
  public
  Event parseEventElement(Element pEvent)
    throws ProcessAPIException
  {
    Element eventNameElement =
      getFirstChildElement(pEvent, "event-name");
    Element[] filterElements =
      getChildElements(pEvent, "filter");

    String eventName = getNonEmptyElementContents(eventNameElement);

    Event event = new Event(eventName);

    // set the recurring
    String recurringStr = pEvent.getAttribute("recurring");
    // Recurring is set only when the attribute is non-blank. When it is absent, the Event default
    // applies.
    if (!StringUtils.isBlank(recurringStr)) {
      event.setRecurring("true".equals(recurringStr));
    }

    // set the filters
    if (filterElements != null && filterElements.length > 0) {
      for (int i = 0; i < filterElements.length; i++) {
        event.addFilter(parseFilter(filterElements[i]));
      }
    }

    // set the construct of the event
    setConstruct(event, pEvent); 

    return (event);
  }

  //-------------------------------------
  /**
   *
   * Parses the Filter element into an Filter instance and returns it.
   *
   * @param pFilter      The filter element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Filter parseFilter(Element pFilter)
    throws ProcessAPIException
  {
    String operator = pFilter.getAttribute("operator");

    Filter filter = new Filter(operator);
    Element[] operands =
      getChildElements(pFilter, PDLParser.EXPRESSION_TAG_NAMES);

    // parse the operands
    if (operands != null && operands.length > 0) {
      for (int i = 0; i < operands.length; i++) {
        filter.addOperand(parseExpression(operands[i]));
      }
    }

    // set the construct name
    String filterConstructName = pFilter.getAttribute("construct");
    // setConstruct below writes the same attribute again only when it is non-blank. The stored
    // value ends up the same either way.
    filter.setConstruct(filterConstructName);

    // set the construct of the filter
    setConstruct(filter, pFilter); 

    return (filter);
  }

  //-------------------------------------
  /**
   *
   * Parses the Condition element into an Condition of the correct subclass
   * instance and returns it.
   *
   * @param pConditionElement      The condition element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Condition parseConditionElement(Element pConditionElement)
    throws ProcessAPIException
  {
    Element subjectTypeNameElement =
      getFirstChildElement(pConditionElement, "subject-type-name");
    // When subject-type-name is present, it decides the condition, and any filter children are
    // ignored. Otherwise the clause holds every filter child in document order.
    if (subjectTypeNameElement != null) {
      String subjectType = getNonEmptyElementContents(subjectTypeNameElement);
      SubjectTypeConditionClause clause = new SubjectTypeConditionClause(subjectType);
      return (new Condition(clause));
    } else {
      Element[] filterElements = getChildElements(pConditionElement, "filter");
      FilterConditionClause clause = new FilterConditionClause();
      for (int i = 0; i < filterElements.length; i++) {
        clause.addFilter(parseFilter(filterElements[i]));
      }
      return (new Condition(clause));
    }
  }

  //-------------------------------------
  /**
   *
   * Parses the Fork element into an Fork instance and
   * returns it.
   *
   * @param pForkElement            The fork element
   * @param pIdToElementMap         Map containing all branch elements
   *                                within the segment. The key of the
   *                                map is the String id of the branch element
   *                                and the value is the BranchElement.
   * @exception ProcessAPIException
   *
   **/
  protected
  Fork parseForkElement(Element pForkElement, Map pIdToElementMap)
    throws ProcessAPIException
  {
    Element[] branchElements = getChildElements(pForkElement, "branch");
    // 0 normal, 1 exclusive, 2 synchronized, 3 randomized
    int forkType = 0;
    // The flags are checked in a fixed order, and the first one set to "true" wins. A fork marked
    // both exclusive and randomized is treated as exclusive, so its branches must then carry no
    // weight.
    if ("true".equals(pForkElement.getAttribute("exclusive"))) {
      forkType = 1;
    } else if ("true".equals(pForkElement.getAttribute("synchronized"))) {
      forkType = 2;
    } else if ("true".equals(pForkElement.getAttribute("randomized"))) {
      forkType = 3;
    }

    // create the fork
    Fork fork = new Fork(forkType);

    // add the branches
    if (branchElements != null) {
      for (int i = 0; i < branchElements.length; i++) {
        // Only a randomized fork lets its branches carry weights. For every other fork type, a
        // weight attribute on a branch makes parseBranchElement throw.
        fork.addBranch(parseBranchElement(branchElements[i],
                                          (forkType == 3),
                                           pIdToElementMap));
      }
    }

    // add the otherwise branch
    Element otherwiseBranchElement =
      getFirstChildElement(pForkElement, "otherwise-branch");
    if (otherwiseBranchElement != null) {
      // The otherwise-branch is always parsed as non-randomized. A weight on it is rejected even
      // inside a randomized fork.
      fork.setOtherwiseBranch(parseBranchElement(otherwiseBranchElement,
                                                 false,
                                                 pIdToElementMap));
    }

    return (fork);
  }

  //-------------------------------------
  /**
   *
   * Parses an expression element into an Expression instance of the correct
   * subclass and returns it.
   *
   * @param pExpression                The expression element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Expression parseExpression(Element pExpression)
    throws ProcessAPIException
  {
    String tagName = pExpression.getTagName();

    Expression expression = null;

    if (tagName.equals("subject-property")) {
      expression = parseSubjectProperty(pExpression);
    } else if (tagName.equals("event-property")) {
      expression = parseEventProperty(pExpression);
    } else if (tagName.equals("jndi-property")) {
      expression = parseJndiProperty(pExpression);
    } else if (tagName.equals("nucleus-property")) {
      expression = parseNucleusProperty(pExpression);
    } else if (tagName.equals("variable")) {
      expression = parseVariable(pExpression);
    } else if (tagName.equals("variable-property")) {
      expression = parseVariableProperty(pExpression);
    } else if (tagName.equals("constant")) {
      expression = parseConstant(pExpression);
    } else if (tagName.equals("array")) {
      expression = parseArray(pExpression);
    }

    // Any expression tag without a matching branch above is rejected by name.
    if (expression == null) {
      throw new ProcessAPIException(
        APIUtils.getResource(INVALID_EXPRESSION, tagName));
    }

    return (expression);
  }

  //-------------------------------------
  /**
   *
   * Parses a subject-property element into a SubjectProperty instance
   * and returns it.
   *
   * @param pSubjectProperty            The subject-property element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  SubjectProperty parseSubjectProperty(Element pSubjectProperty)
    throws ProcessAPIException
  {
    String propertyType = pSubjectProperty.getAttribute("property-type");

    String propertyName = parsePropertyNames(pSubjectProperty);
    // A subject property needs at least one non-blank property name. Property-type is optional.
    if (StringUtils.isBlank(propertyName)) {
      throw new ProcessAPIException(
        APIUtils.getResource(NULL_SUBJECT_PROP));
    }

    SubjectProperty subjectProperty = new SubjectProperty();
    subjectProperty.setPropertyName(propertyName);
    if (!StringUtils.isBlank(propertyType)) {
      subjectProperty.setPropertyType(propertyType);
    }

    return (subjectProperty);
  }

  //-------------------------------------
  /**
   *
   * Parses a event-property element into a EventProperty instance
   * and returns it.
   *
   * @param pEventProperty            The event-property element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  EventProperty parseEventProperty(Element pEventProperty)
    throws ProcessAPIException
  {
    String propertyName = parsePropertyNames(pEventProperty);
    if (StringUtils.isBlank(propertyName)) {
      throw new ProcessAPIException(
        APIUtils.getResource(NULL_EVENT_PROP));
    }

    EventProperty eventProperty = new EventProperty(propertyName);

    // set the construct of the event property
    String propertyConstructName = pEventProperty.getAttribute("construct");
    eventProperty.setConstruct(propertyConstructName);

    return (eventProperty);
  }

  //-------------------------------------
  /**
   *
   * Parses a jndi-property element into a JndiProperty instance
   * and returns it.
   *
   * @param pJndiProperty            The jndi-property element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  JndiProperty parseJndiProperty(Element pJndiProperty)
    throws ProcessAPIException
  {
    Element urlElement =
      getFirstChildElement(pJndiProperty, "jndi-url");

    String url = getNonEmptyElementContents(urlElement);

    String propertyName = parsePropertyNames(pJndiProperty);

    return (new JndiProperty(url, propertyName));
  }

  //-------------------------------------
  /**
   *
   * Parses a nucleus-property element into a NucleusProperty instance
   * and returns it.
   *
   * @param pNucleusProperty            The nucleus-property element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  NucleusProperty parseNucleusProperty(Element pNucleusProperty)
    throws ProcessAPIException
  {
    Element pathElement =
      getFirstChildElement(pNucleusProperty, "nucleus-path");

    String path = getNonEmptyElementContents(pathElement);

    String propertyName = parsePropertyNames(pNucleusProperty);

    return (new NucleusProperty(path, propertyName));
  }

  //-------------------------------------
  /**
   *
   * Parses a variable element into a Variable instance and returns it.
   *
   * @param pVariable                   The variable element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Variable parseVariable(Element pVariable)
    throws ProcessAPIException
  {
    String variableNameStr =
      getNonEmptyElementContents(pVariable);

    String variableTypeStr = pVariable.getAttribute("type");

    Class variableType = null;
    try {
      // The type attribute is decoded through ClassAlias. An unknown class name fails the parse
      // with the ClassNotFoundException as its cause.
      variableType = (Class)ClassAlias.decodeClassName(variableTypeStr);
    } catch (ClassNotFoundException exc) {
      throw new ProcessAPIException(exc);
    }

    Variable variable = new Variable(variableNameStr, variableType);

    return (variable);
  }

  //-------------------------------------
  /**
   *
   * Parses a variable-property element into a VariableProperty instance
   * and returns it.
   *
   * @param pVariableProperty            The variable-property element
   *
   * @exception ProcessAPIException
   *
   **/
  public
  VariableProperty parseVariableProperty(Element pVariableProperty)
    throws ProcessAPIException
  {
    String variableTypeStr = pVariableProperty.getAttribute("type");

    Class variableType = null;
    try {
      variableType = (Class)ClassAlias.decodeClassName(variableTypeStr);
    } catch (ClassNotFoundException exc) {
      throw new ProcessAPIException(exc);
    }

    Element variableNameElement =
      getFirstChildElement(pVariableProperty, "variable-name");
    String variableName =
      getNonEmptyElementContents(variableNameElement);

    String propertyName = parsePropertyNames(pVariableProperty);

    return (new VariableProperty(variableName, propertyName, variableType));
  }

  //-------------------------------------
  /**
   *
   * Parses a constant element into a Constant instance
   * and returns it.
   *
   * @param pConstant                 The constant element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Constant parseConstant(Element pConstant)
    throws ProcessAPIException
  {
    String typeStr = pConstant.getAttribute("type");
    String valueStr = getElementContents(pConstant);

    if (StringUtils.isBlank(valueStr)) {
      // Blank content always gives a null constant, whatever the type attribute says.
      // Whitespace-only text is treated the same way.
      return new Constant(null);
    }

    if (StringUtils.isBlank(typeStr)) {
      // An absent type attribute reads as an empty string, so untyped constants default to String.
      typeStr = "java.lang.String";
    }

    Object value = null;
    try {
      Class type = (Class)ClassAlias.decodeClassName(typeStr);
      // This is true for RepositoryItem itself and also for any of its supertypes, such as
      // java.lang.Object. A constant typed as Object therefore takes the repository lookup path
      // instead of the value converter.
      if (type.isAssignableFrom(RepositoryItem.class)) {
        RepositoryItem item = null;
        try {
          item = APIUtils.getStringRepositoryItem(valueStr);
        } catch (ProcessAPIException exc) {
          // A value that cannot be resolved to a repository item quietly becomes a null constant
          // instead of failing the parse.
          return (new Constant(null));
        }
        return (new Constant(item));
      } else {
        value = DynamicPropertyConverterImpl.CONVERTER.convertValue(type, valueStr);
      }
    } catch (ClassNotFoundException exc) {
      throw new ProcessAPIException(exc);
    }

    return (new Constant(value));
  }

  //-------------------------------------
  /**
   *
   * Parses an array element into an Array instance
   * and returns it.
   *
   * @param pElement                  The array element
   *
   * @exception ProcessAPIException
   *
   **/
  protected
  Array parseArray(Element pElement)
    throws ProcessAPIException
  {
    String typeStr = pElement.getAttribute("type");

    try {
      Element[] constantElements =
        getChildElements(pElement, "constant");

      Array ret = null;
      if (StringUtils.isBlank(typeStr)) {
        if ( (constantElements == null) ||
            (constantElements.length < 1) ) {
          // An untyped array with no constants defaults to String elements.
          ret = new Array(String.class);
        } else {
          // The first constant is parsed here only to learn its value class. It is parsed again in
          // the loop below, so it is converted twice.
          Constant child = parseConstant(constantElements[0]);
          ret = new Array(child.getValueClass());
        }
      } else {
        Class type = (Class) ClassAlias.decodeClassName(typeStr);
        // The type attribute names the array class itself, and the element class is its component
        // type. If the type names a non-array class, Java gives a null component type.
        ret = new Array(type.getComponentType());
     }

      if (constantElements != null) {
        for (int i = 0; i < constantElements.length; i++) {
          Element constantElement = constantElements[i];
          ret.addConstant(parseConstant(constantElement));
        }
      }

      return (ret);
    } catch (ClassNotFoundException exc) {
      throw new ProcessAPIException(exc);
    }
  }

  //-------------------------------------
  //-------------------------------------
  // method(s) - package
  //-------------------------------------

  String parsePropertyNames(Element pElement)
    throws ProcessAPIException
  {
    Element[] propertyNames =
      getChildElements(pElement, "property-name");
    // Null, meaning no property-name children, makes the subject and event parsers throw. The
    // JNDI, Nucleus and variable-property parsers accept it.
    if (propertyNames == null) {
      return (null);
    }

    StringBuffer sb = new StringBuffer();
    // The names are joined with dots in document order. For example,
    // <property-name>address</property-name><property-name>city</property-name> gives
    // "address.city".
    for (int i = 0; i < propertyNames.length; i++) {
      if (i != 0) {
        sb.append(".");
      }

      String propertyName =
        getNonEmptyElementContents(propertyNames[i]);
      sb.append(propertyName);
    }

    return (sb.toString());
  }

  //-------------------------------------
  /**
   *
   * Parses a byte array and returns a Document.
   *
   **/
  public
  Document parseDefinitionByteArray(byte[] pXML)
    throws ProcessAPIException
  {
    // A new parser is created for every call, so concurrent calls do not share parser state. Every
    // failure, including malformed XML, is wrapped as ProcessAPIException.
    XMLToDOMParser parser = sToolsFactory.createXMLToDOMParser();
    ByteArrayInputStream is = new ByteArrayInputStream(pXML);

    try {
      return (parser.parse(is, false, null));
    } catch(Exception exc) {
      throw new ProcessAPIException(exc);
    }
  } // parseDefinitionByteArray

  //-------------------------------------
  void setConstruct(ConstructContainer pConstruct, Element pElement)
  {
    String construct = pElement.getAttribute("construct");
    // A blank construct attribute leaves the container's existing construct untouched.
    if (!StringUtils.isBlank(construct)) {
      pConstruct.setConstruct(construct);
    }
  }

  //-------------------------------------
  void setAttributes(AttributeContainer pAttributeContainer, 
                     Element pElement)
    throws ProcessAPIException
  {
    Element attributesElement = getFirstChildElement(pElement, "attributes");
    // The attributes wrapper is optional. When it is missing or empty, the container stays
    // unchanged.
    if (attributesElement == null) {
      return;
    }

    Element[] attributeElements = getChildElements(attributesElement,
                                                   "attribute");
    if ( (attributeElements == null) || (attributeElements.length == 0) ) {
      return;
    }

    for (int i = 0; i < attributeElements.length; i++) {
      Element attributeElement = attributeElements[i];

      // create attribute
      String attrName = attributeElement.getAttribute("name");
      Element attributeValueElement = 
        getFirstChildElement(attributeElement, 
                             PDLParser.ATTRIBUTE_VALUE_TAG_NAMES);

      // create value
      String valueTag = attributeValueElement.getTagName();

      Attribute attribute = new Attribute(attrName);

      // Any value tag other than "constant" is parsed as an array. This relies on
      // ATTRIBUTE_VALUE_TAG_NAMES allowing only those two kinds.
      if (valueTag.equals("constant")) {
        attribute.setValue(parseConstant(attributeValueElement));
      } else {
        attribute.setValue(parseArray(attributeValueElement));
      }

      // set construct and attribute onto container
      setConstruct(attribute, attributeElement);
      pAttributeContainer.addAttribute(attribute);
    }
  }

  //-------------------------------------
  void extractTag(BranchElement pBranchElement)
    throws ProcessAPIException
  { 
    // The attribute under this reserved name is moved out of the attribute list and into the
    // element's tag. It does not remain as an ordinary attribute.
    Attribute tagAttribute = pBranchElement.removeAttribute("atg.process.api.Tag");
    if (tagAttribute != null) {
      Object tag = tagAttribute.getValue();
      // Any tag value that is not a String fails the parse. This includes an array value or a null
      // from a blank constant.
      if (! (tag instanceof String)) {
        throw new ProcessAPIException(
          APIUtils.getResource(NO_TAG_VALUE, "atg.process.api.Tag"));
      } else {
        pBranchElement.setTag((String)tag);
      }
    }
  }

  //-------------------------------------
  void setComment(BranchElement pBranchElement,
                  Element pBranchElementElement)
  {
    // Go back two siblings from the branch element. If that node is a
    // Comment, keep looking further back for the process definition
    // comment.
    Node previousSibling =  pBranchElementElement.getPreviousSibling();
    if (previousSibling == null) {
      return;
    }

    // The definition comment is taken from four siblings back, and only when the node two siblings
    // back is also a Comment. The expected shape is <!-- == text -->, whitespace, <!-- any comment
    // -->, whitespace, then the element. A single comment right before the element is never used.
    Node commentNode = previousSibling.getPreviousSibling();
    if (! (commentNode instanceof Comment)) {
      return;
    }

    // We need to be careful here. The structure could look like this
    // according to the DOM parser depending on the whitespace.
    // Comment, (\n\t\t...\n\t\t), Element\n
    // Just a simple text, Element\n
    // There could also be a lot of weird things in the XML so don't
    // go assuming the correct structure.
    try {
      // Fewer than four preceding siblings makes one of these calls run on null. That case is
      // treated as having no comment rather than failing the parse.
      commentNode = commentNode.getPreviousSibling().getPreviousSibling();
    } catch (NullPointerException exc) {
      return;
    }

    // There should have been a Comment there
    if (! (commentNode instanceof Comment)) {
      return;
    }

    // We found the comment node. Do sanity checks to avoid casting
    // exceptions or NPEs
    Comment comment = (Comment)commentNode;
    // The text is trimmed before the "== " prefix is checked and stripped. For example, "  == Send
    // welcome mail  " becomes "Send welcome mail". A comment without the prefix, such as "==text",
    // is ignored.
    String charData = comment.getData();
    if (StringUtils.isBlank(charData)) {
      return;
    }
    
    // Check the beginning of the comment
    if (charData.trim().startsWith("== ") == false) {
      return;
    }

    // Good to go
    pBranchElement.setComment(
      charData.trim().substring(3/* "== ".length() */));
  }

  //-------------------------------------
  //-------------------------------------
  // static method(s)
  //-------------------------------------

  static
  long getLong(String pLongString)
    throws ProcessAPIException
  {
    try {
      // Blank or non-numeric text surfaces as ProcessAPIException, not NumberFormatException. This
      // is why blank attributes are checked before most calls.
      return (new Long(pLongString).longValue());
    } catch (NumberFormatException exc) {
      throw new ProcessAPIException(exc);
    }
  }

  //-------------------------------------
  static
  int getInteger(String pIntegerString)
    throws ProcessAPIException
  {
    try {
      return (new Integer(pIntegerString).intValue());
    } catch (NumberFormatException exc) {
      throw new ProcessAPIException(exc);
    }
  }

  //-------------------------------------
  static
  double getDouble(String pDoubleString)
    throws ProcessAPIException
  {
    try {
      return (new Double(pDoubleString).doubleValue());
    } catch (NumberFormatException exc) {
      throw new ProcessAPIException(exc);
    }
  }

  //-------------------------------------
  static
  Element[] getChildElements(Element pParent, String pChildTagName)
		throws ProcessAPIException
	{
      try {
        return (PDLParser.getChildElements(pParent, pChildTagName));
      } catch (ProcessException exc) {
        throw new ProcessAPIException(exc);
      }
	}

  //-------------------------------------
  static
  Element[] getChildElements(Element pParent, String[] pChildTagNames)
		throws ProcessAPIException
	{
      try {
        return (PDLParser.getChildElements(pParent, pChildTagNames));
      } catch (ProcessException exc) {
        throw new ProcessAPIException(exc);
      }
	}

  //-------------------------------------
  static
  Element getFirstChildElement(Element pParent, String pChildTagName)
		throws ProcessAPIException
	{
    try {
      return (PDLParser.getFirstChildElement(pParent, pChildTagName));
    } catch (ProcessException exc) {
      throw new ProcessAPIException(exc);
    }
	}

  //-------------------------------------
  static
  Element getFirstChildElement(Element pParent, String[] pChildTagNames)
		throws ProcessAPIException
	{
    try {
      return (PDLParser.getFirstChildElement(pParent, pChildTagNames));
    } catch (ProcessException exc) {
      throw new ProcessAPIException(exc);
    }
	}

  //-------------------------------------
  static
	String getNonEmptyElementContents(Element pElement)
    throws ProcessAPIException
	{
    try {
      return (PDLParser.getNonEmptyElementContents(pElement));
    } catch (ProcessException exc) {
      throw new ProcessAPIException(exc);
    }
	}

  //-------------------------------------
  static
  String getElementContents(Element pElement)
    throws ProcessAPIException
	{
    try {
      return (PDLParser.getElementContents(pElement));
    } catch (ProcessException exc) {
      throw new ProcessAPIException(exc);
    }
	}

  //-------------------------------------
  static 
  long[] getLongArray(String pLongArrayString)
    throws ProcessAPIException
  {
    // Each comma-separated part is trimmed and must parse as a long, or the whole call fails. For
    // example, " 3, 7 " gives {3, 7}.
    String[] arrayParts = StringUtils.splitStringAtCharacter(pLongArrayString, ',');
    long[] ret = new long[arrayParts.length];
    for (int i = 0; i < arrayParts.length; i++) {
      String arrayPart = arrayParts[i].trim();
      ret[i] = getLong(arrayPart);
    }
    return ret;
  }

}
