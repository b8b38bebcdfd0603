// Stand-in for the client framework's LiteralExpression: a typed constant value.
package atg.ui.expreditor;

public class LiteralExpression extends MutableTerminalExpression {
  private Object mObject;
  public void setValue(Object pValue) {
    mObject = pValue;
    super.setValue(pValue == null ? null : pValue.toString());
  }
  public Object getValue() { return mObject != null ? mObject : super.getValue(); }
  public ExpressionType getType() { return mObject == null ? ExpressionType.ANY : new ClassType(mObject.getClass()); }
  public Expression cloneExpression() {
    LiteralExpression e = (LiteralExpression) super.cloneExpression();
    if (e != this) e.setValue(getValue());
    return e;
  }
}
