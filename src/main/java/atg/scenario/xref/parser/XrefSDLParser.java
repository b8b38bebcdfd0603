/*
 * Walks a scenario's DOM tree and records cross-reference items in a ScenarioXrefInfo. What it
 * records is driven by four configurable arrays of property sets, for attributes, actions, events
 * and conditions. parse first reads attributes from the root or its descendants, then hands each
 * segment to parseSegment, which gathers action, event and condition elements beneath it and tests
 * each against every property set of its kind. On a match, parseExpressionElement turns an
 * expression element into zero or more strings, and each string becomes an XrefItem through
 * createXrefItem. doStartService fills any array still null with the static defaults; until then,
 * a null array makes parsing skip that kind of element.
 */
package atg.scenario.xref.parser;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.scenario.definition.SDLParser;
import atg.scenario.xref.ActionXrefProperties;
import atg.scenario.xref.AttributeXrefProperties;
import atg.scenario.xref.ConditionXrefProperties;
import atg.scenario.xref.EventXrefProperties;
import atg.scenario.xref.ScenarioXrefInfo;
import atg.scenario.xref.XrefConstants;
import atg.scenario.xref.XrefItem;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//--------------------------------------------------------------------------------
/**
 * This is the scenario xref parser
 **/
public class XrefSDLParser extends SDLParser implements XrefConstants {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/parser/XrefSDLParser.java#2 $$Change: 651448 $";

  /**
   * Bundle base name, used both to load sResourceBundle and as the name passed to ResourceUtils
   * when exception messages are built.
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /**
   * Loaded once at class initialization for the locale from LangLicense.getLicensedDefault(), and
   * shared by every instance for error text.
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------
  // STATIC INITIALIZERS
  //---------------------------------------------------------------------------
  static AttributeXrefProperties[] sDefaultAttributeXrefProperties =
    {new AttributeXrefProperties("author",
                                 "author", "process"),
     
     new AttributeXrefProperties("creationDate",
                                 "creation-time", "process"),
                                
     new AttributeXrefProperties("lastModifiedDate",
                                 "modification-time", "process")};

  /**
   * Action defaults that doStartService installs when no action sets are configured. The instance
   * then holds a reference to this static array, not a copy, so changing its elements through the
   * getter affects every parser using the defaults. Each entry gives a reference type, an action,
   * one of its parameters and an expression tag to read.
   */
  static ActionXrefProperties[] sDefaultActionXrefProperties =
    {new ActionXrefProperties("page", "redirect", 
                              "path", "constant"),

     new ActionXrefProperties("emailTemplate", "emailNotify",
                              "template", "constant"),

     new ActionXrefProperties("emailTemplate", "sendEmail",
                              "template", "constant"),

     new ActionXrefProperties("recordAuditTrail", "recordAuditTrail",
                              "dataset", "constant"),

     new ActionXrefProperties("recordEvent", "recordEvent",
                              "dataset", "constant"),

     new ActionXrefProperties("profileAttribute", "modify",
                              "modified", "subject-property"),
      
     new ActionXrefProperties("slot", "fillSlot",
                              "slot", "nucleus-property"),

     new ActionXrefProperties("slot", "emptySlot",
                              "slot", "nucleus-property")};

  /**
   * Event defaults used by doStartService. The two page entries differ only in their final
   * argument, and parseEventElement tries each property set on its own, so both can add items for
   * the same event.
   */
  static EventXrefProperties[] sDefaultEventXrefProperties =
    {new EventXrefProperties("profileAttribute",
                             "atg.dps.ProfileUpdate", "propertyPath",
                             "subject-property", null),

     new EventXrefProperties("page", "atg.dps.PageVisit", "path", 
                             "constant", "page-property-filter"),
     
     new EventXrefProperties("page", "atg.dps.PageVisit", "path",
                             "constant", "page-name-filter"),

     new EventXrefProperties("slot", "atg.dss.SlotItemRequest",
                             "slotName", "constant", null)};

  /**
   * Condition defaults. parseConditionElement tries each set on its own, so a single condition can
   * add items from both when its filters match each.
   */
  static ConditionXrefProperties[] sDefaultConditionXrefProperties =
    {new ConditionXrefProperties("profileGroup",
                                 "people-element", 
                                 "profile-group-filter", "subject-property"),

     new ConditionXrefProperties("profileAttribute",
                                 "people-element", 
                                 "profile-property-filter", "subject-property")};

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  // xref properties

