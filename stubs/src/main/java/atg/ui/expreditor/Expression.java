// Stand-in for the client framework's Expression: a live node of an expression tree made from a grammar
// Construct. Keeps the XML it was parsed from until it changes, so an untouched expression saves as read.
package atg.ui.expreditor;

import atg.beans.DynamicBeanInfo;

public class Expression implements Cloneable {
  private Construct mConstruct;
  private ExpressionContext mContext;
  private Expression mParent;
  private org.w3c.dom.Element mSource;
  private boolean mChanged;

  public Construct getConstruct() { return mConstruct; }
  public void setConstruct(Construct pConstruct) { mConstruct = pConstruct; }
  public ExpressionContext getContext() { return mContext; }
  public void setContext(ExpressionContext pContext) { mContext = pContext; }
  public Expression getParent() { return mParent; }
  public void setParent(Expression pParent) { mParent = pParent; }
  /** Hook run once the expression and its children exist. */
  public void initialize() {}
  public void refresh() {}
  public ExpressionType getType() { return ExpressionType.ANY; }
  public ExpressionType coerceType(ExpressionType pType) { return getType(); }
  public int getNumElements() { return 0; }
  public Expression getElement(int pIndex) { return null; }
  public Object getValue() { return null; }
  public String getText() { return getConstruct() == null ? "" : String.valueOf(getConstruct().getDescription()); }
  public DynamicBeanInfo getChoiceBeanInfo() throws java.beans.IntrospectionException, atg.security.SecurityException { return null; }
  public TerminalSet getLeadingTerminals() { return new TerminalSet(); }

  /** The first expression below this one (depth first) made from the construct of that name. */
  public Expression getElement(String pName) {
    for (int i = 0; i < getNumElements(); i++) {
      Expression e = getElement(i);
      if (e == null) continue;
      if (e.getConstruct() != null && pName.equals(e.getConstruct().getName())) return e;
      Expression found = e.getElement(pName);
      if (found != null) return found;
    }
    return null;
  }

  public boolean accept(ExpressionVisitor pVisitor, Object pParam) { return pVisitor.visit(this, pParam); }

  public void fireExpressionChanged(ExpressionChangeEvent pEvent) {
    mChanged = true;
    if (mParent != null) mParent.expressionChanged(pEvent);
  }
  public void expressionChanged(ExpressionChangeEvent pEvent) { fireExpressionChanged(pEvent); }

  public Expression cloneExpression() {
    Expression e = getConstruct() != null ? getConstruct().createExpression(getContext()) : this;
    if (e != this && getSource() != null && !isChanged()) atg.ui.expreditor.dom.DocumentParser.parseElements(e, getSource());
    return e;
  }

  /** The XML element this expression was parsed from (root expressions only). */
  public org.w3c.dom.Element getSource() { return mSource; }
  public void setSource(org.w3c.dom.Element pSource) { mSource = pSource; mChanged = false; }
  public boolean isChanged() { return mChanged; }

  public String toString() { return atg.ui.expreditor.dynamo.ExpressionRenderer.toString(this); }
}
