// Stand-in for the client framework's ExpressionVisitor: one visit method per expression kind.
package atg.ui.expreditor;

public class ExpressionVisitor {
  public boolean visit(Expression pExpression, Object pParam) { return true; }
  public boolean visit(SequenceExpression pExpression, Object pParam) { return visit((Expression) pExpression, pParam); }
  public boolean visit(ChoiceExpression pExpression, Object pParam) { return visit((Expression) pExpression, pParam); }
  public boolean visit(TerminalExpression pExpression, Object pParam) { return visit((Expression) pExpression, pParam); }
}
