/*
 * Extends an expression-editor grammar so that marker add, remove, has, has-last and
 * has-last-with-key rules offer the keys and values held by a live Nucleus component, plus
 * free-form fallbacks. completeExtendedGrammar reads that key-to-values map once through
 * getKeyValueMapFromComponent and hands it, with the grammar's XclContext, to five populate
 * methods. Each populate method finds one ChoiceRule by a subclass-supplied id and appends one
 * sequence per map key (a fixed key token, a reference to a value-intro rule, then a choice of
 * value alternatives), followed by one default sequence whose key and value are free scenario
 * expressions. Action rules wrap their parts in action-param elements named key and value, while
 * condition rules emit bare constants or the expression's own output. When the map is null or
 * empty, only the default sequences are added.
 */
package atg.markers.scenario;

import atg.nucleus.ComponentState;
import atg.nucleus.ConfigurationException;
import atg.nucleus.ConfigurationProperty;
import atg.ui.common.model.ProjectModel;
import atg.ui.component.model.ComponentClient;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.expreditor.SequenceRule;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TypedSequenceExpression;
import atg.ui.expreditor.dom.ApplyTemplatesPattern;
import atg.ui.expreditor.dom.AttributePattern;
import atg.ui.expreditor.dom.ElementPattern;
import atg.ui.expreditor.dom.PatternTemplate;
import atg.ui.expreditor.xcl.ConstructReference;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.scenario.expression.DefaultGrammarExtension;
import atg.xcl.XclContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * This abstract class allows components who want validation against available marker keys and values
 * for the marker tags to have a choice of the keys enumerated for them.
 *
 * Developers create new marker tags and their components by extending the ValidatedMarkerExpressionGrammar.
 * The abstract methods in ValidatedMarkerExpressionGrammar must be extended by them and their
 * constant value for the rule ids. Next, they must add the rules with the the rule ids to the
 * appropriate grammars. Finally, when they instantiate their extended ValidatedMarkerExpressionGrammar
 * by calling the following methods, that class will populates the rules with the key and value choices:
 *
 *      populateAddMarkerKeyValueChoices
 *      populateRemoveMarkerKeyValueChoices
 *      populateHasMarkerKeyValueChoices
 *      populateHasLastMarkerKeyValueChoices
 *      populateHasLastMarkerWithKeyKeyValueChoices
 *
 */
public abstract class ValidatedMarkerExpressionGrammar extends DefaultGrammarExtension
{
  public static String CLASS_VERSION =
           "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/ValidatedMarkerExpressionGrammar.java#2 $" +
           "$Change: 651448 $";

    // This is a default propery name for derived ValidatedMarkerExpressionGrammars
    public static final String KEY_VALUE_PROPERTY_NAME = "validatedKeysAndValues";

    // The following rule ids are default values for derived ValidatedMarkerExpressionGrammars
    public static final String ADD_MARKER_VALUE_INTRO_RULE_ID = "addMarker-value-intro-token";

    /**
     * Returned by getRemoveMarkerValueIntroTextRuleId and placed as a ConstructReference between
     * the key and value parts of every remove sequence, so it names a rule that the grammar file
     * is expected to define under this id.
     */
    public static final String REMOVE_MARKER_VALUE_INTRO_RULE_ID = "removeMarker-value-intro-token";

    /**
     * Used the same way as the remove intro id, for hasMarker per-key and default sequences.
     */
    public static final String HAS_MARKER_VALUE_INTRO_RULE_ID = "hasMarker-value-intro-token";

    /**
     * Intro rule id for the hasLastMarker sequences, referenced from each per-key sequence and
     * from the default one.
     */
    public static final String HASLAST_MARKER_VALUE_INTRO_RULE_ID = "hasLastMarker-value-intro-token";

    /**
     * Intro rule id for the hasLastMarkerWithKey sequences, referenced from each per-key sequence
     * and from the default one.
     */
    public static final String HASLASTMARKERWITHKEY_VALUE_INTRO_RULE_ID = "hasLastMarkerWithKey-value-intro-token";


    /**
     * The only constructor.
     *
     * @param pGrammarFileTemplate
     *            the XML grammar definition file or template.
     *
     */
    public ValidatedMarkerExpressionGrammar(String pGrammarFileTemplate) {
        // Only the template goes to DefaultGrammarExtension; this class keeps no fields, so
        // everything the populate methods need comes from the overridable getters below.
        super(pGrammarFileTemplate);
    }


    /**
     * Each of these ids is looked up in the XclContext and the result is cast to ChoiceRule; a
     * missing element is logged and skipped, while an element of another type throws
     * ClassCastException out of completeExtendedGrammar.
     */
    public abstract String getAddMarkerRuleId();
    public abstract String getRemoveMarkerRuleId();
    public abstract String getHasMarkerRuleId();
    public abstract String getHasLastMarkerRuleId();
    public abstract String getHasLastMarkerWithKeyRuleId();

