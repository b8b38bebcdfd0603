/*
 * Fixes the slot array element type to Date, so coercion is attempted only for ANY or the Date
 * class type and targets Date arrays.
 */
package atg.ui.scenario.expression;

import atg.ui.expreditor.ClassType;

import java.util.Date;

public class CoercableSlotDateArrayExpression
  extends CoercableSlotArrayExpression {
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/CoercableSlotDateArrayExpression.java#2 $ $Change: 651448 $";

  private static ClassType sType = new ClassType(Date.class);

  public CoercableSlotDateArrayExpression() {
    super(sType);
  }
}
