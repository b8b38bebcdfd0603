// Stand-in for the client framework's PlaceholderSequenceExpression: a sequence that a template may leave
// as a named blank (a Placeholder) whose value is the expression inside.
package atg.ui.expreditor;

public class PlaceholderSequenceExpression extends SequenceExpression implements Placeholder {
  private String mPlaceholderName;
  public String getPlaceholderName() { return mPlaceholderName; }
  public void setPlaceholderName(String pName) { mPlaceholderName = pName; }
  public Object getPlaceholderValue() { return getNumElements() == 0 ? null : getElement(0); }
  public void setPlaceholderValue(Object pValue) {
    setElements(new Expression[] { (Expression) pValue });
    fireExpressionChanged(new ExpressionChangeEvent(this, this, ExpressionChangeEvent.VALUE_CHANGED));
  }
  public ExpressionType getType() { return getNumElements() == 0 ? ExpressionType.ANY : getElement(0).getType(); }
  public ExpressionType coerceType(ExpressionType pType) { return getNumElements() == 0 ? pType : getElement(0).coerceType(pType); }
}
