// Stand-in for the admin client host's RepositoryItemSetExpression (members the screens call).
package atg.ui.expreditor.targeting;

public class RepositoryItemSetExpression extends atg.ui.expreditor.SequenceExpression {
}
