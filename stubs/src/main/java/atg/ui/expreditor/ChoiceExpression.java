// Stand-in for the client framework's ChoiceExpression: one alternative out of several, made on demand
// from the construct's choices or set directly with setElements.
package atg.ui.expreditor;

public class ChoiceExpression extends Expression {
  private Expression[] mElements;
  private int mChoiceIndex = -1;
  private ExpressionType mCoercionTargetType = ExpressionType.ANY;

  public void setElements(Expression[] pElements) {
    mElements = pElements;
    mChoiceIndex = -1;
    for (int i = 0; i < pElements.length; i++) if (pElements[i] != null) pElements[i].setParent(this);
  }
  public int getNumElements() {
    return mElements != null ? mElements.length : getConstruct() == null ? 0 : getConstruct().getNumElements();
  }
  public Expression getElement(int pIndex) {
    if (mElements == null) mElements = new Expression[getNumElements()];
    if (mElements[pIndex] == null && getConstruct() != null) {
      mElements[pIndex] = getConstruct().getElement(pIndex).createExpression(getContext());
      mElements[pIndex].setParent(this);
    }
    return mElements[pIndex];
  }
  public int getChoiceIndex() { return mChoiceIndex; }
  public void setChoiceIndex(int pIndex) {
    if (pIndex == mChoiceIndex) return;
    mChoiceIndex = pIndex;
    fireExpressionChanged(new ExpressionChangeEvent(this, this, ExpressionChangeEvent.CHOICE_CHANGED));
  }
  public Expression getCurrentChoice() { return mChoiceIndex < 0 ? null : getElement(mChoiceIndex); }
  /** The depth-first search looks into the current choice only. */
  public Expression getElement(String pName) {
    Expression c = getCurrentChoice();
    if (c == null) return null;
    if (c.getConstruct() != null && pName.equals(c.getConstruct().getName())) return c;
    return c.getElement(pName);
  }
  public ExpressionType getCoercionTargetType() { return mCoercionTargetType; }
  public void setCoercionTargetType(ExpressionType pType) { mCoercionTargetType = pType; }
  public ExpressionType coerceType(ExpressionType pType) {
    setCoercionTargetType(pType);
    return getType();
  }
  public ExpressionType getType() {
    Expression c = getCurrentChoice();
    return c == null ? ExpressionType.ANY : c.getType();
  }
  public Object getValue() { Expression c = getCurrentChoice(); return c == null ? null : c.getValue(); }
  public TerminalSet getLeadingTerminals() {
    TerminalSet s = new TerminalSet();
    for (int i = 0; i < getNumElements(); i++) s.add(getElement(i));
    return s;
  }
  public boolean accept(ExpressionVisitor pVisitor, Object pParam) { return pVisitor.visit(this, pParam); }
}
