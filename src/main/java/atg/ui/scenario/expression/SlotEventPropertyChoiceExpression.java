/*
 * Narrows event property choices with a type filter built from the Slot class, shared by every
 * instance, and reports the expression type as ANY.
 */
package atg.ui.scenario.expression;

import atg.scenario.targeting.Slot;
import atg.ui.common.model.PropertyFilter;
import atg.ui.common.model.PropertyTypeFilter;
import atg.ui.expreditor.ExpressionType;
import atg.ui.process.expression.EventPropertyChoiceExpression;

public class SlotEventPropertyChoiceExpression
  extends EventPropertyChoiceExpression
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/SlotEventPropertyChoiceExpression.java#2 $" +
    " $Change: 651448 $";

  private static PropertyFilter sPropertyFilter = null;
    
  public PropertyFilter getPropertyFilter()
  {
    // The filter is built on the first request; later calls return that same instance.
    if( sPropertyFilter == null )
    {
      sPropertyFilter = new PropertyTypeFilter(
        Slot.class
      );
    }
    
    return sPropertyFilter;
  }

  public ExpressionType getType()
  {
    // The type is ANY whichever property is chosen.
    return ExpressionType.ANY;
  }


}
