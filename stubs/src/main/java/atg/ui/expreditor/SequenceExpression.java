// Stand-in for the client framework's SequenceExpression: child expressions one after another.
package atg.ui.expreditor;

public class SequenceExpression extends Expression {
  private Expression[] mElements = new Expression[0];
  public void setElements(Expression[] pElements) {
    mElements = pElements;
    for (int i = 0; i < pElements.length; i++) if (pElements[i] != null) pElements[i].setParent(this);
  }
  public int getNumElements() { return mElements.length; }
  public Expression getElement(int pIndex) { return mElements[pIndex]; }
  public TerminalSet getLeadingTerminals() {
    return mElements.length == 0 ? new TerminalSet() : mElements[0].getLeadingTerminals();
  }
  public boolean accept(ExpressionVisitor pVisitor, Object pParam) { return pVisitor.visit(this, pParam); }
}
