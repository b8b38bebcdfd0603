// Stand-in for the admin client host's GroupChoiceExpression (members the screens call).
package atg.ui.expreditor.targeting;

public class GroupChoiceExpression extends atg.ui.expreditor.ChoiceExpression {
}
