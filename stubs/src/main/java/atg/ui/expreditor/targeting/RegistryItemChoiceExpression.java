// Stand-in for the admin client host's RegistryItemChoiceExpression (members the screens call).
package atg.ui.expreditor.targeting;

public class RegistryItemChoiceExpression extends atg.ui.expreditor.ChoiceExpression {
}
