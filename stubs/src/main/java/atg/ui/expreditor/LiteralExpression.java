// Stand-in for the client framework's LiteralExpression: a typed constant value (a typed-in string is a
// String value, or of the number or boolean class the literal is coerced to, e.g. the type it is compared with).
package atg.ui.expreditor;

import atg.ui.expreditor.dom.TextTemplate;

public class LiteralExpression extends MutableTerminalExpression {
  private Object mObject;
  private Class mClass;
  public void setValue(Object pValue) {
    mObject = pValue;
    super.setValue(pValue == null ? null : pValue.toString());
  }
  public void setValue(String pValue) { setValue(pValue == null || mClass == null ? (Object) pValue : TextTemplate.typed(mClass.getName(), pValue)); }
  public ExpressionType coerceType(ExpressionType pType) {
    mClass = pType instanceof ClassType ? ClassType.box(((ClassType) pType).getTypeClass()) : null;
    Object v = mObject == null || mClass == null ? mObject : TextTemplate.typed(mClass.getName(), mObject.toString());
    if (v != null && !v.equals(mObject)) setValue(v);
    return getType();
  }
  public Object getValue() { return mObject; }
  public ExpressionType getType() { return mObject == null ? ExpressionType.ANY : new ClassType(mObject.getClass()); }
  public Expression cloneExpression() {
    LiteralExpression e = (LiteralExpression) super.cloneExpression();
    if (e != this) e.setValue(getValue());
    return e;
  }
}
