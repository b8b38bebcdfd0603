// Stand-in for the client framework's TypedSequenceExpression: a sequence expression whose type follows its elements;
// its construct's "typeClassName" (an action parameter's class) is the type its element is coerced to.
package atg.ui.expreditor;

public class TypedSequenceExpression extends SequenceExpression {
  public ExpressionType getType() {
    return getNumElements() == 0 ? ExpressionType.ANY : getElement(getNumElements() - 1).getType();
  }
  public ExpressionType coerceType(ExpressionType pType) {
    return getNumElements() == 0 ? pType : getElement(getNumElements() - 1).coerceType(pType);
  }
  public void expressionChanged(ExpressionChangeEvent pEvent) {
    Object t = getConstruct() == null ? null : getConstruct().getAttribute("typeClassName");
    if (t != null && getNumElements() > 0)
      try { getElement(getNumElements() - 1).coerceType(new ClassType(Class.forName((String) t))); }
      catch (ClassNotFoundException e) {} // an array type name ("java.lang.String[]"): not coerced
    super.expressionChanged(pEvent);
  }
}
