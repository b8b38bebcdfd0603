package atg.ui.process.expression;

import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.SequenceExpression;

/**
 * A comparison (a filter: operand, operator, operand, [and, operand]). The first two operands are coerced to each
 * other's type, a third to the first's, so a value typed in and compared with a typed property takes the property's
 * type (and is saved with it).
 */
public class ComparisonExpression extends SequenceExpression {
  public void expressionChanged(ExpressionChangeEvent pEvent) {
    getElement(2).coerceType(getElement(0).getType());
    getElement(0).coerceType(getElement(2).getType());
    if (getNumElements() > 4) getElement(4).coerceType(getElement(0).getType());
    super.expressionChanged(pEvent);
  }
}
