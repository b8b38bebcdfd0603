/*
 * Builds the grammar that the process expression editor uses. It creates a context from a named
 * Xcl template, which is cached statically, and then inserts constructs taken from the server's
 * process manager configuration into named choice rules in that context. The constructor fixes the
 * order of work: register extension objects, let each one prepare the grammar, add bean expression
 * properties, events, repositories, actions and conditions, and finally let each extension
 * complete the grammar. When the context holds no named construct for an event, action or
 * condition descriptor, a generic construct is built from the descriptor, with an xmlTemplate
 * pattern that gives its XML form. Event and action choices are sorted by their first visible
 * text, and repositories by name ignoring case.
 */
package atg.ui.process.expression;

import atg.process.configuration.ActionDescriptor;
import atg.process.configuration.ActionParamDescriptor;
import atg.process.configuration.ActionRegistry;
import atg.process.configuration.BeanExpressionDescriptor;
import atg.process.configuration.BeanExpressionRegistry;
import atg.process.configuration.ConditionDescriptor;
import atg.process.configuration.ConditionRegistry;
import atg.process.configuration.EventDescriptor;
import atg.process.configuration.EventRegistry;
import atg.process.configuration.GrammarRegistry;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.expreditor.CoercableSequenceExpression;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.ConstructImpl;
import atg.ui.expreditor.NodeConstruct;
import atg.ui.expreditor.PlaceholderSequenceExpression;
import atg.ui.expreditor.PropertyChoiceExpression;
import atg.ui.expreditor.PropertyExpression;
import atg.ui.expreditor.SequenceRule;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TypedSequenceExpression;
import atg.ui.expreditor.dom.ApplyTemplatesPattern;
import atg.ui.expreditor.dom.AttributePattern;
import atg.ui.expreditor.dom.ElementPattern;
import atg.ui.expreditor.dom.ElementTemplate;
import atg.ui.expreditor.dom.PatternTemplate;
import atg.ui.expreditor.dom.TextPattern;
import atg.ui.expreditor.targeting.RepositoryItemSetAssistant;
import atg.ui.expreditor.targeting.RepositoryItemSetExpression;
import atg.ui.process.common.ProcessConstants;
import atg.ui.process.common.ProcessResources;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;
import atg.xcl.Xcl;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

