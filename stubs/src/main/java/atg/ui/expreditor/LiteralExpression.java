// Stand-in for the client framework's LiteralExpression: a typed constant value (a typed-in string is a
// String value).
package atg.ui.expreditor;

public class LiteralExpression extends MutableTerminalExpression {
  private Object mObject;
  public void setValue(Object pValue) {
    mObject = pValue;
    super.setValue(pValue == null ? null : pValue.toString());
  }
  public void setValue(String pValue) { setValue((Object) pValue); }
  public Object getValue() { return mObject; }
  public ExpressionType getType() { return mObject == null ? ExpressionType.ANY : new ClassType(mObject.getClass()); }
  public Expression cloneExpression() {
    LiteralExpression e = (LiteralExpression) super.cloneExpression();
    if (e != this) e.setValue(getValue());
    return e;
  }
}