  // --- attributeXrefProperties ---
  transient EventXrefProperties[] mEventXrefProperties;
  /**
   * Replaces the attribute sets read by createAttributeXrefs. A null value makes parse skip
   * attribute xrefs, and doStartService swaps a null for the defaults.
   */
  public void setAttributeXrefProperties(AttributeXrefProperties[] pProperties) { 
    mAttributeXrefProperties = pProperties;
  }

  /**
   * Return an array of xref properties
   *
   * @beaninfo description: Define how to construct scenario attribute xrefs
   **/
  public AttributeXrefProperties[] getAttributeXrefProperties() {
    // Returns the stored array itself, so changing its elements changes what later parses match.
    return mAttributeXrefProperties;
  }
  /**
   * Transient like the other three arrays, so Java serialization does not carry them.
   */
  transient AttributeXrefProperties[] mAttributeXrefProperties;

  // --- eventXrefProperties ---
  public void setEventXrefProperties(EventXrefProperties[] pProperties) { 
    // A null array makes parseSegment skip event elements entirely.
    mEventXrefProperties = pProperties;
  }

  /**
   * Return an array of xref properties
   *
   * @beaninfo description: Define how to construct scenario event xrefs
   **/
  public EventXrefProperties[] getEventXrefProperties() { 
    return mEventXrefProperties;
  }

  // --- actionXrefProperties ---
  transient ActionXrefProperties[] mActionXrefProperties;
  /**
   * A null array makes parseSegment skip actions. An empty array still lets actions be parsed but
   * matches nothing, and doStartService replaces only null, not empty.
   */
  public void setActionXrefProperties(ActionXrefProperties[] pProperties) { 
    mActionXrefProperties = pProperties;
  }

  /**
   * Return an array of xref properties
   *
   * @beaninfo description: Define how to construct scenario action xrefs
   **/
  public ActionXrefProperties[] getActionXrefProperties() { 
    return mActionXrefProperties;
  }

  // --- conditionXrefProperties ---
  transient ConditionXrefProperties[] mConditionXrefProperties;
  /**
   * A null array makes parseSegment skip condition elements.
   */
  public void setConditionXrefProperties(ConditionXrefProperties[] pProperties) {
    mConditionXrefProperties = pProperties;
  }

  /**
   * Return an array of xref properties
   *
   * @beaninfo description: Define how to construct scenario condition xrefs
   **/
  public ConditionXrefProperties[] getConditionXrefProperties() {
    return mConditionXrefProperties;
  }

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  //------------------------------------
  //------------------------------------
  protected Element getScenarioElement(Document pDocument) {
    // return the root of the document tree
    return pDocument.getDocumentElement();
  }

  //------------------------------------
  //------------------------------------
  protected Element[] getSegmentElements(Element pScenarioElement) {
    // Segments come from getChildElements. The actions, events, conditions and filters below are
    // found with getElementsByTagName, which searches at any depth.
    try {
      Element[] segmentElements = getChildElements(pScenarioElement, 
              "segment");
      return segmentElements;
    } catch (ProcessException exc) {
      // A failure to read segments is logged and turned into null. parse then keeps the attribute
      // items and skips every segment instead of throwing.
      if (isLoggingError())
        logError(exc);
      return null;
    }
  }

  //------------------------------------
  //------------------------------------
  protected Element[] getActionElements(Element pSegmentElement) {
    // getElementsByTagName returns every descendant named action, at any depth and in document
    // order, so actions nested inside other elements of the segment are included.
    NodeList actionElementList = 
      pSegmentElement.getElementsByTagName("action");

    if (actionElementList != null) {
      // The live NodeList is copied into an array, giving callers a fixed snapshot in the same
      // order.
      Element[] actionElementArray = new Element[actionElementList.getLength()];
      for (int i = 0; i < actionElementList.getLength(); i++) {
        actionElementArray[i] = (Element)actionElementList.item(i);
      }
      return actionElementArray;
    }
    return null;
  }

