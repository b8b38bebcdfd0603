/*
 * Fixes the slot array element type to String, so coercion is attempted only for ANY or the String
 * class type and coerces the literal list to String arrays.
 */
package atg.ui.scenario.expression;

import atg.ui.expreditor.ClassType;

public class CoercableSlotStringArrayExpression
  extends CoercableSlotArrayExpression {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/CoercableSlotStringArrayExpression.java#2 $ $Change: 651448 $";

  private static ClassType sType = new ClassType(String.class);

  public CoercableSlotStringArrayExpression() {
    super(sType);
  }
}//end CoercableSlotStringArrayExpression