public class ProcessExpressionGrammar
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ProcessExpressionGrammar.java#2 $$Change: 651448 $";

  /**
   * Cache of the known grammars.
   */
  private static HashMap sGrammarTemplateCache = new HashMap();

  /**
   * The grammar XclContext.
   */
  private XclContext mGrammarContext;

  /**
   * The tool to tie dynamically created tools together.
   */
  private ProjectModel mProjectModel;

  /**
   * The client the configuration was obtained from.
   */
  private ProcessClient mProcessClient;

  /**
   * The server configuration handler, if the server has one.
   */
  private ProcessManagerConfiguration mConfig;

  /**
   * The extension directory's toolkey.
   */
  private String mExtensionToolKey;

  /**
   * The number of extension tool keys handed out so far.
   */
  private static int sToolKeyIndex = 0;

  //////////////////////////////////////////////////////
  // Constructors
  //

  /**
   * Empty no-arg constructor for instantiation as bean
   */
  public ProcessExpressionGrammar() {
  }

  /**
   * Constructor requires a name for a grammar.
   */
  public ProcessExpressionGrammar(String pGrammarTemplateName, ProjectModel pProjectModel, ProcessClient pProcessClient) {
    // The client must be non-null. Its configuration is read here, before the context and the
    // initializers are set up, because every initialize step reads mConfig.
    mProjectModel = pProjectModel;
    mProcessClient = pProcessClient;
    mConfig = pProcessClient.getProcessManagerConfiguration();
    // Every later step looks up named constructs such as "event-element" or "action-element" in
    // this context, so the context must exist before any of those steps runs.
    mGrammarContext = createGrammarContext(pGrammarTemplateName);
    createExtensions();
    // Extensions run before any generated construct is added. An extension can therefore put a
    // construct named, for example, "action-<name>" or "event-message-<type>", and the
    // initializers will use it in place of a generic one.
    prepareExtensions();
    initializeBeanExpressions();
    initializeEventConstructs();
    initializeRepositoryConstructs();
    initializeActionConstructs();
    initializeConditionConstructs();
    // Completion runs last, so extensions see the choice rules already filled with events,
    // repositories, actions and conditions.
    completeExtensions();
  }

  //////////////////////////////////////////////////////
  // Other Methods
  //

  /**
   * Set the config for the grammar.
   */
  public void setConfig(ProcessManagerConfiguration pConfig) {
    // Only the reference is replaced. The constructs built from the previous configuration in the
    // constructor stay in the context unchanged.
    mConfig = pConfig;
  }

  /**
   * Get the config for the grammar
   */
  public ProcessManagerConfiguration getConfig() {
    return mConfig;
  }

  /**
   * Return the context for the grammar.
   */
  public XclContext getContext() {
    return mGrammarContext;
  }

  /**
   * Set the context (template) for the grammar.
   */
  public void setContext(XclContext pGrammarContext) {
    mGrammarContext = pGrammarContext;
  }

  /**
   * Return the ProjectModel for the grammar.
   */
  public ProjectModel getProjectModel() {
    return mProjectModel;
  }

  /**
   * Return the ProcessClient for the grammar.
   */
  public ProcessClient getProcessClient() {
    return mProcessClient;
  }

  /**
   * Get the process manager configuration for the grammar.
   */
  public ProcessManagerConfiguration getProcessManagerConfiguration() {
    return mConfig;
  }

  /**
   * Get a construct by name from the grammar.
   */
  public Construct getConstruct(String pId) {
    // Returns null when the context has no element with this id. The initializers rely on that
    // null to fall back to generic constructs. The result is cast, so a non-Construct element
    // under this id throws ClassCastException.
    return (Construct) mGrammarContext.getElement(pId);
  }

  /**
   * Create the grammar context for the given grammar template name.
   */
  protected XclContext createGrammarContext(String pGrammarTemplateName) {
    XclTemplate grammarTemplate = null;
    // Because the cache is static and keyed by template name, a template is loaded once per name
    // for the life of the class. Each call still creates a new context from the cached template.
    if (sGrammarTemplateCache.containsKey(pGrammarTemplateName)) {
      grammarTemplate = (XclTemplate) sGrammarTemplateCache.get(pGrammarTemplateName);
    } else {
      try {
        grammarTemplate = Xcl.getTemplate(pGrammarTemplateName);
        sGrammarTemplateCache.put(pGrammarTemplateName, grammarTemplate);
      } catch (RuntimeException e) {
        // A load failure is printed and rethrown before anything is put in the cache, so a later
        // call with the same name tries the load again.
        e.printStackTrace();
        throw e;
      }
    }
    return grammarTemplate.createContext();
  }

  /**
   * Add a construct to the grammar.
   */
  public void putConstruct(String pId, Construct pConstruct) {
    // Stores the construct under this id, so later getConstruct calls find it, including the
    // lookups the initializers make for named event, action and condition constructs.
    mGrammarContext.putElement(pId, pConstruct);
  }

  private void createExtensions() {
    // Each grammar gets its own tool key from the static counter that only grows. For example, the
    // first grammar uses "processExpressionGrammarExtension0" and the next
    // "processExpressionGrammarExtension1", so each grammar enumerates only the extensions
    // registered under its own key.
    mExtensionToolKey = "processExpressionGrammarExtension" + sToolKeyIndex;
    ++sToolKeyIndex;
    GrammarRegistry registry = mConfig.getGrammarRegistry();
    if (registry != null) {
      String[] extensions = registry.getGrammarExtensionClassNames();
      if (extensions != null) {
        for (int i=0; i<extensions.length; ++i) {
          try {
            // Each class needs a public no-arg constructor and must implement
            // ProcessExpressionGrammarExtension, because prepareExtensions casts it. A class that
            // fails to load or instantiate is printed and skipped, and the remaining names are
            // still tried.
            mProjectModel.addTool(mExtensionToolKey, Class.forName(extensions[i]).newInstance());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      String[] files = registry.getGrammarExtensionFileNames();
      if (files != null) {
        for (int i=0; i<files.length; ++i) {
          try {
            // Each listed file name is wrapped in a DefaultProcessExpressionGrammarExtension. A
            // failure is printed and skipped, just as with class names.
            mProjectModel.addTool(mExtensionToolKey, new DefaultProcessExpressionGrammarExtension(files[i]));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private void prepareExtensions() {
    ProcessExpressionGrammarExtension extension;
    // Every tool registered under this grammar's key is cast to the extension interface. The
    // extensions run in the order getToolSet enumerates them, and completeExtensions uses the same
    // enumeration.
    for (Enumeration e=mProjectModel.getToolSet(mExtensionToolKey); e.hasMoreElements();) {
      extension = (ProcessExpressionGrammarExtension) e.nextElement();
      extension.prepareExtendedGrammar(this);
    }
  }

  private void completeExtensions() {
    ProcessExpressionGrammarExtension extension;
    for (Enumeration e=mProjectModel.getToolSet(mExtensionToolKey); e.hasMoreElements();) {
      extension = (ProcessExpressionGrammarExtension) e.nextElement();
      extension.completeExtendedGrammar(this);
    }
  }

  protected void initializeBeanExpressions() {
    BeanExpressionRegistry registry = mConfig.getBeanExpressionRegistry();
    if (registry != null) {
      BeanExpressionDescriptor[] descriptors = registry.getBeanExpressions();
      if (descriptors != null) {
        // The template must define "bean-expressions" as a ChoiceRule whenever any descriptors
        // exist. Hidden and expert bean expressions are skipped.
        ChoiceRule beanExpressionChoice = (ChoiceRule) getConstruct("bean-expressions");
        for (int i=0; i<descriptors.length; ++i) {
          BeanExpressionDescriptor desc = descriptors[i];
          if (!desc.isHidden() && !desc.isExpert()) {
            ChoiceRule propertyChoice = new ChoiceRule();
            ElementPattern urlPattern = new ElementPattern("jndi-url");
            urlPattern.add(new TextPattern(desc.getURL()));
            ElementPattern propertyPattern = new ElementPattern("jndi-property");
            propertyPattern.add(urlPattern);
            propertyPattern.add(new ApplyTemplatesPattern());
            // The resulting XML is a jndi-property element that holds a jndi-url element with the
            // descriptor's URL as text, followed by whatever the chosen property writes through
            // ApplyTemplatesPattern.
            propertyChoice.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(propertyPattern)));
            // Request-scoped beans get the request variants of both the choice and the sequence
            // expression classes. All other beans get PropertyChoiceExpression and
            // CoercableSequenceExpression.
            propertyChoice.setExpressionClass(
              desc.isRequestScoped() ? RequestPropertyChoiceExpression.class : PropertyChoiceExpression.class
            );
            propertyChoice.setAttribute("recalculateOnRefresh", "true");
            propertyChoice.setExpressionDefaults(desc.getBeanInfoProviderPath());
            SequenceRule propertyExpr = new SequenceRule();
            propertyExpr.setExpressionClass(
              desc.isRequestScoped() ? RequestPropertyExpression.class : CoercableSequenceExpression.class
            );
            TokenConstruct propertyToken = new TokenConstruct();
            // The label token's text is the display name substituted into the POSSESSIVE_SUFFIX
            // message pattern. It precedes the property choice in the sequence added to
            // "bean-expressions".
            propertyToken.setDescription(MessageFormat.format(PropertyExpression.POSSESSIVE_SUFFIX, desc.getDisplayName()));
            propertyExpr.addConstruct(propertyToken);
            propertyExpr.addConstruct(propertyChoice);
            beanExpressionChoice.addConstruct(propertyExpr);
          }
        }
      }
    }
  }

  /**
   * Setup the event-element choicerule based on the registered events
   */
  protected void initializeEventConstructs() {
    EventRegistry registry = mConfig.getEventRegistry();
    if (registry != null) {
      EventDescriptor[] descriptors = registry.getEvents();
      if (descriptors != null) {
        // Both rules must exist in the template. Event constructs are collected in a vector and
        // sorted after the loop, while event-specific conditions are appended to
        // "condition-element" at once, in registry order.
        ChoiceRule eventChoice = (ChoiceRule) getConstruct("event-element");
        ChoiceRule condChoice = (ChoiceRule) getConstruct("condition-element");
        Vector v = new Vector();
        for (int i=0; i<descriptors.length; ++i) {
          EventDescriptor desc = descriptors[i];
          if (!desc.isHidden() && !desc.isExpert()) {
            // Add the event to the event list
            String eventConstructName = "event-message-".concat(desc.getJMSType());
            Construct eventConstruct = getConstruct(eventConstructName);
            if (eventConstruct == null)
              eventConstruct = createDefaultEventConstruct(desc.getJMSType(), desc.getDisplayName(), desc.getMessageContextString());
            v.addElement(eventConstruct);

            // Check to see if there is a condition construct associated with this event
            String condConstructName = "condition-message-".concat(desc.getJMSType());
            Construct condConstruct = getConstruct(condConstructName);
            if (condConstruct != null)
              condChoice.addConstruct(condConstruct, false);
          }
        }
        
        addSortedChoices(eventChoice, v);
      }
    }
  }

  /** 
   * Create an event construct with default (generic) properties
   * @param pJMSType The JMS type for the event
   * @param pDisplayName The localized name of the event type
   * @param pMessageContextString The context of the event
   */
  public Construct createDefaultEventConstruct(String pJMSType, String pDisplayName, String pMessageContextString) {
    // The generic event is a two-part sequence. First comes a token named and typed by the JMS
    // type, labelled with the display name and written as an event-name element. Second comes the
    // template's "generic-event-filter" construct.
    TokenConstruct token = new TokenConstruct(pJMSType);
    token.setDescription(pDisplayName);
    token.setAttribute("eventType", pJMSType);
    token.setAttribute("xmlTemplate", new ElementTemplate("event-name"));
    token.setAttribute("icon", ProcessConstants.PROCESS_ICONS.getElement("GenericEventIcon"));
    token.setAttribute("eventContext", pMessageContextString);
    return new SequenceRule(new Construct[] {token, getConstruct("generic-event-filter")});
  }

  /**
   * Setup the repository-name choicerule based on the repositories installed
   */
  protected void initializeRepositoryConstructs() {
    // A "repositoryClient" tool must be registered on the ProjectModel, and listRepositories must
    // return an array. Unlike the registry-driven steps, this method checks neither for null.
    RepositoryClient client = (RepositoryClient) mProjectModel.getTool("repositoryClient");
    RepositoryNode[] repositories = client.listRepositories();
    // The array is sorted in place, case-insensitively by name. For example, "ProfileAdapter",
    // "catalog" and "Orders" become "catalog", "Orders", "ProfileAdapter".
    Arrays.sort(repositories, new Comparator() {
      public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ProcessExpressionGrammar.java#2 $$Change: 651448 $";

      public int compare(Object o1, Object o2) {
        return ((RepositoryNode) o1).getName().compareToIgnoreCase(((RepositoryNode) o2).getName());
      }
    });
    ChoiceRule repositoryChoice = (ChoiceRule) getConstruct("repository-name");
    for (int i=0; i<repositories.length; ++i) {
      String name = ((repositories[i])).getName();
      // Each repository becomes a token whose name and description are both the repository name.
      TokenConstruct token = new TokenConstruct(name);
      token.setDescription(name);
      repositoryChoice.addConstruct(token, false);
    }
  }

  /**
   * Setup the action-element choicerule based on the actions installed
   */
  protected void initializeActionConstructs() {
    ActionRegistry registry = mConfig.getActionRegistry();
    if (registry != null) {
      ActionDescriptor[] descriptors = registry.getActions();
      if (descriptors != null) {
        // The template must define "action-element" when descriptors exist. Null, hidden and
        // expert descriptors are skipped.
        ChoiceRule actionChoice = (ChoiceRule) getConstruct("action-element");
        Vector v = new Vector();
        for (int i=0; i<descriptors.length; ++i) {
          ActionDescriptor desc = descriptors[i];
          if (desc != null && !desc.isHidden() && !desc.isExpert()) {
            // A construct named "action-<name>" in the context is preferred over a generic action
            // built from the descriptor.
            String actionConstructName = "action-".concat(desc.getName());
            Construct actionConstruct = getConstruct(actionConstructName);
            // If no specific action construct is available, create a generic one.
            if (actionConstruct == null)
              actionConstruct = createDefaultActionConstruct(desc);
            // Set the user-assigned icon, or the generic one if none can be loaded
            if (actionConstruct instanceof ConstructImpl) {
              Icon actionIcon = null;
              // A relative icon path is made absolute, so "images/send.gif" becomes
              // "/images/send.gif". With no path, or when loading returns null, the generic action
              // icon is used. This overwrites any icon a named ConstructImpl already had.
              String actionIconResourcePath = desc.getIconResourcePath();
              if (actionIconResourcePath != null) {
                if (!actionIconResourcePath.startsWith("/"))
                  actionIconResourcePath = "/" + actionIconResourcePath;
                actionIcon = UIUtilities.loadImageIcon(actionIconResourcePath);
              }
              if (actionIcon == null)
                actionIcon = (Icon) ProcessConstants.PROCESS_ICONS.getElement("GenericActionIcon");
              ((ConstructImpl) actionConstruct).setAttribute("icon", actionIcon);

              // Only terminal actions receive a terminalAction attribute. Non-terminal actions get
              // none, not FALSE.
              if (desc.isActionTerminal())
                ((ConstructImpl) actionConstruct).setAttribute("terminalAction", Boolean.TRUE);
            }
            v.addElement(actionConstruct);
          }
        }
        
        // After the loop, the actions are ordered by their first visible text through
        // addSortedChoices.
        addSortedChoices(actionChoice, v);
      }
    }
  }

  /** 
   * Create an action construct with default (generic) places for action parameters
   * @param pActionDescriptor The action descriptor for building a generic action
   */
  public SequenceRule createDefaultActionConstruct(ActionDescriptor pActionDescriptor) {
    // The XML form is an unnamed element holding an action-name element with the descriptor's
    // name, followed by each parameter's content. The visible form is the display-name token, then
    // one labelled placeholder per visible parameter, in descriptor order.
    SequenceRule actionSeq = new SequenceRule();
    ElementPattern actionNamePattern = new ElementPattern("action-name");
    actionNamePattern.add(new TextPattern(pActionDescriptor.getName()));
    ElementPattern actionElementPattern = new ElementPattern();
    actionElementPattern.add(actionNamePattern);
    actionElementPattern.add(new ApplyTemplatesPattern());
    actionSeq.setAttribute("xmlTemplate", new PatternTemplate(actionElementPattern));
    // Add the locale-specific keyword
    TokenConstruct actionNameToken = new TokenConstruct();
    actionNameToken.setDescription(pActionDescriptor.getDisplayName());
    actionSeq.addConstruct(actionNameToken);
    ActionParamDescriptor[] apd = pActionDescriptor.getActionParameters();
    // A null parameter array means no parameters, so the result then holds only the action-name
    // token. Hidden and expert parameters are skipped.
    for (int i=0; apd!=null && i<apd.length; ++i) {
      if (!apd[i].isHidden() && !apd[i].isExpert()) {
        // Add the prompt
        SequenceRule paramSeq = new SequenceRule();
        // Add the xml template
        ElementPattern paramNamePattern = new ElementPattern("action-param");
        // Each parameter is written as an action-param element whose name attribute is the
        // parameter name, followed by the content its value construct writes.
        paramNamePattern.add(new AttributePattern("name", apd[i].getName()));
        paramNamePattern.add(new ApplyTemplatesPattern());
        paramSeq.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(paramNamePattern)));
        // A parameter that is not required may be left out (not chosen: not written, not checked).
        if (!apd[i].isRequired())
          paramSeq.setAttribute("optional", Boolean.TRUE);
        TokenConstruct paramNameToken = new TokenConstruct();
        // A display name of "Subject" produces the token text "Subject:".
        paramNameToken.setDescription(apd[i].getDisplayName() + ':');
        paramSeq.addConstruct(paramNameToken);
        
        // The value construct sits in its own sequence with PlaceholderSequenceExpression rather
        // than being added to paramSeq directly.
        SequenceRule paramPlaceholder = new SequenceRule();
        paramPlaceholder.addConstruct(createActionParamConstruct(apd[i]));
        paramPlaceholder.setExpressionClass(PlaceholderSequenceExpression.class);
        paramSeq.addConstruct(paramPlaceholder);
        
        actionSeq.addConstruct(paramSeq);
      }
    }
    return actionSeq;
  }

  /**
   * Setup the condition-element choicerule based on the conditions installed
   */
  protected void initializeConditionConstructs() {
    ConditionRegistry registry = mConfig.getConditionRegistry();
    if (registry != null) {
      ConditionDescriptor[] descriptors = registry.getConditions();
      if (descriptors != null) {
        // "condition-element" must exist. The "comparison" rule is optional and null-checked
        // before use.
        ChoiceRule conditionChoice = (ChoiceRule) getConstruct("condition-element");
        // A registered condition may also be the first of several ANDed filters ("... and ...").
        ChoiceRule comparisonChoice = (ChoiceRule) getConstruct("comparison");
        for (int i=0; i<descriptors.length; ++i) {
          ConditionDescriptor desc = descriptors[i];
          if (desc != null && !desc.isHidden() && !desc.isExpert()) {
            String conditionConstructName = "condition-".concat(desc.getName());
            Construct conditionConstruct = getConstruct(conditionConstructName);
            // If no specific condition construct is available, create a generic one.
            if (conditionConstruct == null)
              conditionConstruct = createDefaultConditionConstruct(desc);
            // Set the user-assigned icon, or the generic one if none can be loaded
            if (conditionConstruct instanceof ConstructImpl) {
              Icon conditionIcon = null;
              String conditionIconResourcePath = desc.getIconResourcePath();
              if (conditionIconResourcePath != null) {
                if (!conditionIconResourcePath.startsWith("/"))
                  conditionIconResourcePath = "/" + conditionIconResourcePath;
                conditionIcon = UIUtilities.loadImageIcon(conditionIconResourcePath);
              }
              if (conditionIcon == null)
                conditionIcon = (Icon) ProcessConstants.PROCESS_ICONS.getElement("GenericConditionIcon");
              ((ConstructImpl) conditionConstruct).setAttribute("icon", conditionIcon);
            }
            // Conditions are appended in registry order without sorting, unlike events and
            // actions. The same construct object is added to both choice rules.
            conditionChoice.addConstruct(conditionConstruct, false);
            if (comparisonChoice != null)
              comparisonChoice.addConstruct(conditionConstruct, false);
          }
        }
      }
    }
  }

  /** 
   * Create a condition construct with default (generic) places for condition parameters
   * @param pConditionDescriptor The condition descriptor for building a generic condition
   */
  public SequenceRule createDefaultConditionConstruct(ConditionDescriptor pConditionDescriptor) {
    // Add the prompt
    SequenceRule conditionSeq = new SequenceRule();
    // Add the xml template
    ElementPattern conditionNamePattern = new ElementPattern("filter");
    // The XML form is a filter element whose operator attribute is the condition's name, followed
    // by the parameters' content.
    conditionNamePattern.add(new AttributePattern("operator", pConditionDescriptor.getName()));
    conditionNamePattern.add(new ApplyTemplatesPattern());

    conditionSeq.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(conditionNamePattern)));
    // Add the locale-specific keyword
    TokenConstruct conditionNameToken = new TokenConstruct();
    conditionNameToken.setDescription(pConditionDescriptor.getDisplayName());
    conditionSeq.addConstruct(conditionNameToken);
    ActionParamDescriptor[] apd = pConditionDescriptor.getConditionParameters();
    for (int i=0; apd!=null && i<apd.length; ++i) {
      if (!apd[i].isHidden() && !apd[i].isExpert()) {
        // Unlike action parameters, condition parameter sequences carry no xmlTemplate of their
        // own. They are the filter's operands in order, so a parameter that is not required
        // (left out: not written) should come last.
        SequenceRule paramSeq = new SequenceRule();
        if (!apd[i].isRequired())
          paramSeq.setAttribute("optional", Boolean.TRUE);
        TokenConstruct paramNameToken = new TokenConstruct();
        paramNameToken.setDescription(apd[i].getDisplayName() + ':');
        paramSeq.addConstruct(paramNameToken);
        
        SequenceRule paramPlaceholder = new SequenceRule();
        paramPlaceholder.addConstruct(createActionParamConstruct(apd[i]));
        paramPlaceholder.setExpressionClass(PlaceholderSequenceExpression.class);
        paramSeq.addConstruct(paramPlaceholder);
        
        conditionSeq.addConstruct(paramSeq);
      }
    }
    
    // A condition that requires a message type is wrapped in a further sequence with
    // EventConditionExpression, and checkedEventName is set to that type. Otherwise the plain
    // sequence is returned.
    String requiredMessageType = pConditionDescriptor.getRequiredMessageType();

    if (requiredMessageType == null)
      return conditionSeq;

    SequenceRule eventCondSeq = new SequenceRule();
    eventCondSeq.setExpressionClass(EventConditionExpression.class);
    eventCondSeq.addConstruct(conditionSeq);
    eventCondSeq.setAttribute("checkedEventName", requiredMessageType);

    return eventCondSeq;
  }

  /**
   * Create a construct to represent an action parameters value
   */
  public Construct createActionParamConstruct(ActionParamDescriptor apd) {
    // With no class name given, the parameter's value type defaults to java.lang.String.
    String valueClassName = apd.getParameterClassName();
    if (valueClassName == null)
      valueClassName = String.class.getName();

    // There are three cases. A named construct is looked up and returned as is, possibly null and
    // without a type wrapper. With no repository, the grammar's "expr" construct is used. With a
    // repository, a repository item-set token is built. The last two are wrapped in a typed
    // sequence.
    String paramConstructName = apd.getConstructName();

    Construct paramExpr;
    if (paramConstructName != null) {
      paramExpr = getConstruct(paramConstructName);
    } else {
      String paramRepository = apd.getRepositoryName();

      Construct basicParamExpr;
      if (paramRepository == null) {
        basicParamExpr = getConstruct("expr");
      } else {
        TokenConstruct itemExpr = new TokenConstruct();
        itemExpr.setExpressionClass(RepositoryItemSetExpression.class);
        itemExpr.setAssistantClass(RepositoryItemSetAssistant.class);
        if (apd.isRequired())
          itemExpr.setAttribute("required", "true");
        itemExpr.setAttribute("repositoryName", paramRepository);
        itemExpr.setAttribute("repositoryItemType", apd.getRepositoryItemType());
        itemExpr.setDescription(ProcessResources.getString("repositoryParamDescription"));
        ElementPattern itemPattern;
        // An array-valued class such as "java.lang.String[]" is written as an array element whose
        // type attribute is that class name. Any other class is written as a constant element.
        if (valueClassName.endsWith("[]")) {
          itemPattern = new ElementPattern("array");
          itemPattern.add(new AttributePattern("type", valueClassName));
        } else {
          itemPattern = new ElementPattern("constant");
        }
        itemPattern.add(new ApplyTemplatesPattern());
        itemExpr.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(itemPattern)));
        basicParamExpr = itemExpr;
      }

      SequenceRule paramTypedExpr = new SequenceRule();
      paramTypedExpr.addConstruct(basicParamExpr);
      paramTypedExpr.setExpressionClass(TypedSequenceExpression.class);
      // TypedSequenceExpression receives the expected value class through typeClassName, whether
      // the inner construct is "expr" or the item-set token.
      paramTypedExpr.setAttribute("typeClassName", valueClassName);
      paramExpr = paramTypedExpr;
    }
    
    return paramExpr;
  }

  /**
   * The caller's list is sorted in place, then its constructs are appended to the rule in that
   * order. The comparison is case-sensitive String.compareTo, so "Send email" sorts before "add
   * item" because uppercase letters precede lowercase ones.
   */
  public static void addSortedChoices(ChoiceRule pRule, List pList) {
    Collections.sort(pList, new Comparator() {
      public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ProcessExpressionGrammar.java#2 $$Change: 651448 $";

      public int compare(Object o1, Object o2) {
        return getInitialConstructText((Construct) o1).compareTo(getInitialConstructText((Construct) o2));
      }
    });
    Iterator iter = pList.iterator();
    while (iter.hasNext())
      pRule.addConstruct((Construct) iter.next(), false);
  }

  /**
   * Get the text of the first leaf construct on the nesting.
   */
  public static String getInitialConstructText(Construct pConstruct) {
    // Only SequenceRule children are searched, depth first, and the first non-null text wins. For
    // a generic event sequence, the first token is tried first, so its display name is returned
    // before the filter is tried.
    if (pConstruct instanceof SequenceRule) {
      NodeConstruct seq = (NodeConstruct) pConstruct;
      for (int i=0; i<seq.getNumElements(); ++i) {
        String s = getInitialConstructText(seq.getElement(i));
        if (s != null)
          return s;
      }
    }
    // This check is reached for non-sequences and for sequences whose children all gave null. A
    // construct marked verbose or hidden yields null, so the search moves on to its next sibling.
    if (pConstruct.getAttribute("verbose") != null || pConstruct.getAttribute("hidden") != null)
      return null;
    String editorText = (String) pConstruct.getAttribute("editorText");
    // An explicit editorText attribute is preferred over the construct's description.
    return editorText != null ? editorText : pConstruct.getDescription();
  }
}
