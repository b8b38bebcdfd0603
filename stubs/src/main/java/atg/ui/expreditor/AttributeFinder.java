// Stand-in for the client framework's AttributeFinder: the first value of a construct attribute found in
// an expression tree (current choices only).
package atg.ui.expreditor;

public class AttributeFinder extends DefaultExpressionVisitor {
  private final String mName;
  private Object mValue;
  private AttributeFinder(String pName) { mName = pName; }
  public static Object findAttribute(Expression pExpression, String pName) {
    AttributeFinder f = new AttributeFinder(pName);
    if (pExpression != null) pExpression.accept(f, null);
    return f.mValue;
  }
  private boolean check(Expression e) {
    if (e.getConstruct() != null && e.getConstruct().getAttribute(mName) != null) mValue = e.getConstruct().getAttribute(mName);
    return mValue == null;
  }
  public boolean visit(SequenceExpression e, Object p) { return check(e) && super.visit(e, p); }
  public boolean visit(ChoiceExpression e, Object p) { return check(e) && super.visit(e, p); }
  public boolean visit(TerminalExpression e, Object p) { return check(e); }
}
