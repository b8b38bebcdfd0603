package atg.ui.scenario.expression;

import atg.repository.RepositoryItem;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.targeting.TargeterChoiceExpression;

/**
 * An expression that assigns its value strictly by its targeter's repository's
 * types
 */
public class CoercableSlotTargeterChoiceExpression
  extends TargeterChoiceExpression {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/CoercableSlotTargeterChoiceExpression.java#2 $ $Change: 651448 $";

  //---------------------------------------
  /**
   * Overrides method to determine the type from its possible choices.
   */
  public ExpressionType coerceType(ExpressionType pType) {
    // Any ClassType whose class is RepositoryItem, or implements it, is returned unchanged. ANY
    // and types that are not ClassType get null.
    if (pType instanceof ClassType) {
      Class cl = ((ClassType)pType).getTypeClass();
      if (RepositoryItem.class.isAssignableFrom(cl)) {
	return pType;
      }
    }

    return null;
  }
}
