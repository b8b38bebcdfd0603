package atg.ui.scenario.model;

import atg.ui.expreditor.Construct;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.scenario.expression.ProfileTypeChoiceVisitor;
import atg.ui.scenario.expression.ScenarioExpressionContext;
import atg.ui.seqeditor.model.TraversalInfo;

import java.util.Collection;

import javax.swing.tree.TreeNode;

//--------------------------------------------------------------------------
/**
 * An implementation of the Node interface for ProcessExpressionNodes.
 */
public class ScenarioExpressionNode extends ProcessExpressionNode {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/model/ScenarioExpressionNode.java#2 $$Change: 651448 $";

  ///////////////////////////////////////
  // variables
  ///////////////////////////////////////

  /** Default scope used when no scenario scope is available */
  private static ScenarioScope DEFAULT_SCOPE = new ScenarioScope();

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  //-------------------------------------
  // Constructor(s)
  //-------------------------------------

  //-------------------------------------
  /**
   * Creates a new ScenarioExpressionNode object.
   */
  public ScenarioExpressionNode(ProcessTaskContext pTask,
				String pElementType,
				Construct pConstruct) {
    super(pTask, pElementType, pConstruct);
  }

    
  //-------------------------------------
  /**
   * Lets the expression node perform any additional specialized
   * validation checks.
   * @returns messages encountered during validation process
   */
  protected Collection doValidate(TraversalInfo pTraversalInfo) {
    Collection messages = super.doValidate(pTraversalInfo);

    // Assumes validation always passes a ScenarioScope; any other TraversalInfo throws
    // ClassCastException here, unlike getScenarioScope, which falls back.
    ScenarioScope scope = ((ScenarioScope)pTraversalInfo);

    String constructName;
    constructName = getExpression().getConstruct().getName();
    // A construct without a name is compared as empty, so the equals check below cannot fail on
    // null.
    if (constructName == null)
      constructName = "";
    // For a people-element expression, let the profile type visitor
    // inform the parent segment node
    if (constructName.equals("people-element")) {

      // Find the parent scenario segment node
      ProfileTypeChoiceVisitor visitor = new ProfileTypeChoiceVisitor();
      visitor.setScenarioScope(scope);

      ScenarioSegmentNode scenarioSegmentNode = null;
      // Only a direct ScenarioSegmentNode parent is tracked; otherwise the visitor gets null and
      // no segment is updated.
      TreeNode treeNode = getParent();
      if (treeNode instanceof ScenarioSegmentNode)
	scenarioSegmentNode = (ScenarioSegmentNode)treeNode;
      visitor.setSegmentNode(scenarioSegmentNode);
      // Clear the cached profile-type node before visiting, so a node from an earlier validation
      // does not linger if the visitor records none.
      if (scenarioSegmentNode != null) {
	scenarioSegmentNode.setProfileTypeExpressionNode (null);
      }
      getExpression().accept(visitor, null);
    }

    return messages;
  }

  //-------------------------------------
  /**
   * Override of base class to create a scenario specific context.
   */
  protected ProcessExpressionContext createExpressionContext() {
    return new ScenarioExpressionContext(this);
  }

  //-------------------------------------
  /**
   * Returns (sole) scenario scope for UI.
   */
  public ScenarioScope getScenarioScope() {
    // Falls back to one shared DEFAULT_SCOPE, so a profile type set on it is seen by every node
    // lacking a scenario scope.
    TraversalInfo traversalInfo = getTraversalInfo();
    if (traversalInfo instanceof ScenarioScope)
      return (ScenarioScope)traversalInfo;
    else
      return DEFAULT_SCOPE;
  }

}