  //------------------------------------
  //------------------------------------
  protected Element[] getTimeElements(Element pSegmentElement) {
    NodeList timeElementList = 
      pSegmentElement.getElementsByTagName("time");

    if (timeElementList != null) {
      Element[] timeElementArray = new Element[timeElementList.getLength()];
      for (int i = 0; i < timeElementList.getLength(); i++) {
        timeElementArray[i] = (Element)timeElementList.item(i);
      }
      return timeElementArray;
    }
    return null;
  }

  //------------------------------------
  //------------------------------------
  protected Element[] getEventElements(Element pSegmentElement) {
    NodeList eventElementList = 
      pSegmentElement.getElementsByTagName("event");

    if (eventElementList != null) {
      Element[] eventElementArray = new Element[eventElementList.getLength()];
      for (int i = 0; i < eventElementList.getLength(); i++) {
        eventElementArray[i] = (Element)eventElementList.item(i);
      }
      return eventElementArray;
    }
    return null;
  }

  //------------------------------------
  //------------------------------------
  protected Element[] getConditionElements(Element pSegmentElement) {
    NodeList conditionElementList = 
      pSegmentElement.getElementsByTagName("condition");
    
    if (conditionElementList != null) {
      Element[] conditionElementArray = 
        new Element[conditionElementList.getLength()];

      for (int i = 0; i < conditionElementList.getLength(); i++) {
        conditionElementArray[i] = (Element)conditionElementList.item(i);
      }
      return conditionElementArray;
    }
    return null;
  }

  //------------------------------------
  //------------------------------------
  protected Element[] getFilterElements(Element pElement) {
    // Called with an event or condition element, so filters nested at any depth under it are
    // returned, not only its direct children.
    NodeList filterElementList = 
        pElement.getElementsByTagName("filter");

    if (filterElementList != null) {
      Element[] filterElementArray = 
          new Element[filterElementList.getLength()];

      for (int i = 0; i < filterElementList.getLength(); i++) {
        filterElementArray[i] = (Element)filterElementList.item(i);
      }
      return filterElementArray;
    }
    return null;
  }

  //------------------------------------
  //------------------------------------
  /**
   * Parse a scenario document and add any xrefable references to pInfo
   **/
  public void parse(Document pDocument, ScenarioXrefInfo pInfo)
    throws ProcessException {

    // get the root element
    Element scenarioElement = getScenarioElement(pDocument);
    // A document with no root element is rejected with a localized message that carries the
    // scenario name from pInfo.
    if (scenarioElement == null) {
      Object[] args = {pInfo.getScenarioName()};
      throw new ProcessException
        (ResourceUtils.getMsgResource("xrefSDLParserNoRootElement",
                                      MY_RESOURCE_NAME, sResourceBundle,
                                      args));
    }

    // process attributes of interest
    createAttributeXrefs(scenarioElement, pInfo);

    // get the segments array
    Element[] segmentElements = getSegmentElements(scenarioElement);
    // Segments are parsed in document order after the attributes, so pInfo receives the attribute
    // items first.
    if ((segmentElements != null)) {
      for (int i = 0; i < segmentElements.length; i++) {
        parseSegment(segmentElements[i], pInfo);
      }
    }
  }

  //------------------------------------
  //------------------------------------
  /**
   * Parse a segment
   **/
  protected void parseSegment(Element pElement, ScenarioXrefInfo pInfo) 
    throws ProcessException {
    
    // process each action
    if (getActionXrefProperties() != null) {
      // Each kind is parsed only when its property array is non-null. All of a segment's actions
      // are handled before its events, and the events before its conditions.
      Element[] actionElements = getActionElements(pElement);
      if ((actionElements != null) && (actionElements.length > 0)) {
        for (int i = 0; i < actionElements.length; i++) {
          Element actionElement = actionElements[i];
          parseActionElement(actionElement, pInfo);
        }
      }
    }
    
    // process each event
    if (getEventXrefProperties() != null) {
      Element[] eventElements = getEventElements(pElement);
      if ((eventElements != null) && (eventElements.length > 0)) {
        for (int i = 0; i < eventElements.length; i++) {
          Element eventElement = eventElements[i];
          parseEventElement(eventElement, pInfo);
        }
      }
    }
    
    // process each condition
    if (getConditionXrefProperties() != null) {
      Element[] conditionElements = getConditionElements(pElement);
      if ((conditionElements != null) && (conditionElements.length > 0)) {
        for (int i = 0; i < conditionElements.length; i++) {
          Element conditionElement = conditionElements[i];
          parseConditionElement(conditionElement, pInfo);
        }
      }
    }
  }

