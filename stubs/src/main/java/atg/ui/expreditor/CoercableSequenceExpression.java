// Stand-in for the client framework's CoercableSequenceExpression: a sequence expression whose type follows its elements.
package atg.ui.expreditor;

public class CoercableSequenceExpression extends SequenceExpression {
  public ExpressionType getType() {
    return getNumElements() == 0 ? ExpressionType.ANY : getElement(getNumElements() - 1).getType();
  }
  public ExpressionType coerceType(ExpressionType pType) {
    return getNumElements() == 0 ? pType : getElement(getNumElements() - 1).coerceType(pType);
  }
}
