package atg.ui.process.expression;

import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.SequenceExpression;

/**
 * A comparison (a filter: operand, operator, operand). Each operand is coerced to the other's type, so a value
 * typed in and compared with a typed property takes the property's type (and is saved with it).
 */
public class ComparisonExpression extends SequenceExpression {
  public void expressionChanged(ExpressionChangeEvent pEvent) {
    getElement(2).coerceType(getElement(0).getType());
    getElement(0).coerceType(getElement(2).getType());
    super.expressionChanged(pEvent);
  }
}
