/*
 * Supplies the group choice bean info from the profile item descriptor of the profile type held in
 * the scenario scope of the expression's node.
 */
package atg.ui.scenario.expression;

import atg.beans.DynamicBeanInfo;
import atg.ui.expreditor.targeting.GroupChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.scenario.model.ScenarioExpressionNode;

import java.beans.IntrospectionException;

/**
 * Specialized version of GroupChoiceExpression which 
 * get its bean info from the RepositoryClient.
 */
public class ProfileGroupChoiceExpression extends GroupChoiceExpression {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ProfileGroupChoiceExpression.java#2 $$Change: 651448 $";

  public DynamicBeanInfo getChoiceBeanInfo() throws IntrospectionException {
    ProcessExpressionContext context = (ProcessExpressionContext)getContext();
    ScenarioExpressionNode node = (ScenarioExpressionNode)context.getProcessExpressionNode();
    // The profile type is read from the scope on each call, so the bean info follows whatever type
    // the scope holds at that moment.
    return context.getRepositoryClient().getProfileItemDescriptor(node.getScenarioScope().getProfileType());
  }

}
