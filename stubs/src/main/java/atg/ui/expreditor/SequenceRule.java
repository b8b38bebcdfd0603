// Stand-in for the client framework's SequenceRule: constructs one after another.
package atg.ui.expreditor;

public class SequenceRule extends NodeConstruct {
  public SequenceRule() {}
  public SequenceRule(Construct[] pElements) { super(pElements); }
  protected Class getDefaultExpressionClass() { return SequenceExpression.class; }
  protected void populate(Expression pExpression) {
    if (!(pExpression instanceof SequenceExpression)) return;
    Expression[] elements = new Expression[getNumElements()];
    for (int i = 0; i < elements.length; i++)
      elements[i] = getElement(i).createExpression(pExpression.getContext());
    ((SequenceExpression) pExpression).setElements(elements);
  }
}
