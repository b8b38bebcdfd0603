/*
 * Supplies fixed configuration strings to the inherited validated marker expression grammar so
 * that it serves business process stage expressions. Each getter returns one static constant: a
 * stage-choice rule id for each of the add, remove, has, has-last and last-with-key marker
 * operations, and a matching intro-token rule id for each. Two more getters name the component and
 * the property on it that hold the keys and values. No instance state is kept, so the getters can
 * be called in any order.
 */
package atg.markers.bp.scenario;

import atg.markers.scenario.ValidatedMarkerExpressionGrammar;

/**
 * This is a ValidatedMarkerExpressionGrammar subclass that supplies the rule ids, resource bundle
 * and stage source used for business process stage expressions.
 * The business process names and stages are read from the <code>namesAndStages</code> property
 * of the <code>/atg/markers/bp/BusinessProcessManager</code> component.
 *
 */
public class ValidatedBusinessProcessGrammarExtension
    extends ValidatedMarkerExpressionGrammar
{
  //-------------------------------
  /**
   * Class Version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/scenario/ValidatedBusinessProcessGrammarExtension.java#2 $$Change: 651448 $";
  
  /**
   * Stage-choice rule ids, each returned by exactly one getter below.
   */
  public static final String ADD_STAGE_RULE_ID = "BusinessProcess-addStage-bp-stage-choices";
  public static final String REMOVE_STAGE_RULE_ID = "BusinessProcess-removeStage-bp-stage-choices";
  public static final String HASSTAGE_RULE_ID = "BusinessProcess-hasStage-bp-stage-choices";
  public static final String HASLASTSTAGE_RULE_ID = "BusinessProcess-hasLastStage-bp-stage-choices";
  public static final String MOSTRECENTSTAGE_RULE_ID = "BusinessProcess-mostRecentStage-bp-stage-choices";
  
  /**
   * Intro-token rule ids, one per operation, returned by the getters whose names end in
   * ValueIntroTextRuleId.
   */
  public static final String ADD_STAGE_VALUE_INTRO_RULE_ID = "addStage-stage-intro-token";
  public static final String REMOVE_STAGE_VALUE_INTRO_RULE_ID = "removeStage-stage-intro-token";
  public static final String HAS_STAGE_VALUE_INTRO_RULE_ID = "hasStage-stage-intro-token";
  public static final String HASLAST_STAGE_VALUE_INTRO_RULE_ID = "hasLastStage-stage-intro-token";
  public static final String MOSTRECENTBPSTAGE_VALUE_INTRO_RULE_ID = "mostRecentBusinessProcessStage-stage-intro-token";
  

  public ValidatedBusinessProcessGrammarExtension()
  {
    // This string passed to the superclass constructor is the only value not taken from a static
    // constant.
    super("atg.markers.bp.scenario.business-process-grammar-extensions");    
  }

  public String getPropertyNameForKeysAndValues()
  {
    return "namesAndStages";
  }

  public String getComponentPathWithKeyValues()
  {
    return "/atg/markers/bp/BusinessProcessManager";
  }

  public String getHasLastMarkerRuleId()
  {    
    return HASLASTSTAGE_RULE_ID;
  }

  /**
   * The with-key form of the last-marker operation maps to the most-recent-stage rule, not to a
   * has-last rule.
   */
  public String getHasLastMarkerWithKeyRuleId()
  {    
    return MOSTRECENTSTAGE_RULE_ID;
  }

  public String getHasMarkerRuleId()
  {    
    return HASSTAGE_RULE_ID;
  }

  public String getAddMarkerRuleId()
  {
    return ADD_STAGE_RULE_ID;
  }

  public String getRemoveMarkerRuleId()
  {
    return REMOVE_STAGE_RULE_ID;
  }

  public String getAddMarkerValueIntroTextRuleId()
  {
    return ADD_STAGE_VALUE_INTRO_RULE_ID;
  }

  public String getRemoveMarkerValueIntroTextRuleId()
  {
    return REMOVE_STAGE_VALUE_INTRO_RULE_ID;
  }

  public String getHasMarkerValueIntroTextRuleId()
  {
    return HAS_STAGE_VALUE_INTRO_RULE_ID;
  }

  public String getHasLastMarkerValueIntroTextRuleId()
  {
    return HASLAST_STAGE_VALUE_INTRO_RULE_ID;
  }

  public String getHasLastMarkerWithKeyValueIntroTextRuleId()
  {
    return MOSTRECENTBPSTAGE_VALUE_INTRO_RULE_ID;
  }

}
