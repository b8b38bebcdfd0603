package atg.ui.scenario.model;

import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.model.expression.ExpressionNode;

/**
 * An implementation of the Node interface for SegmentNodes.
 */
public class ScenarioSegmentNode extends SegmentNode {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/model/ScenarioSegmentNode.java#2 $$Change: 651448 $";

  ///////////////////////////////////////
  // variables
  ///////////////////////////////////////

  private ExpressionNode mProfileTypeExpressionNode;

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  //-------------------------------------
  /**
   * Cache the passed in expression node.
   */
  public void setProfileTypeExpressionNode (ExpressionNode pExpressionNode) {

    // Passing null clears the cache; ScenarioExpressionNode.doValidate does this before each
    // people-element visit.
    mProfileTypeExpressionNode = pExpressionNode;

    return;
  }

  //-------------------------------------
  /**
   * Returns the expression node that represents the profile-type
   * expression for this segment, or null if there isn't one.
   */
  public ExpressionNode getProfileTypeExpressionNode() {

    // Null until a visitor records a node, and null again after validation clears it.
    return mProfileTypeExpressionNode;
  }

}
