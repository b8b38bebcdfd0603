package atg.scenario.xref.parser;

import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.scenario.xref.ScenarioXrefInfo;
import atg.scenario.xref.XrefItem;
import atg.targeting.schedule.BetweenDatesTargetingSchedule;
import atg.targeting.schedule.TargetingScheduleDate;
import atg.targeting.schedule.TargetingScheduleDateAndTime;
import atg.targeting.schedule.TargetingScheduleTime;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * TimeXrefSDLParser traverses the SDL DOM and extracts the individual pieces
 * of time information that need to be indexed.
 */
public class TimeXrefSDLParser extends XrefSDLParser {

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/parser/TimeXrefSDLParser.java#2 $$Change: 651448 $";

    /**
     * Default constructor.
     */
    public TimeXrefSDLParser() {
    }

    /**
     * Parse the Scenario Segment and add any relevent xrefs to the passed in
     * xref info.
     */
    @Override
    protected void parseSegment(Element pElement, ScenarioXrefInfo pInfo)
            throws ProcessException {
        Element[] timeElements = getTimeElements(pElement);

        if ((timeElements == null) || (timeElements.length == 0))
            return;

        for (int i = 0; i < timeElements.length; i++) {
            Element timeElement = timeElements[i];
            parseTimeElement(timeElement, pInfo);
        }
    }

    /**
     * Process a Time element to extract any relevant XrefItems to add to the
     * passed in ScenarioXrefInfo.
     */
    protected void parseTimeElement(Element pTimeElement,
            ScenarioXrefInfo pInfo) throws ProcessException {
        if (pTimeElement == null)
            return;

        // If this element's recurring attribute is set to true, then do not
        // create the xref.
        String recurringString = pTimeElement
                .getAttribute("recurring");

        // Only the exact, case-sensitive value "true" counts as recurring. Any other value, or no
        // attribute, goes on to be indexed.
        if ((recurringString != null)
                && (recurringString.equals("true")))
            return;

        // Only the first child whose tag is in TIME_TAG_NAMES is examined. A time element with
        // none of those children adds nothing.
        Element timeChild = getFirstChildElement(pTimeElement,
                XrefSDLParser.TIME_TAG_NAMES);

        if (timeChild == null)
            return;

        String timeChildTag = timeChild.getTagName();

        // If the <time> has child <date-range>, then parse to get date info.
        if (timeChildTag.equals("date-range")) {
            // Date-only and date-time ranges share one xref format, so both branches go through
            // getTimeRangeXref.
            BetweenDatesTargetingSchedule schedule = parseDateRange(timeChild);
            pInfo.addXrefItem(getTimeRangeXref(schedule), true);
            return;
        }

        // If the <time> has child <date-time-range>, then parse to get date
        // info.
        if (timeChildTag.equals("date-time-range")) {
            BetweenDatesTargetingSchedule schedule = parseDateTimeRange(timeChild);
            pInfo.addXrefItem(getTimeRangeXref(schedule), true);
            return;
        }

        // A <date-time-pattern> with a time of day and an exact date yields an
        // absolute time xref.
        if (timeChildTag.equals("date-time-pattern")) {
            // A date-time-pattern adds an xref only when it has a time-of-day child and its first
            // date-pattern child is a plain date. Any other pattern, and any other time child tag,
            // falls through and adds nothing.
            Element timeOfDayElement = getFirstChildElement(timeChild,
                    "time-of-day");
            if (timeOfDayElement != null) {
                Element datePatternElement = getFirstChildElement(timeChild,
                        XrefSDLParser.DATE_PATTERN_TAG_NAMES);
                if (datePatternElement == null)
                    return;
                String datePatternElementTag = datePatternElement.getTagName();
                if (datePatternElementTag
                        .equals("date")) {
                    TargetingScheduleTime time = parseTimeOfDay(timeOfDayElement);
                    TargetingScheduleDate date = parseDate(datePatternElement);
                    pInfo.addXrefItem(getAbsoluteTimeXref(date, time), true);
                    return;
                }
            }
        }
    }

    /**
     * Create the timeRange xref from the date schedule and return an Xref item.
     */
    XrefItem getTimeRangeXref(BetweenDatesTargetingSchedule pSchedule) {
        // A null schedule yields a null item rather than an exception.
        if (pSchedule == null)
            return null;

        TargetingScheduleDateAndTime startSchedule = pSchedule.getStartTime();
        TargetingScheduleDateAndTime endSchedule = pSchedule.getEndTime();

        TargetingScheduleDate startScheduleDate = startSchedule.getDate();
        TargetingScheduleTime startScheduleTime = startSchedule.getTime();
        TargetingScheduleDate endScheduleDate = endSchedule.getDate();
        TargetingScheduleTime endScheduleTime = endSchedule.getTime();

        Date startDate = null;
        Date endDate = null;

        // Times of day are applied only when at least one bound has one. When both are null, each
        // bound uses its date's own getTime().
        if ((startScheduleTime == null) && (endScheduleTime == null)) {
            startDate = startScheduleDate.getTime();
            endDate = endScheduleDate.getTime();
        } else {
            startDate = startScheduleDate.getTime(startScheduleTime);
            endDate = endScheduleDate.getTime(endScheduleTime);
        }

        // Both bounds are milliseconds since the epoch, as Date.getTime() returns them.
        Long startLong = new Long(startDate.getTime());
        Long endLong = new Long(endDate.getTime());

        XrefItem item = new XrefItem();
        item.setReferenceType("timeRange");
        // The start and end are joined with a hyphen. For example, start 86400000 and end
        // 172800000 give "86400000-172800000".
        item.setDatabaseTarget(startLong.toString() + "-" + endLong.toString());

        return item;
    }

    /**
     * Create the timeAbsolute xref from the date/time schedules and return an
     * Xref item.
     */
    XrefItem getAbsoluteTimeXref(TargetingScheduleDate pDate,
            TargetingScheduleTime pTime) {
        // The absolute target is a single millisecond value. A date and time resolving to 86400000
        // ms gives the target "86400000".
        Date absoluteDate = pDate.getTime(pTime);

        Long absoluteLong = new Long(absoluteDate.getTime());

        XrefItem item = new XrefItem();
        item.setReferenceType("timeAbsolute");
        item.setDatabaseTarget(absoluteLong.toString());

        return item;
    }

    /**
     * Start the service.
     */
    @Override
    public void doStartService() throws ServiceException {
        // The start message is written only when debug logging is enabled.
        if (isLoggingDebug())
            logDebug("TimeXrefSDLParser started");
    }
}