  //------------------------------------
  //------------------------------------
  /**
   * Parse an action element and add any xrefable references to pInfo
   **/
  protected void parseActionElement(Element pActionElement,
                                    ScenarioXrefInfo pInfo) 
    throws ProcessException {
    
    if (pActionElement == null)
      return;

    // Read once per call; parseSegment's null check means it is non-null on that path.
    ActionXrefProperties[] actionProps = getActionXrefProperties();
    Element actionNameElement = getFirstChildElement(pActionElement, 
                                          "action-name");
    // The action name is the text of the first action-name child, and it is compared to each set's
    // action name by exact equality.
    String actionName = getElementContents(actionNameElement);
    Element[] paramElements = getChildElements(pActionElement,
                                                  "action-param");

    for (int i = 0; i < actionProps.length; i++) {
      ActionXrefProperties currentProp = actionProps[i];
      String referenceType = currentProp.getType();
      String desiredActionName = currentProp.getActionName();
      String desiredParamName = currentProp.getActionParameterName();
      String desiredExpressionTagName = currentProp.getExpressionTagName();
      // A set is skipped unless it names both an action and a parameter and its action equals this
      // one. For example, a set for redirect is ignored for an action named sendEmail.
      if ((desiredActionName == null) || (desiredActionName.length() == 0) ||
          (desiredParamName == null) || (desiredParamName.length() == 0) ||
          (!desiredActionName.equals(actionName)))
        continue;

      for (int j = 0; j < paramElements.length; j++) {
        Element paramElement = paramElements[j];
        // getAttribute returns an empty string when name is missing, so such parameters never
        // equal the non-empty name a set requires.
        String currentParamName = paramElement.getAttribute("name");
        if (currentParamName.equals(desiredParamName)) {

          // we found our target action parameter, now process it according
          // to the expression type specified in the xref properties
          if (desiredExpressionTagName == null) {
            // if no expression type is specified, the referenced element is 
            // the parameter itself
            XrefItem item = createXrefItem(referenceType, desiredParamName);
            // With no expression tag configured, the item's value is the parameter name itself,
            // not anything inside the parameter.
            pInfo.addXrefItem(item, true);
          } else {
            // there is a specific expression type that we are looking for
            Element expressionElement = 
              getFirstChildElement(paramElement, EXPRESSION_TAG_NAMES);
            // Only the first child whose tag is in EXPRESSION_TAG_NAMES is checked. If its tag
            // differs from the configured one, the parameter yields nothing, even when a later
            // child would match.
            String expressionTagName = expressionElement.getTagName();
            if (expressionTagName.equals(desiredExpressionTagName)) {
              // we found the expression tag we are looking for
              String[] values = parseExpressionElement(expressionElement,
                                                       expressionTagName);

              // An empty constant gives an empty array and adds no item. An array expression adds
              // one item per constant child, so three constants give three items.
              for (int k = 0; k < values.length; k++) {
                String value = values[k];
                XrefItem item = createXrefItem(referenceType, value);
                pInfo.addXrefItem(item, true);
              }
            }
          }
        }
      }
    }
  }
  
