// Stand-in for the client framework's RepositoryItemSetExpression: a set of repository items typed in by
// id (its text is the ids; the construct's "repositoryName" / "repositoryItemType" attributes say where).
package atg.ui.expreditor.targeting;

import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.MutableTerminalExpression;

public class RepositoryItemSetExpression extends MutableTerminalExpression {
  public ExpressionType getType() { return new ClassType(atg.repository.RepositoryItem.class); }
}
