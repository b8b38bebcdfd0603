// Stand-in for the client framework's MutableTerminalExpression: a leaf whose text the user types.
package atg.ui.expreditor;

public class MutableTerminalExpression extends TerminalExpression {
  private String mValue;
  public void setValue(String pValue) {
    mValue = pValue;
    fireExpressionChanged(new ExpressionChangeEvent(this, this, ExpressionChangeEvent.VALUE_CHANGED));
  }
  public Object getValue() { return mValue; }
  public String getText() { return mValue != null ? mValue : super.getText(); }
}
