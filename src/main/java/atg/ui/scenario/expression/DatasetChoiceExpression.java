/*
 * Choice expression for datasets whose list and by-name lookup both come from the scenario task
 * context behind the expression's node. Each candidate is then checked against the event type in
 * scope: a DatasetDescriptor passes only if it accepts JMS events of that type, while any other
 * descriptor, or any item when no event type is set, passes.
 */
package atg.ui.scenario.expression;

import atg.reporting.dataset.DatasetDescriptor;
import atg.service.registry.Descriptor;
import atg.ui.expreditor.targeting.RegistryItemChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.scenario.model.ScenarioExpressionNode;
import atg.ui.scenario.task.ScenarioTaskContext;

import java.util.Arrays;
import java.util.List;

/**
 * Specialized version of RegistryItemChoiceExpression which 
 * sets the item list based on the available Datasets in the 
 * scenario being edited.
 */
public class DatasetChoiceExpression extends RegistryItemChoiceExpression {
  //-------------------------------------
  // Class variables
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/DatasetChoiceExpression.java#2 $$Change: 651448 $";

  static String DATASET_REGISTRY = "/atg/registry/Datasets";

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Performs additional verification of item validity.
   */
  protected boolean validateItem(Descriptor d) {
    ProcessExpressionContext ctx = 
        (ProcessExpressionContext)getContext();
    String eventType = ctx.getEventScope().getEventType();
    // With no event type in scope there is nothing to filter on, so every descriptor is accepted.
    if (eventType == null) {
      return true;
    }
    if (d instanceof DatasetDescriptor) {
      DatasetDescriptor dd = (DatasetDescriptor)d;
      return dd.isAccepting("jms", eventType);
    }
    // else
    return true;
  }
  
  //-------------------------------------
  /**
   * Overrides RegistryItemChoiceExpression to get the dataset
   * list from the current Scenario.
   */
  protected List getItemList() {
    ProcessExpressionContext exprCtx = 
        (ProcessExpressionContext)getContext();
    ScenarioExpressionNode node = 
        (ScenarioExpressionNode)exprCtx.getProcessExpressionNode();
    // The node's task is cast to ScenarioTaskContext; getItem takes the same route, so the list
    // and the lookup by name share one source.
    ScenarioTaskContext ctx = (ScenarioTaskContext)node.getTask();
    // Arrays.asList wraps the dataset array in a fixed-size list view.
    return Arrays.asList(ctx.getDatasets());
  }

  protected Descriptor getItem(String pName) {
    ProcessExpressionContext exprCtx = 
        (ProcessExpressionContext)getContext();
    ScenarioExpressionNode node = 
        (ScenarioExpressionNode)exprCtx.getProcessExpressionNode();
    ScenarioTaskContext ctx = (ScenarioTaskContext)node.getTask();
    return ctx.getDataset(pName);
  }
}
