// Stand-in for the client framework's GroupChoiceExpression: a choice among the properties (groups) of a
// bean info given by the subclass.
package atg.ui.expreditor.targeting;

public class GroupChoiceExpression extends atg.ui.expreditor.PropertyChoiceExpression {
}
