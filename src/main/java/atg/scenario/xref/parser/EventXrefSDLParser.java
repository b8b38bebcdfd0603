package atg.scenario.xref.parser;

import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.scenario.xref.ScenarioXrefInfo;

import org.w3c.dom.Element;

/**
 * EventXrefSDLParser traverses the SDL DOM and extracts the individual pieces
 * of event information that need to be indexed.
 */
public class EventXrefSDLParser extends XrefSDLParser {

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/parser/EventXrefSDLParser.java#2 $$Change: 651448 $";

    /**
     * Default constructor.
     */
    public EventXrefSDLParser() {
    }

    /**
     * Parse the Scenario Segment and add any relevent xrefs to the passed in
     * xref info.
     * 
     * @param pElement
     *            The XML Element for the Segment to parse.
     * @param pInfo
     *            The ScenarioXrefInfo for the current scenario.
     * @exception atg.process.ProcessException
     *                Thrown in the event of an error processing the xrefs for
     *                the given Element.
     */
    @Override
    protected void parseSegment(Element pElement, ScenarioXrefInfo pInfo)
            throws ProcessException {
        // Each event element found in the segment adds its own xref to pInfo.
        Element[] eventElements = getEventElements(pElement);

        // A segment with no events adds nothing to pInfo, whether the lookup gives null or an
        // empty array.
        if ((eventElements == null) || (eventElements.length == 0))
            return;

        for (int i = 0; i < eventElements.length; i++) {
            Element eventElement = eventElements[i];
            parseEventElement(eventElement, pInfo);
        }
    }

    /**
     * Process an Event Element to extract any relevent XrefItems to add to the
     * passed in ScenarioXrefInfo.
     * 
     * @param pEventElement
     *            The XML Element for the Event to parse.
     * @param pInfo
     *            The ScenarioXrefInfo for the current scenario.
     * @exception atg.process.ProcessException
     *                Thrown in the event of an error processing the xrefs for
     *                the given Element.
     */
    @Override
    protected void parseEventElement(Element pEventElement,
            ScenarioXrefInfo pInfo) throws ProcessException {
        // A null entry is skipped without error, so a gap in the element array adds no xref.
        if (pEventElement == null)
            return;

        Element eventNameElement = getFirstChildElement(pEventElement,
                "event-name");
        // Unlike the action parser, the event name is read through the non-empty variant of the
        // contents lookup.
        String eventType = getNonEmptyElementContents(eventNameElement);

        // Every non-null event element adds exactly one xref of type "event", keyed by its
        // event-name text.
        pInfo.addXrefItem(createXrefItem("event",
                eventType), true);
    }

    /**
     * Start the service.
     */
    @Override
    public void doStartService() throws ServiceException {
        // The start message is written only when debug logging is enabled.
        if (isLoggingDebug())
            logDebug("EventXrefSDLParser started");
    }
}
