package atg.markers.userprofiling;

import atg.markers.scenario.ValidatedMarkerExpressionGrammar;

/**
 * 
 * ValidatedProfileMarkerGrammarExtension extends the base grammar in 
 * {@link atg.markers.scenario.ValidatedMarkerExpressionGrammar}. 
 * It supplies the component path and rule ids used for the
 * ProfileMarkerManager.
 * 
 * 
 */
public class ValidatedProfileMarkerGrammarExtension
  extends    ValidatedMarkerExpressionGrammar
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/ValidatedProfileMarkerGrammarExtension.java#2 $$Change: 651448 $";

  /**
   * Rule ID used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public static final String MARKER_ADD_RULE_ID =
    "ProfileMarkerManager-addMarker-key-value-choices";


  /**
   * Rule ID used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public static final String MARKER_REMOVE_RULE_ID =
    "ProfileMarkerManager-removeMarker-key-value-choices";


  /**
   * Rule ID used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public static final String MARKER_HASMARKER_RULE_ID =
    "ProfileMarkerManager-hasMarker-key-value-choices";


  /**
   * Rule ID used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public static final String MARKER_HASLASTMARKER_RULE_ID =
    "ProfileMarkerManager-hasLastMarker-key-value-choices";


  /**
   * Rule ID used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public static final String MARKER_HASLASTMARKERWITHKEY_RULE_ID =
    "ProfileMarkerManager-hasLastMarkerWithKey-key-value-choices";


  /**
  * Initializes this class by delegating responsibility to {@link atg.markers.scenario.ValidatedMarkerExpressionGrammar}.
  */
  public ValidatedProfileMarkerGrammarExtension()
  {
    // The base marker-expression grammar resource is reused. This class changes only the component
    // path and the rule ids it reports.
    super("atg.markers.scenario.marker-expression-grammar");
  }

  /**
   * @return the absolute component path of the ProfileMarkerManager component.
   */
  public String getComponentPathWithKeyValues()
  {
    // This path names the component whose key and value choices feed the comboBoxes. Each rule id
    // below also begins with that component's name, so both must stay in step.
    return "/atg/markers/userprofiling/ProfileMarkerManager";
  }

  /**
   * @return the rule id used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public String getHasLastMarkerRuleId()
  {
    // These five getters return the constants above unchanged, one per marker operation: add,
    // remove, hasMarker, hasLastMarker and hasLastMarkerWithKey.
    return MARKER_HASLASTMARKER_RULE_ID;
  }

  /**
   * @return the rule id used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public String getHasLastMarkerWithKeyRuleId()
  {
    return MARKER_HASLASTMARKERWITHKEY_RULE_ID;
  }

  /**
   * @return the rule id used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public String getHasMarkerRuleId()
  {
    return MARKER_HASMARKER_RULE_ID;
  }

  /**
   * @return the rule id used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public String getAddMarkerRuleId()
  {
    return MARKER_ADD_RULE_ID;
  }

  /**
   * @return the rule id used to generate a comboBox of marker parts from within the GenericValueEditor.
   */
  public String getRemoveMarkerRuleId()
  {
    return MARKER_REMOVE_RULE_ID;
  }
}
