package atg.ui.scenario.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.scenario.model.ScenarioScope;
import atg.ui.scenario.model.ScenarioSegmentNode;

/**
 * This ExpressionVisitor finds the current profile choice
 * for the target expression.
 *
 */
public class ProfileTypeChoiceVisitor
extends DefaultExpressionVisitor {
  //--------------------------------------------
  //
  // Class variables
  //
  //--------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ProfileTypeChoiceVisitor.java#2 $$Change: 651448 $";

  //--------------------------------------------
  //
  // Member variables
  //
  //--------------------------------------------

  ScenarioScope mScope;
  /**
   * The caller sets both fields before visiting. mScope must not be null when a profile type
   * choice is reached, but mSegmentNode may be null.
   */
  ScenarioSegmentNode mSegmentNode;

  //--------------------------------------------
  // Bean methods
  //--------------------------------------------

  //-------------------------------------
  /**
   * Set the scope we are responsible for populating
   */
  public void setScenarioScope (ScenarioScope pScope) {

    mScope = pScope;
  }

  //--------------------------------------------
  /**
   * Set the segment node we will update
   */
  public void setSegmentNode (ScenarioSegmentNode pSegmentNode) {
    mSegmentNode = pSegmentNode;
  }

  //--------------------------------------------
  //
  // Expression visitor methods
  //
  //--------------------------------------------

  //-------------------------------------
  /**
   * Leave unvisitable values alone.
   */
  public boolean visit (TerminalExpression pExpression,
                        Object             pParam) {
    // Terminal values change nothing here and report true.
    return true;
  }

  //--------------------------------------------
  /**
   * Update the target node if this choice is
   * a profile type choice.
   */
  public boolean visit (ChoiceExpression pExpression,
                        Object           pParam) {

    // See if this is a profile expression.
    if (pExpression instanceof ProfileTypeChoiceExpression) {
      ProfileTypeChoiceExpression choice =
        (ProfileTypeChoiceExpression)pExpression;

      // Alert our target node
      if (mSegmentNode != null) {
        ProcessExpressionContext context =
          (ProcessExpressionContext)choice.getContext();
        // This records which node holds the profile type, which
        // ProfileTypeChoiceExpression.validate checks to reject a second one in the segment.
        mSegmentNode.setProfileTypeExpressionNode(context.getProcessExpressionNode());
      }

      // Update the target scope
      mScope.setProfileType(choice.getCurrentProfileType());

      // The scope gets null for the default type or no selection. The parent's visit is not called
      // for profile type choices.
      return true;
    }
    
    // Other choice expressions use the default visiting.
    return super.visit(pExpression, pParam);
  }
}
