package atg.scenario.definition;

import atg.core.util.ResourceUtils;
import atg.dms.registry.MessageRegistry;
import atg.dms.registry.MessageType;
import atg.process.ProcessException;
import atg.process.definition.PDLParser;
import atg.scenario.ScenarioManagerService;
import atg.scenario.action.Action;
import atg.scenario.action.ActionWrapperFactory;
import atg.scenario.filter.ExpressionFilter;
import atg.scenario.filter.FilterWrapperFactory;
import atg.service.dynamo.LangLicense;
import atg.xml.tools.DefaultXMLToolsFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses a scenario definition.  SDL documents are converted
 * to PDL documents, and scenario expression filters and actions are
 * accepted alongside process ones.
 */
public class SDLParser extends PDLParser implements SDLConstants {

  //-------------------------------------
  // constants
  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/definition/SDLParser.java#2 $$Change: 651448 $";

  /** The name of the resource file from which to get resources.
   */
  final static String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /** The resource bundle to get resources from.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // member variables
  //-------------------------------------

  SDLToPDLConverter mSDLToPDLConverter;

  MessageRegistry mMessageRegistry;

  /**
   * Created on first use. The tools factory is copied only at that moment, so setting a new
   * factory afterwards does not reach an existing converter. With no factory set, the converter
   * keeps its own default.
   */
  SDLToPDLConverter getSDLToPDLConverter() {
    if (mSDLToPDLConverter == null) {
      mSDLToPDLConverter = new SDLToPDLConverter();
      if (getXMLToolsFactory() != null) {
        mSDLToPDLConverter.setXMLToolsFactory(getXMLToolsFactory());
      }
    }
    return mSDLToPDLConverter;
  }

  //-------------------------------------
  /**
   * Access to our ProcessManager as our legacy ScenarioManager.
   * Make sure you set a ScenarioManager as the ProcessManager if you
   * use this.
   */
  public ScenarioManagerService getScenarioManager() {
    // Throws ClassCastException if the process manager is not a ScenarioManagerService.
    return (ScenarioManagerService) getProcessManager();
  }

  //-------------------------------------
  // method: parseToDOM
  //-------------------------------------
  /**
   * parse the input and construct a DOM
   * @param pInputStream:    the data to parse
   * @param pProcessName:    the name of the process being parsed
   * @param pValidate        true if the parse is to validate the xml
   * @exception ProcessException
   */
   public Document parseToDOM(InputStream pInputStream, String pProcessName, boolean pValidate)
                   throws ProcessException {
    // The base parse runs first, with validation as requested. Only then is the doctype checked.
    Document document = super.parseToDOM(pInputStream, pProcessName, pValidate);

    // Check to see if the Document is an SDL document.
    if (SDLToPDLConverter.isSDLDocument(document)) {
      // Callers always get PDL back; an SDL tree is never returned from here.
      document = getSDLToPDLConverter().convert(document, pProcessName);
    }

    return document;
  }

  //-------------------------------------
  // method: verifyExpressionFilterClass
  //-------------------------------------
  /**
   * Verify that a given class can be used to create an instance of Scenario Expression Filter.
   * @param pOperator   the name of the filter operator
   * @param pFilterClass
   * @exception ProcessException    thrown if the class cannot be instaciated
   */
  protected void verifyExpressionFilterClass(String pOperator,
                                             Class pFilterClass)
      throws ProcessException {

    try {
      // The process-level check is tried first. Its failure is forgiven only for classes that
      // implement the scenario ExpressionFilter.
      super.verifyExpressionFilterClass(pOperator, pFilterClass);
    }
    catch (ProcessException e) {

      // check to see if this is a scenario filter
      if (!ExpressionFilter.class.isAssignableFrom(pFilterClass)) {
        // The original process-level error is rethrown, not a new one.
        throw e;
      }
    }
  }

