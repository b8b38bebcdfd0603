package atg.ui.scenario.expression;

import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.SequenceExpression;

/**
 * A SequenceExpression that uses expression coercion to determine if it
 * can assign slot values to its elements.
 */
public class CoercableSlotArrayExpression
  extends SequenceExpression {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/CoercableSlotArrayExpression.java#2 $ $Change: 651448 $";

  private ClassType mClassType;

  //---------------------------------------
  /**
   * Creates a new CoercableSlotArrayExpression
   */
  public CoercableSlotArrayExpression(ClassType pType) {
    super();
    mClassType = pType;
  }

  //---------------------------------------
  /**
   * A value is coercable if it is shown as the literal-list of its content type
   */
  public ExpressionType coerceType(ExpressionType pType) {
    // Only ANY or a ClassType equal to mClassType can pass; any other type, including a subclass
    // type, gets null.
    if (pType != ExpressionType.ANY &&
	(!(pType instanceof ClassType) ||
	 !((ClassType)pType).equals(mClassType))) {
      return null;
    }

    // The "literal-list" element decides the result, using the array type taken from mClassType.
    return getElement("literal-list").coerceType(mClassType.getArrayType());
  }
}