  //------------------------------------
  //------------------------------------
  /**
   * Parse an event element
   **/
  protected void parseEventElement(Element pEventElement,
                                   ScenarioXrefInfo pInfo) 
    throws ProcessException {

    if (pEventElement == null)
      return;

    EventXrefProperties[] eventProps = getEventXrefProperties();

    // extract element values which we may use to match the xref properties
    Element eventNameElement = 
        getFirstChildElement(pEventElement, "event-name");
    // The event type is the content of the first event-name child, and sets are matched against it
    // by exact string equality.
    String eventType = getNonEmptyElementContents(eventNameElement);
    Element[] filterElements = getFilterElements(pEventElement);
    // An event with no filters adds no items, because every item below is created per filter.
    if (filterElements == null) {
      return;
    }

    for (int i = 0; i < eventProps.length; i++) {
      EventXrefProperties currentProp = eventProps[i];
      String referenceType = currentProp.getType();
      String desiredEventType = currentProp.getEventType();
      String desiredFilterConstruct = currentProp.getFilterConstruct();
      String desiredEventPropertyName = currentProp.getEventPropertyName();
      String desiredExpressionTagName = currentProp.getExpressionTagName();

      // Sets that lack an event type or event property name, or that name a different event type,
      // are skipped.
      if ((desiredEventType == null) || (desiredEventType.length() == 0) ||
          (desiredEventPropertyName == null) ||
          (desiredEventPropertyName.length() == 0) ||
          (!desiredEventType.equals(eventType)))
        continue;

      for (int j = 0; j < filterElements.length; j++) {

        Element filterElement = filterElements[j];
        
        // if we are interested in filters with a specific construct, make sure 
        // that this is one 
        if (desiredFilterConstruct != null) {
          // When a filter construct is configured, filters whose construct attribute differs,
          // including those without one, are skipped. With none configured, every filter is
          // examined.
          String filterConstruct = filterElement.getAttribute("construct");
          if ((filterConstruct == null) || 
              (!filterConstruct.equals(desiredFilterConstruct)))
            continue;
        }
        
        // find the event-property element
        Element eventPropertyElement = 
            getFirstChildElement(filterElement, 
                                 "event-property");
        // The event-property branch of parseExpressionElement always returns a one-element array,
        // so index 0 is the dotted path. For example, property-name children a and b give a.b.
        String propertyName = 
          parseExpressionElement(eventPropertyElement, 
                                 eventPropertyElement.getTagName())[0];

        // if we found the property we are looking for, find the value 
        // expression element and create an Xref Item
        if (propertyName.equals(desiredEventPropertyName)) {
          // if no expression type is specified, the referenced element is the
          // property name
          if (desiredExpressionTagName == null) {
            // With no expression tag configured, the property name itself becomes the item's
            // value.
            XrefItem item = createXrefItem(referenceType, propertyName);
            pInfo.addXrefItem(item, true);
          }

          // look for the desired expression element
          Element valueExpressionElement = 
            getFirstChildElement(filterElement, desiredExpressionTagName);
          // This is break, not continue. Once a matching filter lacks the value expression, the
          // remaining filters are not examined for this set, though later sets still are.
          if (valueExpressionElement == null)
            break;

          // found it - create an xref item
          String[] values = 
            parseExpressionElement(valueExpressionElement,
                                   valueExpressionElement.getTagName());
          // Each parsed value becomes its own item, so an array of two constants adds two items.
          for (int m = 0; m < values.length; m++) {
            String value = values[m];
            XrefItem item = createXrefItem(referenceType, value);
            pInfo.addXrefItem(item, true);
          }
        }
      }
    }
  }

  //------------------------------------
  //------------------------------------
  /**
   * Parse a condition element and add any xrefable references to pInfo
   **/
  protected void parseConditionElement(Element pConditionElement,
                                       ScenarioXrefInfo pInfo) 
    throws ProcessException {
    
    if (pConditionElement == null)
      return;

    ConditionXrefProperties[] conditionProps = getConditionXrefProperties();

    // extract data we use to match with xref properties
    String conditionConstructName = pConditionElement.getAttribute("construct");
    // Filters are gathered once and reused for every condition property set below.
    Element[] filterElements = getFilterElements(pConditionElement);

    for (int i = 0; i < conditionProps.length; i++) {
      ConditionXrefProperties currentProp = conditionProps[i];
      String referenceTarget = currentProp.getType();
      String desiredConditionConstruct = currentProp.getConditionConstruct();
      String desiredFilterConstruct = currentProp.getFilterConstruct();
      String desiredExpressionTagName = currentProp.getExpressionTagName();

      // A set applies when it names no condition construct, or names the one in this condition's
      // construct attribute. A null desired construct therefore matches every condition.
      if ((desiredConditionConstruct == null) || 
          ((conditionConstructName != null) && 
           (conditionConstructName.equals(desiredConditionConstruct)))) {

        for (int j = 0; j < filterElements.length; j++) {
          Element filterElement = filterElements[j];
          String filterConstructName = filterElement.getAttribute("construct");

          // The same rule is applied to each filter's construct attribute: a set with no filter
          // construct accepts every filter of the condition.
          if ((desiredFilterConstruct == null) ||
              ((filterConstructName != null) && 
               (filterConstructName.equals(desiredFilterConstruct)))) {

            Element expressionElement = 
              getFirstChildElement(filterElement, desiredExpressionTagName);

            // A filter without a child of the configured expression tag adds nothing. Otherwise
            // each parsed value becomes an item, so one condition can add several.
            if (expressionElement != null) {
              String[] propertyValues = parseExpressionElement(expressionElement,
                                                               expressionElement.getTagName());
              for (int k = 0; k < propertyValues.length; k++) {
                String propertyValue = propertyValues[k];
                XrefItem item = createXrefItem(referenceTarget, propertyValue);
                pInfo.addXrefItem(item, true);
              }
            }
          }
        }
      }
    }
  }