    /**
     * Name of the property read from the component's live state; overriding it changes which
     * property getKeyValueMapFromComponent casts to Map.
     */
    public String getPropertyNameForKeysAndValues() { return KEY_VALUE_PROPERTY_NAME; }

    /**
     * Default intro rule ids; each populate method passes its own id both to the per-key sequences
     * and to its default sequence, so overriding one getter changes both.
     */
    public String getAddMarkerValueIntroTextRuleId() { return ADD_MARKER_VALUE_INTRO_RULE_ID; }
    public String getRemoveMarkerValueIntroTextRuleId() { return REMOVE_MARKER_VALUE_INTRO_RULE_ID; }
    public String getHasMarkerValueIntroTextRuleId() { return HAS_MARKER_VALUE_INTRO_RULE_ID; }
    public String getHasLastMarkerValueIntroTextRuleId() { return HASLAST_MARKER_VALUE_INTRO_RULE_ID; }
    public String getHasLastMarkerWithKeyValueIntroTextRuleId() { return HASLASTMARKERWITHKEY_VALUE_INTRO_RULE_ID; }



    /**
     * Path whose live state supplies the map; its entries are later cast to String keys and
     * Collection values whose elements are cast to String.
     */
    public abstract String getComponentPathWithKeyValues();


    /**
     * Walks ProjectModel, then ComponentClient, then live ComponentState, then
     * ConfigurationProperty, and returns null at the first link that is missing. The four caught
     * checked exceptions are printed and also give null, so callers treat every failure as "no
     * validated keys" and fall back to the default choices only.
     */
    protected Map getKeyValueMapFromComponent(ProcessExpressionGrammar pGrammar) {
        // Stays null unless the whole chain resolves and the property exists.
        Map validatedKeyValues = null;
        try {
            ProjectModel pm = pGrammar.getProjectModel();
            // No logging on these early returns, unlike the exception paths below.
            if (pm == null) return null;
            ComponentClient mComponentClient = pm.getComponentClient();
            if (mComponentClient == null) return null;
            // A null live state or a missing property leaves the result null without any message.
            ComponentState mLiveState = mComponentClient.getLiveState(getComponentPathWithKeyValues());
            if (mLiveState != null) {
                ConfigurationProperty validatedKeyValueMapProp = mLiveState.getProperty(getPropertyNameForKeysAndValues());
                if (validatedKeyValueMapProp != null) {
                    // getValue is called with a null argument; the raw cast throws an uncaught
                    // ClassCastException if the property holds something other than a Map.
                    validatedKeyValues = (Map) validatedKeyValueMapProp.getValue(null);
                }
            }
        } catch (atg.security.SecurityException exc){
            // Only printed; validatedKeyValues is assigned after getValue returns, so it is still
            // null when any of these exceptions is caught.
            System.err.println(exc.toString());
        } catch (ClassNotFoundException exc) {
            System.err.println(exc.toString());
        } catch (IOException exc) {
            System.err.println(exc.toString());
        } catch (atg.nucleus.ConfigurationException exc) {
            System.err.println(exc.toString());
        }
        return validatedKeyValues;
    }


    /**
     * Runs the populateXXX methods to change the in memory representation of the
     * cached XCL.
     *
     * @param pGrammar The grammar instance
     */
    @Override
    public void completeExtendedGrammar(ProcessExpressionGrammar pGrammar)
    {
        // The context is read once and shared by all five populate calls, which look their rules
        // up in it.
        XclContext context = pGrammar.getContext();

        // Fetched once so the component is queried a single time per completion; a null map is
        // passed on as is, and each populate method then adds only its default sequence.
        Map validatedKeyAndValues = getKeyValueMapFromComponent(pGrammar);
        // Each call edits the rule named by its own getter, so the calls do not depend on one
        // another; if a subclass returns the same id twice, both sets of sequences are appended to
        // that one rule.
        populateAddMarkerKeyValueChoices(validatedKeyAndValues, context, pGrammar);
        populateRemoveMarkerKeyValueChoices(validatedKeyAndValues, context, pGrammar);
        populateHasMarkerKeyValueChoices(validatedKeyAndValues, context, pGrammar);
        populateHasLastMarkerKeyValueChoices(validatedKeyAndValues, context, pGrammar);
        populateHasLastMarkerWithKeyKeyValueChoices(validatedKeyAndValues, context, pGrammar);

    }


