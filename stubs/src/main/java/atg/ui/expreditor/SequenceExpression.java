// Stand-in for the client framework's SequenceExpression: child expressions one after another. A sequence
// whose construct has the "optional" attribute (e.g. an action parameter that is not required) is left out
// while a choice in it is not made (and no placeholder in it is named): read as left out when its XML is
// absent, then not written nor checked.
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
  public boolean isOptional() { return getConstruct() != null && getConstruct().getAttribute("optional") != null; }
  public boolean isLeftOut() {
    if (!isOptional()) return false;
    final boolean[] open = new boolean[1];
    new DefaultExpressionVisitor() {
      public boolean visit(SequenceExpression e, Object p) { return !(e instanceof Placeholder && ((Placeholder) e).getPlaceholderName() != null) && super.visit(e, p); }
      public boolean visit(TerminalExpression e, Object p) { open[0] = e instanceof InvalidTokenExpression; return !open[0]; }
    }.visit(this, null);
    return open[0];
  }
  public boolean accept(ExpressionVisitor pVisitor, Object pParam) { return pVisitor.visit(this, pParam); }
}
