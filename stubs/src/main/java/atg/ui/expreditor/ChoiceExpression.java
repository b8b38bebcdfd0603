// Stand-in for the client framework's ChoiceExpression: one alternative out of several, made on demand
// from the construct's choices or set directly with setElements. While none of the construct's choices is
// chosen, the current choice is an INVALID_TOKEN that validation reports (a lone choice is chosen at once).
package atg.ui.expreditor;

public class ChoiceExpression extends Expression {
  public static final TokenConstruct INVALID_TOKEN = new TokenConstruct();
  static {
    INVALID_TOKEN.setDescription(ExpressionConstants.RESOURCES.getString("noChoice"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }
  private Expression[] mElements;
  private boolean mElementsGiven;
  private Expression mUnchosen;
  private int mChoiceIndex = -1;
  private ExpressionType mCoercionTargetType = ExpressionType.ANY;

  public void setElements(Expression[] pElements) {
    mElements = pElements;
    mElementsGiven = true;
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
  public void initialize() {
    if (getConstruct() != null && getConstruct().getNumElements() == 1) mChoiceIndex = 0;
  }
  /** The chosen alternative; none chosen: the INVALID_TOKEN, or null for alternatives given by setElements. */
  public Expression getCurrentChoice() {
    if (mChoiceIndex >= 0) return getElement(mChoiceIndex);
    if (mElementsGiven || getNumElements() == 0) return null;
    if (mUnchosen == null) {
      mUnchosen = INVALID_TOKEN.createExpression(getContext());
      mUnchosen.setParent(this);
    }
    return mUnchosen;
  }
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
    Expression c = getCurrentChoice();
    if (c != null) c.coerceType(pType);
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
