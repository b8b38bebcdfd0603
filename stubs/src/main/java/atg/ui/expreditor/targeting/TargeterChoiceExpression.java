// Stand-in for the client framework's TargeterChoiceExpression: a choice among targeters (components
// listed by the subclass).
package atg.ui.expreditor.targeting;

public class TargeterChoiceExpression extends ComponentChoiceExpression {
}
