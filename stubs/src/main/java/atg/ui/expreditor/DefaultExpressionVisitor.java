// Stand-in for the client framework's DefaultExpressionVisitor: walks the whole tree (the current choice of
// a choice), stopping when a visit answers false.
package atg.ui.expreditor;

public class DefaultExpressionVisitor extends ExpressionVisitor {
  public boolean visit(SequenceExpression pExpression, Object pParam) {
    for (int i = 0; i < pExpression.getNumElements(); i++)
      if (!pExpression.getElement(i).accept(this, pParam)) return false;
    return true;
  }
  public boolean visit(ChoiceExpression pExpression, Object pParam) {
    Expression c = pExpression.getCurrentChoice();
    return c == null || c.accept(this, pParam);
  }
  public boolean visit(TerminalExpression pExpression, Object pParam) { return true; }
}
