// Stand-in for the admin client host's ComponentChoiceExpression (members the screens call).
package atg.ui.expreditor.targeting;

public class ComponentChoiceExpression extends atg.ui.expreditor.ChoiceExpression {
  public Object INVALID_TOKEN;
}