    /**
     * Builds the value half of an action sequence and appends it to pKeySequenceRule. Alternatives
     * are added in this order: Null (only if the collection holds a null element), Any Value (only
     * if pIncludeAnyValue), a nested choice of literal tokens, and a free String expression.
     * Example: values [gold, silver] with pIncludeAnyValue true give Any Value, {gold, silver},
     * String expression.
     */
    protected void addValueChoiceRule(Collection pValues, SequenceRule pKeySequenceRule, XclContext pContext,
                                      ProcessExpressionGrammar pGrammar, boolean pIncludeAnyValue) {

        // The outer choice carries the action-param name="value" template, so whichever
        // alternative is picked ends up inside that element.
        ChoiceRule valueChoices = new ChoiceRule();

        // <action-param name="value"><xsl:apply-templates/></action-param>
        ElementPattern valueParamPattern = new ElementPattern("action-param");
        valueParamPattern.add(new AttributePattern("name", "value"));
        valueParamPattern.add(new ApplyTemplatesPattern());
        // The pattern is wrapped in a second ElementPattern before becoming the template, the same
        // way createActionParamSequenceRule builds its template.
        valueChoices.setAttribute("xmlTemplate",  new PatternTemplate(new ElementPattern(valueParamPattern)));


        // A null collection is accepted: no Null choice and no literals are added, leaving Any
        // Value (when requested) and the String expression.
        if (pValues != null && pValues.contains(null)) {
            addNullChoice(valueChoices, pContext, pGrammar);
        }

        if (pIncludeAnyValue) {
            addAnyValueChoice(valueChoices, pContext, pGrammar);
        }

        //       <choice><expr xmlTemplate="&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;"/><token></token><constant>4</constant></choice>
        ChoiceRule valueChoiceList = new ChoiceRule();
        // Only the nested literal list gets the constant template, so picked literals are emitted
        // as constants, while the String expression alternative goes through the outer template
        // alone.
        ElementPattern valueChoicePattern = new ElementPattern("constant");
        valueChoicePattern.add(new ApplyTemplatesPattern());
        valueChoiceList.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(valueChoicePattern)));

        if (pValues != null) {
            Iterator valueChoicerator = pValues.iterator();
            while (valueChoicerator.hasNext())
            {
                // Elements are cast to String; a non-String element throws ClassCastException,
                // which stops this and every later populate call.
                String value = (String) valueChoicerator.next();
                addLiteralChoiceToken(value, valueChoiceList, pContext, pGrammar);
            }
        }
        // The nested list is added even when it holds no tokens, as one alternative of the outer
        // choice.
        valueChoices.addConstruct(valueChoiceList);

        // The String expression is the last alternative, after the literals.
        addStringChoice(valueChoices, pContext, pGrammar);

        // Appended after the key sequence and intro reference the caller has already added,
        // completing key, intro, value.
        pKeySequenceRule.addConstruct(valueChoices);
    }

    /**
     * Condition variant of addValueChoiceRule: the outer choice gets no action-param template, and
     * Any Value is offered for every key. Order is Null (if the collection holds null), Any Value,
     * the constant literals, then a String expression. Example: [red] gives Any Value, {red},
     * String expression.
     */
    protected void addConditionValueChoiceRule(Collection pValues, SequenceRule pKeySequenceRule, XclContext pContext,
                                               ProcessExpressionGrammar pGrammar) {

        ChoiceRule valueChoices = new ChoiceRule();

        if (pValues != null && pValues.contains(null)) {
            addNullChoice(valueChoices, pContext, pGrammar);
        }

        addAnyValueChoice(valueChoices, pContext, pGrammar);

        //       <choice><expr xmlTemplate="&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;"/><token></token><constant>4</constant></choice>
        ChoiceRule valueChoiceList = new ChoiceRule();
        ElementPattern valueChoicePattern = new ElementPattern("constant");
        valueChoicePattern.add(new ApplyTemplatesPattern());
        valueChoiceList.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(valueChoicePattern)));

        if (pValues != null) {
            Iterator valueChoicerator = pValues.iterator();
            while (valueChoicerator.hasNext())
            {
                String value = (String) valueChoicerator.next();
                addLiteralChoiceToken(value, valueChoiceList, pContext, pGrammar);
            }
        }
        valueChoices.addConstruct(valueChoiceList);

        addStringChoice(valueChoices, pContext, pGrammar);

        pKeySequenceRule.addConstruct(valueChoices);
    }

    protected void addStringChoice(ChoiceRule pChoiceRule, XclContext pContext, ProcessExpressionGrammar pGrammar) {

        //           <sequence>
        //  <expr typeClassName="java.lang.String" xsi:type="scenarioExpression"/>
        //</sequence>
        SequenceRule scenarioExpression = new SequenceRule();
        // The expression class and typeClassName attribute make this alternative a typed
        // expression restricted to java.lang.String.
        scenarioExpression.setExpressionClass(TypedSequenceExpression.class);
        scenarioExpression.setAttribute("typeClassName", "java.lang.String");
        // Refers to the rule named expr; binding the reference to pContext makes it resolve
        // against the same grammar context as the rule being edited.
        ConstructReference expr = new ConstructReference("expr");
        expr.setContext(pContext);
        scenarioExpression.addConstruct(expr);
        pChoiceRule.addConstruct(scenarioExpression);
    }


    protected void addLiteralChoiceToken(String pChoiceValue, ChoiceRule pChoiceRule, XclContext pContext,
                                                       ProcessExpressionGrammar pGrammar) {
        // Description and value are both the choice text, so the label shown is the stored value;
        // each literal gets its own TokenConstruct.
        TokenConstruct valueToken = new TokenConstruct();
        valueToken.setDescription(pChoiceValue);
        valueToken.setValue(pChoiceValue);
        pChoiceRule.addConstruct(valueToken);
    }

    /**
     * Appends a sequence whose only child is a fixed token for pKey, so a validated key is chosen,
     * not typed; the sequence template places it as a constant inside action-param name="key".
     */
    protected void addKeyParamSequenceRule(String pKey, SequenceRule pSequenceRule, XclContext pContext,
                                           ProcessExpressionGrammar pGrammar)
    {
        // <sequence xmlTemplate='&lt;action-param name="key"&gt;&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;&lt;/action-param&gt;'>
        SequenceRule keySequence = createConstantActionParamSequenceRule("key", pContext, pGrammar);
        TokenConstruct keyToken = new TokenConstruct();
        keyToken.setDescription(pKey);
        keyToken.setValue(pKey);
        keySequence.addConstruct(keyToken);
        pSequenceRule.addConstruct(keySequence);
    }

    /**
     * Builds the same structure as addConditionKeyParamSequenceRule: the key token inside a
     * sequence whose template emits a bare constant, with no action-param wrapper.
     */
    protected void addKeyParamSequenceRuleForCondition(String pKey, SequenceRule pSequenceRule, XclContext pContext,
                                                       ProcessExpressionGrammar pGrammar)
    {
        // <sequence xmlTemplate='&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;'>
        SequenceRule keySequence = createConstantConditionParamSequenceRule(pContext, pGrammar);
        TokenConstruct keyToken = new TokenConstruct();
        keyToken.setDescription(pKey);
        keyToken.setValue(pKey);
        keySequence.addConstruct(keyToken);
        pSequenceRule.addConstruct(keySequence);
    }




   // Add this to the list of Add Marker key choices
   //  <sequence>
   //      <action-param name="key">
   //          <expr xmlTemplate="&lt;xsl:apply-templates/&gt;" typeClassName="java.lang.Object" xsi:type="scenarioExpression"/>
   //      </action-param>
   //      <token>value intro</token>
   //      <action-param name="value">
   //          <choice>
   //               <token>Null</token>
   //               <expr xsi:type="scenarioExpression"/>
   //           </choice>
   //      </action-param>
   //   </sequence>
    protected void addAddActionDefaultKeyValueChoice(ChoiceRule pChoiceRule, XclContext pContext,
                                                     ProcessExpressionGrammar pGrammar,
                                                     String pValueIntroTextRuleId) {
        // Fallback for keys outside the validated map in the add rule: the key is any scenario
        // expression and the value is Null or any scenario expression, so adding offers no Any
        // Value choice.
        SequenceRule mainSequence = new SequenceRule();

        SequenceRule keyParamSequence = createActionParamSequenceRule("key", pContext, pGrammar);

        // The key expression goes straight into the key sequence, without the one-alternative
        // choice used by the remove fallback.
        addScenarioExpression(keyParamSequence, pContext, pGrammar);

        mainSequence.addConstruct(keyParamSequence);

        // The intro reference sits between the key and value parts, matching the per-key sequences
        // built from the map.
        addValueParamIntroConstruct(mainSequence, pContext, pGrammar, pValueIntroTextRuleId);

        SequenceRule valueParamSequence = createActionParamSequenceRule("value", pContext, pGrammar);

        ChoiceRule valueChoices = new ChoiceRule();

        // Null is added before the expression, so it is the first value alternative.
        addNullChoice(valueChoices, pContext, pGrammar);

        addScenarioExpression(valueChoices, pContext, pGrammar);

        valueParamSequence.addConstruct(valueChoices);

        mainSequence.addConstruct(valueParamSequence);

        // Added after the per-key sequences, since populateAddMarkerKeyValueChoices calls this
        // second; the free-form entry therefore follows the validated keys in the rule.
        pChoiceRule.addConstruct(mainSequence);


    }


    // Add this to the list of Remove Marker key choices
  //  <sequence>
    //  <action-param name="key">
    //      <choice>
    //          <expr xsl:type="scenarioExpression"/>
    //      </choice>
    //  </action-param>
    // <token>value intro</token>
    //  <action-param name="value">
    //   <choice>
    //     <token>Any Value</token>
    //     <token>Null</token>
    //     <expr xsi:type="scenarioExpression"/>
    //   </choice>
    //  </action-param>
    //</sequence>
    protected void addRemoveActionDefaultKeyValueChoice(ChoiceRule pChoiceRule, XclContext pContext,
                                                        ProcessExpressionGrammar pGrammar,
                                                        String pValueIntroTextRuleId) {
        // Same shape as the add fallback, but the key expression sits inside a one-alternative
        // choice and the value offers Any Value, Null and an expression, in that order.
        SequenceRule mainSequence = new SequenceRule();

        SequenceRule keyParamSequence = createActionParamSequenceRule("key", pContext, pGrammar);

        ChoiceRule choices = new ChoiceRule();

        addScenarioExpression(choices, pContext, pGrammar);

        keyParamSequence.addConstruct(choices);

        mainSequence.addConstruct(keyParamSequence);

        addValueParamIntroConstruct(mainSequence, pContext, pGrammar, pValueIntroTextRuleId);

        SequenceRule valueParamSequence = createActionParamSequenceRule("value", pContext, pGrammar);

        ChoiceRule valueChoices = new ChoiceRule();

        // Any Value is added first here, so it leads the value alternatives, unlike the add
        // fallback, which offers none.
        addAnyValueChoice(valueChoices, pContext, pGrammar);

        addNullChoice(valueChoices, pContext, pGrammar);

        addScenarioExpression(valueChoices, pContext, pGrammar);

        valueParamSequence.addConstruct(valueChoices);

        mainSequence.addConstruct(valueParamSequence);

        pChoiceRule.addConstruct(mainSequence);
    }

    // Add this to the list of condition key choices, e.g., hasMarker,hasLastMarker
    //  <sequence>
    //   <choice>
    //     <token>Any Value</token>   (only when pIncludeAnyValueKey is set)
    //     <expr xsi:type="scenarioExpression"/>
    //   </choice>
    // <token>value intro</token>
    //   <choice>
    //     <token>Any Value</token>
    //     <token>Null</token>
    //     <expr xsi:type="scenarioExpression"/>
    //   </choice>
    //</sequence>
    protected void addHasConditionDefaultKeyValueChoice(ChoiceRule pChoiceRule, XclContext pContext,
                                                        ProcessExpressionGrammar pGrammar,
                                                        String pValueIntroTextRuleId,
                                                        boolean pIncludeAnyValueKey) {
        // Condition fallback: both halves come from createConditionParamSequenceRule, so no
        // action-param element is emitted. pIncludeAnyValueKey adds Any Value before the key
        // expression; the hasMarker and hasLastMarker rules pass true and hasLastMarkerWithKey
        // passes false.
        SequenceRule mainSequence = new SequenceRule();

        SequenceRule keyParamSequence = createConditionParamSequenceRule(pContext, pGrammar);

        ChoiceRule choices = new ChoiceRule();

        if (pIncludeAnyValueKey) {
            addAnyValueChoice(choices, pContext, pGrammar);
        }
        addScenarioExpression(choices, pContext, pGrammar);

        keyParamSequence.addConstruct(choices);

        mainSequence.addConstruct(keyParamSequence);

        addValueParamIntroConstruct(mainSequence, pContext, pGrammar, pValueIntroTextRuleId);

        // The value half gets a fresh sequence of its own; it is not shared with the key half
        // built above.
        SequenceRule valueParamSequence = createConditionParamSequenceRule(pContext, pGrammar);

        ChoiceRule valueChoices = new ChoiceRule();

        // Value alternatives are always Any Value, Null and an expression, in that order, whatever
        // pIncludeAnyValueKey is.
        addAnyValueChoice(valueChoices, pContext, pGrammar);

        addNullChoice(valueChoices, pContext, pGrammar);

        addScenarioExpression(valueChoices, pContext, pGrammar);

        valueParamSequence.addConstruct(valueChoices);

        mainSequence.addConstruct(valueParamSequence);

        pChoiceRule.addConstruct(mainSequence);
    }

    protected SequenceRule createConstantConditionParamSequenceRule(XclContext pContext, ProcessExpressionGrammar pGrammar) {

        // <sequence xmlTemplate='&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;'>
        SequenceRule keySequence = new SequenceRule();
        // The template wraps the sequence's output in a constant element only, which suits
        // condition keys written as plain constants.
        ElementPattern keyChoicePattern = new ElementPattern("constant");
        keyChoicePattern.add(new ApplyTemplatesPattern());
        keySequence.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(keyChoicePattern)));
        return keySequence;
    }

    // <sequence
    // xmlTemplate="&lt;action-param name="param"&gt;&lt;constant&gt;&lt;xsl:apply-templates/&gt;
    // &lt;/constant&gt;&lt;/action-param&gt;"/>
    protected SequenceRule createConstantActionParamSequenceRule(String pParamName, XclContext pContext, ProcessExpressionGrammar pGrammar)
    {

        // <sequence xmlTemplate='&lt;action-param name="key"&gt;&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;&lt;/action-param&gt;'>
        SequenceRule keySequence = new SequenceRule();
        // The template nests constant inside action-param with the given name, so the single token
        // child is emitted as a constant parameter value.
        ElementPattern keyParamPattern = new ElementPattern("action-param");
        keyParamPattern.add(new AttributePattern("name", pParamName));
        ElementPattern keyChoicePattern = new ElementPattern("constant");
        keyChoicePattern.add(new ApplyTemplatesPattern());
        keyParamPattern.add(keyChoicePattern);
        keySequence.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(keyParamPattern)));
        return keySequence;
    }

    protected SequenceRule createActionParamSequenceRule(String pParamName, XclContext pContext, ProcessExpressionGrammar pGrammar)
    {

        // <sequence xmlTemplate='&lt;action-param name="key"&gt;&lt;xsl:apply-templates/&gt;&lt;/action-param&gt;'>
        SequenceRule keySequence = new SequenceRule();
        // Like createConstantActionParamSequenceRule but without the constant element, so
        // expression children emit their own XML directly inside action-param.
        ElementPattern keyParamPattern = new ElementPattern("action-param");
        keyParamPattern.add(new AttributePattern("name", pParamName));
        keyParamPattern.add(new ApplyTemplatesPattern());
        keySequence.setAttribute("xmlTemplate", new PatternTemplate(new ElementPattern(keyParamPattern)));
        return keySequence;
    }


    protected SequenceRule createConditionParamSequenceRule(XclContext pContext, ProcessExpressionGrammar pGrammar)
    {
        SequenceRule keySequence = new SequenceRule();
        // Unlike the other factories, this pattern is built with no element name and handed to
        // PatternTemplate directly, without being wrapped in a second ElementPattern.
        ElementPattern keyParamPattern = new ElementPattern();
        keyParamPattern.add(new ApplyTemplatesPattern());
        keySequence.setAttribute("xmlTemplate", new PatternTemplate(keyParamPattern));
        return keySequence;
    }

    protected void addValueParamIntroConstruct(ChoiceRule pChoiceRule, XclContext pContext,
                                               ProcessExpressionGrammar pGrammar,
                                               String pValueIntroTextRuleId){
        // Each call creates a new reference to the intro rule, bound to pContext; this overload
        // appends it to a choice, the one below to a sequence.
        ConstructReference valueIntroToken = new ConstructReference(pValueIntroTextRuleId);
        valueIntroToken.setContext(pContext);
        pChoiceRule.addConstruct(valueIntroToken);
    }

    protected void addValueParamIntroConstruct(SequenceRule pSequenceRule, XclContext pContext,
                                               ProcessExpressionGrammar pGrammar,
                                               String pValueIntroTextRuleId) {
        // Called for every per-key sequence and every default sequence, always after the key part
        // and before the value part.
        ConstructReference valueIntroToken = new ConstructReference(pValueIntroTextRuleId);
        valueIntroToken.setContext(pContext);
        pSequenceRule.addConstruct(valueIntroToken);
    }

    //   <sequence>
    //      <construct-ref name="scenarioExpression"/>
    //   </sequence>
    protected void addScenarioExpression(SequenceRule pSequenceRule, XclContext pContext,
                                               ProcessExpressionGrammar pGrammar){
        // A new reference to the rule named scenarioExpression is made for each call, bound to
        // pContext, and appended to the sequence.
        ConstructReference scenarioExpression = new ConstructReference("scenarioExpression");
        scenarioExpression.setContext(pContext);
        pSequenceRule.addConstruct(scenarioExpression);
    }

    protected void addScenarioExpression(ChoiceRule pChoiceRule, XclContext pContext,
                                         ProcessExpressionGrammar pGrammar){
        // Same reference as the sequence overload, appended to a choice as one of its
        // alternatives.
        ConstructReference scenarioExpression = new ConstructReference("scenarioExpression");
        scenarioExpression.setContext(pContext);
        pChoiceRule.addConstruct(scenarioExpression);
    }

    protected void addNullChoice(ChoiceRule pSequenceRule, XclContext pContext,
                                               ProcessExpressionGrammar pGrammar){
        // Refers to the rule named Null-choice in pContext; every Null alternative in this class
        // is added through this method.
        ConstructReference nullChoice = new ConstructReference("Null-choice");
        nullChoice.setContext(pContext);
        pSequenceRule.addConstruct(nullChoice);
    }

    protected void addAnyValueChoice(ChoiceRule pSequenceRule, XclContext pContext,
                                 ProcessExpressionGrammar pGrammar){
        // Refers to the rule named anyValue-choice in pContext; every Any Value alternative in
        // this class is added through this method.
        ConstructReference anyValueChoice = new ConstructReference("anyValue-choice");
        anyValueChoice.setContext(pContext);
        pSequenceRule.addConstruct(anyValueChoice);
    }

    protected void addKeyValueChoicesForActionParam(ChoiceRule pChoiceRule, Map pValidatedKeyValues,
                                                    String pValueIntroTextRuleId ,
                                                    XclContext pContext,
                                                    ProcessExpressionGrammar pGrammar, boolean pIncludeAnyValue)
    {
        // A null or empty map adds nothing; otherwise one sequence per entry is appended, in the
        // order the map's entrySet yields them. Example: {color=[red, blue]} for remove
        // (pIncludeAnyValue true) yields key token color, the remove intro, then a choice of Any
        // Value, {red, blue}, String expression.
        if (pValidatedKeyValues != null && pValidatedKeyValues.size() > 0) {
            Set entrySet = pValidatedKeyValues.entrySet();
            Iterator entryerator = entrySet.iterator();
            while (entryerator.hasNext())
            {
                Map.Entry entry = (Map.Entry) entryerator.next();
                // Keys are cast to String and values to Collection, so a map with other types
                // throws ClassCastException here.
                String key = (String) entry.getKey();
                // A null value is accepted: the value choice then holds no literals and no Null
                // alternative.
                Collection valueChoices = (Collection) entry.getValue();
                SequenceRule mainKeySequence = new SequenceRule();

                addKeyParamSequenceRule(key, mainKeySequence, pContext, pGrammar);

                addValueParamIntroConstruct(mainKeySequence, pContext, pGrammar, pValueIntroTextRuleId);

                addValueChoiceRule(valueChoices, mainKeySequence, pContext, pGrammar, pIncludeAnyValue);

                pChoiceRule.addConstruct(mainKeySequence);
            }
        }

    }

    protected void addKeyValueChoicesForConditionParam(ChoiceRule pChoiceRule, Map pValidatedKeyValues,
                                                       String pValueIntroTextRuleId ,
                                                       XclContext pContext,
                                                       ProcessExpressionGrammar pGrammar)
    {
        // Same per-entry loop as the action variant, but the key is a bare constant and the value
        // choice always includes Any Value. Example: {color=[red]} for hasMarker yields key token
        // color, the hasMarker intro, then Any Value, {red}, String expression.
        if (pValidatedKeyValues != null && pValidatedKeyValues.size() > 0) {
            Set entrySet = pValidatedKeyValues.entrySet();
            Iterator entryerator = entrySet.iterator();
            while (entryerator.hasNext())
            {
                Map.Entry entry = (Map.Entry) entryerator.next();
                String key = (String) entry.getKey();
                Collection valueChoices = (Collection) entry.getValue();
                SequenceRule mainKeySequence = new SequenceRule();

                addConditionKeyParamSequenceRule(key, mainKeySequence, pContext, pGrammar);

                addValueParamIntroConstruct(mainKeySequence, pContext, pGrammar, pValueIntroTextRuleId);

                addConditionValueChoiceRule(valueChoices, mainKeySequence, pContext, pGrammar);

                pChoiceRule.addConstruct(mainKeySequence);
            }
        }

    }

    protected void addConditionKeyParamSequenceRule(String pKey, SequenceRule pKeySequenceRule, XclContext pContext,
                                                    ProcessExpressionGrammar pGrammar)
    {
        // <sequence xmlTemplate='&lt;constant&gt;&lt;xsl:apply-templates/&gt;&lt;/constant&gt;'>
        SequenceRule keySequence = createConstantConditionParamSequenceRule(pContext, pGrammar);
        // The key is a fixed token whose label and value are the key itself, inside a sequence
        // whose template emits it as a bare constant.
        TokenConstruct keyToken = new TokenConstruct();
        keyToken.setDescription(pKey);
        keyToken.setValue(pKey);
        keySequence.addConstruct(keyToken);
        pKeySequenceRule.addConstruct(keySequence);
    }

    protected void populateAddMarkerKeyValueChoices(Map pValidatedKeyValues,
                                                    XclContext pContext,
                                                    ProcessExpressionGrammar pGrammar)
    {
        // Only this populate method logs when the context or grammar is null; all five return
        // without changing anything in that case.
        if (pContext == null || pGrammar == null){
            System.err.println("ValidatedMarkerExpressionGrammar XclContent or ProcessExpressionGrammar is null");
            return;
        }
        String ruleId = getAddMarkerRuleId();
        // The element must be a ChoiceRule so that validated and default sequences can be appended
        // to it as alternatives; any other type throws here.
        ChoiceRule choiceRule = (ChoiceRule) pContext.getElement(ruleId);
        // A missing rule is logged and this rule is left as it is, while the remaining populate
        // calls still run.
        if (choiceRule == null) {
            System.err.println("ValidatedMarkerExpressionGrammar cannot find rule id: " + ruleId);
            return;
        }

        // Add validated key choices
        addKeyValueChoicesForActionParam(choiceRule, pValidatedKeyValues,
                                        getAddMarkerValueIntroTextRuleId(),
                                        pContext, pGrammar, false);

        // Add the ScenarioExpression choice
        addAddActionDefaultKeyValueChoice(choiceRule, pContext, pGrammar,
                                          getAddMarkerValueIntroTextRuleId());
    }

    protected void populateRemoveMarkerKeyValueChoices(Map pValidatedKeyValues,
                                                    XclContext pContext,
                                                    ProcessExpressionGrammar pGrammar)
    {
        if (pContext == null || pGrammar == null) return;
        // Remove passes true where add passes false, so each validated key's value choice also
        // offers Any Value.
        String ruleId = getRemoveMarkerRuleId();
        ChoiceRule choiceRule = (ChoiceRule) pContext.getElement(ruleId);
        if (choiceRule == null) {
            System.err.println("ValidatedMarkerExpressionGrammar cannot find rule id: " + ruleId);
            return;
        }

        // Add validated key choices
        addKeyValueChoicesForActionParam(choiceRule, pValidatedKeyValues,
                                        getRemoveMarkerValueIntroTextRuleId(),
                                        pContext, pGrammar, true);

        // Add the ScenarioExpression choice
        addRemoveActionDefaultKeyValueChoice(choiceRule, pContext, pGrammar,
                                             getRemoveMarkerValueIntroTextRuleId());
    }

    protected void populateHasMarkerKeyValueChoices(Map pValidatedKeyValues,
                                                       XclContext pContext,
                                                       ProcessExpressionGrammar pGrammar)
    {
        if (pContext == null || pGrammar == null) return;
        String ruleId = getHasMarkerRuleId();
        ChoiceRule choiceRule = (ChoiceRule) pContext.getElement(ruleId);
        if (choiceRule == null) {
            System.err.println("ValidatedMarkerExpressionGrammar cannot find rule id: " + ruleId);
            return;
        }

        // Per-key condition sequences are added first, then the fallback with Any Value allowed as
        // the key.
        addKeyValueChoicesForConditionParam(choiceRule, pValidatedKeyValues,
                                            getHasMarkerValueIntroTextRuleId(),
                                            pContext, pGrammar);

        addHasConditionDefaultKeyValueChoice(choiceRule, pContext, pGrammar,
                                             getHasMarkerValueIntroTextRuleId(), true);
    }

    protected void populateHasLastMarkerKeyValueChoices(Map pValidatedKeyValues,
                                                    XclContext pContext,
                                                    ProcessExpressionGrammar pGrammar)
    {
        if (pContext == null || pGrammar == null) return;
        String ruleId = getHasLastMarkerRuleId();
        ChoiceRule choiceRule = (ChoiceRule) pContext.getElement(ruleId);
        if (choiceRule == null) {
            System.err.println("ValidatedMarkerExpressionGrammar cannot find rule id: " + ruleId);
            return;
        }

        // Same order as hasMarker: map-driven sequences first, then a fallback that allows Any
        // Value as the key.
        addKeyValueChoicesForConditionParam(choiceRule, pValidatedKeyValues,
                                            getHasLastMarkerValueIntroTextRuleId(),
                                            pContext, pGrammar);

        addHasConditionDefaultKeyValueChoice(choiceRule, pContext, pGrammar,
                                             getHasLastMarkerValueIntroTextRuleId(), true);
    }

    protected void populateHasLastMarkerWithKeyKeyValueChoices(Map pValidatedKeyValues,
                                                        XclContext pContext,
                                                        ProcessExpressionGrammar pGrammar)
    {
        if (pContext == null || pGrammar == null) return;
        String ruleId = getHasLastMarkerWithKeyRuleId();
        ChoiceRule choiceRule = (ChoiceRule) pContext.getElement(ruleId);
        if (choiceRule == null) {
            System.err.println("ValidatedMarkerExpressionGrammar cannot find rule id: " + ruleId);
            return;
        }
        addKeyValueChoicesForConditionParam(choiceRule, pValidatedKeyValues,
                                            getHasLastMarkerWithKeyValueIntroTextRuleId(),
                                            pContext, pGrammar);

        // false here: this fallback's key is only a scenario expression, with no Any Value
        // alternative.
        addHasConditionDefaultKeyValueChoice(choiceRule, pContext, pGrammar,
                                             getHasLastMarkerWithKeyValueIntroTextRuleId(), false);
    }



}