  //------------------------------------
  //------------------------------------
  void createAttributeXrefs(Element pScenarioElement, ScenarioXrefInfo pInfo) 
    throws ProcessException {

    AttributeXrefProperties[] attributeProps = getAttributeXrefProperties();

    // just exit if there are no properties to process
    if (attributeProps == null)
      return;
    String type;
    // The root's own tag decides where the attribute is read. getElementsByTagName searches only
    // descendants, so a set naming the root's tag must read the root directly.
    String scenarioTagName = pScenarioElement.getTagName();

    for (int i = 0; i < attributeProps.length; i++) {
      AttributeXrefProperties attributeProp = attributeProps[i];
      type = attributeProp.getType();
      String desiredAttributeName = attributeProp.getAttributeName();
      String desiredElementTagName = attributeProp.getElementTagName();

      if (scenarioTagName.equals(desiredElementTagName)) {
        // this should be the element containing the desired attribute
        String attribute = pScenarioElement.getAttribute(desiredAttributeName);
        // getAttribute returns an empty string when the attribute is absent, so this length test
        // is what drops missing attributes. For example, a root tagged process with author set to
        // x adds one item with value x.
        if ((attribute != null) && (attribute.length() > 0)) {
          pInfo.addXrefItem(createXrefItem(type, attribute), true);
        }
      } else {
        // the element containing the attribute is a child of pScenarioElement
        NodeList desiredElements = 
          pScenarioElement.getElementsByTagName(desiredElementTagName);
        // Every descendant with the configured tag contributes, so two such elements that both
        // carry the attribute add two items.
        if ((desiredElements != null) && (desiredElements.getLength() != 0)) {
          Element desiredElement;
          for (int j = 0; j < desiredElements.getLength(); j++) {
            desiredElement = (Element)desiredElements.item(j);
            String attribute = 
              desiredElement.getAttribute(desiredAttributeName);
            if ((attribute != null) && (attribute.length() != 0)) {
              pInfo.addXrefItem(createXrefItem(type, attribute), true);
            }
          }
        }
      }
    }
  }

  //------------------------------------
  //------------------------------------
  /**
   * Return a final XrefItem
   **/
  XrefItem createXrefItem(String pType, String pDatabaseTarget)
    throws ProcessException {
    // Builds a fresh item pairing the reference type with the referenced value; each caller passes
    // it to addXrefItem with true.
    XrefItem item = new XrefItem();
    item.setReferenceType(pType);
    item.setDatabaseTarget(pDatabaseTarget);
    return item;
  }

  //-------------------------------------
  //-------------------------------------
  @Override
  public void doStartService()
    throws ServiceException {
    if (isLoggingDebug())
      logDebug("XrefSDLParser started");

    // set any unconfigured properties to their default values
    if (getActionXrefProperties() == null)
      setActionXrefProperties(sDefaultActionXrefProperties);
    // Each array is checked on its own, so configuring only some of them keeps the defaults for
    // the rest; a configured empty array is left as it is.
    if (getEventXrefProperties() == null)
      setEventXrefProperties(sDefaultEventXrefProperties);
    if (getConditionXrefProperties() == null)
      setConditionXrefProperties(sDefaultConditionXrefProperties);
    if (getAttributeXrefProperties() == null)
      setAttributeXrefProperties(sDefaultAttributeXrefProperties);
  }
  
