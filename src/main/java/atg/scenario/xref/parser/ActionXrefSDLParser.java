package atg.scenario.xref.parser;

import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.scenario.xref.ScenarioXrefInfo;

import org.w3c.dom.Element;

/**
 * ActionXrefSDLParser traverses the SDL DOM and extracts the individual pieces
 * of action information that need to be indexed.
 */
public class ActionXrefSDLParser extends XrefSDLParser {

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/parser/ActionXrefSDLParser.java#2 $$Change: 651448 $";

    /**
     * Default constructor.
     */
    public ActionXrefSDLParser() {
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
        // Each action element found in the segment adds its own xref to pInfo.
        Element[] actionElements = getActionElements(pElement);

        // A segment with no actions adds nothing to pInfo, whether the lookup gives null or an
        // empty array.
        if ((actionElements == null) || (actionElements.length == 0))
            return;

        for (int i = 0; i < actionElements.length; i++) {
            Element actionElement = actionElements[i];
            parseActionElement(actionElement, pInfo);
        }
    }

    /**
     * Process an Action Element to extract the XrefItems and add them to the
     * passed in ScenarioXrefInfo.
     * 
     * @param pActionElement
     *            The XML Element for the Action to parse.
     * @param pInfo
     *            The ScenarioXrefInfo for the current scenario.
     * @exception atg.process.ProcessException
     *                Thrown in the event of an error processing the xrefs for
     *                the given Element.
     */
    @Override
    protected void parseActionElement(Element pActionElement,
            ScenarioXrefInfo pInfo) throws ProcessException {
        // A null entry is skipped without error, so a gap in the element array adds no xref.
        if (pActionElement == null)
            return;

        Element actionNameElement = getFirstChildElement(pActionElement,
                "action-name");
        String actionName = getElementContents(actionNameElement);

        // Every non-null action element adds exactly one xref of type "action", keyed by the text
        // of its first action-name child. The name is read without the non-empty check that the
        // event parser applies.
        pInfo.addXrefItem(createXrefItem("action",
                actionName), true);
    }

    /**
     * Start the service.
     */
    @Override
    public void doStartService() throws ServiceException {
        // The start message is written only when debug logging is enabled.
        if (isLoggingDebug())
            logDebug("ActionXrefSDLParser started");
    }
}
