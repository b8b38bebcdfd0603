// Stand-in for the admin client host's ItemDescriptorChoiceExpression (members the screens call).
package atg.ui.expreditor.targeting;

public class ItemDescriptorChoiceExpression extends atg.ui.expreditor.ChoiceExpression {
  public java.lang.String getItemDescriptorName() { return null; }
}
