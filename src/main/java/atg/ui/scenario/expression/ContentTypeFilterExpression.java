/*
 * Choice expression that clears the process context's item type whenever its current choice is
 * missing or is the content-filter construct, checking once after initialization and again after
 * each choice change.
 */
package atg.ui.scenario.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;

public class ContentTypeFilterExpression
  extends ChoiceExpression {
  //---------------------------------------
  //
  // Class variables
  //
  //---------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ContentTypeFilterExpression.java#2 $$Change: 651448 $";

  //---------------------------------------
  //
  // Methods
  //
  //---------------------------------------

  //---------------------------------------
  /**
   * Initialize this object
   */
  //---------------------------------------
  public void initialize () {
    super.initialize();
    // Runs after the superclass has set up the elements, so the check sees the initial choice.
    updateItemType();
  }
  
  //---------------------------------------
  /**
   * Set the current choice
   */
  //---------------------------------------
  public void setChoiceIndex (int pIndex) {
    super.setChoiceIndex(pIndex);
    
    // Checked after the superclass stores the new index, so getCurrentChoice reflects the new
    // selection.
    updateItemType();
  }

  //---------------------------------------
  /**
   * Notify the context that its item type is changing.
   */
  //---------------------------------------
  private void updateItemType () {
    // Only ever clears the item type; any other choice leaves the context's item type as it was.
    if (getCurrentChoice() == null || 
	"content-filter".equals(getCurrentChoice().getConstruct().getName())) {
      ((ProcessExpressionContext)getContext()).setItemType(null);
    }
  }
  
}
