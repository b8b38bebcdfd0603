package atg.ui.scenario.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionType;

/**
 * An expression that assigns its value strictly by its possible choices' types
 */
public class CoercableSlotContentChoiceExpression
  extends ChoiceExpression {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/CoercableSlotContentChoiceExpression.java#2 $ $Change: 651448 $";

  //---------------------------------------
  /**
   * Overrides method to determine its type from its possible choices.
   */
  public ExpressionType coerceType(ExpressionType pType) {
    // determine the coercion type for this structure.
    setCoercionTargetType(pType);
    // The current choice is kept whenever it still coerces, so a valid selection is not replaced.
    Expression choice = getCurrentChoice();
    if (choice != null && choice.coerceType(pType) != null) {
      return pType;
    }

    // If not, find a new coercable choice
    for (int i = 0; i < getNumElements(); i++) {
      // The current index was already tested and is skipped. The first other element that coerces,
      // in element order, becomes the choice.
      if (i != getChoiceIndex() && getElement(i).coerceType(pType) != null) {
	setChoiceIndex(i);
	return pType;
      }
    }
    // If there isn't one, return null
    setChoiceIndex(-1);
    // Index -1 clears the selection when no element can take the requested type.
    return null;
  }
}
