/*
 * Turns an in-memory process definition into a PDL XML document and returns it as UTF-8 bytes. The
 * public entry point creates a DOM document and builds the root process element from segments,
 * branches, branch elements, expressions and time clauses. It then hands the document to
 * formatDefinitionDocument, which adds the DTD reference. Each segment first gets hierarchical ids
 * from generateIds, because later steps write those ids as required attributes. Dispatch methods
 * pick a builder by runtime type and throw ProcessAPIException for classes they do not know.
 * setRequiredAttribute and setImpliedAttribute decide whether a blank value aborts the build or
 * just leaves the attribute out.
 */
package atg.process.api;

import atg.core.util.ClassAlias;
import atg.core.util.StringUtils;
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
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToolsFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds no instance fields. Every build method receives the target Document and creates its nodes
 * through it, so all nodes belong to the document they are appended to.
 */
public class ProcessDefinitionBuilder
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ProcessDefinitionBuilder.java#2 $$Change: 651448 $";
  /**
   * Resource keys for error messages, resolved through APIUtils.getResource. The methods below
   * pass the same literal strings rather than these constants, so a renamed key has to be changed
   * at both the constant and each call.
   */
  private static final String NULL_REQUIRED_ATTR = "processDefinitionBuilderNullRequiredAttr";
  private static final String NULL_PROCESS_DEF = "processDefinitionBuilderNullProcessDef";
  private static final String ATTR_NO_VALUE = "processDefinitionBuilderAttrNoValue";
  private static final String INVALID_BRANCH_ELEMENT = "processDefinitionBuilderInvalidBranchElement";
  private static final String JUMP_NO_TARGET = "processDefinitionBuilderJumpNoTarget";
  private static final String INVALID_TIME_CLAUSE = "processDefinitionBuilderInvalidTimeClause";
  private static final String INVALID_DATE_PATTERN_CLAUSE = "processDefinitionBuilderInvalidDatePatternClause";
  private static final String INVALID_TIME_PATTERN_CLAUSE = "processDefinitionBuilderInvalidTimePatternClause";
  private static final String INVALID_EXPRESSION = "processDefinitionBuilderInvalidExpression";
  private static final String UNSET_MOD_TIME = "processDefinitionBuilderUnsetModTime";
  /**
   * System identifier passed to the formatter as the document's DTD. It is public, static and not
   * final, so assigning it changes the output of every later build.
   */
  public static String PDL_DTD = "dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd";
  /**
   * One factory shared by all instances. It creates both the DOM Document and the
   * DocumentFormatter that serializes it.
   */
  protected static XMLToolsFactory sToolsFactory = DefaultXMLToolsFactory.getInstance();

  /**
   * A null definition is rejected with IllegalArgumentException before any DOM work is done. Every
   * other failure, such as an unset modification time or a blank required attribute, surfaces as
   * ProcessAPIException.
   */
  public final byte[] buildProcessDefinition(ProcessDefinition pProcessDefinition)
    throws ProcessAPIException, IllegalArgumentException
  {
    if (pProcessDefinition == null) {
      throw new IllegalArgumentException(
        APIUtils.getResource("processDefinitionBuilderNullProcessDef"));
    }
    Document doc = sToolsFactory.createDocument();
    // The root element is built with doc as its owner and then appended, which makes it the
    // document element. A node created by another Document could not be appended here.
    doc.appendChild(buildProcessDefinition(pProcessDefinition, doc));
    byte[] ret = formatDefinitionDocument(doc);
    return ret;
  }

  /**
   * Assigns 1-based ids to every element of a branch, recursing into fork branches. Each child id
   * is the parent id, a dot, and the position. Example: top-level elements get "1", "2", "3". If
   * "2" is a fork with two branches and an otherwise branch, those branches become "2.1", "2.2"
   * and "2.3", and the first element inside "2.1" becomes "2.1.1". Ids already present are
   * overwritten.
   */
  void generateIds(Branch pBranch, String pPrefix) {
    if (pBranch == null) return;

    // A null prefix marks the top level, so top-level ids carry no leading dot.
    pPrefix = pPrefix == null ? "" : new StringBuilder().append(pPrefix).append(".").toString();
    for (int i = 0; i < pBranch.getBranchElementCount(); i++) {
      BranchElement element = pBranch.getBranchElement(i);
      String elementId = new StringBuilder().append(pPrefix).append(Integer.toString(i + 
        1)).toString();
      element.setId(elementId);

      if ((element instanceof Fork)) {
        Fork fork = (Fork)element;

        for (int j = 0; j < fork.getBranchCount(); j++) {
          Branch branch = fork.getBranch(j);
          String branchId = new StringBuilder().append(elementId).append(".").append(Integer.toString(
            j + 1)).toString();
          branch.setId(branchId);
          generateIds(branch, branchId);
        }

        // The otherwise branch is numbered one past the regular branches, so its id never collides
        // with theirs.
        if (fork.getOtherwiseBranch() != null) {
          Branch otherwiseBranch = fork.getOtherwiseBranch();
          String otherwiseBranchId = new StringBuilder().append(elementId).append(".").append(Integer.toString(
            fork.getBranchCount() + 1)).toString();
          otherwiseBranch.setId(otherwiseBranchId);
          generateIds(otherwiseBranch, otherwiseBranchId);
        }
      }
    }
  }

  /**
   * Splits a dotted property path into one property-name child per segment, in order. For example,
   * "address.city" yields two children holding "address" and "city". A blank path adds nothing.
   */
  void generatePropertyNames(Element pParentElement, String pPropertyName, Document pDocument)
  {
    if (StringUtils.isBlank(pPropertyName)) return;

    String[] propNames = StringUtils.splitStringAtCharacter(pPropertyName, '.');
    for (int i = 0; i < propNames.length; i++) {
      String propName = propNames[i];
      Element propNameElem = pDocument.createElement("property-name");
      propNameElem.appendChild(pDocument.createTextNode(propName));
      pParentElement.appendChild(propNameElem);
    }
  }

  /**
   * Returns null rather than an empty element when there are no attributes, so callers append the
   * result only if it is non-null. Attributes are written in the set's iteration order, and each
   * name must be non-blank or setRequiredAttribute throws.
   */
  protected Element buildAttributes(AttributeContainer pElement, Document pDocument) throws ProcessAPIException { Set attrNames = pElement.getAttributeNames();

    if ((attrNames == null) || (attrNames.size() == 0)) {
      return null;
    }

    Element attributes = pDocument.createElement("attributes");

    Iterator iter = attrNames.iterator();
    while (iter.hasNext()) {
      String attrName = (String)iter.next();
      Attribute attr = pElement.getAttribute(attrName);
      // The attribute value is turned into an Expression and rendered by buildExpression, so an
      // unsupported expression class aborts the whole build.
      Expression value = attr.getValueAsExpression();

      Element attribute = pDocument.createElement("attribute");

      setConstruct(attr, attribute);
      setRequiredAttribute(attribute, "name", attrName);

      Element expression = buildExpression(value, pDocument);
      attribute.appendChild(expression);
      attributes.appendChild(attribute); } return attributes;
  }

  /**
   * Builds the process root element. Boolean flags always become "true" or "false", so those
   * required attributes never fail the blank check. creation-time is implied, but a long is never
   * blank, so it is always written; a value of -1 appears as "-1".
   */
  protected Element buildProcessDefinition(ProcessDefinition pProcessDefinition, Document pDocument)
    throws ProcessAPIException
  {
    long modTime = pProcessDefinition.getModificationTime();
    long createTime = pProcessDefinition.getCreationTime();
    String processName = pProcessDefinition.getName();
    boolean enabled = pProcessDefinition.isEnabled();
    boolean readOnly = pProcessDefinition.isReadOnly();
    String author = pProcessDefinition.getAuthor();
    String lastModifiedBy = pProcessDefinition.getLastModifiedBy();
    boolean modifiedByServer = pProcessDefinition.isModifiedByServer();
    int segmentCount = pProcessDefinition.getSegmentCount();

    // A modification time of -1 is treated as unset. The method throws here, because
    // modification-time is a required attribute of the process element.
    if (modTime == -1L) {
      throw new ProcessAPIException(APIUtils.getResource("processDefinitionBuilderUnsetModTime", 
        processName));
    }
    Element process = pDocument.createElement("process");
    setRequiredAttribute(process, "modification-time", Long.toString(modTime));
    setRequiredAttribute(process, "enabled", getBooleanString(enabled));
    setRequiredAttribute(process, "modified-by-server", getBooleanString(modifiedByServer));
    setRequiredAttribute(process, "readonly", getBooleanString(readOnly));
    setImpliedAttribute(process, "creation-time", Long.toString(createTime));
    setImpliedAttribute(process, "author", author);
    setImpliedAttribute(process, "last-modified-by", lastModifiedBy);

    // With no segments the process element holds only its attributes. On both paths the attributes
    // element comes after any segment elements.
    if (segmentCount == 0) {
      Element attributes = buildAttributes(pProcessDefinition, pDocument);
      if (attributes != null) {
        process.appendChild(attributes);
      }
      return process;
    }

    for (int i = 0; i < segmentCount; i++) {
      Segment segment = pProcessDefinition.getSegment(i);
      process.appendChild(buildSegment(segment, pDocument));
    }
    Element attributes = buildAttributes(pProcessDefinition, pDocument);
    if (attributes != null) {
      process.appendChild(attributes);
    }
    return process;
  }

  /**
   * Builds one segment: the segment-name child, the flag attributes, an optional migrate-from
   * list, and then each top-level branch element in order.
   */
  protected Element buildSegment(Segment pSegment, Document pDocument)
    throws ProcessAPIException
  {
    // Ids must exist before any element is built. buildBranchElement, buildJump and the branch
    // builders write them through setRequiredAttribute, which throws on a blank value.
    generateIds(pSegment.getBranch(), null);

    String segmentName = pSegment.getSegmentName();
    Branch branch = pSegment.getBranch();
    int priority = pSegment.getPriority();
    boolean retainAfterStop = pSegment.getRetainAfterStop();
    boolean migrateSubjects = pSegment.getMigrateSubjects();
    int migrateFromCount = pSegment.getMigrateFromCount();
    boolean forceMigration = pSegment.isForceMigration();

    Element segment = pDocument.createElement("segment");

    Element segmentNameEle = pDocument.createElement("segment-name");
    segmentNameEle.appendChild(pDocument.createTextNode(segmentName));
    segment.appendChild(segmentNameEle);

    // A priority of -1 means no priority attribute is written.
    if (priority != -1) {
      setImpliedAttribute(segment, "priority", Integer.toString(priority));
    }
    setRequiredAttribute(segment, "retain-after-stop", getBooleanString(retainAfterStop));
    setRequiredAttribute(segment, "migrate-subjects", getBooleanString(migrateSubjects));

    // migrate-from is "*" when forced. Otherwise it is a comma-joined list; for example, values 3
    // and 7 give "3,7". Forcing takes precedence over any list. When neither applies, the
    // attribute is left out.
    if ((migrateFromCount > 0) || (forceMigration)) {
      StringBuffer sb = new StringBuffer();

      if (forceMigration) {
        sb.append("*");
      }
      else {
        for (int i = 0; i < migrateFromCount; i++) {
          long migrateFrom = pSegment.getMigrateFrom(i);

          // The separator goes before every value except the first, so the list has no trailing
          // comma.
          if (i != 0) {
            sb.append(",");
          }
          sb.append(migrateFrom);
        }

      }

      setImpliedAttribute(segment, "migrate-from", sb.toString());
    }

    // A segment without a branch is returned with only its name and flags.
    if (branch == null) return segment;

    int branchElements = branch.getBranchElementCount();

    for (int i = 0; i < branchElements; i++) {
      BranchElement element = branch.getBranchElement(i);
      segment.appendChild(buildBranchElement(element, pDocument));
    }

    return segment;
  }

  /**
   * Builds the element for one branch element by type, then adds its required id, its attributes
   * plus any tag, and an optional comment. The return type is Node because addComment may return a
   * DocumentFragment. Appending a fragment inserts its children, so the comments land as siblings
   * just before the element.
   */
  protected Node buildBranchElement(BranchElement pBranchElement, Document pDocument) throws ProcessAPIException
  {
    Element element = null;

    if ((pBranchElement instanceof Action))
      element = buildAction((Action)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Event))
      element = buildEvent((Event)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Time))
      element = buildTime((Time)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Fork))
      element = buildFork((Fork)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Condition))
      element = buildCondition((Condition)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Jump))
      element = buildJump((Jump)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Label))
      element = buildLabel((Label)pBranchElement, pDocument);
    else if ((pBranchElement instanceof Stop))
      element = buildStop((Stop)pBranchElement, pDocument);
    else {
      // Any BranchElement subclass not listed above aborts the build, and the message names its
      // class.
      throw new ProcessAPIException(APIUtils.getResource(
        "processDefinitionBuilderInvalidBranchElement", pBranchElement.getClass().getName()));
    }

    setRequiredAttribute(element, "id", pBranchElement.getId());

    Element attributesElem = buildAttributes(pBranchElement, pDocument);
    // A tag is written even when the element has no other attributes, because addTagAttribute
    // creates the attributes element when given null.
    attributesElem = addTagAttribute(attributesElem, pBranchElement, pDocument);
    if (attributesElem != null) {
      element.appendChild(attributesElem);
    }

    return addComment(element, pBranchElement.getComment(), pDocument);
  }

  /**
   * A jump needs a target, and that target's id must already be assigned. Otherwise the target
   * attribute fails the required check.
   */
  protected Element buildJump(Jump pJump, Document pDocument) throws ProcessAPIException {
    BranchElement target = pJump.getTarget();

    if (target == null) {
      throw new ProcessAPIException(APIUtils.getResource("processDefinitionBuilderJumpNoTarget", 
        pJump.toString()));
    }

    Element jump = pDocument.createElement("jump");

    setConstruct(pJump, jump);
    setRequiredAttribute(jump, "target", target.getId());

    return jump;
  }

  protected Element buildLabel(Label pLabel, Document pDocument) throws ProcessAPIException {
    Element label = pDocument.createElement("label");

    setConstruct(pLabel, label);

    return label;
  }

  protected Element buildStop(Stop pStop, Document pDocument) throws ProcessAPIException {
    Element stop = pDocument.createElement("stop");

    setConstruct(pStop, stop);

    return stop;
  }

  /**
   * Writes the event-name child and a recurring attribute. The attribute is always present because
   * getBooleanString never returns a blank value. Filters follow in index order.
   */
  protected Element buildEvent(Event pEvent, Document pDocument) throws ProcessAPIException
  {
    String eventType = pEvent.getEventType();
    boolean recurring = pEvent.isRecurring();
    int filterCount = pEvent.getFilterCount();

    Element event = pDocument.createElement("event");

    setConstruct(pEvent, event);

    Element eventName = pDocument.createElement("event-name");
    eventName.appendChild(pDocument.createTextNode(eventType));
    event.appendChild(eventName);

    setImpliedAttribute(event, "recurring", getBooleanString(recurring));

    if (filterCount > 0) {
      for (int i = 0; i < filterCount; i++) {
        Filter filter = pEvent.getFilter(i);
        event.appendChild(buildFilter(filter, pDocument));
      }

    }

    return event;
  }

  /**
   * The operator is required. Operands are rendered in index order through buildExpression, and
   * zero operands leave the filter element with no children.
   */
  protected Element buildFilter(Filter pFilter, Document pDocument) throws ProcessAPIException
  {
    String operator = pFilter.getOperator();
    int operandCount = pFilter.getOperandCount();

    Element filter = pDocument.createElement("filter");
    setConstruct(pFilter, filter);
    setRequiredAttribute(filter, "operator", operator);

    if (operandCount > 0) {
      for (int i = 0; i < operandCount; i++) {
        Expression operand = pFilter.getOperand(i);
        filter.appendChild(buildExpression(operand, pDocument));
      }

    }

    return filter;
  }

  /**
   * A time element holds exactly one time-clause child. recurring is always written, as it is for
   * events.
   */
  protected Element buildTime(Time pTime, Document pDocument) throws ProcessAPIException {
    Element time = pDocument.createElement("time");

    setConstruct(pTime, time);

    setImpliedAttribute(time, "recurring", getBooleanString(pTime.isRecurring()));

    TimeClause timeClause = pTime.getTimeClause();
    time.appendChild(buildTimeClause(timeClause, pDocument));
    return time; } 
  /**
   * The instanceof checks run in the order shown, and the first match wins. A clause type outside
   * this list throws, and the message names its class.
   */
  protected Element buildTimeClause(TimeClause pTimeClause, Document pDocument) throws ProcessAPIException {
    if ((pTimeClause instanceof DateRange))
      return buildDateRange((DateRange)pTimeClause, pDocument);
    if ((pTimeClause instanceof DateTimePattern))
      return buildDateTimePattern((DateTimePattern)pTimeClause, pDocument);
    if ((pTimeClause instanceof DateTimeMin))
      return buildDateTimeMin((DateTimeMin)pTimeClause, pDocument);
    if ((pTimeClause instanceof DateTimeRange))
      return buildDateTimeRange((DateTimeRange)pTimeClause, pDocument);
    if ((pTimeClause instanceof TimeDelay))
      return buildTimeDelay((TimeDelay)pTimeClause, pDocument);
    if ((pTimeClause instanceof TimePattern))
      return buildTimePattern((TimePattern)pTimeClause, pDocument);
    if ((pTimeClause instanceof TimeRange))
      return buildTimeRange((TimeRange)pTimeClause, pDocument);
    throw new ProcessAPIException(APIUtils.getResource(
      "processDefinitionBuilderInvalidTimeClause", pTimeClause.getClass().getName()));
  }

  /**
   * A time pattern wraps a single time-of-day element.
   */
  protected Element buildTimePattern(TimePattern pTimePattern, Document pDocument)
    throws ProcessAPIException
  {
    TimeOfDay timeOfDay = pTimePattern.getTimeOfDay();

    Element timePatternEle = pDocument.createElement("time-pattern");
    timePatternEle.appendChild(buildTimeOfDay(timeOfDay, pDocument));
    return timePatternEle;
  }

  /**
   * The delay is written as text, so a delay of 3 becomes "3". The units attribute is left out
   * when the unit string is blank.
   */
  protected Element buildTimeDelay(TimeDelay pTimeDelay, Document pDocument) throws ProcessAPIException
  {
    String delayUnit = pTimeDelay.getDelayUnitString();
    int delay = pTimeDelay.getDelay();

    Element timeDelayEle = pDocument.createElement("time-delay");
    setImpliedAttribute(timeDelayEle, "units", delayUnit);
    timeDelayEle.appendChild(pDocument.createTextNode(Integer.toString(delay)));
    return timeDelayEle;
  }

  /**
   * Writes the start date and then the end date, each as a date element.
   */
  protected Element buildDateRange(DateRange pDateRange, Document pDocument) throws ProcessAPIException
  {
    Element dateRange = pDocument.createElement("date-range");
    DayOfYear startDate = pDateRange.getStartDate();
    DayOfYear endDate = pDateRange.getEndDate();

    dateRange.appendChild(buildDayOfYear(startDate, pDocument));
    dateRange.appendChild(buildDayOfYear(endDate, pDocument));
    return dateRange;
  }

  /**
   * The date clause is mandatory and must be one of four kinds; a null or unlisted date clause
   * throws. The time clause is optional. When present it must be a TimeOfDay or a TimeRange, or
   * the method throws.
   */
  protected Element buildDateTimePattern(DateTimePattern pPattern, Document pDocument)
    throws ProcessAPIException
  {
    DatePatternClause dateClause = pPattern.getDatePatternClause();
    TimePatternClause timeClause = pPattern.getTimePatternClause();

    Element dateTimePattern = pDocument.createElement("date-time-pattern");
    Element dateClauseEle = null;

    if ((dateClause instanceof DayOfMonth))
      dateClauseEle = buildDayOfMonth((DayOfMonth)dateClause, pDocument);
    else if ((dateClause instanceof DayOfYear))
      dateClauseEle = buildDayOfYear((DayOfYear)dateClause, pDocument);
    else if ((dateClause instanceof Weekday))
      dateClauseEle = buildWeekday((Weekday)dateClause, pDocument);
    else if ((dateClause instanceof WeekdayOfMonth)) {
      dateClauseEle = buildWeekdayOfMonth((WeekdayOfMonth)dateClause, pDocument);
    }
    if (dateClauseEle == null) {
      throw new ProcessAPIException(APIUtils.getResource(
        "processDefinitionBuilderInvalidDatePatternClause", "null"));
    }

    dateTimePattern.appendChild(dateClauseEle);

    if (timeClause == null) {
      return dateTimePattern;
    }
    Element timeClauseEle = null;

    if ((timeClause instanceof TimeOfDay))
      timeClauseEle = buildTimeOfDay((TimeOfDay)timeClause, pDocument);
    else if ((timeClause instanceof TimeRange)) {
      timeClauseEle = buildTimeRange((TimeRange)timeClause, pDocument);
    }
    if (timeClauseEle == null) {
      throw new ProcessAPIException(APIUtils.getResource(
        "processDefinitionBuilderInvalidTimePatternClause", "null"));
    }

    dateTimePattern.appendChild(timeClauseEle);

    return dateTimePattern;
  }

  /**
   * Writes a date followed by a time of day.
   */
  protected Element buildDateTimeMin(DateTimeMin pDateTimeMin, Document pDocument) throws ProcessAPIException
  {
    DayOfYear date = pDateTimeMin.getDate();
    TimeOfDay time = pDateTimeMin.getTime();

    Element dateTimeMinEle = pDocument.createElement("date-time-min");

    dateTimeMinEle.appendChild(buildDayOfYear(date, pDocument));
    dateTimeMinEle.appendChild(buildTimeOfDay(time, pDocument));
    return dateTimeMinEle;
  }

  /**
   * The day of the month is written as its raw integer text.
   */
  protected Element buildDayOfMonth(DayOfMonth pDayOfMonth, Document pDocument) throws ProcessAPIException
  {
    Element dayOfMonthEle = pDocument.createElement("day-of-month");

    int dayOfMonthVal = pDayOfMonth.getDayOfMonth();

    dayOfMonthEle.appendChild(pDocument.createTextNode(Integer.toString(dayOfMonthVal)));
    return dayOfMonthEle;
  }

  /**
   * The weekday integer is written unchanged.
   */
  protected Element buildWeekday(Weekday pWeekday, Document pDocument) throws ProcessAPIException
  {
    Element weekdayEle = pDocument.createElement("weekday");

    int weekday = pWeekday.getWeekday();

    weekdayEle.appendChild(pDocument.createTextNode(Integer.toString(weekday)));

    return weekdayEle;
  }

  /**
   * The occurrence is shifted down by one before writing, while the weekday is written unchanged.
   * For example, an occurrence of 2 is written as "1".
   */
  protected Element buildWeekdayOfMonth(WeekdayOfMonth pWeekdayOfMonth, Document pDocument)
    throws ProcessAPIException
  {
    Element weekdayOfMonthEle = pDocument.createElement("weekday-of-month");
    Element occurrenceEle = pDocument.createElement("occurrence-in-month");
    Element weekdayEle = pDocument.createElement("weekday");

    int occurrence = pWeekdayOfMonth.getOccurrenceInMonth() - 1;
    int weekday = pWeekdayOfMonth.getWeekday();

    occurrenceEle.appendChild(pDocument.createTextNode(Integer.toString(occurrence)));
    weekdayEle.appendChild(pDocument.createTextNode(Integer.toString(weekday)));

    weekdayOfMonthEle.appendChild(occurrenceEle);
    weekdayOfMonthEle.appendChild(weekdayEle);

    return weekdayOfMonthEle;
  }

  /**
   * Writes the start time of day and then the end time of day.
   */
  protected Element buildTimeRange(TimeRange pTimeRange, Document pDocument) throws ProcessAPIException
  {
    TimeOfDay startTime = pTimeRange.getStartTime();
    TimeOfDay endTime = pTimeRange.getEndTime();

    Element timeRangeEle = pDocument.createElement("time-range");
    timeRangeEle.appendChild(buildTimeOfDay(startTime, pDocument));
    timeRangeEle.appendChild(buildTimeOfDay(endTime, pDocument));
    return timeRangeEle;
  }

  /**
   * Children appear as start date, start time, end date, end time. Readers of this format depend
   * on that order.
   */
  protected Element buildDateTimeRange(DateTimeRange pDateTimeRange, Document pDocument)
    throws ProcessAPIException
  {
    DayOfYear startDate = pDateTimeRange.getStartDate();
    TimeOfDay startTime = pDateTimeRange.getStartTime();
    DayOfYear endDate = pDateTimeRange.getEndDate();
    TimeOfDay endTime = pDateTimeRange.getEndTime();

    Element dateTimeRangeEle = pDocument.createElement("date-time-range");
    dateTimeRangeEle.appendChild(buildDayOfYear(startDate, pDocument));
    dateTimeRangeEle.appendChild(buildTimeOfDay(startTime, pDocument));
    dateTimeRangeEle.appendChild(buildDayOfYear(endDate, pDocument));
    dateTimeRangeEle.appendChild(buildTimeOfDay(endTime, pDocument));
    return dateTimeRangeEle;
  }

  /**
   * Writes month, day and year in that order, without padding. For example, month 3, day 5
   * produces the texts "3" and "5".
   */
  protected Element buildDayOfYear(DayOfYear pDayOfYear, Document pDocument)
    throws ProcessAPIException
  {
    Element dayOfYear = pDocument.createElement("date");

    int month = pDayOfYear.getMonth();
    int day = pDayOfYear.getDay();
    int year = pDayOfYear.getYear();

    Element monthElement = pDocument.createElement("month");
    monthElement.appendChild(pDocument.createTextNode(String.valueOf(month)));

    Element dayElement = pDocument.createElement("day");
    dayElement.appendChild(pDocument.createTextNode(String.valueOf(day)));

    Element yearElement = pDocument.createElement("year");
    yearElement.appendChild(pDocument.createTextNode(String.valueOf(year)));

    dayOfYear.appendChild(monthElement);
    dayOfYear.appendChild(dayElement);
    dayOfYear.appendChild(yearElement);

    return dayOfYear;
  }

  /**
   * Hours are written unpadded. Minutes are padded to two digits, so 5 becomes "05" and 30 stays
   * "30". A meridian of 0 becomes "AM" and any other value becomes "PM".
   */
  protected Element buildTimeOfDay(TimeOfDay pTimeOfDay, Document pDocument) throws ProcessAPIException
  {
    Element timeOfDay = pDocument.createElement("time-of-day");
    int hours = pTimeOfDay.getHours();
    int minutes = pTimeOfDay.getMinutes();
    int meridian = pTimeOfDay.getMeridian();

    Element hoursElement = pDocument.createElement("hours");
    hoursElement.appendChild(pDocument.createTextNode(String.valueOf(hours)));

    Element minutesElement = pDocument.createElement("minutes");
    String sm = String.valueOf(minutes);
    if (sm.length() < 2) {
      sm = new StringBuilder().append("0").append(sm).toString();
    }
    minutesElement.appendChild(pDocument.createTextNode(sm));

    Element meridianElement = pDocument.createElement("meridian");
    String meridianString = meridian == 0 ? "AM" : "PM";
    meridianElement.appendChild(pDocument.createTextNode(meridianString));

    timeOfDay.appendChild(hoursElement);
    timeOfDay.appendChild(minutesElement);
    timeOfDay.appendChild(meridianElement);
    return timeOfDay;
  }

  /**
   * Dispatches on the expression's runtime class, taking the first match in the order shown.
   * Unlisted classes throw, and the message names the class.
   */
  protected Element buildExpression(Expression pExpression, Document pDocument) throws ProcessAPIException
  {
    if ((pExpression instanceof Constant))
      return buildConstant((Constant)pExpression, pDocument);
    if ((pExpression instanceof Array))
      return buildArray((Array)pExpression, pDocument);
    if ((pExpression instanceof EventProperty))
      return buildEventProperty((EventProperty)pExpression, pDocument);
    if ((pExpression instanceof JndiProperty))
      return buildJndiProperty((JndiProperty)pExpression, pDocument);
    if ((pExpression instanceof NucleusProperty))
      return buildNucleusProperty((NucleusProperty)pExpression, pDocument);
    if ((pExpression instanceof SubjectProperty))
      return buildSubjectProperty((SubjectProperty)pExpression, pDocument);
    if ((pExpression instanceof Variable))
      return buildVariable((Variable)pExpression, pDocument);
    if ((pExpression instanceof VariableProperty)) {
      return buildVariableProperty((VariableProperty)pExpression, pDocument);
    }
    throw new ProcessAPIException(APIUtils.getResource(
      "processDefinitionBuilderInvalidExpression", pExpression.getClass().getName()));
  }

  /**
   * A blank value leaves the constant element without text, carrying only its construct and type
   * attributes. The type is encoded with ClassAlias.encodeClassName and is left out when that
   * encoding is blank.
   */
  protected Element buildConstant(Constant pConstant, Document pDocument)
    throws ProcessAPIException
  {
    String value = pConstant.getValueString();
    Class type = pConstant.getValueClass();

    Element constant = pDocument.createElement("constant");

    setConstruct(pConstant, constant);

    if (!StringUtils.isBlank(value)) {
      constant.appendChild(pDocument.createTextNode(value));
    }
    setImpliedAttribute(constant, "type", ClassAlias.encodeClassName(type));

    return constant;
  }

  /**
   * Writes the encoded array type, followed by one constant child per entry in index order.
   */
  protected Element buildArray(Array pArray, Document pDocument) throws ProcessAPIException
  {
    Class type = pArray.getArrayType();
    int constantCount = pArray.getConstantCount();

    Element array = pDocument.createElement("array");

    setConstruct(pArray, array);

    setImpliedAttribute(array, "type", ClassAlias.encodeClassName(type));

    if (constantCount > 0) {
      for (int i = 0; i < constantCount; i++) {
        Constant constant = pArray.getConstant(i);
        array.appendChild(buildConstant(constant, pDocument));
      }

    }

    return array;
  }

  /**
   * Writes an optional construct attribute and one property-name child per dotted path segment.
   */
  protected Element buildEventProperty(EventProperty pEventProperty, Document pDocument)
    throws ProcessAPIException
  {
    String propertyName = pEventProperty.getPropertyName();

    Element eventProperty = pDocument.createElement("event-property");

    setConstruct(pEventProperty, eventProperty);

    generatePropertyNames(eventProperty, propertyName, pDocument);

    return eventProperty;
  }

  /**
   * The jndi-url child comes first, followed by the property-name children.
   */
  protected Element buildJndiProperty(JndiProperty pJndiProperty, Document pDocument)
    throws ProcessAPIException
  {
    String url = pJndiProperty.getJndiUrl();
    String propName = pJndiProperty.getPropertyName();

    Element jndi = pDocument.createElement("jndi-property");

    Element jndiUrl = pDocument.createElement("jndi-url");
    jndiUrl.appendChild(pDocument.createTextNode(url));
    jndi.appendChild(jndiUrl);

    generatePropertyNames(jndi, propName, pDocument);

    return jndi;
  }

  /**
   * The nucleus-path child comes first, followed by the property-name children.
   */
  protected Element buildNucleusProperty(NucleusProperty pNucleusProperty, Document pDocument)
    throws ProcessAPIException
  {
    String nucleusPath = pNucleusProperty.getNucleusPath();
    String propName = pNucleusProperty.getPropertyName();

    Element nucleusProperty = pDocument.createElement("nucleus-property");

    Element pathElement = pDocument.createElement("nucleus-path");
    pathElement.appendChild(pDocument.createTextNode(nucleusPath));
    nucleusProperty.appendChild(pathElement);

    generatePropertyNames(nucleusProperty, propName, pDocument);

    return nucleusProperty;
  }

  /**
   * property-type is written only when non-blank, and the property-name children follow.
   */
  protected Element buildSubjectProperty(SubjectProperty pSubjectProperty, Document pDocument)
    throws ProcessAPIException
  {
    String propName = pSubjectProperty.getPropertyName();
    String propType = pSubjectProperty.getPropertyType();

    Element subjectProperty = pDocument.createElement("subject-property");
    setImpliedAttribute(subjectProperty, "property-type", propType);

    generatePropertyNames(subjectProperty, propName, pDocument);

    return subjectProperty;
  }

  /**
   * The variable name becomes the element's text, and the encoded type becomes an optional
   * attribute.
   */
  protected Element buildVariable(Variable pVariable, Document pDocument)
    throws ProcessAPIException
  {
    String varName = pVariable.getVariableName();
    Class varType = pVariable.getVariableType();

    String varTypeName = ClassAlias.encodeClassName(varType);

    Element variable = pDocument.createElement("variable");
    setImpliedAttribute(variable, "type", varTypeName);
    variable.appendChild(pDocument.createTextNode(varName));

    return variable;
  }

  protected Element buildVariableProperty(VariableProperty pVariableProperty, Document pDocument)
    throws ProcessAPIException
  {
    String propertyName = pVariableProperty.getPropertyName();

    Class propertyType = pVariableProperty.getPropertyType();
    String propertyTypeName = null;
    // When the type is null, propertyTypeName stays null and setImpliedAttribute skips it, so no
    // type attribute is written.
    if (propertyType != null)
    {
      propertyTypeName = ClassAlias.encodeClassName(propertyType);
    }

    String variableName = pVariableProperty.getVariableName();

    Element variablePropertyEle = pDocument.createElement("variable-property");
    setImpliedAttribute(variablePropertyEle, "type", propertyTypeName);

    Element variableNameEle = pDocument.createElement("variable-name");
    variableNameEle.appendChild(pDocument.createTextNode(variableName));
    variablePropertyEle.appendChild(variableNameEle);

    generatePropertyNames(variablePropertyEle, propertyName, pDocument);

    return variablePropertyEle; }

  /**
   * Writes an action-name child with its own optional construct attribute. One action-param child
   * follows for each parameter, in the collection's iteration order.
   */
  protected Element buildAction(Action pAction, Document pDocument) throws ProcessAPIException {
    String actionName = pAction.getActionName();
    pAction.getActionParameterCount();

    Element action = pDocument.createElement("action");
    setConstruct(pAction, action);
    Element name = pDocument.createElement("action-name");
    name.appendChild(pDocument.createTextNode(actionName));

    String actionNameConstruct = pAction.getActionNameConstruct();
    setImpliedAttribute(name, "construct", actionNameConstruct);
    action.appendChild(name);

    Collection actionParameters = pAction.getActionParameters();
    Iterator iter = actionParameters.iterator();
    while (iter.hasNext()) {
      ActionParameter param = (ActionParameter)iter.next();
      action.appendChild(buildActionParameter(param, pDocument));
    }

    return action; }

  /**
   * The parameter name is required. The value is rendered as a single expression child.
   */
  protected Element buildActionParameter(ActionParameter pActionParameter, Document pDocument) throws ProcessAPIException {
    String name = pActionParameter.getParameterName();
    Expression value = pActionParameter.getParameterValue();

    Element actionParam = pDocument.createElement("action-param");
    setConstruct(pActionParameter, actionParam);
    setRequiredAttribute(actionParam, "name", name);
    actionParam.appendChild(buildExpression(value, pDocument));

    return actionParam;
  }

  /**
   * The clause's elements become direct children of the condition. If the clause type is not
   * handled, the condition is returned with no children and no exception is thrown.
   */
  protected Element buildCondition(Condition pCondition, Document pDocument) throws ProcessAPIException
  {
    Element condition = pDocument.createElement("condition");
    setConstruct(pCondition, condition);
    ConditionClause clause = pCondition.getConditionClause();
    Element[] children = buildConditionClause(clause, pDocument);
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        condition.appendChild(children[i]);
      }
    }
    return condition;
  }

  /**
   * Returns an array because a filter clause expands to several sibling filter elements, while a
   * subject-type clause yields one. Any other clause type yields null.
   */
  protected Element[] buildConditionClause(ConditionClause pConditionClause, Document pDocument)
    throws ProcessAPIException
  {
    Element[] ret = null;

    if ((pConditionClause instanceof SubjectTypeConditionClause)) {
      SubjectTypeConditionClause subjectType = (SubjectTypeConditionClause)pConditionClause;
      ret = new Element[] { 
        buildSubjectTypeConditionClause(subjectType, pDocument) };
    }
    else if ((pConditionClause instanceof FilterConditionClause)) {
      FilterConditionClause filter = (FilterConditionClause)pConditionClause;
      ret = buildFilterConditionClause(filter, pDocument);
    }

    return ret;
  }

  /**
   * Builds one filter element per entry in index order. A filter count of zero yields an empty
   * array.
   */
  protected Element[] buildFilterConditionClause(FilterConditionClause pFilter, Document pDocument)
    throws ProcessAPIException
  {
    int filterCount = pFilter.getFilterCount();
    Element[] ret = new Element[filterCount];
    Element filter;
    for (int i = 0; i < filterCount; i++) {
      filter = buildFilter(pFilter.getFilter(i), pDocument);
      ret[i] = filter;
    }

    return ret;
  }

  protected Element buildSubjectTypeConditionClause(SubjectTypeConditionClause pSubjectType, Document pDocument)
    throws ProcessAPIException
  {
    String subjectType = pSubjectType.getSubjectType();

    Element subjectTypeEle = pDocument.createElement("subject-type-name");
    subjectTypeEle.appendChild(pDocument.createTextNode(subjectType));
    return subjectTypeEle;
  }

  /**
   * The fork type sets at most one flag attribute, and other type values add none. Whether the
   * branches are written with weights depends on isRandomized(), not on the switch. The otherwise
   * branch, if any, is always appended last.
   */
  protected Element buildFork(Fork pFork, Document pDocument) throws ProcessAPIException {
    Element fork;
    int type = pFork.getForkType();
    int branchCount = pFork.getBranchCount();
    fork = pDocument.createElement("fork");

    switch (type) {
    case Fork.TYPE_EXCLUSIVE:
      fork.setAttribute("exclusive", "true");
      break;
    case Fork.TYPE_SYNCHRONIZED:
      fork.setAttribute("synchronized", "true");
      break;
    case Fork.TYPE_RANDOMIZED:
      fork.setAttribute("randomized", "true");
    }

    for (int i = 0; i < branchCount; i++) {
      Branch branch = pFork.getBranch(i);
      if (pFork.isRandomized())
        fork.appendChild(buildWeightedBranch(branch, pDocument));
      else
        fork.appendChild(buildBranch(branch, pDocument));
    }
    if (pFork.getOtherwiseBranch() != null) {
      fork.appendChild(buildOtherwiseBranch(pFork.getOtherwiseBranch(), pDocument));
    }
    return fork;
  }

  /**
   * Writes the required id and the attributes, then the branch elements in order. An empty branch
   * is still written, with just its id and attributes.
   */
  protected Element buildOtherwiseBranch(Branch pBranch, Document pDocument) throws ProcessAPIException {
    Element branch = pDocument.createElement("otherwise-branch");
    setRequiredAttribute(branch, "id", pBranch.getId());

    Element attributes = buildAttributes(pBranch, pDocument);
    if (attributes != null) {
      branch.appendChild(attributes);
    }

    int elementCount = pBranch.getBranchElementCount();

    if (elementCount == 0) {
      return branch;
    }

    for (int i = 0; i < elementCount; i++) {
      BranchElement element = pBranch.getBranchElement(i);
      branch.appendChild(buildBranchElement(element, pDocument));
    }

    return branch; }

  /**
   * The weight is written with Double.toString, so 0.25 gives "0.25" and 1 gives "1.0".
   * weight-type is "fixed" or "floating"; any other value leaves it out.
   */
  protected Element buildWeightedBranch(Branch pBranch, Document pDocument) throws ProcessAPIException {
    Element branch = pDocument.createElement("branch");
    setRequiredAttribute(branch, "id", pBranch.getId());

    double weight = pBranch.getWeight();
    int weightType = pBranch.getWeightType();

    branch.setAttribute("weight", Double.toString(weight));
    switch (weightType) {
    case Branch.WEIGHT_TYPE_FIXED:
      branch.setAttribute("weight-type", "fixed");
      break;
    case Branch.WEIGHT_TYPE_FLOATING:
      branch.setAttribute("weight-type", "floating");
    }

    Element attributes = buildAttributes(pBranch, pDocument);
    if (attributes != null) {
      branch.appendChild(attributes);
    }

    int elementCount = pBranch.getBranchElementCount();

    if (elementCount == 0) {
      return branch;
    }

    for (int i = 0; i < elementCount; i++) {
      BranchElement element = pBranch.getBranchElement(i);
      branch.appendChild(buildBranchElement(element, pDocument));
    }

    return branch;
  }

  /**
   * A plain fork branch has the same layout as a weighted branch, minus the weight attributes.
   */
  protected Element buildBranch(Branch pBranch, Document pDocument) throws ProcessAPIException {
    Element branch = pDocument.createElement("branch");
    setRequiredAttribute(branch, "id", pBranch.getId());

    Element attributes = buildAttributes(pBranch, pDocument);
    if (attributes != null) {
      branch.appendChild(attributes);
    }

    int elementCount = pBranch.getBranchElementCount();

    if (elementCount == 0) {
      return branch;
    }

    for (int i = 0; i < elementCount; i++) {
      BranchElement element = pBranch.getBranchElement(i);
      branch.appendChild(buildBranchElement(element, pDocument));
    }

    return branch;
  }

  /**
   * construct is optional and is written only when non-blank.
   */
  void setConstruct(ConstructContainer pConstruct, Element pElement) {
    String construct = pConstruct.getConstruct();
    setImpliedAttribute(pElement, "construct", construct);
  }

  String getBooleanString(boolean pValue) {
    if (pValue) {
      return "true";
    }
    return "false";
  }

  /**
   * A null or blank value leaves the attribute unset instead of writing an empty string.
   */
  void setImpliedAttribute(Element pElement, String pAttributeName, String pAttributeValue) {
    if (StringUtils.isBlank(pAttributeValue)) return;

    pElement.setAttribute(pAttributeName, pAttributeValue);
  }

  /**
   * A null or blank value throws. The message names both the attribute and the element tag, which
   * helps locate the bad node.
   */
  void setRequiredAttribute(Element pElement, String pAttributeName, String pAttributeValue)
    throws ProcessAPIException
  {
    if (StringUtils.isBlank(pAttributeValue)) {
      throw new ProcessAPIException(APIUtils.getResource(
        "processDefinitionBuilderNullRequiredAttr", pAttributeName, pElement.getTagName()));
    }

    pElement.setAttribute(pAttributeName, pAttributeValue);
  }

  /**
   * A blank comment returns the element unchanged. Otherwise a fragment holds a border comment,
   * the text, a border, and then the element. For example, "Send mail" becomes the comment "==
   * Send mail " between two borders.
   */
  Node addComment(Element pParentElement, String pComment, Document pDocument)
  {
    if (StringUtils.isBlank(pComment)) return pParentElement;

    String commentBorder = "================================";
    String comment = new StringBuilder().append("== ").append(pComment).append(" ").toString();

    DocumentFragment df = pDocument.createDocumentFragment();
    df.appendChild(pDocument.createComment(commentBorder));
    df.appendChild(pDocument.createComment(comment));
    df.appendChild(pDocument.createComment(commentBorder));
    df.appendChild(pParentElement);
    return df;
  }

  /**
   * The tag is stored as an attribute named atg.process.api.Tag whose constant child carries the
   * tag text and no type attribute. Blank tags add nothing.
   */
  Element addTagAttribute(Element pAttributes, BranchElement pBranchElement, Document pDocument)
    throws ProcessAPIException
  {
    String tag = pBranchElement.getTag();

    if (StringUtils.isBlank(tag))
    {
      return pAttributes;
    }
    if (pAttributes == null) {
      pAttributes = pDocument.createElement("attributes");
    }

    Element tagAttribute = pDocument.createElement("attribute");
    setRequiredAttribute(tagAttribute, "name", "atg.process.api.Tag");
    Element tagValue = pDocument.createElement("constant");
    tagValue.appendChild(pDocument.createTextNode(tag));
    tagAttribute.appendChild(tagValue);
    pAttributes.appendChild(tagAttribute);

    return pAttributes;
  }

  /**
   * Serializes the document to UTF-8 bytes with the fixed formatter options and the current
   * PDL_DTD. Any formatter exception is wrapped in ProcessAPIException.
   */
  static byte[] formatDefinitionDocument(Document pDocument)
    throws ProcessAPIException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] text = null;
    try
    {
      DocumentFormatter docFormat = sToolsFactory.createDocumentFormatter();
      try
      {
        docFormat.formatToXML(pDocument, out, "UTF-8", false, true, 2, null, PDL_DTD);
      }
      catch (Exception exc)
      {
        throw new ProcessAPIException(exc);
      }
      // The bytes are taken only after formatting succeeds. When formatting fails, the exception
      // leaves this method before this line runs.
      text = out.toByteArray();
    }
    finally
    {
      // The stream is closed on every path, and an IOException from close is ignored, so it cannot
      // replace the result or an earlier exception.
      try {
        out.close();
      }
      catch (IOException exc)
      {
      }
    }
    return text;
  }
}