  //-------------------------------------
  // method: createExpressionFilter
  //-------------------------------------
  /**
   * Create an instance of Scenario Expression Filter
   * @param pOperator   the name of the filter operator
   * @param pFilterClass
   * @exception ProcessException    thrown if the class cannot be instaciated
   */
  protected atg.process.filter.ExpressionFilter createExpressionFilter(String pOperator,
                                                            Class pFilterClass)
      throws ProcessException {

    // check to see if this is a process filter
    if (atg.process.filter.ExpressionFilter.class.isAssignableFrom(pFilterClass)) {
      // Process filters are built by the superclass. Any other class is assumed to be a scenario
      // filter. A class that is neither throws ClassCastException from the cast below, and that
      // exception is not caught.
      return super.createExpressionFilter(pOperator, pFilterClass);
    }

    try {
      ExpressionFilter filter =
          (ExpressionFilter) pFilterClass.newInstance();
      // The scenario filter is wrapped, so the caller always receives a process ExpressionFilter.
      return FilterWrapperFactory.createProcessExpressionFilter(filter);
    }
    catch (IllegalAccessException e) {
      // The message arguments are the class name first and the operator second.
      Object[] args = new Object[] {pFilterClass.getName(), pOperator};
      throw new ProcessException(
          ResourceUtils.getMsgResource ("sdlParserCantCreateFilter", MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
    catch (InstantiationException e) {
      Object[] args = new Object[] {pFilterClass.getName(), pOperator};
      throw new ProcessException(
          ResourceUtils.getMsgResource ("sdlParserCantInstantiateFilter", MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
  }

  //-------------------------------------
  // method: verifyActionClass
  //-------------------------------------
  /**
   * Verify that a class can be used to create an instance of Scenario Action.
   * @param pActionName   the name of the action
   * @param pActionClass  the action class
   * @exception ProcessException    thrown if the action cannot be instanciated
   */
  protected void verifyActionClass(String pActionName, Class pActionClass)
      throws ProcessException {

    try {
      // This follows the filter rule: a failed process-level check is accepted only for scenario
      // Action classes.
      super.verifyActionClass(pActionName, pActionClass);
    }
    catch (ProcessException e) {

      // verify that this is a scenario action
      if (!Action.class.isAssignableFrom(pActionClass)) {
        throw e;
      }
    }
  }

  //-------------------------------------
  // method: createAction
  //-------------------------------------
  /**
   * Create an instance of Scenario Action class.
   * @param pActionName   the name of the action
   * @param pActionClass  the action class
   * @exception ProcessException    thrown if the action cannot be instanciated
   */
  protected atg.process.action.Action createAction(String pActionName, Class pActionClass)
      throws ProcessException {

    // check to see if this is a process action
    if (atg.process.action.Action.class.isAssignableFrom(pActionClass)) {
      // Process actions are built by the superclass. Other classes must be scenario Actions, or
      // the cast throws ClassCastException.
      return super.createAction(pActionName, pActionClass);
    }

    try {
      Action action = (Action) pActionClass.newInstance();
      // The scenario action is wrapped so it can be used as a process action.
      return ActionWrapperFactory.createProcessAction(action);
    }
    catch (IllegalAccessException e) {
      Object[] args = new Object[] {pActionClass.getName(), pActionName};
      throw new ProcessException(
        ResourceUtils.getMsgResource ("sdlParserCantCreateAction", MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
    catch (InstantiationException e) {
      Object[] args = new Object[] {pActionClass.getName(), pActionName};
      throw new ProcessException(
        ResourceUtils.getMsgResource ("sdlParserCantInstantiateAction", MY_RESOURCE_NAME, sResourceBundle, args), e);
    }

  }

  //-------------------------------------
  // method: isEventGlobal
  //-------------------------------------
  /**
   * return true if an event is global, i.e. its message context is
   * neither request nor session
   */
  public boolean isEventGlobal(String pEventType) throws ProcessException {

     // if event registry is used then use the default behavior
    if (((ScenarioManagerService) getProcessManager()).isUseEventRegistry()) {
        // This cast also requires the process manager to be a ScenarioManagerService.
        return super.isEventGlobal(pEventType);
    }

    // Otherwise look for the event in the message registry
    // check for a valid message registry
    MessageRegistry registry = getProcessManager().getMessageRegistry();
    // Throws rather than guessing when there is no registry to ask.
    if (registry == null) {
      throw new ProcessException(
          ResourceUtils.getMsgResource ("sdlParserNoMessageRegistry", MY_RESOURCE_NAME, sResourceBundle));
    }

    MessageType messageType = registry.getMessageType(pEventType);
    if (messageType == null) {
      throw new ProcessException(
          ResourceUtils.getMsgResource ("sdlParserUnknownEventName", MY_RESOURCE_NAME, sResourceBundle, new Object [] {pEventType}));
    }

    String messageContext = messageType.getMessageContext();
    if (messageContext == null) {
      // An event type with no message context counts as global.
      return true;
    }
    // Only the exact, case-sensitive values "request" and "session" make an event non-global. For
    // example, "Request" counts as global.
    return !(messageContext.equals("request") ||
             messageContext.equals("session"));
  }

  //-------------------------------------
  // method: xslTest
  //-------------------------------------
  /**
   * Take a pathname to an SDL file, parse it, and return a String
   * indented XML text.
   */
  public static final String xslTest(String pFilePath)
      throws FileNotFoundException, ProcessException {
    // A standalone parser with the default tools factory and no process manager set.
    SDLParser parser = new SDLParser();
    parser.setXMLToolsFactory(DefaultXMLToolsFactory.getInstance());
    InputStream in = new FileInputStream(pFilePath);
    Document dom;
    try {
      // Validation is on, and the file path is used as the process name in messages.
      dom = parser.parseToDOM(in, pFilePath, true);
    }
    finally {
      try {
        in.close();
      }
      catch (IOException e) {
        // nothing more to do once parsing is over
      }
    }

    return domToString(dom);
  }

  //-------------------------------------
  // method: domToString
  //-------------------------------------
  public static final String domToString(Document pDOM) {
    return elementToString(pDOM.getDocumentElement(), "");
  }

  //-------------------------------------
  // method: elementToString
  //-------------------------------------
  public static final String elementToString(Element pElement, String pPrefix) {
    // Each nesting level is indented by two more spaces. Attribute values and text are appended as
    // they are, with no entity escaping.
    StringBuffer buf = new StringBuffer();

    buf.append(pPrefix);
    buf.append("<");
    buf.append(pElement.getTagName());

    NamedNodeMap attrs = pElement.getAttributes();


    if ((attrs != null) && (attrs.getLength() > 0)) {
      for (int i = 0; i < attrs.getLength(); i++) {
        Node attr = attrs.item(i);
        buf.append(" ");
        buf.append(attr.getNodeName());
        buf.append("=\"");
        buf.append(attr.getNodeValue());
        buf.append("\"");
      }
    }

    NodeList children = pElement.getChildNodes();
    // A childless element is written self-closing and without a newline. For example, <a> holding
    // an empty <b> gives "<a>\n  <b/></a>\n".
    if (children.getLength() == 0) {
      buf.append("/>");
    }

    else {
      buf.append(">\n");

      for (int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);

        if (child instanceof Element) {
          buf.append(elementToString((Element) child, pPrefix + "  "));
        }

        else {
          // Text is trimmed, and whitespace-only text nodes are dropped entirely.
          String text = child.getNodeValue().trim();
          if (!text.equals("")) {
            buf.append(pPrefix);
            buf.append("  ");

            // Only comments get their markers back. Any other non-element node is printed as bare
            // text.
            if (child instanceof Comment) {
              buf.append("<!--");
              buf.append(text);
              buf.append("-->");
            }
            else {
              buf.append(text);
            }

            buf.append("\n");
          }
        }
      }

      buf.append(pPrefix);
      buf.append("</");
      buf.append(pElement.getTagName());
      buf.append(">\n");
    }

    return buf.toString();
  }

}