  //---------------------------------------------------------------------------
  /**
   * Return the values referenced by an expression element of the given tag
   **/
  protected static String[] 
    parseExpressionElement(Element pExpressionElement, String pTagName)
    throws ProcessException {

    // Dispatches on the tag name passed in, which callers take from the element itself. Each known
    // tag returns a newly built array, and any other tag throws.
    if (pTagName.equals("subject-property")) {
      // return a concatenated string representing the property name (the fields
      // are joined by ".")
      Element[] propertyNameElements = 
        getChildElements(pExpressionElement, "property-name");

      // join the content of each property-name tag with a "."
      StringBuffer buf = new StringBuffer();
      // Property-name contents are joined by dots with no trailing dot, so children profile and
      // email give profile.email. An empty child array yields one empty string.
      for (int i = 0; i < propertyNameElements.length; i++) {
        buf.append(getNonEmptyElementContents(propertyNameElements[i]));
        if (i < (propertyNameElements.length - 1))
          buf.append(".");
      }
      String[] ret = {buf.toString()};
      return ret;

    } else if (pTagName.equals("event-property")) {
      // return a concatenated string representing the property name (the fields
      // are joined by ".")
      Element[] propertyNameElements = 
        getChildElements(pExpressionElement, "property-name");
      
      // join the content of each property-name tag with a "."
      StringBuffer buf = new StringBuffer();
      // Joins names the same way as subject-property; parseEventElement relies on this branch
      // returning exactly one element.
      for (int i = 0; i < propertyNameElements.length; i++) {
        buf.append(getNonEmptyElementContents(propertyNameElements[i]));
        if (i < (propertyNameElements.length - 1))
          buf.append(".");
      }
      String[] ret = {buf.toString()};
      return ret;

    } else if (pTagName.equals("jndi-property")) {
      // return the jndi url
      Element jndiURLElement = 
        getFirstChildElement(pExpressionElement, "jndi-url");
      // Yields one value: the content of the first jndi-url child.
      String[] jndiURL = {getNonEmptyElementContents(jndiURLElement)};
      return jndiURL;
      
    } else if (pTagName.equals("nucleus-property")) {
      // return the nucleus-path
      Element nucleusPathElement = 
        getFirstChildElement(pExpressionElement, "nucleus-path");
      // Yields one value: the content of the first nucleus-path child.
      String[] nucleusPath = {getNonEmptyElementContents(nucleusPathElement)};
      return nucleusPath;
      
    } else if (pTagName.equals("variable")) {
      // return the variable name
      String[] variableName = {getNonEmptyElementContents(pExpressionElement)};
      // For a variable, the element's own content is the value, not a child's.
      return variableName;
      
    } else if (pTagName.equals("constant")) {
      // return the value, if there is one
      String value = getElementContents(pExpressionElement);
      // Unlike the other branches, an empty constant gives an empty array, so it produces no item
      // rather than one with an empty value.
      if ((value != null) && (value.length() != 0)) {
        String[] ret = {value};
        return ret;
      }
      return new String[0];
      
    } else if (pTagName.equals("array")) {
      // return all the values inside sub <constant>, <constant>, .. tags
      Element[] constantElements = 
        getChildElements(pExpressionElement, "constant");
      // Sized to the number of constant children, or zero when getChildElements returns null; the
      // loop guard checks for null as well.
      String[] array = new String[(constantElements != null) ? 
                                   constantElements.length : 0];
      for (int i = 0; constantElements != null && i < constantElements.length; i++) {
        array[i] = getNonEmptyElementContents(constantElements[i]);
      }
      return array;
    }

    // unknown expression tag
    Object[] args = {pTagName};
    // Unknown tags raise a ProcessException whose localized message includes the tag name. This
    // propagates out of parse, and items already added to pInfo stay.
    throw new ProcessException
      (ResourceUtils.getMsgResource("sdlParserInvalidExpression",
                                    MY_RESOURCE_NAME, 
                                    sResourceBundle,
                                    args));
  }

}   // XrefSDLParser
