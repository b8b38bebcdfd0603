// Stand-in for the client framework's PlaceholderFinder: collects the named Placeholders in an expression tree.
package atg.ui.expreditor;

import java.util.List;

public class PlaceholderFinder extends DefaultExpressionVisitor {
  private final List mFound;
  private PlaceholderFinder(List pFound) { mFound = pFound; }
  public static void findPlaceholders(Expression pExpression, List pFound) {
    if (pExpression != null) pExpression.accept(new PlaceholderFinder(pFound), null);
  }
  public boolean visit(SequenceExpression pExpression, Object pParam) {
    if (pExpression instanceof Placeholder && ((Placeholder) pExpression).getPlaceholderName() != null
        && !mFound.contains(pExpression)) mFound.add(pExpression);
    return super.visit(pExpression, pParam);
  }
}
