// Stand-in for the client framework's ConstructReference: a construct named in a grammar template,
// looked up in that template's context when an expression is made.
package atg.ui.expreditor.xcl;

import atg.ui.expreditor.Construct;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionContext;
import atg.xcl.XclContext;

public class ConstructReference extends Construct {
  private XclContext mContext;
  public ConstructReference() {}
  public ConstructReference(String pName) { mName = pName; }
  public void setContext(XclContext pContext) { mContext = pContext; }
  public Construct getReferent() {
    Object o = mContext == null ? null : mContext.getElement(mName);
    if (!(o instanceof Construct)) throw new IllegalStateException("no construct named " + mName);
    return (Construct) o;
  }
  public String getDescription() { return getReferent().getDescription(); }
  public Object getAttribute(String pName) { return getReferent().getAttribute(pName); }
  public Expression createExpression(ExpressionContext pContext) { return getReferent().createExpression(pContext); }
}
