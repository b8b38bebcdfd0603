// Stand-in for the admin client host's TargeterChoiceExpression (members the screens call).
package atg.ui.expreditor.targeting;

public class TargeterChoiceExpression extends atg.ui.expreditor.ChoiceExpression {
}
